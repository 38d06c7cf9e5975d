package com.alrevan.jsimplex.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import resources.ResourceAnchor;

/**
 * This component basically gives a number-only textfield
 * with up/down buttons.
 */
public class IntegerField extends JComponent implements ActionListener, FocusListener {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the textfield whence the numbers spring forth
	 * for your entretainment. All hail to the queen.
	 */
	protected JTextField _txfNumber = new JTextField("1");
	protected GridBagLayout _gbl = new GridBagLayout();
	protected JButton _btnUp = new JButton();
	protected JButton _btnDown = new JButton();

	/**
	 * Stores the minimum and maximum values allowed for this
	 * field.
	 */
	protected int _min = 0, 
				  _max = Integer.MAX_VALUE;

	/**
	 * We have action listeners (those are important).
	 */
	protected Vector _actionListeners = new Vector();

	/**
	 * This is for the focus listeners (those are important as well).
	 */
	protected Vector _focusListeners = new Vector();

	/**
	 * This is our guard. He is the one who will throw all
	 * the incorrect values into the trash.
	 */
	protected IntegerDocument _doc = new IntegerDocument(_min, _max);

	public IntegerField() {
		super();
		try {
			jbInit();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
		init();
	}

	/**
	 * setText goes through _doc, so a default that is not an integer within the limits is refused.
	 */
	public IntegerField(String some_default_value) {
		this();
		_txfNumber.setText(some_default_value);
	}

	public IntegerField(String some_default_value, int some_min, int some_max) {
		this();
		_min = some_min;
		_max = some_max;
		// The default is filtered by _doc under the given limits.
		setLimits(some_min, some_max);
		_txfNumber.setText(some_default_value);
	}

	/**
	 * Lays out the textfield and the up/down buttons.
	 */
	private void jbInit() throws Exception {
		this.setLayout(_gbl);
		_btnDown.setIcon(ResourceAnchor.getImageIcon("downArrow.jpg"));
		_btnUp.setIcon(ResourceAnchor.getImageIcon("upArrow.jpg"));
		_btnDown.setMaximumSize(new Dimension(14, 1000));
		_btnUp.setMaximumSize(new Dimension(14, 1000));
		_btnDown.setPreferredSize(new Dimension(14, 6));
		_btnUp.setPreferredSize(new Dimension(14, 6));
		
		// The text field spans three rows while the buttons take rows 1 and 2. Together with the
		// 14-pixel width, this keeps the arrows in a narrow column beside the text field.
		this.add(_txfNumber, new GridBagConstraints(0, 0, 1, 3, 1.0, 1.0
				,GridBagConstraints.WEST, GridBagConstraints.BOTH
				,new Insets(0, 0, 0, 0), 0, 0));
		this.add(_btnUp, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH
				,new Insets(0, 0, 0, 0), 0, 0));
		this.add(_btnDown, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0
				,GridBagConstraints.CENTER, GridBagConstraints.BOTH
				,new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Registers the listeners and sets the document of the textfield.
	 */
	private void init() {
		_btnDown.addActionListener(this);
		_btnUp.addActionListener(this);
		_txfNumber.addFocusListener(this);
		_txfNumber.setDocument(_doc);
	}

	/**
	 * Sets the internal minimum and maximum values, and sets it for
	 * the document as well.
	 */
	private void setLimits(int some_min, int some_max) {
		_min = some_min;
		_max = some_max;
		_doc.setLimits(some_min, some_max);
	}

	/**
	 * The event that is fired when the user hits up/down buttons.
	 */
	public void actionPerformed(ActionEvent some_event) {
		// Only the two buttons are handled. Other sources are not forwarded.
		if (some_event.getSource() == _btnUp) {
			up();
			notifyActionListeners(some_event);
		}
		if (some_event.getSource() == _btnDown) {
			down();
			notifyActionListeners(some_event);
		}
	}

	/**
	 * Fires an actionPerformed event for all the listeners.
	 */
	protected void notifyActionListeners(ActionEvent some_event) {
		for (int i = 0; i < _actionListeners.size(); i++) {
			((ActionListener) _actionListeners.get(i)).actionPerformed(new ActionEvent(this, some_event.getID(), some_event.getActionCommand()));
		}
	}

	/**
	 * Fires a focus lost event for all the listeners.
	 */
	protected void notifyFocusLostListeners(FocusEvent some_event) {
		for (int i = 0; i < _focusListeners.size(); i++) {
			((FocusListener) _focusListeners.get(i)).focusLost(new FocusEvent(this, some_event.getID(), some_event.isTemporary()));
		}
	}

	/**
	 * Fires a focus acquired event for all the listeners.
	 */
	protected void notifyFocusGainedListeners(FocusEvent some_event) {
		for (int i = 0; i < _focusListeners.size(); i++) {
			((FocusListener) _focusListeners.get(i)).focusGained(new FocusEvent(this, some_event.getID(), some_event.isTemporary()));
		}
	}

	/**
	 * Called when the "up" pointy arrow is hit.
	 */
	private void up() {
		// Empty text becomes "1" whatever the limits are.
		if (_txfNumber.getText() == null || "".equals(_txfNumber.getText().trim())) {
			_txfNumber.setText("1");
			return;
		}
		// The value is clamped at _max. For example, with _max 10, text "10" stays "10".
		if (getValue() >= _max) {
			_txfNumber.setText("" + _max);
		} else {
			_txfNumber.setText("" + (getValue() + 1));
		}
	}

	/**
	 * Called when the "down" pointy arrow is hit.
	 */
	private void down() {
		if (_txfNumber.getText() == null || "".equals(_txfNumber.getText().trim())) {
			_txfNumber.setText("" + _min);
			return;
		}
		// The value is clamped at _min. Empty text also goes to _min.
		if (getValue() <= _min) {
			_txfNumber.setText("" + _min);
		} else {
			_txfNumber.setText("" + (getValue() - 1));
		}
	}

	/**
	 * Sets the current value, will be checked against min/max limits.
	 */
	public void setValue(int some_value) {
		// An out-of-range value resets to _min rather than clamping. For example, with limits
		// 0..10, setValue(15) shows "0".
		if (some_value < _min || some_value > _max) {
			_txfNumber.setText("" + _min);
		} else {
			_txfNumber.setText("" + some_value);
		}
	}

	/**
	 * Returns the current value, or 0 if the text is not a number.
	 */
	public int getValue() {
		try {
			// Empty or unparsable text counts as 0.
			return Integer.valueOf(_txfNumber.getText()).intValue();
		} catch (Exception good_but_ignoring_unused_variable) {
			return 0;
		}
	}

	/**
	 * Sets the whole component enabled/disabled according
	 * to the flag.
	 */
	public void setEnabled(boolean some_boolean) {
		super.setEnabled(some_boolean);
		_txfNumber.setEnabled(some_boolean);
		_btnDown.setEnabled(some_boolean);
		_btnUp.setEnabled(some_boolean);
	}

	/**
	 * Ignored; the focusable state of this component
	 * can't be changed.
	 */
	public void setFocusable(boolean flag) {
	}

	/**
	 * Overrided in order to check if it's incorrect, and set it
	 * to _min, also fires an event for all the other listeners.
	 */
	public void focusLost(FocusEvent some_event) {
		// Text that is no number, or a number outside the limits, is reset to _min when focus
		// leaves. Listeners are notified in either case.
		if (some_event.getSource() == _txfNumber) {
			try {
				setValue((new Integer(_txfNumber.getText())).intValue());
			} catch (Exception e) {
				_txfNumber.setText("" + _min);
			}
		}
		notifyFocusLostListeners(some_event);
	}

	/**
	 * Fires an event for all the other listeners.
	 */
	public void focusGained(FocusEvent some_event) {
		notifyFocusGainedListeners(some_event);
	}

	/**
	 * Adds a focus listener to the internal listeners list.
	 */
	public void addFocusListener(FocusListener some_listener) {
		// Listeners are kept here instead of passed to the superclass, so they only hear focus
		// events relayed from the text field.
		if (_focusListeners != null && !_focusListeners.contains(some_listener)) {
			_focusListeners.add(some_listener);
		}
	}

	/**
	 * Removes the given listener from the list.
	 * @see #addFocusListener
	 */
	public void removeFocusListener(FocusListener some_listener) {
		_focusListeners.remove(some_listener);
	}

	/**
	 * Adds the given action listener to this component, 
	 * in order for it to be notified when actions are performed on it.
	 */
	public void addActionListener(ActionListener some_listener) {
		// Duplicate listeners are ignored.
		if (!_actionListeners.contains(some_listener)) {
			_actionListeners.add(some_listener);
		}
	}

	/**
	 * Removes the given action listener from this component's listeners list.
	 * @see #addActionListener
	 */
	public void removeActionListener(ActionListener some_listener) {
		_actionListeners.remove(some_listener);
	}
}
