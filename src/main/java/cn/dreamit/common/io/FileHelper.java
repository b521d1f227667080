package cn.dreamit.common.io;

import java.io.File;

/**
 * 文件操作
 */
public class FileHelper {

    /**
     * 复制文件，目标文件存在时覆盖
     */
    public static boolean copyFile(File src, File dest) {
        return src != null && dest != null && src.isFile() && com.ue.asf.util.FileHelper.copyFile(src, dest);
    }
}
