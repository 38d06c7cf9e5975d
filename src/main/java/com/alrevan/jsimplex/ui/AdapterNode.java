package com.alrevan.jsimplex.ui;

import org.w3c.dom.Node;

/**
 * An AdapterNode represents an object in the JTree. The JTree displays nodes of
 * Node objects, we wish to display a more abstract TreeNode. Hence
 * AdapterNodes.
 */
public class AdapterNode {
  // We wish to display a tree of DOM Nodes, and a Node is an
  // arbitrary data type, not a high level idea of a tree node.
  // Therefore, we wrap the Node in an AdapterNode that the
  // JTree can display, and the TreeTableModel which extends TreeModel
  // can provide information about.
  protected Node _domNode;
  /**
   * Set only for nodes that child() takes from the attribute map.
   */
  protected boolean _isAttr = false;

  /**
   * Construct an AdapterNode with the DOM node.
   */
  public AdapterNode(Node node) {
    _domNode = node;
  }

  /**
   * Construct an AdapterNode with the DOM node and isAttr boolean
   */
  public AdapterNode(Node node, boolean isAttribute) {
    this(node);
    _isAttr = isAttribute;
  }

  /**
   * Returns a string that displays and identifies this object's properties.
   **/
  public String toString() {
    if (_domNode == null) {
      return "null";
    }

    String s = _domNode.getNodeName();
    // Element "/name", document ".", attribute "name=value", processing instruction "?target".
    // Other nodes show their trimmed value, so text "  hi \n" shows "hi"; with no value they show
    // "(empty)".
    if (_domNode.getNodeType() == Node.ELEMENT_NODE) {
      s = "/" + _domNode.getNodeName();
    } else if (_domNode.getNodeType() == Node.DOCUMENT_NODE) {
      s = ".";
    } else if (_domNode.getNodeType() == Node.ATTRIBUTE_NODE) {
      s = _domNode.getNodeName() + "=" + _domNode.getNodeValue();
    } else if (_domNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
      s = "?" + _domNode.getNodeName();
    } else if (_domNode.getNodeValue() != null) {
      s = _domNode.getNodeValue().trim();
    } else {
      s = "(empty)";
    }
    return s;
  }

  /**
   * Search for a particular descendent, specified by the DOM node, under this
   * node.
   * 
   * @param child
   *          - an AdapterNode
   */
  public int index(AdapterNode child) {
    // Compares wrapped DOM nodes by identity, because child() builds a new AdapterNode on every
    // call. Returns -1 when no child matches.
    int count = childCount();
    for (int i = 0; i < count; i++) {
      AdapterNode n = this.child(i);
      if (child._domNode == n._domNode) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns the ith descendent of this node in the tree.
   * 
   * @param index
   *          - an int - The index to search for
   */
  public AdapterNode child(int index) {
    if (_domNode == null) {
      return null;
    }
    // Attributes come first, then children. With 2 attributes and 3 children, 0–1 are attributes
    // and 2–4 are child nodes 0–2.
    if (index < getAttrCount()) {
      return new AdapterNode(_domNode.getAttributes().item(index), true);
    }
    int cIndex = index - getAttrCount();
    return new AdapterNode(_domNode.getChildNodes().item(cIndex));
  }

  /**
   * Returns the number of attributes and children of this node.
   * 
   * @return int
   */
  public int childCount() {
    if (_domNode == null) {
      return 0;
    }
    return getAttrCount() + getChildCount();
  }

  /**
   * Whether this node wraps an attribute.
   * 
   * @return boolean
   */
  public boolean isAttributeNode() {
    return _isAttr;
  }

  /**
   * Returns the attribute count of this node in the tree.
   * 
   * @return int
   */
  protected int getAttrCount() {
    // The DOM returns null attributes for non-element nodes, which count as 0 here.
    if (_domNode == null || _domNode.getAttributes() == null) {
      return 0;
    }
    return _domNode.getAttributes().getLength();
  }

  /**
   * Returns the child count of this node in the tree.
   * 
   * @return int
   */
  protected int getChildCount() {
    if (_domNode == null || _domNode.getChildNodes() == null) {
      return 0;
    }
    return _domNode.getChildNodes().getLength();
  }

}
