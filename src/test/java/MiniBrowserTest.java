import static com.alrevan.jsimplex.controller.TestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

class MiniBrowserTest {

    /** Waits for the page, which loads in the background, and returns its text. */
    static String shown(JEditorPane pane, URL page) throws Exception {
        for (int i = 0; i < 100 && !(page.equals(pane.getPage()) && pane.getDocument().getLength() > 0); i++) {
            Thread.sleep(50);
        }
        assertEquals(page, pane.getPage());
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    @Test
    void showsIndexFollowsItsLinkAndGoesBack() throws Exception {
        URL index = MiniBrowser.class.getResource("index.html");
        MiniBrowser browser = new MiniBrowser(index.toString());
        JEditorPane pane = find(browser, JEditorPane.class);
        JButton back = find(browser, JButton.class);
        assertTrue(shown(pane, index).contains("SimpleX is an XSLT workbench"));
        assertFalse(back.isEnabled());

        HTMLDocument.Iterator links = ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A);
        URL link = new URL(index, (String) links.getAttributes().getAttribute(HTML.Attribute.HREF));
        browser.hyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link));
        assertTrue(shown(pane, link).startsWith("SimpleX 1.0"));
        assertTrue(back.isEnabled());

        back.doClick();
        assertTrue(shown(pane, index).contains("SimpleX is an XSLT workbench"));
        assertFalse(back.isEnabled());
        browser.dispose();
    }
}
