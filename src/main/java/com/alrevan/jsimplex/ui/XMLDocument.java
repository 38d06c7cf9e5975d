/*
 * Document that, after each normal insert and only when enabled, auto-completes XML typing. Typing
 * '>' after an opening tag inserts the matching closing tag right after it. Typing a newline
 * repeats the leading tabs of the line it ends.
 */
package com.alrevan.jsimplex.ui;

import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class XMLDocument extends AutoCompleteDocument
{
	private static final long	serialVersionUID	= 1L;

	protected boolean				_autoXMLCompleteEnabled	= true;

	protected Vector				_xmlAdapters				= new Vector();

	protected TagSet				_tags							= null;

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		super.insertString(offset, str, attr);

		if (!_autoXMLCompleteEnabled)
			return;

		if ((str != null) && (str.equals(">")))
		{

			int endIdx;
			// Text up to and including the '>' just typed; self-closing tags and comment ends are
			// left alone.
			String text = this.getText(0, offset + 1);

			if (text.endsWith("/>"))
				return;
			if (text.endsWith("-->"))
				return;

			int idx = text.lastIndexOf("<");
			if (idx == -1)
				return;

			text = text.substring(idx);

			// The tag name ends at the earliest space, '>' or "/>": for <item id="1"> that is the
			// space at index 5, so </item> is inserted right after the '>'.
			endIdx = minIgnoreNegativeOnes(text.indexOf(" "), text.indexOf(">"), text.indexOf("/>"));

			if (endIdx == -1)
				return;

			if (text.endsWith("/>"))
				return;
			// Closing tags get no completion.
			if (text.startsWith("</"))
				return;

			text = text.substring(1, endIdx);

			super.insertString(offset + 1, "</" + text + ">", attr);
			notifyAdapters(offset + 1, offset + 1);
		}
		else if ((str != null) && (str.equals("\n")))
		{
			String text = this.getText(0, offset);

			// The last "\n\t" must also be the last newline, which holds only when the line being
			// ended starts with a tab.
			int idx = text.lastIndexOf("\n\t");
			if (idx != -1)
			{
				// Make sure there aren't any newlines in between.
				if (idx == text.lastIndexOf("\n"))
				{
					int i = idx + 1;
					// Inserts one tab after the new newline for each leading tab: a line "\t\tfoo"
					// gives two tabs, and the loop stops at the first other character.
					while (i < text.length())
					{
						char ch = text.charAt(i++);

						if (ch == '\t')
						{
							super.insertString(offset + 1, "\t", attr);
						}
						else
							break;
					}
				}
			}
		}
	}

	// Returns the smallest of the values that are not -1, or -1 if all of them are.
	protected int minIgnoreNegativeOnes(int a, int b, int c)
	{
		// For example (-1, 7, 3) yields 3.
		int min = Integer.MAX_VALUE;
		boolean allNeg = true;
		int[] values = new int[3];
		values[0] = a;
		values[1] = b;
		values[2] = c;

		for (int i = 0; i < values.length; i++)
		{
			if (values[i] == -1)
				continue;
			allNeg = false;
			min = Math.min(min, values[i]);
		}

		if (allNeg)
			return -1;
		else
			return min;
	}

	public void setAutoXMLCompleteEnabled(boolean set)
	{
		_autoXMLCompleteEnabled = set;
	}

	public boolean isAutoXMLCompleteEnabled()
	{
		return _autoXMLCompleteEnabled;
	}

	public void addAdapter(XMLAdapter adapter)
	{
		_adapters.add(adapter);
	}

	public void removeAdapter(XMLAdapter adapter)
	{
		_adapters.remove(adapter);
	}

	protected void notifyAdapters(int start, int end)
	{
		for (int i = 0; i < _adapters.size(); i++)
		{
			((AutoCompleteAdapter) _adapters.get(i)).insertString(start, end);
		}
	}

	public void setTags(TagSet tags)
	{
		_tags = tags;
	}
}
