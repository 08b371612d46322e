package com.fendanex.projmanager;

import java.util.Comparator;

public class ProjNodeCompare implements Comparator<Node<ProjItem>> {

	//sort folders before file with same name
	//first use data
	public int compare(Node<ProjItem> o1, Node<ProjItem> o2) {
		// Ordering depends only on the items' data, not on node position.
		int res = (new ProjItemCompare()).compare(o1.getData(), o2.getData());
		return res;
	}

}
