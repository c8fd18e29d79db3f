package de.solmevex.remoteconf.gui.taskpanes;

import javax.swing.JLabel;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.painter.MattePainter;

/**
 * Container für Taskpanes, dessen Hintergrund dem eines Labels entspricht
 */
public class MyTaskPaneContainer extends JXTaskPaneContainer {

	static {
		// This is registered globally when the class loads, so every JXTaskPaneContainer created
		// afterwards paints the label background.
		UIManager.put("TaskPaneContainer.backgroundPainter", new MattePainter(new JLabel().getBackground()));
	}

}
