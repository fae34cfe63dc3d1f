package com.example.mainlibrary.utils.common;

import java.io.File;
import java.util.Comparator;

class FileLastModifSort implements Comparator<File> {
    FileLastModifSort() {
    }

    public int compare(File arg0, File arg1) {
        // Sorts oldest first; comparing explicitly avoids the overflow that subtracting two long
        // timestamps into an int would risk.
        return arg0.lastModified() > arg1.lastModified() ? 1 : (arg0.lastModified() == arg1.lastModified() ? 0 : -1);
    }
}
