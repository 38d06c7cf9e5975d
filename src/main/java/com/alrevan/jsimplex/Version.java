/*
 * Prints a label and the version number to standard output; both are read through ResourceAnchor.
 */
package com.alrevan.jsimplex;

import resources.ResourceAnchor;

/**
 * Displays the version of the SimpleX
 */
public class Version {
    private static final String VERSION =  ResourceAnchor.text("label.version_number");   // i18n

    private Version() {
     
    }

    private static void showVersion() {
        System.out.println(ResourceAnchor.text("label.version") + " " + VERSION);    // i18n
    }

    public static void main(String[] argv) {
        Version.showVersion();
    }

}
