/*
 * Drives the main frame through its menus, buttons, key shortcuts and dialogs, using sample files
 * written into a temporary folder and a fresh controller for each test. Shortcuts go straight to a
 * panel's keyReleased. Dialog replies come from TestSupport.answer, and the list it returns is
 * compared with the expected prompt texts. The tests cover the first-start survey against a local
 * HTTP server, opening, transforming, batch runs, saving, validating, closing, layout, recent
 * files kept in the saved configuration, preferences, the about box and exit. Several tests build
 * a second frame from SimplexController.getInstance to check what carries over.
 */
package com.alrevan.jsimplex.ui;

import static com.alrevan.jsimplex.controller.TestSupport.XSL;
import static com.alrevan.jsimplex.controller.TestSupport.answer;
import static com.alrevan.jsimplex.controller.TestSupport.batch;
import static com.alrevan.jsimplex.controller.TestSupport.frame;
import static com.alrevan.jsimplex.controller.TestSupport.freshController;
import static com.alrevan.jsimplex.controller.TestSupport.read;
import static com.alrevan.jsimplex.controller.TestSupport.sample;
import static com.alrevan.jsimplex.controller.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static resources.ResourceAnchor.text;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alrevan.jsimplex.controller.SimplexController;
import com.sun.net.httpserver.HttpServer;

import resources.ResourceAnchor;

/**
 * The editor's jobs, driven through the frame that SimplexController builds.
 */
class EditorTest {

    /**
     * Class name of the JDK's built-in XSLTC transformer factory, chosen in the preferences to
     * check that it reaches the javax.xml.transform.TransformerFactory system property.
     */
    static final String XSLTC = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

    @TempDir
    File dir;

    SimplexController ctrl;

    SimpleTransformFrame f;

    File source;

    File main;

    @BeforeEach
    void build() throws Exception {
        // sample fills the folder with the source.xml and main.xslt that the tests open.
        sample(dir);
        source = new File(dir, "source.xml");
        main = new File(dir, "main.xslt");
        ctrl = freshController();
        f = frame(ctrl);
    }

    @AfterEach
    void dispose() {
        f.dispose();
    }

