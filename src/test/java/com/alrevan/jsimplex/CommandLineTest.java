package com.alrevan.jsimplex;

import static com.alrevan.jsimplex.controller.TestSupport.XSL;
import static com.alrevan.jsimplex.controller.TestSupport.batch;
import static com.alrevan.jsimplex.controller.TestSupport.read;
import static com.alrevan.jsimplex.controller.TestSupport.sample;
import static com.alrevan.jsimplex.controller.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SimpleX started with switches, in a JVM of its own since it ends with System.exit.
 */
class CommandLineTest {

    @TempDir
    File dir;

    @BeforeEach
    void files() throws Exception {
        sample(dir);
    }

    /** Runs SimpleX in the folder and returns what it printed. */
    String simplex(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Duser.home=" + dir, SimpleX.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String printed = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return printed;
    }

    @Test
    void writesTheTransformWithCapitalOOverwriting() throws Exception {
        write(dir, "result.html", "old");
        String printed = simplex("-s", "source.xml", "-x", "main.xslt", "-O", "result.html");
        assertTrue(printed.contains("Output written to result.html"), printed);
        assertEquals("<html><body><p>one</p><p>two</p></body></html>", read(new File(dir, "result.html")).trim());
    }

    @Test
    void refusesAnExistingSmallOTargetAndReportsAMissingSource() throws Exception {
        write(dir, "result.html", "old");
        String printed = simplex("-s", "source.xml", "-x", "main.xslt", "-o", "result.html");
        assertTrue(printed.contains("result.html already exists"), printed);
        assertEquals("old", read(new File(dir, "result.html")));

        printed = simplex("-s", "missing.xml", "-x", "main.xslt");
        assertTrue(printed.contains("File not found: missing.xml"), printed);
        assertFalse(new File(dir, "simplex.out").exists());
    }

    @Test
    void aFailingTransformKeepsTheTargetAndReportsNoOutput() throws Exception {
        write(dir, "result.html", "old");
        write(dir, "bad.xslt", XSL + "<xsl:template match=\"/\"><xsl:value-of select=\"((\"/></xsl:template></xsl:stylesheet>");
        String printed = simplex("-s", "source.xml", "-x", "bad.xslt", "-O", "result.html");
        assertFalse(printed.contains("Output written"), printed);
        assertEquals("old", read(new File(dir, "result.html")));
    }

    @Test
    void batchWritesOneHtmlPerStylesheet() throws Exception {
        batch(dir);
        simplex("-s", "source.xml", "-b", "batch", "-O", "out");
        assertTrue(read(new File(dir, "out/a.html")).endsWith("A"));
        assertTrue(read(new File(dir, "out/b.html")).endsWith("B"));
    }
}
