/*
 * A generic serializable tree node with a parent link, a lazily created child list, a collapsed
 * flag and a transient filter mark. addChild, insertChildAt and setChildren set each child's
 * parent, and the parent link drives getLevel and the ancestor checks. Depth helpers feed
 * canAddAsChild to cap tree height. walk collects nodes in pre-order and can skip the contents of
 * collapsed subtrees.
 */
package com.fendanex.projmanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Node<T> implements Serializable{
	
	private static final long serialVersionUID = 4691615821674590892L;
	public T data; 
    /**
     * Null until addChild or setChildren runs. getChildren then returns a new empty list, so
     * adding to that result attaches nothing.
     */
    public List<Node<T>> children; 
    public Node<T> parent = null;
    
    public boolean collapsed;
    
    /**
     * Not serialized, so it reads back as 0. Values above 0 are counted by getFiltedChildrenNo and
     * getLastChildFiltered.
     */
    private transient int filtered;
    
    public Node(){
        this.children = null;
        this.collapsed = false;
        this.filtered = 0;
    }
    
    public Node(T data){
        this();
        setData(data);
    }
    
    public void setFiltered(int d)
    {
    	this.filtered = d;
    }
    
    public int getFiltered()
    {
    	return this.filtered;
    }
    
    public Node( T data, boolean collapsed){
        this();
        setData(data);
        setCollapsed(collapsed);
    }
    
    public void setCollapsed(boolean col)
    {
    	this.collapsed = col;
    }
    
    public boolean isCollapsed()
    {
    	return this.collapsed;
    }
    
    public void setParent(Node<T> p)
    {
    	parent = p;
    }
    
    public Node<T> getParent()
    {
    	return parent;
    }
    
    /**
     * Counts parent links up to the root: the root is 0 and its children are 1.
     */
    public int getLevel()
    {
    	Node<T> p = getParent();
    	if(p == null)
    		return 0;
    	int level = 0;
    	while(p!=null)
    	{
    		level+=1;
    		p = p.getParent();
    	}
    	return level; 
    }
    
    public int getDepth() {
    	return getDepth(this);
    }
    
    /**
     * Counts nodes on the longest downward path: a leaf gives 1, and a root with one leaf child
     * gives 2.
     */
    public int getDepth(Node<T> t) {
    	if(t == null)
    		return 0;
    	List<Node<T>> c = t.getChildren();
    	if(c==null)
    		return 1;
    	if(c.size() <=0)
    		return 1;
    	int depth = 1;
    	int cdep = 0;
    	for (Node<T> o : c) {
              
    		int d = getDepth(o);
    		if(d>cdep)
    			cdep = d;
               
        }
    	depth +=cdep;
    	return depth;
    }
    
    public int getIndexOnChildrenList(Node<T> t)
    {
    	if(t == null)
    		return -1;
    	// A root returns 0 even though it sits in no list. Otherwise the result is the parent's
    	// indexOf, which is -1 when t is not found.
    	if(t.parent == null)
    		return 0;
    	Node<T> p = t.getParent();
    	return p.getChildren().indexOf(t);
    }
    
    public List<Node<T>> getChildren(){
        
    	if(this.children==null)
    		return new ArrayList<Node<T>>();
        return this.children;
    }
    
    /**
     * Keeps the given list object itself and points each element's parent at this node.
     */
    public void setChildren(ArrayList<Node<T>> in)
    {
    	this.children = in;
    	
    	for (Node<T> o : children) {
    		o.setParent(this);
        }
    }
    
    public int getNumberOfChildren(){
    	
    	if(this.children == null)
    		return 0;
        return children.size();
    }
    
    public void addChild(Node<T> child) {
    	if(children == null)
    		children = new ArrayList<Node<T>>();
        child.setParent(this);
        this.children.add(child);

        
    }
    
    public void insertChildAt(int index, Node<T> child) throws IndexOutOfBoundsException{
       
    	if(index == getNumberOfChildren()){
         
    		// this is really an append
            addChild(child);
            return;
    	}
    	// An invalid index throws here, before the child's parent is changed.
    	children.get(index); // check for index out of bound
        child.setParent(this);
        children.add(index, child);
    }
    
    public void removeChildAt(int index) throws IndexOutOfBoundsException{
    	children.remove(index);
    }
    
    public T getData(){
    
    	return this.data;
    
    }
    
    public void setData( T data){
    
    	this.data = data;
    
    }
    
    public boolean isChild(Node<T> ch)
    {
    	if(getNumberOfChildren() == 0)
    		return false;
    	int i = children.indexOf(ch);
    	if(i<0)
    		return false;
    	return true;
    }
    
    public Node<T> getNextChild(Node<T> ch)
    {
    	if(getNumberOfChildren() == 0)
    		return null;
    	int i = children.indexOf(ch);
    	if(i<0)
    		return null;
    	if(i<children.size()-1)
    		return children.get(i+1);
    		
    	return null;
    }
    
    public Node<T> getPrevChild(Node<T> ch)
    {
    	if(getNumberOfChildren() == 0)
    		return null;
    	int i = children.indexOf(ch);
    	if(i<=0)
    		return null;
    	if(i>0)
    		return children.get(i-1);
    		
    	return null;
    }
    
    @Override
	public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("{").append(getData().toString()).append(",[");
        int i = 0;
        for (Node<T> e : getChildren()) {
                
        	if (i>0)
                sb.append(",");
             sb.append(e.getData().toString());
             i++;
        }
        sb.append("]").append("}");
        return sb.toString();
    }
    
    	/**
    	 * Walks up from this node and returns true when t is this node or one of its ancestors.
    	 */
    	public boolean isDescendant(Node<T> t)
	{
		if(t==null)
			return false;
		if(this==t)
			return true;
		Node<T> parent = getParent();
		if(parent==null)
			return false;
		return parent.isDescendant(t);
	}
	
	public boolean isAncestor(Node<T> t)
	{
		if(t==null)
			return false;
		return t.isDescendant(this);
	}
	
	/**
	 * Requires a shared non-null parent, so a node counts as its own sibling and roots never do.
	 */
	public boolean isSibling(Node<T> t)
	{
		if(t==null)
			return false;
		if((getParent()==t.getParent())&&(getParent()!=null))
			return true;
		return false;
	}
	
	public int getFiltedChildrenNo()
	{
		int cnt = 0;
		if(children==null)
			return 0;
		for(int i=0; i<children.size(); i++)
		{
			if(children.get(i).getFiltered()>0)
				cnt++;
		}
		return cnt;
		
	}
	
	public List<Node<T>> getDescendantList(Node<T> t, boolean bDrill)
	{
		if(t==null)
			return null;
		ArrayList<Node<T>> c = new ArrayList<Node<T>>();
		walk(t, c, bDrill);
		return c;
	}
	
	/**
     * Recursively visit each element in the tree.
     * 
     * @param list
     */
    private void walk(Node<T> element, List<Node<T>> list, boolean bDrill) {
    
    	// Pre-order traversal. A collapsed node is itself added even when its children are
    	// skipped.
    	list.add(element);
    	
    	if(!bDrill) {
    		if(element.isCollapsed())
    			return;
    	}

        for (Node<T> cld : element.getChildren()) {
        	
            walk(cld, list, bDrill);
        
        }
        
    }
    
    public Node<T> getLastChild()
    {
    	List<Node<T>> c = getChildren();
		if(c==null)
			return null;
		if(c.size()<=0)
			return null;
		Node<T> t = c.get(c.size()-1);
		return t;
    }
    
    public Node<T> getLastChildFiltered()
    {
    	int i = 0;
    	List<Node<T>> c = getChildren();
		if(c==null)
			return null;
		for(i=c.size()-1; i>=0;i--)
		{
			if(c.get(i).getFiltered()>0)
				return c.get(i);
		}
		return null;
    }
    
    /**
     * For example, a collapsed node with children and data "src" gives "+src"; a leaf gives "
     * src".
     */
    public String toDisp()
    {
    	T pt = getData();
    	String temp = "";
    	if(pt!=null)
    		temp = pt.toString();
    	String res = "";
    	if(getNumberOfChildren()>0)
    	{
    		if(isCollapsed())
    		{
    			res+="+";
    		}
    		else
    		{
    			res+="-";
    		}
    	}
    	else
    	{
    		res+=" ";
    	}
    	res+=temp;
    	return res;
    }
    
    /**
     * Returns start for a leaf, otherwise the largest value among children called with start+1. A
     * root with a two-node chain below it gives getDepth(0) = 2.
     */
    public int getDepth(int start) {
    	
    	if(getChildren() == null)
    		return start;
    	if(getChildren().size() == 0)
    		return start;
    	
    	int max = -1;
    	for (Node<T> cld : getChildren()) {
        	
    		int l = cld.getDepth(start+1);
    		if(l>max)
    			max = l;
        
    	}
    	
    	return max;
    }
    
    /**
     * Example: start 0, max 1 and a three-node chain put the grandchild at 2 > 1, so the result is
     * true.
     */
    public boolean isTooDeep(int start, int max) {
    	
    	if(start>max)
    		return true;
    	
    	for (Node<T> cld : getChildren()) {
        	
    		if(cld.isTooDeep(start+1,max))
    			return true;
        
    	}
    	
    	return false;
    }
    
    /**
     * this.getLevel() plus t's node-count depth must not exceed maxlevel. For example, level 1
     * plus depth 2 with maxlevel 3 is allowed.
     */
    public boolean canAddAsChild(Node<T> t, int maxlevel)
    {
    	if(t==null)
    		return false;
    	if((this.getLevel()) >= maxlevel)
    		return false;
    	if((this.getLevel()+t.getDepth())>maxlevel)
    		return false;
    	return true;
    }
    
}
