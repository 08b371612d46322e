/*
 * Compiles a small user class into its own folder and calls its static methods through Javacall.
 * The tests check argument passing, class loader bookkeeping, System.exit handling and which
 * methods are refused. Javacall's state is discarded after each test, so each test loads the class
 * again.
 */
package com.fendanex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fendanex.sfi.Macro;

import host.Launcher;

class JavacallTest {
	@TempDir
	static Path dir;
	static String classes;

	/** a user's class, compiled into a folder of its own */
	@BeforeAll
	static void compile() throws Exception {
		Launcher.load();
		Path src = dir.resolve("UserCalc.java");
		// run stores its joined arguments in a global and returns their count. The other methods
		// each break one rule Javacall checks, or exit, or throw.
		Files.writeString(src, "public class UserCalc {\n"
				+ "  public static int run(String[] a) { com.fendanex.sfi.Macro.setGlobal(\"joined\", String.join(\"+\", a)); return a.length; }\n"
				+ "  public int notStatic(String[] a) { return 0; }\n"
				+ "  public static String wrongType(String[] a) { return \"\"; }\n"
				+ "  public static int exits(String[] a) { System.exit(3); return 1; }\n"
				+ "  public static int fails(String[] a) { throw new IllegalStateException(\"user error\"); }\n"
				+ "}\n");
		File out = dir.resolve("classes").toFile();
		out.mkdirs();
		// The test's own class path is passed so the source can refer to Macro. A return of 0 from
		// the compiler means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				System.getProperty("java.class.path"), "-d", out.getPath(), src.toString()));
		classes = out.getPath();
	}

	@AfterEach
	void discard() {
		Javacall.discard();
	}

	@Test
	void userMethodIsCalledWithItsArguments() throws Throwable {
		assertEquals(2, Javacall.load("UserCalc", "run", classes, ":", new String[] { "a", "b" }));
		assertEquals("a+b", Macro.getGlobal("joined"));
		assertNotNull(Javacall.getClassLoader("UserCalc"));
		// The class path given to load is remembered as the last one used.
		assertEquals(classes, Javacall.getLastClasspath());
		Javacall.discard();
		// discard drops the loader, so the class is no longer found by name.
		assertEquals(null, Javacall.getClassLoader("UserCalc"));
	}

	@Test
	void classpathIsExtended() throws Throwable {
		// The returned loader can load the class directly. A later load with the same path still
		// works and, with no arguments, returns 0.
		ClassLoader loader = Javacall.addToClasspath("UserCalc", classes);
		assertEquals("UserCalc", loader.loadClass("UserCalc").getName());
		assertEquals(0, Javacall.load("UserCalc", "run", classes, ":", new String[0]));
	}

	@Test
	@SuppressWarnings("removal")
	void systemExitEndsOnlyTheCall() throws Throwable {
		SecurityManager previous = System.getSecurityManager();
		// The previous manager is put back in finally, so other tests run without
		// StSecurityManager.
		System.setSecurityManager(new StSecurityManager());
		try {
			// UserCalc.exits calls System.exit(3), which ends only the call. The call returns 0
			// instead of 3 or 1, and the test JVM keeps running.
			assertEquals(0, Javacall.load("UserCalc", "exits", classes, ":", new String[0]));
		} finally {
			System.setSecurityManager(previous);
		}
	}

	@Test
	void unusableMethodsAreRefused() {
		assertThrows(NoSuchMethodException.class, () -> Javacall.load("UserCalc", "none", classes, ":", new String[0]));
		// A missing method, an instance method and a method returning String all give
		// NoSuchMethodException, told apart by the message.
		Exception notStatic = assertThrows(NoSuchMethodException.class,
				() -> Javacall.load("UserCalc", "notStatic", classes, ":", new String[0]));
		assertTrue(notStatic.getMessage().contains("not static"));
		Exception type = assertThrows(NoSuchMethodException.class,
				() -> Javacall.load("UserCalc", "wrongType", classes, ":", new String[0]));
		assertTrue(type.getMessage().contains("return type mismatch"));
		// An exception from the user method reaches the caller unchanged, with its own message.
		Throwable user = assertThrows(IllegalStateException.class,
				() -> Javacall.load("UserCalc", "fails", classes, ":", new String[0]));
		assertEquals("user error", user.getMessage());
	}
}
