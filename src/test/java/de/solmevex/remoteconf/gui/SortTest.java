package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.panels.SortPanel;
import de.solmevex.remoteconf.gui.tree.DeviceTree;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

/** The sort panel orders the devices of the tree by host name, IPv4, location or serial, either way. */
class SortTest
{
	@Test
	void sortPanelReordersTheTree() throws Exception
	{
		// Host name and location put device 2 first, IPv4 and serial device 1.
		startDevices("device1,hostname=zeta", "device2,location=Annex");
		MainWindow window = start();
		search(window);
		SortPanel panel = find(window.getContentPane(), SortPanel.class);
		JComboBox<?> criterion = find(panel, JComboBox.class);

		// Each choice changes the order: IPv4, location, serial, host name (all ascending).
		int[] choices = { 1, 2, 3, 0 };
		String[] first = { "00100001", "00100002", "00100001", "00100002" };
		for (int i = 0; i < choices.length; i++)
		{
			int choice = choices[i];
			onEdt(() -> {
				criterion.setSelectedIndex(choice);
				return null;
			});
			expectFirst(window, first[i]);
		}
		later(((JButton) field(panel, "order"))::doClick);
		expectFirst(window, "00100001");
	}

	/** Waits until the tree shows the device with the given serial first. */
	private static void expectFirst(MainWindow window, String serial) throws Exception
	{
		waitFor(() -> onEdt(() -> {
			TreeModel model = find(window.getContentPane(), DeviceTree.class).getModel();
			Object modelNode = model.getChild(model.getRoot(), 0);
			return serial.equals(((IntusDevice) model.getChild(modelNode, 0)).getSerial());
		}), serial + " first");
	}
}
