package com.alrevan.jsimplex.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import resources.ResourceAnchor;

/**
 * General tab of the options window. OptionsDialog fills the fields from the configuration and
 * reads them back on OK.
 */
public class OptionsPanel1 extends JPanel
{
	private static final long	serialVersionUID			= 1L;

	protected GridBagLayout		_gbl							= new GridBagLayout();

	protected JCheckBox			_chkboxAutoCompleteCode	= new JCheckBox(ResourceAnchor.text("label.auto_complete_code"));

	protected JCheckBox			_chkboxAutoCompleteTags	= new JCheckBox(ResourceAnchor.text("label.auto_complete_tags"));

	protected JCheckBox			_chkboxValidateOnSave	= new JCheckBox(ResourceAnchor.text("label.validate_on_save"));

	protected JRadioButton		_btnLayoutLeft				= new JRadioButton(ResourceAnchor.text("label.layout_left"));

	protected JRadioButton		_btnLayoutTop				= new JRadioButton(ResourceAnchor.text("label.layout_top"));

	protected ButtonGroup		_groupLayout				= new ButtonGroup();

	protected DefaultComboBoxModel	_modelParser			= new DefaultComboBoxModel();

	protected DefaultComboBoxModel	_modelTransformer		= new DefaultComboBoxModel();

	protected JComboBox			_cmbParser					= new JComboBox(_modelParser);

	protected JComboBox			_cmbTransformer			= new JComboBox(_modelTransformer);

	protected IntegerField		_txfMRUSize					= new IntegerField();

	public OptionsPanel1()
	{
		_groupLayout.add(_btnLayoutLeft);
		_groupLayout.add(_btnLayoutTop);
		// a factory class name may be typed in
		_cmbParser.setEditable(true);
		_cmbTransformer.setEditable(true);

		setLayout(_gbl);
		add(_chkboxAutoCompleteCode, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(_chkboxAutoCompleteTags, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(_chkboxValidateOnSave, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(new JLabel(ResourceAnchor.text("label.layout")), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(_btnLayoutLeft, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(_btnLayoutTop, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(new JLabel(ResourceAnchor.text("label.parser")), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(_cmbParser, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		add(new JLabel(ResourceAnchor.text("label.transformer")), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		add(_cmbTransformer, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
			GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
		add(new JLabel(ResourceAnchor.text("label.mru_size")), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		// the last row takes the spare height, so the rows above stay at the top
		add(_txfMRUSize, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 40, 0));
	}
}
