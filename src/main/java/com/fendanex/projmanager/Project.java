/*
 * Keeps one project as a Tree of ProjItem nodes, together with the canonical path of its file and
 * dirty and new flags. The project is saved to disk and loaded back through Java serialization,
 * with a class filter applied on load. Most public methods take an index into the tree's flat
 * list, resolve it to a Node, edit the tree, and then rebuild that list so later indexes match the
 * new layout. Edits that change content call setDirty. Methods with Filter in their name also keep
 * each node's filtered flag up to date and rebuild the filtered list instead of the full one.
 */
package com.fendanex.projmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Error results are plain ints: negative values, including the PROJ_ERR codes negated, mean
 * failure, and zero or positive values mean success or a list index.
 */
public class Project implements Serializable {
	/**
	 * Must stay fixed so that saved Tree objects still deserialize. Changing it makes readObject
	 * throw an InvalidClassException, which openProject reports as -1.
	 */
	private static final long serialVersionUID = -4537923108985852586L;
	/**
	 * saveProject writes only this tree; the other instance fields are not stored. It stays null
	 * until openProject or newProject runs, and while it is null most methods return -1, null or
	 * "".
	 */
	public Tree<ProjItem> projTree = null;				// the tree
	/**
	 * Canonical path of the project file, set on a successful open or save. Relative item paths
	 * are resolved against its parent directory.
	 */
	public transient String path = ""; 						// path to project
	public transient boolean isDirty = false;			// dirty flag
	public transient boolean isNew = false;			// new project flag
	/**
	 * Stamped into the tree by saveProject; openProject refuses files whose stored number is
	 * larger.
	 */
	public transient int curVerNum = 1300;		  // current project file version
	/**
	 * A node whose getLevel() is at or above this value takes no new children in the add, move and
	 * folder-import methods.
	 */
	public static final int MAX_LEVEL = 30; // maximum deep level
	/**
	 * These codes are returned negated, so a caller sees -17000 for an existing file.
	 */
	public static final int PROJ_ERR_FILEEXIST = 17000;
	public static final int PROJ_ERR_ITEMFILTERED = 17001;	
	public static final int PROJ_ERR_FILEVER_TOONEW = 17002;	
	public static final int PROJ_ERR_LEVEL_TOODEEP = 17003;	
	/**
	 * Last file node renamed through chgNodeNameWithFilter; getTempNodePath reads it.
	 */
	private Node<ProjItem> nTemp = null;
	/**
	 * Accepts classes in this package and its subpackages ("**"), plus java.lang and java.util
	 * (their own classes only, not subpackages), and rejects every other class ("!*"). A rejected
	 * class makes readObject throw an InvalidClassException.
	 */
	private static final ObjectInputFilter PROJ_FILE_FILTER =
		ObjectInputFilter.Config.createFilter("com.fendanex.projmanager.**;java.lang.*;java.util.*;!*");

	//////////////////////////////////////
	// 1. Basic functions
	//////////////////////////////////////
	
	/**
	 *  \return version number
	 */
	public int getVerNum() {
		// -1 signals that no project is loaded.
		if (projTree == null) return -1;
		return projTree.getVerNum();		
	}
	
	/*
	 *  \brief set the dirty flag
	 */
	public void setDirty() {
		isDirty = true;
	}
	
	/**
	 *   \brief unset the dirty flag
	 */
	public void unsetDirty() {
		isDirty = false;
	}

	/**
	 *   \return true if the project is dirty
	 */
	public boolean isDirty() {
		return isDirty;
	}

	/**
	 *   \brief set the new flag
	 */
	public void setNew() {
		isNew = true;
	}
	
	/**
	 *   \brief unset the new flag
	 */
	public void unsetNew() {
		isNew = false;
	}
	
	/**
	 *   \return true if the project tree is new
	 */
	public boolean isNew() {
		return isNew;
	}
	
	/**
	 *   \return true if the project is used (has any data in tree)
	 */
	public boolean isInUse() {
		// True only when a tree exists and it has a root node.
		if (projTree == null) return false;		
		if (projTree.getRootElement() != null) return true;
		return false;
	}	
	
	/**
	 *   \return the full path of the project
	 */
	public String getProjectPath() {
		return path;
	}
	
	/**
	 * Canonical form resolves "." and ".." segments and symbolic links. A null name or an
	 * IOException gives "" rather than an exception.
	 */
	public static String getFullPath (String filename) {
		if (filename == null) return "";
		File f = new File(filename);
    try
    {
      String res = f.getCanonicalPath();
      return res;
    }
    catch (IOException e)
    {
      return "";
    }
	}
	
	//////////////////////////////////////
	// 2. Open, Save File
	//////////////////////////////////////	
	/**
	 *   \param filename file to load
	 *   \param drill drill mode
	 *   \brief load a project file
	 */
	public int openProject(String filename, boolean drill) {
		// Returns 0 on success, -1 on an I/O error or a class rejected by the filter, -2 for an
		// unknown class, -3 when the stored object is not a Tree, and -17002 when the file version
		// is newer. projTree and path are already replaced when the version check returns.
		try (FileInputStream fileIn = new FileInputStream(filename);
			         ObjectInputStream in = new ObjectInputStream(fileIn)) {
			         // The filter has to be installed before readObject, because it is checked
			         // while the object graph is read.
			         in.setObjectInputFilter(PROJ_FILE_FILTER);
			         // The cast is unchecked for the generic type; a stored object that is not a
			         // Tree throws ClassCastException here and ends up as -3.
			         projTree = (Tree) in.readObject();
			         path = getFullPath(filename);
			         in.close();
			         fileIn.close();
			         if (projTree.getVerNum() > curVerNum) {
			        	 return -PROJ_ERR_FILEVER_TOONEW;
			         }
			         projTree.setDrill(drill);
			         // sortTree sorts every level and rebuilds the list, so indexes are valid
			         // right after a successful open.
			         sortTree();
			         return 0;
      	}
    	catch(IOException ioe) {
    		return -1;
    	}
    	catch(ClassNotFoundException cnfe) {
    		return -2;
    	}
      catch (ClassCastException cce) {
        return -3;
      }
	}
	
	/**
	 *   \param fullpath full path of the file
	 *   \brief Save a project file
	 */	
	public int saveProject(String fullpath) {
		// FileOutputStream truncates an existing file before anything is written. On an
		// IOException the method returns -1 and path and both flags stay unchanged.
		try (FileOutputStream fileOut = new FileOutputStream(fullpath);
			ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
			// The version is set before writing so that the file records the current format
			// number.
			projTree.setVerNum(curVerNum);
			out.writeObject(projTree);
			out.close();
			fileOut.close();
			// path is updated only after the write succeeded, so a failed save-as keeps the old
			// location.
			path = getFullPath(fullpath); 
			unsetDirty();
			unsetNew();
			return 0;
		}
    	catch(IOException ioe) {
    		return -1;
    	}                
	}
	
	/**
	 *   \param name name of the new project
	 *   \param fullpath full path of the new project
	 *   \param drill drill mode
	 *   \return 0
	 *   \brief Create a new project
	 */		
	public int newProject(String name, String fullpath, boolean drill) {
		// Builds a tree holding only a root item of type 2, whose path is the new project's file
		// path, and applies the drill mode before saving.
		projTree = new Tree<ProjItem>();
		ProjItem pi = new ProjItem(name, 2, fullpath, "");	// root item
		Node<ProjItem> root = new Node<>();
		root.setData(pi);
		projTree.setRootElement(root);
		projTree.setDrill(drill);
		// An empty name is derived from the file name. For example "/w/demo.prj" gives "demo",
		// while ".prj" would strip to "" and so is kept as ".prj".
		if (name.isEmpty()) {
			File f = new File(fullpath);
      name = f.getName();
      String newname = FilenameUtils.removeExtension (name);
      if (!newname.isEmpty()) name = newname;	  
			projTree.getRootElement().getData().setName(name);
		}
		// saveProject also sets path and clears the new flag; its result is not passed back to the
		// caller.
		saveProject(fullpath);
		unsetDirty();
		return 0;
	}
	
	//////////////////////////////////////
	// 3. Project Tree
	//////////////////////////////////////
	
	/**
	 *   \param drill drill mode
	 *   \brief set the drill mode
	 */	
	public int setDrill(boolean drill) {
		if (projTree == null) return -1;
		projTree.setDrill(drill);
		return 0;
	}
	
	/**
	 *   \return 1 if drill mode is on
	 *   \brief get the drill mode
	 */	
	public int getDrill() {
		// Returns 1 for on, 0 for off and -1 when no tree is loaded.
		if (projTree == null) return -1;
		boolean bres = projTree.getDrill();
		if (bres) return 1;
		return 0;		
	}	
	
	/**
	 *   \param n parent node
	 *   \param name name of the new group
	 *   \param collapsed true if the new group is collapsed
	 *   \param rename true if auto-renaming must be done
	 *   \return the new added node
	 *   \brief add a group under node n
	 */
	public static Node<ProjItem> addGroupNode(Node<ProjItem> n, String name, boolean collapsed, boolean rename) {
		// Static, so it works on any node. rename=true lets addNewGroup add a numeric suffix when
		// the name is taken, and the parent's children are sorted afterwards.
		if ((n==null) || (name==null)) return null;
	  Node<ProjItem > t = addNewGroup(n, name, rename, true);
	  if (t == null) return null;
	  t.setCollapsed(collapsed);
	  return t;
	}

