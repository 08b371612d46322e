/*
 * Holds one entry of a project tree: a name, a type code, a path, and a flag saying whether the
 * path is relative. Relative paths are resolved against the directory that contains a base path,
 * so the base is a file path rather than a folder. Path conversion, resolution and file comparison
 * work only for TYPE_FILE items and return -1, "" or 0 for other types. Static helpers match names
 * by substring, prefix, suffix or equality over whitespace-separated words. The rename helpers
 * rename on disk and then repoint the stored path.
 */
package com.fendanex.projmanager;

import com.fendanex.PathUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.io.FilenameUtils;

public class ProjItem implements Serializable{

	private static final long serialVersionUID = 9205362684288335275L;
	public final static int TYPE_FILE = 0;
	public final static int TYPE_FOLDER = 1;
	public final static int TYPE_PROJECT = 2;
	public final static int TYPE_SOLUTION = 3;
	
	public String name;
	public int type;
	public String  path;
	/**
	 * When true, path is relative to the parent directory of the base path passed to getNodePath.
	 */
	public boolean isRelPath;
	
	public ProjItem()
	{
		name = "";
		type = TYPE_PROJECT;
		path = "";
		isRelPath = false;
	}
	
	/**
	 * With a non-empty rootPath, only TYPE_FILE items get a path; other types keep path null and
	 * isRelPath false. rootPath must not be null.
	 */
	public ProjItem(String name, int type, String fpath, String rootPath)
	{
		this.name = name;
		this.type = type;
		
		if(rootPath.isEmpty())
		{
			this.path = fpath;
			isRelPath = false;
		}
		else
		{
			if(type==TYPE_FILE)
			{
				setPath(fpath, rootPath, File.separator);
			}
		}
	}
	
	/**
	 * Stores the relative form from PathUtility.findRelativePath and sets the flag. In the other
	 * branch it stores Project.getFullPath(absPath) as an absolute path.
	 */
	public void setPath(String absPath, String rootPath, String pathSeparator)
	{

		String relPath = PathUtility.findRelativePath(absPath, rootPath, pathSeparator);
		if (relPath == "")
		{
			path = Project.getFullPath(absPath);
			isRelPath = false;
		}
		else
		{
			path = relPath;
			isRelPath = true;
		}
	}
	
