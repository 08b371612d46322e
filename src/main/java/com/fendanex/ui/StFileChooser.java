/*
 * Wraps file open and save dialogs: on some platforms it hands the request to a native dialog
 * through UITools.stFileDialog, otherwise it runs a Swing JFileChooser in place. Callers set
 * filters, multiple selection and a listener, then call showOpenDialog or showSaveDialog. On both
 * paths the selection reaches selectedFiles and the listener through setFiles. Filters are kept as
 * one pipe-separated string of description and pattern pairs, which the native call takes as is
 * and getFilters turns into Swing FileFilter objects. The last used folder is stored under
 * separate open and save nodes so the next dialog can start there.
 */
package com.fendanex.ui;

import com.fendanex.Resource;
import com.fendanex.sfi.util.Platform;
import com.fendanex.sfi.util.Preference;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class StFileChooser {
	static final String 	REGKEY = "StFileChooser";
	static final String 	REGNODE_OPEN = "OpenPath";
	static final String 	REGNODE_SAVE = "SavePath";
	/**
	 * Starting folder; when still null at show time it is loaded from the saved preference for
	 * that dialog kind.
	 */
	File 					currentDir = null;
	/**
	 * Pairs of "description|pattern" joined by '|'; empty means the default set is used when a
	 * dialog opens.
	 */
	String 					filters = "";
	boolean 				multipleSelection = false;
	String []				selectedFiles;
	Window					window;
	/**
	 * Needs to be set before a selection arrives, since setFiles calls it for any non-null array.
	 */
	StFileChooserListener	filesListener;
	String title;
	/**
	 * Set only for Frame or Dialog owners and left null for other windows; passed with the title
	 * to the native dialog.
	 */
	String windowClass;
	
	public StFileChooser(Window w) {
		if (w instanceof Frame) {
			Frame f = (Frame)w;
			title = f.getTitle();
			windowClass = "SunAwtFrame";
		}
		if (w instanceof Dialog) {
			Dialog d = (Dialog)w;
			title = d.getTitle();
			windowClass = "SunAwtDialog";
		}
		
		this.window = w;
	}
	
	public StFileChooser(Window w, File currentDirectory) {
		this(w);
		currentDir = currentDirectory;
	}
	
	/**
	 * Appends one pair: addFilter("Text", "*.txt") then addFilter("All", "*.*") gives
	 * "Text|*.txt|All|*.*". A pattern may list several globs separated by ';'.
	 */
	public void addFilter(String description, String filter) {
		if (!filters.isEmpty()) {
			filters += "|";
		}
		filters += String.format("%s|%s", description, filter);
	}
	
    public void setMultipleSelection(boolean bMultipleSelection) {
    	this.multipleSelection = bMultipleSelection;
    }
    
    /**
     * Receives the chosen paths from both the native and the Swing path. A null array returns
     * without notifying. An empty array keeps the previous selection but still notifies, which is
     * why listeners check hasFiles. A non-empty selection also records its folder under the open
     * node, even when it came from a save.
     */
    public void setFiles(final String[] files) {
    	if (files == null) {
    		return;
    	}
    	if (files.length > 0 ) {
    		this.selectedFiles = files;
    		savePath(REGNODE_OPEN);
    	}
    	// The listener always runs on the event dispatch thread, directly if already there,
    	// otherwise queued.
    	if (SwingUtilities.isEventDispatchThread()) {
    		filesListener.filesSelected();
    	} else {
	    	 SwingUtilities.invokeLater(new Runnable() {
	             @Override
	             public void run() {
	            	 filesListener.filesSelected();
	             }
	    	 });
		}
    }

    public void setListener(StFileChooserListener listener) {
    	filesListener = listener;
    }
    
    public void showOpenDialog() {
		// Filled only when null, so a folder passed to the constructor wins over the saved one.
		if (currentDir == null) {
			currentDir = new File(Preference.getSavedPref(REGKEY, REGNODE_OPEN, ""));
		}
		if (filters.isEmpty()) {
			filters = getDefaultFilters();
		}
    	if (Platform.isWindows() || Platform.isMac()) {
    		UITools.stFileDialog(this, windowClass, title, currentDir.getAbsolutePath(), filters, false, multipleSelection);
    		// we just post modal dialog and return, and once user makes the choices, 
    		// .setFiles is called which notifies back listener about the selected files
    	}
    	else {
            JFileChooser fc = new JFileChooser(currentDir);
            fc.setMultiSelectionEnabled(multipleSelection);
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            // With the accept-all entry off, the listed filters are the only choices and the first
            // one is preselected.
            fc.setAcceptAllFileFilterUsed(false);
            FileFilter [] filterList = getFilters(filters);
            if (filterList.length > 0) {
            	fc.setFileFilter(filterList[0]);
            }
            for (int i=1; i<filterList.length; i++) {
            	fc.addChoosableFileFilter(filterList[i]);
            }
            
            int returnVal = fc.showOpenDialog(window);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
            	if (this.multipleSelection) {
            		// Multiple selection copies every chosen path; otherwise a one-element array
            		// holds the single selection.
            		this.selectedFiles = new String[fc.getSelectedFiles().length];
            		int i = 0;
            		for (File f: fc.getSelectedFiles()) {
            			this.selectedFiles[i++] = f.getAbsolutePath();
            		}
            	}
            	else {
            		this.selectedFiles = new String[1];
                	this.selectedFiles[0] = fc.getSelectedFile().getAbsolutePath();
            	}
                setFiles(this.selectedFiles);
            }
    	}
    }

    public void showSaveDialog() {
		if (currentDir == null) {
			currentDir = new File(Preference.getSavedPref(REGKEY, REGNODE_SAVE, ""));
		}
		if (filters.isEmpty()) {
			filters = getDefaultFilters();
		}
    	// Unlike showOpenDialog's Windows-or-Mac test, the native save dialog is chosen whenever
    	// Platform.isUnix is false.
    	if (!Platform.isUnix()) {
    		UITools.stFileDialog(this, windowClass, title, currentDir.getAbsolutePath(), filters, true, multipleSelection);
    		// we just post modal dialog and return, and once user makes the choices, 
    		// .setFiles is called which notifies back listener about the selected files
    	}
    	else {
            JFileChooser fc = new JFileChooser(currentDir);
            // Saving always takes a single target regardless of multipleSelection.
            fc.setMultiSelectionEnabled(false);
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setAcceptAllFileFilterUsed(false);
            FileFilter [] filterList = getFilters(filters);
            if (filterList.length > 0) {
            	fc.setFileFilter(filterList[0]);
            }
            for (int i=1; i<filterList.length; i++) {
            	fc.addChoosableFileFilter(filterList[i]);
            }
            
            int returnVal = fc.showSaveDialog(window);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
            	this.selectedFiles = new String[1];
            	this.selectedFiles[0] = fc.getSelectedFile().getAbsolutePath();
            	setFiles(this.selectedFiles);
            }
    	}
		// Runs after either path returns and stores the parent folder of the first held selection
		// under the save node, if a selection is held at this point.
		savePath(REGNODE_SAVE);
    }
    
    public File getSelectedFile() {
    	File f = null;
    	if (this.selectedFiles != null && this.selectedFiles.length > 0) {
    		f = new File(this.selectedFiles[0]);
    	}
    	return f;
    }
    
    public File[] getSelectedFiles() {
    	ArrayList <File> files = new ArrayList<File>();
    	for (String s: this.selectedFiles) {
    		files.add(new File(s));
    	}
    	File [] res = new File[files.size()];
    	return files.toArray(res);
    }
    
    public boolean hasFiles() {
    	if (selectedFiles == null) return false;
    	return selectedFiles.length > 0;
    }
    
    /**
     * If the first path is an existing file its parent is stored, so /data/x.dta gives /data; a
     * directory, or a path that does not exist yet, is stored as is.
     */
    private void savePath(String node) {
        if (this.selectedFiles != null && this.selectedFiles.length > 0) {
    		File f = new File(this.selectedFiles[0]);
    		if (f.isFile()) {
    			f = f.getParentFile();
    		}
        	Preference.setSavedPref(REGKEY, node, f.getAbsolutePath());
        }
    }
    
    private String getDefaultFilters() {
		// Five pairs with localized descriptions: all files, then .dta, .do, .ado and .txt.
		return String.format("%s (*.*)|*.*|%s (*.dta)|*.dta|%s (*.do)|*.do|%s (*.ado)|*.ado|%s (*.txt)|*.txt", 
				Resource.getUIEX("FILE_TYPE_ALL_FILES"), Resource.getUIEX("FILE_TYPE_DTA"), Resource.getUIEX("FILE_TYPE_DO"), 
				Resource.getUIEX("FILE_TYPE_ADO"), Resource.getUIEX("FILE_TYPE_TXT_FILES"));
	}
    
    /**
     * Splits on runs of '|' and pairs the tokens in order as description then pattern; an odd last
     * token has no pattern and is dropped. For "Text|*.csv;*.txt|All|*.*" there are four tokens
     * and two filters.
     */
    private FileFilter[] getFilters(String filterSpec) {
    	ArrayList<FileFilter> filters = new ArrayList<FileFilter>();
    	final String delims = "[|]+";
    	String[] tokens = filterSpec.split(delims);
    	int len = tokens.length;
    	for (int i=0; i<len; ++i) {
    		if (i+1 < len) {
    			final String desc = tokens[i];
    			i++;
    			final String filter = tokens[i];
        		filters.add(new FileFilter() {
        					@Override
        					public boolean accept(File f) {
    							// Folders always pass so the user can navigate into them.
    							if (f.isDirectory()) {
    								return true;
    							}
    							final String fdelim = "[;]+";
    							String[] fTokens = filter.split(fdelim);
    							for (String ext: fTokens)
    							{
    								// Each ';'-separated glob is prefixed with "**" so it matches
    								// against the whole path: "*.txt" becomes "glob:***.txt" and
    								// accepts /home/u/a.txt.
    								PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:**" + ext);

    								if (matcher.matches(f.toPath())) {
    									return true;
    								}
    							}
    							return false;
    						}

    						@Override
    						public String getDescription() {
    							return desc;
    						}
    					});
    		}
    	}
    	FileFilter[] filterArray = new FileFilter[filters.size()];
    	return filters.toArray(filterArray);
    }

}
