package com.alrevan.jsimplex.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose names end with one extension.
 */
public class FileExtensionFilter extends FileFilter {

    protected String _extension;

    public FileExtensionFilter(String extension) {
        _extension = extension;
    }

    public boolean accept(File f) {
        return f.isDirectory() || f.getName().endsWith(_extension);
    }

    public String getDescription() {
        return "*" + _extension;
    }
}