	/**
	 *   \param i position in the tree
	 *   \param name name of the item
	 *   \param type type of the item
	 *   \param fpath path of the item
	 *   \param isrel true if the path is rel
	 *   \param collapsed true if the item is collapsed (only group)
	 *   \return the index of the added node, -1 on error
	 *   \brief append a new node at position i in the tree
	 */
	public int addNodeAt(int i, String name, int type, String fpath, boolean isrel, boolean collapsed) {
		// Returns the new node's list index or -1. The selected index i is first turned into a
		// parent: a file selection means its parent group.
		if (projTree == null) return -1;
		if (ProjItem.isValid(type, isrel) < 0) return -1;
		int toadd = getNodeIdxCanBeParent(i);
		if (toadd < 0) return -1;
		Node<ProjItem> p = getNodeAt(toadd);
		if (p == null) return -1;
		// Checked against MAX_LEVEL before anything is created, so a rejected call leaves the tree
		// untouched.
		if (p.getLevel() >= MAX_LEVEL) return -1;
		File f = new File(fpath);
    File f1 = new File(path);
    String sf = f.getAbsolutePath();
    String sf1 = f1.getAbsolutePath();
    // The project file itself may not become an item. The check compares absolute paths ignoring
    // case, so "A.prj" and "a.prj" count as the same file.
    if (sf.equalsIgnoreCase(sf1)) return -1;	
		ProjItem data = new ProjItem(name, type, fpath, path);
		Node<ProjItem> t = new Node<>(data, collapsed);
		// In an empty project only a root item (type 2) may be placed at index 0. It replaces the
		// root and is saved at once instead of being marked dirty.
		if ((i == 0) && (!(isInUse()))) { // a new root node
			if (type != 2) return -1;
			t.setParent(null);
			projTree.setRootElement(t);
			projTree.getDepthList();
			saveProject(path);
			return 0; 
		}		
		// Sorting, expanding the parent and rebuilding the list must all happen before
		// getNodeIndex, or the returned index would point at the old layout.
		p.addChild(t);
		sortNode(p);	
		p.setCollapsed(false);
		projTree.getDepthList();	
		int res = projTree.getNodeIndex(t);
		if (res >= 0) setDirty();
		return res;
	}
	
	/**
	 * Returns 1 if fpath can be added under p, 0 if a file child already resolves to the same
	 * absolute path, and -1 for a file p, a p at MAX_LEVEL or missing data. The comparison here is
	 * case-sensitive.
	 */
	public int canAddFileAt(Node<ProjItem> p, String fpath) {
		if ((p==null) || (fpath==null)) return -1;
		ProjItem data = p.getData();
		if (data == null) return -1;
		if (data.isFile()) return -1;
		if (p.getLevel() >= MAX_LEVEL) return -1;
		List<Node<ProjItem>> c = p.getChildren();
		if (c == null)  return -1;		
		for (int i = 0; i< c.size(); i++) {
			data = c.get(i).getData();
			if (data == null) continue;
			if (!data.isFile()) continue;		
			// Child paths are resolved against the project path, so a relative child "src/a.c" is
			// compared as a full path.
			String name = data.getNodePath(path, true);
			File f = new File(fpath);
	    File f1 = new File(name);
	    if (f.getAbsolutePath().equals(f1.getAbsolutePath())) 
	    	return 0;			
		}	
		return 1;
	}
	
	/**
	 * Same result scheme as canAddFileAt, but only folder children are compared, by exact,
	 * case-sensitive name.
	 */
	public int canAddGroupAt(Node<ProjItem> p, String name) {
		if ((p==null) || (name==null)) return -1;
		ProjItem data = p.getData();
		if (data == null) return -1;
		if (data.isFile()) return -1;
		if (p.getLevel() >= MAX_LEVEL) return -1;
		List<Node<ProjItem>> c = p.getChildren();
		if (c == null)  return -1;		
		for (int i = 0; i< c.size(); i++) {
			data = c.get(i).getData();
			if (data == null) continue;
			if (!data.isFolder()) continue;					
	    if (data.getName().equals(name)) return 0;		    
		}	
		return 1;
	}	
	
	/**
	 *   \param i position in the tree
	 *   \param fpath access path of the item
	 *   \return 1 if the file can be added
	 *           0 if the file already exists
	 *          -1 if error
	 *   \brief return true if the file can be added at position i in the tree
	 */
	public int canAddFileAt(int i, String fpath) {
		Node<ProjItem> t = getNodeAt(i);
		int res = canAddFileAt(t, fpath);
		return res;
	}
	
	/**
	 * Returns the new node rather than an index, or null when the parent cannot be found, is too
	 * deep, or fpath is not an existing regular file. The item is named after the last path
	 * segment.
	 */
	public Node<ProjItem> addFileAt(int i, String fpath, boolean updatelist) {
		int toadd = getNodeIdxCanBeParent(i);
		if (toadd < 0) return null;
		Node<ProjItem> p = getNodeAt(toadd);
		if (p == null) return null;
		if (p.getLevel() >= MAX_LEVEL) return null;
		File f = new File(fpath);
		if (!f.exists()) return null;
		if (!f.isFile()) return null;
		String name = f.getName();		
		ProjItem data = new ProjItem(name, 0, fpath, path);	// file item
		Node<ProjItem> t = new Node<>(data, true);
		p.addChild(t);
		p.setCollapsed(false);
		sortNode(p);
		setDirty();
		// Callers adding many files pass updatelist=false and rebuild the list once at the end.
		if (updatelist) projTree.getDepthList();		
		return t;		
	}
	
	/**
	 * The file is added in any case. If its name does not match the filter it stays in the tree
	 * but is hidden, the list is not rebuilt, and the result is -17001.
	 */
	public int addFileAtFilter(int i, String fpath, String filter, boolean ignorecase, boolean bAny, int code) {
		Node<ProjItem> t = addFileAt(i, fpath, false);
		if (t == null) return -1;
		if (t.getData().matchName(filter, ignorecase, bAny, code)) {
			// Flag arithmetic used throughout: 1 means the node itself matches, and 2 is added
			// when it has visible children, so 3 means both.
			t.setFiltered(1);
			Node<ProjItem> p = t.getParent();
			if (p != null) {
				// Only the direct parent is updated here: 0 becomes 2 and 1 becomes 3. Because the
				// second test runs after the first, a parent just raised to 2 is not changed
				// again.
				if (p.getFiltered() == 0)
					p.setFiltered(2);
				if (p.getFiltered() == 1)
					p.setFiltered(3);					
			}
			projTree.getDepthList();
			int res = projTree.getNodeIndex(t);
			return res;
		}		
		return -PROJ_ERR_ITEMFILTERED;
	}
	
	/**
	 *   \param i index of the item
	 *   \return the node at i
	 *   \brief return a node
	 */
	public Node<ProjItem> getNodeAt(int i) {
		// Index lookup goes through the tree's list, so an index is only valid against the latest
		// rebuild.
		if (projTree == null) return null;		
		return projTree.getFromList(i);
	}
	
	/**
	 *   \param i index of the item
	 *   \return the name of the node
	 *   \brief return the name of the i-th item of the tree
	 */
	public String getNodeName(int i) {
		if (projTree == null) return "";
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return "";
		ProjItem p = t.getData();
		if (p == null) return "";
		return p.getName();		
	}
	
	/**
	 *   \param i index of the item
	 *   \return the type of the node
	 *   \brief return the type of the i-th item of the tree
	 */
	public int getNodeType(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return -1;
		ProjItem p = t.getData();
		if (p == null) return -1;
		return p.getType();		
	}
		
	/**
	 *   \param i index of the item
	 *   \param resolve true if you need to resolve the path
	 *   \return the path of the node
	 *   \brief return the path of the i-th item of the tree
	 */	
	public String getNodePath(int i, boolean resolve) {
		// Index 0 always yields the project path, and groups yield "". Without resolve, the stored
		// path is returned, with "." replaced by the project file's name.
		if (projTree == null) return "";
		if (i == 0) return path;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return "";
		ProjItem p = t.getData();
		if (p == null) return "";
		if (!(p.isFile()))  return "";	
		if (p.path == null) return "";
		if (!resolve) {
			if (p.path.equals(".")) {
				String sName = FilenameUtils.getName(path);
				if (sName.isEmpty()) return "";
				return sName;				
			}
			return p.getPath();			
		}
		// A relative path is resolved against the project file's directory. For example, path
		// "/w/p/a.prj" and item "src/x.c" give "/w/p/src/x.c". If canonicalization fails, the
		// stored path is returned unchanged.
		if (p.isRelPath) {
			// A relative "." stands for the project file itself.
			if (p.path.equals(".")) return path;
			File f = new File(path);
			String s;
	    try
	    {
	    	s = f.getParentFile().getCanonicalPath();
	    }
	    catch (IOException e)
	    {
	      return p.getPath();
	    }		
			File f1 = new File(s, p.path);
	    try
	    {
	      s = f1.getCanonicalPath();
	      return s;
	    }
	    catch (IOException e)
	    {
	      return p.getPath();
	    }
		}
		else return p.getPath();
	}
	
	/**
	 *   \param i index of the item
	 *   \param resolve true if you need to resolve the path
	 *   \param convert true if you need to convert the path according to system separator
	 *   \return the converted path of the node
	 *   \brief return the converted path of the i-th item of the tree
	 */		
	public String getNodePath(int i, boolean resolve, boolean convert) {
		// Only the separators are changed. For example, "a\\b.c" becomes "a/b.c" on systems that
		// use '/', and the reverse happens on systems that use '\\'.
		if (i == 0) return path;
		String p = getNodePath(i, resolve);
		if (!convert) return p;
		if (p.isEmpty()) return p;
		String newp = p;
		if (File.separator.equals("/")) {
			newp = p.replace("\\" , "/");
		}
		else if (File.separator.equals("\\")) {
			newp = p.replace("/" , "\\");
		}
		return newp;
	}

	/**
	 * Returns the lower-cased text after the last dot of the resolved name, for example
	 * "Main.JAVA" gives "java". A leading dot as in ".bashrc", a trailing dot, or no dot at all
	 * gives "".
	 */
	public String getNodeExtension(int i) {
		String abspath = getNodePath(i, true);		
		if (abspath.isEmpty()) return "";
		File f = new File(abspath);		
		String s = f.getAbsoluteFile().getName();
		String ext = "";
		int t = s.lastIndexOf('.');
		if (t > 0)
		{
			if (t < s.length()-1)
				ext = s.substring(t+1).toLowerCase();
		}
		return ext;
	}		
	/**
	 *   \param i index of the item
	 *   \return 1 if the path is rel, 0 if it's abs, -1 in case of error
	 *   \brief return the path status of the i-th item of the tree
	 */		
	public int getNodePathIsRel(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return -1;
		ProjItem p = t.getData();
		if (p == null) return -1;
		if (p.getRelPath()) return 1;
		return 0;
	}
	
