/*
 * Converts between raw bytes and Base64, in memory, from a file on disk, or from one file to
 * another, and builds PNG data URIs from images or files. The three file readers load the whole
 * file into one array sized from its length, then encode or decode it, and report any failure as
 * null. The two FileTo methods build on base64EncodeFile and base64DecodeFile, resolve their paths
 * through PathUtility, and report 0 for success or -1 for failure.
 */
package com.fendanex.dyndoc;

import com.fendanex.PathUtility;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

class Base64Utils {
    /**
     * Writes the image as PNG bytes into memory, Base64-encodes them and adds the PNG data-URI
     * header; URILinkResolver uses this to inline images.
     */
    public static String base64Encode(BufferedImage image) {
        String imageString = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            ImageIO.write(image, "PNG", bos);
            byte[] imageBytes = bos.toByteArray();

            imageString = new String(Base64.getEncoder().encode(imageBytes), "UTF-8");

            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "data:image/png;base64," + imageString;
    }

    public static String base64Encode(File file) {
        // Returns null for a null argument, a directory or a missing file, and also when any
        // Throwable occurs while opening or reading. The PNG prefix is added without inspecting
        // the bytes.
        if (null != file && file.isFile()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] bytes =  new byte[(int)file.length()];
                if(fis.read(bytes) != -1) {
                    return "data:image/png;base64," + new String(Base64.getEncoder().encode(bytes), "UTF-8");
                }
                return null;
            } catch(Throwable t) {
                return null;
            }
        }

        return null;
    }

    public static byte[] base64EncodeArray(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] base64DecodeArray(byte[] data) {
        return Base64.getDecoder().decode(data);
    }

    public static byte[] base64EncodeFile(File file) {
        if (null != file && file.isFile()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] bytes =  new byte[(int)file.length()];
                if(fis.read(bytes) != -1) {
                    return Base64.getEncoder().encode(bytes);
                }
                return null;
            } catch(Throwable t) {
                return null;
            }
        }
        return null;
    }

    public static byte[] base64EncodeFile(String filePath) {
        File f = new File(filePath);
        return base64EncodeFile(f);
    }

    public static byte[] base64DecodeFile(File file) {
        if (null != file && file.isFile()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] bytes =  new byte[(int)file.length()];
                if(fis.read(bytes) != -1) {
                    // Decoding throws IllegalArgumentException on text that is not valid Base64;
                    // the catch below turns that into null, the same as an I/O failure.
                    return Base64.getDecoder().decode(bytes);
                }
                return null;
            } catch(Throwable t) {
                return null;
            }
        }
        return null;
    }

    public static byte[] base64DecodeFile(String filePath) {
        File f = new File(filePath);
        return base64DecodeFile(f);
    }

    /**
     * Reads fileSrc resolved against baseDir, writes its Base64 form to fileDest, and returns 0.
     * It returns -1 if reading yields null or writing fails. baseDir must be non-null because
     * isEmpty is called on it.
     */
    public static int bse64EncodeFileTo(String fileSrc, String fileDest, String baseDir) {
        String srcPath = PathUtility.resolvePath(baseDir, fileSrc);
        File f = new File(srcPath);
        byte[] data = base64EncodeFile(f);

        if(null == data)
            return -1;

        // This check runs after the source has already been resolved. So with an empty baseDir,
        // only the destination uses the base derived from fileSrc, while the source was resolved
        // with baseDir as given.
        if(baseDir.isEmpty())
            baseDir = PathUtility.getBaseURL(fileSrc);

        String destPath = PathUtility.resolvePath(baseDir, fileDest);
        File outputFile = new File(destPath);
        
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            outputStream.write(data);
        } catch(IOException e) {
            return -1;
        }

        return 0;
    }

    /**
     * Mirrors bse64EncodeFileTo: the source is expected to hold Base64 text, and the decoded bytes
     * go to the destination. The 0 / -1 results and the base-directory handling are the same.
     */
    public static int bse64DecodeFileTo(String fileSrc, String fileDest, String baseDir) {
        String srcPath = PathUtility.resolvePath(baseDir, fileSrc);
        File f = new File(srcPath);
        byte[] data = base64DecodeFile(f);

        if(null == data)
            return -1;

        if(baseDir.isEmpty())
            baseDir = PathUtility.getBaseURL(fileSrc);

        String destPath = PathUtility.resolvePath(baseDir, fileDest);
        File outputFile = new File(destPath);
        
        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            outputStream.write(data);
        } catch(IOException e) {
            return -1;
        }

        return 0;
    }
}
