/*
 * Empty panel subclass with no components or behavior of its own.
 */
package com.alrevan.jsimplex.ui;

import javax.swing.JPanel;

public class OptionsPanel2 extends JPanel {
	private static final long	serialVersionUID	= 1L;
}
