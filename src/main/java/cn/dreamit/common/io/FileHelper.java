package cn.dreamit.common.io;

import java.io.File;
import java.io.FileInputStream;

/**
 * 文件操作
 */
public class FileHelper {

    /**
     * 复制文件，目标文件存在时覆盖
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        try {
            com.ue.asf.util.FileHelper.copyAndCloseStream(new FileInputStream(src), dest);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
