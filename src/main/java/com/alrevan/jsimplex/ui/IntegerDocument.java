package com.alrevan.jsimplex.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This document adds an extra check. It only accepts insertions
 * that keep its content an integer that typing can still bring within the given limits.
 */
public class IntegerDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	/**
	 * The minimum value we will allow.
	 */
	protected int _min = Integer.MIN_VALUE;

	/**
	 * The maximum value allowed.
	 */
	protected int _max = Integer.MAX_VALUE;

	/**
	 * Creates an empty IntegerDocument
	 */
	public IntegerDocument() {
		super();
	}

	/**
	 * Creates a new IntegerDocument with the
	 * given limits for the values it can hold.
	 */
	public IntegerDocument(int some_min, int some_max) {
		super();
		_min = some_min;
		_max = some_max;
	}

	/**
	 * Sets the minimum and maximum values this document will hold.
	 */
	public void setLimits(int some_min, int some_max) {
		// Existing text is not checked against the new limits.
		_min = some_min;
		_max = some_max;
	}

	/**
	 * We're overriding this in order to check if the value we're about to add will make this integer less than the min or more than the max.
	 */
	public void insertString(int offset, String some_string, AttributeSet some_set) throws BadLocationException {
		// Only insertions are checked. Removing text can leave the content empty or outside the
		// limits.
		try {
			(new Integer(some_string)).intValue();
			// The whole resulting text is checked. For example, "12" with "3" inserted at 1 gives
			// "132".
			StringBuffer merged_string = new StringBuffer(getText(0, getLength()));
			merged_string.insert(offset, some_string);
			int new_number = (new Integer(merged_string.toString())).intValue();

			// More digits move a number away from zero, so a number short of a limit on its zero
			// side is kept while it is typed; IntegerField resets it when focus leaves.
			if (new_number > _max && new_number >= 0 || new_number < _min && new_number <= 0) {
				// Out-of-range input is dropped silently, with no exception or beep.
				return;
			} else {
				super.insertString(offset, some_string, some_set);
			}
		} catch (NumberFormatException exception) {
			// It's not a number, dude; but a minus sign alone starts one where negatives are allowed.
			if (_min < 0 && getLength() == 0 && "-".equals(some_string)) {
				super.insertString(offset, some_string, some_set);
			}
		}
	}
}
