/*
 * Builds a tabbed panel with fixed About and License tabs and optional Debug, System.out and
 * System.err tabs, and routes caller text to them through setText using the integer constants.
 * Each optional tab records its tab index when it is created, and the index stays -1 otherwise.
 * setText and updateDebug check that index before they touch an optional component. When the DEBUG
 * system property is unset, creating the system tabs replaces System.out and System.err for the
 * whole JVM with streams that write into the text panes. All buttons share one actionPerformed,
 * which refreshes the debug report or clears a pane.
 */
package com.alrevan.jsimplex.ui;

import com.alrevan.jsimplex.util.ConsoleOutputStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

public class AboutPanel extends JPanel implements ActionListener {
  private static final long serialVersionUID = 1L;
  /**
   * These are keys for setText: the LABEL values rename tabs or buttons, and the TEXT values
   * replace body text.
   */
  public static final int LABEL_ABOUT = 0;
  public static final int LABEL_LICENSE = 1;
  public static final int LABEL_SYS_OUT = 2;
  public static final int LABEL_SYS_ERR = 3;
  public static final int LABEL_DEBUG = 4;
  public static final int LABEL_DEBUG_BUTTON = 5;
  public static final int LABEL_CLEAR = 6;
  public static final int TEXT_ABOUT = 7;
  public static final int TEXT_LICENSE = 8;
  protected JLabel _lblLogo;
  protected JTabbedPane _tab = new JTabbedPane();
  protected GridBagLayout _gbl = new GridBagLayout();
  protected JTextArea _txaAbout;
  protected JTextArea _txaLicense;
  protected JTextArea _txaDebug;
  protected JTextPane _txaOut;
  protected JTextPane _txaErr;
  protected JButton _btnUpdateDebug;
  protected JButton _btnClearOut;
  protected JButton _btnClearErr;
  /**
   * Holds the tab index of each optional tab, or -1 when that tab was not created.
   */
  protected int _outTab = -1;
  protected int _errTab = -1;
  protected int _debugTab = -1;
  protected PrintStream _out;
  protected PrintStream _err;
  /**
   * A reused buffer for the debug report, cleared at the start of each refresh.
   */
  StringBuffer _debug = new StringBuffer();

  public AboutPanel() {
    this(false, false);
  }

  public AboutPanel(boolean showDebug) {
    this(showDebug, false);
  }

