package de.solmevex.remoteconf.gui.blockingtasks;

import java.util.EventListener;

/** In classes implementing this interface, the desired action(s) for the respective task events are implemented **/
public interface BlockingTaskListener extends EventListener {
	/** This method is called when the blocking task succeeds */
	void succeeded(BlockingTaskEvent e);

	/** This method is called when the blocking task fails */
	void failed(BlockingTaskEvent e);
}
