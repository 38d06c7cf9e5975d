package com.alrevan.jsimplex.controller;

import com.alrevan.jsimplex.ui.AttrSet;
import com.alrevan.jsimplex.ui.SimpleTransformFrame;
import com.alrevan.jsimplex.ui.Tag;
import com.alrevan.jsimplex.ui.TagSet;
import com.alrevan.jsimplex.util.SimpleURIResolver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import resources.ResourceAnchor;

public class SimplexController {

    protected SimpleTransformFrame _ui = new SimpleTransformFrame(this);

    protected String _tempXSL = null;

    protected ConfigurationManager _cfg = ConfigurationManager.getInstance();

    protected XMLFileHandler _handler = new XMLFileHandler();

    protected String _defaultTransformer;


    /**
     * Configuration is loaded only when a config file is found. Any failure is printed and the
     * controller still gets built.
     */
    private SimplexController() {

        super();

        try {

            /**
             * load the current configuration from the config file
             **/
            File configFile = ResourceAnchor.getConfigFile();

            if (configFile != null) {

                _handler.setFile(configFile);

                _cfg.load(_handler, "jsimplex");

                _defaultTransformer = System.getProperty(SimpleTransform.TRANSFORMER);
                /** Restore configration settings **/
                restoreConfig();
            }

        }catch (Exception e) {

            e.printStackTrace();
        }
    }

    protected void restoreConfig() {

        Configuration cfg  = ConfigurationManager.getConfiguration("jsimplex");

        _ui.setAutoCompletionEnabled(cfg.getBooleanProperty("autoCodeComplete", true));

        _ui.setAutoXMLCompletionEnabled(cfg.getBooleanProperty("autoTagComplete", true));

        _ui.setMRUListSize(cfg.getIntProperty("mruSize", 9));

        _ui.setUsagePromptDisplayed(cfg.getBooleanProperty("usagePromptDisplayed", false));

        int i = 1;

        /**
         * initialize the mru file list; each add puts its file first, so the saved lists, most
         * recent first, are added from their ends
         */
        while(!"~".equals(cfg.getProperty("mruXML" + i, "~"))) {
            i++;
        }

        while(--i > 0) {
            _ui.addRecentXMLFile(cfg.getProperty("mruXML" + i));
        }

        i = 1;

        while(!"~".equals(cfg.getProperty("mruXSLT" + i, "~"))) {
            i++;
        }

        while(--i > 0) {
            _ui.addRecentXSLTFile(cfg.getProperty("mruXSLT"+ i));
        }
    }

    /**
     * Each call builds a new controller, with its own frame and its own configuration load.
     */
    public static SimplexController getInstance() {

        return new SimplexController();
    }

    public Configuration getConfig() {

        return ConfigurationManager.getConfiguration("jsimplex");
    }

    /**
     * Old entries are removed before the new ones are written. If the saved list had 5 entries and
     * the UI now holds 3, skipping the removal would leave mruXML4 and mruXML5 behind, and
     * restoreConfig would load them again.
     */
    public void saveConfig() throws Exception {

        removeItemsFromConfig("mruXML");

        removeItemsFromConfig("mruXSLT");

        addItemsToConfig("mruXML", _ui.getRecentXMLFiles());

        addItemsToConfig("mruXSLT", _ui.getRecentXSLTFiles());

        ConfigurationManager.getConfiguration("jsimplex").setBooleanProperty("usagePromptDisplayed", _ui.getUsagePromptDisplayed());

        ConfigurationManager.getConfiguration("jsimplex").setProperty("usage", _ui.getUsage());

        _cfg.save(_handler, ConfigurationManager.getConfiguration("jsimplex"));

        _ui.setWindowLayout();

        /** set the flag for autocompletion of {@code XMLComponent}s **/
        _ui.setAutoCompletionEnabled(ConfigurationManager.getConfiguration("jsimplex").getBooleanProperty("autoCodeComplete", true));

        /** set the flag for automatic closing of simple tags **/
        _ui.setAutoXMLCompletionEnabled(ConfigurationManager.getConfiguration("jsimplex").getBooleanProperty("autoTagComplete", true));

        /** set the maximum size for the MRU list **/
        _ui.setMRUListSize(ConfigurationManager.getConfiguration("jsimplex").getIntProperty("mruSize", 9));
    }

