package com.alrevan.jsimplex.ui;

import com.alrevan.jsimplex.controller.SimplexController;
import com.alrevan.jsimplex.util.FileExtensionFilter;
import com.alrevan.jsimplex.util.UsageUrl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import resources.ResourceAnchor;

/**
 * A source/stylesheet/output XML editor for use with the Simplex XSLT
 * processing engine. The source XML and the stylesheet share one side of the
 * main split pane, while the other side displays the transformation output.
 * This class controls the user interface and updates output.
 * 
 * <p>Getter and setter methods in this class grant the SimplexController
 * access to the state of the SimpleTransformFrame.</p>
 */
public class SimpleTransformFrame extends JFrame implements ActionListener,
        KeyListener {

    private static final long serialVersionUID = 1L;

    public static final String VERSION = ResourceAnchor.text("label.version_number");

    public static final String APP_TITLE = ResourceAnchor.text("label.app_title")
            + " " + VERSION;

    // main ui components - parent split pane, XML source and transformation display
    protected GridBagLayout _gbl = new GridBagLayout();

    protected JSplitPane _splitMain = new JSplitPane();

    protected JSplitPane _splitSourceFiles = new JSplitPane();

    protected XMLEditorPanel _edSource = new XMLEditorPanel(ResourceAnchor.text("label.source"),
        null);

    protected XMLEditorPanel _edOutput = new XMLEditorPanel(ResourceAnchor.text("label.output"),
        null);

    protected XMLEditorPanel _edStyleSheet = null; // created in the constructor

    protected JTextField _txfStatusBar = new JTextField("");

    protected JMenuBar _mnuMain = new JMenuBar();

    protected JMenu _mnuFile = new JMenu(ResourceAnchor.text("menu.file"));

    protected JMenuItem _mnuitemOpenSource = new JMenuItem(ResourceAnchor.text("menu.open_source"));

    protected JMenuItem _mnuitemOpenStyleSheet = new JMenuItem(ResourceAnchor.text("menu.open_xslt"));

    protected JMenu _mnuReopen = new JMenu(ResourceAnchor.text("menu.reopen"));

    protected JMenuItem _mnuitemClearReopen = new JMenuItem(ResourceAnchor.text("menu.clear_reopen"));

    protected JMenuItem _mnuitemSaveSource = new JMenuItem(ResourceAnchor.text("menu.save_source"));

    protected JMenuItem _mnuitemSaveStyleSheet = new JMenuItem(ResourceAnchor.text("menu.save_xslt"));

    protected JMenuItem _mnuitemSaveOutput = new JMenuItem(ResourceAnchor.text("menu.save_output"));

    protected JMenuItem _mnuitemPreferences = new JMenuItem(ResourceAnchor.text("menu.preferences"));

    protected JMenuItem _mnuitemExit = new JMenuItem(ResourceAnchor.text("menu.exit"));

    protected JMenu _mnuAction = new JMenu(ResourceAnchor.text("menu.action"));

    protected JMenuItem _mnuitemTransform = new JMenuItem(ResourceAnchor.text("menu.transform"));

    protected JMenuItem _mnuitemTransformBatch = new JMenuItem(ResourceAnchor.text("menu.batch"));

    protected JMenu _mnuHelp = new JMenu(ResourceAnchor.text("menu.help"));

    protected JMenuItem _mnuitemHelpAbout = new JMenuItem(ResourceAnchor.text("menu.about"));

    protected boolean _htmlIsVisible = false;

    // containers and chooser for files
    protected JFileChooser _chooser = new JFileChooser(System.getProperty("user.dir"));

    protected FileExtensionFilter _filterSource = new FileExtensionFilter(ResourceAnchor.text("extension.xml")); // XML only

    protected FileExtensionFilter _filterStyleSheet = new FileExtensionFilter(ResourceAnchor.text("extension.xslt")); // XSL, XSLT

    protected FileFilter _filterDefault = null;

    protected AboutBox _aboutBox = new AboutBox(this);

    /**
     * Null while the split view is shown. Otherwise it holds the editor that max() placed directly
     * in the content pane.
     */
    protected Component _maxedComponent = null;

    /**
     * Fires 10 seconds after start. The event comes back to actionPerformed, which clears the
     * status bar.
     */
    protected Timer _timerStatusBar = new Timer(10000, this);

    // dialogs
    protected OptionsDialog _optionsDialog;

    // foreground color
    protected Color _statusTextColor = new JTextField().getForeground();

    // stores the source, transform files for convenience
    protected File _fileStyleSheet = null;

    protected File _fileSource = null;

    protected File _fileOutput = null;

    /**
     * The number of most recently used files that we'll display in the menu.
     */
    public int _mruSize = 9;

    /**
     * Stores the most recently used files, most recent first.
     */
    protected Vector _recentXML = new Vector<>();

    protected Vector _recentXSLT = new Vector<>();

    /**
     * Stores whether the usage prompt was displayed.
     */
    protected boolean _usagePromptDisplayed = false;

    /**
     * The usage type chosen in the usage prompt.
     */
    protected String _usage = "Unknown";

    protected SimplexController _controller;

    /**
     * This constructor leaves _controller and _edStyleSheet null and builds no user interface.
     */
    public SimpleTransformFrame() {
    }

    /**
     * Constructor for use by SimplexController. Sets up user interface, and
     * stores a reference to the SimplexController to allow listener
     * implementation.
     * 
     * @param controller
     */
    public SimpleTransformFrame(SimplexController controller) {
        // This is set first because the config lookups below and in jbInit (through
        // setWindowLayout) read from the controller.
        _controller = controller;

        // _edStyleSheet must exist before jbInit, which places it in the split pane, and before
        // init, which registers listeners on it. If anything here throws, the stack trace is
        // printed and construction carries on.
        try {
            // get the configured tags for the stylesheet editor
            String tagNames = _controller.getConfig().getProperty("tags",
                "~", "xslLanguage");
            // "~" is the fallback value returned when the config has no "tags" entry. It is turned
            // into an empty tag list rather than being passed on as a tag.
            if ("~".equals(tagNames)) {
                tagNames = "";
            }

            _edStyleSheet = new XMLEditorPanel(ResourceAnchor.text("label.stylesheet"),
                ResourceAnchor.getVectorOfValues(tagNames),
                _controller.getXSLTags());
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // init and validate run even if the setup above threw.
        init();
        validate();
    }

    /**
     * Sets up the window listener, title, icon, file chooser and listeners.
     * 
     * @see #jbInit
     */
    private void init() {
        // Closing the window goes through the controller's exit, the same path as the Exit menu
        // item.
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                _controller.exit();
            }
        });

        setTitle(APP_TITLE);
        setIconImage(ResourceAnchor.getImageIcon("jsimplex.gif").getImage());

        // create containers and file choosers
        _chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Captures the chooser's original filter before the custom ones are added.
        // configureChooser falls back to it when no filter is given.
        _filterDefault = _chooser.getFileFilter();
        _chooser.addChoosableFileFilter(_filterSource);
        _chooser.addChoosableFileFilter(_filterStyleSheet);

        // add listeners
        _edOutput.addActionListener(this);
        _edSource.addActionListener(this);
        _edStyleSheet.addActionListener(this);

        _edOutput.addKeyListener(this);
        _edSource.addKeyListener(this);
        _edStyleSheet.addKeyListener(this);

        // The status bar is read-only and is written only through setStatusText.
        _txfStatusBar.setEditable(false);

    }

    /**
     * Sets up the top the application's menu bar, plus adds mnemonics to all
     * menu items that appear there.
     */
    private void buildMenus() {
        // build the menu bar
        _mnuMain.add(_mnuFile);
        _mnuMain.add(_mnuAction);

        // build file menu
        _mnuFile.add(_mnuitemOpenSource);
        _mnuFile.add(_mnuitemOpenStyleSheet);
        _mnuFile.add(_mnuReopen);

        _mnuFile.addSeparator();
        _mnuFile.add(_mnuitemSaveSource);
        _mnuFile.add(_mnuitemSaveStyleSheet);
        _mnuFile.add(_mnuitemSaveOutput);

        _mnuFile.addSeparator();
        _mnuFile.add(_mnuitemPreferences);

        _mnuFile.addSeparator();
        _mnuFile.add(_mnuitemExit);

        // build action menu
        _mnuAction.add(_mnuitemTransform);
        _mnuAction.add(_mnuitemTransformBatch);

        // add action listeners to all items
        _mnuitemPreferences.addActionListener(this);
        _mnuitemExit.addActionListener(this);
        _mnuitemOpenSource.addActionListener(this);
        _mnuitemOpenStyleSheet.addActionListener(this);
        _mnuitemSaveOutput.addActionListener(this);
        _mnuitemSaveSource.addActionListener(this);
        _mnuitemSaveStyleSheet.addActionListener(this);
        _mnuitemTransform.addActionListener(this);
        _mnuitemTransformBatch.addActionListener(this);
        _mnuitemHelpAbout.addActionListener(this);
        _mnuitemClearReopen.addActionListener(this);

        // add mnemonics to all items
        _mnuFile.setMnemonic(KeyEvent.VK_F);
        _mnuitemPreferences.setMnemonic(KeyEvent.VK_P);
        _mnuitemExit.setMnemonic(KeyEvent.VK_X);
        _mnuAction.setMnemonic(KeyEvent.VK_A);
        _mnuitemTransform.setMnemonic(KeyEvent.VK_T);
        _mnuitemTransformBatch.setMnemonic(KeyEvent.VK_B);
        _mnuHelp.setMnemonic(KeyEvent.VK_H);
        // This shares VK_A with the Action menu. That does not clash, because this item's mnemonic
        // only applies inside the Help menu.
        _mnuitemHelpAbout.setMnemonic(KeyEvent.VK_A);

        // add menu bar to ui
        setJMenuBar(_mnuMain);
    }

    /**
     * Here we create the actual user interface of the frame, based on the
     * defined layout.
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception {
        // set frame to 20 px less than screen width, 40 less than screen height
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // For example, a 1920x1080 screen gives a 1900x1040 frame.
        setSize((int) screenSize.getWidth() - 20,
            (int) screenSize.getHeight() - 40);

        getContentPane().setLayout(_gbl);

        // create menus
        buildMenus();

        // add the components
        getContentPane().add(_splitMain, new GridBagConstraints(0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(_txfStatusBar, new GridBagConstraints(0, 1, 1, 1,
            1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        // rest of the ui
        _splitMain.add(_edOutput, JSplitPane.RIGHT);
        _splitMain.add(_splitSourceFiles, JSplitPane.LEFT);

        _splitSourceFiles.add(_edSource, JSplitPane.TOP);
        _splitSourceFiles.add(_edStyleSheet, JSplitPane.BOTTOM);

        // set the layout based on user's preference
        setWindowLayout();

        _splitMain.setDividerSize(2);
        _splitSourceFiles.setDividerSize(2);

        _splitMain.setContinuousLayout(true);
        _splitSourceFiles.setContinuousLayout(true);

        _splitSourceFiles.setBorder(null);
        _splitMain.setBorder(null);

        // finish building menu bar
        _mnuMain.add(_mnuHelp);

        _mnuHelp.add(_mnuitemHelpAbout);
    }

    /**
     * Handles action, listens for most ui interactions.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // menu listener
        if (evt.getSource() == _mnuitemExit) {
            _controller.exit();
        } else if (evt.getSource() == _mnuitemPreferences) {
            showPreferences();
        } else if (evt.getSource() == _mnuitemOpenSource) {
            openSource(null);
        } else if (evt.getSource() == _mnuitemOpenStyleSheet) {
            openStyleSheet(null);
        } else if (evt.getSource() == _mnuitemSaveOutput) {
            saveOutput(false);
        } else if (evt.getSource() == _mnuitemSaveSource) {
            saveSource(false);
        } else if (evt.getSource() == _mnuitemSaveStyleSheet) {
            saveStyleSheet(false);
        } else if (evt.getSource() == _mnuitemTransform) {
            transform();
        } else if (evt.getSource() == _mnuitemTransformBatch) {
            batch();
        } else if (evt.getSource() == _mnuitemHelpAbout) {
            showHelpAbout();
        } else if (evt.getSource() instanceof JButton) {
            JButton src = (JButton) evt.getSource();
            if ("Open.Source".equals(src.getActionCommand())) {
                openSource(null);
            } else if ("Open.StyleSheet".equals(src.getActionCommand())) {
                openStyleSheet(null);
            } else if ("Save.Source".equals(src.getActionCommand())) {
                saveSource(false);
            } else if ("Save.Output".equals(src.getActionCommand())) {
                saveOutput(false);
            } else if ("Save.StyleSheet".equals(src.getActionCommand())) {
                saveStyleSheet(false);
            } else if ("Close.Source".equals(src.getActionCommand())) {
                closeSource();
            } else if ("Close.Output".equals(src.getActionCommand())) {
                closeOutput();
            } else if ("Close.StyleSheet".equals(src.getActionCommand())) {
                closeStyleSheet();
            } else if ("SaveAs.Source".equals(src.getActionCommand())) {
                saveSource(true);
            } else if ("SaveAs.Output".equals(src.getActionCommand())) {
                saveOutput(true);
            } else if ("SaveAs.StyleSheet".equals(src.getActionCommand())) {
                saveStyleSheet(true);
            } else if ("Validate.Source".equals(src.getActionCommand())) {
                validateSource();
            } else if ("Validate.Output".equals(src.getActionCommand())) {
                validateOutput();
            } else if ("Validate.StyleSheet".equals(src.getActionCommand())) {
                validateStyleSheet();
            } else if ("Resize.Source".equals(src.getActionCommand())) {
                if (isMaxed(_edSource)) {
                    restore(_edSource);
                } else {
                    max(_edSource);
                }
            } else if ("Resize.Output".equals(src.getActionCommand())) {
                if (isMaxed(_edOutput)) {
                    restore(_edOutput);
                } else {
                    max(_edOutput);
                }
            } else if ("Resize.StyleSheet".equals(src.getActionCommand())) {
                if (isMaxed(_edStyleSheet)) {
                    restore(_edStyleSheet);
                } else {
                    max(_edStyleSheet);
                }
            }
        } else if (evt.getSource() instanceof XMLEditorPanel) {
            if ("Ctrl.T".equals(evt.getActionCommand())) {
                transform();
            }
        } else if (evt.getSource() == _timerStatusBar) {
            _txfStatusBar.setText("");
            _timerStatusBar.stop();
        } else if (evt.getSource() == _mnuitemClearReopen) {
            clearMRU();
        } else if (evt.getSource() instanceof JMenuItem) {
            String cmd = evt.getActionCommand();
            if (cmd.startsWith("reopen.xml.")) {
                // "reopen.xml." is 11 characters, so the substring is the absolute path that
                // updateMRUMenus appended. For example, "reopen.xml./data/a.xml" gives
                // "/data/a.xml". Keep this count in step with the prefix used there.
                String filename = cmd.substring(11);
                File file = new File(filename);
                // A listed file that has since been deleted is silently ignored, and it stays in
                // the list.
                if (file.exists()) {
                    // open the file
                    openSource(file);
                }
            } else if (cmd.startsWith("reopen.xslt.")) {
                // "reopen.xslt." is 12 characters and must match the prefix set in updateMRUMenus.
                // For example, "reopen.xslt./data/b.xsl" gives "/data/b.xsl".
                String filename = cmd.substring(12);
                File file = new File(filename);
                if (file.exists()) {
                    // open the file
                    openStyleSheet(file);
                }
            }
        }
    }

    /**
     * Sends the current source and stylesheet to the transformation engine.
     * Errors are shown in the status bar and clear the output.
     */
    protected void transform() {
        // send the transformation command
        try {
            // On success the output is marked dirty so that closing or exiting prompts to save it.
            // The undo history is reset so undo cannot bring back the previous output.
            _controller.transform();
            _edOutput.setDirty(true);
            _edOutput.resetUndoManager();
            // set status bar
            setStatusText(ResourceAnchor.text("label.transform_complete"));
        } catch (Throwable e) {
            // set the status bar
            setStatusText(e.getMessage(), true);
            // clear the output
            _edOutput.setText("");
            _edOutput.setDirty(false);
        }
    }

    /**
     * Method called to open an XML file for editing/transformation. We check
     * for unsaved changes before continuing, prompt for filename, and send the
     * file to the _controller class.
     */
    protected void openSource(File file) {
        // If the user declines to discard unsaved changes, nothing changes: no file, editor or
        // controller state is touched.
        if (_edSource.isDirty()
                && !showConfirmPrompt(ResourceAnchor.text("prompt.lose_changes_source"),
                    ResourceAnchor.text("prompt.lose_changes_title"))) {
            return;
        }
        // A null argument means "ask the user". The chooser gives null on cancel, and then
        // nothing changes.
        if (file == null) {
            file = openFile(_filterSource, _fileSource,
                ResourceAnchor.text("prompt.select_source"));
        }
        if (file == null) {
            return;
        }
        _fileSource = file;
        // record the stylesheet that was open; a source that names none keeps the current one
        File styleSheet = _controller.openXMLFile(_fileSource);
        // update the source editor
        if (_fileSource != null) {
            _edSource.setFileName(_fileSource.getAbsolutePath());
            _edSource.setDirty(false);
            // Resetting undo keeps undo from stepping back into the previously loaded file's text.
            _edSource.resetUndoManager();
            // add file to the MRU list
            addRecentXMLFile(_fileSource.getAbsolutePath());
        }
        // update the stylesheet editor with the returned matching stylesheet
        if (styleSheet != null) {
            _fileStyleSheet = styleSheet;
            _edStyleSheet.setFileName(_fileStyleSheet.getAbsolutePath());
            _edStyleSheet.setDirty(false);
            _edStyleSheet.resetUndoManager();
            // add file to MRU
            addRecentXSLTFile(_fileStyleSheet.getAbsolutePath());
        }
    }

    /**
     * Method called to open an XSLT file for transformation.
     * 
     * <P>We check for unsaved changes before continuing, prompt for filename,
     * and send the file to the _controller class.
     */
    protected void openStyleSheet(File file) {
        if (_edStyleSheet.isDirty()
                && !showConfirmPrompt(ResourceAnchor.text("prompt.lose_changes_xslt"),
                    ResourceAnchor.text("prompt.lose_changes_title"))) {
            return;
        }

        // A null argument means "ask the user". Cancelling the chooser changes nothing.
        if (file == null) {
            file = openFile(_filterStyleSheet, _fileStyleSheet,
                ResourceAnchor.text("prompt.select_xslt"));
        }
        if (file == null) {
            return;
        }
        _fileStyleSheet = file;
        _controller.openXSLTFile(_fileStyleSheet);
        if (_fileStyleSheet != null) {
            _edStyleSheet.setFileName(_fileStyleSheet.getAbsolutePath());
            _edStyleSheet.setDirty(false);
            _edStyleSheet.resetUndoManager();
            // add file to the MRU list
            addRecentXSLTFile(_fileStyleSheet.getAbsolutePath());
        }
    }

    /**
     * Method called to save the XML source. Forces the user to choose a file
     * first if no file has been chosen yet.
     * 
     * @param saveAs
     *            Forces user to create a new file with Save As dialog.
     */
    protected void saveSource(boolean saveAs) {

        // get filename, if available
        if (_fileSource == null || saveAs) {
            try {
                // get filename
                _fileSource = saveFile(_filterSource, _fileSource,
                    ResourceAnchor.text("prompt.save_source"));
            } catch (Exception e) {
                if ("save.cancelled".equals(e.getMessage())) {
                    // user cancelled save
                    return;
                }
                e.printStackTrace();
            }
        }

        // A null file here means no target was ever chosen, so nothing is written and the editor
        // is not marked clean.
        if (_fileSource != null) {
            // write the file
            _controller.writeFile(_fileSource, _edSource.getText());
            _edSource.setFileName(_fileSource.getAbsolutePath());
            _edSource.setDirty(false);
        }
    }

    /**
     * Validates the XML in the source pane, then writes to status bar.
     */
    public void validateSource() {
        if (!validate(_edSource.getText())) {
            setStatusText(ResourceAnchor.text("error.source") + " "
                    + ResourceAnchor.text("error.not_well_formed"));
        } else {
            setStatusText(ResourceAnchor.text("error.source") + " "
                    + ResourceAnchor.text("error.well_formed"));
        }
    }

    /**
     * Validates the XML in the stylesheet pane, then writes to status bar.
     */
    public void validateStyleSheet() {
        if (!validate(_edStyleSheet.getText())) {
            setStatusText(ResourceAnchor.text("error.xslt") + " "
                    + ResourceAnchor.text("error.not_well_formed"));
        } else {
            setStatusText(ResourceAnchor.text("error.xslt") + " "
                    + ResourceAnchor.text("error.well_formed"));
        }
    }

    /**
     * Validates the XML in the output pane, then writes to status bar.
     */
    public void validateOutput() {
        if (!validate(_edOutput.getText())) {
            setStatusText(ResourceAnchor.text("error.output") + " "
                    + ResourceAnchor.text("error.not_well_formed"));
        } else {
            setStatusText(ResourceAnchor.text("error.output") + " "
                    + ResourceAnchor.text("error.well_formed"));
        }
    }

    /**
     * Asks the controller whether the given XML is well-formed. Blank text
     * counts as well-formed.
     */
    protected boolean validate(String toValidate) {
        // quick sanity check
        if (toValidate.trim().length() == 0) {
            return true;
        }
        return _controller.isWellFormed(toValidate);
    }

    /**
     * Method called to save the XML output. Forces the user to choose a file
     * first if no file has been chosen yet.
     * 
     * @param saveAs
     *            Forces user to create a new file with Save As dialog.
     */
    protected void saveOutput(boolean saveAs) {
        // get filename, if available
        if (_fileOutput == null || saveAs) {
            // Passing a null filter makes configureChooser show the chooser's original filter for
            // output files.
            try {
                // get filename
                _fileOutput = saveFile(null, _fileOutput,
                    ResourceAnchor.text("prompt.save_output"));
            } catch (Exception e) {
                if ("save.cancelled".equals(e.getMessage())) {
                    // user cancelled save
                    return;
                }
                e.printStackTrace();
            }
        }

        if (_fileOutput != null) {
            // write the file
            _controller.writeFile(_fileOutput, _edOutput.getText());
            _edOutput.setFileName(_fileOutput.getAbsolutePath());
            _edOutput.setDirty(false);
        }
    }

    /**
     * Method called to save the XSLT stylesheet. Forces the user to choose a
     * file first if no file has been chosen yet.
     * 
     * @param saveAs
     *            Forces user to create a new file with Save As dialog.
     */
    protected void saveStyleSheet(boolean saveAs) {
        // get filename, if available
        if (_fileStyleSheet == null || saveAs) {
            try {
                // get filename
                _fileStyleSheet = saveFile(_filterStyleSheet, _fileStyleSheet,
                    ResourceAnchor.text("prompt.save_xslt"));
            } catch (Exception e) {
                if ("save.cancelled".equals(e.getMessage())) {
                    // user cancelled save
                    return;
                }
                e.printStackTrace();
            }
        }

        // write to file and update panel
        _controller.writeFile(_fileStyleSheet, _edStyleSheet.getText());
        _edStyleSheet.setFileName(_fileStyleSheet.getAbsolutePath());
        _edStyleSheet.setDirty(false);
    }

    /**
     * Closes a source XML file with a prompt for unsaved changes.
     */
    protected void closeSource() {
        // check for unsaved changes
        if (_edSource.isDirty()
                && !showConfirmPrompt(ResourceAnchor.text("prompt.lose_changes_source"),
                    ResourceAnchor.text("prompt.lose_changes_title"))) {
            return;
        }

        _edSource.setText(""); // clears
        _edSource.setFileName(null);
        _fileSource = null;
        _edSource.setDirty(false);
        _edSource.resetUndoManager();
    }

    /**
     * Closes an output XML file.
     */
    protected void closeOutput() {
        if (_edOutput.isDirty()
                && !showConfirmPrompt(ResourceAnchor.text("prompt.lose_changes_output"),
                    ResourceAnchor.text("prompt.lose_changes_title"))) {
            return;
        }

        _edOutput.setText(""); // clears
        _edOutput.setFileName(null);
        _fileOutput = null;
        _edOutput.setDirty(false);
        _edOutput.resetUndoManager();
    }

    /**
     * Closes the XSLT stylesheet file.
     */
    protected void closeStyleSheet() {
        if (_edStyleSheet.isDirty()
                && !showConfirmPrompt(ResourceAnchor.text("prompt.lose_changes_xslt"),
                    ResourceAnchor.text("prompt.lose_changes_title"))) {
            return;
        }

        _edStyleSheet.setText(""); // clears
        _edStyleSheet.setFileName(null);
        _fileStyleSheet = null;
        _edStyleSheet.setDirty(false);
        _edStyleSheet.resetUndoManager();
    }

    /**
     * Calls a file chooser and returns the chosen file.
     */
    protected File openFile(FileExtensionFilter filter, File selectedFile,
                            String message) {
        configureChooser(true, filter, selectedFile, message);

        // Only APPROVE returns a file. Error, cancel and any other result all give null.
        switch (_chooser.showOpenDialog(this)) {
            case JFileChooser.ERROR_OPTION:
                return null;

            case JFileChooser.APPROVE_OPTION:
                return _chooser.getSelectedFile();

            case JFileChooser.CANCEL_OPTION:
                return null;

            default:
                return null;
        }
    }

    /**
     * Calls a folder chooser and returns the chosen folder.
     */
    protected File openDirectory(String message) {
        configureChooser(false, null, null, message);

        switch (_chooser.showOpenDialog(this)) {
            case JFileChooser.ERROR_OPTION:
                return null;

            case JFileChooser.APPROVE_OPTION:
                return _chooser.getSelectedFile();

            case JFileChooser.CANCEL_OPTION:
                return null;

            default:
                return null;
        }
    }

    /**
     * Saves a file of given type and returns the newly chosen file.
     */
    protected File saveFile(FileExtensionFilter filter, File selectedFile,
                            String message) throws Exception {
        configureChooser(true, filter, selectedFile, message);

        // do the save now
        switch (_chooser.showSaveDialog(this)) {
            // init save
            case JFileChooser.APPROVE_OPTION:
                // confirm overwrite?
                if (_chooser.getSelectedFile().exists()
                        && JOptionPane.showConfirmDialog(this,
                            ResourceAnchor.text("prompt.confirm_overwrite_file",
                                new String[] { _chooser.getSelectedFile().getName() }),
                            ResourceAnchor.text("prompt.confirm_overwrite"),
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    // Callers compare against this exact message to tell a cancel from a real
                    // failure.
                    throw new Exception("save.cancelled");
                }
                return _chooser.getSelectedFile();
            // cancel save
            default:
                throw new Exception("save.cancelled");
        }
    }

    /**
     * Configures the shared chooser for an open or save file dialog, or for a
     * directory dialog.
     * 
     * @param fileOpen
     *            If true, selects files only, else directories only.
     * @param filter
     *            Extension to limit view to.
     * @param selected
     *            File added to dialog if file has been saved already.
     */
    private void configureChooser(boolean fileOpen,
                                  FileExtensionFilter filter, File selected,
                                  String message) {
        // configure dialog for this purpose
        _chooser.setFileSelectionMode(fileOpen ? JFileChooser.FILES_ONLY
                : JFileChooser.DIRECTORIES_ONLY);
        _chooser.setFileFilter(filter == null ? _filterDefault : filter);
        // Replaces any selection left over from an earlier dialog on another pane.
        _chooser.setSelectedFile(selected == null ? new File("") : selected);
        _chooser.setDialogTitle(message == null ? ResourceAnchor.text("label.open")
                : message);
    }

    /**
     * Sets the text of the editor pane.
     */
    public void setXMLText(String xml) {
        _edSource.setText(xml);
        // After new text is set, the caret moves to the start so the view opens at the top.
        if (_edSource.getText().length() > 0) {
            _edSource.setCaretPosition(0);
        }
    }

    /**
     * Sets the XSL editor text.
     */
    public void setXSLText(String xml) {
        _edStyleSheet.setText(xml);
        if (_edStyleSheet.getText().length() > 0) {
            _edStyleSheet.setCaretPosition(0);
        }
    }

    /**
     * Sets the text for the output editor pane.
     */
    public void setOutputText(String xml) {
        _edOutput.setText(xml);
        if (_edOutput.getText().length() > 0) {
            _edOutput.setCaretPosition(0);
        }
    }

    /**
     * Appends to the text of the source editor pane.
     */
    public void appendXMLText(String xml) {
        _edSource.append(xml);
    }

    /**
     * Appends to the XSL editor text.
     */
    public void appendXSLTText(String xml) {
        _edStyleSheet.append(xml);
    }

    /**
     * Appends to the text of the output editor pane.
     */
    public void appendOutputText(String xml) {
        _edOutput.append(xml);
    }

    /**
     * Returns current text in XML source buffer.
     */
    public String getXMLText() {
        return _edSource.getText();
    }

    /**
     * Returns current text in XSLT buffer.
     */
    public String getXSLTText() {
        return _edStyleSheet.getText();
    }

    /**
     * Returns current text in output buffer.
     */
    public String getOutputText() {
        return _edOutput.getText();
    }

    /** Dialog and prompt related methods. */

    /**
     * Calls a generic message dialog.
     */
    public void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message);
    }

    /**
     * Calls a confirm dialog with YES_NO buttons. Returns true if the user
     * selected yes.
     */
    public boolean showConfirmPrompt(String message, String title) {
        // YES_OPTION is the only answer counted as true. Closing the dialog counts as no.
        return JOptionPane.showConfirmDialog(this, message, title,
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? true : false;
    }

    /**
     * Returns the source file.
     */
    public File getXMLFile() {
        return _fileSource;
    }

    /**
     * Returns File pointer to current XSLT. May return null if no file has been
     * selected.
     */
    public File getXSLTFile() {
        return _fileStyleSheet;
    }

    /**
     * Help about displays the About box for the program.
     */
    protected void showHelpAbout() {
        _aboutBox.show();
    }

    /**
     * Maximizes the given panel to occupy all available space.
     * 
     * @param comp
     */
    private void max(Component comp) {
        // The split pane is swapped out and the editor is placed in the same grid cell (0,0) with
        // the same constraints. Adding the editor here detaches it from its split pane, so
        // restore() must put it back.
        getContentPane().remove(_splitMain);

        getContentPane().add(comp, new GridBagConstraints(0, 0, 1, 1, 1.0,
            1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        // This field marks the editor that is now a direct child of the content pane. isMaxed,
        // restore and the Ctrl+number keys all depend on it.
        _maxedComponent = comp;

        getContentPane().validate();

        // modify title
        if (comp == _edOutput) {
            setTitle(APP_TITLE
                    + " - "
                    + (_fileOutput == null ? ResourceAnchor.text("label.output_file")
                            : _fileOutput.getName()));
        } else if (comp == _edSource) {
            setTitle(APP_TITLE
                    + " - "
                    + (_fileSource == null ? ResourceAnchor.text("label.source_file")
                            : _fileSource.getName()));
        } else if (comp == _edStyleSheet) {
            setTitle(APP_TITLE
                    + " - "
                    + (_fileStyleSheet == null ? ResourceAnchor.text("label.stylesheet_file")
                            : _fileStyleSheet.getName()));
        }

        comp.requestFocus();
    }

    /**
     * Restores the provided component to its former split view state.
     * 
     * @param comp
     */
    private void restore(Component comp) {
        // Puts the split pane back first, then reinserts the editor into the slot it came from.
        // JSplitPane treats bottom and right as the same slot, so the output editor returns to the
        // right side where jbInit placed it.
        getContentPane().remove(comp);

        getContentPane().add(_splitMain, new GridBagConstraints(0, 0, 1, 1,
            1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

        // clear maxed
        _maxedComponent = null;

        // which one?
        if (comp == _edOutput) {
            _splitMain.setBottomComponent(comp);
        } else if (comp == _edSource) {
            _splitSourceFiles.setTopComponent(comp);
        } else if (comp == _edStyleSheet) {
            _splitSourceFiles.setBottomComponent(comp);
        }

        // redraw pane
        getContentPane().validate();
        getContentPane().repaint();

        // reset divider locations
        _splitMain.setDividerLocation(0.5);
        _splitSourceFiles.setDividerLocation(0.5);

        // restore title
        setTitle(APP_TITLE);

        comp.requestFocus();
    }

    /**
     * Returns true if the provided component is maxed.
     */
    private boolean isMaxed(Component comp) {
        // This compares references, so only the very editor instance passed to max() counts as
        // maximized.
        if (_maxedComponent != null && _maxedComponent == comp) {
            return true;
        }
        return false;
    }

    /**
     * Runs batch file transform.
     */
    protected void batch() {
        // All three dialogs are shown in turn even if an earlier one was cancelled. The batch runs
        // only when a source file and both folders were chosen.
        File source = openFile(
            new FileExtensionFilter(ResourceAnchor.text("extension.xml")),
            null, ResourceAnchor.text("prompt.select_source"));
        File stylesheets = openDirectory(ResourceAnchor.text("prompt.select_xslt_dir"));
        File output = openDirectory(ResourceAnchor.text("prompt.select_output_dir"));

        if (source != null && stylesheets != null && output != null) {
            // do the job now
            String processed = ""
                    + _controller.processBatch(source.getAbsolutePath(),
                        stylesheets.getAbsolutePath(),
                        output.getAbsolutePath(), false);

            // alert user
            showMessage(ResourceAnchor.text("prompt.files_processed",
                new String[] { processed }));
        }
    }

    /**
     * Prompts to save each editor that has unsaved changes.
     */
    public void checkDirtyFiles() {
        // Asks about source, stylesheet and output in that order. Answering no skips that file,
        // and there is no way to abort the whole sequence.
        if (_edSource.isDirty()
                && showConfirmPrompt(ResourceAnchor.text("prompt.save_changes_source"),
                    ResourceAnchor.text("prompt.save_changes_title"))) {
            saveSource(false);
        }

        if (_edStyleSheet.isDirty()
                && showConfirmPrompt(ResourceAnchor.text("prompt.save_changes_xslt"),
                    ResourceAnchor.text("prompt.save_changes_title"))) {
            saveStyleSheet(false);
        }

        if (_edOutput.isDirty()
                && showConfirmPrompt(ResourceAnchor.text("prompt.save_changes_output"),
                    ResourceAnchor.text("prompt.save_changes_title"))) {
            saveOutput(false);
        }
    }

    /** Sets the status bar with default color. */
    public void setStatusText(String text) {
        setStatusText(text, false);
    }

    /**
     * Sets the status text and color. Auto-clear it after 10 seconds.
     * 
     * @param text
     *            Text to appear in the status bar.
     * @param isError
     *            If true, text appears in red, else in the default color.
     */
    public void setStatusText(String text, boolean isError) {
        // Stopping and then restarting gives every new message a full 10 seconds, instead of the
        // rest of an earlier message's time.
        _timerStatusBar.stop();
        if (isError) {
            _txfStatusBar.setForeground(Color.red);
        } else {
            _txfStatusBar.setForeground(_statusTextColor);
        }
        _txfStatusBar.setText(text);
        _timerStatusBar.start();
    }

    /** Used to perform keyboard shortcuts. */
    @Override
    public void keyTyped(KeyEvent evt) {
    }

    @Override
    public void keyPressed(KeyEvent evt) {
    }

    @Override
    public void keyReleased(KeyEvent evt) {
        // Ctrl+1, Ctrl+2 and Ctrl+3 first restore any maximized editor. max() takes the split pane
        // out of the content pane, so the previous editor must go back into its split slot before
        // another one can take the grid cell. Pressing the key for the editor that is already
        // maximized restores it and then maximizes it again.
        if (evt.isControlDown()) {
            if (evt.getKeyCode() == KeyEvent.VK_1) {
                if (_maxedComponent != null) {
                    restore(_maxedComponent);
                }
                // maximize source panel
                max(_edSource);
            } else if (evt.getKeyCode() == KeyEvent.VK_2) {
                if (_maxedComponent != null) {
                    restore(_maxedComponent);
                }
                // maximize stylesheet panel
                max(_edStyleSheet);
            }

            // This is a separate if rather than an else-if, which has the same effect because a
            // key event carries one key code.
            if (evt.getKeyCode() == KeyEvent.VK_3) {
                if (_maxedComponent != null) {
                    restore(_maxedComponent);
                }
                // maximize output panel
                max(_edOutput);
            }
        }
    }

    protected void showPreferences() {
        // The options dialog is created on first use and then reused.
        if (_optionsDialog == null) {
            _optionsDialog = new OptionsDialog(this, _controller);
        }
        _optionsDialog.show();
    }

    public void showUsagePrompt() {
        String[] options = { "Personal", "Business", "Both",
                "Evaluation Only" };
        Object result = JOptionPane.showInputDialog(this,
            "To help improve this application, we would like ask how you are using the software.\n\n"
                    + "Please select a usage type from the list below.\n\n"
                    + "You may click Cancel and you will not be prompted again.",
            "Usage Survey", JOptionPane.PLAIN_MESSAGE, null, options,
            options[0]);
        System.out.println("Usage response: " + result);

        // store the result for later access
        _usage = (String) result;
        // send the usage result
        UsageUrl.sendUsage(_usage);
    }

    /**
     * Sets the layout based on user preferences. (Currently horizontal or
     * vertical split.)
     */
    public void setWindowLayout() {
        // side by side line?
        int halfMainWidth = (this.getWidth() - 20) / 2;
        int halfMainHeight = (this.getHeight() - 60) / 2;
        // Only the value "left", which is also the default, gives sources stacked on the left and
        // output on the right. Any other value puts the sources side by side above the output.
        if (_controller.getConfig().getProperty("windowLayout", "left").equals(
            "left")) {
            _splitSourceFiles.setOrientation(JSplitPane.VERTICAL_SPLIT);
            _splitMain.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

            // divider locations
            _splitSourceFiles.setDividerLocation(halfMainHeight);
            _splitMain.setDividerLocation(halfMainWidth);
        } else {
            // top and bottom?
            _splitSourceFiles.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            _splitMain.setOrientation(JSplitPane.VERTICAL_SPLIT);

            // divider locations
            _splitSourceFiles.setDividerLocation(halfMainWidth);
            _splitMain.setDividerLocation(halfMainHeight);

        }

        // validate
        this.validate();
    }

    /**
     * Toggle auto-complete and handlers.
     */
    public void setAutoCompletionEnabled(boolean enabled) {
        // enable for the stylesheet only
        _edStyleSheet.setAutoCompleteEnabled(enabled);
    }

    public void setAutoXMLCompletionEnabled(boolean enabled) {
        _edStyleSheet.setAutoXMLCompleteEnabled(enabled);
    }

    /**
     * Sets the maximum number of most recently used files to track and display
     * in the MRU menu.
     */
    public void setMRUListSize(int mruSize) {
        // Existing entries are not trimmed here. The lists shrink to the new size only on the next
        // add, while the menu rebuild shows whatever the lists hold now.
        _mruSize = mruSize;
        updateMRUMenus();
    }

    /**
     * Eliminates all current items from the MRU menu.
     */
    public void clearMRU() {
        // Both lists are cleared together. There is no way to clear just one.
        _recentXML.removeAllElements();
        _recentXSLT.removeAllElements();

        // update the menu
        updateMRUMenus();
    }

    /**
     * Adds a file to the MRU (Most Recently Used) list.
     * 
     * @param filename
     */
    public void addRecentXMLFile(String filename) {
        File file = new File(filename);

        // missing or MRU disabled? then do nothing
        if (!file.exists() || _mruSize == 0) {
            return;
        }

        // an entry already listed moves to the front
        _recentXML.remove(file);

        // reduce list to required size less one
        while (_recentXML.size() > 0 && _recentXML.size() >= _mruSize) {
            _recentXML.remove(_recentXML.size() - 1);
        }

        // add it to the list
        _recentXML.add(0, file);

        // update the menu
        updateMRUMenus();
    }

    /**
     * Adds a file to the MRU (Most Recently Used) list.
     * 
     * @param filename
     */
    public void addRecentXSLTFile(String filename) {
        File file = new File(filename);

        // missing or MRU disabled? then do nothing
        if (!file.exists() || _mruSize == 0) {
            return;
        }

        // an entry already listed moves to the front
        _recentXSLT.remove(file);

        // reduce list to required size less one
        while (_recentXSLT.size() > 0 && _recentXSLT.size() >= _mruSize) {
            _recentXSLT.remove(_recentXSLT.size() - 1);
        }

        // add it to the list
        _recentXSLT.add(0, file);

        // update the menu
        updateMRUMenus();
    }

    /**
     * Returns a String array of filenames defining the most recently used XML
     * source files.
     * 
     * @return a String array, possibly with zero elements
     */
    public String[] getRecentXMLFiles() {
        return vectorToStringArray(_recentXML);
    }

    /**
     * Returns a String array of filenames defining the most recently used XSLT
     * stylesheets files.
     * 
     * @return a String array, possibly with zero elements
     */
    public String[] getRecentXSLTFiles() {
        return vectorToStringArray(_recentXSLT);
    }

    /**
     * Converts a vector of File objects into a String array containing the
     * absolute file path of each item.
     * 
     * @param vector
     *            Vector of File objects.
     * 
     * @return String array containing file path of each item.
     */
    protected String[] vectorToStringArray(Vector vector) {
        // Every element must be a File, otherwise the cast throws.
        String[] s = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            s[i] = ((File) vector.get(i)).getAbsolutePath();
        }
        return s;
    }

    /**
     * Rebuilds the reopen submenu from the MRU lists.
     */
    protected void updateMRUMenus() {
        // remove previous reopen items
        _mnuReopen.removeAll();

        // configure XML items
        for (int i = 0; i < _recentXML.size(); i++) {
            // get the filename
            File file = (File) _recentXML.get(i);

            // create command items
            JMenuItem menuItem = new JMenuItem(file.getName());
            // The "reopen.xml." prefix is how actionPerformed tells source entries from stylesheet
            // entries and finds where the path starts.
            menuItem.setActionCommand("reopen.xml." + file.getAbsolutePath());
            menuItem.setToolTipText(file.getAbsolutePath());
            menuItem.addActionListener(this);

            // add to menu
            _mnuReopen.add(menuItem);
        }

        // divider
        _mnuReopen.addSeparator();

        // configure XSLT items
        for (int i = 0; i < _recentXSLT.size(); i++) {
            // get the filename
            File file = (File) _recentXSLT.get(i);

            // create command items
            JMenuItem menuItem = new JMenuItem(file.getName());
            // The "reopen.xslt." prefix is 12 characters long, and actionPerformed strips exactly
            // that many.
            menuItem.setActionCommand("reopen.xslt." + file.getAbsolutePath());
            menuItem.setToolTipText(file.getAbsolutePath());

            menuItem.addActionListener(this);

            // add to menu
            _mnuReopen.add(menuItem);
        }

        // add submenu divider
        _mnuReopen.addSeparator();

        // finally add the clear list menu item
        _mnuReopen.add(_mnuitemClearReopen);

        // enable/disable the menu
        _mnuReopen.setEnabled(_recentXML.size() != 0
                || _recentXSLT.size() != 0);

    }

    public boolean getUsagePromptDisplayed() {
        return this._usagePromptDisplayed;
    }

    public void setUsagePromptDisplayed(boolean promptDisplayed) {
        _usagePromptDisplayed = promptDisplayed;
    }

    public String getUsage() {
        return _usage;
    }
}
