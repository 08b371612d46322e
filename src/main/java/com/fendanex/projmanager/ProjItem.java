package com.fendanex.projmanager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 *	A project item.  A project item is either a Project (.stpr), a Solution (.stsln), a directory,
 *	or a file
 *
 */
public class ProjItem implements Serializable {
	
	/**
	 * Please update serialVersionUID if you add new class attribute!
	 */
	private static final long serialVersionUID = 9205362684288335275L;

	public static final int TYPE_FILE = 0;
	public static final int TYPE_FOLDER = 1;
	public static final int TYPE_PROJECT = 2;
	public static final int TYPE_SOLUTION = 3;
	
	public String name;
	public int type;
	public String path;
	/*
	 * true if path is relative path, false otherwise
	 */
	public boolean isRelPath;

	public ProjItem() {
		name = "";
		type = TYPE_PROJECT;
		path = "";
		isRelPath = false;
	}
	
	public ProjItem(String name, int type, String fpath, String rootPath) {
		this.name = name;
		this.type = type;
		// rootPath must not be null. With a non-empty rootPath, only files get a path. Other types
		// keep a null path and isRelPath false.
		if (rootPath.isEmpty()) {
			path = fpath;
			isRelPath = false;
		} else {
			if (type == TYPE_FILE)
				setPath(fpath, rootPath, File.separator);
		}
	}
	
	/**
	 * Stores the path relative to rootPath when one exists. Otherwise it falls back to
	 * Project.getFullPath of absPath, marked as absolute.
	 */
	public void setPath(String absPath, String rootPath, String pathSeparator) {
		
		String relPath = findRelativePath(absPath, rootPath, pathSeparator);
		if (relPath.isEmpty()) { // we will now save fullpath, relPath not found
			path = Project.getFullPath(absPath);
			isRelPath = false;
		} else {
			path = relPath;
			isRelPath = true;
		}
	}
	
