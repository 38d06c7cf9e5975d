/*
 * Extends the auto-complete key handling with an XML attribute menu. On Ctrl+Space, the text
 * before the caret must be an opened tag name followed by a space, and that name must be in the
 * tag set. A popup then lists the tag's attributes at the caret, and choosing one inserts it with
 * empty quotes. The constructor also passes the tag set to the document.
 */
package com.alrevan.jsimplex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class XMLAdapter extends AutoCompleteAdapter implements ActionListener
{
	protected TagSet	_tags	= null;

	public XMLAdapter(JTextComponent tc, XMLDocument doc, Vector keywords, TagSet tags)
	{
		super(tc, doc, keywords);
		_tags = tags;
		doc.setTags(tags);
	}

	public void keyPressed(KeyEvent e)
	{
		super.keyPressed(e);

		// Keys already handled by the base adapter are not processed again.
		if (e.isConsumed())
			return;

		if ((e.isControlDown()) && (e.getKeyCode() == KeyEvent.VK_SPACE))
		{
			try
			{

				if (_tags == null)
					return;

				String tag = "";
				String text = _tc.getText(0, _tc.getCaretPosition());
				if (!text.endsWith(" "))
				{
					return;
				}

				StringBuffer sb = new StringBuffer(text);

				// Takes the name between the last '<' and the next space: for "<item " idx is 0
				// and end is 5, giving "item".
				int idx = sb.lastIndexOf("<");
				int end = sb.indexOf(" ", idx);

				if (idx != -1 && end != -1)
					idx++;
				else
					return;

				tag = text.substring(idx, end);

				if(tag.trim().length()==0)
					return;
								
				Tag t = _tags.getTag(tag);

				if (t == null)
					return;

				JPopupMenu menu = getMenu(t.getAttrs());
				if (menu != null)
				{
					Rectangle2D caretPos = _tc.modelToView2D(_tc.getCaretPosition());
					menu.show(_tc, (int) caretPos.getX(), (int) caretPos.getY());
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public JPopupMenu getMenu(AttrSet attribs)
	{
		JPopupMenu menu = new JPopupMenu();

		if (attribs.size() == 0)
			return null;

		Enumeration e = attribs.getAttrs();
		while (e.hasMoreElements())
		{
			String attr = (String) e.nextElement();
			JMenuItem item = new JMenuItem(attr);

			item.addActionListener(this);
			item.setActionCommand(attr + "=\"\" ");

			menu.add(item);
		}

		return menu;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			int offset = _tc.getCaretPosition();
			String text = e.getActionCommand();

			_tc.getDocument().insertString(offset, text, null);
			// Leaves the caret between the quotes: for "id" the inserted text id="" plus a space
			// has length 6, so the caret lands at offset+4.
			_tc.setCaretPosition(offset + text.length() - 2);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
