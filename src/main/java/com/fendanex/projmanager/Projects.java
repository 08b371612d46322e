/*
 * Keeps a fixed table of up to MAX_PROJ Project objects addressed by integer id. It exposes their
 * operations through int and String parameters, turning nonzero ints into booleans and returning
 * -1, "" or null when an id does not name a live slot. getProject hands out slots: the open and
 * new methods fill one and return its id, and the close methods null it. Most other methods call
 * isValid and then forward to the Project in that slot. The projs array is shared static state,
 * created lazily by init or getProject.
 */
package com.fendanex.projmanager;

import java.io.File;
import java.io.Serializable;

public class Projects implements Serializable { 
	private static final long serialVersionUID = -1993149062680258825L;
	/**
	 * Slot table indexed by project id; a null entry means the slot is free, and the whole array
	 * stays null until init or getProject runs.
	 */
	public static Project[] projs = null ;
	public static final int MAX_PROJ = 50 ; //50 projects at start
	
	/**
	 * An id is usable only when the table exists, the id lies in 0..MAX_PROJ-1 and its slot is
	 * non-null, so -1 and 50 are both rejected.
	 */
	private static boolean isValid ( int id ) {
		if ( projs == null ) return false ;
		if ( id < 0 || id >= MAX_PROJ ) return false ;
		if ( projs[id] == null ) return false ;
		return true ;
	}
	
	/**
	 * Takes a slot from getProject and loads the file into it, returning the slot id on success.
	 * Returns -1 when no slot is free, or the negative code from Project.openProject as is, so
	 * callers cannot tell the two failures apart by sign alone.
	 */
	public static int openProject( String filename , int drill ){
		int id = getProject() ;
		if ( id < 0 ) return -1 ;
		boolean bdrill = ( drill != 0 ) ;
		int res = projs[id].openProject(filename, bdrill);
		if ( res < 0 ) return res ;
		return id ;
	}
	
	/**
	 * Resolves the file against the working directory before opening: file "a.prj" with pwd
	 * "/work" opens "/work/a.prj", while an absolute file ignores pwd.
	 */
	public static int openProject2(String file, String pwd, int drill ) {
		if ( file == null || pwd == null ) return -1 ;
		File f = newFile( pwd , file ) ;
		int res = openProject( f.getAbsolutePath(), drill) ;
		return res ;
	}
	
	/***
	 * 
	 * @param id
	 * @param force
	 * @return
	 * 0: success
	 * -1: invalid id
	 */
	public static int closeProject( int id , int force ) {
		// Clearing the slot makes the id invalid for every wrapper that checks isValid and lets
		// getProject create a fresh Project there later.
		if ( !isValid( id )) return -1 ;
		projs[id] = null ;
		return 0 ;
	}
	
	/**
	 * The idx array is handed straight to the Project, and its result passes through unchanged.
	 */
	public static int getListIndex( int id , int[] idx ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getListIndex( idx ) ;
		return res ;
	}
	
	/**
	 * Reloads a file into an already allocated slot; unlike the id-less overload it returns the
	 * Project's result rather than the id.
	 */
	public static int openProject(int id, String filename, int drill) {
		if ( !isValid( id )) return -1 ;
		boolean bdrill = ( drill != 0 ) ;
		int res = projs[id].openProject( filename , bdrill );
		return res ;
	}
	
	/**
	 * If the table already exists, every slot is still replaced with a new Project, so any open
	 * projects are dropped.
	 */
	public static void init() {
		if ( projs == null ) projs = new Project[ MAX_PROJ ] ;
		for ( int i = 0 ; i < MAX_PROJ ; i ++ ) projs[i] = new Project() ;
	}
	
	/**
	 * Scans slots from 0 upward and returns the first one that is null, after placing a new
	 * Project there, or whose Project reports it is not in use. Returns -1 when all MAX_PROJ slots
	 * are busy.
	 */
	public static int getProject() {
		if ( projs == null ) init();
		for ( int i = 0 ; i < MAX_PROJ ; i ++ ) if ( projs[i] == null ) { 
			projs[i] = new Project() ; return i ;
		} else if ( !projs[i].isInUse() ) return i ;
		return -1 ;
	}

