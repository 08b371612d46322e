/*
 * Checks resource keys declared in one or more key=value files against the places those keys are
 * referenced in dlg, idlg, ado and class files, then reports referenced keys that were never
 * declared and declared keys that were never referenced. ckRsrc parses eight string arguments,
 * rebuilds the two shared static maps, loads every key file, walks the source tree and finally
 * prints or writes the reports. Declared keys live in m_keyMap with a "fileIndex;useCount" value
 * whose count rises on each matching reference, while references matching nothing are tallied in
 * m_outMap under "filename: key". Failures return 198 and success returns 0.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DlgResourceCheck {
	/**
	 * Maps each declared key to "fileIndex;useCount", where fileIndex is the zero-based position
	 * of its key file in the list; a key declared again in a later file is overwritten with that
	 * file's index and a count of 0.
	 */
	static Map<String, String> m_keyMap;
	/**
	 * Counts references that matched no declared key, keyed by "filename: key", so the same
	 * missing key in two files is tallied separately.
	 */
	static Map<String, Integer>  m_outMap;
	/**
	 * Splits a semicolon-separated value and parses the part at index: for "2;5", index 0 gives 2
	 * and index 1 gives 5, while an index past the last part gives 0.
	 */
	private static int getValueByIndex(String value, int index) {
		
		int val = 0;
		String[] vals = value.split(";");
		for(int i = 0; i < vals.length; i++)
		{
			if (i == index){
				val = Integer.parseInt(vals[i]);
				 return  val;
			}
		}
	    return val;
	}
	/**
	 * Loads one key file under file index index. A line is a declaration when it has an equals
	 * sign after its first character and does not start with #; the trimmed text before the first
	 * equals sign is the key, so " OK_LABEL = Ok" at index 1 stores OK_LABEL as "1;0". Returns 0
	 * on success, 198 when the path is not a file or reading throws.
	 */
	private static int loadKeys(String filePath, int index){
		
		try {
			File file = new File(filePath);
			String tmp = null;
            if(file.isFile() && file.exists()){ //check whether the file is existed
                InputStreamReader read = new InputStreamReader(new FileInputStream(file));
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while((lineTxt = bufferedReader.readLine()) != null){
                    if (lineTxt.indexOf("=") > 0 && ! lineTxt.startsWith("#")){
                    	tmp = index + ";" + 0;
						m_keyMap.put(lineTxt.substring(0, lineTxt.indexOf("=")).trim(), tmp) ;										
                    }
                }
                read.close();
                return 0;
            }else{
            	SFIToolkit.error("file not found\n");
            	return 198;
            }
          } catch (Exception e) {
			SFIToolkit.error("read error");
			return 198;
          }		


	}
	
    /**
     * Finds keyword in one line and records the key after it, recursing on the remaining text for
     * further occurrences; filename and lineCount only label output. Every return path yields 0,
     * so each rc >= 0 test after a recursive call always returns, leaving the rest of the line to
     * that call.
     */
    private static int getKeysFromString(String filename, String text, String keyword, int lineCount) throws IOException
    {
    	 String subKey = null;
    	 String trueKey = null;
    	 String outKey = null;
    	 String tmp = null;
    	 int beginIndex = 0;
    	 int lastIndex = 0;
    	 int endIndex = 0;
    	 int count = 0;
    	 int quoteIdx, parenIdx,commaIdx, slashIdx, outKeyCount = 0;
    	 int rc = 0;

    	 
    	 // The forms resource dlg, resource style, resource followed by a quote, and resource
    	 // ui_ex are collapsed to the bare word resource before any search.
    	 if (text.indexOf("resource dlg") >= 0)
    	 {
    		 text = text.replaceAll("resource dlg", "resource");
    	 }
    	 if(text.indexOf("resource style") >= 0)
    	 {
    		 text = text.replaceAll("resource style", "resource");
    	 }
    	 if(text.indexOf("resource \"") >= 0)
    	 {
    		 text = text.replaceAll("resource \"", "resource");
    	 }
    	 if(text.indexOf("resource ui_ex") >= 0)
    	 {
    		 text = text.replaceAll("resource ui_ex", "resource");
    	 }
    	 // Lines without keyword, and lines whose trimmed text starts with //, yield no keys.
    	 if (text.indexOf(keyword) < 0)
    	 {
    		 return 0;
    	 }
    	 if (text.trim().startsWith("//"))
    	 {
    		return 0;
    	 }
    	 // With a custom keyword, matching text is echoed with its file name and line number.
    	 if(!keyword.equals("resource"))
    	 {
    		 SFIToolkit.display(filename + ": " + text + "  (lines: " + lineCount + ") \n");
    	 }
    	 beginIndex= text.indexOf(keyword);
    	 subKey = text.substring(beginIndex);
    	 tmp = subKey.substring(keyword.length());
    	 // When the keyword is glued to a following non-blank character, as in resources, this
    	 // occurrence is skipped and the text after it is searched again; with no further
    	 // occurrence the line yields nothing.
    	 if(tmp.trim().length()!=0 && String.valueOf(tmp.charAt(0)).trim().length()!=0)
    	 {
    		 rc = getKeysFromString(filename, tmp.trim(), keyword, lineCount);
     	     if (rc >= 0) return rc;    	  	 
    	 }
    	 subKey = subKey.substring(keyword.length()).trim();
    	 if(subKey.equals(""))
    	 {
    		 SFIToolkit.display(filename + ": " + text + "  (lines: " + lineCount + ") \n");
    		 SFIToolkit.display("Note: no resource key is specified here, please check that.\n");
    		 return 0;
    	 }
    	 // Without a quote, closing parenthesis, comma or slash, the key is the first
    	 // space-delimited word: "OK_LABEL more" gives OK_LABEL and leaves " more" for the later
    	 // keyword check.
    	 if(subKey.indexOf("\"")<0 && subKey.indexOf(")")<0 && subKey.indexOf(",")<0 && subKey.indexOf("/")<0)
    	 {
    		 trueKey = subKey.trim();
    		 lastIndex = trueKey.indexOf(" ");
    		 if (lastIndex >= 0 )
    		 {
    			 trueKey = trueKey.substring(0, lastIndex);    			   			 
    		 }
    		 if (trueKey.equals(subKey.trim()))
    		 {
    			 subKey = "";   			 
    		 }
    		 else {
    			 subKey = subKey.substring(lastIndex);    			 
    		 }
    		 // A declared key keeps its file index and gets its count raised, so "1;3" becomes
    		 // "1;4".
    		 if (m_keyMap.containsKey(trueKey))
    		 {
    			 count = getValueByIndex(m_keyMap.get(trueKey).toString(), 1);
    			 count = count + 1;
    			 tmp = getValueByIndex(m_keyMap.get(trueKey).toString(), 0) + ";" + count;
    			 // replace the element`s value
    			 m_keyMap.put(trueKey, tmp);
    		 }
    		 else
    		 {
    			 char beginChar = trueKey.charAt(0);
    			 // An undeclared key starting with a lowercase ASCII letter (codes 97 to 122) is
    			 // not recorded; any other undeclared key is tallied in m_outMap.
    			 if (beginChar >= 97 && beginChar <= 122)
    			 {
    				
    			 }
    			 else
    		     {
    				 outKey = filename + ": " + trueKey;
    	    		 if (m_outMap.containsKey(outKey))
    	    		 {
    	    			 outKeyCount = Integer.parseInt(m_outMap.get(outKey).toString());
    	    			 outKeyCount = outKeyCount + 1;
    	    			 m_outMap.put(outKey, outKeyCount);    	    					 
    	    		 }
    	    		 else
    	    		 {
    	    			 m_outMap.put(outKey, 1);
    	    		 }    				 
    		    }
    		 }
    		 if (subKey.equals("")) return 0;
    		 // Only leftover text that still contains keyword is scanned again.
    		 if(subKey.indexOf(keyword) >=0)
    		 {
    			 rc = getKeysFromString(filename, subKey.trim(), keyword, lineCount);
    		     if (rc >= 0) return rc;     			 
    		 }
    	 }
    	 else
    	 {
	    	 // Here the key ends at a delimiter chosen from the first quote, closing parenthesis,
	    	 // comma and slash: a lone delimiter is used directly, and mixed cases pass through
	    	 // the ordered rules below, where a later matching rule overrides an earlier one. For
	    	 // KEY) "x" the parenthesis at 3 precedes the quote at 5, so endIndex is 3 and the key
	    	 // is KEY.
	    	 quoteIdx = subKey.indexOf("\"");
	    	 parenIdx = subKey.indexOf(")");
	    	 commaIdx = subKey.indexOf(",");
	    	 slashIdx = subKey.indexOf("/");
	    	 if (quoteIdx >= 0 && parenIdx < 0 && commaIdx < 0 && slashIdx < 0)
	    	 {
	    		 endIndex = subKey.indexOf("\"");
	    	 }
	      	
	    	 else if (quoteIdx < 0 && commaIdx < 0 && slashIdx < 0 && parenIdx >=0 )
	    	 {
	    		endIndex = subKey.indexOf(")");
	    	 }
	    	 else if (quoteIdx < 0 && parenIdx < 0 && slashIdx < 0 && commaIdx >= 0 )
	    	 {
	    		 endIndex = subKey.indexOf(",");
	    	 }
	    	 else if (quoteIdx < 0 && parenIdx < 0 && commaIdx < 0 && slashIdx >= 0 )
	    	 {
	    		 endIndex = subKey.indexOf("/");
	    	 }
	    	 else 
	    	 {
	    		 if (quoteIdx > parenIdx && commaIdx < 0 && slashIdx < 0)
	    		 {
		    		 endIndex = subKey.indexOf(")");	    			 
	    		 }		    	 
		    	else 
		    	{
		    		endIndex = subKey.indexOf("\"");
		    	}
	    		// With no quote, a comma before the parenthesis or slash wins: KEY, x) gives
	    		// endIndex 3.
	    		if ((parenIdx > commaIdx || slashIdx > commaIdx) && quoteIdx < 0)
	    		{
	    			endIndex = subKey.indexOf(",");
	    		}
	    		if (quoteIdx > commaIdx && parenIdx < 0 & slashIdx < 0)
	    		{
	    			endIndex = subKey.indexOf(",");	    			
	    		}
	    		if (slashIdx > parenIdx && quoteIdx < 0 && commaIdx < 0)
	    		{
	    			endIndex = subKey.indexOf(")");
	    		}
	    		if (slashIdx > parenIdx && quoteIdx > parenIdx && commaIdx < 0)
	    		{
	    			endIndex = subKey.indexOf(")");	    			
	    		}
	    		if (slashIdx > quoteIdx && parenIdx < 0 && commaIdx < 0)
	    		{
	    			endIndex = subKey.indexOf("\"");	    			
	    		}
	    	 }
	    	 
	    	 // A rule can leave endIndex at -1, as with KEY) x, where the quote rule sets -1 and
	    	 // no later rule fires; the fallback then takes the parenthesis at 3.
	    	 if (endIndex < 0) // the key ends at the first delimiter that follows it
	    		 endIndex = java.util.stream.IntStream.of(parenIdx, commaIdx, slashIdx).filter(i -> i >= 0).min().getAsInt();
	    	 trueKey = subKey.substring(0, endIndex).trim();
	    	 if (m_keyMap.containsKey(trueKey))
	    	 {
	    		 count = getValueByIndex(m_keyMap.get(trueKey).toString(), 1);
	    		 count = count + 1;
	    		 tmp = getValueByIndex(m_keyMap.get(trueKey).toString(), 0) + ";" + count;
	    		 m_keyMap.put(trueKey, tmp);
	    	 }
	    	 else
	    	 {
	    		 // Unlike the space-delimited branch, undeclared keys here are tallied whatever
	    		 // their first character.
	    		 outKey = filename + ": "+ trueKey;
	    		 if (m_outMap.containsKey(outKey))
	    		 {
	    			 outKeyCount = Integer.parseInt(m_outMap.get(outKey).toString());
	    			 outKeyCount = outKeyCount + 1;
	    			 m_outMap.put(outKey, outKeyCount);    	    					 
	    		 }
	    		 else
	    		 {
	    			 m_outMap.put(outKey, 1);
	    		 }
	    	 }
    		 // Scanning resumes one character past the chosen delimiter.
    		 if(subKey.substring(endIndex + 1).indexOf(keyword) >=0)    		
    		 {
    			 rc = getKeysFromString(filename, subKey.substring(endIndex + 1).trim(), keyword, lineCount);
    		     if (rc >= 0) return rc;     	    			 
    		 }
    	 }    	 
    	 return 0;
    }

    /**
     * Walks path recursively and passes each selected file to readDlgFile; path may also name a
     * single file. The extension is everything after the first dot, so main.dlg is read but
     * main.v2.dlg yields v2.dlg and is skipped. dlg and idlg files are always read, ado and class
     * files only when their flags are set. Returns 198 when path does not exist and stops at the
     * first file that fails.
     */
    private static int traverseFolder(String path, String keyword, boolean checkado, boolean checkclass) {
    	
    	int rc = 0;
    	String filename = null;
    	String fileext = null;
    	boolean checkit = false;
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length == 0) {
                    return 0; 
                }
                for (File file2 : files) {
                	if (file2.isDirectory()) {
                		rc = traverseFolder(file2.getAbsolutePath(), keyword, checkado, checkclass);
                		if (rc > 0) return rc;
                	}
                	else {
                		checkit = false;
                		filename = file2.getName();
	           			fileext = filename.substring(filename.indexOf(".")+1);
	           			if (checkado && fileext.equals("ado")) checkit = true;
	           			if (checkclass && fileext.equals("class")) checkit = true;
	           			if (fileext.equals("dlg") || fileext.equals("idlg")) checkit = true;
	           			if (checkit) {
	           				rc = readDlgFile(file2.getAbsolutePath(), keyword); 
	           				if (rc > 0) return rc;           				
	           			}
                	}
                }
            } 
            else {
            	checkit = false;
        		filename = file.getName();
    			fileext = filename.substring(filename.indexOf(".")+1);
    			if (checkado && fileext.equals("ado")) checkit = true;
    			if (checkclass && fileext.equals("class")) checkit = true;
    			if (fileext.equals("dlg") || fileext.equals("idlg")) checkit = true;
    			if (checkit) {
    				rc = readDlgFile(file.getAbsolutePath(), keyword); 
    				if (rc > 0) return rc;           				
    			}
            }
        }    
        else {
        	return 198;
        }
        return 0;
    }

    /**
     * Reads one file counting lines from 1 and hands each line containing keyword to
     * getKeysFromString under the file's short name, ignoring its result. Returns 0 after the
     * whole file is read, or 198 when filePath is not a file or any exception occurs.
     */
    private static int readDlgFile(String filePath, String keyword){
            InputStreamReader read = null;
            try {
              File file = new File(filePath);
              int beginIndex = 0;
              int lineCount = 0;
              int endIndex = 0;
              int tripleslashIdx = 0;
              int parenIdx = 0;
              String subKey = null;
              String trueKey = null;
              String tmp = null;
              if(file.isFile() && file.exists()){
                  read = new InputStreamReader(new FileInputStream(file));
                  BufferedReader bufferedReader = new BufferedReader(read);
                  String lineTxt = null;
                  while((lineTxt = bufferedReader.readLine()) != null){
                	  lineCount++;
                	  if (lineTxt.indexOf(keyword) >=0)
                	  {
                		  beginIndex = lineTxt.indexOf(keyword);
                		  subKey = lineTxt.substring(beginIndex);
                		  tmp = subKey.substring(keyword.length());                		  
                		  // When the text after the keyword holds a closing parenthesis or ///,
                		  // the part before whichever comes first is examined; the two indices
                		  // from subKey are used only for their order, while endIndex is taken in
                		  // tmp.
                		  if (tmp.indexOf("///") >= 0 || tmp.indexOf(")") >= 0) 
                		  {
                			  tripleslashIdx = subKey.indexOf("///");
                			  parenIdx = subKey.indexOf(")");
                			  if (tripleslashIdx >= 0 && parenIdx < 0)
                			  {
            	    			  endIndex = tmp.indexOf("///");
                			  }
                        	  else if (tripleslashIdx < 0 && parenIdx >= 0 )
                        	  {
                        		  endIndex = tmp.indexOf(")");
                        	  }
                        	  else if (tripleslashIdx > parenIdx)
                        	  {
                        		  endIndex = tmp.indexOf(")");
                        	  }
            	    		  else
            	    		  {
            	    			  endIndex = tmp.indexOf("///");
            	    		  }
                			  trueKey = tmp.substring(0, endIndex).trim();
                			  // Removing dlg means a line such as resource dlg /// leaves an empty
                			  // key, which triggers reading the next line.
                			  if (trueKey.indexOf("dlg") >= 0)
                			  {
                				  trueKey = trueKey.replaceAll("dlg", "");                				   
                			  }
                			  if (trueKey.isEmpty()) 
                			  {
                				  // The next line's trimmed text is appended directly after the
                				  // word resource and scanned instead, still reported under this
                				  // line's number; at end of file readLine gives null, the trim
                				  // throws and the method returns 198.
                				  lineTxt = "resource" + bufferedReader.readLine().trim();
                			  }
                		  }
                		  
                		  getKeysFromString(file.getName(), lineTxt, keyword, lineCount);
                	  }
            	  }
                  
                  read.close();
                  return 0;
              }
            	return 198;
            } catch (Exception e) {
            	try { if (read != null) read.close(); } catch (Exception ce) {}
            	return 198;
              }
    }

    /**
     * Builds both reports from the shared maps, which ckRsrc must already have set up, and writes
     * them to destFile, or through SFIToolkit.display when destFile is empty. Returns 0; a failure
     * to open destFile propagates as IOException.
     */
    public static int outputKeysCount(String destFile, boolean printunfound, boolean printunused) throws IOException{
    	String key = null;
    	int keyCount = 0;
    	int unkownKeyCount = 0;
    	int unusedKeyCount = 0;
    	int unrecKeyCount = 0;
    	int fileIndex = 0;
		List<Map.Entry<String,Integer>> outKeys = new ArrayList<>(m_outMap.entrySet());
		Collections.sort(outKeys, new Comparator<Map.Entry<String, Integer>>() {

			@Override
			public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
				return  o1.getKey().toString().compareTo(o2.getKey().toString());
			}

		});
		

		// Sorting by key and then by the whole value relies on Collections.sort being stable, so
		// entries end up ordered by their "fileIndex;count" text with ties by key. The comparison
		// is textual, so "10;0" sorts before "2;0".
		List<Map.Entry<String, String>> keyKeys = new ArrayList<>(m_keyMap.entrySet());
		Collections.sort(keyKeys, new Comparator<Map.Entry<String, String>>() {

			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return o1.getKey().toString().compareTo(o2.getKey().toString());
			}

		});
		Collections.sort(keyKeys, new Comparator<Map.Entry<String, String>>() {

			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return o1.getValue().toString().compareTo(o2.getValue().toString());
			}

		});
		if (! destFile.equals(""))
		{
			PrintWriter pw = new PrintWriter(new FileWriter(destFile));
			if (printunfound)
			{
		    	pw.println("-------------------------------------------------------------------");	    				    	
		    	pw.println("Unfound keys report:");			    	
		    	pw.println("-------------------------------------------------------------------");

		    	unkownKeyCount = outKeys.size();
				// These summary messages go to the display even when the report is written to a
				// file.
				if (unkownKeyCount == 0) SFIToolkit.display("All keys are matched. \n");
				for (int i=0; i < unkownKeyCount; i++)
				{
					key = outKeys.get(i).getKey();
					keyCount = outKeys.get(i).getValue();
					pw.println(key + "  " + "(" + keyCount + ")");		
				}
				if (unkownKeyCount > 0) {
					pw.println("-------------------------------------------------------------------");
					pw.println("Total unfound keys: " + unkownKeyCount);
					pw.println("-------------------------------------------------------------------");
				}					
			}
			if (printunused)
			{
				unusedKeyCount = 0;
				
				pw.println("\n");
				pw.println("-------------------------------------------------------------------");	    				    	
				pw.println("Unused keys report:");			    	
				pw.println("-------------------------------------------------------------------");
				unrecKeyCount = keyKeys.size();
				for (int i = 0; i < unrecKeyCount; i++)
				{
					key = keyKeys.get(i).getKey().toString();
					// Unused keys are those whose count is still 0; each is printed with its
					// zero-based key-file index, as in "1. OK_LABEL".
					fileIndex = getValueByIndex(keyKeys.get(i).getValue().toString(), 0);
					keyCount =  getValueByIndex(keyKeys.get(i).getValue().toString(), 1);						
					if (keyCount == 0) 
					{
						unusedKeyCount = unusedKeyCount + 1;
						pw.println(fileIndex + ". "+ key);
					}
				}
				if (unusedKeyCount == 0)
				{
					SFIToolkit.display("All keys are used. \n");
				}
				else {
					pw.println("-------------------------------------------------------------------");
					pw.println("Total unused keys: " + unusedKeyCount);
					pw.println("-------------------------------------------------------------------");
				}
			}
			pw.close();
		}
		else {
			// With no destination file the same two reports are printed through the display.
			if (printunfound)
			{
		    	SFIToolkit.display("-------------------------------------------------------------------\n");	    				    	
		    	SFIToolkit.display( "Unfound keys report:\n");			    	
		    	SFIToolkit.display( "-------------------------------------------------------------------\n");

		    	unkownKeyCount = outKeys.size();
				if (unkownKeyCount == 0) SFIToolkit.display("All keys are matched. \n");
				for (int i=0; i < unkownKeyCount; i++)
				{
					key = outKeys.get(i).getKey();
					keyCount = outKeys.get(i).getValue();
					SFIToolkit.display(key + "  " + "(" + keyCount + ")");
					SFIToolkit.display("\n");
				}
				if (unkownKeyCount > 0) {
					SFIToolkit.display("-------------------------------------------------------------------\n");
					SFIToolkit.display("Total unfound keys: " + unkownKeyCount + "\n");
					SFIToolkit.display("-------------------------------------------------------------------\n");
				}					
			}
			if (printunused)
			{
				unusedKeyCount = 0;
				
				SFIToolkit.display( "\n");
				SFIToolkit.display("-------------------------------------------------------------------\n");	    				    	
				SFIToolkit.display("Unused keys report:\n");			    	
				SFIToolkit.display("-------------------------------------------------------------------\n");
				unrecKeyCount = keyKeys.size();
				for (int i = 0; i < unrecKeyCount; i++)
				{
					key = keyKeys.get(i).getKey().toString();
					fileIndex = getValueByIndex(keyKeys.get(i).getValue().toString(), 0);
					keyCount =  getValueByIndex(keyKeys.get(i).getValue().toString(), 1);						
					if (keyCount == 0) 
					{
						unusedKeyCount = unusedKeyCount + 1;
						SFIToolkit.display(String.valueOf(fileIndex));
						SFIToolkit.display(". ");
						SFIToolkit.display(key);
						SFIToolkit.display("\n");
					}
				}
				if (unusedKeyCount == 0)
				{
					SFIToolkit.display("All keys are used. \n");
				}
				else {
					SFIToolkit.display("-------------------------------------------------------------------\n");
					SFIToolkit.display("Total unused keys: " + unusedKeyCount + "\n");
					SFIToolkit.display("-------------------------------------------------------------------\n");
				}
			}
		}

		return 0;
    }
    /**
     * Takes exactly eight string arguments in order: semicolon-separated key files, a flag adding
     * the unused report, a flag for the unused report alone, the folder or file to scan, the
     * report file (empty for display), the keyword (empty means resource), and the ado and class
     * flags, where anything but "0" enables checking. Returns 198 on a wrong argument count or any
     * failed stage.
     */
    public static int ckRsrc(String[] args) {
          int rc;
          String propFile = null;
          String keyUsage = null; 
          String unused = null;
          String subDir = null;
          String keyword = null;
          String saveFile = null;
          String cado = null;
          String cclass = null;
          boolean checkado = true;
          boolean checkclass = true;
          boolean printunfound = true;
          boolean printunused = false;
          rc = 0;

          
          if(args.length != 8)
          // checking parameters count
          {
        	  SFIToolkit.error("syntax error\n");
      		
        	  return (198);
          }

          propFile = args[0];
          keyUsage = args[1];
          unused = args[2];
          subDir = args[3];
          saveFile = args[4];
          keyword = args[5];
          cado = args[6];
          cclass = args[7];
      	
          // Both maps are replaced on every call, so counts from an earlier run do not carry over;
          // every later stage reads and updates them.
          m_keyMap = new HashMap<String, String>();
          m_outMap = new HashMap<String, Integer>();
 
          
          // Only the exact string "1" turns a report flag on; by default just the unfound report
          // is produced.
          if (keyUsage.equals("1")) printunused = true;
          // if unused only is 1, then printunfound is false
          // printunused certainly is true
          if (unused.equals("1")) {
        	  printunfound = false;
              printunused = true;
          }
          if(keyword.equals("")) keyword = "resource";
          else keyword = keyword.trim();
          

          if (cado.equals("0")) checkado = false;
          else checkado =true;

          if (cclass.equals("0")) checkclass = false;
          else checkclass =true;

          String[] propFiles;
          // Each key file's position in the list becomes its file index; all key files load before
          // scanning, because references only count against keys already declared.
          propFiles = propFile.split(";");
          for(int i = 0; i < propFiles.length; i++)
          {
 	          rc = loadKeys(propFiles[i], i);
 	          if(rc != 0)
 	          // rc is about reading file`s return code
 	          {
 	        	  SFIToolkit.error("load resource file error\n");
 	        	  return (198);
 	          }
          }
          if (!keyword.equals("resource")) SFIToolkit.display("keys identified by \"" + keyword + "\": " + "\n");
          rc = traverseFolder(subDir, keyword, checkado, checkclass);
          if(rc != 0)
          // rc is about reading dlg file`s return code
          {
        	  SFIToolkit.error("read dialog file error\n");
        	  return (198);
          }
          try {
              rc = outputKeysCount(saveFile, printunfound, printunused);
              if(rc != 0)
              // rc is about writing the report's return code
              {
            	  SFIToolkit.error("output error\n");
            	  return (198);
              }
          }
          catch (IOException io) {
        	  SFIToolkit.error("write result file error\n");
        	  return (198);
          }
          return 0;
  }
}
