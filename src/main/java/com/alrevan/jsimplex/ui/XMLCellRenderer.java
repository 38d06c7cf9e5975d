/*
 * Renders XML tree nodes with the default renderer's label, switching attribute nodes to italic
 * and all other AdapterNode values to plain while keeping the font name and size; other values
 * render unchanged.
 */
package com.alrevan.jsimplex.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class XMLCellRenderer extends DefaultTreeCellRenderer
{
	private static final long	serialVersionUID	= 1L;

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		if (value instanceof AdapterNode)
		{
			AdapterNode n = (AdapterNode) value;
			JLabel l = (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			Font f = l.getFont();
			l.setFont(new Font(f.getName(), (n.isAttributeNode() ? Font.ITALIC : Font.PLAIN), f.getSize()));
			return l;
		}

		return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	}
}
