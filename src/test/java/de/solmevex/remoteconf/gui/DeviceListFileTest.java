/*
 * Saves the searched device list to an XML file, removes every device, and loads the file back.
 * While the devices' answers are held, the test checks that the loaded devices start offline.
 * After the answers are released it waits for both devices to come online.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/** Save the device list to a file, remove all, load it back: offline first, online after the search the load starts. */
class DeviceListFileTest
{
	/**
	 * JUnit creates this directory for the test and removes it afterwards.
	 */
	@TempDir
	Path folder;

	@Test
	void savedListLoadsBackAndComesOnline() throws Exception
	{
		// The options after the comma give device1 an IPv6 link-local address with prefix 64,
		// which the saved file must contain.
		List<StandIn> standIns = startDevices("device1,ipv6=fe80::2/64 linklocal", "device2");
		MainWindow window = start();
		search(window);
		File file = folder.resolve("terminals.xml").toFile();

		click(window, "savePersistentButton");
		chooseFile(file);
		waitUntilIdle(window);
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// (?s) lets . match line breaks, and \s* accepts any whitespace between the tags.
		assertTrue(saved.matches("(?s).*<ipv6>\\s*<address>fe80::2</address>\\s*<prefix-length>64</prefix-length>\\s*<mode>linklocal</mode>\\s*</ipv6>.*"), saved);
		assertTrue(saved.contains("<syslocation>Hall 2</syslocation>"), saved);

		click(window, "removeAllButton");
		answer("msg.removeall", JOptionPane.YES_OPTION);
		// Removal runs asynchronously, so the test polls until the list is empty.
		waitFor(() -> DeviceManager.getInstance().getDevices().isEmpty(), "empty list");

		click(window, "loadPersistentButton");
		// The stand-ins hold their answers until the loaded devices have been looked at.
		synchronized (standIns.get(0).getDevice())
		{
			synchronized (standIns.get(1).getDevice())
			{
				chooseFile(file);
				waitFor(() -> DeviceManager.getInstance().getDevices().size() == 2, "loaded devices");
				// While both locks are held, the loaded devices must not yet be up.
				assertFalse(device("00100001").isUp());
				assertFalse(device("00100002").isUp());
			}
		}
		waitUntilIdle(window);
		// With the locks released, the search started by the load brings both devices online.
		assertEquals(IntusDevice.State.ONLINE, device("00100001").getState());
		assertEquals(IntusDevice.State.ONLINE, device("00100002").getState());
	}
}
