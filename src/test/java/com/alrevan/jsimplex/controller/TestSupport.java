package com.alrevan.jsimplex.controller;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.alrevan.jsimplex.ui.SimpleTransformFrame;

/**
 * Test helper: controllers on a fresh settings folder, files, and answers to modal dialogs.
 */
public class TestSupport {

    /**
     * A controller as SimpleX builds it, with user.home pointed at a new empty folder.
     */
    public static SimplexController freshController() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        return SimplexController.getInstance();
    }

    public static SimpleTransformFrame frame(SimplexController controller) {
        return controller._ui;
    }

    public static File write(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    public static final String XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n";

    /**
     * Writes source.xml, whose xml-stylesheet instruction names main.xslt, and main.xslt, which
     * includes lib/part.xslt, which includes sub/item.xslt beside itself, by relative hrefs. The
     * result is "<html><body><p>one</p><p>two</p></body></html>".
     */
    public static void sample(File dir) throws Exception {
        new File(dir, "lib/sub").mkdirs();
        write(dir, "source.xml", "<?xml version=\"1.0\"?>\n<?xml-stylesheet type=\"text/xsl\" href=\"main.xslt\"?>\n"
                + "<doc><item>one</item><item>two</item></doc>\n");
        write(dir, "main.xslt", XSL + "<xsl:include href=\"lib/part.xslt\"/><xsl:output method=\"xml\" omit-xml-declaration=\"yes\"/>\n"
                + "<xsl:template match=\"/\"><html><body><xsl:apply-templates select=\"doc/item\"/></body></html></xsl:template>\n"
                + "</xsl:stylesheet>\n");
        write(dir, "lib/part.xslt", XSL + "<xsl:include href=\"sub/item.xslt\"/></xsl:stylesheet>\n");
        write(dir, "lib/sub/item.xslt", XSL + "<xsl:template match=\"item\"><p><xsl:value-of select=\".\"/></p></xsl:template>\n"
                + "</xsl:stylesheet>\n");
    }

    /**
     * Writes batch/a.xslt and batch/b.xslt, which give "A" and "B", and returns the folder.
     */
    public static File batch(File dir) throws Exception {
        File batch = new File(dir, "batch");
        batch.mkdir();
        write(batch, "a.xslt", XSL + "<xsl:template match=\"/\">A</xsl:template></xsl:stylesheet>");
        write(batch, "b.xslt", XSL + "<xsl:template match=\"/\">B</xsl:template></xsl:stylesheet>");
        return batch;
    }

    public static String read(File file) throws Exception {
        return Files.readString(file.toPath());
    }

    /**
     * Runs the action and answers the modal dialogs it opens, in order: a file chooser takes a
     * File (null cancels); an input dialog takes its value (null cancels); any other option pane
     * takes its value, or a Consumer of the pane. Dialogs beyond the answers are closed.
     * Returns each dialog's message (a chooser's title).
     */
    @SuppressWarnings("unchecked")
    public static List<Object> answer(Runnable action, Object... answers) throws Exception {
        List<Object> said = Collections.synchronizedList(new ArrayList<>());
        AtomicBoolean done = new AtomicBoolean();
        Thread answerer = new Thread(() -> {
            Set<Window> seen = new HashSet<>();
            int next = 0;
            while (!done.get()) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof Dialog && window.isShowing() && seen.add(window)) {
                        Object answer = next < answers.length ? answers[next++] : null;
                        try {
                            // lets the dialog handle its own componentShown first, which resets its value
                            Thread.sleep(100);
                            SwingUtilities.invokeAndWait(() -> {
                                JFileChooser chooser = find(window, JFileChooser.class);
                                if (chooser != null) {
                                    said.add(chooser.getDialogTitle());
                                    chooser.setSelectedFile((File) answer);
                                    if (answer == null) {
                                        chooser.cancelSelection();
                                    } else {
                                        chooser.approveSelection();
                                    }
                                    return;
                                }
                                JOptionPane pane = find(window, JOptionPane.class);
                                said.add(pane.getMessage());
                                if (answer instanceof Consumer) {
                                    ((Consumer<JOptionPane>) answer).accept(pane);
                                } else if (pane.getWantsInput()) {
                                    if (answer != null) {
                                        pane.setInputValue(answer);
                                    }
                                    pane.setValue(answer == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
                                } else {
                                    pane.setValue(answer == null ? JOptionPane.CLOSED_OPTION : answer);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        answerer.setDaemon(true);
        answerer.start();
        try {
            action.run();
        } finally {
            done.set(true);
            answerer.join();
        }
        return said;
    }

    public static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