	/**
	 * A null or empty path is refused before any slot is taken.
	 */
	public static int newProject(String name, String fullpath, int drill) {
		if ( fullpath == null ) return -1 ;
		if ( fullpath.isEmpty() ) return -1 ;
		int id = getProject() ;
		// Also covers getProject returning -1, since isValid rejects negative ids.
		if ( !isValid( id )) return -1 ;
		// A null name is passed on as "" so the Project never receives null here.
		if ( name == null ) name = "" ;
		boolean bdrill = ( drill != 0 ) ;
		int res = projs[id].newProject( name, fullpath , bdrill);
		if ( res < 0 ) return res ;
		return id ;
	}
	/**
	 * Keeps an absolute file as given, otherwise joins it under pwd. For example, pwd "/p" and
	 * file "x/y" give "/p/x/y".
	 */
	public static File newFile ( String pwd, String file ) {
		File f = new File( file ) ;
		if ( f.isAbsolute() ) return f ;
		f = new File( pwd , file ) ;		
		return f ;
	}
	/**
	 * Creates a project at pwd joined with file and passes a null name, which newProject turns
	 * into "".
	 */
	public static int newProject2(String file, String pwd, int drill ) {
		if ( file == null || pwd == null ) return -1 ;
		File f = newFile( pwd , file ) ;
		int res = newProject(null, f.getAbsolutePath(), drill ) ;
		return res ;
	}

	/**
	 * Returns the id on success, not 0, matching openProject and newProject.
	 */
	public static int saveProject(int id, String fullpath) {
		if ( !isValid( id )) return -1 ;
		// A null or empty path falls back to the path already stored in the project, so a plain
		// save reuses its location.
		if ( fullpath == null ) {
			fullpath = projs[id].path ;
		} else if ( fullpath.isEmpty() ) {
			fullpath = projs[id].path ;
		}
		
		int res = projs[id].saveProject( fullpath );
		if ( res < 0 ) return res ;
		return id ;
	}

	public static int closeProject(int id) {
		if ( !isValid( id )) return -1 ;
		projs[id] = null ;
		return 0 ;
	}

	public static String getNodeName(int id, int i) {
		if ( !isValid( id )) return "" ;
		String res = projs[id].getNodeName( i )  ;
		return res ;
	}

