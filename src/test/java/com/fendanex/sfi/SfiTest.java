/*
 * Tests the dataset, frame, value label and missing value calls. Before each test every variable
 * is dropped and the observation count is set to 0, so each test starts from an empty dataset.
 * Variable and observation indexes are 1-based. Most calls return 0 on success and codes such as
 * 110 or 198 on failure.
 */
package com.fendanex.sfi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Launcher;

class SfiTest {

	@BeforeAll
	static void host() {
		Launcher.load();
	}

	@BeforeEach
	void emptyDataset() {
		// Index 1 is dropped until the count reaches zero, since the remaining variables move up
		// after each drop.
		while (Data.getVarCount() > 0) {
			Data.dropVar(1);
		}
		Data.setObsTotal(0);
	}

	@Test
	void datasetHoldsWhatIsStored() {
		assertEquals(0, Data.addVarInt("price"));
		assertEquals(0, Data.addVarStr("make", 5));
		assertEquals(0, Data.setObsTotal(3));
		assertEquals(0, Data.storeNum(1, 1, 4099));
		assertEquals(0, Data.storeNum(1, 2, 12.9));
		assertEquals(0, Data.storeStr(2, 1, "AMC"));
		assertEquals(0, Data.setVarLabel(1, "Price"));

		assertEquals(4099, Data.getNum(1, 1));
		assertEquals(12, Data.getNum(1, 2), "an int variable keeps the integer part");
		assertTrue(Missing.isMissing(Data.getNum(1, 3)), "new observations are missing");
		assertEquals("AMC", Data.getStr(2, 1));
		assertEquals("", Data.getStr(2, 2));
		assertEquals("Price", Data.getVarLabel(1));
		assertEquals(2, Data.getVarIndex("make"));
		assertEquals(Data.TYPE_INT, Data.getType(1));
		assertEquals(110, Data.addVarInt("price"), "a name already taken");
		assertEquals(198, Data.addVarInt("1bad"), "not a valid name");
	}

	@Test
	void longerStringWidensStrVariable() {
		Data.addVarStr("s", 3);
		Data.setObsTotal(1);
		// Storing 13 characters into a width-3 str variable widens it, and its display format
		// follows as %13s.
		assertEquals(0, Data.storeStr(1, 1, "Buick Skylark"));
		assertEquals(13, Data.getStrVarWidth(1));
		assertEquals("%13s", Data.getVarFormat(1));
		assertEquals("Buick Skylark", Data.getStr(1, 1));
	}

	@Test
	void strLIsWrittenAndReadInPieces() throws Exception {
		Data.addVarStrL("doc");
		Data.setObsTotal(1);
		// The bytes include a zero and 255, and the value is reported as binary.
		byte[] bytes = { 1, 0, 2, 3, (byte) 255 };
		StrLConnector w = new StrLConnector(1, 1);
		// allocateStrL is called first. Then two writes, of 2 and 3 bytes, continue one after the
		// other through the same connector, giving 5 bytes in total.
		assertEquals(0, Data.allocateStrL(w, 0, true));
		assertEquals(0, Data.writeBytes(w, bytes, 0, 2));
		assertEquals(0, Data.writeBytes(w, bytes, 2, 3));
		assertEquals(5, Data.getBytesSize(1, 1));
		assertTrue(Data.isStrLBinary(1, 1));

		// A new connector reads from the start. Each read returns the count copied (3, then the 2
		// left), and -1 at the end.
		StrLConnector r = new StrLConnector(1, 1);
		byte[] got = new byte[8];
		assertEquals(3, Data.readBytes(r, got, 0, 3));
		assertEquals(2, Data.readBytes(r, got, 3, 5));
		assertEquals(-1, Data.readBytes(r, got), "the end");
		assertArrayEquals(bytes, Arrays.copyOf(got, 5));
	}

