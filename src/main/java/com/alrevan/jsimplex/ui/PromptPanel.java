package com.alrevan.jsimplex.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import resources.ResourceAnchor;

/**
 * Prompt for the Find dialog: a label and an editable list of the earlier inputs.
 */
public class PromptPanel extends JPanel
{
	private static final long	serialVersionUID	= 1L;

	protected GridBagLayout		_gbl					= new GridBagLayout();

	protected DefaultComboBoxModel	_modelInput		= new DefaultComboBoxModel();

	protected JComboBox			_cmbInput			= new JComboBox(_modelInput);

	public PromptPanel()
	{
		_cmbInput.setEditable(true);
		setLayout(_gbl);
		add(new JLabel(ResourceAnchor.text("label.find_text")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(_cmbInput, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 150, 0));
	}

	/**
	 * The text typed or chosen, or null when it is empty.
	 */
	public String getInput()
	{
		Object input = _cmbInput.getEditor().getItem();
		if (input == null || input.toString().length() == 0)
			return null;
		return input.toString();
	}

	/**
	 * Puts the input first in the list, dropping an earlier copy.
	 */
	public void addInputListItem(String input)
	{
		_modelInput.removeElement(input);
		_modelInput.insertElementAt(input, 0);
		_modelInput.setSelectedItem(input);
	}
}