  /**
   * The tab order is About 0, License 1, then Debug, System.out and System.err as requested. With
   * both flags true these three get 2, 3 and 4; with only showSystem the two system tabs get 2 and
   * 3.
   */
  public AboutPanel(boolean showDebug, boolean showSystem) {
    _tab.add("About", getAboutTab());
    _tab.add("License", getLicenseTab());

    if (showDebug) {
      // The index is stored before getDebugTab runs, because getDebugTab calls updateDebug, which
      // does nothing while _debugTab is -1.
      _debugTab = _tab.getTabCount();
      _tab.add("Debug", getDebugTab());
    }
    if (showSystem) {
      _outTab = _tab.getTabCount();
      _tab.add("System.out", getSystemOutTab());
      _errTab = _tab.getTabCount();
      _tab.add("System.err", getSystemErrTab());
    }
    setLayout(_gbl);
    add(
        _tab,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));

  }

  protected Component getAboutTab() {
    JPanel panel = new JPanel(_gbl);
    _lblLogo = new JLabel();
    _txaAbout = new JTextArea("About text goes here...");
    _txaAbout.setEditable(false);
    _txaAbout.setLineWrap(true);
    _txaAbout.setWrapStyleWord(true);
    JScrollPane scrollPane = new JScrollPane(_txaAbout);
    scrollPane
        .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane
        .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // The logo row has zero vertical weight, so the text area below it takes all the extra height.
    panel.add(
        _lblLogo,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(3, 3, 3, 3), 0, 0));
    panel.add(
        scrollPane,
        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.validate();
    return panel;
  }

  protected Component getLicenseTab() {
    JPanel panel = new JPanel(_gbl);
    _txaLicense = new JTextArea("License text goes here...");
    _txaLicense.setEditable(false);
    _txaLicense.setLineWrap(true);
    _txaLicense.setWrapStyleWord(true);
    JScrollPane scrollPane = new JScrollPane(_txaLicense);
    scrollPane
        .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane
        .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    panel.add(
        scrollPane,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.validate();
    return panel;
  }

  /**
   * @return Component
   */
  protected Component getSystemOutTab() {
    JPanel panel = new JPanel(_gbl);
    _txaOut = new JTextPane();
    _txaOut.setEditable(false);

    // only reroute the buffer if debugging is turned off
    if (System.getProperty("DEBUG") == null) {
      System.out.println("Redirecting System.out to application's About box.");
      // Autoflush is on, so each println reaches the pane without an explicit flush.
      System.setOut(new PrintStream(new ConsoleOutputStream(_txaOut), true));
    }

    _btnClearOut = new JButton("Clear");
    _btnClearOut.addActionListener(this);
    JScrollPane scrollPane = new JScrollPane(_txaOut);
    scrollPane
        .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane
        .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    panel.add(
        scrollPane,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.add(
        _btnClearOut,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.validate();
    return panel;
  }

  protected Component getSystemErrTab() {
    JPanel panel = new JPanel(_gbl);
    _txaErr = new JTextPane();
    _txaErr.setEditable(false);

    // only reroute the buffer if debugging is turned off
    if (System.getProperty("DEBUG") == null) {
      System.err.println("Redirecting System.err to application's About box.");
      // Redirects the same way as for System.out, but gives the console stream Color.red for the
      // error pane.
      System.setErr(new PrintStream(new ConsoleOutputStream(_txaErr, Color.red),
          true));
    }

    _btnClearErr = new JButton("Clear");
    _btnClearErr.addActionListener(this);
    JScrollPane scrollPane = new JScrollPane(_txaErr);
    scrollPane
        .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane
        .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    panel.add(
        scrollPane,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.add(
        _btnClearErr,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.validate();
    return panel;
  }

  protected Component getDebugTab() {
    JPanel panel = new JPanel(_gbl);
    _txaDebug = new JTextArea();
    _txaDebug.setEditable(false);
    _btnUpdateDebug = new JButton("Update");
    _btnUpdateDebug.addActionListener(this);
    JScrollPane scrollPane = new JScrollPane(_txaDebug);
    scrollPane
        .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane
        .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    panel.add(
        scrollPane,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.add(
        _btnUpdateDebug,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    panel.validate();
    // Fills the report once at creation, so the tab shows data before Update is pressed.
    updateDebug();
    return panel;
  }

  /**
   * @param which
   * @param text
   */
  public void setText(int which, String text) {
    // The fixed tabs are addressed by index 0 and 1. Optional ones use their stored index and are
    // skipped when absent. An unknown key matches no case and changes nothing.
    switch (which) {
    case LABEL_ABOUT :
      _tab.setTitleAt(0, text);
      break;
    case LABEL_LICENSE :
      _tab.setTitleAt(1, text);
      break;
    case LABEL_DEBUG :
      if (_debugTab != -1) {
        _tab.setTitleAt(_debugTab, text);
      }
      break;
    case LABEL_SYS_OUT :
      if (_outTab != -1) {
        _tab.setTitleAt(_outTab, text);
      }
      break;
    case LABEL_SYS_ERR :
      if (_errTab != -1) {
        _tab.setTitleAt(_errTab, text);
      }
      break;
    case LABEL_DEBUG_BUTTON :
      // This is guarded by the tab index because the button exists only when its tab was built.
      if (_debugTab != -1) {
        _btnUpdateDebug.setText(text);
      }
      break;
    case LABEL_CLEAR :
      // One key relabels both Clear buttons, each only if its tab exists.
      if (_errTab != -1) {
        _btnClearErr.setText(text);
      }
      if (_outTab != -1) {
        _btnClearOut.setText(text);
      }
      break;
    case TEXT_ABOUT :
      _txaAbout.setText(text);
      // Moves the caret to the start, so the view shows the top of the new text.
      _txaAbout.setCaretPosition(0);
      break;
    case TEXT_LICENSE :
      _txaLicense.setText(text);
      _txaLicense.setCaretPosition(0);
      break;

    }
  }

  /**
   * @param imageIcon
   */
  public void setLogo(ImageIcon imageIcon) {
    _lblLogo.setIcon(imageIcon);
  }

  protected void updateDebug() {
    if (_debugTab != -1 && _txaDebug != null) {
      // Requests a garbage collection first, so that the memory figures are read after collectable
      // objects are reclaimed, where the JVM honours the request.
      Runtime.getRuntime().gc();
      _debug.delete(0, _debug.length());
      String s;
      s = "System Information";
      _debug.append(s + "\n");
      // Underlines the heading with one dash per character, for example 18 dashes for "System
      // Information".
      for (int i = 0; i < s.length(); i++) {
        _debug.append("-");
      }
      _debug.append("\n");
      _debug.append("Available processors="
          + Runtime.getRuntime().availableProcessors() + "\n");
      _debug.append("Total memory=" + Runtime.getRuntime().totalMemory()
          + "\n");
      _debug.append("Free memory=" + Runtime.getRuntime().freeMemory() + "\n");
      _debug.append("\n");
      _debug.append("\n");
      s = "System Properties";
      _debug.append(s + "\n");
      for (int i = 0; i < s.length(); i++) {
        _debug.append("-");
      }
      _debug.append("\n");
      final Properties props = System.getProperties();
      // Properties come out in hashtable order, not sorted, and each key is cast to String.
      Enumeration e = props.keys();
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        String value = props.getProperty(key);
        _debug.append(key + "=" + value + "\n");
      }
      // The whole text is replaced each refresh rather than appended to.
      _txaDebug.setText(_debug.toString());
      _txaDebug.setCaretPosition(0);
    }
  }

  public void actionPerformed(ActionEvent evt) {
    // Dispatches by comparing the event source with each button. A button that was never built
    // stays null and never matches.
    if (evt.getSource() == _btnUpdateDebug) {
      updateDebug();
    } else if (evt.getSource() == _btnClearErr) {
      _txaErr.setText("");
    } else if (evt.getSource() == _btnClearOut) {
      _txaOut.setText("");
    }
  }

}
