package com.daldetec.maf.utils;

import java.io.File;

public class FileUtils {

    public static boolean isFolderExist(String directoryPath) {
        // False for a null path, a missing path or a plain file.
        return directoryPath != null && new File(directoryPath).isDirectory();
    }
}
