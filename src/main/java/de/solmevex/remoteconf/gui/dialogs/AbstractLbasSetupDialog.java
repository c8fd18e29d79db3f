package de.solmevex.remoteconf.gui.dialogs;

import de.solmevex.remoteconf.beans.lba.Action;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * Super class for all GUIs creating LBAS actions		
 *
 */
public abstract class AbstractLbasSetupDialog extends AbstractDialog {
	
	AbstractLbasSetupDialog(Window owner, String title,
			String encodedColumnSpecs, String encodedRowSpecs,
			String buttonOkString) {
		super(owner, title, encodedColumnSpecs, encodedRowSpecs, buttonOkString);
	}
	
	/**
	 * Convenience method returning a new action list filled with
	 * actions created by this dialog.
	 * @return action list filled with actions
	 */
	public List<Action> getActionList(){
		// Returns a fresh list on each call, so the caller owns it.
		List<Action> actionlist = new ArrayList<>();
		addAction(actionlist);
		return actionlist;
	}
	
	/**
	 * Same as {@code addAction(actionlist, actionlist.size())}.
	 * @param actionlist the action list to add to
	 */
	public void addAction(List<Action> actionlist) {
		// Index size() appends at the end, which List.add(index, e) allows.
		addAction(actionlist, actionlist.size());
	}

	/**
	 * Adds an action which was parametrized by the GUI to the given action list at
	 * a specified index.
	 * @param actionlist the action list to add to
	 * @param index the position where to add
	 */
	protected abstract void addAction(List<Action> actionlist, int index);
}
