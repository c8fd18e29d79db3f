/*
 * Shows a device's reader configuration as a tree beside a card area that displays details of the
 * selected node. Each time the panel becomes visible, the device's parsed configuration is turned
 * into a bus/port/gateway/reader object tree by extractConfigFromDoc, which then cross-checks the
 * gateways for overlapping address ranges and duplicate knob serials. The tree and every detail
 * card are rebuilt on each show and dropped when the panel is hidden. The selection listener picks
 * the card by the node's runtime type. Toolbar actions go back to the main page, reload the
 * configuration, and, in debug mode, save the raw configuration bytes to a file.
 */
package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.flexconfig.FSM;
import de.solmevex.remoteconf.beans.flexconfig.FSMList;
import de.solmevex.remoteconf.beans.flexconfig.Flex;
import de.solmevex.remoteconf.beans.flexconfig.FlexConfig;
import de.solmevex.remoteconf.beans.flexconfig.FlexList;
import de.solmevex.remoteconf.beans.flexconfig.Knob;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.gui.panels.config.flex.FlexDevPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.FlexGWPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.FlexKnobPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.FreeFlexReaderPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.NoCommReaderPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.NoFlexReaderPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.NullPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.OfflineReaderPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.TCLBusConfigurationPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.TCLBusPanel;
import de.solmevex.remoteconf.gui.panels.config.flex.TCLBusPortPanel;
import de.solmevex.remoteconf.gui.tree.FlexTree;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.AbstractKnob;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FSMInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexDev;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexGW;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexKnob;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FreeFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.KnobInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoCommReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.RadioType;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBus;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusConfiguration;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusPort;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLReader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.commons.io.FileUtils;

public class FlexConfigPanel extends AbstractBottomBarPanel {
	
	/**
	 * Serial that marks a gateway or knob entry as unusable: gateway creation and knob conversion
	 * both skip it. Comparisons are made after toUpperCaseHex, so a lowercase "ffffffff" is caught
	 * too.
	 */
	public static final String FSM_SERIAL_INVALID_FFFFFFFF = "FFFFFFFF";
	
	/**
	 * Holds the tree and card area while the panel is showing; it is null before the first show
	 * and again after each hide, and the hierarchy handler uses that to know whether there is an
	 * old view to remove.
	 */
	private JSplitPane splitPane;
	/**
	 * The layout and the eleven detail panels below are recreated on every show; each card is
	 * registered under its panel's class name, which is the key the selection handler passes to
	 * show().
	 */
	private CardLayout cardLayout;
	private JPanel cardPanel;
	private NullPanel nullPanel;
	private TCLBusConfigurationPanel configurationPanel;
	private TCLBusPortPanel portPanel;
	private TCLBusPanel lbusPanel;
	private NoCommReaderPanel nocommReaderPanell;
	private OfflineReaderPanel offlineReaderPanel;
	private NoFlexReaderPanel noflexPanel;
	private FlexGWPanel flexGwPanel;
	private FlexDevPanel flexDevPanel;
	private FreeFlexReaderPanel freeFlexPanel;
	private FlexKnobPanel flexKnobPanel;
	/**
	 * Built from the result of extractConfigFromDoc; its last selected path component decides
	 * which card is shown.
	 */
	private FlexTree tree;

	public FlexConfigPanel() {
		// Building is deferred to the hierarchy listener, so nothing is read from the
		// DeviceManager until the panel is actually displayed.
		addHierarchyListener(new HierarchyChangeHandler());
        createToolbarButtons();
	}
	
	private final class HierarchyChangeHandler implements HierarchyListener {

		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			// Any hierarchy change while showing rebuilds the view from scratch, so the tree
			// always reflects the device's current configuration rather than the one from the
			// previous show.
			if (isShowing()) {
				if (splitPane != null) {
					remove(splitPane);
					splitPane = null;
				}
				// Parsing can throw IllegalArgumentException for an unknown model, an unknown
				// radio type or mixed port usage on bus 2, and in that case no split pane is
				// added.
				IntusDevice device = DeviceManager.getInstance().getDevice();
				FlexConfig flexconfig = device.getFlexConfig();

				cardLayout = new CardLayout();
				cardPanel = new JPanel(cardLayout);
				
				TCLBusConfiguration lbus = extractConfigFromDoc(flexconfig);
				
				tree = new FlexTree(lbus);
				tree.addTreeSelectionListener(new TreeSelectionHandler());
				JScrollPane pane = new JScrollPane(tree);
				splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pane, cardPanel);
				// Redundant with the constructor argument, but it leaves the scroll pane as the
				// left component.
				splitPane.setLeftComponent(pane);
				
