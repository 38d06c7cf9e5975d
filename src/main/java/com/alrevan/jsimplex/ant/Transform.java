/*
 * An Ant task that runs a transform through SimplexController, either with a single stylesheet or
 * as a batch over a directory. Ant sets the file attributes through the setters. execute then sets
 * the DEBUG system property, prints the attributes and chooses a mode. Stylesheet mode runs when
 * source, output and stylesheet are all set; otherwise batch mode runs when source, output and
 * batch directory are set. Any other combination raises a BuildException that names the first
 * missing attribute.
 */
package com.alrevan.jsimplex.ant;

import com.alrevan.jsimplex.controller.SimplexController;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import resources.ResourceAnchor;

/**
 * XML Transform Ant Task
 */
public class Transform extends Task {
    protected File _source = null;
    protected File _stylesheet = null;
    protected File _output = null;
    protected File _batchDirectory = null;

    public void execute() throws BuildException {
        // Ant's console keeps the task's messages instead of the About box.
        System.setProperty("DEBUG", "true");

        System.out.println(ResourceAnchor.text("label.source")+"..."+_source);
        System.out.println(ResourceAnchor.text("label.output_folder")+"..."+_output);
        System.out.println(ResourceAnchor.text("label.batch_dir")+"..."+_batchDirectory);
        System.out.println(ResourceAnchor.text("label.xslt")+"..."+_stylesheet);


        // When both a stylesheet and a batch directory are given, stylesheet mode wins and the
        // batch directory is ignored.
        if(_source != null && _output != null && _stylesheet != null) {
            SimplexController ctrl = SimplexController.getInstance();
            try {
                ctrl.transform(_source, _stylesheet, _output);
            }
            catch (Exception e) {
                // Errors are printed and fail the build.
                e.printStackTrace();
                throw new BuildException(e);
            }
        }
        else if( _source != null && _output != null && _batchDirectory != null) {
            SimplexController ctrl = SimplexController.getInstance();
             // Paths are passed as absolute strings, and unlike the stylesheet branch, no
             // exception is caught or wrapped here.
             ctrl.processBatch(_source.getAbsolutePath(),
                               _batchDirectory.getAbsolutePath(),
                               _output.getAbsolutePath(), false);
        }
        else  {
            String attr = null;
            // For example, if source is set but output is missing, attr names the output; only
            // when source and output are both present does the message point to the batch
            // directory or stylesheet.
            if(_source == null ) {
                attr = ResourceAnchor.text("label.source");
            }
            else if(_output == null) {
                attr = ResourceAnchor.text("label.output");
            }
            else {
                attr = ResourceAnchor.text("label.batch_dir_or_stylesheet");
            }
            
            throw new BuildException(ResourceAnchor.text("label.missing_required_attribute", new String[] {attr}));

        }

    }


    public void setSource(File file) {
        _source = file;
    }


    public void setStylesheet(File file) {
        _stylesheet = file;
    }

    public void setOutput(File file) {
        _output = file;
    }

 public void setBatchDirectory(File file) {
        _batchDirectory = file;
    }

}