	/**
	 * Sorts the children list in place with ProjNodeCompare and does not rebuild the flat list;
	 * callers that need indexes must call getDepthList afterwards.
	 */
	public static int sortNode(Node<ProjItem> n) {
		if (n == null) return -1;
		List<Node<ProjItem>> c = n.getChildren();
		if (c == null) return 0;		
		Collections.sort(c, new ProjNodeCompare());
		return 0;
	}
	
	public int getNodeCollapsed(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return -1;
		if (t.isCollapsed()) return 1;
		return 0;
	}
	
	public int getNodeLevel(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return -1;	
		return projTree.getDepthLevel(t);
	}	
	
	public int getNodeNoOfChild(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return -1;
		int res = t.getNumberOfChildren();
		return res;
	}
	
	/**
	 * Uses projTree without a null check; the public int overload checks it first. With the filter
	 * on, only children counted by getFiltedChildrenNo are included.
	 */
	private int getNodeNoOfChildFiltered(Node<ProjItem> t) {
		if (t == null) return -1;
		if (projTree.getFilter()) {
			return t.getFiltedChildrenNo();
		}
		else {
			return t.getNumberOfChildren();
		}
	}
	
	public int getNodeNoOfChildFiltered(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		int res = getNodeNoOfChildFiltered(t);
		return res;
	}	
	
	public int getTreeDepthList() {
		if (projTree == null) return -1;	
		projTree.getDepthList();	
		return 0;
	}

	public int getTreeSize() {
		if (projTree == null) return -1;			
		int res = projTree.getDepthListSize();	
		return res;
	}
		
