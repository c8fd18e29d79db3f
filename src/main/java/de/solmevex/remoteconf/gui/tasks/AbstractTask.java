package de.solmevex.remoteconf.gui.tasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MainWindow;

/**
 * Abstrakte Basisklasse für Tasks
 */
public abstract class AbstractTask implements Runnable {
	
	/** Liefert einen Verweis auf das MainWindow */
	protected final static MainWindow getMainWindow() { return IntusRemoteConf.getMainWindow(); }

}
