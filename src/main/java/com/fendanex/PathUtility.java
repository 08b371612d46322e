package com.fendanex;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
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
     * Deletes path and everything under it from the bottom up: files first, then each directory
     * once its contents are gone. Symbolic links are not followed, so a link is deleted rather
     * than its target. An error stops the walk and may leave part of the tree in place.
     */
    public static void deleteFileOrFolder(Path path) throws IOException {
        Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e)
                    throws IOException {
                // e is non-null when listing this directory failed; its entries may still exist,
                // so it is not deleted.
                if (e == null) {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                } else {
                    // directory iteration failed
                    return handleException(e);
                }
            }
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                    throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }
            @Override
            public FileVisitResult visitFileFailed(Path file, IOException e)
                    throws IOException {
                return handleException(e);
            }
            private FileVisitResult handleException(IOException e)
                    throws IOException {
                // Printed and rethrown, so the first failure ends the whole walk and reaches the
                // caller.
                e.printStackTrace();
                throw e;
            }
        });
    }

    /**
     * True only for an existing regular file, with symbolic links followed; directories and
     * strings that are not valid paths give false.
     */
    public static boolean fileExists(String path) {
        Path fPath;
        try {
            fPath = Paths.get(path);
            return Files.isRegularFile(fPath);
        }
        catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Find relative path to target file/folder from base file/folder
     *
     * The base path is treated as a file unless it is an existing directory
     * or ends with the path separator. Returns an empty string on invalid
     * input, an unknown separator, or when the paths share no common element.
     */
    public static String findRelativePath(
        String targetPath,
        String basePath,
        String pathSeparator
    ) {
        // Null or empty arguments give "" rather than an exception.
        if (targetPath == null) return "";
        if (basePath == null) return "";
        if (pathSeparator == null) return "";
        if (targetPath.isEmpty()) return "";
        if (basePath.isEmpty()) return "";
        if (pathSeparator.isEmpty()) return "";

        // normalize without touching the file system
        String normalizedTargetPath =
            FilenameUtils.normalizeNoEndSeparator(targetPath);
        String normalizedBasePath =
            FilenameUtils.normalizeNoEndSeparator(basePath);

        // normalizeNoEndSeparator returns null when ".." climbs above the start, e.g. "../a".
        if (normalizedTargetPath == null) return "";
        if (normalizedBasePath == null) return "";

        // convert separators
        if (pathSeparator.equals("/")) {
            normalizedTargetPath =
                FilenameUtils.separatorsToUnix(normalizedTargetPath);
            normalizedBasePath =
                FilenameUtils.separatorsToUnix(normalizedBasePath);
        }
        else if (pathSeparator.equals("\\")) {
            normalizedTargetPath =
                FilenameUtils.separatorsToWindows(normalizedTargetPath);
            normalizedBasePath =
                FilenameUtils.separatorsToWindows(normalizedBasePath);
        }
        // unknown path separator
        else {
            return "";
        }

        // Absolute Unix paths split with a leading "" element, so two absolute paths always share
        // at least one element, and a relative path shares none with an absolute one.
        String[] base = normalizedBasePath.split(Pattern.quote(pathSeparator));
        String[] target = normalizedTargetPath.split(Pattern.quote(pathSeparator));

        StringBuffer common = new StringBuffer();
        int commonIndex = 0;
        while (commonIndex < target.length && commonIndex < base.length) {
            if (!target[commonIndex].equals(base[commonIndex])) break;

            common.append(target[commonIndex] + pathSeparator);
            commonIndex++;
        }

        if (commonIndex == 0) {
            // no single common path element, so can't relativize
            return "";
        }

        // base is a file unless it is an existing directory or ends with a
        // separator
        boolean baseIsFile = true;
        // This checks the real file system, so the same strings can give different results
        // depending on what exists.
        File baseResource = new File(normalizedBasePath);
        if (baseResource.exists()) {
            baseIsFile = baseResource.isFile();
        }
        else if (basePath.endsWith(pathSeparator)) {
            baseIsFile = false;
        }

        StringBuffer relative = new StringBuffer();
        // Worked example with "/": target "/a/b/c/d.txt" and base "/a/b/e/f.txt" (a file) share 3
        // of 5 elements, so one "../" is written and the result is "../c/d.txt".
        if (base.length != commonIndex) {
            // if base path is a file then add one less up dir
            int numDirsUp = baseIsFile ?
                base.length - commonIndex - 1 :
                base.length - commonIndex;

            for (int i = 0; i < numDirsUp; i++) {
                relative.append(".." + pathSeparator);
            }
        }

        // common carries a trailing separator, so this holds only when every target element
        // matched, e.g. target "/a/b" with common "/a/b/".
        if (common.length() >= normalizedTargetPath.length()) {
            // the whole target is common with base: return the up-dirs when
            // it is an ancestor of a base folder, else the base name
            if (!baseIsFile && base.length != commonIndex) {
                return relative.toString();
            }
            String sRes = FilenameUtils.getName(basePath);
            return sRes;
        }
        // common.length() points at the first unmatched target element because each matched
        // element was counted with one separator.
        relative.append(normalizedTargetPath.substring(common.length()));

        return relative.toString();
    }

    /**
     * Find relative path to target file/folder from base file/folder
     */
    public static String findRelativePath(
        String targetPath,
        String basePath,
        String pathSeparator,
        int baseIsFile,
        int targetIsFile
    ) {
        // normalize without touching the file system
        String normalizedTargetPath =
            FilenameUtils.normalizeNoEndSeparator(targetPath);
        String normalizedBasePath =
            FilenameUtils.normalizeNoEndSeparator(basePath);

        if (normalizedTargetPath == null) return "";
        if (normalizedBasePath == null) return "";

        // convert separators
        if (pathSeparator.equals("/")) {
            normalizedTargetPath =
                FilenameUtils.separatorsToUnix(normalizedTargetPath);
            normalizedBasePath =
                FilenameUtils.separatorsToUnix(normalizedBasePath);
        }
        else if (pathSeparator.equals("\\")) {
            normalizedTargetPath =
                FilenameUtils.separatorsToWindows(normalizedTargetPath);
            normalizedBasePath =
                FilenameUtils.separatorsToWindows(normalizedBasePath);
        }
        // unknown path separator
        else {
            return "";
        }

        // Equal paths give the base file name when both are files, else ".". Here whether base is
        // a file comes only from baseIsFile and never from the file system.
        if (normalizedBasePath.equals(normalizedTargetPath)) {
            if (baseIsFile != 0 && targetIsFile != 0) {
                String sRes = FilenameUtils.getName(basePath);
                return sRes;
            }
            else {
                return ".";
            }
        }

        String[] base = normalizedBasePath.split(Pattern.quote(pathSeparator));
        String[] target = normalizedTargetPath.split(Pattern.quote(pathSeparator));

        StringBuffer common = new StringBuffer();
        int commonIndex = 0;
        while (commonIndex < target.length && commonIndex < base.length) {
            if (!target[commonIndex].equals(base[commonIndex])) break;

            common.append(target[commonIndex] + pathSeparator);
            commonIndex++;
        }

        if (commonIndex == 0) {
            // no single common path element, so can't relativize
            return "";
        }

        StringBuffer relative = new StringBuffer();
        if (base.length != commonIndex) {
            // if base path is a file then add one less up dir
            int numDirsUp = baseIsFile != 0 ?
                base.length - commonIndex - 1 :
                base.length - commonIndex;

            for (int i = 0; i < numDirsUp; i++) {
                relative.append(".." + pathSeparator);
            }
        }

        // When the target lies wholly within base's path, a file base yields its own name and a
        // folder base yields only the "../" steps.
        if (common.length() >= normalizedTargetPath.length()) {
            // the whole target is common with base: return the base file
            // name, or only the up-dirs when base is a folder
            if (baseIsFile != 0) {
                String sRes = FilenameUtils.getName(basePath);
                return sRes;
            }
            else {
                return relative.toString();
            }
        }
        relative.append(normalizedTargetPath.substring(common.length()));

        return relative.toString();
    }

    /**
     * Return the network part of a url (not including file name)
     *
     * E.g. `PathUtility.getBaseURL('https://example.com/path/to/page#bdiv')`
     * returns `'https://example.com/path/to'`.
     */
    public static String getBaseURL(String s) {
        URL url;
        try {
            // Input that java.net.URL cannot parse, including one with an unknown protocol, gives
            // "".
            url = new URL(s);
        }
        catch (MalformedURLException e) {
            return "";
        }

        if (url.getFile().isEmpty()) {
            return url.toString();
        }

        /**
         * URL.getFile starts with a slash (/) when it has a path
         */
        String path = url.getFile().substring(
            0, url.getFile().lastIndexOf('/'));

        // Rebuilt from protocol, host and port only, so user info, the fragment and everything
        // after the last slash are dropped. getPort is -1 when the URL names no port.
        String base = url.getProtocol() + "://" + url.getHost()
            + (url.getPort() != -1 ? ":" + url.getPort() : "")
            + path;

        return base;
    }

    public static String getUniqueFileName(
        String path,
        String filename,
        String extension
    ) {
        // Tries "name.ext", then "name1.ext", "name2.ext" and so on until no such path exists,
        // e.g. "report1.txt" when "report.txt" is taken.
        String fn = filename + "." + extension;
        Path fbase = FileSystems.getDefault().getPath(path);
        Path fp = fbase.resolve(fn);

        int i = 1;
        while(Files.exists(fp)) {
            fn = filename + i + "." + extension;
            fp = fbase.resolve(fn);
            i++;
        }

        // normalize only removes "." and ".." lexically; the result stays relative if path was
        // relative.
        Path absPath = fp.normalize();

        return FilenameUtils.separatorsToUnix(absPath.toString());
    }

    /**
     * Get URI-encoded path (ASCII) from raw path
     */
    public static String getURI(String path) {
        try {
            // The multi-argument constructor quotes characters illegal in a path, and
            // toASCIIString also encodes non-ASCII ones, e.g. "a b/ü" gives "a%20b/%C3%BC".
            // normalize drops "." and ".." segments.
            URI u = new URI(null, null, path, null);
            return u.normalize().toASCIIString();
        }
        catch (URISyntaxException e) {
            return "";
        }
    }

    /**
     * Check if name is a file, NOT a URL, that is fetched from a local drive
     */
    public static boolean isLocalFile(String name) {
        URL url;
        try {
            url = new URL(name);
        }
        catch (MalformedURLException e) {
            // Strings that are not URLs are treated as plain paths.
            if (fileExists(name)) {
                return true;
            }
            else {
                return false;
            }
        }
        String scheme = url.getProtocol();
        if ("file".equalsIgnoreCase(scheme) && !hasHost(url)) {
            // Literal plus signs are escaped first because URLDecoder turns "+" into a space,
            // which would change a name like "a+b.txt".
            return fileExists(urlDecode(url.getPath().replace("+", "%2B"), "UTF-8"));
        }
        else {
            return false;
        }
    }

    /**
     * Creates dir and any missing parents; an existing directory is not an error. attr is a POSIX
     * string such as "rwxr-x---", and an empty one uses default permissions. Returns 0 on success
     * and -1 on I/O failure.
     */
    public static int makeDirectory(String dir, String attr) {
        try {
            if(!attr.isEmpty()) {
                Set<PosixFilePermission> perms =
                    PosixFilePermissions.fromString(attr);
                FileAttribute<Set<PosixFilePermission>> fattr =
                    PosixFilePermissions.asFileAttribute(perms);
                Files.createDirectories(Paths.get(dir), fattr);
            } else {
                Files.createDirectories(Paths.get(dir));
            }
            return 0;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /**
     * True for any existing entry, directories included; strings that are not valid paths give
     * false.
     */
    public static boolean pathExists(String path) {
        Path fPath;
        try {
            fPath = Paths.get(path);
            return Files.exists(fPath);
        }
        catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Get the normalized parent of path, or an empty string if it has none.
     */
    public static String pathGetParent(String path) {
        // e.g. "a/../b/c" gives "b" after normalizing the parent, while "c" alone or a root gives
        // "".
        Path p = Paths.get(path);
        Path pR = p.getParent();

        if (pR != null) {
            return pR.normalize().toString();
        }
        else {
            return "";
        }
    }

    /**
     * 0 on success, -1 on any I/O failure, after which part of the tree may already be gone.
     */
    public static int removePath(String path) {
        try {
            Path p = Paths.get(path);
            deleteFileOrFolder(p);
            return 0;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /**
     * An absolute path replaces base outright; otherwise the two are joined and normalized
     * lexically, e.g. ("/a/b", "../c") gives "/a/c". Output always uses "/".
     */
    public static String resolvePath(String base, String path) {
        Path basePath = FileSystems.getDefault().getPath(base);
        Path resolvedPath = basePath.resolve(path);
        Path absPath = resolvedPath.normalize();

        return FilenameUtils.separatorsToUnix(absPath.toString());
    }

    /**
     * Resolves against base's parent, e.g. ("/a/b.txt", "c.txt") gives "/a/c.txt".
     */
    public static String resolveSiblingPath(String base, String path) {
        Path basePath = FileSystems.getDefault().getPath(base);
        Path resolvedPath = basePath.resolveSibling(path);

        // normalize does not check if file exists or not
        Path absPath = resolvedPath.normalize();

        return FilenameUtils.separatorsToUnix(absPath.toString());
    }

    /**
     * Path.toUri makes the path absolute against the working directory.
     */
    public static String toURI(String path) {
        Path p = Paths.get(path);
        return p.toUri().toString();
    }

    public static URL toURL(String path) {
        Path p = Paths.get(path);
        try {
            return p.toUri().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Decode src with the given encoding; returns an empty string if the
     * encoding is not supported.
     */
    public static String urlDecode(
        String src,
        String enc
    )
    {
        try {
            // "+" decodes to a space. A malformed "%" escape throws IllegalArgumentException,
            // which is not caught here.
            String res = URLDecoder.decode(src, enc);
            return res;
        }
        catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * URLEncoder always encodes spaces to plus signs. Set repplus to nonzero
     * to replace plus signs with percent-20s.
     */
    public static String urlEncode(
        String src,
        String enc,
        int repplus
    )
    {
        try {
            String res = URLEncoder.encode(src, enc);
            if (repplus != 0) {
                // Plus signs in the input are already "%2B" at this point, so only encoded spaces
                // change, e.g. "a b+c" becomes "a%20b%2Bc".
                res = res.replaceAll("\\+", "%20");
            }
            return res;
        }
        catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private static boolean hasHost(URL url) {
        String host = url.getHost();
        // URL.getHost gives "" rather than null for file URLs without a host.
        return host != null && !"".equals(host);
    }

}