    static void release(XMLEditorPanel panel, int keyCode, int modifiers) {
        // Shortcuts are handled on key release, so the event goes straight to the panel's
        // keyReleased with no key character; EditorPanelTest uses this too.
        panel.keyReleased(new KeyEvent(panel._txa, KeyEvent.KEY_RELEASED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    @Test
    void firstStartShowsTheEditorAndSendsTheSurveyAnswerOnce() throws Exception {
        List<String> queries = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, and the handler records each query and replies
        // 204 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/usage", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/usage";
        try {
            ctrl.getConfig().setProperty("usageUrl", url);
            // One prompt is answered with "Business", and that answer is sent once as the usage
            // query.
            assertEquals(1, answer(ctrl::start, "Business").size());
            assertEquals(List.of("usage=Business"), queries);
            assertTrue(f.isVisible());
            assertEquals("SimpleX 1.0", f.getTitle());
            assertEquals("File", f.getJMenuBar().getMenu(0).getText());
            assertEquals("Action", f.getJMenuBar().getMenu(1).getText());
            assertEquals("Help", f.getJMenuBar().getMenu(2).getText());
            // By default the output editor is the right side of the main split.
            assertSame(f._edOutput, f._splitMain.getRightComponent());

            SimplexController again = SimplexController.getInstance();
            // Starting again through getInstance shows no prompt at all.
            assertEquals(List.of(), answer(again::start));
            frame(again).dispose();

            SimplexController other = freshController();
            other.getConfig().setProperty("usageUrl", url);
            // A fresh controller asks again, but a null answer sends nothing, so the server still
            // holds only one query.
            assertEquals(1, answer(other::start, (Object) null).size());
            frame(other).dispose();
            assertEquals(1, queries.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void openingASourceOpensTheStylesheetItNamesAndReopenListsBoth() throws Exception {
        // Ctrl+O in the source editor opens source.xml, which also loads the stylesheet it names.
        answer(() -> release(f._edSource, KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK), source);
        assertEquals(read(source), f.getXMLText());
        assertEquals(read(main), f.getXSLTText());
        assertEquals(main.getAbsolutePath(), f._edStyleSheet._txfFileName.getText());

        File other = write(dir, "other.xslt", XSL + "</xsl:stylesheet>\n");
        f.openStyleSheet(other);
        assertEquals(read(other), f.getXSLTText());
        // Opening a stylesheet directly puts it at the front of the stylesheet list, ahead of
        // main.xslt, while the source list holds only source.xml.
        assertArrayEquals(new String[] { source.getAbsolutePath() }, f.getRecentXMLFiles());
        assertArrayEquals(new String[] { other.getAbsolutePath(), main.getAbsolutePath() }, f.getRecentXSLTFiles());

        // Reopen holds source.xml, a separator, other.xslt, main.xslt, a separator and Clear
        assertEquals("main.xslt", f._mnuReopen.getItem(3).getText());
        f._mnuReopen.getItem(3).doClick();
        assertEquals(read(main), f.getXSLTText());

        File broken = write(dir, "broken.xml", "<doc>");
        // A malformed source reports an error, yet its text is still loaded, with a line end
        // added.
        assertEquals(List.of(text("error.source") + " " + text("error.not_well_formed")), answer(() -> f.openSource(broken)));
        assertEquals("<doc>\n", f.getXMLText());
    }

    @Test
    void transformShowsTheOutputOrTheError() throws Exception {
        // With no source open, transform only reports that a source must be selected.
        assertEquals(List.of(text("error.select_source")), answer(f::transform));

        f.openSource(source);
        // Ctrl+T runs the transform, and the output shows both items.
        release(f._edSource, KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK);
        assertTrue(f.getOutputText().contains("<p>one</p><p>two</p>"), f.getOutputText());
        assertEquals(text("label.transform_complete"), f._txfStatusBar.getText());

        // a source that names no stylesheet keeps the open one, whose includes still resolve
        f.openSource(write(dir, "plain.xml", "<doc><item>three</item></doc>"));
        f._mnuitemTransform.doClick();
        assertTrue(f.getOutputText().contains("<p>three</p>"), f.getOutputText());

        // The select expression "((" cannot be parsed, so the transform fails: the output is
        // emptied and the status bar shows a message in red.
        f.setXSLText(XSL + "<xsl:template match=\"/\"><xsl:value-of select=\"((\"/></xsl:template></xsl:stylesheet>");
        f._mnuitemTransform.doClick();
        assertEquals("", f.getOutputText());
        assertEquals(Color.red, f._txfStatusBar.getForeground());
        assertFalse(f._txfStatusBar.getText().isEmpty());

        // A stylesheet of only whitespace counts as none.
        f.setXSLText(" ");
        assertEquals(List.of(text("error.select_xslt")), answer(f::transform));
    }

    @Test
    void batchFromTheActionMenuWritesOneHtmlPerStylesheet() throws Exception {
        File batch = batch(dir);
        File out = new File(dir, "out");
        out.mkdir();

        // The replies are the source, the batch file and the output folder, and the fourth text
        // shown reports two files processed.
        List<Object> said = answer(f._mnuitemTransformBatch::doClick, source, batch, out);
        assertEquals(text("prompt.files_processed", new String[] { "2" }), said.get(3));
        // One HTML file per stylesheet, whose outputs end with A and B, and the output editor ends
        // with the same count.
        assertTrue(read(new File(out, "a.html")).endsWith("A"));
        assertTrue(read(new File(out, "b.html")).endsWith("B"));
        assertTrue(f.getOutputText().endsWith(text("cmd.files_processed", new String[] { "2" })));
    }

    @Test
    void saveWritesTheEditorAndSaveAsConfirmsAnOverwrite() throws Exception {
        f.openSource(source);
        f.setXMLText("<doc>");
        // Saving writes the text even though it is not well formed; the save clears the dirty flag
        // and the status bar reports the validation result.
        f._edSource._btnSave.doClick();
        assertEquals("<doc>", read(source));
        assertFalse(f._edSource.isDirty());
        assertEquals(text("error.document") + " " + text("error.not_well_formed"), f._txfStatusBar.getText());

        File target = write(dir, "out.xml", "old");
        f.setOutputText("<out/>");
        // Answering no to the overwrite question keeps the old content, and answering yes writes
        // the new one; the second text shown is that question naming out.xml.
        answer(f._edOutput._btnSaveAs::doClick, target, JOptionPane.NO_OPTION);
        assertEquals("old", read(target));
        List<Object> said = answer(f._edOutput._btnSaveAs::doClick, target, JOptionPane.YES_OPTION);
        assertEquals(text("prompt.confirm_overwrite_file", new String[] { "out.xml" }), said.get(1));
        assertEquals("<out/>", read(target));
        assertEquals("", f._txfStatusBar.getText());
    }

    @Test
    void validateReportsWhetherEachEditorIsWellFormed() {
        f.setXMLText("<a/>");
        f._edSource._btnValidate.doClick();
        assertEquals(text("error.source") + " " + text("error.well_formed"), f._txfStatusBar.getText());
        f.setXSLText("<a>");
        f._edStyleSheet._btnValidate.doClick();
        assertEquals(text("error.xslt") + " " + text("error.not_well_formed"), f._txfStatusBar.getText());
    }

    @Test
    void closeAsksFirstWhenDirtyAndResizeMaximisesAndRestores() throws Exception {
        f.setXMLText("<a/>");
        // A dirty editor asks before closing: no keeps the text, while yes empties it and clears
        // the dirty flag.
        answer(f._edSource._btnClose::doClick, JOptionPane.NO_OPTION);
        assertEquals("<a/>", f.getXMLText());
        answer(f._edSource._btnClose::doClick, JOptionPane.YES_OPTION);
        assertEquals("", f.getXMLText());
        assertFalse(f._edSource.isDirty());

        // Restore maximises the editor into the content pane and adds its label to the title, and
        // a second click puts it back at the bottom of the source split.
        f._edStyleSheet._btnRestore.doClick();
        assertSame(f._edStyleSheet, f.getContentPane().getComponent(1));
        assertEquals("SimpleX 1.0 - " + text("label.stylesheet_file"), f.getTitle());
        f._edStyleSheet._btnRestore.doClick();
        assertSame(f._edStyleSheet, f._splitSourceFiles.getBottomComponent());
        assertEquals("SimpleX 1.0", f.getTitle());

        // Ctrl+1 and Ctrl+3 maximise the source and output editors from any editor, and maximising
        // the output puts the source back at the top of its split.
        release(f._edOutput, KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK);
        assertSame(f._edSource, f._maxedComponent);
        release(f._edOutput, KeyEvent.VK_3, InputEvent.CTRL_DOWN_MASK);
        assertSame(f._edOutput, f._maxedComponent);
        assertSame(f._edSource, f._splitSourceFiles.getTopComponent());
    }

    @Test
    void recentFilesSurviveARestartAndClearEmptiesThem() throws Exception {
        File a = write(dir, "a.xml", "<a/>");
        f.openSource(a);
        f.openSource(source);
        // saveConfig writes both lists, so a frame built afterwards from getInstance reads them
        // back, newest first.
        ctrl.saveConfig();

        SimpleTransformFrame again = frame(SimplexController.getInstance());
        assertArrayEquals(new String[] { source.getAbsolutePath(), a.getAbsolutePath() }, again.getRecentXMLFiles());
        assertArrayEquals(new String[] { main.getAbsolutePath() }, again.getRecentXSLTFiles());
        // Clear empties both lists and disables the Reopen menu, and saving again makes that last
        // across frames.
        again._mnuitemClearReopen.doClick();
        assertEquals(0, again.getRecentXMLFiles().length);
        assertFalse(again._mnuReopen.isEnabled());
        again._controller.saveConfig();
        again.dispose();

        SimpleTransformFrame third = frame(SimplexController.getInstance());
        assertEquals(0, third.getRecentXMLFiles().length);
        assertEquals(0, third.getRecentXSLTFiles().length);
        third.dispose();
    }

    @Test
    void preferencesOkSavesAndAppliesAndCancelDropsTheEdits() throws Exception {
        // The defaults: completion on, left layout, nine recent files and the default transformer.
        f._mnuitemPreferences.doClick();
        OptionsDialog dialog = f._optionsDialog;
        OptionsPanel1 panel = dialog._panel1;
        assertTrue(dialog.isVisible());
        assertTrue(panel._chkboxAutoCompleteCode.isSelected());
        assertTrue(panel._btnLayoutLeft.isSelected());
        assertEquals(9, panel._txfMRUSize.getValue());
        assertEquals(text("label.default"), panel._cmbTransformer.getSelectedItem().toString());

        panel._chkboxAutoCompleteCode.setSelected(false);
        panel._btnLayoutTop.setSelected(true);
        panel._txfMRUSize.setValue(3);
        panel._cmbTransformer.setSelectedItem(XSLTC);
        // Accept writes the settings to the configuration file and applies them at once:
        // completion off, list size 3, and the top layout as a vertical split.
        dialog._btnAccept.doClick();
        assertFalse(dialog.isVisible());
        String saved = read(ResourceAnchor.getConfigFile());
        assertTrue(saved.contains("\"windowLayout\" value=\"top\""), saved);
        assertTrue(saved.contains("\"mruSize\" value=\"3\""), saved);
        assertTrue(saved.contains("\"currentTransformer\" value=\"" + XSLTC + "\""), saved);
        assertFalse(f._edStyleSheet.isAutoCompleteEnabled());
        assertEquals(3, f._mruSize);
        assertEquals(JSplitPane.VERTICAL_SPLIT, f._splitMain.getOrientation());
        f.openSource(source);
        f.transform();
        // The chosen factory takes effect through the system property when a transform runs.
        assertEquals(XSLTC, System.getProperty("javax.xml.transform.TransformerFactory"));

        f._mnuitemPreferences.doClick();
        panel._chkboxValidateOnSave.setSelected(false);
        // Cancel throws away the unchecked box, so reopening the dialog shows it checked again.
        dialog._btnCancel.doClick();
        f._mnuitemPreferences.doClick();
        assertTrue(panel._chkboxValidateOnSave.isSelected());

        // the list now holds the class name and ${default}
        assertEquals(text("label.default"), panel._modelTransformer.getElementAt(1).toString());
        // Choosing the default entry again removes the property at the next transform.
        panel._cmbTransformer.setSelectedItem(panel._modelTransformer.getElementAt(1));
        dialog._btnAccept.doClick();
        f.transform();
        assertNull(System.getProperty("javax.xml.transform.TransformerFactory"));
    }

    @Test
    void aboutBoxShowsTheLicenceTheSystemAndTheConsole() throws Exception {
        f._mnuitemHelpAbout.doClick();
        AboutPanel about = f._aboutBox._pnlAbout;
        assertTrue(f._aboutBox.isVisible());
        // The licence tab shows license.txt unchanged, and the debug tab lists system details.
        assertEquals(new String(ResourceAnchor.getInputStream("license.txt").readAllBytes()), about._txaLicense.getText());
        assertTrue(about._txaDebug.getText().contains("Available processors="));
        f._aboutBox.dispose();

        PrintStream out = System.out;
        PrintStream err = System.err;
        // Without the DEBUG property, a new frame sends System.out and System.err into the about
        // box's tabs, so the streams and the property are put back afterwards.
        System.clearProperty("DEBUG");
        try {
            SimpleTransformFrame console = frame(freshController());
            System.out.println("to the out tab");
            System.err.println("to the err tab");
            AboutPanel panel = console._aboutBox._pnlAbout;
            assertTrue(panel._txaOut.getText().contains("to the out tab"));
            assertTrue(panel._txaErr.getText().contains("to the err tab"));
            panel._btnClearOut.doClick();
            assertEquals("", panel._txaOut.getText());
            console.dispose();
        } finally {
            System.setOut(out);
            System.setErr(err);
            System.setProperty("DEBUG", "true");
        }
    }

    @Test
    void exitOffersToSaveEachChangedEditor() throws Exception {
        String stylesheet = read(main);
        f.openSource(source);
        f.setXMLText("<doc/>");
        f.setXSLText("<x/>");
        // The source prompt comes first and is answered yes, which saves it; the stylesheet prompt
        // is answered no, which leaves main.xslt as it was.
        List<Object> said = answer(f::checkDirtyFiles, JOptionPane.YES_OPTION, JOptionPane.NO_OPTION);
        assertEquals(List.of(text("prompt.save_changes_source"), text("prompt.save_changes_xslt")), said);
        assertEquals("<doc/>", read(source));
        assertEquals(stylesheet, read(main));
    }
}
