/*
 * Interactive test frame for StFileChooser with one row per scenario: open with default filters,
 * open with custom filters, multiple selection, open starting in the working directory, and save.
 * Each button builds a fresh chooser, sets its filters and a listener, then shows the dialog. The
 * listener later copies the chosen path into that row's text field. One frame is kept in a static
 * field; init shows it and close disposes it, and both return 0 as status.
 */
package com.fendanex.ui;

import com.fendanex.Resource;
import com.fendanex.sfi.SFIToolkit;
import com.fendanex.sfi.util.Platform;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class StFileChooserTest extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private JTextField textBrowsePlainNoFilter;
	private JTextField textBrowseMulti;
	private JTextField textBrowseCWD;
	private JTextField textSavePlain;
	private JTextField textBrowsePlain;

	public StFileChooserTest() {
		// Left-aligned FlowLayout with 10-pixel horizontal and 5-pixel vertical gaps; rows form
		// because the frame is narrow enough to wrap each label and panel onto its own line.
		getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		
		JLabel lblNewLabel = new JLabel("Browse (plain; no filter specified):");
		getContentPane().add(lblNewLabel);
		
		JPanel panel = new JPanel();
		// Zero gaps keep the text field and its button flush inside the panel.
		FlowLayout flowLayout = (FlowLayout)panel.getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		getContentPane().add(panel);
		
		textBrowsePlainNoFilter = new JTextField();
		panel.add(textBrowsePlainNoFilter);
		textBrowsePlainNoFilter.setColumns(40);
		
		JButton btnBrowsePlainNoFilter = new JButton("Browse...");
		btnBrowsePlainNoFilter.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// A new chooser per click, so no filters or selection carry over between clicks;
				// the start folder still comes from the saved preference.
				final StFileChooser sfc = new StFileChooser(StFileChooserTest.this);
				sfc.setListener(new StFileChooserListener() {
					 @Override
					 public void filesSelected() {
						 // setFiles may notify with an empty selection, so the guard avoids
						 // reading a file that is not there.
						 if (sfc.hasFiles()) {
							textBrowsePlainNoFilter.setText(sfc.getSelectedFile().getAbsolutePath());
						 }
					 }
				});
				// With no filters added, showOpenDialog falls back to the default set.
				sfc.showOpenDialog();
			}
		});
		btnBrowsePlainNoFilter.setPreferredSize(new Dimension(80, 23));
		panel.add(btnBrowsePlainNoFilter);
		
		JLabel label = new JLabel("Browse (plain):");
		getContentPane().add(label);
		
		JPanel panel_4 = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout)panel_4.getLayout();
		flowLayout_4.setVgap(0);
		flowLayout_4.setHgap(0);
		getContentPane().add(panel_4);
		
		textBrowsePlain = new JTextField();
		textBrowsePlain.setColumns(40);
		panel_4.add(textBrowsePlain);
		
		JButton btnBrowsePlain = new JButton("Browse...");
		btnBrowsePlain.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final StFileChooser sfc = new StFileChooser(StFileChooserTest.this);
				// The pattern holds three globs separated by ';', each tested on its own by the
				// Swing filter.
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_TXT_FILES") + " (*.csv, *.txt, *.raw)", "*.csv;*.txt;*.raw");
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_ALL_FILES") + " (*.*)", "*.*");
				sfc.setListener(new StFileChooserListener() {
					 @Override
					 public void filesSelected() {
						 if (sfc.hasFiles()) {
							textBrowsePlain.setText(sfc.getSelectedFile().getAbsolutePath());
						 }
					 }
				});
				sfc.showOpenDialog();
			}
		});
		btnBrowsePlain.setPreferredSize(new Dimension(80, 23));
		panel_4.add(btnBrowsePlain);
		
		JLabel lblNewLabel_1 = new JLabel("Browse (multiselect):");
		getContentPane().add(lblNewLabel_1);
		
		JPanel panel_1 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout)panel_1.getLayout();
		flowLayout_1.setVgap(0);
		flowLayout_1.setHgap(0);
		getContentPane().add(panel_1);
		
		textBrowseMulti = new JTextField();
		panel_1.add(textBrowseMulti);
		textBrowseMulti.setColumns(40);
		
		JButton btnBrowseMulti = new JButton("Browse...");
		btnBrowseMulti.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final StFileChooser sfc = new StFileChooser(StFileChooserTest.this);
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_TXT_FILES") + " (*.csv, *.txt, *.raw)", "*.csv;*.txt;*.raw");
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_ALL_FILES") + " (*.*)", "*.*");
				sfc.setMultipleSelection(true);
				sfc.setListener(new StFileChooserListener() {
					 @Override
					 public void filesSelected() {
						 if (sfc.hasFiles()) {
							 String s = "";
							 // Builds a quoted, space-separated list; two files give "\"/d/a.txt\"
							 // \"/d/b.txt\" " with a trailing space.
							 for (File f:sfc.getSelectedFiles()) {
								 s += "\"";
								 s += f.getAbsolutePath();
								 s += "\" ";
							 }
							textBrowseMulti.setText(s);
						 }
					 }
				});
				sfc.showOpenDialog();
			}
		});
		btnBrowseMulti.setPreferredSize(new Dimension(80, 23));
		panel_1.add(btnBrowseMulti);
		
		JLabel lblNewLabel_2 = new JLabel("Browse (cwd):");
		getContentPane().add(lblNewLabel_2);
		
		JPanel panel_2 = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout)panel_2.getLayout();
		flowLayout_2.setVgap(0);
		flowLayout_2.setHgap(0);
		getContentPane().add(panel_2);
		
		textBrowseCWD = new JTextField();
		panel_2.add(textBrowseCWD);
		textBrowseCWD.setColumns(40);
		
		JButton btnBrowseCWD = new JButton("Browse...");
		btnBrowseCWD.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Passing the working directory makes the dialog start there instead of in the
				// saved open folder.
				final StFileChooser sfc = new StFileChooser(StFileChooserTest.this, new File(SFIToolkit.getWorkingDir()));
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_TXT_FILES") + " (*.csv, *.txt, *.raw)", "*.csv;*.txt;*.raw");
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_ALL_FILES") + " (*.*)", "*.*");
				sfc.setListener(new StFileChooserListener() {
					 @Override
					 public void filesSelected() {
						 if (sfc.hasFiles()) {
							textBrowseCWD.setText(sfc.getSelectedFile().getAbsolutePath());
						 }
					 }
				});
				sfc.showOpenDialog();
			}
		});
		btnBrowseCWD.setPreferredSize(new Dimension(80, 23));
		panel_2.add(btnBrowseCWD);
		
		JLabel lblNewLabel_3 = new JLabel("Save:");
		getContentPane().add(lblNewLabel_3);
		
		JPanel panel_3 = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout)panel_3.getLayout();
		flowLayout_3.setVgap(0);
		flowLayout_3.setHgap(0);
		getContentPane().add(panel_3);
		
		textSavePlain = new JTextField();
		panel_3.add(textSavePlain);
		textSavePlain.setColumns(40);
		
		JButton btnSavePlain = new JButton("Save...");
		btnSavePlain.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final StFileChooser sfc = new StFileChooser(StFileChooserTest.this);
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_TXT_FILES") + " (*.csv, *.txt, *.raw)", "*.csv;*.txt;*.raw");
				sfc.addFilter(Resource.getUIEX("FILE_TYPE_ALL_FILES") + " (*.*)", "*.*");
				sfc.setListener(new StFileChooserListener() {
					 @Override
					 public void filesSelected() {
						 if (sfc.hasFiles()) {
							textSavePlain.setText(sfc.getSelectedFile().getAbsolutePath());
						 }
					 }
				});
				// showSaveDialog also stores the chosen folder under the save node once it
				// returns.
				sfc.showSaveDialog();
			}
		});
		btnSavePlain.setPreferredSize(new Dimension(80, 23));
		panel_3.add(btnSavePlain);
		
		// The width is one field-and-button panel plus 40, which forces the wrapping into rows;
		// the height is fixed at 500.
		setPreferredSize(new Dimension(panel_3.getPreferredSize().width+40, 500));
		
		pack();
		setVisible(true);
	}

	/**
	 * On Windows it switches to the system look and feel first, so the frame and any Swing file
	 * chooser use it; if that fails, the error is printed and creation continues.
	 */
	private static void invokeNewInstance() {
		if (Platform.isWindows()) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (ClassNotFoundException | InstantiationException
					| IllegalAccessException | UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}

		}
		try {
			// create the frame on the EDT
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					singleton = new StFileChooserTest();
				}
			});
		}
		catch (Exception e) {
			if (!SFIToolkit.errorDebug(SFIToolkit.stackTraceToString(e) + "\n")) {
				SFIToolkit.error(e.getMessage());
			}
		}
	}

	static private StFileChooserTest singleton = null;
	/**
	 * Creates the frame on the first call and reshows the existing one after that; args are
	 * ignored and 0 is always returned.
	 */
	public static int init(String[] args) {
		if (singleton == null) {
			invokeNewInstance();
		} else {
			singleton.setVisible(true);
		}
		return 0;
	}
	

	/**
	 * Disposes the frame but keeps the reference, so a later init makes the same frame visible
	 * again.
	 */
	public static int close(String[] args) {
		if (singleton != null) {
			singleton.dispose();
		}
		return 0;
	}

	
	/**
	 * Standalone entry point that goes straight to creation, without the singleton check that init
	 * makes.
	 */
	public static void main(String[] args) {
		invokeNewInstance();
	}

}
