/*
 * Draws the cells of the device tree. A device node gets an icon, and an HTML tooltip holding a
 * status text and image, both chosen from whether the device is virtual, its connection state,
 * whether it is broadcast-only, whether it is in commissioning, and its auth level. Other nodes
 * get an icon chosen by their type. Each icon path constant serves twice: it loads an ImageIcon
 * once when the class loads, and it supplies the tooltip's image URL. The single component is
 * reused for every cell, so each call starts from the superclass's defaults and then sets icon,
 * colour and tooltip again.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.beans.sysinfo.SysinfoDevice;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoLbus;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoPort;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class DeviceTreeRenderer extends DefaultTreeCellRenderer {
	/**
	 * These are classpath resource paths. Each one is passed to Resources.getIcon for the icon
	 * fields below and to Resources.getUrl when a tooltip is built.
	 */
	private static final String ICON_ROOT = "/img/data16x16.png";
	private static final String ICON_UP = "/img/up16x16.png";
	private static final String ICON_UP1 = "/img/authlevelone16x16.png";
	private static final String ICON_UP2 = "/img/authleveltwo16x16.png";
	private static final String ICON_UP3 = "/img/authlevelthree16x16.png";
	private static final String ICON_NCUP = "/img/nc_up16x16.png";
	private static final String ICON_NCUP1 = "/img/nc_authlevelone16x16.png";
	private static final String ICON_NCUP2 = "/img/nc_authleveltwo16x16.png";
	private static final String ICON_NCUP3 = "/img/nc_authlevelthree16x16.png";
	private static final String ICON_DOWN = "/img/down16x16.png";
	private static final String ICON_MAYBEOFFLINE = "/img/maybeoffline16x16.png";
	private static final String ICON_REBOOT = "/img/reboot16x16.png";
	private static final String ICON_BROADCASTONLY = "/img/bconly16x16.png";
	private static final String ICON_VIRTUAL = "/img/virtual16x16.png";
	private static final String ICON_MODELNODE = "/img/modelnode16x16.png";
	private static final String ICON_READER = "/img/reader16x16.png";
	private static final String ICON_LBUS = "/img/lbus16x16.png";
	private static final String ICON_PORT = "/img/slot16x16.png";
	private static final ImageIcon iconRoot = Resources.getIcon(ICON_ROOT);
	private static final ImageIcon iconUp = Resources.getIcon(ICON_UP);
	private static final ImageIcon iconUp1 = Resources.getIcon(ICON_UP1);
	private static final ImageIcon iconUp2 = Resources.getIcon(ICON_UP2);
	private static final ImageIcon iconUp3 = Resources.getIcon(ICON_UP3);
	private static final ImageIcon iconNcUp = Resources.getIcon(ICON_NCUP);
	private static final ImageIcon iconNcUp1 = Resources.getIcon(ICON_NCUP1);
	private static final ImageIcon iconNcUp2 = Resources.getIcon(ICON_NCUP2);
	private static final ImageIcon iconNcUp3 = Resources.getIcon(ICON_NCUP3);
	private static final ImageIcon iconDown = Resources.getIcon(ICON_DOWN);
	private static final ImageIcon iconMaybeOffline = Resources.getIcon(ICON_MAYBEOFFLINE);
	private static final ImageIcon iconReboot = Resources.getIcon(ICON_REBOOT);
	private static final ImageIcon iconBroadcastOnly = Resources.getIcon(ICON_BROADCASTONLY);
	private static final ImageIcon iconVirtual = Resources.getIcon(ICON_VIRTUAL);
	private static final ImageIcon iconModelNode = Resources.getIcon(ICON_MODELNODE);
	private static final ImageIcon iconReader = Resources.getIcon(ICON_READER);
	private static final ImageIcon iconLBus = Resources.getIcon(ICON_LBUS);
	private static final ImageIcon iconPort = Resources.getIcon(ICON_PORT);

	/**
	 * The tooltip shows the device's tooltip text on one line and, beneath it, a one-row table
	 * holding the status image and the status text. The resource URL is embedded as its string
	 * form in the img src.
	 */
	private static String buildTooltip(String pIconPath, String pDeviceName, String pTextValue) {
		URL url = Resources.getUrl(pIconPath);
		return "<html>" + pDeviceName
				+ "<table><tr><td><img src='" + url + "' align='middle'></td><td>" + pTextValue
				+ "</td></tr></table></html>";
	}

	@Override
	public Component getTreeCellRendererComponent(JTree pTree, Object pNode, boolean pSelected, boolean pExpanded, boolean pBLeaf, int pRow, boolean pBHasFocus) {
		// The superclass sets the text from the tree's convertValueToText, the default icon and
		// the colours for the selection state. The code below only overrides these, and the next
		// call resets the red colour and the " *" marker.
		super.getTreeCellRendererComponent(pTree, pNode, pSelected, pExpanded, pBLeaf, pRow, pBHasFocus);
		if (pNode instanceof IntusDevice) {
			IntusDevice device = (IntusDevice)pNode;
			// Both values stay null when the state matches none of the cases below.
			String status = null;
			String statusIcon = null;
			// A virtual device skips the state switch entirely and always shows the virtual icon
			// and status.
			if (!device.isVirtual()) {
				switch (device.getState()) {
				case MAYBE_OFFLINE:
					setIcon(iconMaybeOffline);
					statusIcon = ICON_MAYBEOFFLINE;
					status = TextManager.get("terminal.status.maybe-offline");
					break;
				case MAYBE_OFFLINE_REBOOTING:
					setIcon(iconReboot);
					statusIcon = ICON_REBOOT;
					status = TextManager.get("terminal.status.maybe-offline-rebooting");
					break;
				case OFFLINE:
					setIcon(iconDown);
					statusIcon = ICON_DOWN;
					status = TextManager.get("terminal.status.offline");
					break;
				case ONLINE:
					// A broadcast-only online device gets a single icon, whatever its auth level
					// or commissioning state.
					if (!device.isBroadcastOnly()) {
						// In commissioning the tree icon is the nc_ variant for the auth level,
						// but the tooltip image is always the plain nc_up icon. Example: a SETUP2
						// device shows iconNcUp2 in the tree and ICON_NCUP in its tooltip.
						if (device.isStateForCommissioning()) {
							switch (device.getAuthLevel()) {
							case SETUP1:
								setIcon(iconNcUp1);
								break;
							case SETUP2:
								setIcon(iconNcUp2);
								break;
							case SETUP3:
								setIcon(iconNcUp3);
								break;
							case UNAUTHENTICATED:
								setIcon(iconNcUp);
								break;
							default:
								setIcon(iconNcUp);
								break;
							}
							statusIcon = ICON_NCUP;
							status = TextManager.get("terminal.status.nc_online");
						} else {
							// The mapping is the same as above without the nc_ prefix;
							// UNAUTHENTICATED and any other level share the plain up icon.
							switch (device.getAuthLevel()) {
							case SETUP1:
								setIcon(iconUp1);
								break;
							case SETUP2:
								setIcon(iconUp2);
								break;
							case SETUP3:
								setIcon(iconUp3);
								break;
							case UNAUTHENTICATED:
								setIcon(iconUp);
								break;
							default:
								setIcon(iconUp);
								break;
							}
							statusIcon = ICON_UP;
							status = TextManager.get("terminal.status.online");
						}
					} else {
						setIcon(iconBroadcastOnly);
						statusIcon = ICON_BROADCASTONLY;
						status = TextManager.get("terminal.status.broadcastonly");
					}
					break;
				case REBOOTING:
					setIcon(iconReboot);
					statusIcon = ICON_REBOOT;
					status = TextManager.get("terminal.status.rebooting");
					break;
				default:
					break;
				}
			} else {
				setIcon(iconVirtual);
				statusIcon = ICON_VIRTUAL;
				status = TextManager.get("terminal.status.virtual");
			}
			// A modified device is drawn in red with " *" appended to the text the superclass set.
			if (device.isModified()) {
				setForeground(Color.RED);
				setText(getText() + " *");
			}
			setToolTipText(buildTooltip(statusIcon, device.getToolTipText(), status));
		} else {
			// The tooltip is cleared because the component is shared and could still carry the
			// previous device's tooltip.
			setToolTipText(null);
			// The root is matched by identity and checked first, so it gets the root icon even if
			// it is a String. Node types not listed keep the superclass's default icon.
			if (pNode == pTree.getModel().getRoot())
				setIcon(iconRoot);
			else if (pNode instanceof String)
				setIcon(iconModelNode);
			else if (pNode instanceof SysinfoLbus)
				setIcon(iconLBus);
			else if (pNode instanceof SysinfoPort)
				setIcon(iconPort);
			else if (pNode instanceof SysinfoDevice)
				setIcon(iconReader);
		}
		return this;
	}
}
