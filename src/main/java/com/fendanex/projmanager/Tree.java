/*
 * Keeps a tree of Node values plus depthList, a flattened pre-order list of its visible nodes that
 * most methods address by position. toList builds that list: normally it skips the children of
 * collapsed nodes unless drill is set; in filter mode it keeps only nodes whose filter mark is at
 * least 1, after marking the ancestors of each match with 2 or 3 so paths to matches stay listed
 * and expanded. setDrill, setFilter and remove(int) rebuild depthList, addChildAt updates it in
 * place, and other tree changes leave it stale until getDepthList runs.
 */
package com.fendanex.projmanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tree <T>  implements Serializable {
	private static final long serialVersionUID = 1755831833529674408L;
	
	public Node<T> rootElement  = null;
    public ArrayList<Node<T>> depthList = null;
    public boolean drill = false;
	public int verNum;
	/**
	 * Transient, so a deserialized tree starts unfiltered whatever its state when saved.
	 */
	private transient boolean bFiltered = false;
	
	public Tree()
	{
		verNum = -1;
	}

    public int getVerNum()
    {
    	return verNum;
    }
    public void setVerNum(int v)
    {
    	verNum = v;
    }
    
    
    public void setDrill(boolean d)
    {
    	drill = d;
    
    	getDepthList();
    	
    }
    public boolean getDrill()
    {
    	return drill;
    }
    
    
    
    public void setFilter(boolean d)
    {
    	bFiltered = d;
    	getDepthList();
    		
    }
    
    /**
     * Changes the mode without rebuilding, so depthList keeps its old contents until getDepthList
     * runs.
     */
    public void setFilterOnly(boolean d)
    {
    	bFiltered = d;
    }
    
    public boolean getFilter()
    {
    	return bFiltered;
    }
    public Node<T> getRootElement()
    {
    	return rootElement;
    }
    public void getDepthList()
    {
        depthList = toList();
    }
    public int getDepthListSize()
    {
        if (depthList == null)
        	return -1;
        return depthList.size();
    }
    public void clearDepthList()
    {
        depthList = null;
    }
    /**
     * Returns null both for an unbuilt list and for an out-of-range index, so callers can probe
     * past the end.
     */
    public Node<T> getFromList(int i)
    {
        if (depthList == null)
            return null;
        Node<T> t = null;
        try {
            t = depthList.get(i);   
        }
        catch (IndexOutOfBoundsException e)
        {
        	return null;
        }
        return t;
    }
    /**
     * Adds t under the node at position i and inserts it into depthList without a rebuild: right
     * after the parent when t has no previous sibling, otherwise after that sibling and the
     * descendants listed after it. For [R, A, A1, B], adding C under R with previous sibling A
     * gives indexOf(A)=1, skips A1 at 2, and inserts at 3. Returns the insertion index, or -1 for
     * an invalid i.
     */
    public int addChildAt(int i, Node<T> t)
    {
        Node<T> src = getFromList(i);
        if (src == null)
            return -1;
        src.addChild(t);
        Node<T> prev = src.getPrevChild(t);
        int id = i;
        if (prev == null)
        {
            id += 1;
            depthList.add(id, t);
        }
        else
        {
            id = depthList.indexOf(prev);
            id += 1;
            while (id < depthList.size() && depthList.get(id).isDescendant(prev))
                id++;
            depthList.add(id, t);
        }
        return id;
    }
    public void setRootElement(Node<T> rootElement)
    {

        this.rootElement = rootElement;
    }
    /**
     * For a match c under root, expands c; if c's mark is exactly 1, climbs its ancestors short of
     * root, expanding each and marking it 2 when unmarked or 3 when it is itself a match. The
     * climb stops at the first ancestor already marked 2 or more.
     */
    private void filterPath(Node<T> c, Node<T> root)
    {
        if (c == null || root == null)
            return;
        if (c.getFiltered() < 1 )
            return;
        if (!c.isDescendant(root))
            return;
        
        c.setCollapsed(false);
        
        if (c.getFiltered() >= 2)
            return; // already filtered 
        Node<T> n = c.getParent();
        if (n == null)
            return;
        
        while(n != root)
        {
        	n.setCollapsed(false);
            if (n.getFiltered() < 1)
                n.setFiltered(2);
            else if (n.getFiltered() == 1)
            {
                n.setFiltered(3); 
            }
            else
            {
                return;
            }
            n = n.getParent();
        }
        return;
    }


public ArrayList<Node<T>> toList() {
        ArrayList<Node<T>> list = new ArrayList<Node<T>>();
        // With no matches the list holds only the root; otherwise paths are marked from the last
        // match back to the first and the list is rebuilt by toFilteredList(true), ignoring
        // collapse state.
        if (bFiltered)
        {
            walk_all_filter(rootElement, list);
            if (list.size() == 0)
            {
                list.add(rootElement);
                return list;
            }

            for (int i = list.size() - 1; i >= 0; i--)
            {
                filterPath(list.get(i), rootElement);
            }
            list = toFilteredList(true);

            return list;

        }
      
         
        walk(rootElement, list);
            return list;
        }
        /**
         * Uses bDrill for this listing only and restores the previous setting; depthList is not
         * changed.
         */
        public ArrayList<Node<T>> toList(boolean bDrill) {
            boolean bOldDrill = drill;
            drill = bDrill;
            ArrayList<Node<T>> list = toList();
            drill = bOldDrill;
            return list;
        } 
        
        public void getFilteredList(boolean bdrill)
        {
            depthList = toFilteredList(bdrill);
        }

/**
 * Walks from the end down to position 1, so position 0 is never touched and removals never shift
 * entries still to be visited. A node marked 2 or 3 whose getFiltedChildrenNo() is 0 loses 2 (3
 * becomes 1, 2 becomes 0), and a node left at 0 is removed. Returns -1 if no list is built.
 */
public int fixFilteredList()
{
      if (depthList == null)
          return -1;
      int l = depthList.size();  
      
      for (int i = l - 1; i > 0; i--)
      {
          Node<T> t = depthList.get(i);
          int d = t.getFiltered();
          
          if (d >= 2)
          {
              if (t.getFiltedChildrenNo() == 0)
                  t.setFiltered(d-2);
              if (t.getFiltered() == 0)
                  depthList.remove(i);
          }
      }
   
      return 0;
      
}        
/**
 * A root marked below 1 yields nothing from walk_filter, so the result falls back to the root
 * alone.
 */
public ArrayList<Node<T>> toFilteredList(boolean bdrill)
{
    ArrayList<Node<T>> list = new ArrayList<Node<T>>();
    walk_filter(rootElement, list, bdrill);
    if (list.size() == 0)
    {
        list.add(rootElement);
    }
    return list;
}
        @Override
        public String toString() {
            return toList().toString();
        }
        // walk through a tree and add elements to a list
       
        private void walk(Node<T> element, List<Node<T>> list) {
            list.add(element);
            if (!drill)
            	if (element.isCollapsed())
            		return;
            for( Node<T> cld : element.getChildren()) {
                walk(cld, list);
            }
        }
        
        private void walk_all_filter(Node<T> element, List<Node<T>> list) {
            int d = element.getFiltered();
            if (d >= 1)
            {
            	 list.add(element);
            }            
           
            for( Node<T> cld : element.getChildren()) {
                walk_all_filter(cld, list);
            }
        }
        /**
         * A node marked below 1 is left out with its whole subtree, even if deeper nodes match.
         */
        private void walk_filter(Node<T> element, List<Node<T>> list, boolean bdrill) {
        	 int d = element.getFiltered();
        	 
        	 if (d >= 1)
             {
                 list.add(element);
                 if (!bdrill)
                     if (element.isCollapsed())
                    	 return;
           
                 for( Node<T> cld : element.getChildren()) {
                     walk_filter(cld, list, bdrill);
                 }
             }            
        }
        /**
         * Skips the descendants listed after position i, then looks at the next listed node: 1 if
         * there is none or it has another parent, 0 if it is a sibling, -1 for an invalid i. In
         * [R, A, A1, B], position 1 skips A1, finds B under R too and returns 0; position 3 finds
         * nothing and returns 1.
         */
        public int isLastChild(int i)
        {
        	Node<T> t = getFromList(i);
        	if (t == null)
        		return -1;
        	int j = i + 1;
        	while (getFromList(j) != null && getFromList(j).isDescendant(t))
        		j++;
        	Node<T> t1 = getFromList(j);
        	if (t1 == null)
        		return 1;
        	if (t1.getParent() != t.getParent())
        		return 1;
        	return 0;
        }
        /**
         * Rebuilds depthList with the current drill and filter settings, so positions held by
         * callers are stale afterward. A parentless node gives -1 and no rebuild.
         */
        public int remove(int i)
        {
        	int res;
        	Node<T> t = getFromList(i);
        	res = remove(t);
        	if (res < 0)
        		return res;
            getDepthList();
            return 0;
        }
        
        public int remove(Node<T> t)
        {
        	Node<T> pt;
        	
        	if (t == null)
        		return -1;
        	pt = t.getParent();
        	if (pt == null)
        		return -1;
        	pt.getChildren().remove(t);
        	return 0;
        }
        /**
         * Follows child positions from the root: idx[0] must be 0, and each later entry picks a
         * child of the previous node, so {0, 2, 1} is the second child of the root's third child.
         * A size outside 1..idx.length means the whole array; an empty array, a nonzero first
         * entry or a missing child gives null.
         */
        public Node<T> getListIndex(int[] idx, int size)
        {
            if (size <= 0 || size > idx.length) 
        		size = idx.length;
            if (size == 0)
            	return null;	
        	if (idx[0] != 0)
        		return null;
        	Node<T> targ = getRootElement();
        	for (int i = 1; i < size; i++)
        	{
        		try {targ = targ.getChildren().get(idx[i]);}
        		catch(IndexOutOfBoundsException e)
        		{
        			targ = null;
        		}
        		if (targ == null)
        			return null;
        	}
        	return targ;
        }
        
	    /**
	     * Also -1 when the node exists but is not listed, for example under a collapsed ancestor;
	     * the list is built first if needed.
	     */
	    public int getListIndex(int idx[])
	    {
	    	int size = idx.length;
	    	Node<T> t = getListIndex(idx,size);
	    	if (t==null)
	    		return -1;
        	if (depthList == null)
                getDepthList();
	        int res = depthList.indexOf(t);
	        return res;
	    }
	    /**
	     * src holds list positions already kept: returns true if the node at targ lies under one
	     * of them, otherwise appends targ and returns false.
	     */
	    public boolean isDescendantOrAdd(ArrayList<Integer> src, int targ)
	    {
	    	if (src == null)
	    		return false;
	    	Node<T> ntarg = getFromList(targ);
	    	
	    	if (ntarg == null)
	    		return false;
	    	
	    	for(int i = 0 ; i < src.size(); i++)
	    	{
	    		Node<T> nsrc = getFromList(src.get(i).intValue());
	    		if (ntarg.isDescendant(nsrc))
	    			return true; 
	    	}
	    	src.add(Integer.valueOf(targ));
	    	return false;
	    }
	    public boolean canAdd(ArrayList<Integer> src, int targ)
	    {
	    	if (src == null)
	    		return false;
	    	Node<T> ntarg = getFromList(targ);
	    	
	    	if (ntarg == null)
	    		return false;
	    	
	    	
	    	for(int i = 0 ; i < src.size(); i++)
	    	{
	    		Node<T> nsrc = getFromList(src.get(i).intValue());
	    		if (nsrc == null)
	    			return false;
	    		if (ntarg.isDescendant(nsrc))
	    			return false; 
	    	}
	    	return true;
	    }

	    /**
	     * Sorts idx in place, reordering the caller's array. Since depthList is in pre-order, an
	     * ancestor sorts before its descendants, and each later index is kept only if not under
	     * one already kept. With [R, A, A1, B] and {3, 1, 2}: sorted {1, 2, 3}, A1 lies under A
	     * and is dropped, giving [1, 3].
	     */
	    public ArrayList<Integer> cleanIdxList(int idx[])
	    {
	    	if (idx == null)
	    		return null;
	    	if (idx.length == 0)
	    		return null;
	    	
	    	Arrays.sort(idx);
	    	
	    	ArrayList<Integer> res = new ArrayList<Integer>();
	    	res.add(Integer.valueOf(idx[0]));
	    	
	    	for (int i = 1; i < idx.length; i++)
	    	{
	    		isDescendantOrAdd(res, idx[i]);	
	    	}

	    	return res;
	    }
	    /**
	     * Fills an array of length level+1 from its last entry back to index 0 by following parent
	     * links, each entry from getIndexOnChildrenList; null for an invalid position or negative
	     * level.
	     */
	    public int[] getIndexPath(int i)
	    {
	    	Node<T> st = getFromList(i);
	    	if (st == null)
	    		return null;
	    	int level = st.getLevel();
	    	if (level < 0)
	    		return null;
	    	int[] list = new int[level + 1];
	    	list[level] = st.getIndexOnChildrenList(st);
	    	for (int j = level - 1; j >= 0; j--)
	    	{
    		   st = st.parent;
    		   list[j] = st.getIndexOnChildrenList(st);
	    	}
	    	return list;
	    }
	    
	    public int getNodeIndex(Node<T> t)
	    {
    	    if (depthList == null)
                return -1;
                int res = depthList.indexOf(t);
                return res;
	    	
	    }
	    /**
	     * -1 when n has no last child or that child is not listed, as when n is collapsed and
	     * drill is off.
	     */
	    public int getLastChildNo(Node<T> n)
	    {
	    	Node<T> t = n.getLastChild();
	    	if (t == null)
	    		return -1;
	    	int res = getNodeIndex(t);
	    	
	    	return res;
	    }
	    public int getLastChildNoFiltered(Node<T> n)
	    {
	    	Node<T> t = n.getLastChildFiltered();
	    	if (t == null)
	    		return -1;

	    	int res = getNodeIndex(t);
	    	
	    	return res;
	    }
	    public Node<T> getNodeFromList(int n)
	    {
            if (depthList == null)
                return null;
	    	if (n < 0 || n >= depthList.size())
	    		return null;	
	    	return depthList.get(n);
	    	
	    }
	    // one bit per level; an ancestor's bit is cleared once the node lies past that ancestor's last child
	    public int getNodeVirtualLevel(int idx)
	    {
	    	Node<T> t = getNodeFromList(idx);
	    	if (t == null)
	    		return -1;
	    	int level = t.getLevel();
	    	// All level+1 low bits start set; for level 2 that is 7, binary 111.
	    	int vlevel = (1<<(level + 1)) - 1;
	    	Node<T> p = t.getParent(); 
	    	if (p == null)
	    		return (1<<(level + 1)) - 1;
	    	p = p.getParent(); 	    		
	    	// Bit 1 belongs to the grandparent, bit 2 to the next ancestor up, and so on; since
	    	// bits start set, the XOR clears each at most once. For a level-2 node under the root,
	    	// a position past the root's last child turns 7 into 5.
	    	int tlevel = 1;
	    	while (p != null)
	    	{
	    		int l = -1;
	    		if (getFilter())
	    			l = getLastChildNoFiltered (p);
	    		else

	    			l = getLastChildNo(p);
	    		if (l < 0)
	    			return -1;
	    		if (idx > l)
	    			vlevel ^= 1 << tlevel;
	    		p = p.getParent();
	    		tlevel = tlevel + 1;
	    	}	    	
	    	return vlevel;
	    }
	    
	    /**
	     * Builds the list if needed, prints a notice when it is empty, then one line per listed
	     * node from the node's own toDisp.
	     */
	    public void toDisp()
	    {
	    	if (depthList == null)
	    		getDepthList();
	    	if (depthList == null)
	    	{
	    		System.out.println("Empty project:\n");
	    	}
	    	if (depthList.size() < 1)
	    	{
	    		System.out.println("Empty project:\n");
	    	}
	    	for(int i = 0; i < getDepthListSize(); i++)
	    	{
	    		Node<T> t = getFromList(i);
	    		if (t == null)
	    			return;
	    		System.out.println(t.toDisp());
	    	}
	    }
	    
	    /**
	     * Counts parent steps up to rootElement: 0 for the root, 1 for its children; -1 for null
	     * or when the parent chain ends without reaching rootElement.
	     */
	    public int getDepthLevel(Node<T> t)
	    {
	    	Node<T> p;
	    	int level;
	    	
	    	if (t == null)
	    		return -1;
	    	
	    	p = t;
	    	level = 0;
	    	while(p!= rootElement)
	    	{
	    		
	    		if (p == null)
	    			break;
	    		level += 1;
	    		p = p.getParent();
	    	}
	    	if (p==null)
	    		return -1;
	    	return level;
	    }
}
