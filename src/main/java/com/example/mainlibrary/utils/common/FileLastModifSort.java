/*
 * Orders files by last-modified time, oldest first; equal times compare as 0.
 */
package com.example.mainlibrary.utils.common;

import java.io.File;
import java.util.Comparator;

class FileLastModifSort implements Comparator<File> {
    FileLastModifSort() {
    }

    public int compare(File file1, File file2) {
        return file1.lastModified() > file2.lastModified() ? 1 : (file1.lastModified() == file2.lastModified() ? 0 : -1);
    }
}