	/**
	 * Set name if it has changed
	 * 
	 * @param n
	 * @return 0 for no change, 1 for successful change
	 */
	public int setName(String n) {
		// Objects.equals handles null on either side, so setting null over null reports no change.
		if (java.util.Objects.equals(this.name, n)) return 0;
		this.name = n;
		return 1;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Set type if it has changed
	 * 
	 * @param n
	 * @return 0 for no change, 1 for successful change
	 */
	public int setType(int n) {
		if (this.type == n) return 0;
		this.type = n;
		return 1;
	}
	
	public int getType() {
		return type;
	}

	public boolean isFile() {
		if (type == TYPE_FILE) return true;
		return false;
	}
	
	public boolean isFolder() {
		if (type == TYPE_FOLDER) return true;
		return false;
	}
	
	/**
	 * Set path if it has changed
	 * 
	 * @param n
	 * @return 0 for no change, 1 for successful change
	 */
	public int setPath(String n) {
		if (this.path == n) return 0;
		this.path = n;
		return 1;
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Set if path is relative path or not
	 * 
	 * @param n
	 */
	public void setRelPath(boolean n) {
		isRelPath = n;
	}
	
	/**
	 * Get if path is relative path or not
	 * 
	 * @return true if path is relative
	 */
	public boolean getRelPath() {
		return isRelPath;
	}
	
	/**
	 * Set path to fullpath, basepath is used as basefolder for relative path
	 * 
	 * @param basepath
	 * @return -1 if not a file, 0 otherwise
	 */
	public int setPathToFull(String basepath) {
		// Items that are not files are left unchanged and report -1.
		if (!isFile()) return -1;
		if (getRelPath()) {
			String fpath = getNodePath(basepath, true);
			setPath(fpath);
			setRelPath(false);
		}
			
		return 0;
	}

	/**
	 * Set path to relative path, basepath is used as basefolder for relative path
	 * 
	 * @param basepath
	 * @return -1 if not a file or no relative path found, 0 otherwise
	 */
	public int setPathToRel(String basepath) {
		if (!isFile()) return -1;
		if (getRelPath()) return 0;

		String rpath = findRelativePath(getPath(), basepath, File.separator);
		if (rpath.isEmpty()) return -1;
		// "." means the path is the base itself. It is refused instead of being stored.
		if (rpath.equals(".")) return -1;
		setPath(rpath);
		setRelPath(true);
		
		return 0;
	}

	/**
	 * Check that type and isrel are valid values 
	 * 
	 * @param type
	 * @return 0 for valid, -2 for invalid node type, -4 for invalid isrel
	 */
	static public int isValid(int type, boolean isrel) {

		// check that file type is valid
		if ((type != TYPE_FILE) && (type != TYPE_FOLDER) && (type != TYPE_PROJECT) && (type != TYPE_SOLUTION)) {
			return -2;
		}
		// if node is project or solution and has a relative path, then not valid!
		if (((type != TYPE_PROJECT) && (type != TYPE_SOLUTION)) || (!isrel)) {
			return 0;
		}
		else {
			return -4;
		}

	}
	
	/**
	 * Return the fullpath or relative path to the file, based on isRelPath value.
	 * If relative path and resolve is true, then expand path using basepath.
	 * Returns "" if node is not a file
	 * 
	 * @param basepath	absolute path of root folder for relative paths used in project tree
	 * @param resolve	true to resolve a relative path against basepath
	 * @return path of the node
	 */
	public String getNodePath(String basepath, boolean resolve) {
		if (!isFile()) {
			return "";
		}
		if (!resolve) {
			String sP = this.getPath();
			// "." marks the project root. It is shown as the last name of basepath, for example
			// "test.stpr".
			if (sP.equals(".")) { // root of project
				String sName = FilenameUtils.getName(basepath);
				if (sName.isEmpty()) {
					return "";
				}
				return sName;
			}
			else {
				return this.getPath();
			}
		}
		// resolve relative path...
		if (isRelPath) {
			String sP = this.getPath();
			if (sP.equals(".")) { // root of project
				return basepath;
			}
			// Relative paths resolve against the directory that holds basepath, not against
			// basepath itself. "../b.do" with basepath "/p/q/proj" gives "/p/b.do".
			File f = new File(basepath);
			String s;
			try {
				s = f.getParentFile().getCanonicalPath();
			} catch (IOException e) {
				// On an I/O error, the stored path is returned unresolved.
				return this.getPath();
			}
			File f1 = new File(s, this.getPath());
			try {
				s = f1.getCanonicalPath();
			} catch (IOException e) {
				return this.getPath();
			}
			return s;
		}
		
		return this.getPath();
	}
	
	/**
	 * Given 2 absolute pathnames targetPath and basePath, returns targetPath's
	 * relative path against basePath.
	 * eg. findRelativePath("/a/b/c", "/a/d", "/") -> "../b/c" assuming the
	 *     directory separator is "/". dirSeparator(s) are not appended.
	 * 
	 * if one of the paths is a file, then it MUST be the last item in the path.
	 * If basePath does not exist on disk, it is treated as a directory only if it
	 * ends with the separator.
	 * 
	 * @param targetPath the target path
	 * @param basePath	the base path
	 * @param pathSeparator is a string that defines how directories are separated
	 *			in a pathname.  The pathSeparator can be the windows system
	 *			backslash "\" or
	 * 			the UNIX style forward slash "/".
	 *
	 * @return the relative path to the target from the base file's directory
	 * 		   or from the base directory; if the target is covered entirely by
	 * 		   the common part, the name of basePath; "" if no relative path
	 * 		   can be found.
	 */
	public static String findRelativePath(String targetPath,
			String basePath,
			String pathSeparator)
	{

		// Undefined fullpath, default relativePath to ""
		if(targetPath == null) return "";
		if(basePath == null) return "";
		if(pathSeparator == null) return "";
		if(targetPath.isEmpty()) return "";
		if(basePath.isEmpty()) return "";
		if(pathSeparator.isEmpty()) return "";

		// Normalize the paths.
		String normalizedTargetPath = FilenameUtils.normalizeNoEndSeparator(targetPath);
		String normalizedBasePath = FilenameUtils.normalizeNoEndSeparator(basePath);

		if(normalizedTargetPath == null || normalizedBasePath == null) {
			return "";
		}

		// Standardize directory separated.
		if(pathSeparator.equals("/")) {
			normalizedTargetPath = FilenameUtils.separatorsToUnix(normalizedTargetPath);
			normalizedBasePath = FilenameUtils.separatorsToUnix(normalizedBasePath);
		} else if(pathSeparator.equals("\\")) {
			normalizedTargetPath = FilenameUtils.separatorsToWindows(normalizedTargetPath);
			normalizedBasePath = FilenameUtils.separatorsToWindows(normalizedBasePath);
		} else {
			return "";
		}

		// Pattern.quote is needed because a backslash separator would otherwise be read as a regex
		// escape.
		String [] base   = normalizedBasePath.split(Pattern.quote(pathSeparator));
		String [] target = normalizedTargetPath.split(Pattern.quote(pathSeparator));

		// Common path items.
		StringBuffer common = new StringBuffer();

		// Figure out the common portion of the path. Begin with first item.
		int commonIndex;
		for(commonIndex = 0; commonIndex < target.length && commonIndex < base.length;
				commonIndex++) {
			if(target[commonIndex].equals(base[commonIndex])) {
				common.append(target[commonIndex] + pathSeparator);
			} else { break; }
		}

		// No relative path possible, different volumes maybe.
		if(commonIndex == 0) {
			return "";
		}

		boolean baseIsFile = true;
		
		File baseResource = new File(normalizedBasePath);

		// Do i need to append a ../ to the relative path?
		if (baseResource.exists()) {
			baseIsFile = baseResource.isFile();
		} else {
			// if basePath ends in pathSeparator, it is a directory
			if(basePath.endsWith(pathSeparator)) {
				baseIsFile = false;
			}
		}
		
		StringBuffer relative = new StringBuffer();

		// Are we on different branches
		if(base.length != commonIndex) {
			// A base that is a file is not a directory to climb out of. Target "/a/b/c" with base
			// directory "/a/d" splits base into ["", "a", "d"] with commonIndex 2, which gives one
			// "../" and then "b/c". If "/a/d" is a file, no "../" is added and the result is
			// "b/c".
			int numDirsUp = (baseIsFile) ? base.length - commonIndex - 1
					: base.length - commonIndex;

			for(int i = 0; i < numDirsUp; i++) {
				relative.append(".." + pathSeparator);
			}
		}

		// target lies entirely within the common part
		if (common.length() >= normalizedTargetPath.length()) {
			String sRes = FilenameUtils.getName(basePath);
			return sRes;
		}
		
		// Append the part of the target path after the common portion.
		relative.append(normalizedTargetPath.substring(common.length()));

		return relative.toString();
	}
	
	@Override
	public String toString() {
		return Integer.toString(type) + "--" + name;
	}
	
	/**
	 * code selects contains (0), starts with (1), ends with (2) or equals (3). Any other code
	 * never matches. pname must not be null.
	 */
	static public boolean matchName(String pname, String tomatch, boolean ignorecase, int code) {
		if (tomatch == null) return false;
		String name1 = tomatch;
		if (ignorecase) {
			pname = pname.toLowerCase();
			name1 = name1.toLowerCase();
		}
		
		switch (code) {
		case 0: // contains
			if (pname.contains(name1)) return true;
			break;
		case 1: // starts with
			if (pname.startsWith(name1)) return true;
			break;
		case 2: // ends with
			if (pname.endsWith(name1)) return true;
			break;
		case 3: // exactly equal
			if (pname.equals(name1)) return true;
			break;
		default:
			return false;
		}
		
		return false;
	}

	public boolean matchName(String tomatch, boolean ignorecase, int code) {
		return matchName(name, tomatch, ignorecase, code);
	}
	
	/**
	 * TomMatch is split into separate words, 
	 * 
	 * @param pname
	 * @param tomatch
	 * @param bIgnoreCase
	 * @param bAny	If true, return true if any words in tomatch match 
	 * 				using code, if false then all words must match
	 * @param code
	 * @return true if the words match as requested
	 */
	static public boolean matchName(String pname, String tomatch, boolean bIgnoreCase, boolean bAny, int code) {

		// if not set properly then default is to return false (ie, we did not find match, so cannot draw conclusion)
		if (tomatch == null)
			return false;
		
		// Trim first so leading blanks do not make an empty first word. An all-blank tomatch still
		// gives one empty word, which matches any name for codes 0 to 2.
		String tm[] = tomatch.trim().split("\\s+");
		if (tm.length < 1) {
			return false;
		}
		
		if (bAny) {
			for (int i = 0; i < tm.length; i++) {
				if (matchName(pname, tm[i], bIgnoreCase, code)) {
					return true;
				}
			}
			return false;
		} else {
			// Every word must match, in any order.
			for (int i = 0; i < tm.length; i++) {
				if (!matchName(pname, tm[i], bIgnoreCase, code)) {
					return false;
				}
			}
			return true;
		}
		
	}
	
	public boolean matchName(String tomatch, boolean bIgnoreCase, boolean bAny, int code) {
		return matchName(name, tomatch, bIgnoreCase, bAny, code);
	}
	
	public boolean matchFolderName(String tomatch) {
		if (tomatch == null) return false;
		if (!isFolder()) return false;
		if (tomatch.equals(this.getName()))
			return true;
		else
			return false;
	}
	
	/**
	 * Rename given file in the given disk path.
	 * If there is already a folder with the same name, cannot rename and return false
	 * 
	 * @param basePath	disk path where ProjItem is located
	 * @param oldName	ProjItem name
	 * @param newName	new name for for file
	 * @return true if the file was renamed
	 */
	static public boolean renameFile(String basePath, String oldName, String newName) {
		
		File f = new File(basePath, oldName);
		if (!f.exists()) return false; //invalid path
		if (f.isDirectory()) return false; // not a file
		
		File f1 = new File(basePath, newName);
		// Only an existing directory blocks the rename. Whether an existing file is replaced
		// depends on File.renameTo on the platform.
		if (f1.isDirectory()) return false; 
		try {
			if (!f.renameTo(f1)) return false;
		} catch (Exception e) {
			return false;
		}
		
		return true; 
	}

	/**
	 * Rename the disk file at the given full path, keeping it in the same directory.
	 * If there is already a file or folder with the newName, cannot rename and return ""
	 * 
	 * @param fullpath	full disk path of the file
	 * @param newName	new name for for file
	 * @return absolute path of the renamed file, "" on failure
	 */
	static public String renameDiskFile(String fullpath, String newName) {

		if ((fullpath == null) || (newName == null)) return "";
		if (fullpath.isEmpty()) return "";
		
		// does file exist?
		File f = new File(fullpath);
		if (!f.exists()) return ""; //invalid path
		
		// get directory, name will always be a relative pathname
		String base = f.getAbsoluteFile().getParent();
		if (base.isEmpty()) return "";
		File f1 = new File (base, newName); // no file, no directory with newName...
		// Any existing entry named newName blocks the rename, file or directory.
		if (f1.exists()) return ""; 
		try {
			if (!f.renameTo(f1)) return ""; // new name failed, ?permissions, etc?
		} catch (Exception e) {
			return ""; // unknown reason failure
		}
		
		return f1.getAbsolutePath();
	}
	
	/**
	 * Rename this ProjItem, 
	 * 		If the file does not exist but a file with newName exists in the same
	 * 		directory, only the path of this ProjItem is updated
	 * 		Otherwise the file is renamed to newName on disk
	 * If there is already a file or folder with the new name, cannot rename and return ""
	 * The driver/path portion of new name must match the old name, ie, changing the name does not
	 * change the folder/path portion of the file.
	 * 
	 * @param basePath	full disk path where Project is located
	 * @param newName	new name for for file...basename portion only (never a folders..)
	 * @return the new file name, "" on failure
	 */
	public String renameFile(String basePath, String newName) {
		
		if ((basePath == null) || (newName == null)) return "";
		if (newName.trim().isEmpty()) return "";
		// Get fullpath, getNode will resolve relpaths
		String fullpath = getNodePath(basePath, true);
		if (fullpath.isEmpty()) return "";
		
		// does file exist?
		File f = new File(fullpath);
		// The stored file is gone but a file named newName sits beside it. Only the stored path is
		// repointed, and nothing moves on disk.
		if (!f.exists()) {//invalid path, did user pass in only a basename?
			// get directory, name will always be a relative pathname
			String base = f.getAbsoluteFile().getParent();
			if (base.isEmpty()) return "";
			File f1 = new File (base, newName);
			if (!f1.isFile()) return ""; // not a file
			// Rejects a newName that contains directory parts such as "sub/x.do" or "../x.do",
			// because its parent then differs from base.
			if (!f1.getAbsoluteFile().getParent().equals(base)) return ""; // does not match base dir of existing file
			// Keeps the item's relative or absolute form across the rename.
			if (this.isRelPath) {
				this.setPath(f1.getAbsolutePath(), basePath, File.separator);
			} else {
				this.setPath(f1.getAbsolutePath());
			}
			return f1.getName();
		}
		// is it the project file itself?
		File fbase = new File(basePath);
		String sf = f.getAbsolutePath();
		String sfbase = fbase.getAbsolutePath();
		// A case-insensitive comparison with the project file's path. Renaming the project file
		// itself is refused.
		if (sf.equalsIgnoreCase(sfbase)) return ""; // is root, cannot rename root file
		// get directory, name will always be a relative pathname as we are given a basename
		String base = f.getAbsoluteFile().getParent();
		if (base.isEmpty()) return "";
		File f1 = new File (base, newName); // no file, no directory with newName...
		if (f1.exists()) return ""; 
		try {
			// The path is updated only after renameTo succeeds. An exception in either step gives
			// "".
			if (!f.renameTo(f1)) return "";
			if (this.isRelPath) {
				this.setPath(f1.getAbsolutePath(), basePath, File.separator);
			} else {
				this.setPath(f1.getAbsolutePath());
			}
			return f1.getName();

			
		} catch (Exception e) {			
		}
		
		return "";
	}

	/**
	 * Is the fileName the same file as the path contained in ProjItem.  RelPaths will be resolved
	 * 
	 * @param fileName
	 * @param basePath  base path for joining, used only if not empty
	 * @param projPath
	 * @return -1 for error, 0 if NOT same file, 1 if same file
	 */
	public int isSameFile(String fileName, String basePath, String projPath) {
		
		if (fileName == null) return -1;
		if (!isFile()) return 0;
		
		File f;
		// A null basePath is treated as empty, and fileName is used as given.
		if (basePath == null) basePath = "";
		if (basePath.isEmpty()) {
			f = new File(fileName);
		} else {
			f = new File(basePath, fileName);
		}
		
		// Get fullpath, getNode will resolve relpaths
		File f1 = new File (getNodePath(projPath, true));  // this may return project basename, in the case of a self-pointing project
		
		try {
			String s1 = f.getCanonicalPath();
			String s2 = f1.getCanonicalPath();
			// Both sides are canonical, so "." and ".." segments resolve before the exact string
			// comparison.
			if (s1.compareTo(s2) != 0) {
				return 0;
			}
		} catch (IOException e) {
			return -1;
		}
		
		return 1;
		
	}
}
