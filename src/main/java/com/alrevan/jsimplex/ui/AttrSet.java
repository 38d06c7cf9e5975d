package com.alrevan.jsimplex.ui;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Set of attribute names stored as both key and value. Duplicates collapse, order is unspecified,
 * and Hashtable rejects a null name with NullPointerException.
 */
public class AttrSet {
  protected Hashtable _attribs = new Hashtable();

  /**
   * Add an attribute to the set.
   * 
   * @param name
   *          - String - the name of the attribute
   * @return String - the previous entry for this name, or null.
   */
  public String addAttr(String name) {
    // Returns the name when it was already present, or null when newly added.
    return (String) _attribs.put(name, name);
  }

  /**
   * Remove an attribute from the set.
   * 
   * @param name
   *          - String - the name of the attribute
   */
  public void removeAttr(String name) {
    _attribs.remove(name);
  }

  /**
   * Get an enumeration of all attributes.
   * 
   * @return Enumeration - an enumeration
   * @see java.util.Enumeration
   */
  public Enumeration getAttrs() {
    return _attribs.keys();
  }

  /**
   * How many attributes are in this set.
   * 
   * @return int
   */
  public int size() {
    return _attribs.size();
  }
}