	public int setName(String n)
	{
		if(name == n)
			return 0;
		name = n;
		return 1;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int setType(int n)
	{
		if(type == n)
			return 0;
		type = n;
		return 1;
	}
	
	public int getType()
	{
		return type;
	}
	
	public boolean isFile()
	{
		return type == TYPE_FILE;
	}
	
	public boolean isFolder()
	{
		return type == TYPE_FOLDER;
	}
	
	public int setPath(String n)
	{
		if(path == n)
			return 0;
		path = n;
		return 1;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public void setRelPath(boolean n)
	{
		isRelPath = n;
	}
	
	public boolean getRelPath()
	{
		return isRelPath;
	}
	
	/**
	 * Returns -1 for non-file items. A relative path is resolved through getNodePath and stored as
	 * absolute; an already absolute path is left as it is and 0 is returned.
	 */
	public int setPathToFull(String basepath)
	{
		if(!isFile())
		{
			return -1;  //wrong obj type
		}
		if(getRelPath())
		{
			String fpath = getNodePath(basepath, true);
			setPath(fpath);
			setRelPath(false);
		   return 0;
		}
		else
		{
			return 0;  //nothing to do
		}
	}
	
	/**
	 * Returns -1 when no relative form exists, or when the result is "." (the item is the base
	 * itself), so such items stay absolute.
	 */
	public int setPathToRel(String basepath)
	{
		if(!isFile())
		{
			return -1;  //wrong obj type
		}
		if(!getRelPath())
		{
			String rpath = PathUtility.findRelativePath(getPath(), basepath, File.separator);
			if(rpath.isEmpty())
			{
				return -1;
			}
			if(rpath.equals("."))
			{
				return -1;
			}
			
			setPath(rpath);
			setRelPath(true);
		   return 0;
		}
		else
		{
			return 0;  //nothing to do
		}
	}
	
	/**
	 * For example, isValid(2, true) gives -4 and isValid(5, false) gives -2. Type checks run
	 * before the relative-flag check.
	 */
	static public int  isValid(int type, boolean isrel)
	{
		if((type!=TYPE_FILE)&&(type!=TYPE_FOLDER)&&(type!=TYPE_PROJECT)&&(type!=TYPE_SOLUTION))
			return -2;  //invalid type
		if(((type==TYPE_PROJECT)||(type==TYPE_SOLUTION))&&(isrel))
			return -4;  //wrong info
		return 0;
	}
	
	/**
	 * With resolve false this returns the stored path, except that "." becomes basepath's file
	 * name. With resolve true, a relative path is joined to the canonical parent of basepath. For
	 * example, basepath /p/app.proj and path src/a.md give /p/src/a.md.
	 */
	public String getNodePath(String basepath, boolean resolve)
	{
		if(!isFile())
			return "";
		if(!resolve)
		{
			String sP = getPath();
			if(sP.equals("."))
			{
				//treat it as its name
				String sName = FilenameUtils.getName(basepath);
				if(sName.isEmpty())
					return "";
				return sName;
			}
			else
				return getPath();
		}
		//resolve
		if(isRelPath)
		{
			
			String sP = getPath();
			if(sP.equals("."))
				return basepath;
			
			File f = new File(basepath);
			String s;
			try {
				// Only IOException is caught here; a canonicalisation failure falls back to the
				// raw stored path.
				s = f.getParentFile().getCanonicalPath();
			} catch (IOException e) {
				return getPath();
			}
			File f1 = new File(s, getPath());
			try {
				s = f1.getCanonicalPath();
				return s;
			} catch (IOException e) {
				return getPath();
			}
		}
		else
		{
			return getPath();
		}
	}
	
	/**
	 * For example, a file named readme.md gives "0--readme.md".
	 */
	public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(Integer.toString(type)).append("--");
        sb.append(name);
        
        return sb.toString();
    }
	
	/**
	 * Codes: 0 contains, 1 startsWith, 2 endsWith, 3 equals; any other code gives false. pname
	 * must not be null.
	 */
	static public boolean matchName(String pname, String tomatch, boolean ignorecase, int code)
	{
		if(tomatch == null)
			return false;
		String name1 = tomatch;
		if(ignorecase)
		{
			pname = pname.toLowerCase();
			name1 = name1.toLowerCase();
		}
		switch(code)
		{
			case 0:
				if(pname.contains(name1))
					return true;
				break;
			case 1:
				if(pname.startsWith(name1))
					return true;
				break;
			case 2:
				if(pname.endsWith(name1))
					return true;
				break;
			case 3:
				if(pname.equals(name1))
					return true;
				break;
			default:
				return false;
		}
		return false;
	}
	
	public boolean matchName(String tomatch, boolean ignorecase, int code)
	{
		return matchName(name, tomatch, ignorecase, code);
		
	}
	
	static public boolean matchName(String pname, String tomatch, boolean bIgnoreCase, boolean bAny, int code)
	{
		if(tomatch == null)
			return false;
		// A blank tomatch trims to "", and splitting that gives one empty token, so with code 0
		// every name matches.
		String[] tm = tomatch.trim().split("\\s+");
		if (tm.length < 1)
			return false;
		// Example: tomatch "foo bar" against "foobar.md" with code 0 matches in both Any and All
		// mode; "foo baz" matches only in Any mode.
		if (bAny)  //true -->Any
		{
			for (int i = 0; i < tm.length; i++) {
				if (matchName(pname,tm[i], bIgnoreCase, code))
					return true;
			}
			return false;
		}
		else         //--->All
		{
			for (int i = 0; i < tm.length; i++)
			{
				if (matchName(pname,tm[i], bIgnoreCase, code) == false)
					return false;
			}
			return true;
		}
	}
	
	public boolean matchName(String tomatch, boolean bIgnoreCase, boolean bAny, int code)
	{
		return matchName(name, tomatch, bIgnoreCase, bAny, code);
	}
	
	/**
	 * Case-sensitive exact match, and only folder items can match.
	 */
	public boolean matchFolderName(String tomatch)
	{
		if(tomatch == null)
			return false;
		if(!isFolder())
			return false;
		if(tomatch.equals(getName()))
			return true;
		return false;
	}

	//have check if file already exists out side
	static public boolean renameFile(String basePath, String oldName, String newName)
	{
		
		 // A target that is an existing regular file is not rejected here; the outcome then
		 // depends on File.renameTo.
		 File f = new File(basePath, oldName);
		 if(f.exists() == false)
		 	return false;
		 if(f.isDirectory())
		 	return false;
		 File f1 = new File(basePath, newName);
		 if(f1.isDirectory())
		 	return false;
		 try {
			 if(f.renameTo(f1) == false)
				 return false;
		 }
		 catch (Exception e)
		 {
			 return false;
		 }
		 
		 return true;
	}
	
	/**
	 * Renames within the file's own directory and returns the new absolute path. It returns "" for
	 * null or empty input, a missing source, an existing target, or a failed rename.
	 */
	static public String renameDiskFile(String fullpath, String newName)
	{
		if (fullpath == null || newName == null)
			return "";
		if (fullpath.isEmpty())
			return "";
		File f = new File(fullpath);
		if (f.exists() == false)
			return "";

		String base = f.getAbsoluteFile().getParent();
		if (base.isEmpty())
			return "";
		File f1 = new File(base, newName);
		if (f1.exists())
			return "";
		
		try {
			if (f.renameTo(f1) == false)
				return "";
		} catch (Exception e) {
			return "";
		}
		return f1.getAbsolutePath();
	}
	
	public String renameFile(String basePath, String newName)
	{
		if(basePath == null || newName == null)
			return "";
		if (newName.trim().isEmpty())
			return "";
		String fullpath = getNodePath(basePath, true);
		if (fullpath.isEmpty())
			return "";
		File f = new File(fullpath);
		String base;
		// When the stored file is already gone from disk, the item is repointed only if newName
		// names an existing file in the same directory.
		if (f.exists() == false) {
			
			base = f.getAbsoluteFile().getParent();
			if (base.isEmpty())
				return "";
			File f1 = new File(base,newName);
			if (f1.isFile() == false)
				return "";
			// Rejects names that leave the directory. For example, "../x" or "sub/x" yields a
			// parent that differs from base.
			if (!f1.getAbsoluteFile().getParent().equals(base))
				return "";
			if(isRelPath)
				setPath(f1.getAbsolutePath(), basePath, File.separator);
			else
				setPath(f1.getAbsolutePath());
			return f1.getName();
		}
		
		File fbase = new File(basePath);
		String sf, sfbase;
		sf = f.getAbsolutePath();
		sfbase = fbase.getAbsolutePath();
		// Refuses to rename the item whose path equals basePath itself, comparing without case.
		if (sf.equalsIgnoreCase(sfbase))
			return "";

		base = f.getAbsoluteFile().getParent();
		if (base.isEmpty())
			return "";
		File f1 = new File(base, newName);
		if (f1.exists())
			return "";
		
		try {
			if(f.renameTo(f1) == false)
				return "";
			
			// Keeps the item's relative or absolute form the same as before the rename.
			if(isRelPath)
				setPath(f1.getAbsolutePath(), basePath, File.separator);
			else
				setPath(f1.getAbsolutePath());
		}
		catch (Exception e)
		{
			return "";
		}

		return f1.getName();
	}
	
	/**
	 * Returns 1 when both canonical paths are equal and 0 when they differ or the item is not a
	 * file. It returns -1 for a null fileName or an IOException. fileName is resolved against
	 * basePath when that is non-empty.
	 */
	public int isSameFile(String fileName, String basePath, String projPath)
	{
		if(fileName == null) 
			return -1;
		if(!isFile())
			return 0;
		
		File f, f1;
		if(basePath==null) basePath="";
		if(basePath.isEmpty())
			f = new File(fileName);
		else
			f = new File(basePath, fileName);
		f1 = new File(getNodePath(projPath, true));
		
		String s1, s2;
		try {
			s1 = f.getCanonicalPath();
			s2 = f1.getCanonicalPath();
			if(s1.compareTo(s2) != 0)
				return 0;
			else
				return 1;
		} catch (IOException e) {
		}
		return -1;
	}
	
}
