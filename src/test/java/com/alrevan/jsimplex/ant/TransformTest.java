package com.alrevan.jsimplex.ant;

import static com.alrevan.jsimplex.controller.TestSupport.XSL;
import static com.alrevan.jsimplex.controller.TestSupport.batch;
import static com.alrevan.jsimplex.controller.TestSupport.read;
import static com.alrevan.jsimplex.controller.TestSupport.sample;
import static com.alrevan.jsimplex.controller.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Transform task run by Ant from a build file.
 */
class TransformTest {

    @TempDir
    File dir;

    @BeforeEach
    void files() throws Exception {
        System.setProperty("user.home", dir.getPath());
        sample(dir);
    }

    /** Runs the task element in a build file in the folder, as Ant does. */
    static void ant(File dir, String taskdef, String task) throws Exception {
        File build = write(dir, "build.xml", "<project default=\"run\">" + taskdef + "<target name=\"run\">" + task
                + "</target></project>");
        Project project = new Project();
        project.init();
        project.setBasedir(dir.getPath());
        ProjectHelper.configureProject(project, build);
        project.executeTarget("run");
    }

    static void transform(File dir, String attributes) throws Exception {
        ant(dir, "<taskdef name=\"transform\" classname=\"com.alrevan.jsimplex.ant.Transform\"/>",
                "<transform " + attributes + "/>");
    }

    @Test
    void transformsIntoAnotherFolder() throws Exception {
        transform(dir, "source=\"source.xml\" stylesheet=\"main.xslt\" output=\"elsewhere/result.html\"");
        assertEquals("<html><body><p>one</p><p>two</p></body></html>", read(new File(dir, "elsewhere/result.html")));
    }

    @Test
    void batchDirectoryGivesOneHtmlPerStylesheet() throws Exception {
        batch(dir);
        transform(dir, "source=\"source.xml\" batchDirectory=\"batch\" output=\"out\"");
        assertTrue(read(new File(dir, "out/a.html")).endsWith("A"));
        assertTrue(read(new File(dir, "out/b.html")).endsWith("B"));
    }

    @Test
    void aMissingAttributeFailsTheBuildWithItsName() {
        assertEquals("Missing required attribute: Source", assertThrows(BuildException.class,
                () -> transform(dir, "stylesheet=\"main.xslt\" output=\"out.html\"")).getMessage());
        assertEquals("Missing required attribute: Output", assertThrows(BuildException.class,
                () -> transform(dir, "source=\"source.xml\" stylesheet=\"main.xslt\"")).getMessage());
        assertEquals("Missing required attribute: batchDirectory or stylesheet", assertThrows(BuildException.class,
                () -> transform(dir, "source=\"source.xml\" output=\"out.html\"")).getMessage());
    }

    @Test
    void aFailingTransformFailsTheBuild() throws Exception {
        write(dir, "bad.xslt", XSL + "<xsl:template match=\"/\"><xsl:value-of select=\"((\"/></xsl:template></xsl:stylesheet>");
        assertThrows(BuildException.class, () -> transform(dir, "source=\"source.xml\" stylesheet=\"bad.xslt\" output=\"bad.html\""));
    }
}
