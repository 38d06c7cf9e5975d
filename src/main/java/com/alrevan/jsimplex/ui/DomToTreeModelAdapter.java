package com.alrevan.jsimplex.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import resources.ResourceAnchor;

/**
 * This class is the TreeModel which is used to display an XML
 * document as a tree. If there is no document, the root is an
 * error message instead.
 */
public class DomToTreeModelAdapter implements TreeModel {

	/**
	 * The document we have at the moment
	 */
	private Document _document;

	/**
	 * We have listeners that listen at us, waiting for us
	 * to change one thing or another.
	 */
	private Vector _listenerList = new Vector();

	/**
	 * Empty constructor
	 */
	public DomToTreeModelAdapter() {
		super();
	}

	/**
	 * Makes this adapter work around the given document.
	 */
	public DomToTreeModelAdapter(Document some_document) {
		super();
		_document = some_document;
		// Pruning changes the given document in place.
		cleanDocument(_document);
	}

	/**
	 * Sets the new document to work around.
	 */
	public void setDocument(Document some_document) {
		_document = some_document;
		// No event is fired here, so the caller must call fireTreeStructureChanged for open views
		// to refresh.
		cleanDocument(_document);
	}

	/**
	 * Implementation of TreeModel
	 */
	public Object getRoot() {
		if (_document == null) {
			// With no document the root is a plain String. isLeaf and getChildCount then treat it
			// as an empty leaf.
			return ResourceAnchor.text("error.document") + " " + ResourceAnchor.text("error.not_well_formed");
		}
		// A new node object is returned on each call.
		return new AdapterNode(_document);
	}
	
	/**
	 * Implementation of TreeModel
	 */
	public boolean isLeaf(Object some_node) {
		// Anything that is not an AdapterNode, such as the error String, is a leaf.
		if ((some_node instanceof AdapterNode) && (((AdapterNode) some_node).childCount() > 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Implementation of TreeModel
	 */
	public int getChildCount(Object some_node) {
		if (some_node instanceof AdapterNode) {
			return ((AdapterNode) some_node).childCount();
		}
		return 0;
	}

	/**
	 * Implementation of TreeModel
	 */
	public Object getChild(Object some_parent, int some_index) {
		// This casts without checking. A String root reports no children, so nothing should ask it
		// for one.
		return ((AdapterNode) some_parent).child(some_index);
	}

	/**
	 * Implementation of TreeModel
	 */
	public int getIndexOfChild(Object some_parent, Object some_child) {
		return ((AdapterNode) some_parent).index((AdapterNode) some_child);
	}
	
	/**
	 * Implementation of TreeModel
	 */
	public void valueForPathChanged(TreePath some_path, Object some_new_value) {
		// Edits from the view are ignored and no event is fired.
		return;
	}


	// Event handling support.
	/**
	 * Append a tree model listener to the list.
	 */
	public void addTreeModelListener(TreeModelListener some_listener) {
		// Null and duplicate listeners are ignored, so each listener is told at most once per
		// event.
		if (some_listener != null && !_listenerList.contains(some_listener)) {
			_listenerList.addElement(some_listener);
		}
	}
	
	/**
	 * Remove a tree model listener from the list.
	 */
	public void removeTreeModelListener(TreeModelListener some_listener) {
		if (some_listener != null) {
			_listenerList.removeElement(some_listener);
		}
	}
	
	/**
	 * The fire methods notify listeners in the order they were registered.
	 */
	public void fireTreeNodesChanged(TreeModelEvent some_event) {
	  Enumeration listeners_enumeration = _listenerList.elements();
	  while (listeners_enumeration.hasMoreElements()) {
		TreeModelListener listener = (TreeModelListener) listeners_enumeration.nextElement();
		listener.treeNodesChanged(some_event);
	  }
	}
	
	public void fireTreeNodesInserted(TreeModelEvent some_event) {
	  Enumeration listeners_enumeration = _listenerList.elements();
	  while (listeners_enumeration.hasMoreElements()) {
		TreeModelListener listener = (TreeModelListener) listeners_enumeration.nextElement();
		listener.treeNodesInserted(some_event);
	  }
	}
	
	public void fireTreeNodesRemoved(TreeModelEvent some_event) {
	  Enumeration listeners_enumeration = _listenerList.elements();
	  while (listeners_enumeration.hasMoreElements()) {
		TreeModelListener listener = (TreeModelListener) listeners_enumeration.nextElement();
		listener.treeNodesRemoved(some_event);
	  }
	}
	
	public void fireTreeStructureChanged(TreeModelEvent some_event) {
	  Enumeration listeners_enumeration = _listenerList.elements();
	  while (listeners_enumeration.hasMoreElements()) {
		TreeModelListener listener = (TreeModelListener) listeners_enumeration.nextElement();
		listener.treeStructureChanged(some_event);
	  }
	}

	/**
	 * This will make your trees much more pretty if
	 * all pureness is removed from them. So "pure"
	 * whitespaces will be taken out.
	 */
	protected void cleanDocument(Document some_document) {
		if (some_document != null) {
			prune(some_document);
		}
	}

	/**
	 * Recursively removes the whitespace-only text nodes.
	 */
	protected void prune(Node some_node) {
	   NodeList children_list = some_node.getChildNodes();

	   // The loop runs backwards because the child list is live. Removing a node shifts only the
	   // indexes already visited.
	   for (int i = children_list.getLength() - 1; i >= 0; i--) {
	      Node child = children_list.item(i);
		  if (child == null) {
		  	some_node.removeChild(child);
		  } else {
		      if (child.getNodeType() == Node.TEXT_NODE) {
			     String value = child.getNodeValue();
				 if (value == null) {
				 	some_node.removeChild(child);
				 } else if (value.trim().length() == 0) {
			        some_node.removeChild(child);
				 }
			  }
		      prune(child);
	      }
	   }
	}
}
