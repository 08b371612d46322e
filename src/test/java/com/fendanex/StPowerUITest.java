/*
 * Opens the power window through StPowerUI and finds its method buttons by their label keys. It
 * checks that the filter box narrows the list, that a button asks the host to show its dialog, and
 * that markup is not matched.
 */
package com.fendanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.fendanex.sfi.embedded.Stata;

import host.Launcher;

public class StPowerUITest {

	/**
	 * Collects every component of the given type at any depth, adding each one to found and
	 * returning it.
	 */
	public static <T> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				found.add(type.cast(k));
			}
			if (k instanceof Container) {
				find((Container) k, type, found);
			}
		}
		return found;
	}

	/**
	 * Method buttons are those whose text holds a POWER_LBL_ resource key.
	 */
	static List<JButton> methods(Frame f) {
		List<JButton> res = new ArrayList<JButton>();
		for (JButton b : find(f, JButton.class, new ArrayList<JButton>())) {
			if (b.getText().contains("POWER_LBL_")) {
				res.add(b);
			}
		}
		return res;
	}

	@Test
	void powerWindowFiltersItsMethodsAndOpensTheirDialogs() throws Exception {
		Launcher.load();
		assertEquals(0, StPowerUI.init(new String[0]));
		// Waits until events queued by init have run, so the window is built before it is searched
		// for.
		EventQueue.invokeAndWait(() -> { });
		Frame frame = null;
		// Takes the last visible frame titled POWER_TITLE among all frames.
		for (Frame f : Frame.getFrames()) {
			if ("POWER_TITLE".equals(f.getTitle()) && f.isVisible()) {
				frame = f;
			}
		}
		Frame power = frame;
		int all = methods(power).size();
		assertTrue(all > 10, "the first node's methods: " + all);

		JTextField filter = find(power, JTextField.class, new ArrayList<JTextField>()).get(0);
		EventQueue.invokeAndWait(() -> filter.setText("TWO means"));
		List<JButton> left = methods(power);
		// "TWO means" matches only the two-means button, since each word must match, ignoring
		// case, and the words may be joined in the label.
		assertEquals(1, left.size(), "every word must match, in any case");
		assertEquals("<html>POWER_LBL_TWOMEANS</html>", left.get(0).getText());

		Stata.clearOutputBuffer();
		EventQueue.invokeAndWait(() -> left.get(0).doClick());
		// The click shows up in the output buffer as a showDialog request for power_twomeans with
		// two empty arguments.
		assertTrue(Stata.getOutputBuffer().contains("[host showDialog] power_twomeans \"\" \"\"\n"), Stata.getOutputBuffer());

		EventQueue.invokeAndWait(() -> filter.setText("no such method"));
		assertEquals(0, methods(power).size());
		EventQueue.invokeAndWait(() -> filter.setText("html"));
		// Labels are shown wrapped in <html>, but filtering on "html" matches nothing because only
		// the label key is searched.
		assertEquals(0, methods(power).size(), "the button's <html> wrapping is not the label's text");
		power.dispose();
	}
}
