/*
 * Builds a Swing window where the user finds a power-analysis dialog either by browsing a category
 * tree or by typing filter words. Matching entries appear as buttons that pass their name, altname
 * and message to UITools.showDialog. init creates a shared StFrame and schedules the constructor
 * on the event thread. The constructor creates the static PDialog descriptors, builds four
 * top-level tree branches in which the same descriptor can sit under many leaves, and wires tree
 * selection and text edits to updateFilter. updateFilter gathers the dialogs under the selected
 * node that match every typed token and drops repeated labels. It rebuilds the button panel only
 * when that list differs from the one already shown, using cached text, node and list as the state
 * shared between calls.
 */
package com.fendanex;

import com.fendanex.sfi.SFIToolkit;
import com.fendanex.sfi.util.Platform;
import com.fendanex.ui.PlatformNotSupportedException;
import com.fendanex.ui.StFrame;
import com.fendanex.ui.UITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class StPowerUI {
	
	static final int ZONESTYLE_BOX  = 1;
	static final int ZONESTYLE_LINE = 2;
	
	/**
	 * One descriptor per dialog button, filled by setupDialogInstances. A leaf's dialog list holds
	 * references to these objects, so a descriptor placed under several leaves is the same object
	 * each time, and removeDuplicates and isListEqual rely on that.
	 */
	static PDialog PD_ONECORR;
	static PDialog PD_TWOCORR;
	static PDialog PD_ONEMEAN;
	static PDialog PD_ONEMEAN_TTEST;
	static PDialog PD_ONEMEAN_ZTEST;
	static PDialog PD_ONEPROP_BINOM;
	static PDialog PD_ONEPROP_SCORE;
	static PDialog PD_ONEPROP_WALD;
	static PDialog PD_ONEVAR_SD;
	static PDialog PD_ONEVAR_VAR;
	static PDialog PD_TWOMEANS;
	static PDialog PD_TWOMEANS_TTEST;
	static PDialog PD_TWOMEANS_ZTEST;
	static PDialog PD_TWOPROP_CHI2;
	static PDialog PD_TWOPROP_FISHER;
	static PDialog PD_TWOPROP_LRCHI2;
	static PDialog PD_TWOVAR_VAR;
	static PDialog PD_TWOVAR_SD;
	static PDialog PD_PAIREDMEANS_CORR;
	static PDialog PD_PAIREDMEANS_SDDIF;
	static PDialog PD_PAIREDMEANS_CORR_T;
	static PDialog PD_PAIREDMEANS_SDDIF_T;
	static PDialog PD_PAIREDMEANS_CORR_Z;
	static PDialog PD_PAIREDMEANS_SDDIF_Z;
	static PDialog PD_PAIREDPROP_DISCORD;
	static PDialog PD_PAIREDPROP_MARGINAL;
	static PDialog PD_COX;
	static PDialog PD_LOGRANK;
	static PDialog PD_EXPONENTIAL;
	static PDialog PD_ONEWAY;
	static PDialog PD_TWOWAY;
	static PDialog PD_REPEATED; 
	static PDialog PD_TREND;
	static PDialog PD_MCC;
	static PDialog PD_CMH;

	/**
	 * Creates every descriptor from a localized label, a dialog name and, for most, keywords that
	 * match() searches besides the label. The five-argument form also sets an altname and a
	 * message such as "ttest" that are passed on when the button is pressed. Keywords may be
	 * shared: both one-variance descriptors carry "onevariance", so that word lists both.
	 */
	private static void setupDialogInstances() {

		PD_ONECORR = new PDialog(Resource.getUIEX("POWER_LBL_ONECORR"),
				"power_onecorr", 
				new String[]{"onecorrelation"});

		PD_TWOCORR =new PDialog(Resource.getUIEX("POWER_LBL_TWOCORR"),
				"power_twocorr", 
				new String[]{"twocorrelation"});

		PD_ONEMEAN = new PDialog(Resource.getUIEX("POWER_LBL_ONEMEAN"),
				"power_onemean", 
				new String[]{"onemean"});

		// Shares its dialog name with PD_ONEMEAN but adds an altname and the "ttest" message. Only
		// the t-test tree node uses this variant, while the means nodes elsewhere use the plain
		// one.
		PD_ONEMEAN_TTEST = new PDialog(Resource.getUIEX("POWER_LBL_ONEMEAN_TTEST"),
				"power_onemean", 
				"power_onemean_ttest",	
				"ttest",
				new String[]{"onemean","ttest"});

		PD_ONEMEAN_ZTEST = new PDialog(Resource.getUIEX("POWER_LBL_ONEMEAN_ZTEST"),
				"power_onemean",
				"power_onemean_ztest",	
				"ztest",
				new String[]{"onemean","ztest"});

		PD_ONEPROP_BINOM = new PDialog(Resource.getUIEX("POWER_LBL_ONEPROP_BINOM"),
				"power_oneprop_binom", 
				new String[]{
				"oneproportion",
				"binomial"});

		PD_ONEPROP_SCORE = new PDialog(Resource.getUIEX("POWER_LBL_ONEPROP_SCORE"),
				"power_oneprop_score",
				new String[]{
				"oneproportion",
				"score"});

		PD_ONEPROP_WALD = new PDialog(Resource.getUIEX("POWER_LBL_ONEPROP_WALD"),
				"power_oneprop_wald",
				new String[]{
				"oneproportion",
				"wald"});

		PD_ONEVAR_SD = new PDialog(Resource.getUIEX("POWER_LBL_ONEVAR_SD"),
				"power_onevar_sd",
				new String[]{"onevariance"});

		PD_ONEVAR_VAR = new PDialog(Resource.getUIEX("POWER_LBL_ONEVAR_VAR"),
				"power_onevar_var",
				new String[]{"onevariance"});

		PD_TWOMEANS = new PDialog(Resource.getUIEX("POWER_LBL_TWOMEANS"),
				"power_twomeans",
				new String[]{"twomeans"});

		PD_TWOMEANS_TTEST = new PDialog(Resource.getUIEX("POWER_LBL_TWOMEANS_TTEST"),
				"power_twomeans",
				"power_twomeans_ttest",
				"ttest",
				new String[]{"twomeans","ttest"});

		PD_TWOMEANS_ZTEST = new PDialog(Resource.getUIEX("POWER_LBL_TWOMEANS_ZTEST"),
				"power_twomeans",
				"power_twomeans_ztest",
				"ztest",
				new String[]{"twomeans","ztest"});

		// Keywords are matched by substring against single tokens, so "chi squared" with its space
		// can be matched as a whole only by a quoted token, e.g. typing "chi squared" in quotes;
		// unquoted, the two words become separate tokens that must each match.
		PD_TWOPROP_CHI2 = new PDialog(Resource.getUIEX("POWER_LBL_TWOPROP_CHI2"),
				"power_twoprop_chi2",
				new String[]{
				"twoproportions",
				"chi",
				"chi2",
				"chi squared"});

		PD_TWOPROP_FISHER = new PDialog(Resource.getUIEX("POWER_LBL_TWOPROP_FISHER"),
				"power_twoprop_fisher",
				new String[]{
				"twoproportions",
				"fisher"});

		PD_TWOPROP_LRCHI2 = new PDialog(Resource.getUIEX("POWER_LBL_TWOPROP_LRCHI2"),
				"power_twoprop_lrchi2",
				new String[]{
				"twoproportions",
				"lrchi2"});

		PD_TWOVAR_VAR = new PDialog(Resource.getUIEX("POWER_LBL_TWOVAR_VAR"),
				"power_twovar_var",
				new String[]{"twovariances"});

		PD_TWOVAR_SD = new PDialog(Resource.getUIEX("POWER_LBL_TWOVAR_SD"),
				"power_twovar_sd",
				new String[]{
				"twovariances"});

		PD_PAIREDMEANS_CORR = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDMEANS_CORR"),
				"power_pairedmeans_corr",
				new String[]{"pairedmeans"});

		PD_PAIREDMEANS_SDDIF = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDMEANS_SDDIFF"),
				"power_pairedmeans_sddiff",
				new String[]{
				"pairedmeans",
				"sddiff"});

		PD_PAIREDMEANS_CORR_T = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDMEANS_CORR_T"),
				"power_pairedmeans_corr",
				"power_pairedmeans_corr_t",
				"ttest",
				new String[]{"pairedmeans","ttest"});

		PD_PAIREDMEANS_SDDIF_T = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDMEANS_SDDIFF_T"),
				"power_pairedmeans_sddiff",
				"power_pairedmeans_sddiff_t",
				"ttest",
				new String[]{
				"pairedmeans",
				"sddiff",
				"ttest"});

		PD_PAIREDMEANS_CORR_Z = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDMEANS_CORR_Z"),
				"power_pairedmeans_corr",
				"power_pairedmeans_corr_z",
				"ztest",
				new String[]{"pairedmeans","ztest"});

		PD_PAIREDMEANS_SDDIF_Z = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDMEANS_SDDIFF_Z"),
				"power_pairedmeans_sddiff",
				"power_pairedmeans_sddiff_z",
				"ztest",
				new String[]{
				"pairedmeans",
				"sddiff",
				"ztest"});

		PD_PAIREDPROP_DISCORD = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDPROP_DISCORD"),
				"power_pairedprop_discord",
				new String[] {"pairedproportions"});

		PD_PAIREDPROP_MARGINAL = new PDialog(Resource.getUIEX("POWER_LBL_PAIREDPROP_MARGINAL"),
				"power_pairedprop_marginal",
				new String[] {"pairedproportions"});

		// Built without keywords, so its keywords field stays null and only its label text can
		// match a filter.
		PD_COX = new PDialog(Resource.getUIEX("POWER_LBL_COX"),
				"power_cox");

		PD_LOGRANK = new PDialog(Resource.getUIEX("POWER_LBL_LOGRANK"),
				"power_logrank",
				new String[] {"logrank"});

		PD_EXPONENTIAL = new PDialog(Resource.getUIEX("POWER_LBL_EXPONENTIAL"),
				"power_exponential");

		PD_ONEWAY = new PDialog(Resource.getUIEX("POWER_LBL_ONEWAY_ANOVA"),
				"power_oneway",
				new String[]{
				"anova",
				"oneway"});

		PD_TWOWAY = new PDialog(Resource.getUIEX("POWER_LBL_TWOWAY_ANOVA"),
				"power_twoway",
				new String[]{
				"anova",
				"twoway"});

		PD_REPEATED =  new PDialog(Resource.getUIEX("POWER_LBL_REPEATED_ANOVA"),
				"power_repeated",
				new String[]{
				"anova",
				"repeated"});

		PD_TREND = new PDialog(Resource.getUIEX("POWER_LBL_TREND"),
				"power_trend");

		PD_MCC = new PDialog(Resource.getUIEX("POWER_LBL_MCC"),
				"power_mcc",
				new String[]{"mcc"});

		PD_CMH = new PDialog(Resource.getUIEX("POWER_LBL_CMH"),
				"power_cmh",
				new String[] {"cmh"});
	}
	
	/**
	 * A single frame shared by every call to init; a later call first asks it to show itself
	 * instead of building a second window.
	 */
	private static StFrame stFrame = null;
	private TipTree tree;
	/**
	 * DrawPanel paints a centered message whenever it holds no buttons, so an empty filter result
	 * still shows feedback.
	 */
	private JPanel btnPanel = new DrawPanel();
	private ImageIcon bullet = new ImageIcon(StPowerUI.class.getResource("/resources/bullet.png"));
	/**
	 * The tree node the filter searches, set on each selection; cachedNode and cachedFilter record
	 * the node and text of the last call that changed the buttons.
	 */
	private DefaultMutableTreeNode currentNode =  null;
	private DefaultMutableTreeNode cachedNode;
	/**
	 * Declared before cachedFilter so the text field exists when cachedFilter reads its initial
	 * text, the empty string set by HintTextField.
	 */
	private JTextField textField = new HintTextField(Resource.getUIEX("POWER_LBL_FILTER_METHODS_HINT"),false);
	private String cachedFilter = textField.getText();
	/**
	 * dlgList holds the result of the current filter run; dlgCacheList holds copies of the
	 * references that the visible buttons were built from.
	 */
	ArrayList<PDialog> dlgList = new ArrayList<PDialog>();
	ArrayList<PDialog> dlgCacheList = new ArrayList<PDialog>();
	private JScrollPane scrollPane;
	/**
	 * Screen resolution divided by 96, used to grow the window, divider and button sizes on
	 * high-resolution screens.
	 */
	private double scalingFactor;

	/**
	 * Returns 0 on every path. When the frame already exists and showIfExists reports success,
	 * nothing new is built. Otherwise a new StFrame is created and the constructor runs later on
	 * the event dispatch thread, where Swing components are meant to be created. Failures in the
	 * constructor are reported as stack-trace text through SFIToolkit.error, and a
	 * PlatformNotSupportedException from StFrame is reported by its message.
	 */
	public static int init(String[] args) {
		
		if (stFrame!=null) {
			if (stFrame.showIfExists()) return (0);
		}			
		try {
			stFrame = new StFrame();
		
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {						
						new StPowerUI();						
					} catch (Exception e) {
						SFIToolkit.error(SFIToolkit.stackTraceToString(e));
					}
				}
			});
		} catch (PlatformNotSupportedException e) {
			SFIToolkit.error(e.getMessage());
		}
		
		return 0;
	}
	
	public StPowerUI() {
		
		// Must run before addNodes, which reads the static descriptors; otherwise every leaf would
		// hold null entries.
		StPowerUI.setupDialogInstances();
			
		if (stFrame!=null) {
			if (stFrame.showIfExists()) return;
		}
		
		JFrame frame = stFrame.getFrame();
		frame.setTitle(Resource.getUIEX("POWER_TITLE"));
		int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
		// Example: at 144 dpi the factor is 1.5, so the 900×500 window becomes 1350×750. On
		// Solaris or Unix the factor is raised to at least 1.25, so a 96 dpi screen still yields
		// 1125×625.
		scalingFactor = (double)screenRes / (double)96;
		if (Platform.isSolaris() || Platform.isUnix()) scalingFactor = Math.max(1.25, scalingFactor); 
		
		int w = 900;
		int h = 500;
				
		if (scalingFactor > 1.0) {
			int width  = (int)(scalingFactor * w);
			int height = (int)(scalingFactor * h);
			frame.setBounds(100, 100, width, height);
		} else {
			frame.setBounds(100, 100, w, h);
		}				
		
		frame.getContentPane().setLayout(new BorderLayout(0, 0));
		
		// The minimum size is not scaled, so it stays 520×350 on every screen.
		frame.setMinimumSize(new Dimension(520, 350));
		
		JSplitPane splitPane = new JSplitPane();
		splitPane.setContinuousLayout(true);
		frame.getContentPane().add(splitPane);
		
		scrollPane = new JScrollPane();
		scrollPane.setMinimumSize(new Dimension(200,23));
		// The divider position is scaled the same way: 292 becomes 438 at a factor of 1.5.
		double dividerPos = 292;
		if (scalingFactor > 1.0) {
			int divider = (int)(scalingFactor * dividerPos);
			splitPane.setDividerLocation(divider);
		} else {
			splitPane.setDividerLocation((int)dividerPos);
		}
		
		JPanel leftPane = new JPanel();
		leftPane.setLayout(new BorderLayout());
		leftPane.add(scrollPane,BorderLayout.CENTER);
		
		JPanel leftLabelPane = new JPanel();
		leftPane.add(leftLabelPane,BorderLayout.NORTH);
		leftLabelPane.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
		JLabel leftPaneLabel = new JLabel(Resource.getUIEX("POWER_LBL_TREE_PANE"));
		leftLabelPane.add(leftPaneLabel);
		
		splitPane.setLeftComponent(leftPane);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(Resource.getUIEX("POWER_TITLE"));
		// The tree gets all its nodes before the selection listener is attached, so building it
		// fires no filtering.
		tree = new TipTree(root);		
		addNodes(root);				
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				do_tree_valueChanged(e);
			}
		});
		
		// Selecting a row now fires the listener, so updateFilter runs and fills the button panel
		// before the window is shown.
		tree.setSelectionRow(1);
		scrollPane.setViewportView(tree);
		// Folder and leaf icons are removed so rows show text only; TipTree's tooltip offset then
		// comes out as zero.
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);
		tree.setCellRenderer(renderer);
			
		JPanel panel = new JPanel();
		splitPane.setRightComponent(panel);
		panel.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane1 = new JScrollPane();
		panel.add(scrollPane1);
		scrollPane1.setMinimumSize(new Dimension(100,23));
		
		JScrollBar verticalBar = scrollPane1.getVerticalScrollBar();
		// Scrolls the button list 16 pixels per wheel or arrow step instead of the default single
		// pixel.
		verticalBar.setUnitIncrement(16);
				
		scrollPane1.setViewportView(btnPanel);			
		
		btnPanel.setLayout(new ScrollableFlowLayout());
		// The cast works only because ScrollableFlowLayout is a FlowLayout; left alignment packs
		// the buttons from the left edge.
		FlowLayout flowLayout = (FlowLayout) btnPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		
		JPanel panel_1 = new JPanel();
		// A new JPanel uses FlowLayout by default, which makes this cast valid; right alignment
		// keeps the filter field at the right edge.
		FlowLayout flowLayout_1 = (FlowLayout) panel_1.getLayout();
		flowLayout_1.setAlignment(FlowLayout.RIGHT);
		panel_1.setAlignmentX(Component.RIGHT_ALIGNMENT);		
		panel.add(panel_1,BorderLayout.NORTH);
		
		panel_1.add(textField);
		if (Platform.isWindows()) {
			textField.setColumns(25);
		} else {
			textField.setColumns(20);
		}
		
		for(int i=0; i<tree.getRowCount(); i++) {
		}
		
		// Expands the root and its first child so the first category is open when the window
		// appears.
		tree.expandRow(0);
		tree.expandRow(1);
		
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);	
		tree.expandRow(0);
		tree.setShowsRootHandles(true);
		// Once the root is hidden, row 0 is the root's first child, so this selection targets that
		// category; if it is the node already selected, updateFilter returns early through its
		// cache.
		tree.setRootVisible(false);
		tree.setSelectionRow(0);
		
		// Row height follows the label font's line height so tree rows match the label text size.
		Font font = leftPaneLabel.getFont();
		FontMetrics metrics = tree.getFontMetrics(font);
		int hgt = metrics.getHeight();
		tree.setRowHeight(hgt);
				
		frame.setVisible(true);
	}
	
	/**
	 * Adds one button that opens dialog d. The button draws its border and fill only while hovered
	 * or focused, so the list looks like plain text until touched. Leaving with the mouse keeps
	 * the highlight when the button still has focus. Width is 275 pixels and height 48 on Windows,
	 * 54 on Mac and 60 elsewhere, each scaled; at a factor of 1.5 a Windows button is 412×72.
	 */
	void addButton(final PDialog d, JPanel panel, ImageIcon icon) {
		final JButton btn = new JButton(d.label);
		btn.setHorizontalAlignment(SwingConstants.LEFT);
		btn.setIcon(icon);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// Hands the three descriptor fields to UITools.showDialog; altname and message are
				// null for descriptors built with the shorter constructors.
				UITools.showDialog(d.name, d.altname, d.message);		
			}
		});

		btn.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				btn.setContentAreaFilled(true);
				btn.setBorderPainted(true);
			}
			public void mouseExited(MouseEvent evt) {
				btn.setContentAreaFilled(btn.hasFocus());
				btn.setBorderPainted(btn.hasFocus());
			}
		});

		btn.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				btn.setContentAreaFilled(true);
				btn.setBorderPainted(true);
			}
			public void focusLost(FocusEvent e) {
				btn.setContentAreaFilled(false);
				btn.setBorderPainted(false);	
			}		
		});
			
		double width = 275;
		double hFactor = 1.0;
		if (scalingFactor > 1.0) {
			width    *= scalingFactor;
			hFactor  *= scalingFactor;
		}		
		if (Platform.isWindows()) {
			btn.setPreferredSize(new Dimension((int)width,(int)(48.0*hFactor)));
		} else if (Platform.isMac()) { 
			btn.setPreferredSize(new Dimension((int)width,(int)(54.0*hFactor)));
		} else { // linux/unix
			btn.setPreferredSize(new Dimension((int)width,(int)(60.0*hFactor)));
		}	
		
		btn.setCursor(new Cursor(Cursor.HAND_CURSOR));		
		btn.setBorderPainted(false);
		btn.setContentAreaFilled(false);
		btn.setRolloverEnabled(true);
		panel.add(btn);
	}

	/**
	 * Builds the four top-level branches in display order: population parameter, outcome, analysis
	 * type and sample. Grouping nodes carry a null dialog list; only leaves with a list contribute
	 * buttons, so selecting a branch collects every dialog in its subtree.
	 */
	private void addNodes(DefaultMutableTreeNode root) {
		DefaultMutableTreeNode byTargetParam;

		byTargetParam = addTreeNode(root,new PTreeNode(Resource.getUIEX("POWER_NODE_POPULATION_PARAM"),null));
		addByPopulationParamItems(byTargetParam);

		DefaultMutableTreeNode byOutcome;
		byOutcome = addTreeNode(root,new PTreeNode(Resource.getUIEX("POWER_NODE_OUTCOME"),null));		
		addByOutcomeItems(byOutcome);

		DefaultMutableTreeNode byAnalysis;
		byAnalysis = addTreeNode(root,new PTreeNode(Resource.getUIEX("POWER_NODE_ANALYSIS_TYPE"),null));		
		addByAnalysisItems(byAnalysis);

		DefaultMutableTreeNode bySample;
		bySample  = addTreeNode(root,new PTreeNode(Resource.getUIEX("POWER_NODE_SAMPLE"),null));		
		addBySampleItems(bySample);

	}

	/**
	 * Groups dialogs by outcome type: continuous, binary and survival. A leaf may list several
	 * descriptors, e.g. the one-proportion leaf offers the binomial, score and Wald variants as
	 * three buttons.
	 */
	private void addByOutcomeItems(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode continuous;
		DefaultMutableTreeNode binary;
		ArrayList<PDialog> d;

		continuous = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_CONTINUOUS"),null));
		{
			DefaultMutableTreeNode corr;

			corr = addTreeNode(continuous,new PTreeNode(Resource.getUIEX("POWER_NODE_CORRELATIONS"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONECORR);
			addTreeNode(corr,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_CORRELATION"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOCORR);
			addTreeNode(corr,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_CORRELATIONS"),d));

			DefaultMutableTreeNode means;
			means = addTreeNode(continuous,new PTreeNode(Resource.getUIEX("POWER_NODE_MEANS"),null));

			DefaultMutableTreeNode anova;
			anova = addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_ANOVA_MULTI_MEANS"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEWAY);
			addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_ONEWAY"),d));		

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOWAY);
			addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_TWOWAY"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_REPEATED);
			addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_REPEATED_MEASURES"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEMEAN);
			addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_MEAN"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOMEANS);
			addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_MEANS"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_PAIREDMEANS_CORR);
			d.add(StPowerUI.PD_PAIREDMEANS_SDDIF);
			addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PAIRED_MEANS"),d));

			DefaultMutableTreeNode stddev;
			stddev = addTreeNode(continuous,new PTreeNode(Resource.getUIEX("POWER_NODE_STD_DEVS"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEVAR_SD);
			addTreeNode(stddev,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_STD_DEV"),d));
			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOVAR_SD);
			addTreeNode(stddev,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_STD_DEVS"),d));

			DefaultMutableTreeNode variances;
			variances = addTreeNode(continuous,new PTreeNode(Resource.getUIEX("POWER_NODE_VARIANCES"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEVAR_VAR);
			addTreeNode(variances,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_VARIANCE"),d));
			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOVAR_VAR);
			addTreeNode(variances,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_VARIANCES"),d));

		}
		
		binary = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_BINARY"),null));
		{

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TREND);
			addTreeNode(binary,new PTreeNode(Resource.getUIEX("POWER_NODE_LINEAR_TREND_PROP_J2"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_MCC);
			addTreeNode(binary,new PTreeNode(Resource.getUIEX("POWER_NODE_MCC_DATA"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEPROP_BINOM);
			d.add(StPowerUI.PD_ONEPROP_SCORE);
			d.add(StPowerUI.PD_ONEPROP_WALD);
			addTreeNode(binary,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_PROP"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_CMH);
			addTreeNode(binary,new PTreeNode(Resource.getUIEX("POWER_NODE_STRATIFIED_2x2"),d));			

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOPROP_CHI2);
			d.add(StPowerUI.PD_TWOPROP_FISHER);
			d.add(StPowerUI.PD_TWOPROP_LRCHI2);
			addTreeNode(binary,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_PROP"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_PAIREDPROP_DISCORD);
			d.add(StPowerUI.PD_PAIREDPROP_MARGINAL);
			addTreeNode(binary,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PAIRED_PROP"),d));

		}

		DefaultMutableTreeNode survival;		
		
		survival = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_SURVIVAL"),null));
		{

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_COX);
			addTreeNode(survival,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_REGRESSION_SLOPE_COX"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_EXPONENTIAL);
			addTreeNode(survival,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_EXP_HAZ_RATES"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_LOGRANK);
			addTreeNode(survival,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_SURVIVAL_RATES_LRTEST"),d));
		}

		
	}	

	/**
	 * Groups dialogs by sample design. The same descriptor appears in several leaves here, e.g.
	 * PD_MCC under both dependent samples and paired proportions, so selecting this whole branch
	 * collects it twice before removeDuplicates keeps only the first.
	 */
	private void addBySampleItems(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode depSamples;
		DefaultMutableTreeNode indSamples;
		DefaultMutableTreeNode multipleSamples;
		DefaultMutableTreeNode oneSample;
		DefaultMutableTreeNode pairedSample;
		ArrayList<PDialog> d;

		depSamples = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_DEPENDENT_SAMPLES"),null));
		{

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_MCC);
			addTreeNode(depSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_MCC_DATA"),d));

			DefaultMutableTreeNode pairedSample2;			
			pairedSample2 = addTreeNode(depSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_PAIRED_SAMPLES"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_PAIREDMEANS_CORR);
			d.add(StPowerUI.PD_PAIREDMEANS_SDDIF);
			addTreeNode(pairedSample2,new PTreeNode(Resource.getUIEX("POWER_NODE_MEANS"),d));			

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_PAIREDPROP_DISCORD);
			d.add(StPowerUI.PD_PAIREDPROP_MARGINAL);
			addTreeNode(pairedSample2,new PTreeNode(Resource.getUIEX("POWER_NODE_PROPORTIONS"),d));			

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_REPEATED);
			addTreeNode(depSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_REPEATED_MEASURES_ANOVA"),d));			
		}

		indSamples = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_IND_SAMPLES"),null));
		{

			DefaultMutableTreeNode anova1;
			anova1 = addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_ANOVA_MEANS"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEWAY);
			addTreeNode(anova1,new PTreeNode(Resource.getUIEX("POWER_NODE_ONEWAY"),d));		

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOWAY);
			addTreeNode(anova1,new PTreeNode(Resource.getUIEX("POWER_NODE_TWOWAY"),d));			

			DefaultMutableTreeNode contingency_tables;
			contingency_tables = addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_CONTINGENCY_TABLES"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TREND);
			addTreeNode(contingency_tables,new PTreeNode(Resource.getUIEX("POWER_NODE_LINEAR_TREND_PROP_J2"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_CMH);
			addTreeNode(contingency_tables,new PTreeNode(Resource.getUIEX("POWER_NODE_STRATIFIED_2x2"),d));			

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOCORR);
			addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_CORRELATIONS"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_EXPONENTIAL);
			addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_EXP_HAZARD_RATES"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOMEANS);
			addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_MEANS"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOPROP_CHI2);
			d.add(StPowerUI.PD_TWOPROP_FISHER);
			d.add(StPowerUI.PD_TWOPROP_LRCHI2);
			addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_PROPORTIONS"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOVAR_SD);
			addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_STD_DEVS"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_LOGRANK);
			addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_SURVIVAL_RATES_LRTEST"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOVAR_VAR);
			addTreeNode(indSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_VARIANCES"),d));
		}

		multipleSamples = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_MULTIPLE_SAMPLES"),null));
		{
			DefaultMutableTreeNode anova2;
			anova2 = addTreeNode(multipleSamples,new PTreeNode(Resource.getUIEX("POWER_NODE_ANOVA"),null));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEWAY);
			addTreeNode(anova2,new PTreeNode(Resource.getUIEX("POWER_NODE_ONEWAY"),d));		

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_TWOWAY);
			addTreeNode(anova2,new PTreeNode(Resource.getUIEX("POWER_NODE_TWOWAY"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_REPEATED);
			addTreeNode(anova2,new PTreeNode(Resource.getUIEX("POWER_NODE_REPEATED_MEASURES"),d));

		}

		oneSample = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_SAMPLE"),null));
		{

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONECORR);
			addTreeNode(oneSample,new PTreeNode(Resource.getUIEX("POWER_NODE_CORRELATION"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEMEAN);
			addTreeNode(oneSample,new PTreeNode(Resource.getUIEX("POWER_NODE_MEAN"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEPROP_BINOM);
			d.add(StPowerUI.PD_ONEPROP_SCORE);
			d.add(StPowerUI.PD_ONEPROP_WALD);
			addTreeNode(oneSample,new PTreeNode(Resource.getUIEX("POWER_NODE_PROPORTION"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_COX);
			addTreeNode(oneSample,new PTreeNode(Resource.getUIEX("POWER_NODE_REGRESSION_SLOPE_COX"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEVAR_SD);
			addTreeNode(oneSample,new PTreeNode(Resource.getUIEX("POWER_NODE_STD_DEV"),d));

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_ONEVAR_VAR);
			addTreeNode(oneSample,new PTreeNode(Resource.getUIEX("POWER_NODE_VARIANCE"),d));

		}

		pairedSample = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_PAIRED_MATCHED_SAMPLES"),null));
		{

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_PAIREDMEANS_CORR);
			d.add(StPowerUI.PD_PAIREDMEANS_SDDIF);
			addTreeNode(pairedSample,new PTreeNode(Resource.getUIEX("POWER_NODE_MEANS"),d));			

			d = new ArrayList<PDialog>();
			d.add(StPowerUI.PD_PAIREDPROP_DISCORD);
			d.add(StPowerUI.PD_PAIREDPROP_MARGINAL);
			d.add(StPowerUI.PD_MCC);
			addTreeNode(pairedSample,new PTreeNode(Resource.getUIEX("POWER_NODE_PROPORTIONS"),d));
		}


		DefaultMutableTreeNode twoSample;
		DefaultMutableTreeNode independentTwoSample;
		DefaultMutableTreeNode pairedTwoSample;

		twoSample = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_SAMPLES"),null));
		{
			independentTwoSample = addTreeNode(twoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_INDEPENDENT"),null));
			{
				DefaultMutableTreeNode contingency_tables2;
				contingency_tables2 = addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_CONTINGENCY_TABLES"),null));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_TREND);
				addTreeNode(contingency_tables2,new PTreeNode(Resource.getUIEX("POWER_NODE_LINEAR_TREND_PROP_J2"),d));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_CMH);
				addTreeNode(contingency_tables2,new PTreeNode(Resource.getUIEX("POWER_NODE_STRATIFIED_2x2"),d));			

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_TWOCORR);
				addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_CORRELATIONS"),d));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_EXPONENTIAL);
				addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_EXP_HAZARD_RATES"),d));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_TWOMEANS);
				addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_MEANS"),d));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_TWOPROP_CHI2);
				d.add(StPowerUI.PD_TWOPROP_FISHER);
				d.add(StPowerUI.PD_TWOPROP_LRCHI2);
				addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_PROPORTIONS"),d));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_TWOVAR_SD);
				addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_STD_DEVS"),d));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_LOGRANK);
				addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_SURVIVAL_RATES_LRTEST"),d));

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_TWOVAR_VAR);
				addTreeNode(independentTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_VARIANCES"),d));

			}

			pairedTwoSample = addTreeNode(twoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_PAIRED"),null));
			{
				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_PAIREDMEANS_CORR);
				d.add(StPowerUI.PD_PAIREDMEANS_SDDIF);
				addTreeNode(pairedTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_MEANS"),d));			

				d = new ArrayList<PDialog>();
				d.add(StPowerUI.PD_PAIREDPROP_DISCORD);
				d.add(StPowerUI.PD_PAIREDPROP_MARGINAL);
				addTreeNode(pairedTwoSample,new PTreeNode(Resource.getUIEX("POWER_NODE_PROPORTIONS"),d));
			}
		}
	}

	/**
	 * Groups dialogs by the population parameter being tested. Some descriptors, such as
	 * PD_EXPONENTIAL and PD_COX, hang directly under this branch as leaves rather than under a
	 * grouping node.
	 */
	private void addByPopulationParamItems(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode correlations;
		DefaultMutableTreeNode means;
		DefaultMutableTreeNode oddsratio;
		DefaultMutableTreeNode proportions;
		DefaultMutableTreeNode stddev;
		DefaultMutableTreeNode survival;
		DefaultMutableTreeNode variances;
		ArrayList<PDialog> d;

		correlations = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_CORRELATIONS"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONECORR);
		addTreeNode(correlations,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_SAMPLE"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOCORR);
		addTreeNode(correlations,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_SAMPLES"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_EXPONENTIAL);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_HAZARD_RATES"),d));		

		means = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_MEANS"),null));

		DefaultMutableTreeNode anova;
		anova = addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_ANOVA_MULTI_MEANS"),null));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEWAY);
		addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_ONEWAY"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOWAY);
		addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_TWOWAY"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_REPEATED);
		addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_REPEATED_MEASURES"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEMEAN);
		addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_SAMPLE"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOMEANS);
		addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_SAMPLES"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_PAIREDMEANS_CORR);
		d.add(StPowerUI.PD_PAIREDMEANS_SDDIF);
		addTreeNode(means,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PAIRED_SAMPLES"),d));

		oddsratio = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_ODDS_RATIO"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_MCC);
		addTreeNode(oddsratio,new PTreeNode(Resource.getUIEX("POWER_NODE_MCC_DATA"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_CMH);
		addTreeNode(oddsratio,new PTreeNode(Resource.getUIEX("POWER_NODE_STRATIFIED_2x2_CMH_TEST"),d));


		proportions = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_PROPORTIONS"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TREND);
		addTreeNode(proportions,new PTreeNode(Resource.getUIEX("POWER_NODE_LINEAR_TREND_J2_CA_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_MCC);
		addTreeNode(proportions,new PTreeNode(Resource.getUIEX("POWER_NODE_MCC_DATA"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEPROP_BINOM);
		d.add(StPowerUI.PD_ONEPROP_SCORE);
		d.add(StPowerUI.PD_ONEPROP_WALD);
		addTreeNode(proportions,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_SAMPLE"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_CMH);
		addTreeNode(proportions,new PTreeNode(Resource.getUIEX("POWER_NODE_STRATIFIED_2x2_CMH_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOPROP_CHI2);
		d.add(StPowerUI.PD_TWOPROP_FISHER);
		d.add(StPowerUI.PD_TWOPROP_LRCHI2);
		addTreeNode(proportions,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_SAMPLES"),d));

		d= new ArrayList<PDialog>();
		d.add(StPowerUI.PD_PAIREDPROP_DISCORD);
		d.add(StPowerUI.PD_PAIREDPROP_MARGINAL);
		addTreeNode(proportions,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PAIRED_SAMPLES_MCNEMARS_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_COX);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_REGRESSION_SLOPE_COX"),d));

		stddev = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_STD_DEVS"),null));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEVAR_SD);
		addTreeNode(stddev,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_SAMPLE"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOVAR_SD);
		addTreeNode(stddev,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_SAMPLES"),d));

		survival = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_SURVIVAL_RATES"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_EXPONENTIAL);
		addTreeNode(survival,new PTreeNode(Resource.getUIEX("POWER_NODE_EXPONENTIAL_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_LOGRANK);
		addTreeNode(survival,new PTreeNode(Resource.getUIEX("POWER_NODE_LOGRANK_TEST"),d));

		variances = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_VARIANCES"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEVAR_VAR);
		addTreeNode(variances,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_SAMPLE"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOVAR_VAR);
		addTreeNode(variances,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_SAMPLES"),d));

	}

	/**
	 * Groups dialogs by test family. The t-test and z-test subtrees use the variants that carry an
	 * altname and message, while the same mean comparisons elsewhere use the plain descriptors, so
	 * those leaves open with different arguments.
	 */
	private void addByAnalysisItems(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode anova;
		DefaultMutableTreeNode chi2;
		DefaultMutableTreeNode contingency_tables;
		DefaultMutableTreeNode exact;
		DefaultMutableTreeNode fisher_z;
		DefaultMutableTreeNode ftest;
		DefaultMutableTreeNode ttest;
		DefaultMutableTreeNode ztest;
		ArrayList<PDialog> d;

		anova = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_ANOVA"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEWAY);
		addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_ONEWAY"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOWAY);
		addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_TWOWAY"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_REPEATED);
		addTreeNode(anova,new PTreeNode(Resource.getUIEX("POWER_NODE_REPEATED_MEASURES"),d));		

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEPROP_BINOM);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_BINOMIAL_TEST"),d));		

		chi2 = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_CHI2_TESTS"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEVAR_SD);
		addTreeNode(chi2,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_STD_DEV"),d));

		d= new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEVAR_VAR);
		addTreeNode(chi2,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_VARIANCE"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOPROP_CHI2);
		addTreeNode(chi2,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PROPORTIONS_PEARSONS_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOPROP_LRCHI2);
		addTreeNode(chi2,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PROPORTIONS_LRTEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TREND);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_COCHRAN_ARMITAGE_TREND_TEST"),d));

		d= new ArrayList<PDialog>();
		d.add(StPowerUI.PD_CMH);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_COCHRAN_MANTEL_HAENSZEL_TEST"),d));

		contingency_tables = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_CONTINGENCY_TABLES"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TREND);
		addTreeNode(contingency_tables,new PTreeNode(Resource.getUIEX("POWER_NODE_LINEAR_TREND_PROP_J2"),d));		

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_MCC);
		addTreeNode(contingency_tables,new PTreeNode(Resource.getUIEX("POWER_NODE_MCC_DATA"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_CMH);
		addTreeNode(contingency_tables,new PTreeNode(Resource.getUIEX("POWER_NODE_STRATIFIED_2x2"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_COX);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_COX_MODEL"),d));

		exact = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_EXACT_TESTS"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEPROP_BINOM);
		addTreeNode(exact,new PTreeNode(Resource.getUIEX("POWER_NODE_BINOMIAL_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOPROP_FISHER);
		addTreeNode(exact,new PTreeNode(Resource.getUIEX("POWER_NODE_FISHERS_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_EXPONENTIAL);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_EXPONENTIAL_TEST"),d));

		ftest = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_F_TESTS"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOVAR_SD);
		addTreeNode(ftest,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_STD_DEV"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOVAR_VAR);
		addTreeNode(ftest,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_VARIANCES"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOPROP_FISHER);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_FISHERS_EXACT_TEST"),d));

		fisher_z = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_FISHERS_Z_TEST"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONECORR);
		addTreeNode(fisher_z,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_CORRELATION"),d));

		d= new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOCORR);
		addTreeNode(fisher_z,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_CORRELATIONS"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOPROP_LRCHI2);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_LIKELIHOOD_RATIO_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_LOGRANK);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_LOGRANK_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_MCC);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_MCC_DATA"),d));

		d= new ArrayList<PDialog>();
		d.add(StPowerUI.PD_PAIREDPROP_DISCORD);
		d.add(StPowerUI.PD_PAIREDPROP_MARGINAL);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_MCNEMARS_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOPROP_CHI2);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_PEARSONS_CHI2_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEPROP_SCORE);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_SCORE_TEST"),d));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_CMH);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_STRATIFIED_2x2"),d));

		ttest = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_T_TEST"),null));

		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEMEAN_TTEST);
		addTreeNode(ttest,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_MEAN"),d));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOMEANS_TTEST);
		addTreeNode(ttest,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_MEANS"),d));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_PAIREDMEANS_CORR_T);
		d.add(StPowerUI.PD_PAIREDMEANS_SDDIF_T);
		addTreeNode(ttest,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PAIRED_MEANS"),d));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEPROP_WALD);
		addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_WALD_TEST"),d));

		ztest = addTreeNode(node,new PTreeNode(Resource.getUIEX("POWER_NODE_Z_TEST"),null));

		DefaultMutableTreeNode fishertest;
		fishertest = addTreeNode(ztest,new PTreeNode(Resource.getUIEX("POWER_NODE_FISHERS_Z_TEST"),null));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONECORR);
		addTreeNode(fishertest,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_CORRELATION"),d));
		
		d= new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOCORR);
		addTreeNode(fishertest,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_CORRELATIONS"),d));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEMEAN_ZTEST);
		addTreeNode(ztest,new PTreeNode(Resource.getUIEX("POWER_NODE_ONE_MEAN"),d));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEPROP_SCORE);
		addTreeNode(ztest,new PTreeNode(Resource.getUIEX("POWER_NODE_SCORE_TEST"),d));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_TWOMEANS_ZTEST);
		addTreeNode(ztest,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_IND_MEANS"),d));
		
		d= new ArrayList<PDialog>();
		d.add(StPowerUI.PD_PAIREDMEANS_CORR_Z);
		d.add(StPowerUI.PD_PAIREDMEANS_SDDIF_Z);
		addTreeNode(ztest,new PTreeNode(Resource.getUIEX("POWER_NODE_TWO_PAIRED_MEANS"),d));
		
		d = new ArrayList<PDialog>();
		d.add(StPowerUI.PD_ONEPROP_WALD);
		addTreeNode(ztest,new PTreeNode(Resource.getUIEX("POWER_NODE_WALD_TEST"),d));
	}
	
	/**
	 * Wraps the PTreeNode as a tree node's user object, appends it to parent, and returns it so
	 * callers can nest children beneath it.
	 */
	private static DefaultMutableTreeNode addTreeNode(DefaultMutableTreeNode parent, PTreeNode pnode) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(pnode);
		parent.add(n);
		return n;
	}

	/*
	A dialog entry shown as a button.
	Label is the textual label on the button.
	Name is the dialog to be displayed.
	Altname is for an optional secondary dialog.
	Message is passed along when the dialog is shown.
	 */
	static class PDialog {
		/**
		 * label holds the HTML-wrapped text shown on the button; keywords may be null, and match()
		 * checks for that.
		 */
		String label,name,altname,message;
		String[] keywords;

		public PDialog(String label, String name) {
			this(label, name, null, null,null);	
		}

		public PDialog(String label, String name, String[] keys) {
			this(label, name, null, null,keys);
		}

		public PDialog(String label, String name, String altname, String msg) {
			this(label,name,altname,msg,null);
		}

		public PDialog(String label, String name, String altname, String msg, String[] keys) {
			// Wrapping in html tags lets the button render the label as HTML. match() strips
			// exactly these six leading and seven trailing characters, and removeDuplicates
			// compares the wrapped form.
			this.label   = "<html>" + label + "</html>"; 
			this.name    = name;              
			this.altname = altname;
			this.message = msg;             
			this.keywords = keys;
		}
	}

	/**
	 * User object of every non-root tree node; toString supplies the text the renderer displays.
	 * dialogs is null for grouping nodes and a list for leaves.
	 */
	class PTreeNode {
		String label;        // node's label
		String tip;
		ArrayList<PDialog> dialogs;
		
		public PTreeNode(String label, ArrayList<PDialog> dialogs) {
			this.label = label;
			this.dialogs = dialogs;
		}

		@Override
		public String toString() {
			return label;
		}		
	}
		
	/* case-insensitive match against the dialog's label or any of its keywords */
	private boolean match(PDialog d, String str) {
		// Lowercases the token and the label (with the html wrapper removed), then tests
		// containment, so "MEAN" matches a label containing "mean". An empty token, which a quoted
		// pair with nothing between produces, is contained in every string and so matches every
		// dialog.
		String s = str.toLowerCase();
		String label = d.label.substring("<html>".length(), d.label.length() - "</html>".length()).toLowerCase();
		if (label.contains(s.toLowerCase())) {
			return true;
		}
		if (d.keywords!=null) {
			for(String key : d.keywords) {
				String k  = key.toLowerCase();
				if (k.contains(s)) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Walks the subtree depth-first and appends to dlgList each leaf dialog that matches every
     * token, in tree order, which is the order the buttons later appear. With no tokens the inner
     * loop never runs, toadd stays true, and every dialog in the subtree is added. A null node
     * adds nothing.
     */
    public void traverseNodesAndFilter(TreeNode node,String[] filterList) {
    	boolean andLogic = true;
    	
        if (node == null) {
            return;
        }

        if (node.isLeaf()) {    
        	// The root's user object is a String, not a PTreeNode, but the root always has
        	// children, so this cast is only reached for PTreeNode holders.
        	PTreeNode p = (PTreeNode) ((DefaultMutableTreeNode) node).getUserObject();
            if (p.dialogs != null) {
            	ArrayList<PDialog> dlgs = p.dialogs;
            	for(int i=0;i<dlgs.size();i++) {
            		PDialog d = dlgs.get(i);
            		boolean toadd = true;
            		// andLogic is fixed to true, so a dialog is kept only when every token matches
            		// its label or one of its keywords; the first failing token stops the check.
            		if (andLogic) {
	            		for(String s : filterList) { // token list
	            			if (!match(d,s)){
	            				toadd = false;
	            				break;
	            			}
	            		}
            		} else {
	            		// OR logic
	            		for(String s : filterList) {
	            			toadd = false;
	            			if (match(d,s)) {
	            				toadd = true;
	            				break;
	            			}
	            		}
            		}
            		if (toadd) dlgList.add(d);
            	}            	
            	btnPanel.invalidate();
            }
        } else if  (node.getChildCount() >= 0) {
            // Recurses into each child so a selected grouping node gathers the dialogs of all
            // leaves below it.
            Enumeration<?> e = node.children();
            while (e.hasMoreElements()) {
                TreeNode n = (TreeNode) e.nextElement();
                traverseNodesAndFilter(n,filterList);
            }
        }
    }

 	@SuppressWarnings("unused")
	protected void do_tree_valueChanged(TreeSelectionEvent e) {
        // Reads the current selection from the tree rather than the event; a null result means the
        // selection was cleared, and the previous node and buttons are kept.
        DefaultMutableTreeNode node  = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        if (node == null) return;
		currentNode = node; 
		updateFilter();
	}

 	public void updateFilter() {
        // Skips all work when neither the filter text nor the selected node changed since the
        // buttons were last rebuilt.
        if (cachedFilter.equals(textField.getText()) && cachedNode==currentNode) {
        	return;
        }
        dlgList.clear();
        
        String text = textField.getText();
        // Each token is either a double-quoted run, which may contain spaces, or a run of
        // non-space characters. For the text two "chi squared" the tokens are two and chi squared;
        // the quotes are stripped one at a time, so an unclosed "abc also yields abc.
        String regex = "\"([^\"]*)\"|(\\S+)";
        Matcher m = Pattern.compile(regex).matcher(text);
        List<String> tokenList = new ArrayList<String>();
        while (m.find()) {
        	String tok = m.group();
        	if (tok.startsWith("\"")) {
        		tok = tok.substring(1);
        	}
        	if (tok.endsWith("\"")) {
        		tok = tok.substring(0, tok.length()-1);
        	}
        	tokenList.add(tok);
        }
    
        // currentNode is set by the tree selection made in the constructor, so text edits after
        // that always filter a real node.
        traverseNodesAndFilter(currentNode,tokenList.toArray(new String[0]));
        
        // deal with duplicate leafs in root/population param nodes
        removeDuplicates(dlgList);
        
        // Compares element by element with equals, which for PDialog means the same objects in the
        // same order; only a real change rebuilds the buttons.
        if (!isListEqual(dlgList,dlgCacheList)) {
        	addButtonsFromList(dlgList);
        	btnPanel.repaint();
        	btnPanel.validate();
        	// Copies the references into the cache list, so clearing dlgList on the next call does
        	// not empty the cache.
        	cloneList(dlgList,dlgCacheList);
        } else {
        	// Returning here leaves cachedFilter and cachedNode unchanged, so a later call with
        	// the same text and node runs the traversal again and ends here again without touching
        	// the panel.
        	return; // no action required
        }
        
        cachedFilter = textField.getText();
        cachedNode   = currentNode;        
	}

 	// rebuilds the buttons; only called when the list changes from the last instance
	private void addButtonsFromList(ArrayList<PDialog> list) {
		// Removes only JButtons, leaving any other child of the panel in place, then adds one
		// button per dialog in list order. getComponents returns an array, so removing during the
		// loop does not skip entries.
		Iterator<PDialog> iterator = list.iterator(); 
		for (Component c : btnPanel.getComponents()) { // remove the previous buttons
			if (c instanceof JButton) {
				btnPanel.remove(c);
			}
		}
		
		while (iterator.hasNext()) {
			PDialog d = iterator.next();
			addButton(d,btnPanel,bullet);
		}
		
		btnPanel.revalidate();
	}
	
	/**
	 * Linear scan comparing the wrapped labels for exact equality.
	 */
	private static boolean findLabel(ArrayList<PDialog> list, String label) {
		Iterator<PDialog> iterator = list.iterator();
		while (iterator.hasNext()) {
			PDialog o =  iterator.next();
			if (o.label.equals(label)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the first dialog for each label and drops later ones, preserving order, then copies
	 * the result back into the same list. Two distinct descriptors with identical label text would
	 * also be merged. The scan is quadratic in list length.
	 */
	private static void removeDuplicates(ArrayList<PDialog> list) {
		ArrayList<PDialog> wrkList = new ArrayList<PDialog>();
		Iterator<PDialog> iterator = list.iterator();
		while (iterator.hasNext()) {
			PDialog o = iterator.next();
			if (!findLabel(wrkList,o.label)) {
				wrkList.add(o);
			}
		}
		cloneList(wrkList,list);	
	}
	
    /**
     * Different sizes return false at once; otherwise pairs are compared in order, so the same
     * dialogs in a different order count as different.
     */
    private static <T> boolean isListEqual(ArrayList<T> a, ArrayList<T> b) {
    	if (a.size() != b.size()) return false;
    	Iterator<T> itr_a = a.iterator();
    	Iterator<T> itr_b = b.iterator();
    	while (itr_a.hasNext()) {
    		T o1 = itr_a.next();
    		T o2 = itr_b.next();
    		if (!o1.equals(o2)) return false;
    	}
    	return true;
    }
    
	/**
	 * Clears dest, then copies src into it in order. src and dest must be different lists: if they
	 * were the same, clearing would empty it before anything was copied.
	 */
	private static <T> void cloneList(ArrayList<T> src, ArrayList<T> dest) {
		Iterator<T> iterator = src.iterator();
		dest.clear();
		while (iterator.hasNext()) {
			T o = iterator.next();
			dest.add(o);
		}
	}
	
	/**
	 * Starts the window through init; the returned status is not used.
	 */
	public static void main(String[] args) {
		init(args);
	}
		
	/**
	 * A text field that paints a grey hint while empty and re-runs updateFilter on every insert,
	 * removal or attribute change, so the buttons follow each keystroke. With hideOnFocus false,
	 * as constructed here, the hint stays visible while the field has focus and the focus
	 * listeners do nothing.
	 */
	public class HintTextField extends javax.swing.JTextField {

	    String hint;
	    private boolean hideOnFocus = false;

	    public HintTextField() {
	    	this("",false);
	    }
	    
	    public HintTextField(String hint, boolean hideOnFocus) {
	        this.hint = hint;
	        this.hideOnFocus = hideOnFocus;
	        // Set before the document listener is attached, so no updateFilter call happens while
	        // fields declared after textField, such as cachedFilter, are still null.
	        setText("");

	        this.getDocument().addDocumentListener(new DocumentListener() {
	            public void removeUpdate(DocumentEvent arg0) {
	                handleChange();
	            }
	            public void insertUpdate(DocumentEvent arg0) {
	                handleChange();
	            }
	            public void changedUpdate(DocumentEvent arg0) {
	                handleChange();
	            }
	        });

	        this.addFocusListener(new FocusAdapter() {
	             @Override
		          public void focusGained(FocusEvent e) {
	                 if(HintTextField.this.hideOnFocus) {
	                     repaint();
	                 }
	             }

	             @Override
		          public void focusLost(FocusEvent e) {
	                 if(HintTextField.this.hideOnFocus){
	                     repaint();
	                 }
	             }
	         });
	    }
	    
	    public void setHint(String hint) {
	    	this.hint = hint;
	    }

	    @Override
		  public void paint(Graphics g) {
	    	Graphics2D g2 = (Graphics2D) g;
	        super.paint(g);
	        // The hint is drawn after the normal painting and only when the field is empty. Its
	        // baseline sits at height minus half the spare height minus one: for a 26-pixel field
	        // with a 12-point font, padding is 7 and the baseline is at y 18, x 5.
	        if (hint != null && getText().isEmpty()) {
	            if(!hideOnFocus || !hasFocus()){
	            	g2.setColor(Color.GRAY);                                          // (height - fontSize)/2 + fontSize and then add a little extra padding as necessary
	            	int padding = (this.getHeight() - this.getFont().getSize())/2;
	            	g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
	            	g2.drawString(hint, 5, this.getHeight()-padding-1);
	            }
	        }
	    }

	    private void handleChange() {
	        updateFilter();
	    }
	}
	
	/**
	 * The panel that holds the buttons; its own components decide whether the message is drawn.
	 */
	class DrawPanel extends JPanel {
		final String s = Resource.getUIEX("POWER_LBL_NO_METHODS_FILTERED");
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			boolean toDraw = true;
			Graphics2D g2 = (Graphics2D) g;
			// Looks for any JButton; if none is found, the message string is drawn with its
			// baseline at mid-height and its width centered horizontally.
			for (Component c : btnPanel.getComponents()) {
				if (c instanceof JButton) {
					toDraw = false; break;
				}
			}
			if (toDraw) {
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.drawString(s,(getWidth()/2) - (g.getFontMetrics().stringWidth(s)/2),getHeight()/2);		
			}		
		}		
	}

	/**
	 * A JTree that registers with the shared ToolTipManager. Every constructor calls init, so
	 * tooltips are on by default. It positions tips over a row's text and shows a row's label only
	 * when that row is clipped by horizontal scrolling.
	 */
	public class TipTree extends JTree {

		private boolean bTooltips;

		public TipTree() {
			super();
			init();
		}

		public TipTree(Hashtable<?, ?> value) {
			super(value);
			init();
		}

		public TipTree(Object[] value) {
			super(value);
			init();
		}

		public TipTree(TreeModel newModel) {
			super(newModel);
			init();
		}

		public TipTree(TreeNode root) {
			super(root);
			init();
		}

		public TipTree(TreeNode root, boolean asksAllowsChildren) {
			super(root, asksAllowsChildren);
			init();
		}

		public TipTree(Vector<?> value) {
			super(value);
			init();
		}

		protected void init() {
			setToolTipsEnabled(true);
		}

		public boolean isToolTipsEnabled() {
			return bTooltips;
		}

		/**
		 * Registering with ToolTipManager makes Swing ask getToolTipText and getToolTipLocation on
		 * hover; unregistering stops those calls.
		 */
		public void setToolTipsEnabled(boolean enabled) {
			bTooltips = enabled;
			if (bTooltips) {
				ToolTipManager.sharedInstance().registerComponent(this);
			} else {
				ToolTipManager.sharedInstance().unregisterComponent(this);
			}
		}

		@Override
		public Point getToolTipLocation(MouseEvent e) {

			Point p = null;
			// getRowForLocation returns -1 when the pointer is not over a row; p then stays null
			// and Swing places the tip itself.
			int row = getRowForLocation(e.getX(), e.getY());
			if (row != -1) {

				TreePath path = getPathForRow(row);
				if (path != null) {
					Object comp = path.getLastPathComponent();
					// Asks the renderer for the row's component so the icon width is known; the
					// tip is placed at the row's top-left, shifted past the icon and gap, so its
					// text lines up with the row's text.
					Component c = cellRenderer
							.getTreeCellRendererComponent(this, comp,
															  isRowSelected(row),
															  !isCollapsed(row),
															  getModel().isLeaf(comp),
															  row,
														      hasFocus());

					if (c instanceof JLabel) {
						JLabel renderer = (JLabel) c;
						Icon icon = renderer.getIcon();
						// Icons are removed from the renderer in the constructor, so the offset is
						// 0 here and the tip starts at the row's x.
						int xOffset = icon == null ? 0 :icon.getIconWidth()+renderer.getIconTextGap();
						Rectangle bounds = getRowBounds(row);
						p = new Point(bounds.x + xOffset, bounds.y);
					}
				}
			}
			return p;
		}

		@Override
		public String getToolTipText(MouseEvent e) {

			String tip = null;

			int x = e.getX();
			int y = e.getY();

			// show the full label only when the row is scrolled partly out of view
			TreePath path;
			path = this.getPathForLocation(x, y);
			if (path != null) {
				JScrollBar hs;

				hs = StPowerUI.this.scrollPane.getHorizontalScrollBar();
				Rectangle r = getRowBounds(getRowForLocation(x, y));
				// The label is returned only when the horizontal scroll bar is showing and the row
				// starts left of the scroll position or ends past it plus the bar's width.
				// Example: scroll value 40, bar width 200, row from x 20 gives 40 > 20, so the tip
				// appears; returning null shows no tooltip.
				if (hs.isVisible() && (hs.getValue() > r.x || r.x + r.width > hs.getValue() + hs.getWidth())) {
					tip = path.getLastPathComponent().toString();
				}
			}

			return tip;
		}
	}
}
