/*
 * A small Swing window that shows HTML pages in a read-only editor pane, follows clicked
 * hyperlinks and steps back through a history of visited page URLs. main finds index.html next to
 * the class and builds the window through the public constructor. That constructor first runs the
 * private one, which lays out and wires the components, and then loads the home page.
 * hyperlinkUpdate pushes the current page onto _stack before loading a link, and actionPerformed
 * pops it when Back is pressed. The Back button is enabled only after a link has loaded and is
 * disabled again once the history is emptied.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class MiniBrowser extends JFrame implements HyperlinkListener, ActionListener {
  private static final long serialVersionUID = 1L;
  private JEditorPane _pane = new JEditorPane(); 
  private GridBagLayout _gbl = new GridBagLayout();
  private JScrollPane _sp = new JScrollPane();
  private JPanel _pnlButtons = new JPanel();
  private JButton _btnBack = new JButton("Back");
  private JLabel _lblURL = new JLabel("URL");
  private JTextField _txfURL = new JTextField();
  /**
   * History of URLs returned by getPage, newest last; it is a raw Vector, so entries are cast back
   * to URL when read.
   */
  private Vector _stack = new Vector(); 

  /**
   * Builds and wires the UI without loading any page; an exception from jbInit is only printed and
   * construction carries on.
   */
  private MiniBrowser(){
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent wevt) {
        // Closing the window ends the whole JVM with status 1.
        System.exit(1); 
      }
    });
    
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
      
    _btnBack.addActionListener(this); 
    // Back starts disabled because the history is empty until a link is followed.
    _btnBack.setEnabled(false); 
    _txfURL.setEditable(false);
    _pane.setEditable(false);
    _pane.addHyperlinkListener(this); 
    
    setSize(800,600);
    setTitle("Mini Browser v1.0"); 
  }
  
  /**
   * Creates Mini Browser for specific URL
   * @param homeurl the homepage for the browser
   * @throws IOException Error downloading page
   */
 public MiniBrowser(String homeurl) throws IOException { 
    // The components must exist and be wired before setPage loads the home page, so the private
    // constructor runs first; an IOException from a failed load propagates to the caller.
    this(); 
    _pane.setPage(homeurl);
    _txfURL.setText(homeurl);
 } 

  private void jbInit() throws Exception {
    this.getContentPane().setLayout(_gbl);
    _pnlButtons.setLayout(_gbl);
    _pnlButtons.add(_btnBack, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    _pnlButtons.add(_lblURL, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
    _pnlButtons.add(_txfURL, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
    this.getContentPane().add(_pnlButtons, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // The scroll pane spans four columns in row 1 and takes all extra space both ways, so the page
    // area grows with the window while the button row above only widens.
    this.getContentPane().add(_sp, new GridBagConstraints(0, 1, 4, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    _sp.getViewport().add(_pane, null);
  }

  public void hyperlinkUpdate(HyperlinkEvent evt) {
    // Only clicked (ACTIVATED) links navigate; mouse enter and exit events are ignored.
    if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      try {
        // Saves the page being left so that Back can return to it; a link that fails to load
        // takes it back off.
        _stack.add(_pane.getPage()); 
        _pane.setPage(evt.getURL());
        _txfURL.setText(evt.getURL().toString()); 
        _btnBack.setEnabled(true); 
      }catch (IOException ioe) {
        _stack.remove(_stack.size()-1);
        _txfURL.setText("Error loading page!"); 
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == _btnBack) {
      // This guard makes Back do nothing when there is no history.
      if (_stack.size() == 0) 
        return; 
      URL page = (URL) _stack.get(_stack.size()-1);
      try {
          _pane.setPage(page); 
          _txfURL.setText(page.toString());
      }catch (IOException ioe) {
          _txfURL.setText("Error loading page!"); 
      }    
      // The entry is popped even when reloading it fails, so a broken page is not retried on the
      // next press.
      _stack.remove(_stack.size()-1);   
      if (_stack.size() == 0) 
        _btnBack.setEnabled(false); 
    }
  }


  public static void main(String[] args) {
    MiniBrowser	mb = null;
    try { 
        URL index = MiniBrowser.class.getResource("index.html");
       // If index.html is not on the classpath, getResource returns null and toString throws; that
       // lands in the catch below, along with any failure to load the page.
       mb = new MiniBrowser(index.toString());
    }catch (Exception any) {
        JOptionPane.showConfirmDialog(null, "Unable to locate index.html!"); 
        System.exit(1); 
    }
    mb.setVisible(true);
    
  }
}
