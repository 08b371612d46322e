package com.fendanex;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class PathUtility {

	/**
	 * Finds the relative path of the `targetPath' relative to `basePath'
	 * 
	 * @param targetPath
	 *            relative path where actual file lies
	 * @param basePath
	 *            relative to path where relative path must be calculated
	 * @param pathSeparator
	 *            platform path separator: "/" if Unix-like, "\\" if Windows
	 * @return "" if one of the paths is null or empty, the separator is not
	 *         supported, or `basePath' shares no common prefix with `targetPath'.
	 */
	public static String findRelativePath(String targetPath, String basePath, String pathSeparator) {
		// Any null or empty argument gives "" before normalization is attempted.
		if (targetPath == null)
			return "";
		if (basePath == null)
			return "";
		if (pathSeparator == null)
			return "";
		if (targetPath.isEmpty())
			return "";
		if (basePath.isEmpty())
			return "";
		if (pathSeparator.isEmpty())
			return "";

		// Normalization collapses "." and ".." segments and drops any end separator, so "a/./b/"
		// becomes "a/b".
		String normalizedTargetPath = FilenameUtils.normalizeNoEndSeparator(targetPath);
		String normalizedBasePath = FilenameUtils.normalizeNoEndSeparator(basePath);

		// normalization fails for invalid paths
		if (normalizedTargetPath == null || normalizedBasePath == null)
			return "";

		// Both paths are converted to the chosen separator so the split below sees every segment,
		// even in paths with mixed separators.
		if (pathSeparator.equals("/")) {
			normalizedTargetPath = FilenameUtils.separatorsToUnix(normalizedTargetPath);
			normalizedBasePath = FilenameUtils.separatorsToUnix(normalizedBasePath);
		} else if (pathSeparator.equals("\\")) {
			normalizedTargetPath = FilenameUtils.separatorsToWindows(normalizedTargetPath);
			normalizedBasePath = FilenameUtils.separatorsToWindows(normalizedBasePath);
		} else {
			return "";
		}

		// split and process.
		String[] base = normalizedBasePath.split(Pattern.quote(pathSeparator));
		String[] target = normalizedTargetPath.split(Pattern.quote(pathSeparator));

		// For absolute paths the leading empty segment before the first separator always matches.
		// Example with "/": target "/a/b/c.txt" and base "/a/d/e.txt" split into ["", "a", "b",
		// "c.txt"] and ["", "a", "d", "e.txt"], giving commonIndex 2 and common "/a/".
		int commonIndex;
		StringBuffer common = new StringBuffer();
		for (commonIndex = 0; commonIndex < target.length && commonIndex < base.length
				&& target[commonIndex].equals(base[commonIndex]); commonIndex++) {
			common.append(target[commonIndex] + pathSeparator);
		}

		// if common index is 0 then return ""
		if (commonIndex == 0)
			return "";

		// A base that does not exist and has no trailing separator is treated as a file.
		boolean baseIsFile = true;

		// A relative base is checked against the current working directory.
		File baseResource = new File(normalizedBasePath);

		if (baseResource.exists()) {
			baseIsFile = baseResource.isFile();
		} else {
			// The raw basePath is checked because normalization has already removed its end
			// separator.
			if (basePath.endsWith(pathSeparator)) {
				// a trailing separator marks the base path as a directory
				baseIsFile = false;
			}
		}

		// Compute the relative path
		StringBuffer relative = new StringBuffer();
		// In the example a file base gives 4 - 2 - 1 = 1 step up, so the result is "../b/c.txt".
		if (base.length != commonIndex) {
			// Calculate how many steps up
			int numDirsUp = baseIsFile ? (base.length - commonIndex - 1) : (base.length - commonIndex);
			// The number of directories we have to backtrack is the length of
			// the base path
			// minus the length of the common prefix
			for (int i = 0; i < numDirsUp; i++) {
				relative.append(".." + pathSeparator);
			}
		}

		// targetPath lies entirely within the common prefix
		if (common.length() >= normalizedTargetPath.length()) {
			if (!baseIsFile && base.length != commonIndex)
				return relative.toString();

			// When the paths are equal this is the base's last name component.
			String sRes = FilenameUtils.getName(basePath);
			return sRes;

		}

		// Otherwise we just add the remainder of targetPath to the relative path
		// use the same separator from command args.
		relative.append(normalizedTargetPath.substring(common.length()));
		return relative.toString();
	}

	/**
	 * Non-zero flags mean file. The file system is not consulted. Unlike the overload above, a
	 * null pathSeparator throws NullPointerException instead of returning "".
	 */
	public static String findRelativePath(String targetPath, String basePath, String pathSeparator, int baseIsFile,
			int targetIsFile) {

		String normalizedTargetPath = FilenameUtils.normalizeNoEndSeparator(targetPath);
		String normalizedBasePath = FilenameUtils.normalizeNoEndSeparator(basePath);

		if (normalizedTargetPath == null || normalizedBasePath == null)
			return "";

		if (pathSeparator.equals("/")) {
			normalizedTargetPath = FilenameUtils.separatorsToUnix(normalizedTargetPath);
			normalizedBasePath = FilenameUtils.separatorsToUnix(normalizedBasePath);
		} else if (pathSeparator.equals("\\")) {
			normalizedTargetPath = FilenameUtils.separatorsToWindows(normalizedTargetPath);
			normalizedBasePath = FilenameUtils.separatorsToWindows(normalizedBasePath);
		} else {
			return "";
		}

		// Equal paths give the file name only when both are files, and "." otherwise.
		if (normalizedBasePath.equals(normalizedTargetPath)) {
			if (baseIsFile != 0 && targetIsFile != 0) {
				String sRes = FilenameUtils.getName(basePath);
				return sRes;
			} else {
				return ".";
			}
		}

		// split and process.
		String[] base = normalizedBasePath.split(Pattern.quote(pathSeparator));
		String[] target = normalizedTargetPath.split(Pattern.quote(pathSeparator));

		int commonIndex;
		StringBuffer common = new StringBuffer();
		for (commonIndex = 0; commonIndex < target.length && commonIndex < base.length
				&& target[commonIndex].equals(base[commonIndex]); commonIndex++) {
			common.append(target[commonIndex] + pathSeparator);
		}

		// if common index is 0 then return ""
		if (commonIndex == 0)
			return "";

		// Compute the relative path
		StringBuffer relative = new StringBuffer();

		if (base.length != commonIndex) {
			// Calculate how many steps up
			int numDirsUp = (baseIsFile != 0) ? (base.length - commonIndex - 1) : (base.length - commonIndex);
			// The number of directories we have to backtrack is the length of
			// the base path
			// minus the length of the common prefix
			for (int i = 0; i < numDirsUp; i++) {
				relative.append(".." + pathSeparator);
			}
		}

		// targetPath lies entirely within the common prefix
		if (common.length() >= normalizedTargetPath.length()) {
			// The target is an ancestor of the base here.
			if (baseIsFile != 0) {

				String sRes = FilenameUtils.getName(basePath);
				return sRes;

			} else {
				return relative.toString();
			}
		}

		// Otherwise we just add the remainder of targetPath to the relative path
		relative.append(normalizedTargetPath.substring(common.length()));
		return relative.toString();
	}

	/**
	 * A non-empty attr must use the nine-character form such as "rwxr-x---". Otherwise fromString
	 * throws IllegalArgumentException, which is not caught. Permissions need a POSIX file system.
	 * An existing directory still returns 0.
	 */
	public static int makeDirectory(String dir, String attr) {

		try {

			if (!attr.isEmpty()) {
				Set<PosixFilePermission> perms = PosixFilePermissions.fromString(attr);

				FileAttribute<Set<PosixFilePermission>> fattr = PosixFilePermissions.asFileAttribute(perms);

				Files.createDirectories(Paths.get(dir), fattr);
			} else {

				Files.createDirectories(Paths.get(dir));
			}
		} catch (IOException e) {

			return (-1);
		}

		return (0);
	}

	public static void deleteFileOrFolder(Path path) throws IOException {

		// Files are deleted as they are visited and directories after their contents, so each
		// directory is empty when deleted. Symbolic links are not followed, so only the link is
		// removed. A plain file path deletes just that file.
		Files.walkFileTree(path, new SimpleFileVisitor<Path>() {

			@Override

			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

				Files.delete(file);

				return FileVisitResult.CONTINUE;

			}

			@Override

			public FileVisitResult visitFileFailed(Path file, IOException e) throws IOException {

				return handleException(e);

			}

			// The first failure is printed and rethrown, which ends the walk and leaves anything
			// not yet deleted in place.
			private FileVisitResult handleException(IOException e) throws IOException {

				e.printStackTrace();

				throw e;

			}

			@Override

			public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {

				if (e != null)
					return handleException(e);

				Files.delete(dir);

				return FileVisitResult.CONTINUE;

			}

		});

	}

	/**
	 * Returns 0 on success and -1 on any I/O failure, possibly after partial deletion.
	 */
	public static int removePath(String path) {
		// remove file or directory.

		try {
			Path p = Paths.get(path);

			deleteFileOrFolder(p);
		} catch (IOException e) {

			return (-1);
		}

		return (0);
	}

	/**
	 * URLEncoder turns spaces into "+" and a literal "+" into "%2B", so only spaces become "%20".
	 * Example: "a b+c" gives "a+b%2Bc", then "a%20b%2Bc". An unsupported encoding gives "".
	 */
	public static String urlencode(String src, String enc, int replacePlus) {

		String res;
		try {
			res = URLEncoder.encode(src, enc);
			if (replacePlus != 0) {
				res = res.replaceAll("\\+", "%20");
			}
		} catch (UnsupportedEncodingException e) {

			return ("");
		}

		return (res);
	}

	/**
	 * "+" decodes to a space. An unsupported encoding gives "".
	 */
	public static String urldecode(String src, String enc) {

		String res;
		try {
			res = URLDecoder.decode(src, enc);

		} catch (UnsupportedEncodingException e) {

			return ("");
		}

		return (res);
	}

	/**
	 * An absolute path replaces base. normalize only removes "." and "..", so "a/b" with "../c"
	 * gives "a/c", which stays relative.
	 */
	public static String resolvePath(String base, String path) {

		Path basePath = FileSystems.getDefault().getPath(base);
		Path resolvedPath = basePath.resolve(path);
		Path absPath = resolvedPath.normalize();

		return (FilenameUtils.separatorsToUnix(absPath.toString()));
	}
	/**
	 * The first free name wins. If "r.txt" and "r1.txt" exist, "r2.txt" is returned. An empty
	 * extension still leaves a trailing dot.
	 */
	public static String getUniqueFileName(String path,String filename, String extension ) {

			
			// filename + extension to be unique 
			String fn = filename + "." + extension;

			Path fbase =FileSystems.getDefault().getPath(path);

			Path fp = fbase.resolve(fn);
						
			int i = 1;
			
			while (Files.exists(fp)) {
				 
				 fn = filename + i + "." + extension;			
				 
				 fp = fbase.resolve(fn);
				 
				 i++;
			}

			Path absPath = fp.normalize();

			return (FilenameUtils.separatorsToUnix(absPath.toString()));

	}
	/**
	 * Resolves against base's parent. "a/b.txt" with "c.txt" gives "a/c.txt". A base with no
	 * parent yields path itself.
	 */
	public static String resolveSiblingPath(String base, String path) {

		Path basePath = FileSystems.getDefault().getPath(base);
		Path resolvedPath = basePath.resolveSibling(path);
		Path absPath = resolvedPath.normalize();

		return (FilenameUtils.separatorsToUnix(absPath.toString()));
	}

	/**
	 * Illegal characters are quoted and non-ASCII characters are percent-encoded as UTF-8, so "my
	 * file.txt" gives "my%20file.txt". A path the URI constructor rejects gives "".
	 */
	public static String getURI(String path) {
		// get a proper URI encoding from a given pathname
		URI u;

		try {
			u = new URI(null, null, path, null);
			return u.normalize().toASCIIString();
		} catch (URISyntaxException e) {

			return ("");
		}

	}

}
