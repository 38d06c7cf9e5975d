/*
 * A frame for editing application options held in the controller's Configuration. The constructor
 * builds one tab plus OK and Cancel buttons. Each show() recenters the frame over the parent and
 * copies the current config into the panel widgets. OK writes the widgets back, pushes the chosen
 * parser and transformer onto their recently-used lists and asks the controller to persist, while
 * Cancel only hides the frame. Recently-used lists live in the config as numbered keys prefix1,
 * prefix2, and so on, read until the first missing key.
 */
package com.alrevan.jsimplex.ui;

import com.alrevan.jsimplex.controller.SimplexController;
import com.alrevan.jsimplex.util.StringPair;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.jconfig.Configuration;

import resources.ResourceAnchor;

public class OptionsDialog extends JFrame implements ActionListener
{
	private static final long	serialVersionUID	= 1L;

	protected JFrame				_parent;

	protected OptionsPanel1		_panel1				= new OptionsPanel1();

	protected JTabbedPane		_tab					= new JTabbedPane();

	protected GridBagLayout		_gbl					= new GridBagLayout();

	protected JButton				_btnAccept			= new JButton(ResourceAnchor.text("label.ok"));

	protected JButton				_btnCancel			= new JButton(ResourceAnchor.text("label.cancel"));

	protected SimplexController	_controller;

	public OptionsDialog(JFrame parent, SimplexController controller)
	{
		_controller = controller;
		init(parent);
	}

