/*
 * Tests the project tree. A project built from a temporary folder is sorted, filtered, searched,
 * renamed, moved, saved and reopened, and the generic Tree and Node classes keep their depth list
 * and filtering right. Projects are addressed by integer id, and nodes by their index in depth
 * order, with 0 as the root. nodes(id) renders each non-root node as level:name:path so tests can
 * compare whole trees. Indexes found in that list are shifted by one to skip the root.
 */
package com.fendanex.projmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectsTest {
	@TempDir
	Path dir;

	static List<String> nodes(int id) {
		List<String> res = new ArrayList<String>();
		// Starts at 1 to skip the root. The path flag 0 gives the path as stored: relative to the
		// project folder unless it has been converted.
		for (int i = 1; i < Projects.getTreeSize(id); i++) {
			res.add(Projects.getNodeLevel(id, i) + ":" + Projects.getNodeName(id, i) + ":" + Projects.getNodePath(id, i, 0));
		}
		return res;
	}

	/**
	 * Builds src with two .do files and a subfolder, plus notes.txt at the top level. It then adds
	 * src as a folder and notes.txt as a file under the root; both adds return a positive node
	 * index.
	 */
	int project() throws Exception {
		Files.createDirectories(dir.resolve("src/sub"));
		for (String f : new String[] { "src/main.do", "src/clean.do", "src/sub/data.csv", "notes.txt" }) {
			Files.createFile(dir.resolve(f));
		}
		int id = Projects.newProject2("my.stpr", dir.toString(), 0);
		assertTrue(id >= 0);
		assertTrue(Projects.addFolder(id, 0, dir.resolve("src").toString(), 0) > 0);
		assertTrue(Projects.addFileAtFilter(id, 0, dir.resolve("notes.txt").toString(), "", 1, 0, 0) > 0);
		return id;
	}

	@Test
	void projectIsSavedAndOpenedWithTheSameNodesAndRelativePaths() throws Exception {
		int id = project();
		assertEquals(0, Projects.sortProject(id));
		List<String> before = nodes(id);
		// Folder contents land at level 2 with paths relative to the project folder, and the
		// subfolder is a group with an empty path.
		assertTrue(before.contains("2:clean.do:src/clean.do"), before.toString());
		assertTrue(before.contains("2:sub:"), before.toString());
		// saveProject returns the id on success, while closeProject returns 0.
		assertEquals(id, Projects.saveProject(id, ""));
		assertEquals(0, Projects.closeProject(id));

		int again = Projects.openProject2("my.stpr", dir.toString(), 0);
		assertTrue(again >= 0);
		assertEquals(before, nodes(again));
		// Flag 1 resolves the stored relative path against the reopened project's folder.
		File file = new File(Projects.getNodePath(again, before.indexOf("1:notes.txt:notes.txt") + 1, 1));
		assertEquals(dir.resolve("notes.txt").toFile().getCanonicalFile(), file.getCanonicalFile());
		Projects.closeProject(again);
	}

	@Test
	void nodesAreSortedMovedRenamedFilteredAndFound() throws Exception {
		int id = project();
		assertEquals(0, Projects.sortProject(id));
		List<String> sorted = nodes(id);
		assertEquals("1:src:", sorted.get(0), "groups before files");
		assertTrue(sorted.indexOf("2:clean.do:src/clean.do") < sorted.indexOf("2:main.do:src/main.do"));

		// A 1 in the fifth argument ignores case here, and the result is a node index.
		int clean = Projects.findInTree(id, 0, -1, "CLEAN", 1, 0, 0, 0);
		assertEquals("clean.do", Projects.getNodeName(id, clean));
		assertTrue(Projects.findInTree(id, 0, -1, "CLEAN", 0, 0, 0, 0) < 0, "case counts unless ignored");

		// The filter keeps only .do nodes, so src counts 2 filtered children (main.do and
		// clean.do) and not the subfolder. The empty pattern below clears the filter again.
		assertEquals(0, Projects.filterTree(id, ".do", 1, 0, 2));
		assertEquals(2, Projects.getNodeNoOfChildFiltered(id, 1), "only the .do files of src");
		assertEquals(0, Projects.filterTree(id, "", 1, 0, 0));

		// chgNodeName returns the node's new index, because the rename moves it to its sorted
		// place.
		int tidy = Projects.chgNodeName(id, clean, "tidy.do");
		assertEquals("tidy.do", Projects.getNodeName(id, tidy), "renamed, at its sorted place");
		int notes = nodes(id).indexOf("1:notes.txt:notes.txt") + 1;
		// After sorting, node 1 is src, so notes.txt becomes a level-2 child and keeps its path.
		assertTrue(Projects.moveNodeToNewParent(id, notes, 1) >= 0);
		assertTrue(nodes(id).contains("2:notes.txt:notes.txt"), nodes(id).toString());
		Projects.closeProject(id);
	}

	@Test
	void nodeMovesIntoAnEmptyGroupAndEveryNodeIsShown() throws Exception {
		int id = project();
		int notes = nodes(id).indexOf("1:notes.txt:notes.txt") + 1;
		int group = Projects.addNewGroup(id, 0, "empty", 0, 0);
		assertEquals(1, Projects.moveNodeToNewParent(id, notes, group));
		assertTrue(nodes(id).contains("2:notes.txt:notes.txt"), nodes(id).toString());

		PrintStream stdout = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		// toDisp prints to System.out, so its output is captured, and System.out is restored in
		// finally even if the call throws.
		System.setOut(new PrintStream(shown, true));
		try {
			Projects.toDisp(id);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(shown.toString().contains("--notes.txt") && shown.toString().contains("--main.do"), shown.toString());
		Projects.closeProject(id);
	}

	@Test
	void closedSlotsGroupsAndTreeListStayConsistent() throws Exception {
		int id = project();
		assertEquals(0, Projects.sortProject(id));
		Files.createFile(dir.resolve("other.txt"));
		// other.txt goes under the root, a second notes.txt goes under src (node 1), and an empty
		// group is added to src.
		assertTrue(Projects.addFileAtFilter(id, 0, dir.resolve("other.txt").toString(), "", 1, 0, 0) > 0);
		assertTrue(Projects.addFileAtFilter(id, 1, dir.resolve("notes.txt").toString(), "", 1, 0, 0) > 0);
		assertTrue(Projects.addNewGroup(id, 1, "empty", 0, 1) > 0);
		assertEquals(0, Projects.chgNodePathStatusToAbs(id, 1), "an empty subgroup does not stop the conversion");
		// After the conversion, main.do's stored path is the full path, and it is no longer marked
		// relative.
		assertEquals(0, Projects.getNodePathIsRel(id, nodes(id).indexOf("2:main.do:" + dir.resolve("src/main.do")) + 1));
		Projects.setNodeCollapsed(id, 1, 1);
		int notes = nodes(id).indexOf("1:notes.txt:notes.txt") + 1;
		int other = nodes(id).indexOf("1:other.txt:other.txt") + 1;
		// Both indexes are found before the move, and both top-level files are moved into src in
		// one call.
		Projects.moveNodes(id, new int[] { notes, other }, 1);
		assertTrue(nodes(id).contains("2:other.txt:other.txt"), nodes(id).toString());
		Projects.closeProject(id);
		// A closed project's id is no longer valid, so isDirty returns -1.
		assertEquals(-1, Projects.isDirty(id), "a closed project is no longer valid");

		Tree<String> tree = new Tree<String>();
		tree.setRootElement(new Node<String>("r"));
		Node<String> a = new Node<String>("a");
		tree.getRootElement().addChild(a);
		a.addChild(new Node<String>("a1"));
		// getDepthList fills depthList, which addChildAt must keep in step.
		tree.getDepthList();
		Node<String> c = new Node<String>("c");
		// Depth order is r, a, a1, so adding c under the root places it after a and a's child a1,
		// at index 3.
		assertEquals(3, tree.addChildAt(0, c), "after the sibling's children");
		// The kept depthList equals a fresh walk from toList.
		assertEquals(tree.toList(), tree.depthList);
		tree.getDepthList();
		// Index 1 is a, and isLastChild gives 0 because c follows it.
		assertEquals(0, tree.isLastChild(1), "a is followed by its sibling c");
		a.setFiltered(1);
		c.setFiltered(1);
		// With both a and c filtered, the last filtered child is c.
		assertEquals(c, tree.getRootElement().getLastChildFiltered());
	}

	@Test
	void scannedTreeUnderAnyFolderName() throws Exception {
		Path root = Files.createDirectories(dir.resolve("svnwork/proj"));
		Files.createFile(root.resolve("a.do"));
		Node<ProjItem> top = new Node<ProjItem>();
		// Scanning into a fresh Node returns 0 and adds the scanned folder as its first child,
		// with a.do as its one child.
		assertEquals(0, ProjTest.processDir(root.toString(), root.toString(), top));
		assertEquals(1, top.getChildren().get(0).getNumberOfChildren());
	}
}