    /**
     *
     * Iterates through the config and removes entries starting with {@code prefix}
     * and ending with a 1-based sequence of integers
     *
     * @param prefix {@link String} prefix to use
     */
    protected void removeItemsFromConfig(String prefix) {

        // Removal stops at the first missing index, matching how restoreConfig reads the list.
        Configuration cfg = ConfigurationManager.getConfiguration("jsimplex");

        /** iterate through the list and remove entries **/
        int i = 1;

        String s = cfg.getProperty(prefix + i, "~");

        while(!s.equals("~")) {

            cfg.removeProperty(prefix + i);

            i++;

            s = cfg.getProperty(prefix + i, "~");
        }
    }

    /**
     *
     * Adds the elements in {@code items} to the current configuration under
     * the keys {@code prefix1 ...prefixN}
     *
     * @param prefix {@link String} sequence prefix
     * @param items {@link String} array of values
     *
     */
    protected void addItemsToConfig(String prefix, String[] items) {

        Configuration cfg = ConfigurationManager.getConfiguration("jsimplex");

        // i indexes the 0-based array and y numbers the 1-based keys, so items[0] is stored as
        // prefix1. An empty array writes nothing.
        int i = 0;

        int y = 1;

        while (i < items.length) {

            cfg.setProperty(prefix + y, items[i]);

            i++;

            y++;
        }
    }

    /**
     *
     * Reads the tag structure stored in the configuration and returns
     * a complete TagSet
     * @return {@link TagSet} instance
     *
     */
    public TagSet getXSLTags() {

        TagSet tagSet = new TagSet();

        Configuration cfg = getConfig();

        // "tags" in the xslLanguage category is a comma-separated list of tag names. Each name has
        // its own property there holding comma-separated attribute names.
        String tagNames = cfg.getProperty("tags", "~", "xslLanguage");

        if ("~".equals(tagNames)) {
            /** there are no properties for tags, return an empty set **/
            return tagSet;

        }else {

            StringTokenizer st = new StringTokenizer(tagNames, ",");

            while (st.hasMoreTokens()) {

                /** grab the tag **/
                String tagName = st.nextToken();

                /** grab the attributes **/
                String attributes = cfg.getProperty(tagName, "~", "xslLanguage");

                StringTokenizer st2 = new StringTokenizer(attributes, ",");

                AttrSet aSet = new AttrSet();

                while (st2.hasMoreTokens()) {

                    aSet.addAttr(st2.nextToken());
                }

                tagSet.addTag(new Tag(tagName, aSet));
            }

            return tagSet;
        }
    }