	protected void init(JFrame parent)
	{
		// Set before anything else because centerWindow, called at the end of init, positions the
		// frame relative to this parent.
		_parent = parent;
		_btnAccept.addActionListener(this);
		_btnCancel.addActionListener(this);

		setSize(640, 480);

		getContentPane().setLayout(_gbl);
		_tab.add(ResourceAnchor.text("label.general"), _panel1);

		// The tab pane spans both columns of row 0 and takes all spare space; the buttons share
		// row 1 with equal weight, OK anchored east in the left cell and Cancel west in the right,
		// so they sit together near the middle.
		getContentPane().add(_tab,
			new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
				3, 3, 3, 3), 0, 0));
		getContentPane().add(_btnAccept,
			new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
				3, 3, 3, 3), 0, 0));
		getContentPane().add(_btnCancel,
			new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				3, 3, 3, 3), 0, 0));
		centerWindow();
		validate();
	}

	protected void loadConfig()
	{
		Configuration config = _controller.getConfig();

		// Missing boolean keys show as unchecked.
		_panel1._chkboxAutoCompleteCode.setSelected(config.getBooleanProperty("autoCodeComplete", false));
		_panel1._chkboxAutoCompleteTags.setSelected(config.getBooleanProperty("autoTagComplete", false));
		_panel1._chkboxValidateOnSave.setSelected(config.getBooleanProperty("validateOnSave", false));

		// Any value but "top", including a missing key, selects the left layout.
		if (("top").equals(config.getProperty("windowLayout")))
			_panel1._btnLayoutTop.setSelected(true);
		else
			_panel1._btnLayoutLeft.setSelected(true);

		StringPair[] items = buildList("mruParser");
		// Models are cleared first so repeated show() calls do not stack duplicate entries.
		_panel1._modelParser.removeAllElements();
		for (int i = 0; i < items.length; i++)
		{
			_panel1._modelParser.addElement(items[i]);
		}

		StringPair[] items2 = buildList("mruTransformer");
		_panel1._modelTransformer.removeAllElements();
		for (int i = 0; i < items2.length; i++)
		{
			_panel1._modelTransformer.addElement(items2[i]);
		}

		String currentParser = config.getProperty("currentParser");
		String currentTransformer = config.getProperty("currentTransformer");
		
		_panel1._modelParser.setSelectedItem(new StringPair(translate(currentParser), currentParser));
		_panel1._modelTransformer.setSelectedItem(new StringPair(translate(currentTransformer), currentTransformer));
		
		// An absent mruSize shows as 9.
		int mruSize = config.getIntProperty("mruSize",9);
		_panel1._txfMRUSize.setValue(mruSize);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == _btnAccept)
		{
			save();
			close();
		}
		else if (e.getSource() == _btnCancel)
		{
			close();
		}
	}

	protected void save()
	{
		setConfigProperty("autoCodeComplete", _panel1._chkboxAutoCompleteCode.isSelected());
		setConfigProperty("autoTagComplete", _panel1._chkboxAutoCompleteTags.isSelected());
		setConfigProperty("validateOnSave", _panel1._chkboxValidateOnSave.isSelected());
		// Stored as "left" when the left button is selected and "top" otherwise, matching what
		// loadConfig reads back.
		setConfigProperty("windowLayout", _panel1._btnLayoutLeft.isSelected() ? "left" : "top");
		setConfigProperty("currentParser", getStringPair(_panel1._cmbParser.getSelectedItem()).getAlternate());
		setConfigProperty("currentTransformer", getStringPair(_panel1._cmbTransformer.getSelectedItem()).getAlternate());
		setConfigProperty("mruSize", _panel1._txfMRUSize.getValue()+"");
		
		// Each list is capped at 10 entries here.
		addToList("mruParser", getStringPair(_panel1._cmbParser.getSelectedItem()).getAlternate(), 10);
		addToList("mruTransformer", getStringPair(_panel1._cmbTransformer.getSelectedItem()).getAlternate(), 10);
		
		// A failed save is reported in a dialog, and actionPerformed still closes the frame
		// afterwards; the edited values remain in the in-memory config.
		try
		{
			_controller.saveConfig();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, ResourceAnchor.text("error.saving_config"));
		}
	}
	
	protected StringPair getStringPair(Object value)
	{
		// A selected item may be a String; it is wrapped with the same text as both display and
		// stored value.
		if(value instanceof StringPair)
			return (StringPair)value;
		else if(value instanceof String)
		{
			return new StringPair((String)value, (String)value);
		}
		else return new StringPair();
	}

	protected StringPair[] buildList(String prefix)
	{
		Vector v = new Vector();
		int i = 1;
		// Reads prefix1, prefix2 and so on in order, stopping at the first key absent from the
		// config (returned as the "~" default), so a gap ends the list: with mruParser1 and
		// mruParser2 set and mruParser3 missing, two pairs result.
		String current = _controller.getConfig().getProperty(prefix + i, "~");

		while (!current.equals("~"))
		{
			v.add(new StringPair(translate(current), current));
			i++;
			current = _controller.getConfig().getProperty(prefix + i, "~");
		}

		StringPair[] list = new StringPair[v.size()];
		v.copyInto(list);
		return list;
	}

	protected String translate(String name)
	{
		// The stored placeholder "${default}" is shown as a localized label, and any other name is
		// displayed unchanged.
		if ("${default}".equals(name))
			return ResourceAnchor.text("label.default");
		else
			return name;
	}

	protected void addToList(String prefix, String item, int size)
	{
		Vector v = new Vector();

		Configuration config = _controller.getConfig();
		int i = 1;
		String current = config.getProperty(prefix + i, "~");
		
		// Every existing numbered key is read and then removed, so no stale key beyond the new
		// length can remain.
		while (!current.equals("~"))
		{
			v.add(config.getProperty(prefix + i));
			config.removeProperty(prefix + i);
			i++;
			current = config.getProperty(prefix + i, "~");
		}

		// Moves the item to the front and drops its earlier copy: with a,b,c stored and item b the
		// list becomes b,a,c, and with a new item x it becomes x,a,b,c.
		v.remove(item);
		v.add(0, item);

		i = 0;
		int j = 1;
		// Writes back from prefix1 and stops after size entries, so with 10 stored and a new item
		// the last, oldest entry is dropped.
		while (i < v.size() && i < size)
		{
			config.setProperty(prefix + j, (String) v.get(i));
			i++;
			j++;
		}
	}

	protected void setConfigProperty(String prop, boolean value)
	{
		_controller.getConfig().setProperty(prop, value ? "true" : "false");
	}

	protected void setConfigProperty(String prop, String value)
	{
		_controller.getConfig().setProperty(prop, value);
	}

	protected void close()
	{
		setVisible(false);
	}

	public void show()
	{
		// Config is reloaded on each show, so values edited and then cancelled are replaced by the
		// stored ones.
		centerWindow();
		loadConfig();
		super.show();
	}

	protected void centerWindow()
	{
		// Centers on the parent: a parent at (100,100) sized 800x600 and this frame at 640x480
		// gives (180,160).
		int x = _parent.getX() + (_parent.getWidth() - this.getWidth()) / 2;
		int y = _parent.getY() + (_parent.getHeight() - this.getHeight()) / 2;

		// Keeps the corner at 1 or more; the min below then pulls it back so the right and bottom
		// edges stay within the screen.
		int maxX = Math.max(x, 1);
		int maxY = Math.max(y, 1);

		Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();

		this.setLocation(Math.min((int) scrnSize.getWidth() - this.getWidth(), maxX), Math.min(
			(int) scrnSize.getHeight() - this.getHeight(), maxY));
	}
}
