/*
 * Stand-in for the host program's start (the host is native and not in this repository).
 * Loads the host stand-in library (host.c) and does the host's part: it reads a script of lines
 *   package.Class.method arg ...
 * and calls each static method (a non-public one too, as the host does through JNI), converting
 * each argument to the parameter's type (a lone String[] parameter takes all the arguments), and
 * prints the return value. Arguments are split at blanks; "double quotes" keep blanks, and ""
 * is the empty string (for a String[] or int[] parameter, no list: null; else a list is split at
 * commas).
 * Lines starting with * or # are comments.
 * The host.Launcher methods below set up host state that no project member sets.
 */
package host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Launcher {
	private static boolean loaded = false;
	private static final Object VOID = new Object();

	private Launcher() {
	}

	/** loads the host stand-in library from java.library.path */
	public static synchronized void load() {
		if (!loaded) {
			System.loadLibrary("fendanexhost");
			loaded = true;
		}
	}

	public static native void setLocal(String name, String value);

	public static native void setBreak();

	static native void defineMatrix(String name, int rows, int cols, String[] rowNames, String[] colNames,
			double[] values);

	/** matrix name rows cols rowname,... colname,... value ...  (row after row; "." is missing) */
	public static void matrix(String[] args) {
		int rows = Integer.parseInt(args[1]);
		int cols = Integer.parseInt(args[2]);
		double[] values = new double[rows * cols];
		for (int i = 0; i < values.length; i++) {
			values[i] = args[5 + i].equals(".") ? com.fendanex.sfi.Missing.getValue() : Double.parseDouble(args[5 + i]);
		}
		defineMatrix(args[0], rows, cols, args[3].split(","), args[4].split(","), values);
	}

	@SuppressWarnings("removal")
	public static void main(String[] args) throws IOException {
		load();
		// as the host does when it starts Java: System.exit in a javacall class ends only that call
		System.setSecurityManager(new com.fendanex.StSecurityManager());
		for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("*") || line.startsWith("#")) {
				continue;
			}
			System.out.println(". " + line);
			System.out.flush();
			try {
				Object res = run(split(line));
				if (res != VOID) System.out.println(res instanceof Object[] ? Arrays.deepToString((Object[]) res)
						: res instanceof double[] ? Arrays.toString((double[]) res)
						: res instanceof int[] ? Arrays.toString((int[]) res) : String.valueOf(res));
			} catch (InvocationTargetException e) {
				System.out.println("exception: " + e.getCause());
			} catch (ReflectiveOperationException | RuntimeException e) {
				System.out.println("cannot run: " + e);
			}
			System.out.flush();
		}
		// like the host, the program goes on while a window it opened is shown
	}

	static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder w = null;
		boolean quoted = false;
		for (char ch : line.toCharArray()) {
			if (ch == '"') {
				quoted = !quoted;
				if (w == null) w = new StringBuilder();
			} else if (Character.isWhitespace(ch) && !quoted) {
				if (w != null) words.add(w.toString());
				w = null;
			} else {
				if (w == null) w = new StringBuilder();
				w.append(ch);
			}
		}
		if (w != null) words.add(w.toString());
		return words;
	}

	/** calls words[0], package.Class.method, with the other words as its arguments */
	static Object run(List<String> words) throws ReflectiveOperationException {
		String target = words.get(0);
		int dot = target.lastIndexOf('.');
		Class<?> cls = Class.forName(target.substring(0, dot));
		List<String> args = words.subList(1, words.size());
		// overloads with fewer String parameters are tried first: "1" is an int before it is a String
		List<Method> methods = new ArrayList<Method>(Arrays.asList(cls.getDeclaredMethods()));
		methods.sort((a, b) -> Long.compare(strings(a), strings(b)));
		for (Method m : methods) {
			if (!m.getName().equals(target.substring(dot + 1)) || !Modifier.isStatic(m.getModifiers())) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] values;
			if (types.length == 1 && types[0] == String[].class) {
				values = new Object[] { args.toArray(new String[0]) };
			} else if (types.length == args.size()) {
				values = new Object[types.length];
				try {
					for (int i = 0; i < types.length; i++) {
						values[i] = convert(args.get(i), types[i]);
					}
				} catch (IllegalArgumentException e) {
					continue;
				}
			} else {
				continue;
			}
			m.setAccessible(true);
			Object res = m.invoke(null, values);
			return m.getReturnType() == void.class ? VOID : res;
		}
		throw new NoSuchMethodException(target + " taking " + args.size() + " argument(s)");
	}

	private static long strings(Method m) {
		return Arrays.stream(m.getParameterTypes()).filter(t -> t == String.class).count();
	}

	static Object convert(String s, Class<?> t) {
		if (t == String.class) return s;
		if (t == int.class || t == Integer.class) return Integer.valueOf(s);
		if (t == long.class || t == Long.class) return Long.valueOf(s);
		if (t == double.class || t == Double.class) return Double.valueOf(s);
		if (t == float.class || t == Float.class) return Float.valueOf(s);
		if (t == boolean.class || t == Boolean.class) {
			if (!s.equals("true") && !s.equals("false") && !s.equals("1") && !s.equals("0")) {
				throw new IllegalArgumentException(s);
			}
			return s.equals("true") || s.equals("1");
		}
		if (t == byte[].class) return s.getBytes(StandardCharsets.UTF_8);
		if (t == String[].class) return s.isEmpty() ? null : s.split(",");
		if (t == int[].class) return s.isEmpty() ? null : Arrays.stream(s.split(",")).mapToInt(Integer::parseInt).toArray();
		throw new IllegalArgumentException("no conversion to " + t.getName());
	}
}
