/*
 * Tests the flex configuration of a logged-in device through its tree and cards. A first test
 * walks the tree depth first, keeps the first path of each node class, and checks that selecting
 * that node shows the card named after its class. It then runs four card actions with run, which
 * selects a node, clicks the showing button, answers the dialogs and waits for the reloaded tree.
 * The refusal test overwrites the configuration file of the second device before each open, and a
 * last test checks one shared reader card directly. All three tests share one window, which
 * @BeforeAll logs in once.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.ReaderActionSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.dialogs.FlexChooseHardwareAdressDialog;
import de.solmevex.remoteconf.gui.panels.FlexConfigPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.FreeFlexReaderPanel;
import de.solmevex.remoteconf.gui.tree.FlexTree;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexDev;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexGW;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FreeFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLReader;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Flex configuration: the whole tree with its cards, then base address, service mode, teach and delete. */
class FlexConfigurationTest
{
	/**
	 * GATEWAY_1 is the gateway that the taught reader must end up under, and GATEWAY_2 is the
	 * gateway whose base address and service mode are changed.
	 */
	private static final String GATEWAY_1 = "A1B2C3D4";
	private static final String GATEWAY_2 = "B5C6D7E8";

	/**
	 * The window is static and is shared by every test of the class, so each test works with
	 * whatever state the previous one left behind.
	 */
	private static MainWindow window;

	@BeforeAll
	static void startLoggedIn() throws Exception
	{
		// Both devices are logged in at setup2 before any test runs.
		window = ReaderActionSupport.startLoggedIn("device1", "device2");
	}

	@Test
	void everyFlexActionRunsAndTheReloadedConfigurationShowsIt() throws Exception
	{
		select(window, device("00100001"));
		click(window, "flexButton");
		waitUntilIdle(window);

		FlexConfigPanel panel = find(window.getContentPane(), FlexConfigPanel.class);
		// A LinkedHashMap together with putIfAbsent keeps only the first path of each node class,
		// in the depth-first order that paths returns, so the assertion below fixes the order in
		// which the classes first appear.
		Map<Class<?>, TreePath> firstOfKind = new LinkedHashMap<>();
		for (TreePath p : paths(find(panel, FlexTree.class)))
		{
			firstOfKind.putIfAbsent(p.getLastPathComponent().getClass(), p);
		}
		assertEquals(List.of("TCLBusConfiguration", "TCLBus", "TCLBusPort", "FlexGW", "FlexDev", "FreeFlexReader", "OfflineReader",
			"FlexKnob", "NoFlexReader", "NoCommReader"), firstOfKind.keySet().stream().map(Class::getSimpleName).toList());
		for (Map.Entry<Class<?>, TreePath> kind : firstOfKind.entrySet())
		{
			onEdt(() -> {
				find(panel, FlexTree.class).setSelectionPath(kind.getValue());
				return null;
			});
			// Each node class has a card of the same simple name plus "Panel" in the flex panel
			// package, for example FlexGW gives FlexGWPanel, and Class.forName fails if no such
			// card exists.
			Class<?> card = Class.forName("de.solmevex.remoteconf.gui.panels.config.flex." + kind.getKey().getSimpleName() + "Panel");
			// isShowing checks that selecting the node brought up its own card, not just that the
			// card exists.
			assertTrue(onEdt(() -> ((java.awt.Component) find(panel, card)).isShowing()), card.getSimpleName());
		}

		// The base address action is the only one with an address choice, and run then picks the
		// offline reader at hardware address 2. After the reload, the gateway is looked up again
		// by serial because the old node object has been replaced.
		run(window, n -> n instanceof FlexGW && ((FlexGW) n).getSerial().equals(GATEWAY_2), "lbas.desc.flexbaseaddress", true);
		FlexGW moved = (FlexGW) node(window, n -> n instanceof FlexGW && ((FlexGW) n).getSerial().equals(GATEWAY_2)).getLastPathComponent();
		assertEquals(2, moved.getFsm().getBase_address());
		assertEquals(10, moved.getAddress());

		run(window, n -> n instanceof FlexGW && ((FlexGW) n).getSerial().equals(GATEWAY_2), "lbas.desc.flexgwservicemode", false);
		// received(0) reads the last action file of the first device, so each check here applies
		// only to the action that was run just before it.
		assertEquals(List.of("flexgwservicemode"), texts(received(0), "command"));
		assertEquals(List.of(GATEWAY_2), texts(received(0), "fsmserial"));

		// node returns the first match in depth-first order, so this is the first free reader at
		// bus address 2.
		run(window, n -> n instanceof FreeFlexReader && ((TCLReader) n).getAddress() == 2, "lbas.desc.flexteach", false);
		// After teach, the same address holds a FlexDev that is attached to GATEWAY_1.
		FlexDev taught = (FlexDev) node(window, n -> reader(n, 2)).getLastPathComponent();
		assertEquals("3F000012", taught.getSerial());
		assertEquals(GATEWAY_1, taught.getGateway().getSerial());
		assertEquals(List.of("1"), texts(received(0), "flexaddress"));

		// Deleting the device at address 1 turns its node back into a free reader, and the serial
		// of the deleted device is sent as flexserial.
		run(window, n -> n instanceof FlexDev && ((TCLReader) n).getAddress() == 1, "lbas.desc.flexdelete", false);
		assertTrue(node(window, n -> reader(n, 1)).getLastPathComponent() instanceof FreeFlexReader);
		assertEquals(List.of("3F000011"), texts(received(0), "flexserial"));
	}