				nullPanel = new NullPanel();
				configurationPanel = new TCLBusConfigurationPanel();
				portPanel = new TCLBusPortPanel();
				lbusPanel = new TCLBusPanel();
				nocommReaderPanell = new NoCommReaderPanel();
				offlineReaderPanel = new OfflineReaderPanel();
				freeFlexPanel = new FreeFlexReaderPanel();
				noflexPanel = new NoFlexReaderPanel();
				flexGwPanel = new FlexGWPanel();
				flexDevPanel = new FlexDevPanel();
				flexKnobPanel = new FlexKnobPanel();
				// Cards must be registered before the tree selection below fires, because the
				// selection handler immediately calls updateData on these panels and shows one by
				// name.
				cardPanel.add(nullPanel, NullPanel.class.getName());
				cardPanel.add(configurationPanel, TCLBusConfigurationPanel.class.getName());
				cardPanel.add(portPanel, TCLBusPortPanel.class.getName());
				cardPanel.add(lbusPanel, TCLBusPanel.class.getName());
				cardPanel.add(nocommReaderPanell, NoCommReaderPanel.class.getName());
				cardPanel.add(offlineReaderPanel, OfflineReaderPanel.class.getName());
				cardPanel.add(noflexPanel, NoFlexReaderPanel.class.getName());
				cardPanel.add(flexGwPanel, FlexGWPanel.class.getName());
				cardPanel.add(flexDevPanel, FlexDevPanel.class.getName());
				cardPanel.add(freeFlexPanel, FreeFlexReaderPanel.class.getName());
				cardPanel.add(flexKnobPanel, FlexKnobPanel.class.getName());
				add(splitPane, BorderLayout.CENTER);
				splitPane.setDividerSize(5);
				splitPane.setResizeWeight(0.4);
				splitPane.setContinuousLayout(true);
				// Selecting the root row triggers TreeSelectionHandler, so the first view shows
				// the root node's card instead of the empty NullPanel.
				tree.setSelectionRow(0);
				// A proportional divider location is computed from the split pane's current size,
				// which is only known after layout, so it is queued on the event thread to run
				// after this pass.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						splitPane.setDividerLocation(0.4);
					}
				});
			} else {
				// Hiding removes the view so that the next show builds a fresh one; the panels
				// themselves are left for garbage collection.
				if (splitPane != null) {
					remove(splitPane);
					splitPane = null;
				}
			}
		}

	}

	/**
	 * Builds the bus skeleton for the terminal model, then sorts each Flex entry into one of five
	 * node kinds and attaches it to a port or a gateway. FSM entries are indexed by upper-cased
	 * serial so gateways can look up their details. Gateways are kept per port in gwmap for reuse
	 * and in allGwList for the post-passes. Entries are processed in list order, and the result
	 * depends on it: an offline reader can only join a gateway created earlier on the same port.
	 */
	private TCLBusConfiguration extractConfigFromDoc(FlexConfig flexconfig) {
		String model = flexconfig.getTerminal().getModel();
		TCLBusConfiguration cfg = extractBusConfiguration(model, flexconfig);
		HashMap<TCLBusPort, ArrayList<FlexGW>> gwmap = new HashMap<>();
		FSMList fsmlist = flexconfig.getFsmlist();
		HashMap<String, FSM> fsmMap = new HashMap<>();
		ArrayList<FlexGW> allGwList = new ArrayList<FlexGW>();
		if (fsmlist != null) {
			if (fsmlist.getFsm() != null) {
				for (FSM fsm : fsmlist.getFsm()) {
					String serial = toUpperCaseHex(fsm.getSerial());
					fsmMap.put(serial, fsm);
				}
			}
		}
		FlexList flexlist = flexconfig.getFlexlist();
		for (Flex flex : flexlist.getFlex()) {
			int ia = flex.getAddress();
			boolean online = flex.isIsonline();
			boolean isFlex = flex.isIsflex();
			int comm = flex.getCommstatus();
			boolean isKnob = flex.isIsknob();
			boolean encryption = flex.getEncryption().equals("enabled");
			String serial = toUpperCaseHex(flex.getSerial());
			String fwversion = flex.getFw_version();
			String flexmodel = flex.getModel();

			TCLReader r = null;

			// Classification order matters: offline wins over everything, then non-flex, then a
			// nonzero comm status; only entries passing all three checks reach the gateway branch.
			if (!online) {
				OfflineReader or = new OfflineReader(ia, flex.getPort(), encryption);
				if (or != null) {
					TCLBusPort p = cfg.getLBus(or).getPort(or);
					ArrayList<FlexGW> gwlist = gwmap.get(p);
					if ((gwlist != null) && (!gwlist.isEmpty())) {
						// Offline readers join the most recently created gateway on their port,
						// provided it still has room; otherwise they hang directly off the port.
						FlexGW gw = gwlist.get(gwlist.size()-1);
						if(gw.hasFreeSpace()) {
							or.setGateway(gw);
							gw.insert(or);
						}
						else {
							p.insert(or);
						}
					} else {
						p.insert(or);
					}
				}
			} else if (!isFlex) {
				r = new NoFlexReader(ia, flex.getPort(), encryption);
			} else if (comm != 0) {
				r = new NoCommReader(ia, flex.getPort(), encryption, comm, serial, fwversion, flexmodel);
			} else {
				FSM fsm = flex.getFsm();
				String fsmserial = toUpperCaseHex(fsm.getSerial());
				FlexGW gw = null;
				// Entries whose FSM serial is null or the invalid marker get no gateway, and their
				// device is attached straight to the port in the branches below.
				if (fsmserial != null && !fsmserial.equals(FSM_SERIAL_INVALID_FFFFFFFF)) {
					FSM ofsm = fsmMap.get(fsmserial);
					// If the serial is absent from the FSM list, ofsm is null and convertFSM
					// returns null, giving a gateway without FSM details; the later passes skip
					// such gateways.
					FSMInfo xfsm = convertFSM(ofsm);
					gw = new FlexGW(ia, flex.getPort(), encryption, fsmserial, xfsm);
					TCLBusPort p = cfg.getLBus(gw).getPort(gw);
					ArrayList<FlexGW> gwlist = gwmap.get(p);
					if (gwlist == null) {
						gwlist = new ArrayList<FlexGW>();
						gwmap.put(p,  gwlist);
					}
					boolean found = false;
					// Several readers may report the same FSM; matching by serial reuses the first
					// gateway created on that port, so each physical gateway is inserted into the
					// port only once.
					for (FlexGW gw2 : gwlist) {
						if (gw2.getSerial().equals(gw.getSerial())) {
							found = true;
							gw = gw2;
							break;
						}
					}
					if (!found) {
						p.insert(gw);
						gwlist.add(gw);
						allGwList.add(gw);
					}
				}
				if (isKnob) {
					FlexDev dev = new FlexDev(ia, flex.getPort(), encryption, serial, fwversion, flexmodel);
					if (gw != null) {
						dev.setGateway(gw);
						gw.insert(dev);
					} else {
						TCLBusPort p = cfg.getLBusPort(dev);
						p.insert(dev);
					}
				} else {
					FreeFlexReader dev = new FreeFlexReader(ia, flex.getPort(), encryption);
					if (gw != null) {
						dev.setGateway(gw);
						gw.insert(dev);
					} else {
						TCLBusPort p = cfg.getLBusPort(dev);
						p.insert(dev);
					}
				}
			}
			if (r != null) {
				TCLBusPort p = cfg.getLBusPort(r);
				p.insert(r);
			}
		}

		// Second pass: each knob listed in a gateway's FSM data is matched by serial to a FlexDev
		// already under that gateway and gets its details; knobs with no matching reader become
		// FlexKnob nodes, so listed but unseen knobs still appear in the tree.
		for(FlexGW gw: allGwList) {
			FSMInfo fsminfo = gw.getFsm();
			if(fsminfo!=null && fsminfo.getKnobs()!=null) {
				List<KnobInfo> knobs = fsminfo.getKnobs();
				for(KnobInfo knob: knobs) {
					boolean foundKnob = false;
					for(AbstractKnob r: gw.getReaders()) {
						if(r instanceof FlexDev) {
							FlexDev fd = (FlexDev)r; 
							if(fd.getSerial().equals(knob.getSerial())) {
								fd.setKnobInfo(knob);
								foundKnob = true;
								break;
							}
						}
					}
					if(!foundKnob) {
						FlexKnob flexknob = new FlexKnob(knob.getAddress(), knob.getSerial(), gw);
						gw.insert(flexknob);
					}
				}
			}
		}
		
		// Both checks need the complete gateway list and reader assignments, so they run only
		// after all entries are placed.
		checkOverlappingGW(allGwList);
		checkGW_DuplicateKnobs(allGwList);
		
		return cfg;
	}

	/**
	 * Treats each gateway's FSM range as base_address to base_address + max_offset, inclusive.
	 * Example: base 10 offset 5 and base 14 overlap because 10 <= 14 <= 15. The two conditions
	 * together are symmetric and the loops visit both orderings, so both gateways of an
	 * overlapping pair are marked. Only gateways on the same bus (compared by identity) and with a
	 * base address are compared.
	 */
	private void checkOverlappingGW(ArrayList<FlexGW> allGwList) {
		for(FlexGW gw1: allGwList) {
			FSMInfo fsminfo1 = gw1.getFsm();
			if(fsminfo1==null) continue;
			Integer baseaddr1 = fsminfo1.getBase_address();
			if(baseaddr1==null) continue;
			int maxOffset1 = fsminfo1.getMax_offset();
			for(FlexGW gw2: allGwList) {
				if(gw2==gw1) continue;
				if(gw2.getTclBus()!=gw1.getTclBus()) continue;
				FSMInfo fsminfo2 = gw2.getFsm();
				if(fsminfo2==null) continue;
				Integer baseaddr2 = fsminfo2.getBase_address();
				if(baseaddr2==null) continue;
				int maxOffset2 = fsminfo2.getMax_offset();
				boolean k1 = baseaddr1.intValue()<=baseaddr2.intValue() && baseaddr1.intValue()+maxOffset1>=baseaddr2.intValue();
				boolean k2 = baseaddr2.intValue()<=baseaddr1.intValue() && baseaddr2.intValue()+maxOffset2>=baseaddr1.intValue();
				if(k1 || k2) {
					gw1.setOverlapGW(gw2);
				}
			}
		}
	}

	/**
	 * For each knob serial listed in one gateway's FSM data, any FlexDev placed under a different
	 * gateway with that serial is flagged with the listing gateway. A device is not flagged for
	 * the gateway it sits under, and gateways without FSM data are neither sources nor targets.
	 */
	private void checkGW_DuplicateKnobs(ArrayList<FlexGW> allGwList) {
		for(FlexGW gw1: allGwList) {
			FSMInfo fsminfo1 = gw1.getFsm();
			if(fsminfo1==null) continue;
			List<KnobInfo> klist1 = fsminfo1.getKnobs();
			if(klist1==null) continue;
			for(KnobInfo k1: klist1) {
				for(FlexGW gw2: allGwList) {
					if(gw2==gw1) continue;
					FSMInfo fsminfo2 = gw2.getFsm();
					if(fsminfo2==null) continue;
					for(AbstractKnob kx: gw2.getReaders()) {
						if(kx instanceof FlexDev) {
							FlexDev fd = (FlexDev)kx;
							if(fd.getSerial().equals(k1.getSerial())) {
								fd.setDuplicateKnobGw(gw1);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Converts the parsed FSM bean into the tree's FSMInfo, normalising the gateway and knob
	 * serials to upper-case hex so they compare with reader serials. Knobs carrying the invalid
	 * marker serial are dropped. A null knobs element gives null max_knobs and knob list; a
	 * present element with no knob entries gives an empty list.
	 */
	private FSMInfo convertFSM(FSM ofsm) {
		if(ofsm==null) return null;
		String serial = toUpperCaseHex(ofsm.getSerial());
		String rt = ofsm.getRadio_type();
		RadioType radio;
		// A missing radio type maps to unknown, while any unrecognised non-null value aborts
		// parsing with IllegalArgumentException.
		if(rt==null) {
			radio = RadioType.RADIO_UNKNOWN;
		} else {
			switch(rt) {
			case "BLE":
				radio = RadioType.RADIO_BLE;
				break;
			case "868MHz":
				radio = RadioType.RADIO_868MHz;
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
		String fw_version = ofsm.getFw_version();
		Integer base_address = ofsm.getBase_address();
		Integer max_knobs = null;
		List<KnobInfo> knobs = null;
		if(ofsm.getKnobs()!=null) {
			max_knobs = ofsm.getKnobs().getMax_knobs();
			knobs = new ArrayList<KnobInfo>();
			if(ofsm.getKnobs().getKnob()!=null) {
				for(Knob k: ofsm.getKnobs().getKnob()) {
					String kserial = toUpperCaseHex(k.getSerial());
					if(kserial.equals(FSM_SERIAL_INVALID_FFFFFFFF)) continue;
					knobs.add(new KnobInfo(k.getAddress(), kserial));
				}
			}
		}
		return new FSMInfo(serial, base_address, radio, fw_version, max_knobs, knobs);
	}
	
	/**
	 * Upper-cases only the hex letters, leaving every other character as it is; for example
	 * "ab12gz" becomes "AB12gz". A null input returns null.
	 */
	public static String toUpperCaseHex(String str) {
		if(str==null) return str;
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<str.length(); i++) {
			sb.append(toUpperCaseHex(str.charAt(i)));
		}
		return sb.toString();
	}

	public static char toUpperCaseHex(char c) {
		int charASCIICode = c;
		// 97 to 102 are ASCII 'a' to 'f'; subtracting 32 gives 'A' to 'F'.
		if (charASCIICode >= 97 && charASCIICode <= 102) {
			return (char)(charASCIICode-32);
		} else {
			return c;
		}
	}

	/**
	 * Builds the bus and port skeleton for the terminal model. Addresses 1 to 8 count as bus 1 and
	 * 9 to 16 as bus 2, and a bus is created only if some entry falls in its range, except on 5200
	 * and 5320, which always get one bus with port 0. Example: an ACM80eW whose only bus-2 entry
	 * at address 11 has no port gets bus 1 with ports 1 to 4 (if bus 1 has entries) and bus 2 with
	 * the single port 0.
	 */
	private TCLBusConfiguration extractBusConfiguration(String model, FlexConfig flexcfg) {
		boolean hasLbus1Flex = hasLbusFlex(flexcfg, 1, 8);
		boolean hasLbus2Flex = hasLbusFlex(flexcfg, 9, 16);
		TCLBusConfiguration cfg = new TCLBusConfiguration();
		// Unknown models reach the default branch and throw, which aborts building the view.
		switch (model) {
		case "5200":
		case "5320":
			{
				List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
				TCLBusPort p1 = new TCLBusPort(0,  "LB");
				ports.add(p1);
				TCLBus b1 = new TCLBus(1, ports);
				cfg.add(b1);
			}
			break;
		case "5500":
		case "5540":
		case "5600":
			if (hasLbus1Flex) {
				List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
				TCLBusPort p1 = new TCLBusPort(0,  "LBus 1 / Kanal B");
				ports.add(p1);
				TCLBus b1 = new TCLBus(1, ports);
				cfg.add(b1);
			}
			if (hasLbus2Flex) {
				List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
				TCLBusPort p1 = new TCLBusPort(0, "LBus 2 / Kanal C");
				ports.add(p1);
				TCLBus b1 = new TCLBus(2, ports);
				cfg.add(b1);
			}
			break;
		case "ACM40e":
			if (hasLbus1Flex) {
				List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
				TCLBusPort p1 = new TCLBusPort(1,  "Leser 1");
				TCLBusPort p2 = new TCLBusPort(2,  "Leser 2");
				ports.add(p1);
				ports.add(p2);
				TCLBus b1 = new TCLBus(1, ports);
				cfg.add(b1);
			}
			if (hasLbus2Flex) {
				// On this model, bus-2 readers must use ports; entries without a port make the
				// build fail.
				boolean hasMuxPort = hasLbusFlexMux(flexcfg, 9, 16);
				if (hasMuxPort) {
					List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
					TCLBusPort p3 = new TCLBusPort(3,  "Leser 3");
					TCLBusPort p4 = new TCLBusPort(4,  "Leser 4");
					ports.add(p3);
					ports.add(p4);
					TCLBus b2 = new TCLBus(2, ports);
					cfg.add(b2);
				} else {
					throw new IllegalArgumentException();
				}
			}
			break;
		case "ACM80eW":
		case "ACM80eR":
			if (hasLbus1Flex) {
				List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
				TCLBusPort p1 = new TCLBusPort(1,  "Leser 1");
				TCLBusPort p2 = new TCLBusPort(2,  "Leser 2");
				TCLBusPort p3 = new TCLBusPort(3,  "Leser 3");
				TCLBusPort p4 = new TCLBusPort(4,  "Leser 4");
				ports.add(p1);
				ports.add(p2);
				ports.add(p3);
				ports.add(p4);
				TCLBus b1 = new TCLBus(1, ports);
				cfg.add(b1);
			}
			if (hasLbus2Flex) {
				boolean hasMuxPort = hasLbusFlexMux(flexcfg, 9, 16);
				if (hasMuxPort) {
					List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
					TCLBusPort p1 = new TCLBusPort(5,  "Leser 5");
					TCLBusPort p2 = new TCLBusPort(6,  "Leser 6");
					TCLBusPort p3 = new TCLBusPort(7,  "Leser 7");
					TCLBusPort p4 = new TCLBusPort(8,  "Leser 8");
					ports.add(p1);
					ports.add(p2);
					ports.add(p3);
					ports.add(p4);
					TCLBus b2 = new TCLBus(2, ports);
					cfg.add(b2);
				} else {
					List<TCLBusPort> ports = new ArrayList<TCLBusPort>();
					TCLBusPort p1 = new TCLBusPort(0,  "LBus 2");
					ports.add(p1);
					TCLBus b2 = new TCLBus(2, ports);
					cfg.add(b2);
				}
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
		
		return cfg;
	}

	/**
	 * Counts entries in the address range with and without a port. It returns true when all of
	 * them have a port and throws when both kinds occur, so a bus is never half multiplexed. An
	 * empty range returns false.
	 */
	private boolean hasLbusFlexMux(FlexConfig flexconfig, int minAddr, int maxAddr) {
		int muxCount = 0;
		int nomuxCount = 0;
		FlexList flexlist = flexconfig.getFlexlist();
		for (Flex flex : flexlist.getFlex()) {
			if (flex.getAddress() < minAddr || flex.getAddress() > maxAddr) {
				continue;
			}
			if (flex.getPort() != null) {
				muxCount++;
			} else {
				nomuxCount++;
			}
		}
		if (muxCount > 0 && nomuxCount > 0) {
			throw new IllegalArgumentException();
		}
		return muxCount > 0;
	}

	/**
	 * True when at least one entry's address lies in the inclusive range minAddr to maxAddr.
	 */
	private boolean hasLbusFlex(FlexConfig flexconfig, int minAddr, int maxAddr) {
		int readerCount = 0;
		FlexList flexlist = flexconfig.getFlexlist();
		for (Flex flex : flexlist.getFlex()) {
			if (flex.getAddress() >= minAddr && flex.getAddress() <= maxAddr) {
				readerCount++;
			}
		}
		return readerCount > 0;
	}

	@Override
	protected void createToolbarButtons() {
		addToolbarAction(new MyDiscardBackAction());
        addToolbarAction(new FlexConfigRefreshAction());
        // The save action is added only when the debug mode check is active at construction time.
        if(Test.isDebugModeEasyActive()) {
			addToolbarAction(new SaveFlexConfigAction());
		}
	}
	
	private class MyDiscardBackAction extends AbstractAction {
		public MyDiscardBackAction() {
			putValue(Action.NAME, TextManager.get("toolbar.back"));
			putValue(Action.SHORT_DESCRIPTION, TextManager.get("tt.backtomainpage"));
			putValue(Action.LARGE_ICON_KEY, Resources.getIcon("/img/back32x32.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Only switches the view; the configuration is not reloaded.
			IntusRemoteConf.getMainWindow().showStatusPanel();
		}
	}

	private final class FlexConfigRefreshAction extends AbstractAction {
	    public FlexConfigRefreshAction() {
	        putValue(Action.NAME, TextManager.get("toolbar.reload"));
	        putValue(Action.SHORT_DESCRIPTION, TextManager.get("tt.reloadflex"));
	        putValue(Action.LARGE_ICON_KEY, Resources.getIcon("/img/flex32x32.png"));
	    }

		@Override
		public void actionPerformed(ActionEvent e) {
			// Reloading is left to the main window; the new data becomes visible when this panel
			// is shown again and rebuilds itself.
			IntusRemoteConf.getMainWindow().refreshFlexConfig();
		}
	}

	private class SaveFlexConfigAction extends AbstractBottomBarPanel.AbstractSaveAction {
		private SaveFlexConfigAction() {
			super("toolbar.saveasfile", "tt.saveasfileflex");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The filter is swapped on the shared chooser instance before each dialog.
			MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.IRCF);
			int result = MyFileChooser.getInstance().showSaveDialog(IntusRemoteConf.getMainWindow());
			if (result == JFileChooser.APPROVE_OPTION) {
				File file = MyFileChooser.getInstance().getSelectedFile();
				saveFile(file);
			}
		}

		private void saveFile(File file) {
			IntusDevice device = DeviceManager.getInstance().getDevice();
			try {
				// Writes the device's raw configuration bytes, not the tree, so edits made in the
				// detail panels would not appear in the file.
				FileUtils.writeByteArrayToFile(file, device.getRawflexconfig());
			} catch (IOException e1) {
				// Write failures are only logged; the user gets no dialog from this method.
				MyLogger.getInstance().logFileIOException(e1);
			}
		}
	}

	private class TreeSelectionHandler implements TreeSelectionListener {

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			// A null selection, as when the tree is cleared, falls back to the empty card.
			Object o = tree.getLastSelectedPathComponent();
			if (o == null) {
				cardLayout.show(cardPanel, NullPanel.class.getName());
				return;
			}
			// Each branch refreshes the card's panel with the selected node before showing it, so
			// panels never show stale data. Node types not handled here throw
			// IllegalArgumentException.
			if (o instanceof TCLBusConfiguration) {
				TCLBusConfiguration data = (TCLBusConfiguration) o;
				configurationPanel.updateData(data);
				cardLayout.show(cardPanel, TCLBusConfigurationPanel.class.getName());
			} else if (o instanceof TCLBus) {
				TCLBus data = (TCLBus) o;
				lbusPanel.updateData(data);
				cardLayout.show(cardPanel, TCLBusPanel.class.getName());
			} else if (o instanceof TCLBusPort) {
				TCLBusPort data = (TCLBusPort) o;
				portPanel.updateData(data);
				cardLayout.show(cardPanel, TCLBusPortPanel.class.getName());
			} else if (o instanceof OfflineReader) {
				OfflineReader data = (OfflineReader) o;
				offlineReaderPanel.updateData(data);
				cardLayout.show(cardPanel, OfflineReaderPanel.class.getName());
			} else if (o instanceof FreeFlexReader) {
				FreeFlexReader data = (FreeFlexReader) o;
				freeFlexPanel.updateData(data);
				cardLayout.show(cardPanel, FreeFlexReaderPanel.class.getName());
			} else if (o instanceof NoFlexReader) {
				NoFlexReader data = (NoFlexReader) o;
				noflexPanel.updateData(data);
				cardLayout.show(cardPanel, NoFlexReaderPanel.class.getName());
			} else if (o instanceof NoCommReader) {
				NoCommReader data = (NoCommReader) o;
				nocommReaderPanell.updateData(data);
				cardLayout.show(cardPanel, NoCommReaderPanel.class.getName());
			} else if (o instanceof FlexGW) {
				FlexGW data = (FlexGW) o;
				flexGwPanel.updateData(data);
				cardLayout.show(cardPanel, FlexGWPanel.class.getName());
			} else if (o instanceof FlexDev) {
				FlexDev data = (FlexDev) o;
				flexDevPanel.updateData(data);
				cardLayout.show(cardPanel, FlexDevPanel.class.getName());
			} else if (o instanceof FlexKnob) {
				FlexKnob data = (FlexKnob) o;
				flexKnobPanel.updateData(data);
				cardLayout.show(cardPanel, FlexKnobPanel.class.getName());
			} else {
				throw new IllegalArgumentException();
			}
		}

	}

}
