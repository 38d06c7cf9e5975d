/*
 * Shows an about window that holds an AboutPanel, with debug and system-output tabs, above a close
 * button, and takes every label from ResourceAnchor. The constructor lays out the components first
 * and then fills in the texts, loads the license file into the license tab and centres the frame
 * over its parent. The parent must therefore be non-null before construction. The frame is centred
 * again on each show, and the close button disposes it.
 */
package com.alrevan.jsimplex.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JFrame;

import resources.ResourceAnchor;

public class AboutBox extends JFrame implements ActionListener {
  private static final long serialVersionUID = 1L;
  /**
   * The panel is built with both debug and system tabs, so each label key set in init has a tab or
   * button to land on.
   */
  protected AboutPanel _pnlAbout = new AboutPanel(true, true);
  private GridBagLayout _gbl = new GridBagLayout();
  private JButton _btnClose = new JButton(ResourceAnchor.text("label.close"));
  protected JFrame _parent;

  public AboutBox(JFrame parent) {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // init still runs if layout fails, because that exception is only printed.
    init(parent);
  }

  protected void init(JFrame parent) {
    _parent = parent;
    _pnlAbout.setText(AboutPanel.LABEL_ABOUT, ResourceAnchor
        .text("label.about"));
    _pnlAbout.setText(AboutPanel.LABEL_DEBUG, ResourceAnchor
        .text("label.debug"));
    _pnlAbout.setText(AboutPanel.LABEL_DEBUG_BUTTON, ResourceAnchor
        .text("label.update_debug"));
    _pnlAbout.setText(AboutPanel.LABEL_LICENSE, ResourceAnchor
        .text("label.license"));
    _pnlAbout.setText(AboutPanel.LABEL_SYS_ERR, ResourceAnchor
        .text("label.sys_err"));
    _pnlAbout.setText(AboutPanel.LABEL_SYS_OUT, ResourceAnchor
        .text("label.sys_out"));
    _pnlAbout.setText(AboutPanel.LABEL_CLEAR, ResourceAnchor
        .text("label.clear"));
    _pnlAbout.setText(AboutPanel.TEXT_ABOUT, ResourceAnchor
        .text("label.about_text"));
    _pnlAbout.setText(AboutPanel.TEXT_LICENSE, ResourceAnchor
        .text("label.license_text"));
    _pnlAbout.setLogo(ResourceAnchor.getImageIcon(ResourceAnchor
        .text("image.splash")));
    _btnClose.addActionListener(this);
    // The size is set before centerWindow, which reads getWidth and getHeight to place the frame.
    setSize(480, 480);
    setIconImage(ResourceAnchor.getImageIcon("jsimplex.gif")
        .getImage());
    _btnClose.setEnabled(true);
    // Replaces the license text set above with the file contents, or with an error message if the
    // file cannot be read.
    loadLicense();
    centerWindow();
    validate();
  }

  public void loadLicense() {
    StringBuffer sb = new StringBuffer();
    String file = ResourceAnchor
        .text("resource.license_file");
    BufferedReader in = null;
    String s;
    try {
      in = new BufferedReader(new InputStreamReader(ResourceAnchor
          .getInputStream(file)));
      // Each line gets a trailing "\n", so the text always ends with a newline whatever the file's
      // line endings were.
      while ((s = in.readLine()) != null) {
        sb.append(s);
        sb.append("\n");
      }
    } catch (final Exception e) {
      // Lines already read stay in the buffer, and the error text and exception message follow
      // them.
      sb.append(ResourceAnchor.text("error.file_read_error",
          new String[] { file }));
      sb.append(e.getMessage());
    } finally {
      try {
        in.close();
      } catch (final Exception e) { // ignore
      }
    }
    _pnlAbout.setText(AboutPanel.TEXT_LICENSE, sb.toString());
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == _btnClose) {
      dispose();
    }
  }

  private void jbInit() throws Exception {
    getContentPane().setLayout(_gbl);
    // Row 0 has weight 1.0 and takes all spare space; row 1 has zero weight and NONE fill, so the
    // button keeps its preferred size.
    getContentPane().add(
        _pnlAbout,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                3, 3, 3, 3), 0, 0));
    getContentPane().add(
        _btnClose,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                10, 10, 10, 10), 0, 0));
  }

  public void show() {
    centerWindow();
    super.show();
  }

  protected void centerWindow() {
    // Example: a parent at x 100 that is 800 wide, with a frame 480 wide, gives 100 + (800 - 480)
    // / 2 = 260.
    int x = _parent.getX() + (_parent.getWidth() - getWidth())
        / 2;
    int y = _parent.getY() + (_parent.getHeight() - getHeight())
        / 2;
    x = Math.max(x, 1);
    y = Math.max(y, 1);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // The screen bound is applied after the floor of 1 and wins over it: on a 1024-wide screen, x
    // 700 becomes 1024 - 480 = 544.
    x = Math.min((int) dim.getWidth() - getWidth(), x);
    y = Math.min((int) dim.getHeight() - getHeight(), y);
    setLocation(x, y);
  }

}