	@Test
	void framesAreCreatedFilledRenamedClonedAndDropped() throws Exception {
		// A created frame is separate from the dataset, so Data still sees no variables below.
		Frame f = Frame.create("second");
		assertEquals(0, f.addVarDouble("x"));
		assertEquals(0, f.addVarStrL("t"));
		assertEquals(0, f.setObsTotal(2));
		assertEquals(0, f.storeNum(1, 2, 2.5));
		assertEquals(0, f.storeStr(2, 1, "hello"));
		assertEquals(0, f.rename("third"));
		Frame copy = f.clone("copy");
		assertEquals(2.5, copy.getNum(1, 2));
		assertEquals("hello", copy.getStr(2, 1));
		assertEquals(0, Data.getVarCount(), "the dataset is another frame");

		byte[] b = new byte[5];
		// The strL in copy is read through a connector bound to that frame: the 5 UTF-8 bytes of
		// hello.
		assertEquals(5, copy.readBytes(new StrLConnector(copy, 2, 1), b));
		assertEquals("hello", new String(b, StandardCharsets.UTF_8));

		assertTrue(Arrays.asList(Frame.getFrames()).containsAll(Arrays.asList("default", "third", "copy")));
		assertEquals(0, f.drop());
		assertEquals(0, copy.drop());
		assertFalse(Arrays.asList(Frame.getFrames()).contains("third"));
		// Once a frame is dropped, connecting to its name throws with code 110; creating a frame
		// under a name already taken also throws.
		FrameException e = assertThrows(FrameException.class, () -> Frame.connect("third"));
		assertEquals(110, e.getErrorCode());
		assertThrows(FrameException.class, () -> Frame.create("default"));
	}

	@Test
	void valueLabelsNameValues() {
		assertEquals(0, ValueLabel.setLabelValue("yesno", 1, "yes"));
		assertEquals(0, ValueLabel.setLabelValue("yesno", 0, "no"));
		assertEquals(0, ValueLabel.setLabelValue("yesno", Missing.Extended.a, "refused"));
		// Labels come sorted by value with .a after the integers, and getValues reports .a by the
		// integer expected here.
		assertArrayEquals(new String[] { "no", "yes", "refused" }, ValueLabel.getLabels("yesno"));
		assertArrayEquals(new int[] { 0, 1, 2147483622 }, ValueLabel.getValues("yesno"));
		Map<LabelValue, String> labels = ValueLabel.getValueLabels("yesno", new TreeMap<LabelValue, String>());
		// A TreeMap orders LabelValue keys the same way and prints .a as .a. The HashMap lookup
		// below shows that a new LabelValue of the same value finds its entry.
		assertEquals("[0, 1, .a]", labels.keySet().toString());
		assertEquals("refused", labels.get(new LabelValue(Missing.Extended.a)));
		assertEquals("yes", ValueLabel.getValueLabels("yesno", new java.util.HashMap<LabelValue, String>()).get(new LabelValue(1)));

		Data.addVarByte("answer");
		Data.setObsTotal(1);
		Data.storeNum(1, 1, 1);
		assertEquals(0, ValueLabel.setVarValueLabel(1, "yesno"));
		// With true, the value 1 is shown as its label yes; with false, it is shown as the plain
		// number.
		assertEquals("yes", Data.getFormattedValue(1, 1, true));
		assertEquals("1", Data.getFormattedValue(1, 1, false));
		assertEquals(0, ValueLabel.removeLabel("yesno"));
		// After removeLabel the name is unknown, and getLabels returns null.
		assertNull(ValueLabel.getLabels("yesno"));
	}

	@Test
	void missingValuesUseTheHostEncoding() {
		double sys = Missing.getValue();
		// The system missing value is 2 to the power 1023, and .a lies above it; getMissing maps
		// each one back to its kind.
		assertEquals(Math.pow(2, 1023), sys);
		assertTrue(Missing.isMissing(sys));
		assertEquals(Missing.Extended._sys, Missing.getMissing(sys));
		double a = Missing.getValue(Missing.Extended.a);
		assertTrue(a > sys);
		assertEquals(Missing.Extended.a, Missing.getMissing(a));
		assertEquals(Missing.Extended.z, Missing.getMissing(Missing.getValue(Missing.Extended.z)));
		assertFalse(Missing.isMissing(1e300));
		assertNull(Missing.getMissing(42));
		// getRealOfString maps . and .a to their missing values, parses -.5, and gives null for
		// text that is not a number.
		assertEquals(sys, Data.getRealOfString("."));
		assertEquals(a, Data.getRealOfString(".a"));
		assertEquals(-0.5, Data.getRealOfString("-.5"));
		assertNull(Data.getRealOfString("abc"));
	}
}
