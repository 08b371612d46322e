/*
 * Shows a dialog for choosing the first and last row and column of an import. Each bound has a
 * spinner that is enabled only while its checkbox is selected. When both boxes of a pair are
 * checked, the change and item listeners keep first no larger than last. setRange seeds the
 * controls and remembers the incoming values. After closing, the getters return spinner values if
 * OK was pressed and the remembered values otherwise, reporting an unchecked or zero bound as -1.
 */
package com.fendanex;

import com.fendanex.sfi.util.Platform;
import com.fendanex.ui.StDialog;
import com.fendanex.ui.StResetButton;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class StImportDelimitedUI_Range extends StDialog {

	private final JPanel contentPanel = new JPanel();
	private SpinnerNumberModel spinModelRows1;
	private SpinnerNumberModel spinModelRows2;
	private SpinnerNumberModel spinModelCols1;
	private SpinnerNumberModel spinModelCols2;

	private JCheckBox ckRow1;
	private JCheckBox ckRow2;
	private JCheckBox ckCol1;
	private JCheckBox ckCol2;
	/**
	 * Marker for an unset bound; setRange shows it as 0 with the box cleared, and the getters
	 * return it for unchecked or zero bounds.
	 */
	private static final int DEFAULT = -1;
	/**
	 * Spinner upper limits: columns go up to 100000, rows up to Integer.MAX_VALUE.
	 */
	private static final int COLMAX = 100000;
	private static final int ROWMAX = Integer.MAX_VALUE;

	/**
	 * Values from setRange, returned unchanged by the getters when the dialog was canceled;
	 * DEFAULT if setRange was never called.
	 */
	private Integer r1 = DEFAULT;
	private Integer r2 = DEFAULT;
	private Integer c1 = DEFAULT;
	private Integer c2 = DEFAULT;
	/**
	 * Cleared only by onOK, and set again by onCancel and by every setVisible call, so the getters
	 * read the spinners only after OK.
	 */
	private boolean cancelFlag = true;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Opens the dialog standalone with no owner and disposes it on close.
			StImportDelimitedUI_Range dialog = new StImportDelimitedUI_Range(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public StImportDelimitedUI_Range(Frame owner) {
		super(owner, true);
		cancelFlag = true; // default
		init();
	}

	/**
	 * Negative values such as DEFAULT show as 0, and a box is checked only for a value above 0.
	 * Example: setRange(-1, 20, 2, -1) checks last row 20 and first column 2 and leaves the other
	 * two unchecked. Checking a box fires its item listener, which also enables the spinner.
	 */
	public void setRange(int r1, int r2, int c1, int c2) {
		this.r1 = r1;
		this.r2 = r2;
		this.c1 = c1;
		this.c2 = c2;

		spinModelRows1.setValue(new Integer(Math.max(0, r1)));
		spinModelRows2.setValue(new Integer(Math.max(0, r2)));
		spinModelCols1.setValue(new Integer(Math.max(0, c1)));
		spinModelCols2.setValue(new Integer(Math.max(0, c2)));

		ckRow1.setSelected((Integer) spinModelRows1.getValue() > 0);
		ckRow2.setSelected((Integer) spinModelRows2.getValue() > 0);
		ckCol1.setSelected((Integer) spinModelCols1.getValue() > 0);
		ckCol2.setSelected((Integer) spinModelCols2.getValue() > 0);
	}

	private JSpinner spRow1;
	private JSpinner spRow2;
	private JSpinner spCol2;
	private JSpinner spCol1;

	private void init() {
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[grow 50][grow 50]", "[grow]"));

		{
			// Create value models for each of the spinner controls
			spinModelRows1 = new SpinnerNumberModel(0, 0, ROWMAX, 1);
			spinModelRows2 = new SpinnerNumberModel(0, 0, ROWMAX, 1);
			spinModelCols1 = new SpinnerNumberModel(0, 0, COLMAX, 1);
			spinModelCols2 = new SpinnerNumberModel(0, 0, COLMAX, 1);
			// Rows
			JPanel rowPanel = new JPanel();
			rowPanel.setBorder(
					new TitledBorder(null, Resource.getUIEX("IMPORT_DELIMITED_LBL_ROWS"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(rowPanel, "cell 0 0,grow");
			rowPanel.setLayout(new MigLayout("", "[40][60.00]", "[][]"));

			spRow1 = new JSpinner(spinModelRows1);
			// Moving the first row runs the last-row check, which raises the last row. Example:
			// with both boxes checked and last at 10, moving first to 12 sets last to 12.
			spRow1.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent changeEvent) {
					onSpinRow2Update();
				}
			});
			rowPanel.add(spRow1, "cell 1 0,growx");

			// row first
			ckRow1 = new JCheckBox(Resource.getUIEX("IMPORT_DELIMITED_CHK_FIRST"));
			// Checking it enables the spinner and pulls the first value down to the last value if
			// it is larger.
			ckRow1.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					onCkRow1();
					onSpinRow1Update();
				}
			});
			rowPanel.add(ckRow1, "cell 0 0");

			// row Last
			spRow2 = new JSpinner(spinModelRows2);
			// Moving the last row runs the first-row check, which lowers the first row instead;
			// with first at 12, moving last to 8 sets first to 8.
			spRow2.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent changeEvent) {
					onSpinRow1Update();
				}
			});
			rowPanel.add(spRow2, "cell 1 1,growx");

			// row last
			ckRow2 = new JCheckBox(Resource.getUIEX("IMPORT_DELIMITED_CHK_LAST"));
			// Checking it enables the spinner and pushes the last value up to the first value if
			// that is larger.
			ckRow2.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					onCkRow2();
					onSpinRow2Update();
				}
			});
			rowPanel.add(ckRow2, "cell 0 1");

		}
		// cols

		{

			JPanel colPanel = new JPanel();
			colPanel.setBorder(
					new TitledBorder(null, Resource.getUIEX("IMPORT_DELIMITED_LBL_COLS"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(colPanel, "cell 1 0,grow");
			colPanel.setLayout(new MigLayout("", "[40][60.00]", "[][]"));
			// Column first
			spCol1 = new JSpinner(spinModelCols1);
			// Columns use the same cross-wiring as rows: each spinner triggers the check that
			// adjusts its partner.
			spCol1.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent changeEvent) {
					onSpinCol2Update();
				}
			});
			colPanel.add(spCol1, "cell 1 0,growx");

			// col first
			ckCol1 = new JCheckBox(Resource.getUIEX("IMPORT_DELIMITED_CHK_FIRST"));
			ckCol1.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					onCkCol1();
					onSpinCol1Update();
				}
			});
			colPanel.add(ckCol1, "cell 0 0");

			// col Last
			spCol2 = new JSpinner(spinModelCols2);
			spCol2.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent changeEvent) {
					onSpinCol1Update();
				}
			});
			colPanel.add(spCol2, "cell 1 1,growx");

			// col last
			ckCol2 = new JCheckBox(Resource.getUIEX("IMPORT_DELIMITED_CHK_LAST"));
			ckCol2.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent itemEvent) {
					onCkCol2();
					onSpinCol2Update();
				}
			});
			colPanel.add(ckCol2, "cell 0 1");

		}

		{

			// Buttons
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new MigLayout("", "[grow][75,fill][75,fill]", "[23px]"));

			JButton okButton = new JButton(Resource.getUIEX("BTN_OK"));

			JButton btnNewButton = new StResetButton();
			btnNewButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					StImportDelimitedUI_Range.this.reset();
				}
			});
			btnNewButton.setMargin(new Insets(2, 2, 2, 2));
			buttonPane.add(btnNewButton, "cell 0 0");
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					onOK();
				}
			});

			okButton.setActionCommand("OK");
			this.setDefaultButton(okButton);

			JButton cancelButton = new JButton(Resource.getUIEX("BTN_CANCEL"));
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent actionEvent) {
					onCancel();
				}
			});
			cancelButton.setActionCommand("Cancel");
			// On Mac the OK button takes the rightmost cell and Cancel the one before it;
			// elsewhere the order is swapped. The reset button sits in the growing first column.
			if (Platform.isMac()) {
				buttonPane.add(okButton, "cell 2 0,growx");
				buttonPane.add(cancelButton, "cell 1 0,growx");
			} else {
				buttonPane.add(okButton, "cell 1 0,growx");
				buttonPane.add(cancelButton, "cell 2 0,growx");
			}
		}

		// set spinners grayed unless their checkbox is selected
		onCkRow1();
		onCkRow2();
		onCkCol1();
		onCkCol2();
		pack();
	}

	private void onCkRow1() {
		spRow1.setEnabled(ckRow1.isSelected());

	}

	private void onCkRow2() {
		spRow2.setEnabled(ckRow2.isSelected());

	}

	private void onCkCol1() {
		spCol1.setEnabled(ckCol1.isSelected());

	}

	private void onCkCol2() {
		spCol2.setEnabled(ckCol2.isSelected());
	}

	/**
	 * Unchecking fires the item listeners, which disable the spinners; the zeros would be reported
	 * as -1 by the getters anyway.
	 */
	private void reset() {

		// set values to zeros
		spinModelRows1.setValue(0);
		spinModelRows2.setValue(0);
		spinModelCols1.setValue(0);
		spinModelCols2.setValue(0);

		// uncheck selections
		ckRow1.setSelected(false);
		ckRow2.setSelected(false);
		ckCol1.setSelected(false);
		ckCol2.setSelected(false);
	}

	//Check bounds of row/col spinners whenever one changes
	
	private void onSpinRow1Update() {
		// The check acts only when both boxes of the pair are checked, so a lone bound may take
		// any value within its spinner limits.
		if ((Integer) spinModelRows2.getValue() < (Integer) spinModelRows1.getValue() && ckRow1.isSelected()
				&& ckRow2.isSelected())
			spinModelRows1.setValue(spinModelRows2.getValue());
	}

	private void onSpinRow2Update() {
		if ((Integer) spinModelRows1.getValue() > (Integer) spinModelRows2.getValue() && ckRow1.isSelected()
				&& ckRow2.isSelected())
			spinModelRows2.setValue(spinModelRows1.getValue());
	}

	private void onSpinCol1Update() {
		if ((Integer) spinModelCols2.getValue() < (Integer) spinModelCols1.getValue() && ckCol1.isSelected()
				&& ckCol2.isSelected())
			spinModelCols1.setValue(spinModelCols2.getValue());
	}

	private void onSpinCol2Update() {
		if ((Integer) spinModelCols1.getValue() > (Integer) spinModelCols2.getValue() && ckCol1.isSelected()
				&& ckCol2.isSelected())
			spinModelCols2.setValue(spinModelCols1.getValue());

	}
	
	
	//cases checked so that unchecking a selection (keeping)
	//removes it from the return selection
	public int getR1() {
		// After OK, returns the spinner value only if its box is checked and the value is nonzero,
		// else -1, so a checked box at 0 gives -1. After cancel, returns the value last passed to
		// setRange.
		int val = (Integer) spinModelRows1.getValue();

		if (!cancelFlag) {
			return (ckRow1.isSelected() && val != 0) ? val : -1;
		}
		return r1;
	}

	/**
	 * Same rule as getR1, for the last row; getC1 and getC2 apply it to the columns.
	 */
	public int getR2() {
		int val = (Integer) spinModelRows2.getValue();
		if (!cancelFlag) {
			return (ckRow2.isSelected() && val != 0) ? val : -1;
		}
		return r2;
	}

	public int getC1() {
		int val = (Integer) spinModelCols1.getValue();
		if (!cancelFlag) {
			return (ckCol1.isSelected() && val != 0) ? val : -1;
		}
		return c1;
	}

	public int getC2() {
		int val = (Integer) spinModelCols2.getValue();
		if (!cancelFlag) {
			return (ckCol2.isSelected() && val != 0) ? val : -1;
		}
		return c2;
	}

	/**
	 * True unless onOK has run since the latest setVisible call.
	 */
	public boolean isCanceled() {
		return cancelFlag;
	}

	public void onOK() {
		cancelFlag = false;

		super.onOK();
	}

	public void onCancel() {
		cancelFlag = true;
		super.onCancel();
	}

	/**
	 * Resetting the flag here makes any dialog closed without OK count as canceled.
	 */
	public void setVisible(boolean b) {
		cancelFlag = true;
		super.setVisible(b);
	}
}
