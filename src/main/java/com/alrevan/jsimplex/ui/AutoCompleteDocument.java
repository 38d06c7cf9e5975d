package com.alrevan.jsimplex.ui;

import com.alrevan.jsimplex.util.SortedVector;

import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class is the law. It makes it so when you type a word
 * out, if it finds it on the list you provided, it will display
 * it and leave the user hitting 'backspace' until the point where
 * the desired word remains.
 * <BR><BR>
 * You can also use the nextKeyWord method to search for the next
 * keyword, according to the internal keyword dictionary.
 * @see #setKeywords
 * @see #nextKeyword
 */
public class AutoCompleteDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	/**
	 * Contains all the adapters that you can have on this document.
	 * @see AutoCompleteAdapter
	 */
	protected Vector _adapters = new Vector();

	/**
	 * The actual keyword dictionary.
	 */
	protected SortedVector _keywords;

	/**
	 * Contains what we consider valid keyword characters.  In
	 * other words, if you start your keyword dictionary with 
	 * "foo," "foofoo" and "foobar," then your keyword characters
	 * are f, o and b in any order.  Case sensitive.
	 */
	protected char[] _validKeywordCharacters;

	/**
	 * Flag which regulates whether auto-complete is enabled or not.
	 */
	protected boolean _autoCompleteKeywordsEnabled = true;

	/**
	 * Creates a new AutoCompleteDocument.
	 */
	public AutoCompleteDocument() {
		super();
	}

	/**
	 * Creates a new AutoCompleteDocument with the given
	 * initial keyword dictionary.
	 */
	public AutoCompleteDocument(Vector some_keywords) {
		super();
		_keywords = new SortedVector(some_keywords);
		_validKeywordCharacters = getValidCharacters(some_keywords);
	}

	/**
	 * Overriden from PlainDocument to simulate the "autocompletion"
	 */
	public void insertString(int offset, String str, AttributeSet attr)
		throws BadLocationException {

		// The text must be inserted before completion runs, because autoCompleteWord reads the
		// word back with getText and that read must include what was just typed.
		super.insertString(offset, str, attr);
		// The result is ignored, so an insertion that matches nothing is kept as typed.
		autoCompleteWord(offset, str, attr);
	}

	/**
	 * Replaces the keyword that ends at the given offset with the
	 * keyword that follows it in the sorted keyword dictionary.
	 *
	 * @param offset The offset at which the current keyword ends.
	 * @return True if we actually found a keyword, false otherwise.
	 */
	public boolean nextKeyword(int offset) throws BadLocationException {
		// When completion is disabled or there is no dictionary, this returns false and the text
		// is left alone.
		if (_autoCompleteKeywordsEnabled && _keywords != null) {
			String word = getCurrentKeyword(offset);
			if (word == null) {
				return false;
			}
			// Only an exact dictionary entry has a neighbour, so a partly typed word yields null
			// here.
			String next_word = getNextWord(word);
			if (next_word == null) {
				return false;
			}

			// This is the start of the word. For example, offset 10 with the word "foo" gives 7,
			// and 3 characters are removed.
			int init_offset = offset - word.length();
			remove(init_offset, (offset - init_offset));
			// This calls super so that the replacement does not trigger completion again.
			super.insertString(init_offset, next_word, null);
			notifyAdapters(init_offset, init_offset + next_word.length());
			return true;
		}
		return false;
	}

	/**
	 * Replaces the keyword that ends at the given offset with the
	 * keyword that precedes it in the sorted keyword dictionary.
	 *
	 * @param offset The offset at which the current keyword ends.
	 * @return True if we actually found a keyword, false otherwise.
	 */
	public boolean previousKeyword(int offset) throws BadLocationException {
		if (_autoCompleteKeywordsEnabled && _keywords != null) {
			String word = getCurrentKeyword(offset);
			if (word == null) {
				return false;
			}
			String previous_word = getPreviousWord(word);
			if (previous_word == null) {
				return false;
			}

			int init_offset = offset - word.length();
			remove(init_offset, (offset - init_offset));
			super.insertString(init_offset, previous_word, null);
			notifyAdapters(init_offset, init_offset + previous_word.length());
			return true;
		}
		return false;
	}

	/**
	 * Gets the current keyword being edited.
	 */
	protected String getCurrentKeyword(int some_offset) throws BadLocationException {
		// Returns the run of valid keyword characters just before some_offset, or null if that run
		// is empty. For example, "a foo" at offset 5 with valid characters {f,o} gives "foo".
		String text = getText(0, some_offset);
		// With no dictionary characters, every character counts as invalid, so the run is always
		// empty and the result is null.
		int last_invalid_char = lastIndexOfNonCharacter(text, _validKeywordCharacters);
		if (last_invalid_char != -1) {
			text = text.substring(last_invalid_char + 1); // ignore all the non--valid stuff
		}

		if (text.length() == 0) {
			return null;
		}
		return text;
	}

	/**
	 * Takes the current piece of text being typed, and if it
	 * matches a given keyword, inserts the rest of the keyword
	 * on the next position and notifies the adapters.
	 * This is how it "autocompletes."
	 */
	protected boolean autoCompleteWord(int offset, String str, AttributeSet attr) throws BadLocationException {
		if (_autoCompleteKeywordsEnabled && str != null && str.length() != 0 && _keywords != null) {
			// Completion looks at the text ending just after the inserted string.
			offset = offset + str.length();
			String text = getText(0, offset);
			int last_invalid_char = lastIndexOfNonCharacter(text, _validKeywordCharacters);
			if (last_invalid_char != -1) {
				text = text.substring(last_invalid_char + 1); // ignore all the non-valid stuff
			}

			if (text.length() == 0) {
				return false;
			}

			// The first dictionary entry with this prefix wins. An exact match returns itself and
			// inserts nothing.
			String match = getStartsWith(text, _keywords);
			if (match == null) {
				return false;
			}
			// The match starts with text, so this cuts off the part already typed. For example,
			// "fo" matching "foobar" inserts "obar".
			String rest_of_match = match.substring(text.length());
			// This calls super so the completed tail is not completed again.
			super.insertString(offset, rest_of_match, attr);
			// The second argument is the end offset, not a length.
			notifyAdapters(offset, offset + rest_of_match.length());

			return true;
		}
		return false;
	}

	/**
	 * Adds the given adapter to the document.
	 */
	public void addAdapter(AutoCompleteAdapter some_adapter) {
		_adapters.add(some_adapter);
	}

	/**
	 * Removes the given adapter to the document.
	 */
	public void removeAdapter(AutoCompleteAdapter some_adapter) {
		_adapters.remove(some_adapter);
	}

	/**
	 * Notifies all the registered listeners that a string was inserted.
	 */
	protected void notifyAdapters(int start, int end) {
		for (int i = 0; i < _adapters.size(); i++) {
			((AutoCompleteAdapter) _adapters.get(i)).insertString(start, end);
		}
	}

	/**
	 * Returns the element on the given vector that begins with
	 * some_prefix.
	 */
	protected String getStartsWith(String some_prefix, Vector some_elements) {
	 	// Non-String elements are skipped rather than rejected.
	 	for (int i = 0; i < some_elements.size(); i++) {
			Object o = some_elements.get(i);
			if (o instanceof String) {
				String s = (String) o;
				if (s.startsWith(some_prefix)) {
					return s;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the next keyword from the current word.
	 */
	protected String getNextWord(String some_word) {
		// The lookup needs an exact entry. The last entry has no next word, so null comes back.
		if (_keywords.contains(some_word) && _keywords.indexOf(some_word) != (_keywords.size() - 1)) {
			return (String) _keywords.get(_keywords.indexOf(some_word) + 1);
		}
		return null;
	}

	/**
	 * Returns the previous keyword from the current word.
	 */
	protected String getPreviousWord(String some_word) {
		// The first entry has no previous word, so null comes back.
		if (_keywords.contains(some_word) && _keywords.indexOf(some_word) != 0) {
			return (String) _keywords.get(_keywords.indexOf(some_word) - 1);
		}
		return null;
	}

	/**
	 * Returns the index inside some_string of the last character that 
	 * is not valid.  Valid characters are defined in some_valid_characters.
	 * @param some_string The actual string.
	 * @param some_valid_characters A char[] with all the valid characters.
	 * @return The index in some_string that holds the last non valid character.
	 */
	protected int lastIndexOfNonCharacter(String some_string, char[] some_valid_characters) {
		StringBuffer buffer = new StringBuffer(some_string);

		// An empty string gives -1 straight away.
		int index = buffer.length() - 1;
		if (index < 0) {
			return index; // empty string, nothing to look at
		}
		// Scans backwards while characters are valid. The result is -1 when every character is
		// valid, so callers keep the whole string.
		while (arrayContains(some_valid_characters, buffer.charAt(index))) {
			index--;

			if (index < 0) {	// we got to the beginning without finding anything new.
				break;
			}
		}
		return index;
	}

	/**
	 * sets the keyword dictionary for this document.
	 */
	public void setKeywords(Vector some_keywords) {
		// The dictionary is replaced, not merged. Valid characters come from the given vector as
		// passed.
		_keywords = new SortedVector(some_keywords);
		_validKeywordCharacters = getValidCharacters(some_keywords);
	}

	/**
	 * Sets the auto complete feature on/off according to
	 * the given flag.
	 */
	public void setAutoCompleteEnabled(boolean flag) {
		_autoCompleteKeywordsEnabled = flag;
	}

	/**
	 * Returns whether auto complete is enabled.
	 */
	public boolean isAutoCompleteEnabled() {
		return _autoCompleteKeywordsEnabled;
	}

	/**
	 * Returns wheter some_array contains some_char or not.
	 */
	protected boolean arrayContains(char[] some_array, char some_char) {
		if (some_array == null) {
			return false; // nothing can contain anything that way.
		}

		for (int i = 0; i < some_array.length; i++) {
			if (some_array[i] == some_char) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a char[] with all the possible valid characters on the
	 * given vector.
	 * @param some_elements The list of elements that define which
	 *                      characters are valid.
	 * @return A char[] with the valid characters inside some_elements.
	 */
	protected char[] getValidCharacters(Vector some_elements) {
		if (some_elements == null) {
			return null;
		}

		Vector valid_chars = new Vector();
		for (int i = 0; i < some_elements.size(); i++) {
			// Elements are cast to String, so a non-String element throws ClassCastException here.
			StringBuffer buffer = new StringBuffer((String) some_elements.get(i));	
			for (int j = 0; j < buffer.length(); j++) {
				Character c = new Character(buffer.charAt(j));
				// Duplicates are dropped and first-seen order is kept. For example, "foo" and
				// "bar" give f, o, b, a, r.
				if (!valid_chars.contains(c)) {
					valid_chars.add(c);
				}
			}
		}

		char[] return_value = new char[valid_chars.size()];
		for (int i = 0; i < valid_chars.size(); i++) {
			return_value[i] = ((Character) valid_chars.get(i)).charValue();
		}
		return return_value;
	}
}