    /**
     *
     * Starts the Swing UI and shows the usage prompt the first time it runs
     *
     */
    public void start() {

        _ui.setVisible(true);

        if (_ui.getUsagePromptDisplayed() == false) {

            _ui.setUsagePromptDisplayed(true);

            // The flag is saved before the prompt is shown. The second save stores the UI state
            // after the prompt, including getUsage().
            try {

                saveConfig();
            }catch (Exception e) {
                e.printStackTrace();
            }

            _ui.showUsagePrompt();

            try {

                saveConfig();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void start(String[] args) {

        /**
         * Runs strictly as a command line processor, so no UI is needed.
         * In batch mode the process exits once all transformations are done.
         */
        _ui = null;

        String b = getCommandLineSwitch("b", args);

        /** check to see if we are processing a batch operation **/
        String B = getCommandLineSwitch("B", args);

        /** XML file to transform **/
        String s = getCommandLineSwitch("s", args);

        /** XSLT file to use for transformation */
        String x = getCommandLineSwitch("x", args);

        /** Output file to write results to **/
        String O = getCommandLineSwitch("O", args);


        // Batch mode needs -O together with -b or -B. When both -b and -B are given, -b supplies
        // the XSLT directory.
        if ((b != null || B != null) && (O != null)) {

            /** default to current directory for output location **/
            String o = O != null?O:getCommandLineSwitch("o", args);

            if (o == null) {
                o = ".";
            }

            /** process all transformations in batch mode **/
            processBatch(s, b == null?B:b, o, b == null? true:false);

            exit();

            /** a single transform requested **/
        }else {

            /** assume the user wants to overwrite the given output file. **/
            boolean overwrite = true;

            /** default output file name **/
            String o = O;

            // -O always overwrites its target. A path given with -o is refused if it already
            // exists. With neither switch, simplex.out is used and overwritten.
            if (o == null) {

                o = getCommandLineSwitch("o", args);

                if (o == null) {

                    o = "simplex.out";

                }else {

                    /**
                     * an output file was given with -o so we set this to
                     * false to disallow automatic overwriting
                     */
                    overwrite = false;
                }
            }

            File xmlFile = s == null ? null : new File(s);

            /** input file to transform doesn't exist or can't be found **/
            if (s == null || !xmlFile.exists()) {

                System.err.println(ResourceAnchor.text("cmd.file_not_found", new String[] {s}));

                exit();
            }

            File xslFile = x == null ? null : new File(x);

            if (x == null || !xslFile.exists()) {

                System.err.println(ResourceAnchor.text("cmd.file_not_found", new String[] {x}));

                exit();
            }

            File outputFile = new File(o);

            /** test for existence of output file **/
            if (outputFile.exists() && overwrite == false) {

                System.err.println(ResourceAnchor.text("cmd.file_exists_overwrite", new String[] {o}));

                exit();
            }

            String xml = getFileContents( xmlFile );

            String xslt = getFileContents( xslFile );

            String result = "";

            /** write the file from xml and xslt contents **/
            try {

                result = transform(xml, xslt, xslFile);

            }catch (Exception e) {

                e.printStackTrace();

                /** a failed transform writes no output and reports no success **/
                exit();
            }


            writeFile(outputFile, result);

            System.out.println(ResourceAnchor.text("cmd.output_written_to", new String[] {o}));
        }
    }

    /**
     * Every file in xsltPath whose name ends with the configured XSLT extension is applied to the
     * same XML source. Returns the number processed, or 0 when the source or the directory is
     * missing.
     */
    public int processBatch(String xmlSource, String xsltPath, String outputPath, boolean omitExistenceTest) {

        int processed = 0;

        StringBuffer buff = new StringBuffer();

        File pathFileRef = new File(xsltPath);

        File inputFile = xmlSource == null ? null : new File(xmlSource);

        /** if the input file doesn't exist we can't do anything **/
        if (xmlSource != null && inputFile.exists()) {

            /** XSLT path doesn't exist or is no directory **/
            if (!pathFileRef.isDirectory()) {

                System.err.println(ResourceAnchor.text("cmd.batch_dir_not_found", new String[] {xsltPath}));

                return 0;
            }

            /** grab a listing of the XSLT files in the given xsltPath **/
            File[] xslts = pathFileRef.listFiles(new FileFilter() {

                @Override
                public boolean accept(File f) {

                    return f.getName().endsWith(ResourceAnchor.text("extension.xslt"));
                }
            });

            int i = 0;

            while(i < xslts.length) {

                System.out.print(ResourceAnchor.text("label.transforming", new String[]{xslts[i].getName()}));

                buff.append(ResourceAnchor.text("label.transforming", new String[]{xslts[i].getName()}));

                processed++;

                String fileName = xslts[i].getName();

                /** construct an output file using the XSLT name **/
                File f = new File(outputPath + File.separatorChar + fileName.substring(0,fileName.length() - 4) + "html");

                String xml = getFileContents(inputFile);

                String xslt = getFileContents(xslts[i]);

                String result = "";

                /** write the file from xml and xslt contents **/
                try {

                    result = transform(xml, xslt, xslts[i]);

                }catch (Exception e) {

                    // A failed transform writes its exception message into that XSLT's output
                    // file, so the batch carries on with the next stylesheet.
                    result = e.getMessage();
                }

                writeFile(f, result);

                System.out.print(ResourceAnchor.text("cmd.output_written_to", new String[] {f.getName()}));

                buff.append(ResourceAnchor.text("cmd.output_written_to", new String[] {f.getName()}));

                buff.append("\n");

                i++;
            }

            buff.append(ResourceAnchor.text("cmd.files_processed", new String[] {processed + ""}));

            // The summary goes to the UI only when there is one. In console mode each line has
            // already been printed.
            if (_ui != null) {
                _ui.setOutputText(buff.toString());
            }

            return processed;
        }

        System.err.println(ResourceAnchor.text("cmd.file_not_found", new String[] {xmlSource}));

        return 0;
    }

    public void transform(File xmlFile, File xslFile, File outFile) throws Exception {

        writeFile(outFile, transform(getFileContents(xmlFile), getFileContents(xslFile), xslFile));
    }

    /**
     *
     * Checks the command line arguments moving from one end to the other and
     * returns the first command switch found that equals {@code sw}, if no
     * switch is found null is returned
     *
     * @param sw String switch to test for
     * @param args String array
     * @return {@link String} instance for first instance of sw and null
     * if no match was found
     * 
     */
    protected String getCommandLineSwitch(String sw, String[] args) {

        int i = 0;

        while (i < args.length) {

            // The first match wins and switches are case-sensitive, so -b and -B are distinct. A
            // switch in the last position has no value and is ignored. The following argument is
            // returned as-is, even if it is another switch.
            if (args[i].equals("-" + sw) && args.length > i + 1) {

                return args[i + 1];
            }

            i++;
        }

        return null;
    }

    /**
     * The dirty-file check runs before the config is saved. The process always ends with status 0.
     */
    public void exit() {

        /** without a UI (command line mode) there is nothing to check or save **/
        if (_ui != null) {

            /** check for xml files containing unsaved changes **/
            _ui.checkDirtyFiles();

            /** save the user config **/
            try {

                saveConfig();

            }catch(Exception e) {

                e.printStackTrace();
            }
        }

        System.exit(0);
    }

    /**
     *
     * Reads the contents from {@code f} into a {@link StringBuffer} and returns
     * it where {@link StringBuffer#toString()} has been called
     *
     * @param f {@link File} instance to read from
     * @return {@link String} snapshot of the contents of {@code f}
     */
    public String getFileContents(File f) {

        if (f == null) {
            return null;
        }

        StringBuffer buff = new StringBuffer();

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(f));

            String line = reader.readLine();

            while (line != null) {

                // Line endings come back as "\n", and a trailing "\n" is always added, so an empty
                // file gives "".
                buff.append(line + "\n");

                line = reader.readLine();
            }

        }catch(Exception e) {

            // On a read failure the error text is returned instead of null. Callers' null checks
            // therefore catch only a null f.
            buff.append(ResourceAnchor.text("cmd.error_loading_file", new String[] {f.getAbsolutePath()}));

        }finally {

            try {

                // If opening failed, reader is still null here. The resulting exception is
                // swallowed by the empty catch.
                reader.close();

            }catch(Exception e) {

            }

            reader = null;
        }

        return buff.toString();
    }

    /**
     *
     * Writes {@code contents} to the {@link File} instance {@code f}
     *
     * @param f {@link File} instance to write to
     * @param contents String instance containing the data to write to {@code f}
     */
    public void writeFile(File f, String contents) {


        if (f == null) {
            return;
        }

        /**
         * test for well formedness.
         */
        boolean testWF = ConfigurationManager.getConfiguration("jsimplex").getBooleanProperty("validateOnSave", true);

        // The well-formedness result only drives the status text. The file is written either way.
        if ( testWF && !isWellFormed( contents ) ) {

            if (_ui != null) {
                _ui.setStatusText(ResourceAnchor.text("error.document") + " " + ResourceAnchor.text("error.not_well_formed"), true);
            }

        } else if (_ui != null) {

            _ui.setStatusText("");
        }

        BufferedWriter writer = null;

        try {
            File parent = f.getParentFile();

            // Missing parent directories are created so that output into a new folder can be
            // written.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            writer = new BufferedWriter(new FileWriter(f));

            writer.write(contents);

        }catch (Exception e) {

            e.printStackTrace();

            if (_ui != null) {
                _ui.showMessage(ResourceAnchor.text("cmd.error_saving_file"));
            }

        }finally{

            try {
                // writer is null when FileWriter could not be created. The exception from flush is
                // then swallowed.
                writer.flush();

                writer.close();

            }catch (Exception e) {

            }

            writer = null;
        }
    }

    public File openXMLFile(File f) {

        File xslFile = null;

        String contents = getFileContents(f);

        // The parse handler sets _tempXSL only when it finds an xml-stylesheet instruction.
        // Resetting it here stops a stylesheet from a previously opened file being attached to
        // this one.
        _tempXSL = null;

        if (contents != null) {

            /** the check for a stylesheet is performed as part of an overriden
             * version of DefaultHandler in the isWellFormed() method
             */
            if (!isWellFormed(contents)) {

                String msg = ResourceAnchor.text("error.source") + " " + ResourceAnchor.text("error.not_well_formed");

                if (_ui != null) {

                    _ui.showMessage(msg);

                }else {

                    System.out.println(msg);
                }
            }

            /** if the check for a stylesheet was positive, attempt to load it **/
            xslFile = getXSLDocument(f);

            // The stylesheet is opened even when the source is not well formed, because the
            // instruction may have been read before the parse error.
            if (xslFile != null) {

                openXSLTFile(xslFile);
            }

            if (_ui != null) {
                _ui.setXMLText(contents);
            }
        }

        return xslFile;
    }

    public void openXSLTFile(File f) {

        String contents = getFileContents(f);

        if (contents != null) {

            if (!isWellFormed(contents)) {

                String msg = ResourceAnchor.text("error.xslt") + " " + ResourceAnchor.text("error.not_well_formed");

                if (_ui != null) {

                    _ui.showMessage(msg);

                }else {

                    System.out.println(msg);
                }
            }

            if (_ui != null) {
                _ui.setXSLText(contents);
            }
        }
    }

    /**
     *
     * Transforms the XML shown in the UI with the XSLT shown in the UI and
     * displays the result. This method is purely synchronous.
     *
     * @throws java.lang.Exception
     *
     */
    public void transform() throws Exception {

        if (_ui == null) {
            return;
        }

        String xmlContents = _ui.getXMLText();

        String xsltContents = _ui.getXSLTText();

        File xsltFile = _ui.getXSLTFile();

        // Content that is only whitespace counts as no selection.
        if (xmlContents.trim().length() == 0) {

            _ui.showMessage(ResourceAnchor.text("error.select_source"));

            return;
        }

        if (xsltContents.trim().length() == 0) {

            _ui.showMessage(ResourceAnchor.text("error.select_xslt"));

            return;
        }

        String output = transform(xmlContents, xsltContents, xsltFile);

        _ui.setOutputText(output);
    }

    public String transform(String xmlContents, String xsltContents, File xsltFile) throws Exception {

        StringReader xmlInput = new StringReader(xmlContents);

        StringReader xslInput = new StringReader(xsltContents);

        StringWriter output = new StringWriter();

        SimpleTransform.transform(xmlInput, xslInput, output, new SimpleURIResolver(xsltFile), ConfigurationManager.getConfiguration("jsimplex").getProperty("currentTransformer"));

        return output.toString();
    }

    /**
     *
     * Tests the input to see if it is well formed and records the href of any
     * xml-stylesheet processing instruction in {@code _tempXSL}
     *
     * @param contents s String instance with which to test for well formedness
     * @return {@code true} if {@code contents} is well formed and {@code false}
     * otherwise
     */
    public boolean isWellFormed(String contents) {

        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();

            try {
                // External entities are turned off so a parse never pulls in outside files.
                // Parsers that reject these features fall through to the empty catch and parse
                // with their defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            }catch (Exception e) {
                // the parser doesn't support these features; parse with its defaults
            }

            SAXParser parser = factory.newSAXParser();

            DefaultHandler handler = new DefaultHandler() {

                @Override
                public void processingInstruction(String target, String data) throws SAXException {

                    if ("xml-stylesheet".equals(target)) {

                        _tempXSL = data;

                        // "href=" and its opening quote are 6 characters long, so indexOf plus 6 is
                        // where the value starts, and it ends at the next quote of the same kind.
                        // For data type="text/xsl" href='style.xsl' this yields style.xsl.
                        int href = _tempXSL.indexOf ( "href=" );

                        _tempXSL = _tempXSL.substring ( 6 + href );

                        _tempXSL = _tempXSL.substring ( 0, _tempXSL.indexOf(data.charAt(5 + href)));

                        // A blank href counts as no stylesheet, so getXSLDocument returns null.
                        if (_tempXSL.trim().length() == 0) {

                            _tempXSL = null;
                        }
                    }
                }
            };

            parser.parse(new InputSource(new StringReader(contents)), handler);

            return true;

        }catch (FactoryConfigurationError e) {

        }catch (ParserConfigurationException e) {

        }catch (SAXException e) {

            e.printStackTrace();

            return false;

        }catch (IOException e) {

            e.printStackTrace();

            return false;
        }

        // If no parser can be configured, the content is reported as well formed.
        return true;
    }

    /**
     *
     * Attempts to find an XSL Stylesheet using an xml-stylesheet processing
     * instruction recorded by {@link #isWellFormed(String)}, resolved against
     * the directory of the XML file.
     *
     * @param f {@link File} instance of XML file
     * @return {@link File} instance of XSLT file
     * 
     */
    protected File getXSLDocument(File f) {

        File xslFile = null;

        if (_tempXSL != null) {

            // The href is appended to the XML file's directory.
            xslFile = new File(f.getParent() + "/" + _tempXSL);
        }

        return xslFile;
    }
}
