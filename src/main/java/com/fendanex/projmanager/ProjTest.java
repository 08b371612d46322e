/*
 * Exercises the project-tree code in this package. It builds project trees from a directory on
 * disk or from fixed nodes, lists and prints them, and round-trips them through project files and
 * Java serialization. buildTree and testIO show the call order used on the static Projects API:
 * init, create or open a project to get an id, fill the tree, setDrill, then getTreeDepthList
 * before reading the size or nodes by index. Failures are printed to standard output and signalled
 * by a negative return value.
 */
package com.fendanex.projmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class ProjTest {

  /**
   * Adds a node for dir under parent and, for a directory, recurses so its subdirectories come
   * before its files, each group in sorted name order. rootPath is only passed through to every
   * ProjItem. Returns 0 on success, or -1 when a path does not exist or ProjItem construction
   * throws SecurityException. A -1 at any depth aborts the whole walk and leaves the nodes added
   * so far in place.
   */
  public static int processDir(String rootPath, String dir, Node<ProjItem>parent) {
    File aFile = new File(dir);
    if (!aFile.exists()) {
      System.out.println(dir +":\tnot exists");
      return -1;
    }
    
    // A .svn entry is skipped with its whole subtree and still counts as success, so no node is
    // made for it.
    if (aFile.getName().equals(".svn")) {
      return 0;
    }
    
    Node<ProjItem> child = new Node<ProjItem>();
    child.setCollapsed(false);
    
    ProjItem pi = null;
    try {
      pi =  new ProjItem(aFile.getName(), 0, 
                         aFile.getAbsolutePath(), rootPath);
    }
    catch (SecurityException e) {
      return -1;
    }
    
    child.setData(pi);
    // The node is attached before the file or directory test, so a file gets a node with type 0
    // and stops here.
    parent.addChild(child);
    
    if (aFile.isFile()) {
      return 0;
    }
    
    if (aFile.isDirectory()) {
      pi.setType(1);
      child.setCollapsed(false);
    }
    
    // list() returns null when the entries cannot be read, and then the node is kept with no
    // children.
    String[] lists = aFile.list();
    if (lists == null) {
      return 0;
    }
    ArrayList<String> pList = new ArrayList<String>();
      
    for (int i =0; i < lists.length; i++) {
      pList.add(lists[i]);
    }
  
    // String order puts uppercase before lowercase, so "Zeta" sorts ahead of "alpha".
    Collections.sort(pList);
    
    // This pass recurses into subdirectories only, and the loop below adds plain files, so under
    // one parent all folders precede all files.
    for (String temp : pList) {
      temp = dir + "/" + temp;
      File aFile1 = new File(temp);
      if (aFile1.isDirectory()) {
        int res = processDir(rootPath, temp, child);
        if (res < 0)
          return -1;
      }
    }
    for (String temp : pList) {
      temp = dir + "/" + temp;
      File aFile1 = new File(temp);
      if (aFile1.isFile()) {
        int res = processDir(rootPath, temp, child);
        if (res < 0)
          return -1;
      }
    }
    
    return 0;
  }
  
  /**
   * Creates a project named name, stored at projpath, and fills its root from the directory tree
   * at dir. It then builds the depth list with drill set to 1 and prints how long that took.
   * Returns the new project id, or -1 if dir is not an existing directory or any step fails.
   */
  public static int buildTree(String name, String dir,
                              String projpath, Projects pj) {
    // check that dir is an existing directory
    File aFile = new File(dir);
    
    if (!aFile.exists())
      return -1;
    
    if (!aFile.isDirectory())
      return -1;
    
    Projects.init();
    int id = Projects.newProject(name, projpath, 1);
    
    if (id < 0) {
      System.out.println("Failed to get project");
      return -1;
    }
    
    Node<ProjItem> root = Projects.getRoot(id);
    
    if (root == null) {
      System.out.println("Failed to get root");
      return -1;
    }
    
    // projpath, not dir, is passed as the root path, so every ProjItem receives the project file's
    // path.
    int res = processDir(projpath, dir, root);
    
    if (res < 0) {
      System.out.println("Failed to process directory");
      return -1;
    }
    
    // Only setDrill and getTreeDepthList are timed, not the directory walk.
    long start = System.nanoTime();
    
    Projects.setDrill(id, 1);
    
    res = Projects.getTreeDepthList(id);
    
    if (res < 0) {
      System.out.println("Failed to build list");
      return -1;
    }
    
    // Nanoseconds are scaled to seconds, e.g. 2,500,000 ns times 1e-9 gives 0.0025 s.
    double elapsedTimeInSec = (System.nanoTime() - start) * 1.0e-9;
    
    System.out.println("Executation time for building the list = " + Double.toString(elapsedTimeInSec) + "; size of the list = " + Integer.toString(Projects.getTreeSize(id)));
    
    return id;
  }
  
  /**
   * Builds a small fixed tree without reading the disk: a root item, three type-1 folders, a
   * type-0 readme, and regress.ado added with 1 instead of 0 as its second argument. The result is
   * printed through toDisp. Returns the project id, or -1 at the first add that fails.
   */
  public static int runTest() {
    
    Projects.init();
    
    int id = Projects.getProject();
    
    if (id < 0) {
      System.out.println("Failed to get project\n");
      return -1;
    }
    
    int res = Projects.addNodeAt(id, 0, "test1", 2,  "", 0, 0);
    
    if (res < 0) {
      System.out.println("Failed to add root\n");
      return -1;
    }
    
    // The depth list is built once, right after the root is added and before the other nodes.
    Projects.setDrill(id, 1);
    
    Projects.getTreeDepthList(id);
    
    res = Projects.addNodeAt(id, 0, "src", 1, "", 0, 0); // src
    
    if (res < 0) {
      System.out.println("Failed to add folder src\n");
      return -1;
    }
    
    res = Projects.addNodeAt(id, 0, "data", 1, "", 0, 0); // data
    if (res < 0) {
      System.out.println("Failed to add folder data\n");
      return -1;
    }
    
    res = Projects.addNodeAt(id, 0, "graph", 1, "", 0, 0); // graph
    
    if (res < 0) {
      System.out.println("Failed to add folder graph\n");
      return -1;
    }
    
    res = Projects.addNodeAt(id, 0, "readme.txt", 0, ".", 1, 0); // readme
    
    if (res < 0) {
      System.out.println("Failed to add folder\n");
      return -1;
    }
    
    
    res = Projects.addNodeAt(id, 1, "regress.ado", 0, "./ado", 1, 0); 
    
    if (res < 0) {
      System.out.println("Failed to add folder\n");
      return -1;
    }
    
    Projects.toDisp(id);
    
    return id;
 }

    
  /**
   * Writes the object in slot id of Projects.projs with Java serialization. An IOException is only
   * printed, so the caller gets no failure signal.
   */
  public static void testWrite(String filename, int id) {
    try {
       FileOutputStream fileOut =
       new FileOutputStream(filename);
       ObjectOutputStream out = new ObjectOutputStream(fileOut);
       out.writeObject(Projects.projs[id]);
       out.close();
       fileOut.close();
    }
    catch (IOException i) {
          i.printStackTrace();
      System.out.println("Failed to write\n");
    }  
  }
  
  
  /**
   * Reads back one serialized object and casts it to Tree. Returns null on an I/O error or when
   * the object's class cannot be loaded.
   */
  public static  Tree<ProjItem> testRead(String filename) {
    Tree<ProjItem> t = null;
    
    try {
         FileInputStream fileIn = new FileInputStream(filename);
         ObjectInputStream in = new ObjectInputStream(fileIn);
         t = (Tree) in.readObject();
         in.close();
          fileIn.close();
       } catch (IOException i) {
          i.printStackTrace();
          return null;
       } catch (ClassNotFoundException c) {
          System.out.println(".Projects class not found.");
          c.printStackTrace();
          return null;
       }
    
       return t;
  }
  
  /**
   * Opens the project file at a fixed path into slot 0 with drill 0, builds its depth list and
   * prints each listed node. Printing stops at the first null node.
   */
  public static void testread() {
    Projects.init();
    int id = 0;
    int res = Projects.openProject(id, "C:\\stata13\\124\\test.stpr", 1);
    if (res < 0) {
      System.out.println("Failed to read project.");
      return;
    }
    
    Projects.setDrill(id, 0);
    
    res = Projects.getTreeDepthList(id);
    
    if (res < 0) {
      System.out.println("Failed to build list.");
      return;
    }
    
    System.out.println("size of the project = " + Integer.toString(Projects.getTreeSize(id)));
    
    for (int i = 0; i < Projects.getTreeSize(id); i++) {
      Node<ProjItem> nt = Projects.getNodeAt(id, i);
      if (nt == null)
        return;

      System.out.println(nt.toDisp());
    } 
  }
  
  /**
   * Round trip: builds a project from a directory, saves it, calls init again, reopens the saved
   * file into slot 0 with drill 1, and prints each listed node.
   */
  public static void testIO() {
    Projects pj = new Projects();
    
    int id = ProjTest.buildTree("stata_src", "C:\\stata13\\124\\test", "C:\\stata13\\124\\test1.stpr", pj);
    
    if (id < 0) {
      System.out.println("Failed to build tree.");
      return;
    }
    
    Projects.saveProject(id, "C:\\stata13\\124\\test1.stpr");
    
    Projects.init();
    
    id = 0;
    int res = Projects.openProject(id, "C:\\stata13\\124\\test1.stpr", 1);
    
    if (res < 0) {
      System.out.println("Failed to read project.");
      return;
    }
    
    Projects.setDrill(id, 1);
    
    res = Projects.getTreeDepthList(id);
    
    if (res < 0) {
      System.out.println("Failed to build list.");
      return;
    }
    
    System.out.println("size of the project = " + Integer.toString(Projects.getTreeSize(id)));
    
    for (int i = 0; i < Projects.getTreeSize(id); i++) {
      Node<ProjItem> nt = Projects.getNodeAt(id, i);
      if (nt == null)
        return;

      System.out.println(nt.toDisp());
    }
  }
  
  /**
   * Computes the path from basePath to targetPath using only the given separator, "/" or "\\"; any
   * other separator returns "". Both paths are normalised, split into segments and compared from
   * the start, and with no shared leading segment the result is "". Example with "/": target
   * "/a/b/c.txt" and base "/a/d/e.do" (not on disk) split into ["","a","b","c.txt"] and
   * ["","a","d","e.do"]. Two segments match, so common is "/a/" (length 3). The base counts as a
   * file, which adds one "../", and appending "b/c.txt" gives "../b/c.txt".
   */
  public static String findRelativePath(String targetPath, String basePath, String pathSeparator) {

      String normalizedTargetPath = FilenameUtils.normalizeNoEndSeparator(targetPath);
      String normalizedBasePath = FilenameUtils.normalizeNoEndSeparator(basePath);
      if (pathSeparator.equals("/")) {
        normalizedTargetPath = FilenameUtils.separatorsToUnix(normalizedTargetPath);
        normalizedBasePath = FilenameUtils.separatorsToUnix(normalizedBasePath);
      }
      else if (pathSeparator.equals("\\")) {
        normalizedTargetPath = FilenameUtils.separatorsToWindows(normalizedTargetPath);
        normalizedBasePath = FilenameUtils.separatorsToWindows(normalizedBasePath);
      }
      else 
        return "";
      
      // split takes a regex, and a lone backslash is not a valid pattern, so the separator is
      // quoted.
      String [] base = normalizedBasePath.split(Pattern.quote(pathSeparator));
      String [] target = normalizedTargetPath.split(Pattern.quote(pathSeparator));

      // First get all the common elements. Store them as a string,
      // and also count how many of them there are.
      StringBuffer common = new StringBuffer();

      int commonIndex = 0;
      // A separator is appended after each shared segment, so the length of common is the offset
      // where the rest of the target begins.
      while (commonIndex < target.length && commonIndex < base.length
              && target[commonIndex].equals(base[commonIndex])) {
          common.append(target[commonIndex] + pathSeparator);
          commonIndex++;
      }

      if (commonIndex == 0) {
          return "";
      }


      boolean baseIsFile = true;

      File baseResource = new File(normalizedBasePath);
      
      // If the path exists on disk, the disk decides between file and directory. Otherwise a
      // trailing separator on the raw basePath marks a directory, and anything else is taken as a
      // file.
      if (baseResource.exists()) {
          baseIsFile = baseResource.isFile();

      } else if (basePath.endsWith(pathSeparator)) {
          baseIsFile = false;
      }

      StringBuffer relative = new StringBuffer();

      if (base.length != commonIndex) {

          // A file base's last segment is its own name, not a directory to climb out of, so one
          // fewer "../" is needed.
          int numDirsUp = baseIsFile ? base.length - commonIndex - 1
                  : base.length - commonIndex;

          for (int i = 0; i < numDirsUp; i++) {
              relative.append(".." + pathSeparator);
          }
      }
      
      // Identical paths make common one separator longer than the target: "c:/test1.do" gives
      // common "c:/test1.do/" (12 characters against 11), so "." is returned.
      if (common.length() >= normalizedTargetPath.length())
        return ".";
      
      relative.append(normalizedTargetPath.substring(common.length()));
      return relative.toString();
  }
  
  /**
   * Prints the result of ProjItem's findRelativePath for two identical paths.
   */
  public static void main(String[] args) {
    String s = ProjItem.findRelativePath("c:/test1.do", "c:/test1.do", "/");
    System.out.println(s);
  }
}