	@Test
	void configurationOfAnUnknownModelWithoutFlexDevicesOrWithLinesNotWiredMultiPointIsRefused() throws Exception
	{
		// The test starts from the configuration file that is normally served, and each case below
		// changes one part of it as text.
		String served = new String(Files.readAllBytes(new File("stubs/files/intus/flexconfig.xml").toPath()), StandardCharsets.UTF_8);
		String line2 = "<lbus line=\"2\">\n      <wiring>mp";
		String[][] cases = {
			{ served.replace("<model>5600</model>", "<model>5601</model>"), "msg.flex_modelunsupported" },
			{ served.replaceAll("(?s)<flex address.*</flexlist>", "</flexlist>"), "msg.flexnodevice" },
			{ served.replace("<wiring>mp</wiring>", "<wiring>p2p</wiring>"), "msg.flexmpwrong1" },
			{ served.replace(line2, line2.replace("mp", "p2p")), "msg.flexmpwrong2" },
			// a line without flex readers may be wired otherwise
			{ served.replace(line2, line2.replace("mp", "p2p")).replaceAll("(?s)<flex address=\"9\">.*</flexlist>", "</flexlist>"), null } };
		// The file is written into the second device's received directory and rewritten before
		// every click, so each case is read fresh.
		File kept = new File(standIns.get(1).getDevice().getReceivedDir(), "intus/flexconfig.xml");
		kept.getParentFile().mkdirs();
		select(window, device("00100002"));
		for (String[] c : cases)
		{
			Files.write(kept.toPath(), c[0].getBytes(StandardCharsets.UTF_8));
			click(window, "flexButton");
			if (c[1] != null)
			{
				answer(waitForDialog(d -> message(d).equals(TextManager.get(c[1])), c[1]), JOptionPane.OK_OPTION);
			}
			waitUntilIdle(window);
			// The flex panel may show only in the accepted case, so every refusal must also leave
			// the previous card in place.
			assertEquals(c[1] == null, find(window.getContentPane(), FlexConfigPanel.class).isShowing(), String.valueOf(c[1]));
		}
		// Switching back to the status card leaves the flex panel hidden once the test ends.
		onEdt(() -> {
			window.showStatusPanel();
			return null;
		});
	}

	/** The card is shared by all free readers: one of an overlapping gateway blocks teach for itself only. */
	@Test
	void teachIsBlockedOnlyForAReaderOfAnOverlappingGateway() throws Exception
	{
		// Expected values: teach is disabled for the reader under an overlapping gateway and
		// enabled again for a reader without a gateway on the same card instance, which shows that
		// updateData recomputes the state for each reader.
		assertEquals(List.of(false, true), onEdt(() -> {
			FreeFlexReaderPanel card = new FreeFlexReaderPanel();
			javax.swing.AbstractButton teach = all(card, javax.swing.AbstractButton.class).stream()
				.filter(b -> TextManager.get("lbas.desc.flexteach").equals(b.getText())).findFirst().get();
			FlexGW overlapping = new FlexGW(1, 1, false, GATEWAY_1, null);
			overlapping.setOverlapGW(new FlexGW(9, 1, false, GATEWAY_2, null));
			FreeFlexReader blocked = new FreeFlexReader(2, 1, false);
			blocked.setGateway(overlapping);
			card.updateData(blocked);
			boolean blockedTeach = teach.isEnabled();
			card.updateData(new FreeFlexReader(3, 1, false));
			return List.of(blockedTeach, teach.isEnabled());
		}));
	}

