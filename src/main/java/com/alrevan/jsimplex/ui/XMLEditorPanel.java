/*
 * Swing panel for editing XML or HTML text in a text area backed by an XMLDocument, with preview
 * and tree tabs that appear only while the text contains an "<html>" or "<?xml " marker.
 * Construction runs jbInit to build the toolbar row and tabbed pane, then init to install auto
 * completion, listeners, popup menus and undo tracking on those components. Each document change
 * marks the panel dirty, which enables the save button, and refreshes the preview; selecting the
 * preview or tree tab also reparses the text into the tree. Toolbar buttons and the Ctrl+S, Ctrl+O
 * and Ctrl+T shortcuts go to outside ActionListeners, while the panel itself handles editing,
 * undo, find and clipboard commands.
 */
package com.alrevan.jsimplex.ui;

import com.alrevan.jsimplex.controller.SimpleTransform;
import com.alrevan.jsimplex.util.XMLUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.w3c.dom.Document;

import resources.ResourceAnchor;

/**
 *
 * A simple XML Editor panel. Includes support for loading and saving, 
 * with UI support for both.
 */
public class XMLEditorPanel
   extends JPanel 
   implements DocumentListener, ChangeListener, KeyListener, ActionListener
 {

  private static final long serialVersionUID = 1L;

  /**
   * Size for the four file buttons; setButtonSizes applies it as preferred, minimum and maximum
   * size, so the layout never stretches them.
   */
  protected static final Dimension BTN_SIZE = new Dimension(22, 22);
  /**
   * Smaller size used only for the restore and close buttons.
   */
  protected static final Dimension CTRL_BTN_SIZE = new Dimension(16, 16);

  protected GridBagLayout _gbl = new GridBagLayout();
  /**
   * Read-only label showing the current file name; setFileName(null) restores this same untitled
   * text.
   */
  protected JTextField _txfFileName = new JTextField(ResourceAnchor.text("label.untitled")); 
  protected JButton _btnValidate;
  protected JButton _btnOpen;
  protected JButton _btnSave;
  protected JButton _btnSaveAs;
  protected JButton _btnRestore;
  protected JButton _btnClose;

  protected JScrollPane _sp = new JScrollPane();
  /**
   * The editing area; init replaces its document with _xmlDoc, so all text, document listeners and
   * undo edits go through that document.
   */
  protected JTextArea _txa = new JTextArea();
  /**
   * Tab 0 always holds the editor; tabs 1 and 2 (preview and tree) exist only while
   * _isPreviewVisible is true.
   */
  protected JTabbedPane _tp = new JTabbedPane(JTabbedPane.BOTTOM);

  protected JScrollPane _spPreview = new JScrollPane();
  protected JEditorPane _txaPreview = new JEditorPane();

  protected JScrollPane _spTreeView = new JScrollPane(); 
  /**
   * The adapter stays the tree's model across rebuilds; showPreviewTab(true) only swaps the DOM
   * document inside it.
   */
  protected DomToTreeModelAdapter _treeAdapter = new DomToTreeModelAdapter();
  protected JTree _treePreview = new JTree(_treeAdapter);

  protected XMLDocument _xmlDoc = new XMLDocument();

  protected JPopupMenu _popupMenu = new JPopupMenu();
  protected JPopupMenu _treePopupMenu = new JPopupMenu();
  /**
   * Suffix for every toolbar command, e.g. a panel named "left" fires "Save.left", so one listener
   * can serve several panels.
   */
  protected String _name;
  protected boolean _isDirty = false;
  /**
   * Tracks whether tabs 1 and 2 are in _tp, so showPreviewTab adds or removes them once rather
   * than on every edit.
   */
  protected boolean _isPreviewVisible = false;
  /**
   * Receives key events forwarded from the text area; the overridden addKeyListener stores
   * listeners here instead of registering them with Swing.
   */
  protected Vector _keyListeners = new Vector();
  /**
   * Listeners from addActionListener are kept here too, so events that come from no button, such
   * as Ctrl.T, can still reach them.
   */
  protected Vector _actionListeners = new Vector();
  
  /**
   * Menu undo/redo and Ctrl+Z share this one manager, which the handler fills with every undoable
   * edit of _xmlDoc.
   */
  protected UndoableEditListener _undoHandler = new UndoHandler();
  protected UndoManager _undoManager = new UndoManager();
  protected Vector _autoCompleteKeywords;
  /**
   * When non-null at init time, XMLAdapter is installed with these tags instead of the generic
   * AutoCompleteAdapter.
   */
  protected TagSet _tags;

  /**
   * Reused for every search, so its list of earlier inputs persists between dialogs.
   */
  protected PromptPanel _panelFind = new PromptPanel();
  /**
   * Last searched text; find again and F3 repeat it and do nothing while it is null.
   */
  protected String _lastFind = null;

//===========================================================
// Constructor(s)
//
  public XMLEditorPanel(String name, Vector autoCompleteKeywords) {
    super();

    // _name and the keywords must be set before init, which builds the action commands and the
    // completion adapter from them.
    _name = name;
    _autoCompleteKeywords = autoCompleteKeywords;
    
    // An exception while building components is only printed; init runs afterwards either way.
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    init();
  }
  
  
  /**
   * Same as the two-argument form, but sets _tags before init so the tag-aware XMLAdapter is
   * installed.
   */
  public XMLEditorPanel(String name, Vector autoCompleteKeywords, TagSet tags) {
    super();

    _name = name;
    _autoCompleteKeywords = autoCompleteKeywords;
    _tags = tags;
    
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    init();
  }


  //===========================================================
  // Component initialization
  //
  private void jbInit() throws Exception
   {
    // The buttons must exist before setButtonSizes, the layout below and init touch them.
    _btnValidate = new JButton(ResourceAnchor.getImageIcon("validate.gif"));
    _btnOpen = new JButton(ResourceAnchor.getImageIcon("open.gif"));
    _btnRestore = new JButton(ResourceAnchor.getImageIcon("restore.gif"));
    _btnClose = new JButton(ResourceAnchor.getImageIcon("close.gif"));
    _btnSave = new JButton(ResourceAnchor.getImageIcon("save.gif"));
    _btnSaveAs = new JButton(ResourceAnchor.getImageIcon("saveAs.gif"));

  //--------------------------------------------
  // Set up components
  //
    _btnValidate.setFocusable(false);
    // These setFocusable calls keep clicks on the buttons and the name field from taking keyboard
    // focus away from the text area, where the shortcuts in keyReleased are heard.
    _btnOpen.setFocusable(false);
    _btnRestore.setFocusable(false);
    _btnClose.setFocusable(false);
    _btnSave.setFocusable(false);
    _btnSaveAs.setFocusable(false);
    _txfFileName.setFocusable(false);

    // Only the four file buttons lose their painted border; restore and close keep theirs.
    _btnValidate.setBorderPainted(false);
    _btnOpen.setBorderPainted(false);
    _btnSave.setBorderPainted(false);
    _btnSaveAs.setBorderPainted(false);

    _txfFileName.setBorder(null);

    // Tab switches go to stateChanged, which reparses the text when tab 1 or 2 is picked.
    _tp.setFocusable(false);

  //--------------------------------------------
  // Add listeners
  //
    _tp.addChangeListener(this);

    setButtonSizes();

    // Row 0 holds the file name in column 0 and the six buttons in columns 1 to 6; row 1 holds the
    // tabbed pane spanning all seven columns with both weights 1.0, so it takes all spare height.
    this.setLayout(_gbl);

    // weightx 1.0 with horizontal fill gives the name field all spare width, pushing the buttons
    // to the right edge.
    this.add(_txfFileName,
             new GridBagConstraints(0, 0, 1, 1, 1.0, 0d, GridBagConstraints.CENTER, 
                                    GridBagConstraints.HORIZONTAL, new Insets(2, 5, 0, 2), 0, 0));
    this.add(_btnValidate,
             new GridBagConstraints(1, 0, 1, 1, 0, 0d, GridBagConstraints.CENTER, 
                                    GridBagConstraints.NONE, new Insets(2, 4, 0, 0), 0, 0));
    this.add(_btnOpen,
             new GridBagConstraints(2, 0, 1, 1, 0, 0d, GridBagConstraints.CENTER, 
                                    GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
    this.add(_btnSave,
             new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
                                    GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
    this.add(_btnSaveAs,
             new GridBagConstraints(4, 0, 1, 1, 0, 0d, GridBagConstraints.CENTER, 
                                    GridBagConstraints.NONE, new Insets(2, 2, 0, 4), 0, 0));
    // Restore and close anchor NORTH, so their 16-pixel buttons sit at the top of the 22-pixel row
    // rather than centred.
    this.add(_btnRestore,
             new GridBagConstraints(5, 0, 1, 1, 0, 0d, GridBagConstraints.NORTH, 
                                    GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));
    this.add(_btnClose,
             new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, 
                                    GridBagConstraints.NONE, new Insets(2, 2, 0, 0), 0, 0));

    this.add(_tp, 
             new GridBagConstraints(0, 1, 7, 1, 1.0, 1.0, GridBagConstraints.CENTER, 
                                    GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));

    // Added first so the editor stays index 0; showPreviewTab relies on the preview and tree tabs
    // being 1 and 2.
    _tp.add(ResourceAnchor.text("label.edit"), _sp);
    _sp.getViewport().add(_txa, null);
  }

  
  public void init() {
    buildPopUp();
    buildTreePopUp();

    // Install auto completion plugin, either for generic HTML or provided tag set
    if (_tags == null) {
      // The adapter object is not stored; it is created only for what its constructor does to _txa
      // and _xmlDoc.
      new AutoCompleteAdapter(_txa, _xmlDoc, _autoCompleteKeywords);
    } else {
      new XMLAdapter(_txa, _xmlDoc, _autoCompleteKeywords, _tags);
    }
    
    // The document is swapped in before the listeners below are added, since listeners on the text
    // area's previous document would hear no later edits.
    _txa.setDocument(_xmlDoc);
    _txa.setTabSize(2);
    _txa.getDocument().addDocumentListener(this);

    _txa.addKeyListener(this);

    _sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    _sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    _spPreview.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    _spPreview.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // Starts as read-only HTML; showPreviewTab switches the content type to match the detected
    // text.
    _txaPreview.setContentType("text/html");
    _txaPreview.setEditable(false);

    // Commands take the form Verb.name, e.g. "Open.left"; the restore button sends Resize rather
    // than Restore.
    _btnValidate.setActionCommand("Validate." + _name);
    _btnOpen.setActionCommand("Open." + _name);
    _btnClose.setActionCommand("Close." + _name);
    _btnRestore.setActionCommand("Resize." + _name);
    _btnSave.setActionCommand("Save." + _name);
    _btnSaveAs.setActionCommand("SaveAs." + _name);

    _txfFileName.setEditable(false);

    // Starts clean, so the save button is disabled until the first edit.
    setDirty(false);

    _spPreview.getViewport().setView(_txaPreview);
    _spTreeView.getViewport().setView(_treePreview);
    _treePreview.setCellRenderer(new XMLCellRenderer());

    // Registered last, so setup creates no undoable edits, while text set later through setText
    // can be undone.
    _txa.getDocument().addUndoableEditListener(_undoHandler);
  }


  protected void buildPopUp() {
    _popupMenu.add(getMenuItem("label.cut",       "cut"));
    _popupMenu.add(getMenuItem("label.copy",      "copy"));
    _popupMenu.add(getMenuItem("label.paste",     "paste"));
    _popupMenu.add(getMenuItem("label.selectAll", "selectAll"));
    _popupMenu.addSeparator();
    _popupMenu.add(getMenuItem("label.undo",      "undo"));
    _popupMenu.add(getMenuItem("label.redo",      "redo"));
    _popupMenu.addSeparator();
    _popupMenu.add(getMenuItem("label.find",      "find"));
    _popupMenu.add(getMenuItem("label.findAgain", "findAgain"));

    PopupListener popUpListener = new PopupListener(_popupMenu);
    _txa.addMouseListener(popUpListener);
  }


  protected void buildTreePopUp() {
    _treePopupMenu.add(getMenuItem("label.copyPath", "tree.copyPath"));
    _treePopupMenu.add(getMenuItem("label.copyValue", "tree.copyValue"));

    PopupListener popUpListener = new PopupListener(_treePopupMenu);
    _treePreview.addMouseListener(popUpListener);
  }

  /**
   * Shows its menu at the mouse position; both press and release are checked because platforms
   * differ in which one is the popup trigger.
   */
  class PopupListener extends MouseAdapter {
    private JPopupMenu _popupMenu;

    public PopupListener(JPopupMenu popupMenu) {
      this._popupMenu = popupMenu;
    }

    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            _popupMenu.show(e.getComponent(),
                       e.getX(), e.getY());
        }
    }
  }


  /**
   * The label is looked up by key, but cmd is the fixed string actionPerformed compares, so labels
   * can change without affecting dispatch.
   */
  protected JMenuItem getMenuItem(String labelKey, String cmd) {
    JMenuItem menuItem = new JMenuItem(ResourceAnchor.text(labelKey));
    menuItem.setActionCommand(cmd);
    menuItem.addActionListener(this);

    return menuItem;
  }


  public String getText() {
    return _txa.getText();
  }


  /**
   * Replacing the text fires document events, so the panel turns dirty and the change is undoable;
   * setDirty(false) and resetUndoManager clear both.
   */
  public void setText(String text) {
    _txa.setText(text);
  }


  public void setCaretPosition(int pos) {
    _txa.setCaretPosition(pos);
  }


  public void append(String text) {
    _txa.append(text);
  }


  public void setFileName(String fileName) {
    if (fileName == null) {
      _txfFileName.setText(ResourceAnchor.text("label.untitled"));
    } else {
      _txfFileName.setText(fileName);
    }
  }

  
  /**
   * After this the listener receives button clicks, the Ctrl+S and Ctrl+O shortcuts, and the
   * Ctrl.T event sent through _actionListeners.
   */
  public void addActionListener(ActionListener l) {
    _btnValidate.addActionListener(l);
    _btnOpen.addActionListener(l);
    _btnClose.addActionListener(l);
    _btnRestore.addActionListener(l);
    _btnSave.addActionListener(l);
    _btnSaveAs.addActionListener(l);

    _actionListeners.add(l);
  }

  
  /**
   * Mirrors addActionListener; each remove drops one registration, so a listener added twice needs
   * two removals.
   */
  public void removeActionListener(ActionListener l) {
    _btnValidate.removeActionListener(l);
    _btnOpen.removeActionListener(l);
    _btnClose.removeActionListener(l);
    _btnRestore.removeActionListener(l);
    _btnSave.removeActionListener(l);
    _btnSaveAs.removeActionListener(l);

    _actionListeners.remove(l);
  }

  
  /**
   * With fill NONE, GridBagLayout uses these sizes as set, keeping every button at its fixed size.
   */
  protected void setButtonSizes()
   {
    _btnValidate.setPreferredSize(BTN_SIZE);
    _btnValidate.setMinimumSize(BTN_SIZE);
    _btnValidate.setMaximumSize(BTN_SIZE);

    _btnOpen.setPreferredSize(BTN_SIZE);
    _btnOpen.setMinimumSize(BTN_SIZE);
    _btnOpen.setMaximumSize(BTN_SIZE);

    _btnSaveAs.setPreferredSize(BTN_SIZE);
    _btnSaveAs.setMinimumSize(BTN_SIZE);
    _btnSaveAs.setMaximumSize(BTN_SIZE);

    _btnSave.setPreferredSize(BTN_SIZE);
    _btnSave.setMinimumSize(BTN_SIZE);
    _btnSave.setMaximumSize(BTN_SIZE);

    _btnRestore.setPreferredSize(CTRL_BTN_SIZE);
    _btnRestore.setMinimumSize(CTRL_BTN_SIZE);
    _btnRestore.setMaximumSize(CTRL_BTN_SIZE);

    _btnClose.setPreferredSize(CTRL_BTN_SIZE);
    _btnClose.setMinimumSize(CTRL_BTN_SIZE);
    _btnClose.setMaximumSize(CTRL_BTN_SIZE);

    return;
  }


  public boolean isDirty() {
    return _isDirty;
  }


  public void setDirty(boolean dirty) {
    _isDirty = dirty;
    // Save is clickable only while the panel is dirty.
    _btnSave.setEnabled(isDirty());
  }

  
  // Called when users types something into the view
  // 
  public void insertUpdate(DocumentEvent e) {
    setDirty(true);
    // Passing false refreshes the preview and tab visibility without reparsing into the tree,
    // which keeps typing cheap.
    showPreviewTab(false);
  }

  
  // Called when text is removed
  // 
  public void removeUpdate(DocumentEvent e) {
    setDirty(true);
    // Same handling as insertUpdate, so deleting the only "<?xml " marker removes the preview and
    // tree tabs.
    showPreviewTab(false);
  }

  
  // Called for attribute changes. Note that the isDirty state may not reflect
  // an actual edit of the text, but the flag is still set.
  // 
  public void changedUpdate(DocumentEvent e) {
    setDirty(true);
    showPreviewTab(false);
  }


  /*
   * Override request focus so that calls to it result in the focus being on the UI text area.
   */
  public void requestFocus() {
    _txa.requestFocus();
  }


  /*
   * Shows or hides the preview and tree tabs depending on whether the text
   * looks like HTML or XML. When rebuildTree is set, the text is parsed
   * again and the tree model is rebuilt.
   */ 
  public void showPreviewTab(boolean rebuildTree) {
    String contentType = "";
    String title = "";
    // The check is literal and case-sensitive: "<html>" wins when both markers occur, and "<HTML>"
    // or "<html lang=...>" match neither.
    int pos = _txa.getText().indexOf("<html>");
    if (pos != -1) {
      contentType = "text/html";
      title = ResourceAnchor.text("label.html3.2");
    } else {
      // The trailing space means "<?xml version=..." matches but "<?xml?>" does not.
      pos = _txa.getText().indexOf("<?xml ");
      if (pos != -1) {
        contentType = "text/xml";
        title = ResourceAnchor.text("label.xml");
      }
    }

    // Were we pretty sure this was this content?
    if (pos != -1) {

      // Did the preview tab need to be added?
      if (!this._isPreviewVisible) {
        // Appended tabs land at indices 1 and 2, behind the edit tab.
        _isPreviewVisible = true;
        _tp.add(title, _spPreview);
        _tp.add(ResourceAnchor.text("label.tree"), _spTreeView);
      }

      if (rebuildTree) {
        // Clearing the model first makes setting the same adapter back count as a model change, so
        // the tree reloads from the new document.
        _treePreview.setModel(null);
        Document doc = SimpleTransform.getDomDocument(_txa.getText());
        _treeAdapter.setDocument(doc);
        _treePreview.setModel(_treeAdapter);
      }

      // Shows the full text, rendered by type, scrolled back to the top.
      _txaPreview.setContentType(contentType);
      _txaPreview.setText(_txa.getText());
      _txaPreview.setCaretPosition(0);

    } else if (this._isPreviewVisible) {
      _isPreviewVisible = false;
      // Index 2 must go first; removing 1 first would leave only two tabs, so removing index 2
      // would then fail.
      _tp.removeTabAt(2);
      _tp.removeTabAt(1);
      _txaPreview.setText("");
    }
  }


  /*
   * Pick up user-initiated click in a tab (ChangeEvent). Normally, these would
   * be performed by the user "clicking" on a tab with the mouse.
   */
  public void stateChanged(ChangeEvent e) {
    // Case 1 falls through to case 2, so picking either the preview or the tree tab reparses the
    // text and rebuilds the tree; tab 0 does nothing.
    if (e.getSource() == _tp) {
      switch (_tp.getSelectedIndex()) {
        case 1:
          // The preview tab was selected!
        case 2:
          // The tree tab was selected! Show most recent content.
          showPreviewTab(true);
          break;
        default:
      }
    }
  }


  /**************************************/
  // Key Listeners
  //
  /**
   * Registers a listener that is notified of key events from the text area.
   */
  public void addKeyListener(KeyListener l) {
    // Overrides Component.addKeyListener, so these listeners only get what the text area forwards,
    // never events sent to the panel itself.
    _keyListeners.add(l);
  }

  
  /**
   * Removes a listener registered with <code>addKeyListener</code>.
   */
  public void removeKeyListener(KeyListener l) {
    _keyListeners.remove(l);
  }

  
  /**
   * Delegate to the registered key listeners.
   */
  public void keyTyped(KeyEvent e) {
    // Typed and pressed events are always forwarded; only keyReleased holds back shortcuts.
    notifyListenersKeyTyped(e);
  }


  public void keyPressed(KeyEvent e) {
    notifyListenersKeyPressed(e);
  }

  
  /*
   * Perform some custom handling of key events fired on the XML editor panel.
   */
  public void keyReleased(KeyEvent e) {
    // Shortcuts act on key release and return early, so a handled shortcut never reaches the
    // registered key listeners; for Z, the Shift test picks redo over undo.
    if (e.isControlDown()) {
      if (e.getKeyCode() == KeyEvent.VK_S) {
        // Calls the save button's listeners directly, as a click would, with its command such as
        // "Save.left".
        notifyListeners(_btnSave);
        return;
      }
      if (e.getKeyCode() == KeyEvent.VK_O) {
        notifyListeners(_btnOpen);
        return;
      }
      if (e.getKeyCode() == KeyEvent.VK_T) {
        // Ctrl+T has no button, so this event carries the fixed command Ctrl.T, with no panel
        // name, to _actionListeners.
        notifyListeners(new ActionEvent(this, 0, "Ctrl.T"));

        return;
      }
      if (!e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_Z) {
        try {
          // A CannotUndoException from an empty history is swallowed, so the key then does
          // nothing; redo below works the same way.
          _undoManager.undo();
        } catch (CannotUndoException ex) {
          // nothing to undo
        }

        return;
      }
      if (e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_Z) {
        try {
          _undoManager.redo();
        } catch (CannotRedoException ex) {
          // nothing to redo
        }

        return;
      }
      if (e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_X) {
        // Toggle the selection between XML and plain text
        String txt = _txa.getSelectedText();

        if (txt != null) {
          String newText = null;

          // XML is tested first, so text XMLUtils treats as both becomes plain text; text that is
          // neither leaves newText null and nothing changes.
          if (XMLUtils.isXML(txt)) {
            newText = XMLUtils.toPlainText(txt);
          } else if (XMLUtils.isPlainText(txt)) {
            newText = XMLUtils.toXML(txt);
          }

          if (newText != null) {
            // The replacement is reselected afterwards, e.g. replacing 10..15 with 8 characters
            // selects 10..18, so pressing again converts it back.
            int start = _txa.getSelectionStart();
            int end = _txa.getSelectionEnd();
            try {
              _txa.replaceRange(newText, start, end);
              _txa.setSelectionStart(start);
              _txa.setSelectionEnd(start + newText.length());
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }

        return;
      }
      // Ctrl+F prompts for new text; Ctrl+Shift+F repeats _lastFind, as F3 does without Ctrl.
      if (e.getKeyCode() == KeyEvent.VK_F) {
        if (e.isShiftDown()) {
          find(_lastFind);
        } else {
          find();
        }

        return;
      }
    } else {
      if (e.getKeyCode() == KeyEvent.VK_F3) {
        find(_lastFind);
        return;
      }
    }

    // Reached by every key not consumed above, including Ctrl combinations other than the listed
    // ones.
    notifyListenersKeyReleased(e);
  }


  /**
   * Builds a fresh event per listener, with the button as source, id 0 and the button's command,
   * as a click would.
   */
  private void notifyListeners(JButton button) {
    ActionListener[] listeners = button.getActionListeners();

    for (int i = 0; i < listeners.length; i++) {
      listeners[i].actionPerformed(
          new ActionEvent(button, 0, button.getActionCommand()));
    }
  }
  
  private void notifyListenersKeyPressed(KeyEvent e) {
    for (int i = 0; i < _keyListeners.size(); i++) {
      ((KeyListener) _keyListeners.get(i)).keyPressed(e);
    }
  }


  private void notifyListenersKeyReleased(KeyEvent e) {
    for (int i = 0; i < _keyListeners.size(); i++) {
      ((KeyListener) _keyListeners.get(i)).keyReleased(e);
    }
  }


  private void notifyListenersKeyTyped(KeyEvent e) {
    for (int i = 0; i < _keyListeners.size(); i++) {
      ((KeyListener) _keyListeners.get(i)).keyTyped(e);
    }
  }


  private void notifyListeners(ActionEvent e) {
    for (int i = 0; i < _actionListeners.size(); i++) {
      ((ActionListener) _actionListeners.get(i)).actionPerformed(e);
    }
  }


  /**
   * The completion settings live in _xmlDoc; these four methods only pass through.
   */
  public void setAutoCompleteEnabled(boolean enabled) {
    _xmlDoc.setAutoCompleteEnabled(enabled);
  }


  public boolean isAutoCompleteEnabled() {
    return _xmlDoc.isAutoCompleteEnabled();
  }


  public void setAutoXMLCompleteEnabled(boolean enabled) {
    _xmlDoc.setAutoXMLCompleteEnabled(enabled);
  }


  public boolean isAutoXMLCompleteEnabled() {
    return _xmlDoc.isAutoXMLCompleteEnabled();
  }


  class UndoHandler implements UndoableEditListener {

    ///////////////////////////////////////////////////////////////////////////
    //
    // Interface UndoableEditListener 
    //
    ///////////////////////////////////////////////////////////////////////////
    /** Messaged when the Document has created an edit, the edit is added to
     * <code>undo</code>, an instance of UndoManager.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
      //Remember the edit
      _undoManager.addEdit(e.getEdit());
    }

  }


  /**
   * Clears undo and redo history, so undo cannot go back past this call.
   */
  protected void resetUndoManager() {
    _undoManager.discardAllEdits();
  }
  
  
  /**
   * Pick up clicks on the popup menu menu items.
   */
  public void actionPerformed(ActionEvent e) {
    // Only popup commands arrive here; button commands reach outside listeners, since the panel
    // never adds itself to the buttons.
    if (e.getActionCommand().equals("copy")) {
      _txa.copy();
    } else if (e.getActionCommand().equals("cut")) {
      _txa.cut();
    } else if (e.getActionCommand().equals("paste")) {
      _txa.paste();
    } else if (e.getActionCommand().equals("selectAll")) {
      _txa.selectAll();
    } else if (e.getActionCommand().equals("undo")) {
      try {
        _undoManager.undo();
      } catch (CannotUndoException ex) {
        // nothing to undo
      }
    } else if (e.getActionCommand().equals("redo")) {
      try {
        _undoManager.redo();
      } catch (CannotRedoException ex) {
        // nothing to redo
      }
    } else if (e.getActionCommand().equals("find")) {
      find();
    } else if (e.getActionCommand().equals("findAgain")) {
      find(_lastFind);

    // Tree Preview popup actions
    } else if (e.getActionCommand().equals("tree.copyPath")) {
      TreePath path = _treePreview.getSelectionPath();
      if (path == null) {
        return;
      }

      StringBuffer pathBuf = new StringBuffer();

      // Each element's text is joined with "/" unless it starts with "/" or is ".", e.g. ".", "a",
      // "b" give "./a/b" and "root", "item" give "/root/item".
      for (int i = 0; i < path.getPathCount(); i++) {
        Object pathItem = path.getPathComponent(i);

        String pathItemText = (pathItem == null ? "" : pathItem.toString());
        if (pathItemText.charAt(0) != '/' && !".".equals(pathItemText)) {
          pathBuf.append("/");
        }

        pathBuf.append(pathItemText);
      }

      StringSelection contents = new StringSelection(pathBuf.toString());

      // The StringSelection is passed as both contents and clipboard owner.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
    } else if (e.getActionCommand().equals("tree.copyValue")) {
      TreePath path = _treePreview.getSelectionPath();
      if (path == null) {
        return;
      }
      // Copies only the selected node's own text, not its ancestors.
      Object pathItem = path.getLastPathComponent();

      String value = (pathItem == null ? "" : pathItem.toString());

      StringSelection contents = new StringSelection(value);

      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
    }
  }

  

  protected void find() {
    String[] options = new String[]{ResourceAnchor.text("label.ok"), ResourceAnchor.text("label.cancel")};

    // The result is an option index, so the first option, OK, equals OK_OPTION; Cancel or closing
    // the dialog skips the search.
    int response = JOptionPane.showOptionDialog(this, _panelFind, ResourceAnchor.text("label.find"),
                                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                                                null, options, options[0]);

    if (response == JOptionPane.OK_OPTION) {
      if (_panelFind.getInput() != null) {
        // Non-null input is added to the panel's history list before searching.
        _panelFind.addInputListItem(_panelFind.getInput());
        find(_panelFind.getInput());
      }
    }
  }


  protected void find(String findText) {
    if (findText == null) {
      return;
    }

    // Remembered even when no match is found, so F3 retries the same text later.
    _lastFind = findText;

    // Begin at current caret position
    int startPos = _txa.getCaretPosition();
    startPos = (startPos == -1 ? 0 : startPos);

    String subText = "";

    try {
      // Only text from the caret to the end is searched, so a match before the caret is not found
      // and there is no wrap-around.
      subText = _txa.getText(startPos, _txa.getText().length() - startPos);

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    StringBuffer textBuf = new StringBuffer(subText);

    // The offset is relative to subText, so startPos is added back: caret 20 and offset 5 select
    // from 25 to 25 plus the length, leaving the caret at the match end so the next search finds
    // the following occurrence.
    if (textBuf.indexOf(findText) != -1) {
      int start = textBuf.indexOf(findText);

      _txa.setCaretPosition(startPos + start);
      _txa.setSelectionStart(startPos + start);
      _txa.setSelectionEnd(startPos + start + findText.length());
    }
  }


  /**
   * Only stores the set; init already chose the completion adapter, and this call does not replace
   * it.
   */
  public void setTags(TagSet tags) {
    _tags = tags;
  }

}
