package com.fendanex.projmanager;

import java.util.Comparator;

public class ProjItemCompare implements Comparator<ProjItem> {
	
	//sort folders before file with same name
	public int compare(ProjItem arg0, ProjItem arg1) {
		
		// Different types sort by descending code: solution, project, folder, then file.
		if(arg0.getType() == arg1.getType())
			return arg0.getName().compareToIgnoreCase(arg1.getName());
		else
			return arg1.getType() - arg0.getType();
	}

}
