/*
 * Finds the dialog and program files under a base folder that use a key word, then reports them
 * through SFIToolkit. ckKey stores the base path and a fresh map in static fields. traverseFolder
 * then walks the tree and calls readDlgFile on each .dlg and .idlg file, and on .ado and .class
 * files when enabled; each match goes into m_dlgMap with its type code 0 to 3. printResults sorts
 * the map and prints each type in its own section. For .idlg hits it uses DlgFile to follow
 * INCLUDE lines upward, building chains from the included file to the .dlg files that finally pull
 * it in.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class DlgKeyCheck {
	/**
	 * Maps each matching file path to its type code: 0 dlg, 1 idlg, 2 ado, 3 class.
	 */
	static Map<String,Integer> m_dlgMap;
	/**
	 * Root folder for both the key search and every INCLUDE search made through DlgFile.getParent.
	 */
	static String basepath;
	static DlgFile idlgfile;
	/**
	 * Returns 0 when the walk completes, the first nonzero code from a nested walk or from
	 * readDlgFile as soon as it occurs, and 198 when the path does not exist. A path naming a
	 * single file is checked by itself.
	 */
	private static int traverseFolder(String path, String keyword, boolean checkado, boolean checkclass)
	{
		int rc = 0;
		String filename=null;   
		String fileext=null;   
		final	File file = new File(path);
		if (file.exists()) { 
			if (file.isDirectory()) {
				final	File[] files = file.listFiles();
				if (files.length == 0) {
					return 0; 
				} else { 
					for (final	File child : files) {
						if(child.isDirectory())
						{
							rc = traverseFolder(child.getAbsolutePath(),keyword,checkado, checkclass); 
							if(rc>0) 
								return rc;	
						}
						else
						{
							filename=child.getName();
							// The extension is everything after the first dot, so "a.dlg" gives
							// "dlg" but "a.b.dlg" gives "b.dlg" and matches no type; a name with
							// no dot yields the whole name.
							fileext=filename.substring( filename.indexOf(".")+1);
							if(fileext.equals("dlg"))
							{
								rc = readDlgFile(child.getAbsolutePath(),keyword,0);
								if(rc>0)
									return rc;
							}
							if(fileext.equals("idlg"))
							{	
								rc = readDlgFile(child.getAbsolutePath(),keyword,1);
								if(rc>0)
									return rc;
							}
							// ado and class files are read only when their flag is set, while dlg
							// and idlg files always are.
							if(checkado)
							{
								if(fileext.equals("ado"))
								{	
									rc = readDlgFile(child.getAbsolutePath(),keyword,2);
									if(rc>0)
										return rc;
								}
							}
							if(checkclass)
							{
								if(fileext.equals("class"))
								{	
									rc = readDlgFile(child.getAbsolutePath(),keyword,3);
									if(rc>0)
										return rc;
								}
							}
						}
					}
				}
			} else { 
				filename=file.getName();
				fileext=filename.substring( filename.indexOf(".")+1);
				if(fileext.equals("dlg"))
				{
					rc = readDlgFile(file.getAbsolutePath(),keyword,0);
					if(rc>0)
						return rc;
				}
				 if(fileext.equals("idlg"))
				{	
					rc = readDlgFile(file.getAbsolutePath(),keyword,1);
					if(rc>0)
						return rc;
				}
				if(checkado)
				{
					if(fileext.equals("ado"))
					{	
						rc = readDlgFile(file.getAbsolutePath(),keyword,2);
						if(rc>0)
							return rc;
					}
				}
				if(checkclass)
				{
					if(fileext.equals("class"))
					{	
						rc = readDlgFile(file.getAbsolutePath(),keyword,3);
						if(rc>0)
							return rc;
					}
				}
			}
		}
		else
		{
			// 198 is the code ckKey turns into its read-error message.
			return 198;
		}
		return 0;     
	}

	/**
	 * Records filepath under filetype when some line holds the key as a whole word, stopping at
	 * the first such line. Returns 0 both after a match and when nothing matched, and 198 when the
	 * path is not a file or reading throws.
	 */
	private static int readDlgFile(String filepath, String keyword,int filetype){
		int index=0;
		try {
				final	File file = new File(filepath);
				if ( file.isFile() && file.exists()) { 
					final	InputStreamReader read = new InputStreamReader(new FileInputStream(file));
					final	BufferedReader bufferedReader = new BufferedReader(read);
					String lineTxt = null;
					while((lineTxt = bufferedReader.readLine()) != null){
						lineTxt=lineTxt.trim();
						// Only the first occurrence in each trimmed line is tested. It must follow
						// a space or tab, so a key at line start never counts, and be followed by
						// the line end, a space, a tab, a double quote or ')'. For key "abc", "x
						// abc)" matches while "xabc" and "x abcd" do not.
						index=lineTxt.indexOf(keyword);
						if(index>=0 && index >0 && (lineTxt.charAt(index-1)==' ' || lineTxt.charAt(index-1)=='\t'))
						{
							if(index+keyword.length()==lineTxt.length())
							{
								m_dlgMap.put(filepath,filetype);
								break;
							}
							if(lineTxt.charAt(index+keyword.length())==' ' || lineTxt.charAt(index+keyword.length())=='\t' || lineTxt.charAt(index+keyword.length())=='"' || lineTxt.charAt(index+keyword.length())==')')
							{
								m_dlgMap.put(filepath,filetype); 
								break;
							}
						}
					}
					read.close();
				}
				else
				{
					return 198;
				}
			} catch (final	Exception e) {
				return 198;	
			}
			return 0;
		}
	/**
	 * Searches for files that INCLUDE a given name. parent gathers the full paths of direct
	 * includers; parentDetail gathers " ---> "-joined chains of short names, where a trailing ';'
	 * marks a chain ending at a .dlg file or at a file nothing includes.
	 */
	static class DlgFile
	{
		String filename;
		Vector<String> parent; 
		Vector<String> parentDetail; 
		DlgFile(String filename)
		{
			this.filename=filename;
			parent =new Vector<String>();
			parentDetail =new Vector<String>();
		}
		/**
		 * Returns 1 when the word right after "INCLUDE" equals keyword, else 0; a line without the
		 * keyword anywhere returns 0 at once.
		 */
		public int isIncludeFile(String str,String keyword) throws IOException{
			int beginIndex=0;
			int endIndex1=0;
			int endIndex2=0;
			String subKey=null;
			if (str.indexOf(keyword)<0)
			{	
				return 0;
			}
			beginIndex=str.indexOf("INCLUDE");
			
			// Skips the seven letters of INCLUDE. When both a space and a tab follow, the text is
			// cut at whichever comes first: for "abc def", a tab and "x", the space is at 3 and
			// the tab at 7, leaving "abc". With only one kind of whitespace present, no cut is
			// made.
			subKey=str.substring(beginIndex+7).trim();
			endIndex1=subKey.indexOf("\t");
			endIndex2=subKey.indexOf(" ");
			
			if(endIndex2>=0 && endIndex1>endIndex2)
			{
				subKey=subKey.substring(0,endIndex2).trim();
			}
			if(endIndex1>=0 && endIndex2>endIndex1)
			{
				subKey=subKey.substring(0,endIndex1).trim();
			}
			if(subKey.equals(keyword))
			{
				return 1;
			}
			return 0;
		}
		/**
		 * Walks path as traverseFolder does, but only for dlg and idlg files, passing each to
		 * parseInclude so matching includers collect in parent; returns 198 for a missing path, or
		 * the first nonzero code from below.
		 */
		public int parseAllFiles(String path, String keyword){
			int rc = 0;
			String filename=null;   
			String fileext=null;   
			final	File file = new File(path);
			if (file.exists()) { 
				if (file.isDirectory()) {
					final	File[] files = file.listFiles();
					if (files.length == 0) {
						return 0; 
					} else { 
						for (final	File child : files) {
							if(child.isDirectory())
							{
								rc = parseAllFiles(child.getAbsolutePath(),keyword); 
								if(rc>0) 
									return rc;	
							}
							else
							{
								filename=child.getName();
								fileext=filename.substring( filename.indexOf(".")+1);
								if(fileext.equals("dlg"))
								{
									rc = parseInclude(child.getAbsolutePath(),keyword);
									if(rc>0)
										return rc;
								}
								if(fileext.equals("idlg"))
								{
									rc = parseInclude(child.getAbsolutePath(),keyword);
									if(rc>0)
										return rc;
								}
							}
						}
					}
				} else { 
					filename=file.getName();
					fileext=filename.substring( filename.indexOf(".")+1);
					if(fileext.equals("dlg"))
					{
						rc = parseInclude(file.getAbsolutePath(),keyword);
						if(rc>0)
							return rc;
					}
					if(fileext.equals("idlg"))
					{
						rc = parseInclude(file.getAbsolutePath(),keyword);
						if(rc>0)
							return rc;
					}
				}
			}
			else
			{
				return 198;
			}
			return 0;     
		}
		/**
		 * Adds filepath to parent when any INCLUDE line names keyword, stopping at the first such
		 * line; returns 198 if the path is not a file or reading fails.
		 */
		public int parseInclude(String filepath, String keyword){
			try {
					final	File file = new File(filepath);
					if ( file.isFile() && file.exists()) { 
						final	InputStreamReader read = new InputStreamReader(new FileInputStream(file));
						final	BufferedReader bufferedReader = new BufferedReader(read);
						String lineTxt = null;
						while((lineTxt = bufferedReader.readLine()) != null){
							if(lineTxt.indexOf("INCLUDE")>=0)
							{
								if(isIncludeFile(lineTxt,keyword)>0) 
								{
									// The contains check stops a file from being listed twice when
									// searches repeat on the same object.
									if(!parent.contains(filepath)) 
										parent.add(filepath);
									break;
								}
							}
						}
						read.close();
					}
					else
					{
						return 198;
					}
				} catch (final	Exception e) {
					return 198;		
				}
				return 0;
			}
			public void getParent(String fname)
			{
				// Strips .idlg from the short name to get the INCLUDE target, so only an .idlg
				// name yields a non-empty key; results accumulate in parent.
				parseAllFiles(basepath, getIncludename(fname, 1));
			}
			// a chain ending in ';' has reached a file that no other file includes
			public boolean isDone()
			{
				// An empty parentDetail also counts as done.
				boolean b=true;
				String filenames;
				int i=0;
				for(i=0;i<parentDetail.size();i++)
				{
					filenames=parentDetail.get(i);
					if(filenames.charAt(filenames.length()-1)!=';')
					{
						b=false;
						break;
					}
				}
				return b;
			}
			/**
			 * The first call fills parentDetail from fname's direct includers: a .dlg includer
			 * closes its chain with ';', while an .idlg includer leaves it open and recurses.
			 * Later calls find parentDetail non-empty and extend each open chain by the includers
			 * of its last file, until isDone. Example: x.idlg included by y.idlg, which z.dlg
			 * includes, first gives "x.idlg ---> y.idlg", then the recursion replaces it with
			 * "x.idlg ---> y.idlg ---> z.dlg;".
			 */
			public void getParentDetail(String fname)
			{
				int i=0;
				int pcount=0;
				String tmpname=null;
				String tmppath=null;
				String lastfile=null;
				pcount=parentDetail.size();
				if(pcount==0)
				{
					getParent(fname);
					pcount=parent.size();
					// With no includer at all, the result is a single closed chain holding just
					// fname.
					if(pcount==0) 
					{
						tmppath=getFileShortname(fname);
						tmppath+=";";
						parentDetail.add(tmppath);
					}
					else
					{
						for(i=0;i<pcount;i++)
						{
							tmpname=parent.get(i);
							if(tmpname.indexOf(".idlg")<0) 
							{
								tmppath=getFileShortname(fname);
								tmppath+=" ---> ";
								tmppath+=getFileShortname(tmpname);
								tmppath+=";";
								parentDetail.add(tmppath);
							}
							else
							{
								tmppath=getFileShortname(fname);
								tmppath+=" ---> ";
								tmppath+=getFileShortname(tmpname);
								parentDetail.add(tmppath);
								// parentDetail is now non-empty, so this call takes the extend
								// branch for the open chain just added.
								getParentDetail(fname);
							}
						}
					}
				}
				else
				{
					if(isDone()) 
					{
						return;
					}
					else
					{
						for(i=0;i<parentDetail.size();i++)
						{
							tmpname=parentDetail.get(i);
							if(tmpname.charAt(tmpname.length()-1)!=';')
							{
								String[] files=tmpname.split(" ---> ");
								String ctmpname=null;
								lastfile=files[files.length-1];
								// getParent uses only this path's short name, so the includer is
								// searched for across all of basepath whatever subfolder held it.
								lastfile=basepath+"/"+lastfile;
								DlgFile cdlg=new DlgFile(lastfile);
								cdlg.getParent(lastfile);
								Vector<String> cparent=cdlg.parent;
								if(cparent.size()==0)
								{
									// The last file has no includer, so the chain is closed as it
									// stands.
									tmpname=tmpname+";";
									parentDetail.set(i,tmpname);
								}
								else
								{
									// The open chain is replaced by one extension per includer.
									// Stepping i back makes the loop visit the entry that shifted
									// into its slot, and the appended extensions are reached later
									// because the loop rereads the size.
									parentDetail.remove(i--);
									for(int j=0;j<cparent.size();j++)
									{
										ctmpname=cparent.get(j);
										if(ctmpname.indexOf(".idlg")<0) 
										{
											tmppath=tmpname;
											tmppath+=" ---> ";
											tmppath+=getFileShortname(ctmpname);
											tmppath+=";";
											parentDetail.add(tmppath);
										}
										else
										{
											tmppath=tmpname;
											tmppath+=" ---> ";
											tmppath+=getFileShortname(ctmpname);
											parentDetail.add(tmppath);
											getParentDetail(fname);
										}
									}
								}
							}
						}
					}
				}
				return;
			}
		}
	/**
	 * Builds the chains for one .idlg path with a fresh DlgFile, stored in idlgfile, and returns
	 * its parentDetail.
	 */
	private static Vector<String> getIDlgParent(String filename)
	{
		Vector<String> parentDetail=new Vector<String>();
		idlgfile=new DlgFile(filename);
		idlgfile.getParentDetail(filename);
		parentDetail= idlgfile.parentDetail;
		return parentDetail;
	}
	private static String getFileShortname(String fname){
		String shortname=null;
		final	File file = new File(fname);
		shortname=file.getName();
		return shortname;
	}
	/**
	 * Cuts the short name at the first occurrence of the extension for type 0 dlg, 1 idlg, 2 ado
	 * or 3 class, returning "" when that extension is absent; any other type returns the whole
	 * short name. Example: "z.dlg;" with type 0 gives "z", so chain ends marked with ';' still
	 * resolve.
	 */
	private static String getIncludename(String fname,int type){
		String include="";
		include=getFileShortname(fname);
		if(type==0)
		{
			if(include.indexOf(".dlg")<0)
				return "";
			include=include.substring(0,include.indexOf(".dlg"));
		}
		else if(type==1)
		{
			if(include.indexOf(".idlg")<0)
				return "";
			include=include.substring(0,include.indexOf(".idlg"));
		}
		else if(type==2)
		{
			if(include.indexOf(".ado")<0)
				return "";
			include=include.substring(0,include.indexOf(".ado"));
		}
		else if(type==3)
		{
			if(include.indexOf(".class")<0)
				return "";
			include=include.substring(0,include.indexOf(".class"));
		}
		return include;
	}

	/**
	 * Prints one section per file type, holding each to nlimit printed lines unless nlimit is -1,
	 * then a summary. suppress records whether any line was held back.
	 */
	private static void printResults(int nlimit, String key, boolean checkado, boolean checkclass)
	{
		int dlgcount=0;
		int true_dlgcount=0;
		int idlgcount=0;
		int true_idlgcount=0;
		int adocount=0;
		int classcount=0;
		Vector<String> m_aff=new Vector<String>();
		String dlg=null;
		String cparent=null; 
		String lastfile=null; 
		String includename=null;
		boolean suppress=false;
		int filetype=-1;
		List<Map.Entry<String, Integer>> outKeys = new	ArrayList<Map.Entry<String, Integer>>(m_dlgMap.entrySet());
			Collections.sort(outKeys, new	Comparator<Map.Entry<String, Integer>>() {

				@Override
				public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
					return o1.getKey().toString().compareTo(o2.getKey().toString());
				}
			});
			// Collections.sort is stable, so sorting by path and then by type code leaves entries
			// grouped as dlg, idlg, ado, class, with paths in order within each group. Codes are
			// compared as strings, which orders the single digits 0 to 3 correctly.
			Collections.sort(outKeys, new	Comparator<Map.Entry<String, Integer>>() {

				@Override
				public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
					return o1.getValue().toString().compareTo(o2.getValue().toString());
				}
			});
		for(int i=0;i<outKeys.size();i++)
		{
			dlg=outKeys.get(i).getKey();
			filetype=outKeys.get(i).getValue();
			if(filetype==1)
			{	
				if(idlgcount==0)
				{
					// DLG entries sort first, so a nonzero DLG count means that section was
					// printed and needs a separating blank line.
					if(true_dlgcount!=0)SFIToolkit.display("\n");
					SFIToolkit.display("---------------------------------------------------------------------------\n");
					SFIToolkit.display("IDLG files contain input key: \n");
					SFIToolkit.display("---------------------------------------------------------------------------\n");
				}
				true_idlgcount++;
				// idlgcount counts chain lines printed, not files, so the limit spans all .idlg
				// files: with nlimit 3 and two chains per file, the first file prints 2 chains and
				// the second prints 1.
				Vector<String> parentDetail=getIDlgParent(dlg);
				if(nlimit==-1||idlgcount<nlimit)
				{
					for(int j=0;j<parentDetail.size();j++)
					{
						if(j==0)
						{
							SFIToolkit.display(dlg);
							SFIToolkit.display("\n");
							SFIToolkit.display("Parent files: ");
							SFIToolkit.display("\n");
						}
						cparent=parentDetail.get(j);
						if(nlimit==-1||idlgcount<nlimit)
						{
							String[] files=cparent.split(" ---> ");
							lastfile=files[files.length-1];

							includename=getIncludename(lastfile, 0);
							SFIToolkit.display("    ");
							SFIToolkit.display(cparent);
							SFIToolkit.display("  ({dialog "+  includename +":db}, " 
						        +"{stata \"viewsource "+ includename + ".dlg" +"\":source})"	);
							SFIToolkit.display("\n");
							idlgcount++;
						}
						if(j==parentDetail.size()-1)
							SFIToolkit.display("\n");
					}
					if(nlimit!=-1&&idlgcount>=nlimit)
					{
						suppress=true;
					}
				}
				// Every chain, printed or not, adds the dialog name at its end to the affected
				// list, once per name.
				for(int j=0;j<parentDetail.size();j++)
				{
					cparent=parentDetail.get(j);
					String[] files=cparent.split(" ---> ");
					lastfile=files[files.length-1];
					includename=getIncludename(lastfile, 0);
					if(!m_aff.contains(includename))
					m_aff.add(includename);
				}
			}
			else if(filetype==0)
			{
				if(dlgcount==0)
				{
					SFIToolkit.display("---------------------------------------------------------------------------\n");
					SFIToolkit.display("DLG files contain input key: \n");
					SFIToolkit.display("---------------------------------------------------------------------------\n");
				}
				true_dlgcount++;
				// DLG entries are counted twice: dlgcount counts printed lines and is checked
				// against nlimit, while true_dlgcount counts all entries for the summary.
				includename=getIncludename(getFileShortname(dlg), 0);
				m_aff.add(includename);
				if(nlimit!=-1&&dlgcount>=nlimit)
				{
					suppress=true;
				}
				else
				{
					SFIToolkit.display(dlg);
					SFIToolkit.display("  ({dialog "+  includename +":db}, " 
				        +"{stata \"viewsource "+ getFileShortname(dlg) +"\":source})" );
					SFIToolkit.display("\n");
					dlgcount++;
				}
			} 
			else if(filetype==2)
			{
				if(checkado)
				{	
					if(adocount==0)
					{
						SFIToolkit.display("---------------------------------------------------------------------------\n");
						SFIToolkit.display("ADO files contain input key: \n");
						SFIToolkit.display("---------------------------------------------------------------------------\n");
					}
					includename=getIncludename(getFileShortname(dlg), 2);
					m_aff.add(includename);
					// adocount grows whether or not the line prints, so it serves both for the
					// limit and for the summary total.
					if(nlimit!=-1&&adocount>=nlimit)
					{
						suppress=true;
					}
					else
					{
						SFIToolkit.display(dlg);
						SFIToolkit.display("  ({stata \"viewsource " + getFileShortname(dlg) + "\":source})");
						SFIToolkit.display("\n");
					}
					adocount++;
				} 
			}
			else
			{
				// Entries with code 3 land here; the class count likewise grows past the limit.
				if(checkclass && classcount==0)
				{
					SFIToolkit.display("---------------------------------------------------------------------------\n");
					SFIToolkit.display("CLASS files contain input key: \n");
					SFIToolkit.display("---------------------------------------------------------------------------\n");
				}
				includename=getIncludename(getFileShortname(dlg), 3);
				m_aff.add(includename);
				if(nlimit!=-1&&classcount>=nlimit)
				{
					suppress=true;
				}
				else
				{
					SFIToolkit.display(dlg);
					SFIToolkit.display("  ({stata \"viewsource " + getFileShortname(dlg) + "\":source})");
					SFIToolkit.display("\n");
				}
				classcount++;
			}
		}
		if(suppress)
			{
				SFIToolkit.display("---------------------------------------------------------------------------\n");
				SFIToolkit.display("Note: output suppressed, click {stata \"checkkey "+ key+", all\":"+"detail} to show all output\n");
			}
		SFIToolkit.display("\n");
		SFIToolkit.display("---------------------------------------------------------------------------\n");
		SFIToolkit.display("Summary report: \n");
		SFIToolkit.display("Total of DLG files: ");
		SFIToolkit.display(String.valueOf(true_dlgcount) + "\n");
		SFIToolkit.display("Total of IDLG files: ");
		SFIToolkit.display(String.valueOf(true_idlgcount) + "\n");

		if(checkado)
		{
			SFIToolkit.display("Total of ADO files: ");
			SFIToolkit.display(String.valueOf(adocount) + "\n");
		}
		if(checkclass)
			{
			SFIToolkit.display("Total of CLASS files: ");
			SFIToolkit.display(String.valueOf(classcount) + "\n");
			}
		SFIToolkit.display("Total files affected: ");
		// The affected total is m_aff's size: IDLG chain ends are added only when new, but DLG,
		// ADO and CLASS names are added each time.
		SFIToolkit.display(String.valueOf(m_aff.size()) + "\n");
		SFIToolkit.display("---------------------------------------------------------------------------\n");
	}
	/**
	 * Expects exactly five arguments: base path, key, limit, ado flag and class flag; any other
	 * count returns 198. A flag of "0" turns that type off and any other value turns it on. An
	 * empty limit means no limit (-1). Any nonzero walk result is reported as a read error and
	 * returns 198; otherwise the results print and 0 returns.
	 */
	public static int ckKey(String args[]) {
		String adobase=null;
		String srckey=null;
		String limit=null;
		int	nlimit=0;
		int rc=0;
		String cado=null;
		String cclass=null;
		boolean checkado=true;
		boolean checkclass=true;
		if(args.length!=5)
			{
			SFIToolkit.error("syntax error\n");
			return 198;
			}
		adobase=args[0];
		srckey=args[1];
		limit=args[2];
		cado=args[3];
		cclass=args[4];
		// A fresh map on each call keeps hits from earlier searches out of this report.
		m_dlgMap = new HashMap<String, Integer>();
		basepath=adobase;
		if(cado.equals("0"))
			{
			checkado=false;
			}
		else
			{
			checkado=true;
			}
		if(cclass.equals("0"))
			{
			checkclass=false;
			}
		else
			{
			checkclass=true;
			}
		rc=traverseFolder(basepath,srckey,checkado,checkclass);
		if(rc!=0)
		{
			SFIToolkit.error("read dialog file error\n");
			return 198;
		}
		if(!limit.equals(""))
		{
			nlimit=Integer.parseInt(limit);
		}
		else
		{
			nlimit=-1;
		}
		printResults(nlimit,srckey,checkado,checkclass);
		return 0;
	}

}