	/**
	 * Selects the tree node, presses the card's button, answers the questions, checks the result
	 * dialog and waits for the reloaded configuration.
	 */
	private static void run(MainWindow window, Predicate<Object> which, String buttonKey, boolean chooseAddress) throws Exception
	{
		// run handles the whole sequence for one action, selecting the node, clicking the button,
		// answering the address choice and the confirmation, checking the result dialog and
		// waiting for the reload.
		FlexConfigPanel panel = find(window.getContentPane(), FlexConfigPanel.class);
		TreePath path = node(window, which);
		onEdt(() -> {
			find(panel, FlexTree.class).setSelectionPath(path);
			return null;
		});
		// The button is searched only among showing buttons, because every card has a button with
		// the same text.
		later(visibleButton(panel, TextManager.get(buttonKey))::doClick);
		if (chooseAddress)
		{
			// The address dialog has its own FlexTree, and the only target chosen is the offline
			// reader at hardware address 2.
			JDialog choose = waitForDialog(FlexChooseHardwareAdressDialog.class::isInstance, "address choice");
			JTree tree = find(choose, FlexTree.class);
			TreePath free = paths(tree).stream()
				.filter(p -> p.getLastPathComponent() instanceof OfflineReader && ((OfflineReader) p.getLastPathComponent()).getHWAddress() == 2)
				.findFirst().get();
			onEdt(() -> {
				tree.setSelectionPath(free);
				return null;
			});
			ok(choose);
		}
		answer(waitForDialog(d -> TextManager.get("flex.msg.confirm").equals(d.getTitle()), "confirmation"), JOptionPane.YES_OPTION);
		// Each action has to produce exactly one result row: the action's button text, then
		// success with value 100.
		List<List<String>> rows = result(window, "common.lbasflex_result");
		assertEquals(List.of(List.of(TextManager.get(buttonKey),
			TextManager.get("lbas.reader.status_succ") + ": " + TextManager.get("lbas.reader.status_value") + " (100)")), rows);
		waitUntilIdle(window);
		// The panel is rebuilt when the configuration reloads, so the test waits until it is
		// showing again before the next lookup.
		waitFor(() -> panel.isShowing(), "flex configuration");
	}

	/** Whether the node is a reader (no gateway) at the bus address. */
	private static boolean reader(Object node, int address)
	{
		// Gateways are excluded, so a gateway at the same address cannot match instead of a
		// reader.
		return node instanceof TCLReader && !(node instanceof FlexGW) && ((TCLReader) node).getAddress() == address;
	}

	/** The path of the first node of the shown flex tree that the predicate accepts. */
	private static TreePath node(MainWindow window, Predicate<Object> which) throws Exception
	{
		FlexTree tree = find(find(window.getContentPane(), FlexConfigPanel.class), FlexTree.class);
		// get throws when no node matches, which fails the calling test at that lookup.
		return paths(tree).stream().filter(p -> which.test(p.getLastPathComponent())).findFirst().get();
	}

	/** All paths of the tree, depth first. */
	private static List<TreePath> paths(JTree tree) throws Exception
	{
		// The tree model is read on the event thread.
		return onEdt(() -> {
			List<TreePath> all = new ArrayList<>();
			collect(tree, new TreePath(tree.getModel().getRoot()), all);
			return all;
		});
	}

	/**
	 * Adds each path before its children, so the list comes out in preorder. The isLeaf check in
	 * the loop condition stops the descent at leaves without asking for a child count.
	 */
	private static void collect(JTree tree, TreePath path, List<TreePath> all)
	{
		all.add(path);
		Object node = path.getLastPathComponent();
		for (int i = 0; !tree.getModel().isLeaf(node) && i < tree.getModel().getChildCount(node); i++)
		{
			collect(tree, path.pathByAddingChild(tree.getModel().getChild(node, i)), all);
		}
	}

	/** The showing button with the text (every card has its own). */
	private static javax.swing.AbstractButton visibleButton(Container c, String text) throws Exception
	{
		// get throws if no showing button has the text.
		return onEdt(() -> all(c, javax.swing.AbstractButton.class).stream().filter(b -> b.isShowing() && text.equals(b.getText()))
			.findFirst().get());
	}
}
