package com.alrevan.jsimplex.controller;

import static com.alrevan.jsimplex.controller.TestSupport.freshController;
import static com.alrevan.jsimplex.controller.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The controller's rules for switches and for the xml-stylesheet instruction.
 */
class SimplexControllerTest {

    @TempDir
    File dir;

    SimplexController ctrl;

    @BeforeEach
    void build() throws Exception {
        ctrl = freshController();
    }

    @AfterEach
    void dispose() {
        ctrl._ui.dispose();
    }

    @Test
    void aSwitchTakesTheArgumentAfterItsFirstOccurrence() {
        String[] args = { "-s", "a.xml", "-S", "b.xml", "-s", "c.xml", "-x" };
        assertEquals("a.xml", ctrl.getCommandLineSwitch("s", args));
        assertEquals("b.xml", ctrl.getCommandLineSwitch("S", args));
        assertNull(ctrl.getCommandLineSwitch("x", args));
        assertNull(ctrl.getCommandLineSwitch("o", args));
    }

    @Test
    void theXmlStylesheetHrefIsTakenBesideTheSourceAndOnlyForThatSource() throws Exception {
        File named = write(dir, "a.xml", "<?xml-stylesheet type=\"text/xsl\" href=\"s.xslt\"?><a/>");
        write(dir, "s.xslt", "<s/>");
        assertEquals(new File(dir, "s.xslt"), ctrl.openXMLFile(named));
        assertEquals(new File(dir, "s.xslt"), ctrl.openXMLFile(write(dir, "d.xml", "<?xml-stylesheet type='text/xsl' href='s.xslt'?><d/>")));
        assertNull(ctrl.openXMLFile(write(dir, "b.xml", "<b/>")));
        assertNull(ctrl.openXMLFile(write(dir, "c.xml", "<?xml-stylesheet href=\" \"?><c/>")));
        assertFalse(ctrl.isWellFormed("<a>"));
        assertTrue(ctrl.isWellFormed("<a/>"));
    }
}
