package com.garsadex.ssl.service.https;

import java.util.ArrayList;
import java.util.List;

/**
 * Files of a multipart post: each part name with the path of its file.
 */
public class FileInfo {

    private final List<String> mNames = new ArrayList<>();
    private final List<String> mFileNames = new ArrayList<>();

    public FileInfo add(String name, String fileName) {
        mNames.add(name);
        mFileNames.add(fileName);
        return this;
    }

    /**
     * Row 0 holds the part names, row 1 the file names.
     */
    public String[][] toArrays() {
        return new String[][]{mNames.toArray(new String[0]), mFileNames.toArray(new String[0])};
    }
}
