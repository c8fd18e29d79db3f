package de.solmevex.remoteconf.beans.lba;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the lbus.action file sent to the device: a version attribute and the actions as
 * repeated action elements.
 */
@XmlRootElement(name = "lbusaction")
@XmlType(propOrder = { "action" })
public class LBusAction {
	private static final String CMD_MULTI = "multi";

	private String version;
	// Starts empty, so callers may add actions to getAction() right away.
	private List<Action> action = new ArrayList<>();

	@XmlAttribute
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the live list; changes made by callers change this bean.
	 */
	public List<Action> getAction() {
		return action;
	}

	public void setAction(List<Action> action) {
		this.action = action;
	}

	/**
	 * The command of the only action, or "multi" when the list holds any other number of
	 * actions.
	 */
	@XmlTransient
	public String getActionCommand() {
		if (action != null && action.size() == 1) {
			return action.get(0).getCommand();
		}
		return CMD_MULTI;
	}
}
