/*
 * Thin wrappers over zip4j. zip checks that the source exists, creates the archive's folder, and
 * adds a single file or a whole folder, with standard ZIP encryption when a password is given.
 * unzip checks that the archive exists and is a valid zip, then extracts every entry. Both close
 * the ZipFile in finally and report problems as exceptions.
 */
package xsf.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;

/**
 * Zip and unzip through zip4j. An empty or null password means no encryption.
 */
public class ZipUtils2 {

    /**
     * Packs a file, or a folder with its content, into the zip file dest.
     */
    public static void zip(String src, String dest, String pwd) throws Exception {
        File srcFile = new File(src);
        if (!srcFile.exists()) {
            throw new Exception("源文件不存在:" + src);
        }
        File destFile = new File(dest);
        if (destFile.getParentFile() != null) {
            destFile.getParentFile().mkdirs();
        }
        ZipParameters parameters = new ZipParameters();
        ZipFile zipFile;
        // Encryption needs both parts: the parameters mark the entries as encrypted, and the
        // password goes on the ZipFile.
        if (pwd != null && pwd.length() > 0) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            zipFile = new ZipFile(destFile, pwd.toCharArray());
        } else {
            zipFile = new ZipFile(destFile);
        }
        try {
            if (srcFile.isDirectory()) {
                // A folder is added with everything under it; a plain file becomes a single entry.
                zipFile.addFolder(srcFile, parameters);
            } else {
                zipFile.addFile(srcFile, parameters);
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Extracts every entry of zipFile into destDir.
     */
    public static void unzip(String zipFile, String destDir, String pwd) throws Exception {
        File file = new File(zipFile);
        if (!file.exists()) {
            throw new Exception("压缩文件不存在:" + zipFile);
        }
        ZipFile zip;
        if (pwd != null && pwd.length() > 0) {
            // The password is only attached here, so a wrong one surfaces later from extractAll,
            // not at this point.
            zip = new ZipFile(file, pwd.toCharArray());
        } else {
            zip = new ZipFile(file);
        }
        try {
            // Checked before the destination folder is made, so a damaged archive leaves no empty
            // folder behind.
            if (!zip.isValidZipFile()) {
                throw new Exception("压缩文件已损坏:" + zipFile);
            }
            new File(destDir).mkdirs();
            zip.extractAll(destDir);
        } finally {
            zip.close();
        }
    }
}
