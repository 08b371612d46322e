/*
 * Tests StFileChooser by showing its dialogs on the event thread and driving the JFileChooser
 * inside them from the test thread. An approved open or save choice must call the listener and set
 * the selected file, and an open choice must also store its folder as the OpenPath preference. A
 * cancelled dialog must call no listener. A third test opens and closes the StFileChooserTest
 * window through its init and close methods.
 */
package com.fendanex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendanex.StPowerUITest;
import com.fendanex.sfi.util.Preference;

import host.Launcher;

class FileChooserTest {
	@TempDir
	Path dir;

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, because the dialog is shown later on the
	 * event thread and may not exist yet. It returns the first JFileChooser found in the first
	 * showing JDialog.
	 */
	static JFileChooser openChooser() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return StPowerUITest.find((JDialog) w, JFileChooser.class, new ArrayList<JFileChooser>()).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new IllegalStateException("no file dialog");
	}

	@Test
	void chosenFileReachesTheListenerAndItsFolderIsRemembered() throws Exception {
		Launcher.load();
		File csv = Files.createFile(dir.resolve("a.csv")).toFile();
		File dta = Files.createFile(dir.resolve("b.dta")).toFile();
		JFrame owner = new JFrame("owner");
		StFileChooser sfc = new StFileChooser(owner, dir.toFile());
		sfc.addFilter("Text (*.csv, *.txt)", "*.csv;*.txt");
		CountDownLatch selected = new CountDownLatch(1);
		sfc.setListener(() -> selected.countDown());
		// The dialog is queued rather than awaited, so this thread stays free to find and drive
		// it.
		EventQueue.invokeLater(() -> sfc.showOpenDialog());

		JFileChooser fc = openChooser();
		assertTrue(fc.getFileFilter().accept(csv));
		assertFalse(fc.getFileFilter().accept(dta), "the filter leaves other files out");
		// Selecting and approving run on the event thread, where Swing components are meant to be
		// changed.
		EventQueue.invokeAndWait(() -> {
			fc.setSelectedFile(csv);
			fc.approveSelection();
		});
		assertTrue(selected.await(5, TimeUnit.SECONDS));
		assertEquals(csv, sfc.getSelectedFile());
		// The stored value is the folder of the chosen file, dir, not the file itself.
		assertEquals(dir.toFile().getAbsolutePath(), Preference.getSavedPref("StFileChooser", "OpenPath", ""));
		CountDownLatch again = new CountDownLatch(1);
		sfc.setListener(() -> again.countDown());
		EventQueue.invokeLater(() -> sfc.showOpenDialog());
		JFileChooser cancelled = openChooser();
		EventQueue.invokeAndWait(() -> cancelled.cancelSelection());
		// One second with no countdown is how the test shows that the listener was not called.
		assertFalse(again.await(1, TimeUnit.SECONDS), "a cancelled dialog chooses nothing");
		owner.dispose();
	}

	@Test
	void savedFileReachesTheListener() throws Exception {
		Launcher.load();
		File out = dir.resolve("out.csv").toFile();
		JFrame owner = new JFrame("owner");
		StFileChooser sfc = new StFileChooser(owner, dir.toFile());
		CountDownLatch selected = new CountDownLatch(1);
		sfc.setListener(() -> selected.countDown());
		EventQueue.invokeLater(() -> sfc.showSaveDialog());

		JFileChooser fc = openChooser();
		EventQueue.invokeAndWait(() -> {
			fc.setSelectedFile(out);
			fc.approveSelection();
		});
		assertTrue(selected.await(5, TimeUnit.SECONDS));
		assertEquals(out, sfc.getSelectedFile());
		owner.dispose();
	}

	@Test
	void testWindowOpens() throws Exception {
		Launcher.load();
		assertEquals(0, StFileChooserTest.init(new String[0]));
		// An empty task returns only after all events queued before it have run, so the window
		// scan sees what init started.
		EventQueue.invokeAndWait(() -> { });
		boolean shown = false;
		for (Window w : Window.getWindows()) {
			shown |= w instanceof StFileChooserTest && w.isShowing();
		}
		assertTrue(shown);
		assertEquals(0, StFileChooserTest.close(new String[0]));
	}
}
