/*
 * Common Swing base type for panels shown in the content area.
 */
package de.solmevex.remoteconf.gui.panels;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class AbstractContentAreaPanel extends JPanel {

}