	/**
	 * Returns 1 when the state changed and 0 when it already matched or the node is a file. In
	 * drill mode no list is rebuilt here; otherwise the filtered or the full list is rebuilt,
	 * depending on filter mode.
	 */
	public int setNodeCollapsed(int i, boolean collapsed) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);		
		if (t == null) return -1;	
		if (t.getData().isFile()) return 0;
		if (t.isCollapsed() != collapsed) {
			t.setCollapsed(collapsed);
			if (!(projTree.getDrill())) {
				if (projTree.getFilter()) {
					projTree.getFilteredList(false); 					
				}
				else 
					projTree.getDepthList();
			}
			return 1;
		}
		return 0;
	}
	
	public int setNodeName(int i, String newname) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);	
		int res = setNodeName(t, newname);
		return res;
	}
	
	/**
	 * An empty name is refused and only the stored name changes, so this suits groups only. Files
	 * must be renamed on disk through chgNodeName.
	 */
	private int setNodeName(Node<ProjItem> t, String newname) {
		if ((t==null) || (newname==null)) return -1;					
		if (newname.isEmpty()) return -1;
		t.getData().setName(newname);
		return 0;
	}
	
	
	/**
	 * Changes the path, then marks the project dirty. If the new name no longer matches and the
	 * node was shown as a match (flag 1), it is taken out of the filter and -17001 is returned.
	 * Otherwise the parent is re-sorted and the node's new index is returned.
	 */
	public int setNodePathWithFilter(int i, String newfullpath, String filter, boolean ignorecase, boolean any, int code) {
		int res = setNodePathOnly(i, newfullpath);
		if (res < 0) return res;
		setDirty();
		Node<ProjItem> r = projTree.getFromList(i);
		if (r==null) return -1;
		ProjItem d = r.getData();
		if (d==null) return -1;
		if (!d.matchName(filter, ignorecase, any, code)) {   			
			if (r.getFiltered() == 1) 
			{    				
				setNodeOutFilter(i);    			
				return -PROJ_ERR_ITEMFILTERED;    				    			
			}
		}
		res = sortParentNode(i);
		return res;	
	}
	
	public int setNodePathToFull(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);				
		if (t == null) return -1;		
		ProjItem p = t.getData();						
		if (p == null) return -1;		
		// ProjItem does the conversion against the project path; only a result of 0 marks the
		// project dirty.
		int res = p.setPathToFull(path);
		if (res == 0) setDirty();
		return res;
	}
	
	public int setNodePathToRel(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);				
		if (t == null) return -1;		
		ProjItem p = t.getData();						
		if (p == null) return -1;		
		int res = p.setPathToRel(path);
		if (res == 0) setDirty();
		return res;
	}
		
	/**
	 * Toggles the collapsed state. A bad index gives 0 rather than an error, and the result is
	 * that of setNodeCollapsed.
	 */
	public int chgNodeCollapsed(int i) {
		if (projTree == null) return -1;
		int coll = getNodeCollapsed(i);
		if (coll < 0) return 0;
		boolean bcol = (coll == 0) ? false:true;
		int res = setNodeCollapsed(i, !bcol);
		return res;
	}	 
	
	// change the project name, then the rename call
	public int chgProjectName(String newname) {
		Node<ProjItem> t = getRootNode();
		if (t == null) return -1;
		ProjItem d = t.getData();
		if (d == null) return -1;

  		// check the extension of newname
      	String newExt = FilenameUtils.getExtension (newname);
      	// A name without an extension takes the current one. For example "notes" with path
      	// "/w/a.prj" becomes "notes.prj".
      	if (newExt.isEmpty()) {
      		String curExt = FilenameUtils.getExtension (path);
      		if (!curExt.isEmpty()) newname += ("."+curExt);
      	}

		if (d.getName().equals(newname)) return 0;
		// renameDiskFile reports failure as an empty string; in that case nothing in memory
		// changes.
		String newPath = ProjItem.renameDiskFile(path, newname);		
		if (newPath.isEmpty()) return -1;
		path = newPath;		
		d.setPath(newPath);
		File f = new File(newPath);
		String name = f.getName();
		String name1 = FilenameUtils.removeExtension (name);		
		if (!(name1.isEmpty())) name = name1;
		d.setName(name);
		setDirty();
		return 0;
	}
	
	/**
	 * The root is routed to chgProjectName. Groups are renamed in memory only. Files go through
	 * renameFile, which renames on disk and returns the new name or "".
	 */
	public int chgNodeName(Node<ProjItem> t, String newname, boolean bsort) {        
		if ((t==null) || (newname==null)) return -1;	
        if (t == getRootNode()) {
            int res = chgProjectName(newname);
            if (res < 0) return res;
            return 0;
        }
		ProjItem d = t.getData();
		if (d == null) return -1;
		if (d.getName().equals(newname)) return 0;
		int res;
		if (!(d.isFile())) {
			res = setNodeName(t, newname);
			if (res < 0) res = -1;
		}
		else {
			String name = d.renameFile(path, newname);
			if (!name.isEmpty())
            {
                d.setName(name);
                res = 0;
            }
            else res = -1;
		}
        if (res == 0) setDirty();
		// With bsort the parent is re-sorted and the list rebuilt, so the renamed node may move to
		// a new index.
		if ((res == 0) && (bsort)) {
			Node<ProjItem> p = t.getParent();		
			if (p != null) {
				sortNode(p);
				projTree.getDepthList();	
			}			
		}	
		return res;
	}
	
	/**
	 * Returns the node's index after renaming, 0 for the root, or -1. Pass bsort=true if the index
	 * must reflect the re-sorted order.
	 */
	public int chgNodeName(int i, String newname, boolean bsort) {
		if (projTree == null) return -1;
		if (i==0) {
            int res = chgProjectName(newname);
            if (res < 0) return res;
            return 0;            
        }
		Node<ProjItem> t = projTree.getFromList(i);
        int res = chgNodeName(t, newname, bsort);
		if (res == 0) {
			int idx = projTree.getNodeIndex(t);
			return idx;
		}
		return -1;
	}
	
	/**
	 * The root cannot be removed (-1), and a missing tree or index gives 0. The list is rebuilt
	 * only when the removal reports an error; only a result of 0 marks the project dirty.
	 */
	public int removeNodeAt(int i) {
		if (projTree == null) return 0;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return 0;
		if (i == 0) return -1;
		int res = projTree.remove(i);
		if (res < 0) {
			getTreeDepthList();
		}
		if (res == 0) setDirty();
		return res;
	}
	
	/**
	 * After the removal, each ancestor's extra 2 is dropped while it has no visible children left.
	 * For example a parent with flag 3 that loses its last visible child becomes 1, and the walk
	 * then moves on to its parent.
	 */
	public int removeNodeWithFilter(int i) {
		if (i == 0) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t == null) return -1;
		Node<ProjItem> p = t.getParent();
		int res = projTree.remove(i);
		if (res >= 0) {
			for (;p != null; p = p.getParent()) {
				int d = p.getFiltered();
				// An ancestor below 2 was not shown through its children, so nothing above it
				// depends on this removal.
				if (d < 2) break;
				if (p.getFiltedChildrenNo() != 0) break;
				d -= 2;
				p.setFiltered(d);
			}
			setDirty();
		}
		projTree.getFilteredList(false);
		return res;
	}
	
	/**
	 * Sorts the caller's array in place. All nodes are looked up before any removal, from the
	 * highest index down, because removals shift the indexes. Index 0 (the root) is skipped, and
	 * any unknown index aborts with -1 before anything is removed.
	 */
	public int removeNodesWithFilter(int[] nodes) {
		// 1. the list must be sorted
		if (nodes == null) return -1;
		if (nodes.length == 0) return -1;
		Arrays.sort(nodes);
		List<Node<ProjItem>> c = new ArrayList<Node<ProjItem>>();
		for (int i = nodes.length-1; i>=0; i--) {
			if (nodes[i] != 0) {
				Node<ProjItem> t = projTree.getFromList(nodes[i]);
				if (t == null) 
				{
					return -1;
				}
				c.add(t);
			}
		}
		if (c.isEmpty()) return -1;
		int res=0;
		for (int i = 0; i < c.size(); i++) {
			Node<ProjItem> t = c.get(i);
			if (t == null) 
			{
				return -1;
			}			
			Node<ProjItem> p = t.getParent();
			res = projTree.remove(t);
			// A failed removal leaves the flags alone. The value returned is that of the last
			// removal attempted.
			if (res != 0) continue;
			for (;p != null; p = p.getParent()) {
				int d = p.getFiltered();
				if (d < 2) break;
				if (p.getFiltedChildrenNo() != 0) break;
				d -= 2;
				p.setFiltered(d);
				// An ancestor left at 1 still matches on its own and stays visible, so the
				// ancestors above it keep their flags.
				if (d != 0) break;				
			}				
		}
		setDirty();
		projTree.getFilteredList(false);
		return res;
		
	}
	
	public Node<ProjItem> getRootNode() {
		if (projTree == null) return null;
		return projTree.getRootElement();
	}
	
	public int getListIndex(int[] idx) {
		if (projTree == null) return -1;
		return projTree.getListIndex(idx);
	}
	
	/**
	 * A file selection means its parent and a group means itself. This is how every add or move
	 * target is derived.
	 */
	public Node<ProjItem> getNodeCanBeParent(int i) {
		if (projTree == null) return null;
		Node<ProjItem> t = getNodeAt(i);
		if (t == null) return null;
		if (t.getData().isFile()) return t.getParent();
		return t;
	}
	
	public int getNodeIdxCanBeParent(int i) {
		if (projTree == null) return -1;
		Node<ProjItem> t = getNodeCanBeParent(i);
		if (t == null)  return -1;
		if (projTree.depthList == null) return -1;
		// The result is -1 when that node is not in the current list.
		int res = projTree.depthList.indexOf(t);
		return res;					
	}
		

	// moving nodes
	// return res: < 0 : error, 0 : not moved, 1 : moved  	
	////////////////////////////////
	public int moveNodeToNewParent(int src, int newparent) {		
		if (projTree == null) return -1;
		if (src == newparent) return 0;
		if (src == 0) return 0;
		Node<ProjItem> nsrc = getNodeAt(src);
		Node<ProjItem> ndest = getNodeAt(newparent);
		if ((nsrc == null) || (ndest == null)) return 0;
		if (ndest.getData().isFile()) return 0;
		if (nsrc.isAncestor(ndest)) return 0;
		if (nsrc.isChild(ndest)) return 0;
		Node<ProjItem> psrc = nsrc.getParent();
		// The node is detached from its old parent first so that it is never held in two child
		// lists.
		if (psrc != null)
			psrc.getChildren().remove(nsrc);
		ndest.addChild(nsrc);
		nsrc.setParent(ndest);	
		ndest.setCollapsed(false);
		getTreeDepthList();
		return 1;
	}	
	
	/**
	 * dest may be a file; the move then goes into that file's group.
	 */
	public int moveNodeAfter(int src, int dest) {
		if (projTree == null) return -1;
		if (src == dest) return 0;
		if (src == 0) return 0;
		int idp = getNodeIdxCanBeParent(dest);	
		if (idp < 0) return 0;
		int res = moveNodeToNewParent(src, idp);	
		if (res == 1) setDirty();
		return res;
	}
	
	/**
	 * The destination index is resolved to a group, and Node.canAddAsChild decides, taking
	 * MAX_LEVEL into account.
	 */
	public boolean canMoveNode(int src, int dest) {
		if (projTree == null) return false;		
		int idp = getNodeIdxCanBeParent(dest);
		if (idp < 0) return false;
		Node<ProjItem> nsrc = projTree.getNodeFromList(src);
		Node<ProjItem> ndest = projTree.getNodeFromList(idp);
		return (canMoveNode(nsrc, ndest));
	}
	
	public boolean canMoveNodes(int[] srcs, int dest) {
		if (projTree == null) return false;
		int idp = getNodeIdxCanBeParent(dest);
		if (idp < 0) return false;
		Node<ProjItem> ndest = projTree.getNodeFromList(idp);		
		ArrayList<Node<ProjItem>> nsrcs = getNodes(srcs);	
		return canMoveNodes(nsrcs, ndest);
	}		
	
	private boolean canMoveNode(Node<ProjItem> src, Node<ProjItem> dest) {
		if ((dest == null) || (src == null)) return false;  
		boolean bres = dest.canAddAsChild(src, MAX_LEVEL);
		return bres;		
	}	

	/**
	 * All sources must pass; the first refusal ends the check with false.
	 */
	private boolean canMoveNodes(ArrayList<Node<ProjItem>> srcs, Node<ProjItem> dest) {
		if ((dest == null) || (srcs == null)) return false;  
		Iterator<Node<ProjItem>> iter = srcs.iterator();		
		while( iter.hasNext() ) 
		{
			Node<ProjItem> o = iter.next();		
			boolean bres = dest.canAddAsChild(o, MAX_LEVEL);
			if (bres == false) return bres;
		}
		return true;
	}	
	
	/**
	 * Nodes are captured before the move because indexes shift. The result holds their new indexes
	 * in the original order, or null on any failure.
	 */
	public int[] moveNodes(int[] src, int dest) {		
		ArrayList<Node<ProjItem>> old = getNodes(src);
		if (old == null ) return null;
		if (canMoveNodes(src, dest) == false) return null;		
		int res = moveNodesAfter(src, dest);
		if (res < 0) return null;
		return getNodesIds(old);
	}
	
	/**
	 * Returns -1 when the move is not allowed, or the result of moveNodesToNewParent; only a
	 * positive result marks the project dirty.
	 */
	public int moveNodesAfter(int[] src, int dest) {
		if (projTree == null) return -1;
		if (canMoveNodes(src, dest) == false) return -1;
		int idp = getNodeIdxCanBeParent(dest);		
		if (idp < 0) return 0;
		int res = moveNodesToNewParent(src, idp);
		if (res > 0) setDirty();
		return res;
	}	
	
	/**
	 * Like moveNodes, but flags are kept in step through moveNodesFilteredNewParent. Only a
	 * positive result marks the project dirty.
	 */
	public int[] moveNodesFiltered(int[] src, int dest) {
		if (projTree == null) return null;
		ArrayList<Node<ProjItem>> old = getNodes(src);
		if (old == null) return null;
		if (canMoveNodes(src, dest) == false) return null;
		int idp = getNodeIdxCanBeParent(dest);
		if (idp < 0) return null;
		int res = moveNodesFilteredNewParent(src, idp);
		if (res < 0) return null;
		if (res > 0) setDirty();
		return getNodesIds(old);
	}	
	
	/**
	 * Returns 1 if at least one node moved and 0 otherwise. A file whose resolved path is already
	 * present under the target, or a group whose name is already there, is skipped without error.
	 */
	public int moveNodesToNewParent(int[] src, int newparent) {
		if (projTree == null) return 0;
		ArrayList<Integer> asrc = projTree.cleanIdxList(src);		
		if (asrc == null) return 0;
		if (canMoveNodes(src, newparent) == false) return 0;		
		if (!(projTree.canAdd(asrc, newparent))) return 0; 
		Node<ProjItem> ndest = getNodeAt(newparent);
		if (ndest == null) return 0;
		if (ndest.getData().isFile()) return 0; 	
		// the existence checks below may expand the group and rebuild the list: take the nodes first
		ArrayList<Node<ProjItem>> nodes = new ArrayList<Node<ProjItem>>();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < asrc.size(); i++) {
			nodes.add(getNodeAt(asrc.get(i)));
			paths.add(getNodePath(asrc.get(i), true));
		}
		boolean bChanged = false;
		for (int i = 0; i < asrc.size(); i++) {
			Node<ProjItem> nsrc =nodes.get(i);
			int res = 0;
      		ProjItem d = nsrc.getData();      		
      		if (d == null) continue;
      		if (d.isFile()) {
      			String newfullpath = paths.get(i);
      			res = isFileExistInGroup(newparent, newfullpath, "");
      			// isFileExistInGroup returns an index of 0 or more for a match, so only the
      			// negative "not found" codes let the move go ahead.
      			if (res >= 0) continue;
      		}
      		if (d.isFolder()) {
      			res = isGroupExistInGroup(newparent, d.getName());
      			if (res >= 0) continue;
      		}
      		Node<ProjItem> psrc = nsrc.getParent();      		
			if (psrc != null)
				psrc.getChildren().remove(nsrc);			
			ndest.addChild(nsrc);
			bChanged = true;
		}
		if (bChanged) {
			ndest.setCollapsed(false);
			// The whole target subtree is sorted, not only its direct children.
			sortTree(ndest);
		}
		getTreeDepthList();
		if (bChanged) return 1;
		return 0;
	}	
	
	/**
	 * Same flow as moveNodesToNewParent. In addition, a target that matched on its own (1) becomes
	 * 3 once something moves in, and the filtered list is rebuilt and then passed through
	 * fixFilteredList.
	 */
	public int moveNodesFilteredNewParent(int[] src, int newparent) {
		if (projTree == null) return -1;		
		ArrayList<Integer> asrc = projTree.cleanIdxList(src);		
		if (asrc == null) return 0;		
		if (canMoveNodes(src, newparent) == false) return 0;		
		if (!(projTree.canAdd(asrc, newparent))) return 0;		
		Node<ProjItem> ndest = getNodeAt(newparent);		
		if (ndest == null) return 0;
		if (ndest.getData().isFile()) return 0;		
		// the existence checks below may expand the group and rebuild the list: take the nodes first
		ArrayList<Node<ProjItem>> nodes = new ArrayList<Node<ProjItem>>();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < asrc.size(); i++) {
			nodes.add(getNodeAt(asrc.get(i)));
			paths.add(getNodePath(asrc.get(i), true));
		}
		boolean bChanged = false;
		for (int i = 0; i < asrc.size(); i++) {					
			Node<ProjItem> nsrc =nodes.get(i);
			Node<ProjItem> psrc = nsrc.getParent();
			int res = 0;
			ProjItem d = nsrc.getData();      		
			if (d == null) continue;
			if (d.isFile()) {
				String newfullpath = paths.get(i);				
				res = isFileExistInGroup(newparent, newfullpath, "");				
				if (res >= 0) continue;
			}
			if (d.isFolder()) {
				res = isGroupExistInGroup(newparent, d.getName());
				if (res >= 0) continue;
			}			
			if (psrc != null)
				psrc.getChildren().remove(nsrc);
			ndest.addChild(nsrc);
			bChanged = true;
      		if (ndest.getFiltered() == 1)
      			ndest.setFiltered(3);
		}
		if (bChanged) {
			ndest.setCollapsed(false);
			sortTree(ndest);
		}
		projTree.getFilteredList(false);
		projTree.fixFilteredList();
		if (bChanged) return 1;
		return 0;
	}	
		

	public int[] getIndexPath(int nid) {
		if (projTree == null) return null;
		Node<ProjItem> nd = getNodeAt(nid);
		if (nd == null) return null;
		int[] nlist = projTree.getIndexPath(nid);
		return nlist;
	}
	
	/**
	 * Maps nodes back to indexes in the current list, in the same order. Returns null for a null
	 * or empty list.
	 */
	public int[] getNodesIds(ArrayList<Node<ProjItem>> t) {
		if (projTree == null) return null;
		if (t == null) return null;
		if (t.size() <= 0) return null;
		int[] ids = new int[t.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = projTree.getNodeIndex(t.get(i));
		}
		return ids;
	}	

	/**
	 * Returns null if the array is empty or any index cannot be resolved, so a partial selection
	 * never comes back.
	 */
	public ArrayList<Node<ProjItem>> getNodes(int[] ids) {
		if (projTree == null) return null;		
		ArrayList<Node<ProjItem>> t = new ArrayList<Node<ProjItem>>();
		if (ids.length <= 0) return null;
		for (int i = 0; i < ids.length; i++) {
			Node<ProjItem> n = projTree.getFromList(ids[i]);
			if (n == null) return null;
			t.add(n);
		}
		return t;
	}
		
	//////////////////////////////////
 	// sorting	
	//////////////////////////////////
	public void toDisp() {
		projTree.toDisp();
	}
	
	
	/**
	 * Recursive: each level's children are sorted before descending, and the first negative result
	 * is returned at once.
	 */
	public static int sortTree(Node<ProjItem> root) {
		int res = sortNode(root);
		if (res < 0) return res;
		List<Node<ProjItem>> c = root.getChildren();
		if (c == null) return 0;	
		for (int i =0; i < c.size(); i++ ) {		
			res = sortTree(c.get(i));
			if (res < 0) return res;
		}
		return 0;
	}
	
	/**
	 * The int overloads resolve an index, sort, then rebuild the list, so any indexes the caller
	 * already held may now be stale.
	 */
	public int sortNode(int n) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(n);
		int res = sortNode(t);
		projTree.getDepthList();
		return res;
	}
	
	public int sortTree(int n) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(n);
		int res = sortTree(t);
		projTree.getDepthList();
		return res;
	}
	
	public int sortTree() {
		if (projTree == null) return -1;
		Node<ProjItem> root = projTree.getRootElement();
		int res = sortTree(root);
		projTree.getDepthList();
		return res;
	}	
	
	// put the new node in the sorted list
	public static int reposition(Node<ProjItem> n, List<Node<ProjItem>> c) {
		if ((n ==null) || (c==null)) return -1;
		if (c.contains(n)) {
			Collections.sort(c, new ProjNodeCompare());
			return 0;
		}
		c.add(n);
		Collections.sort(c, new ProjNodeCompare());
		return 0;
	}	
	
	public static int sortParentNode(Node<ProjItem> n) {
		if (n==null) return -1;
		Node<ProjItem> p = n.getParent();
		if (p == null) return 0;
		int res = sortNode(p);		
		return res;
	}
	
	/**
	 * Returns the node's new index after its parent's children were sorted and the list rebuilt,
	 * not the sort result.
	 */
	public int sortParentNode(int n) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(n);
		int res = sortParentNode(t);
		projTree.getDepthList();
		res = projTree.getNodeIndex(t);
		return res;
	}
	
	//////////////////////////////////
 	// new folder functions	
	//////////////////////////////////
	public static Node<ProjItem> findItem(List<Node<ProjItem>> n, String name, int code, boolean ignorecase) {
		if ((n == null) || (name==null)) return null;
		if (n.size() == 0) return null;	
		for (int i =0; i < n.size(); i++) {
			ProjItem p = n.get(i).getData();
			if (p == null) return null;
			String pname = p.getName();
			if (pname == null) return null;
			String name1 = name;
			if (ignorecase) {
				pname = pname.toLowerCase();
				name1 = name.toLowerCase();	
			}
			switch (code)  {
				case 0:    			
					if (pname.indexOf(name1) >= 0) return n.get(i);
					break;
				case 1:    			
					if (pname.startsWith(name1)) return n.get(i);
					break;
				case 2:    			
					if (pname.endsWith(name1)) return n.get(i);
					break;
				case 3:    			
					if (pname.equals(name1)) return n.get(i);
					break;
				default: // should not happen    			
					return null;
			}
		}		
		return null;
	}    		

	/**
	 * Returns the first child whose data accepts the name through matchFolderName. A null child or
	 * null data ends the scan with null.
	 */
	public static Node<ProjItem> matchFolder(List<Node<ProjItem>> n, String name) {
		if ((n == null) || (name==null)) return null;
		if (n.size() == 0) return null;	
		for (int i =0; i < n.size(); i++) {
			Node<ProjItem> t = n.get(i);
			if (t == null) return null;
			ProjItem p = t.getData();
			if (p == null) return null;
			if (p.matchFolderName(name)) return t;
		}		
		return null;
	}
				
	/**
	 * Needs a non-file parent and at least one of name or fpath. The parent is expanded, and its
	 * children are sorted only when sort is true.
	 */
	public static Node<ProjItem> addNewFile(Node<ProjItem> n, String name, String fpath, String projPath, boolean isrel, boolean sort) {
		if (n == null) return null;
		ProjItem p = n.getData();
		if (p == null) return null;
		if (p.isFile()) return null;
		if ((name==null) && (fpath==null)) return null;
		ProjItem data = new ProjItem(name, 0, fpath, projPath);	// file item
		Node<ProjItem> t = new Node<>(data, true);
		n.addChild(t);
		n.setCollapsed(false);
		if (sort) sortNode(n);
		return t;	
	}		
	
	/**
	 * Returns name if it is free, otherwise the first free "name N" counting from 1. For example,
	 * with "src" and "src 1" taken, the result is "src 2".
	 */
	public static String getUniqGroupName(List<Node<ProjItem>> nl, String name) {
		Node<ProjItem> f = matchFolder(nl, name);
		if (f== null) return name;
		int cnt = 1;
		String temp = name;
		while (f != null) {
			temp = name + " "+ Integer.toString(cnt);
			cnt += 1;
			f = matchFolder(nl, temp);
		}
		return temp;	
	}
	
	/**
	 * A parent with no children gets the group without any name check. Otherwise a taken name
	 * gives null unless rename is set, in which case a suffix is added as in getUniqGroupName. The
	 * children are sorted only on that last path and only when sort is true.
	 */
	public static Node<ProjItem> addNewGroup(Node<ProjItem> n, String prefix, boolean rename, boolean sort) {
		if ((n==null) || (prefix==null)) return null;
		ProjItem item = n.getData();
		if (item.isFile()) return null;
		ProjItem toadd = new ProjItem(prefix, 1, "", "");	// folder item
		Node<ProjItem> t = new Node<>(toadd, true);
		List<Node<ProjItem>> c = n.getChildren();
		if (c == null) {
			n.addChild(t);
			n.setCollapsed(false);
			return t;
		}
		if (c.size() == 0) {
			n.addChild(t);
			n.setCollapsed(false);
			return t;
		}
		Node<ProjItem> f = matchFolder(c, prefix);
		if ((!rename) && (f!=null))
			return null;						
		int cnt = 1;
		String temp = prefix;
		while (f != null) {
			temp = prefix + " "+ Integer.toString(cnt);
			cnt += 1;
			f = matchFolder(c, temp);
		}		
		t.getData().setName(temp);
		n.addChild(t);
		n.setCollapsed(false);
		if (sort) sortNode(n);
		return t;
	}		
	
	/**
	 * A file selection means its parent. Returns the new group's index after the list is rebuilt,
	 * or -1.
	 */
	public int addNewGroup(int n, String prefix, boolean rename, boolean sort) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(n);
		if (t == null) return -1;
		Node<ProjItem> target = t;
		if (target.getData().isFile()) target = target.getParent();
		if (target == null) return -1;
		if (target.getLevel() >= MAX_LEVEL) return -1;
		Node<ProjItem> r = addNewGroup(target, prefix, rename, sort);
		if (r == null) return -1;					
		projTree.getDepthList();	
		int res = projTree.getNodeIndex(r);		
		setDirty();					
		return res;
	}
	
	//////////////////////
	// 5. Folder Operation	
	/////////////////////
	public static int filterNode(Node<ProjItem> r, String filter, boolean ignorecase, boolean bAny, int code,  boolean isroot) {
		if ((r==null)|| (filter==null)) return -1;
		ProjItem p = r.getData();
		if (p==null) return -1;
		if (p.matchName(filter, ignorecase, bAny, code))
		{
			r.setFiltered(1);			
		}
		else 
		{
			if (isroot) r.setFiltered(2); else r.setFiltered(0);
		}
		for (Node<ProjItem> cld : r.getChildren()) {
			int res = filterNode (cld, filter, ignorecase, bAny, code, false);
			if (res < 0) return -1;
		}
		return 0;
	}	
	
	/**
	 * A blank filter only switches filter mode off; the per-node flags are left as they were.
	 */
	public int filterTree(String filter, boolean ignorecase, boolean bAny, int code) {
		if (projTree == null) return -1;
		if (filter.trim().isEmpty()) 
		{
			projTree.setFilter(false);
			return 0;
		}
		int res = filterNode(projTree.getRootElement(), filter, ignorecase, bAny, code, true);
		if (res < 0) return res;
		projTree.setFilter(true);
		return 0;
	}	
		
	/**
	 * Recursively copies a disk directory into groups and file items under r, with files stored as
	 * relative paths to rootPath. Hidden entries are skipped when bExDot is set, and so is the
	 * project file itself. Recursion stops once level reaches deep, and nothing is sorted here.
	 */
	public static int addFolder(Node<ProjItem> r, String dir, String rootPath, int level, boolean bExDot, int deep, int incr, int collapseafter) {
		if ((r==null) || (dir==null) || (rootPath==null)) return -1;
		if (level >= deep) return 0;
		File aDir = new File(dir);
		if (!aDir.exists()) return -1;		
		if ((bExDot) && (aDir.getName().startsWith("."))) return 0;		
		if (aDir.isFile()) {	
			File f1 = new File(rootPath);
			String sf = aDir.getAbsolutePath();
	        String sf1 = f1.getAbsolutePath();
	        if (sf.equalsIgnoreCase(sf1)) return 0;					
			// addNewFile expands r; restoring its earlier state keeps the caller's collapse
			// choice.
			boolean bCol = r.isCollapsed();
			Node<ProjItem> c = addNewFile(r, aDir.getName(), aDir.getAbsolutePath(), rootPath, true, false);
			r.setCollapsed(bCol);
			if (c == null) return -1;
			return 0;
		}
		if (aDir.isDirectory()) {			
			boolean bCol = r.isCollapsed();
			Node<ProjItem> c = addNewGroup(r, aDir.getName(), false, false);			
			r.setCollapsed(bCol);
			if (c == null) return -1;
			// incr counts directory depth from the import root. With collapseafter=1, the top
			// folder (0) and its subfolders (1) are expanded, while deeper folders (2 and more)
			// are collapsed.
			if (incr > collapseafter) {				
				c.setCollapsed(true);
			}
			else 
				c.setCollapsed(false);
			incr++;
			// list() gives null when the directory cannot be read. That folder is then added empty
			// and the import still succeeds.
			String[] lists = aDir.list();	
			if (lists == null) return 0;
			ArrayList<String> pList = new ArrayList<String>();			
			for (int i = 0; i < lists.length; i++) {
				pList.add(lists[i]);
			}			
			Iterator<String> strIterator = pList.iterator();
			while (strIterator.hasNext()) {
				String temp = strIterator.next();
				temp = dir + "/" + temp;				
				File aFile1 = new File(temp);					
				if (aFile1.isDirectory()) {
					int res = addFolder(c, temp, rootPath, level +1, bExDot, deep, incr, collapseafter);
					if (res < 0) return res;
				}
				else if (aFile1.isFile()) {
					int res = addFolder(c, temp, rootPath, level +1, bExDot, deep, incr, collapseafter);
					if (res < 0) return res;					
				}
			}				
			return 0;		
		}
		return -1;
	}	
	
	/**
	 * Scans into a temporary node that shares the target's data, so the real tree is untouched
	 * until the scan succeeds. The scan must produce exactly one child, the imported folder, which
	 * is renamed if its name is taken and then attached.
	 */
	public int addFolder(int n, String dir, int level, boolean bExDot, int collapseafter) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(n);
		if (t == null) return -1;
		if (t.getData().isFile()) t = t.getParent();
		if (t == null) return -1;
		int nlevel = t.getLevel();
		Node<ProjItem> temp = new Node<ProjItem>(t.getData(), t.isCollapsed());
		temp.setCollapsed(false);
		// Starting at the target's level makes MAX_LEVEL count from the real depth. For example,
		// at level 28 the folder (28) and its entries (29) are added, but their entries (30) are
		// not.
		int res = addFolder(temp, dir, path, nlevel, bExDot, MAX_LEVEL, 0, collapseafter);
		if (res < 0) return -1;
		if (temp.getNumberOfChildren() != 1) return -1;
		Node<ProjItem> toadd = temp.getChildren().get(0);
		String name = toadd.getData().getName();
		String newName = getUniqGroupName(t.getChildren(), name);
		if (!(newName.equals(name)))
		{   			
			toadd.getData().setName(newName);    			
		}
		t.addChild(toadd);
		t.setCollapsed(false);
		sortTree(t);
		getTreeDepthList();
		setDirty();
		res = projTree.getNodeIndex(toadd);
		return res;
	}

	/**
	 * Same import as addFolder, then the new subtree is flagged against the filter before it is
	 * attached. If the imported folder itself ends with flag 0 it stays in the tree, but -17001 is
	 * returned.
	 */
	public int addFolderFiltered(int n, String dir, int level, boolean bExDot, int collapseafter, String filter, boolean bIgnoreCase, boolean bAny, int code) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(n);
		if (t == null) return -1;
		if (t.getData().isFile()) t = t.getParent();
		if (t == null) return -1;
		Node<ProjItem> temp = new Node<ProjItem>(t.getData(), t.isCollapsed());
		temp.setCollapsed(false);
		int nlevel = t.getLevel();
		int res = addFolder(temp, dir, path, nlevel, bExDot, MAX_LEVEL, 0, collapseafter);
		if (res < 0) return -1;
		if (temp.getNumberOfChildren() != 1) return -1;
		Node<ProjItem> toadd = temp.getChildren().get(0);
		String name = toadd.getData().getName();
		String newName = getUniqGroupName(t.getChildren(), name);
		if (!(newName.equals(name)))
		{   			
			toadd.getData().setName(newName);    			
		}
		res = filterNode(toadd, filter, bIgnoreCase, bAny, code, false);
		if (res < 0) return -1;
		t.addChild(toadd);
		t.setCollapsed(false);
		// A parent that matched on its own (1) becomes 3 once the new folder carries any visible
		// flag.
		if ((toadd.getFiltered() > 0) && (t.getFiltered() == 1)) t.setFiltered(3);
		sortTree(t);
		getTreeDepthList();
		setDirty();
		if (toadd.getFiltered() == 0) return -PROJ_ERR_ITEMFILTERED;
		res = projTree.getNodeIndex(toadd);
		return res;
	}
	

	//////////////////////////////////////////////////
	// 6. File Finder
	//////////////////////////////////////////////////	
	public int findInTree(int start, int end, String filter, boolean bIgnoreCase, boolean bAny, int code) {
		if (projTree == null) return -1;
		if (filter == null) return -1;
		Node<ProjItem> nstart, nend;
		if (start >= 0) {
			if (start >= projTree.getDepthListSize())
				nstart = getNodeAt(0);
			else
				nstart = getNodeAt(start);
		}
		else nstart = null;
		if (end >= 0) { 
			nend = getNodeAt(end);
		}
		else nend = null;
		if (projTree.getFilter()) projTree.setFilter(false);
		if (filter.trim().isEmpty()) return -1;
		// toList(true) gives the list the search runs over; positions found in it are not the
		// indexes callers use, which is why the hit is re-indexed after the rebuild.
		List<Node<ProjItem>> tlist = projTree.toList(true);	
		if (tlist.size() == 0) return -1;
		int realstart, realend;
		if (start < 0) {
			nstart = tlist.get(0);
			if (nstart == null) return -1;
			realstart = 1;
		}
		else {
			if (nstart == null) return -1;
			realstart = tlist.indexOf(nstart);
			if (realstart < 0) return -1;
		}
		if (end < 0) {
			nend = tlist.get(tlist.size()-1);
			if (nend == null) return -1;
			realend = tlist.size()-1;
		}
		else {
			if (nend == null) return -1;
			realend = tlist.indexOf(nend);
			if (realend < 0) return -1;			
		}
		if (realstart > realend) return -1;
		Node<ProjItem> t = null;
		boolean bFound = false;
		for (int i = realstart; i <= realend; i++) {
			t = tlist.get(i);
			if (t == null) return -1;
			ProjItem d = t.getData();
			if (d == null) return -1;
			if (!d.matchName(filter, bIgnoreCase, bAny, code)) continue;
			bFound = true;
			break;
		}
		// Every ancestor of the hit is expanded and the list rebuilt, so the hit has a visible
		// index to return.
		if (bFound) {
			if (t == null) return -1;
			Node<ProjItem> p = t.getParent();
			while (p != null) {
				p.setCollapsed(false);	
				p = p.getParent();
			}			
			projTree.getDepthList();							
			int res = projTree.getNodeIndex(t); 	
			return res;
		}
		return -2;		
	}

	/**
	 * Searches upward. A start past the end, or a negative start, begins at the last entry, and a
	 * negative end stops at position 1. realstart must not be below realend.
	 */
	public int findInTreeUp(int start, int end, String filter, boolean bIgnoreCase, boolean bAny, int code) {
		if (projTree == null) return -1;
		if (filter == null) return -1;
		Node<ProjItem> nstart, nend;
		if (start >= 0) {			
			if (start >= projTree.getDepthListSize())
				nstart = getNodeAt(projTree.getDepthListSize()-1);
			else
				nstart = getNodeAt(start);
		}
		else nstart = null;
		if (end >= 0) { 
			nend = getNodeAt(end);
		}
		else nend = null;
		if (projTree.getFilter()) projTree.setFilter(false);
		if (filter.trim().isEmpty()) return -1;
		List<Node<ProjItem>> tlist = projTree.toList(true);	
		if (tlist.size() == 0) return -1;
		int realstart, realend;
		if (start < 0) {
			nstart = tlist.get(tlist.size()-1);
			if (nstart == null) return -1;
			realstart = tlist.size()-1;
		}
		else {
			if (nstart == null) return -1;
			realstart = tlist.indexOf(nstart);
			if (realstart < 0) return -1;
		}
		if (end < 0) {
			nend = tlist.get(0);
			if (nend == null) return -1;
			realend = 1;
		}
		else {
			if (nend == null) return -1;
			realend = tlist.indexOf(nend);
			if (realend < 0) return -1;
		}
		if (realstart < realend) return -1;
		Node<ProjItem> t = null;
		boolean bFound = false;
		for (int i = realstart; i >=realend; i--) {
			t = tlist.get(i);
			if (t == null) return -1;
			ProjItem d = t.getData();
			if (d == null) return -1;
			if (!d.matchName(filter, bIgnoreCase, bAny, code)) continue;
			bFound = true;
			break;
		}
		if (bFound) {
			if (t == null) return -1;
			Node<ProjItem> p = t.getParent();
			while (p != null) {
				p.setCollapsed(false);	
				p = p.getParent();
			}			
			projTree.getDepthList();							
			int res = projTree.getNodeIndex(t); 	
			return res;
		}
		return -2;		
	}	
	/////////////////////////////////
	// 7. toggle path structure
	/////////////////////////////////
	
	// determine the path status of a file, or of all files below a folder
	public int findPathStatus(int node) {
		Node<ProjItem> n = getNodeAt(node);
		if (n == null) return -1;
		if (n.getData().isFile()) { 
			if (n.getData().getRelPath()) return 1;
			return 0;
		}
		List<Node<ProjItem>> c = n.getDescendantList(n, true);
		if (c.size() <= 1) return -1;
		boolean bfirst = true;
		boolean bstatus = true;
		for (int j = 1; j < c.size(); j++) {
			Node<ProjItem> p = c.get(j);
			if (p == null) return -1;
			if (p.getData() == null) return -1;
			if (!(p.getData().isFile())) continue;
			if (bfirst) {
				bstatus = p.getData().getRelPath();
				bfirst = false;
			}
			else {
				if (bstatus != p.getData().isRelPath) return 2;
			}
		}
		if (bstatus == false) return 0;
		return 1;		
	}

	// test if all nodes (files and subfolders) in selected folders have the same path status
	// return -1 in case of error
	// return 2 if not the same
	// return 1 if rel, 0 if abs
	public int findNodesPathStatus(int[] nodes, boolean incGroup) {
		if (nodes == null) return -1;
		if (nodes.length < 1) return -1;
		if (!(incGroup)) {
			for (int i = 1; i< nodes.length; i++) {
				int type = getNodeType(nodes[i]);
				if (type != 0) nodes[i]=-1;
			}
		}
		boolean bFirst = true;
		int reshold=-1, res=-1;
		for (int i=1; i < nodes.length; i++) {
			if (nodes[i] < 0) continue;
			if (bFirst) {
				res = reshold = findPathStatus(nodes[i]);				
				if (res < 0) return res;
				bFirst = false;	
			}
			else
			{
				res = findPathStatus(nodes[i]);	
				if (res < 0) return res;
				if (res != reshold) return 2;
			}
		}
		if (bFirst) return -1;
		return res;
	}
	
	// change the path to rel	
	public int chgFileNodePathStatusToRel(Node<ProjItem> n) {
		if (n==null) return -1;
		ProjItem p = n.getData();
		if (p == null) return -1;
		if (!(p.isFile())) return -1;
		if (p.getRelPath()) return -1;
		int res = p.setPathToRel(path);
		return res;		
	}
	
	public int chgFileNodePathStatusToAbs(Node<ProjItem> n) {
		if (n==null) return -1;
		ProjItem p = n.getData();
		if (p == null) return -1;
		if (!(p.isFile())) return -1;
		if (!(p.getRelPath())) return -1;
		int res = p.setPathToFull(path);
		return res;		
	}		

	/**
	 * Converts every file below the group, recursing into non-empty subgroups. An empty group
	 * gives -1, and the walk stops at the first failure (for example a file that is already
	 * relative). Files converted before the failure keep their new form.
	 */
	public int chgFolderNodePathStatusToRel(Node<ProjItem> n) {		
		ProjItem p = n.getData();
		if (p == null) return -1;
		if (p.isFile()) return -1;
		List<Node<ProjItem>> c = n.getChildren();
		if (c == null || c.size() < 1) return -1;
		for (int i = 0; i < c.size(); i++) {
			Node<ProjItem> node = c.get(i);
			if (node ==null) return -1;
			p = node.getData();
			if (p == null) return -1;
			if (p.isFile()) {				
				int res = chgFileNodePathStatusToRel(node);
				if (res < 0) return res;
			}
			else if (node.getNumberOfChildren() > 0) {
				int res = chgFolderNodePathStatusToRel(node);
				if (res < 0) return res;
			}
		}
		return 0;
		
	}
	
	public int chgFolderNodePathStatusToAbs(Node<ProjItem> n) {		
		ProjItem p = n.getData();
		if (p == null) return -1;
		if (p.isFile()) return -1;
		List<Node<ProjItem>> c = n.getChildren();
		if (c == null || c.size() < 1) return -1;
		for (int i = 0; i < c.size(); i++) {
			Node<ProjItem> node = c.get(i);
			if (node ==null) return -1;
			p = node.getData();
			if (p == null) return -1;
			if (p.isFile()) {				
				int res = chgFileNodePathStatusToAbs(node);
				if (res < 0) return res;
			}
			else if (node.getNumberOfChildren() > 0) {
				int res = chgFolderNodePathStatusToAbs(node);
				if (res < 0) return res;
			}
		}
		return 0;
		
	}
	
	/**
	 * Dispatches on item type. The project is not marked dirty here, so callers must do that
	 * themselves.
	 */
	public int chgNodePathStatusToRel(int node) {
		Node<ProjItem> n = getNodeAt(node);
		if (n == null) return -1;
		int res;
		ProjItem d = n.getData();
		if (d == null) return -1;
		if (d.isFile()) 
			res = chgFileNodePathStatusToRel(n);
		else 
			res = chgFolderNodePathStatusToRel(n);
		return res;
	}

	/**
	 * Groups in the array are ignored. Each failed file is counted and each success marks dirty,
	 * so with three files of which one is already relative the result is -1. An unresolvable index
	 * returns -1 at once.
	 */
	public int chgFileNodesPathStatusToRel(int[] nodes) {		
		if (nodes.length == 0) return 0;
		int cnt = 0;
		for (int i = 0; i < nodes.length; i++) {
			Node<ProjItem> n = getNodeAt(nodes[i]);
			if (n == null) return -1;
			ProjItem d = n.getData();
			if (d == null) return -1;
			if (d.isFile()) {
				int res = chgFileNodePathStatusToRel(n);
				if (res < 0) 
					cnt++;
				else
					setDirty();
			}
		}
		if (cnt > 0) return -cnt;
		return 0;
	}
	

	public int chgNodePathStatusToAbs(int node) {
		Node<ProjItem> n = getNodeAt(node);
		if (n == null) return -1;
		int res;
		ProjItem d = n.getData();
		if (d == null) return -1;
		if (d.isFile()) 
			res = chgFileNodePathStatusToAbs(n);
		else 
			res = chgFolderNodePathStatusToAbs(n);
		return res;
	}	
	
	public int chgFileNodesPathStatusToAbs(int[] nodes) {		
		if (nodes.length == 0) return 0;
		int cnt = 0;
		for (int i = 0; i < nodes.length; i++) {
			Node<ProjItem> n = getNodeAt(nodes[i]);
			if (n == null) return -1;
			ProjItem d = n.getData();
			if (d == null) return -1;
			if (d.isFile()) {
				int res = chgFileNodePathStatusToAbs(n);
				if (res < 0) 
					cnt++;
				else
					setDirty();				
			}
		}
		if (cnt > 0) return -cnt;
		return 0;
	}
	
	//////////////////////////////////
	// Drawing Functions
	//////////////////////////////////
	public int isLastChild(int node) {
		if (node == 0) return 0;
		Node<ProjItem> n = getNodeAt(node);
		if (n == null) return -1;
		Node<ProjItem> next = getNodeAt(node+1);
		if ((n.getData().getName().equalsIgnoreCase("aa.pd")) && (next != null) && (projTree.getFilter())) {
		}
		if (next == null) return 1;
		Node<ProjItem> p = n.getParent();
		if (p == null) return -1;
		List<Node<ProjItem>> c = p.getChildren();
		int idx = c.indexOf(n);
		if (projTree.getFilter()) {
			for (int i = idx + 1; i < c.size(); i++) {
				if (c.get(i).getFiltered() > 0 )
					return 0;
			}
			return 1;
		}
		else {
			if (idx == c.size() -1) return 1;
			return 0;
		}
		
	}
	
	public int getNodeVirtualLevel(int idx) {
		if (projTree == null) return -1;
		int res = projTree.getNodeVirtualLevel(idx);
		return res;
	}
	
	/**
	 * Sets the node to 0, then removes the extra 2 from ancestors that no longer have visible
	 * children, and rebuilds the filtered list.
	 */
	private int setNodeOutFilter(Node<ProjItem> t) {
    	if (t == null) return -1;    	
    	t.setFiltered(0);    				    				    				
    	Node<ProjItem> p = t.getParent();
    	while (p != null) {
    		int d = p.getFiltered();    				    				    				
    		if (d<2) break;
    		if (p.getFiltedChildrenNo() != 0) break;
    				d -= 2;
    				p.setFiltered(d);
    				p = p.getParent();
    	}
    	projTree.getFilteredList(false);    	
    	return 0;
    }
    
	/**
	 * The root cannot be filtered out.
	 */
	public int setNodeOutFilter(int i) {
		if (i == 0) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		int res = setNodeOutFilter(t);
    	return res;
    }
	    	
	/**
	 * Renames without sorting and records file nodes for getTempNodePath. If the new name no
	 * longer matches, a node flagged 1 is filtered out and -17001 is returned, while a node
	 * flagged 3 keeps only its children's 2. Otherwise the node's index is returned.
	 */
	public int chgNodeNameWithFilter(int i, String name, String filter, boolean ignorecase, boolean any, int code) {
    	if (projTree == null) return -1;
    	Node<ProjItem> r = getNodeAt(i);    	    	
    	int res = chgNodeName(r, name, false);
    	if (res < 0) return res;
    	if (i ==0) return 0;
    	ProjItem d = r.getData();
		if (d.isFile()) nTemp = r;    	
    	if (!d.matchName(filter, ignorecase, any, code)) {
    		if (r.getFiltered() == 1) {
    			setNodeOutFilter(i);
    			return -PROJ_ERR_ITEMFILTERED;    				    			
    		}
    		if (r.getFiltered() == 3) {
    			r.setFiltered(2);
    		}
    	}		
    	int idx = projTree.getNodeIndex(r); 	
    	return idx;
    }    

	public String getTempNodePath() {
     	if (nTemp == null) return "";
    	ProjItem d = nTemp.getData();    	
    	if (d.isFile()) return d.getNodePath(path, true);
    	return "";
    }	
	

	////////////////////////////////////////////////
	// 8. file finder functions
	////////////////////////////////////////////////
	public int isFileExistInGroup(int node, String fileName, String basePath) {
		Node<ProjItem> n = getNodeAt(node);
		if (n == null) return -1;
		ProjItem d = n.getData();
		if (d == null) return -1;
		if (d.isFile()) {
			n = n.getParent();
			if (n == null) return -1;
			d = n.getData();
			if (d == null) return -1;
		}
		List<Node<ProjItem>> t = n.getChildren();
		if (t == null) return -1;
		for (int i = 0; i < t.size(); i++) {
			d = t.get(i).getData();
			int res= d.isSameFile(fileName, basePath, getProjectPath());
			if (res == 1) {
				if (n.isCollapsed()) {
					n.setCollapsed(false);
					projTree.getDepthList();
				}
				int idx = projTree.getNodeIndex(t.get(i));
				if (idx < 0) return -3;
				return idx;
			}
		}
		return -2;		
	}

	/**
	 * Same lookup and expansion as isFileExistInGroup, but only folder children are checked, by
	 * exact name.
	 */
	public int isGroupExistInGroup(int node, String name) {
		Node<ProjItem> n = getNodeAt(node);
		if (n == null) return -1;
		ProjItem d = n.getData();
		if (d == null) return -1;
		if (d.isFile()) {
			n = n.getParent();
			if (n == null) return -1;
			d = n.getData();
			if (d == null) return -1;
		}		
		List<Node<ProjItem>> t = n.getChildren();
		if (t == null) return -1;
		for (int i = 0; i < t.size(); i++) {
			d = t.get(i).getData();
			if (!(d.isFolder())) continue;
			if (d.getName().equals(name)) {
				if (n.isCollapsed()) {
					n.setCollapsed(false);
					projTree.getDepthList();
				}
				int idx = projTree.getNodeIndex(t.get(i));
				if (idx < 0) return -3;
				return idx;
			}
		}
		return -2;		
	}
	
	// given a group node id and a list of child nodes
	// sort the given group and return the new list
	public int[] sortNode(int node, int[] clist) {		
		if (projTree == null) return null;
		if (clist == null) return null;
		if (clist.length == 0) return null;
		Node<ProjItem> t = projTree.getFromList(node);
		if (t == null) return null;
		ProjItem data = t.getData();
		if (data.isFile()) return null;
		List<Node<ProjItem>> cl = new ArrayList<Node<ProjItem>>();		
		for (int i = 0; i < clist.length; i++) {
			Node<ProjItem> t1 = projTree.getFromList(clist[i]);
			cl.add(t1);
		}		
		int out = sortNode(t);
		projTree.getDepthList();
		if (out < 0) return null;
		int[] res = new int[cl.size()];		
		for (int i= 0; i < cl.size(); i++) {
			res[i] = projTree.getNodeIndex(cl.get(i));
		}
		return res;
	}
	
	//////////////////////////////////////////////////////////////////////
	// 9. merge functions
	//////////////////////////////////////////////////////////////////////
	public int getNodeParent(int node) {
		if (projTree == null) return -1;
		Node<ProjItem> t = getNodeAt(node);
		if (t == null) return -1;
		t = t.getParent();
		if (t == null) return -1;
		int res = projTree.getNodeIndex(t);
		return res;
	}	
	
	/**
	 * Resolves the path, converts separators to the platform form, and returns the parent
	 * directory, or null when the path has no parent part.
	 */
	public String getNodeParentPath(int node) {
		String p = getNodePath(node, true);
		if (p.isEmpty()) return p;
		String newp = p;
		if (File.separator.equals("/")) {
			newp = p.replace("\\" , "/");
		}
		else if (File.separator.equals("\\")) {
			newp = p.replace("/" , "\\");
		}
		File f = new File(newp);
		return f.getParent();
	}

	/**
	 * Only non-folder items qualify. If the parent group already holds the new file, -17000 is
	 * returned; -3 from the lookup means found without an index and is reported the same way.
	 * Otherwise the path is stored, kept relative when it was relative, and the item is renamed
	 * after the file. It does not sort or mark dirty.
	 */
	public int setNodePathOnly(int i, String newfullpath) {
		if (projTree == null) return -1;
		Node<ProjItem> t = projTree.getFromList(i);
		if (t== null) return -1;
		ProjItem d = t.getData();
		if (d == null) return -1;
		if (d.isFolder()) return -1;
		int np = getNodeParent(i);		
		if (np<0) return -1;
		int res = isFileExistInGroup(np, newfullpath, "");
		if (res == -3) return -PROJ_ERR_FILEEXIST;		// exist, the new file must be selected		
		if (res < 0) {
			if (d.isRelPath)
				d.setPath(newfullpath, path, File.separator);
			else
				d.setPath(newfullpath);
			File f = new File(newfullpath);
			String name = f.getAbsoluteFile().getName();			
			d.setName(name);
			return 0;
		}
		return -PROJ_ERR_FILEEXIST;
	}					
	
	/**
	 * Also re-sorts the parent and marks dirty, returning the node's new index.
	 */
	public int setNodePath(int i, String newfullpath)  {
		int res = setNodePathOnly(i, newfullpath);
		if (res < 0) return res;
		res = sortParentNode(i);
		setDirty();
		return res;
	}
		
	//////////////////////////////////////////////////////////////////////
	// 10. Add New Group from Selection
	//////////////////////////////////////////////////////////////////////
	public boolean bCanAddNewGroupWithSelection(int[] sel) {
		Node<ProjItem> p = canAddNewGroupWithSelection(sel);
		if (p == null) return false;
		return true;
	}
	
	/**
	 * Sorts sel in place. The first node's parent is the candidate. Later nodes must either share
	 * that parent or descend from the most recent sibling taken, in which case they are set to -1
	 * in the caller's array. Anything else gives null. For example, {3,4,5} with 4 a child of 3
	 * and 5 a sibling of 3 marks 4 as -1.
	 */
	public Node<ProjItem> canAddNewGroupWithSelection(int[] sel) {
		if (projTree == null) return null;
		if (sel == null) return null;
		if (sel.length < 1) return null;
		Arrays.sort(sel);
		int lastchild = 0;
		Node<ProjItem> tlastchild = projTree.getFromList(sel[lastchild]);
		if (tlastchild == null) return null;
		Node<ProjItem> p = tlastchild.getParent();
		if (p == null) return null;
		for (int i = 1; i < sel.length; i++) {
			Node<ProjItem> t = projTree.getFromList(sel[i]);
			if (t.getParent() == p) { 
				lastchild = i;
				tlastchild = t;
			}
			else if (t.isDescendant(tlastchild))
				sel[i] = -1;
			else return null;
		}
		return p;
	}
	
	/**
	 * Creates a group under the selection's common parent and moves the selected siblings into it,
	 * returning the group's index or -1.
	 */
	public int addNewGroupWithSelection(int[] sel, String name) {		
		Node<ProjItem> p = canAddNewGroupWithSelection(sel);		
		if (p == null) return -1;		
		if (p.getLevel() >= MAX_LEVEL) return -1;		
		Arrays.sort(sel);
		
		// After sorting, the -1 markers come first and are dropped. For example, {-1,-1,4,7} gives
		// cnt 2 and {4,7}.
		if (sel[0] < 0) {			
			int cnt=1;
			for (int i=1; i<sel.length; i++) {
				if (sel[i] < 0)
					cnt++;
				else break;
			}
			int[] csel = new int[sel.length - cnt];
			for (int i = cnt; i < sel.length; i++) {				
				csel[i-cnt] = sel[i];
			}
			sel = csel;
		}		
		// Nodes are captured before the group is added, because adding and rebuilding shifts
		// indexes; getNodesIds then maps them to the new indexes.
		ArrayList<Node<ProjItem>> t = getNodes(sel);
		Node<ProjItem> newp = addGroupNode(p, name, false, true);
		if (newp == null) return -1;
		projTree.getDepthList();
		sel = getNodesIds(t);
		int pidx = projTree.getNodeIndex(newp);
		int res = moveNodesToNewParent(sel, pidx);
		if (res < 0) return -1;
		setDirty();
		pidx = projTree.getNodeIndex(newp);
		return pidx;
	}	
	
	/**
	 * Same flow as the other overload, keeping flags in step through moveNodesFilteredNewParent.
	 */
	public int addNewGroupWithSelection(int[] sel, String name, String filter, boolean ignorecase, boolean bAny, int code) {		
		Node<ProjItem> p = canAddNewGroupWithSelection(sel);		
		if (p == null) return -1;		
		if (p.getLevel() >= MAX_LEVEL) return -1;		
		Arrays.sort(sel);
		
		if (sel[0] < 0) {			
			int cnt=1;
			for (int i=1; i<sel.length; i++) {
				if (sel[i] < 0)
					cnt++;
				else break;
			}
			int[] csel = new int[sel.length - cnt];
			for (int i = cnt; i < sel.length; i++) {				
				csel[i-cnt] = sel[i];
			}
			sel = csel;
		}		
		ArrayList<Node<ProjItem>> t = getNodes(sel);
		Node<ProjItem> newp = addGroupNode(p, name, false, true);
		ProjItem data = newp.getData();
		if (data == null) return -1;
		// The new group is given the extra 2 for children it is about to receive, plus 1 if its
		// own name matches.
		if (data.matchName(filter, ignorecase, bAny, code)) {
			newp.setFiltered(3);
		}
		else newp.setFiltered(2);
		projTree.getDepthList();
		sel = getNodesIds(t);
		int pidx = projTree.getNodeIndex(newp);
		int res = moveNodesFilteredNewParent(sel, pidx);
		if (res < 0) return -1;
		setDirty();
		pidx = projTree.getNodeIndex(newp);
		return pidx;
	}		
}