	public static int getNodeType(int id, int i) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodeType( i ) ;
		return res ;
	}

	/**
	 * Any nonzero resolve asks the Project to resolve the path; the third argument is always true
	 * from this wrapper.
	 */
	public static String getNodePath(int id, int i, int resolve) {
		if ( !isValid( id )) return "" ;
		boolean bresolve = resolve != 0 ;
		String res = projs[id].getNodePath( i , bresolve, true ) ;
		return res ;
	}

	public static String getNodeExtension(int id, int node) {
		if ( !isValid( id )) return "" ;
		String res = projs[id].getNodeExtension( node ) ;
		return res ;
	}

	/**
	 * Returns the Project's collapsed value as an int, or -1 for a bad id.
	 */
	public static int getNodeIsCollapsed(int id, int i) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodeCollapsed( i ) ;
		return res ;
	}

	public static int getNodeLevel(int id, int i) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodeLevel( i ) ;
		return res ;
	}

	public static int getNodeNoOfChild(int id, int i) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodeNoOfChild( i ) ;
		return res ;
	}

	public static int getNodeNoOfChildFiltered(int id, int i) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodeNoOfChildFiltered( i ) ;
		return res ;
	}

	public static int getNodePathIsRel(int id, int i) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodePathIsRel( i ) ;
		return res ;
	}

	public static int getTreeDepthList(int id) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getTreeDepthList() ;
		return res ;
	}

	public static int getTreeSize(int id) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getTreeSize() ;
		return res ;
	}

	/**
	 * Any nonzero collapsed value means collapsed, so 2 acts like 1.
	 */
	public static int setNodeCollapsed(int id, int node, int collapsed) {
		if ( !isValid( id )) return -1 ;
		boolean bcol = ( collapsed != 0 ) ;
		int res = projs[id].setNodeCollapsed( node, bcol )  ;
		return res ;
	}

	public static int chgNodeCollapsed(int id, int node) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].chgNodeCollapsed( node ) ;
		return res ;
	}

	/**
	 * Always passes true as the third argument to chgNodeName.
	 */
	public static int chgNodeName(int id, int node, String newname) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].chgNodeName( node, newname, true ) ;
		return res ;
	}
	
	public static int chgNodePath(int id, int node, String newpath ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].setNodePath( node , newpath ) ;
		return res ;
	}

	/**
	 * isrel and collapsed follow the same nonzero-is-true rule before the node is inserted at
	 * index i.
	 */
	public static int addNodeAt(int id, int i, String name, int type, String path, int isrel, int collapsed) {
		if ( !isValid( id )) return -1 ;
		boolean bcol = ( collapsed != 0 ) ;
		boolean brel = ( isrel != 0 ) ;
		int res = projs[id].addNodeAt( i , name, type , path , brel , bcol );
		return res ;
	}

	/**
	 * Returns the live root node, not a copy made here, so changes through it affect the stored
	 * tree.
	 */
	public static Node< ProjItem > getRoot(int id) {
		if ( !isValid( id )) return null ;
		return projs[id].getRootNode() ;
	}

	public static Node<ProjItem> getNodeAt(int id, int i) {
		if ( !isValid( id )) return null ;
		return projs[id].getNodeAt( i ) ;
	}

	public static int removeNode(int id, int i) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].removeNodeAt( i ) ;
		return res ;
	}

	public static int setDrill(int id, int drill) {
		if ( !isValid( id )) return -1 ;
		boolean bdrill = ( drill != 0 ) ;
		int res = projs[id].setDrill( bdrill ) ;
		return res ;
	}
	
	public static int getDrill( int id ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getDrill() ;
		return res ;
	}
	
	/**
	 * Tri-state result: 1 in use, 0 not in use, -1 bad id, so callers must not treat the result as
	 * a plain boolean.
	 */
	public static int isInUse( int id ) {
		if ( !isValid( id )) return -1 ;
		boolean bres = projs[id].isInUse() ;
		if ( bres ) return 1 ;
		return 0 ;
	}
	
	public static int moveNodeToNewParent( int id, int src, int newparent ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].moveNodeToNewParent( src , newparent ) ;
		return res ;
	}
	
	public static int moveNodeAfter( int id, int src , int dest ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].moveNodeAfter( src, dest ) ;
		return res ;
	}
	
	public static int moveNodesAfter( int id, int[] src, int dest ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].moveNodesAfter( src , dest ) ;
		return res ;
	}
	
	/**
	 * Returns null for a bad id, not -1, because the result is an array.
	 */
	public static int[] moveNodes(int id, int[] src, int dest) {
		if ( !isValid( id )) return null ;
		int[] res = projs[id].moveNodes( src, dest ) ;
		return res ;
	}
	
	public static int[] getIndexPath( int id, int i) {
		if ( !isValid( id )) return null ;
		int[] res = projs[id].getIndexPath(i);
		return res ;
	}
	
	public static int setNodePathToFull( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].setNodePathToFull(node);
		return res ;
	}
	public static int setNodePathToRel( int id, int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].setNodePathToRel( node  ) ;
		return res ;
	}
	/**
	 * Unlike the wrappers around it, this does not check the id first, so the caller must pass an
	 * id that names a live slot.
	 */
	public static void toDisp( int id ) {
		System.out.println( "Project " + Integer.toString(id) +" :" );
		projs[id].toDisp();
	}
	public static int sortNode( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].sortNode( node ) ;
		return res ;
	}
	/**
	 * sortTree here takes a node; sortProject below calls the Project's no-argument sortTree.
	 */
	public static int sortTree( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].sortTree( node ) ;
		return res ;
	}
	public static int sortProject( int id ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].sortTree();
		return res ;
	}
	public static int sortParentNode( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].sortParentNode( node ) ;
		return res ;
	}
	public static int addNewGroup( int id , int node , String prefix , int rename , int sort ) {
		if ( !isValid( id )) return -1 ;
		boolean brename = ( rename != 0 ) ;
		boolean bsort = ( sort != 0 ) ;
		int res = projs[id].addNewGroup( node, prefix, brename , bsort ) ;
		return res ;
	}
	/**
	 * Same 1/0/-1 encoding as isInUse.
	 */
	public static int isDirty( int id ) {
		if ( !isValid( id )) return -1 ;
		boolean bres = projs[id].isDirty() ;
		if ( bres ) return 1 ;
		return 0 ;
	}
	/**
	 * Same 1/0/-1 encoding as isInUse.
	 */
	public static int isNew( int id ) {
		if ( !isValid( id )) return -1 ;
		boolean bres = projs[id].isNew() ;
		if ( bres ) return 1 ;
		return 0 ;
	}
	/**
	 * ignorecase and any become booleans; code is passed through as an int for the Project to
	 * interpret.
	 */
	public static int filterTree( int id , String filter, int ignorecase , int any , int code ) {
		if ( !isValid( id )) return -1 ;
		boolean bcase = ( ignorecase != 0 ) ;
		boolean bAny = ( any != 0 ) ;
		int res = projs[id].filterTree( filter , bcase, bAny, code ) ;
		return res ;
	}
	
	/**
	 * Always calls addFolder with true as the fourth argument and 0 as the last; addDir below lets
	 * the caller choose the fourth.
	 */
	public static int addFolder( int id , int node , String dir , int level ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].addFolder( node , dir, level , true, 0 ) ;
		return res ;
	}
	public static int addFileAtFilter( int id , int node , String fpath,
			   String filter, int ignorecase , int any , int code) {
		if ( !isValid( id )) return -1 ;
		boolean bcase = ( ignorecase != 0 ) ;
		boolean bAny = ( any != 0 ) ;
		int res = projs[id].addFileAtFilter( node , fpath, filter, bcase, bAny, code ) ;
		return res ;
	}
	public static int removeNodesWithFilter(int id ,  int[] nodes ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].removeNodesWithFilter( nodes ) ;
		return res ;
	}
	public static int[] moveFilteredNodes( int id, int[] src, int dest ) {
		if ( !isValid( id )) return null ;
		int[] res = projs[id].moveNodesFiltered(src, dest) ;
		return res ;
	}
	
	/**
	 * A nonzero up searches with findInTreeUp and zero with findInTree; both get the same start,
	 * end and filter arguments.
	 */
	public static int findInTree( int id , int start , int end, 
			String filter , int ignoreCase , int iany, int code , int up ) {
		if ( !isValid( id )) return -1 ;
		boolean bCase = ( ignoreCase != 0 ) ;
		boolean bAny = ( iany != 0 ) ;
		int res ;
		if ( up != 0 ) {
			res = projs[id].findInTreeUp( start, end, filter, bCase, bAny,code ) ;
		} else {
			res = projs[id].findInTree( start, end, filter, bCase, bAny,code ) ;
		}
		return res ;
	}
	public static int findPathStatus( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].findPathStatus( node ) ;
		return res ;
	}
	public static int isLastChild( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].isLastChild( node ) ;
		return res ;
	}
	public static int getNodeVirtualLevel( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodeVirtualLevel( node ) ;
		return res ;
	}
	public static int chgNodePathStatusToRel( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].chgNodePathStatusToRel( node ) ;
		return res ;
	}
	public static int chgFileNodesPathStatusToRel( int id , int[] nodes  ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].chgFileNodesPathStatusToRel(  nodes )  ;
		return res ;
	}
	public static int chgNodePathStatusToAbs( int id , int node ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].chgNodePathStatusToAbs( node ) ;
		return res ;
	}
	public static int chgFileNodesPathStatusToAbs( int id , int[] nodes  ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].chgFileNodesPathStatusToAbs( nodes )  ;
		return res ;
	}
	public static int setNodePathWithFilter( int id , int node , String newfullpath , 
				String filter, int ignorecase, int any , int code ) {
		if ( !isValid( id )) return -1 ;
		boolean bcase = ( ignorecase != 0 ) ;
		boolean bany = ( any != 0 ) ;
		int res = projs[id].setNodePathWithFilter( node , newfullpath , filter , bcase, bany , code );
		return res ;
	}
	public static String getProjectPath( int id ) {
		if ( !isValid( id )) return "" ;
		String res = projs[id].getProjectPath();
		return res ;
	}
	public static int isFileExistInGroup( int id , int node , String fileName , String basePath ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].isFileExistInGroup( node , fileName, basePath ) ;
		return res ;
	}
	public static int[] sortNode( int id, int node , int[] clist ) {
		if ( !isValid( id )) return null ;
		int[] res = projs[id].sortNode( node , clist ) ;
		return res ;
	}
	public static int getNodeParent( int id, int node ) {		
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getNodeParent( node ) ;
		return res ;		
	}
	/**
	 * incgroup is turned into a boolean that is passed on as the second argument to
	 * findNodesPathStatus.
	 */
	public static int getNodesPathStatus( int id , int[] nodes , int incgroup ) {
		if ( !isValid( id )) return -1 ;
		boolean bGroup = ( incgroup != 0 ) ;
		int res = projs[id].findNodesPathStatus( nodes,  bGroup ) ;
		return res ;
	}
	public static String getNodeParentPath( int id , int node ) {
		if ( !isValid( id )) return "" ;
		String res = projs[id].getNodeParentPath( node ) ;
		return res ;
	}
	/**
	 * Turns the Project's boolean into 1 or 0, with -1 for a bad id.
	 */
	public static int canAddNewGroupWithSelection( int id, int[] sel ) {
		if ( !isValid( id )) return -1 ;
		boolean b = projs[id].bCanAddNewGroupWithSelection(sel);
		if ( b ) return 1 ;
		return 0 ;
	} 
	public static int addNewGroupWithSelection( int id , int[] sel , String name ) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].addNewGroupWithSelection( sel , name ) ;
		return res ;
	}
	/**
	 * The filtered overload adds filter, case and match-mode arguments, converted the same way as
	 * in filterTree.
	 */
	public static int addNewGroupWithSelection( int id , int[] sel , String name , String filter, int icase , int isany , int code ) {
		if ( !isValid( id )) return -1 ;
		boolean bCase = ( icase != 0 ) ;
		boolean bAny = ( isany != 0 ) ;
		int res = projs[id].addNewGroupWithSelection( sel , name ,
				filter,bCase,bAny, code ) ;
		return res ;
	}
	public static int getStVerNum(int id) {
		if ( !isValid( id )) return -1 ;
		int res = projs[id].getVerNum() ;
		return res ;
	}
	
	public static int chgNodeNameWithFilter( int id, int node , String name, 
					String filter, int ignorecase , int any , int code) {
		if ( !isValid( id )) return -1 ;
		boolean bIg = ( ignorecase != 0 ) ;
		boolean bAny = ( any != 0 ) ;
		int res = projs[id].chgNodeNameWithFilter(  node, name, filter, bIg, bAny, code);
		return res ;
	}
	/**
	 * The level argument is always 0 here. ExDot, igcase and any become booleans, while
	 * collapseafter and code stay ints.
	 */
	public static int addFolderFiltered( int id, int node, String dir, 
			int ExDot, int collapseafter,
			String filter, int igcase, int any, int code) {
		if ( !isValid( id )) return -1 ;
		boolean bExDot = ( ExDot != 0 ) ;
		boolean bIg = ( igcase != 0 ) ;
		boolean bAny = ( any != 0 ) ;
		int res = projs[id].addFolderFiltered( node, dir, 0 , bExDot, collapseafter, filter, bIg,
				bAny, code );
		return res ;
	}
	/**
	 * Like addFolder, but the caller picks the ExDot flag; the last argument is always 0.
	 */
	public static int addDir( int id , int node , String dir, int ExDot , int level ) {
		if ( !isValid( id )) return -1 ;
		boolean bExDot = ( ExDot != 0 ) ;
		int res = projs[id].addFolder( node , dir, level , bExDot, 0 ) ;
		return res ;
	}
	/**
	 * Returns "" for a bad id, as the other String getters do.
	 */
	public static String getTempNodePath( int id ) {
		if ( !isValid( id )) return "" ;
		String sRes = projs[id].getTempNodePath() ;
		return sRes ;
	}
}
