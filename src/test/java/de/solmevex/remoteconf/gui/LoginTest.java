/*
 * Tests login and logout against two devices that share one maintenance group, in a fixed order on
 * one shared window. The first test logs in level by level and checks the device's auth level, its
 * tree icon and which ribbon buttons are enabled at each level. Later tests rely on that state:
 * the reader details need the logged-in first device, and the last test holds the first device's
 * connection-manager monitor so that a queued Connect task blocks. That lets it check that the
 * window still counts the task for its device.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.TcpLinkSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData.User;
import de.solmevex.remoteconf.gui.blockingtasks.Connect;
import de.solmevex.remoteconf.gui.panels.SysinfoDevicePanel;
import de.solmevex.remoteconf.gui.tree.DeviceTree;
import de.solmevex.remoteconf.tools.TextManager;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Login level by level, the readers of a logged-in device, login to both devices at once, logout, a starting task keeping its device. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest
{
	private static MainWindow window;
	private static IntusDevice one;
	private static IntusDevice two;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// one dialog gives both devices the same maintenance group
		startDevices("device1", "device2,maintenance-group=0");
		window = start();
		search(window);
		// waitFor returns the found device, so the fields hold the same objects that the program
		// shows in its tree.
		one = waitFor(() -> device("00100001"), "device 1");
		two = waitFor(() -> device("00100002"), "device 2");
	}

	/**
	 * The button is found by its field name in the window, and the test polls because enabling
	 * follows the login asynchronously.
	 */
	private static void awaitEnabled(String field, boolean enabled) throws Exception
	{
		waitFor(() -> button(window, field).isEnabled() == enabled, field + (enabled ? " enabled" : " disabled"));
	}

	/**
	 * The icon is compared by its file name as the tree renders it for the device.
	 */
	private static void awaitIcon(IntusDevice device, String icon) throws Exception
	{
		waitFor(() -> icon.equals(treeIcon(window, device)), icon);
	}

	@Test
	@Order(1)
	void loginStepsUpLevelByLevelAndAWrongPasswordFails() throws Exception
	{
		// as a user who takes a moment: the feature list was read and the idle connection closed
		waitFor(() -> one.getFeatures().isInventoryV2Capable() && !one.getConnMan().isConnected(), "idle connection closed");
		select(window, one);
		// A wrong password at level 1 must leave the device unauthenticated, with the plain "up"
		// icon and reboot still disabled.
		login(window, 1, "not-the-password");
		answer("msg.loginfailed", JOptionPane.OK_OPTION);
		waitUntilIdle(window);
		assertEquals(User.UNAUTHENTICATED, one.getAuthLevel());
		awaitIcon(one, "up16x16.png");
		awaitEnabled("rebootButton", false);

		// Each level enables that level's buttons and leaves the next level's disabled: reboot at
		// 1, firmware update and mask at 2, login upload at 3. At 3 the login button itself is
		// disabled.
		login(window, 1, "setup1pwd");
		waitUntilIdle(window);
		awaitIcon(one, "authlevelone16x16.png");
		awaitEnabled("rebootButton", true);
		awaitEnabled("fwUpdateButton", false);

		login(window, 2, "setup2pwd");
		waitUntilIdle(window);
		awaitIcon(one, "authleveltwo16x16.png");
		awaitEnabled("fwUpdateButton", true);
		awaitEnabled("maskButton", true);
		awaitEnabled("loginUploadButton", false);

		login(window, 3, "setup3pwd");
		waitUntilIdle(window);
		awaitIcon(one, "authlevelthree16x16.png");
		awaitEnabled("loginUploadButton", true);
		awaitEnabled("loginButton", false);
	}

	@Test
	@Order(2)
	void readersFromSysinfoAppearUnderTheDeviceWithTheirDetails() throws Exception
	{
		DeviceTree tree = find(window.getContentPane(), DeviceTree.class);
		TreeModel model = tree.getModel();
		// The tree shape expected is one LBus under the device, two ports under the LBus, two
		// children under the first port and a reader as the first child of the second port.
		waitFor(() -> model.getChildCount(one) == 1, "LBus under the device");
		Object lbus = model.getChild(one, 0);
		assertEquals(2, model.getChildCount(lbus));
		Object portB = model.getChild(lbus, 1);
		assertEquals(2, model.getChildCount(model.getChild(lbus, 0)));
		Object reader = model.getChild(portB, 0);
		onEdt(() -> {
			// The selection path has to repeat the whole chain from the root, including the model
			// string between the root and the device.
			tree.setSelectionPath(new TreePath(new Object[] { model.getRoot(), one.getDeviceInfo().getModel(), one, lbus, portB, reader }));
			return null;
		});
		SysinfoDevicePanel panel = find(window.getContentPane(), SysinfoDevicePanel.class);
		waitFor(panel::isShowing, "reader details");
		String page = onEdt(() -> find(panel, JEditorPane.class).getText());
		// The reader's label, description, version and hardware text must all appear in the
		// details page.
		for (String shown : new String[] { TextManager.get("lbus.reader", "9"), "Desk reader", "1.8.0", "P-2040 rev 1" })
		{
			assertTrue(page.contains(shown), shown);
		}
	}

	@Test
	@Order(3)
	void loginToBothDevicesAtOnceThenLogoutOfBoth() throws Exception
	{
		// With both devices selected, a single login dialog must raise both to SETUP1, which works
		// only because both share the maintenance group.
		select(window, one, two);
		login(window, 1, "setup1pwd");
		waitFor(() -> one.getAuthLevel() == User.SETUP1 && two.getAuthLevel() == User.SETUP1, "both at setup1");
		awaitIcon(two, "authlevelone16x16.png");

		click(window, "logoutButton");
		waitFor(() -> one.getAuthLevel() == User.UNAUTHENTICATED && two.getAuthLevel() == User.UNAUTHENTICATED, "logout");
		awaitIcon(one, "up16x16.png");
		awaitIcon(two, "up16x16.png");
		// Once no selected device is logged in, logout is disabled again.
		awaitEnabled("logoutButton", false);
	}

	/** A task taken from the queue still counts for its device until it has run: an idle connection is not closed before the task has queued its work. */
	@Test
	@Order(4)
	void aTaskBeingStartedStillCountsForItsDevice() throws Exception
	{
		BlockingTaskManager manager = field(window, "blockingTaskManager");
		// Holding the connection manager's monitor keeps the Connect task from getting any
		// further, so the check below runs while the task is started but has not yet finished.
		synchronized (one.getConnMan())
		{
			manager.queueTask(new Connect(one), false);
			waitFor(() -> blockedOn(manager, one.getConnMan()), "the connect task to wait for the link");
			// The window must still count the task for the device at this point, and hasTasks is
			// the check that decides whether the idle connection may be closed.
			assertTrue(window.hasTasks(one));
		}
		// Leaving the synchronized block lets the task go on, and the wait for idle keeps it from
		// running into the next test.
		waitUntilIdle(window);
	}
}
