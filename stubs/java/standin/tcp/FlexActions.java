/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What a flex action does to the device's /intus/flexconfig.xml (the file of its received folder,
 * else the one every stand-in holds); the changed file is kept in the received folder, so the
 * next {@code file get} serves it. A gateway is the FSM of fsmlist with the action's serial; its
 * bus entries are the flex entries whose fsm carries that serial, on the bus of the first one
 * (addresses 1-8 or 9-16); knob addresses count from the gateway's base address.
 * <ul>
 * <li>{@code flexteach}: a device is taught at the knob address: a new knob, and the bus entry
 * there becomes an online, taught flex device.</li>
 * <li>{@code flexdelete}: the knob with the serial goes; its bus entry becomes a free flex
 * reader.</li>
 * <li>{@code flexbaseaddress}: the gateway gets the new base address and its bus entries move
 * with it; the addresses left become free (offline).</li>
 * <li>{@code flexgwservicemode}: the gateway must exist; the configuration stays.</li>
 * </ul>
 */
final class FlexActions
{
	static final String PATH = "/intus/flexconfig.xml";

	private FlexActions()
	{
	}

	/** Applies the action; false when the gateway refuses it (nothing is changed then). */
	static boolean apply(DeviceFiles files, String command, String fsmSerial, Integer knobAddress, String flexSerial,
		Integer baseAddress) throws Exception
	{
		File file = files.find(PATH);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(file);
		Element root = doc.getDocumentElement();
		Element fsm = null;
		for (Element e : children(child(root, "fsmlist"), "fsm"))
		{
			if (e.getAttribute("serial").equalsIgnoreCase(fsmSerial))
			{
				fsm = e;
			}
		}
		Element flexlist = child(root, "flexlist");
		List<Element> entries = new ArrayList<>();
		for (Element flex : children(flexlist, "flex"))
		{
			Element flexFsm = child(flex, "fsm");
			if (flexFsm != null && flexFsm.getAttribute("serial").equalsIgnoreCase(fsmSerial))
			{
				entries.add(flex);
			}
		}
		if (fsm == null || entries.isEmpty())
		{
			return false;
		}
		int busOffset = address(entries.get(0)) > 8 ? 8 : 0;
		int base = Integer.parseInt(text(fsm, "base_address"));
		Element knobs = child(fsm, "knobs");
		switch (command)
		{
			case "flexteach":
			{
				if (knobAddress == null || knobs == null || knobAddress < 0 || base + knobAddress > 8
					|| children(knobs, "knob").size() >= Integer.parseInt(knobs.getAttribute("max_knobs")))
				{
					return false;
				}
				for (Element k : children(knobs, "knob"))
				{
					if (Integer.parseInt(k.getAttribute("address")) == knobAddress)
					{
						return false;
					}
				}
				int busAddress = busOffset + base + knobAddress;
				String serial = String.format("3F0000%02X", 0x10 + busAddress);
				Element knob = add(knobs, "knob", null);
				knob.setAttribute("address", Integer.toString(knobAddress));
				add(knob, "serial", serial);
				Element flex = entry(flexlist, busAddress);
				set(flex, "isonline", "true");
				set(flex, "commstatus", "0");
				set(flex, "isflex", "true");
				set(flex, "isknob", "true");
				set(flex, "serial", serial);
				Element flexFsm = child(flex, "fsm");
				if (flexFsm == null)
				{
					flexFsm = add(flex, "fsm", null);
				}
				flexFsm.setAttribute("serial", fsm.getAttribute("serial"));
				set(flex, "fw_version", "1.3.0");
				set(flex, "model", "FR-10");
				break;
			}
			case "flexdelete":
			{
				Element knob = null;
				for (Element k : children(knobs, "knob"))
				{
					if (text(k, "serial").equalsIgnoreCase(flexSerial))
					{
						knob = k;
					}
				}
				if (knob == null)
				{
					return false;
				}
				knobs.removeChild(knob);
				for (Element flex : entries)
				{
					if (flexSerial.equalsIgnoreCase(text(flex, "serial")))
					{
						set(flex, "isknob", "false");
						set(flex, "serial", "FFFFFFFF");
					}
				}
				break;
			}
			case "flexbaseaddress":
			{
				int shift = baseAddress == null ? 0 : baseAddress - base;
				for (Element flex : entries)
				{
					int to = address(flex) + shift;
					if (baseAddress == null || to < busOffset + 1 || to > busOffset + 8)
					{
						return false;
					}
				}
				List<Integer> left = new ArrayList<>();
				for (Element flex : entries)
				{
					left.add(address(flex));
				}
				for (Element flex : entries)
				{
					int to = address(flex) + shift;
					left.remove(Integer.valueOf(to));
					for (Element other : children(flexlist, "flex"))
					{
						if (address(other) == to && !entries.contains(other))
						{
							flexlist.removeChild(other);
						}
					}
					flex.setAttribute("address", Integer.toString(to));
				}
				for (int address : left)
				{
					Element free = add(flexlist, "flex", null);
					free.setAttribute("address", Integer.toString(address));
					add(free, "isonline", "false");
					add(free, "encryption", "disabled");
				}
				set(fsm, "base_address", Integer.toString(baseAddress));
				break;
			}
			case "flexgwservicemode":
				break;
			default:
				return false;
		}
		List<Element> sorted = children(flexlist, "flex");
		sorted.sort(Comparator.comparingInt(FlexActions::address));
		for (Element flex : sorted)
		{
			flexlist.appendChild(flex);
		}
		File target = files.receivedFile(PATH);
		target.getParentFile().mkdirs();
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(target));
		return true;
	}

	/** The flex entry at the bus address; a new offline one when there is none. */
	private static Element entry(Element flexlist, int busAddress)
	{
		for (Element flex : children(flexlist, "flex"))
		{
			if (address(flex) == busAddress)
			{
				return flex;
			}
		}
		Element flex = add(flexlist, "flex", null);
		flex.setAttribute("address", Integer.toString(busAddress));
		add(flex, "isonline", "false");
		add(flex, "encryption", "disabled");
		return flex;
	}

	private static int address(Element flex)
	{
		return Integer.parseInt(flex.getAttribute("address"));
	}

	/** Sets the text of the child element, adding the child at the end when there is none. */
	private static void set(Element parent, String name, String text)
	{
		Element e = child(parent, name);
		if (e == null)
		{
			add(parent, name, text);
		}
		else
		{
			e.setTextContent(text);
		}
	}

	private static Element add(Element parent, String name, String text)
	{
		Element e = parent.getOwnerDocument().createElement(name);
		if (text != null)
		{
			e.setTextContent(text);
		}
		parent.appendChild(e);
		return e;
	}

	private static Element child(Element parent, String name)
	{
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String text(Element parent, String name)
	{
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> list = new ArrayList<>();
		if (parent != null)
		{
			NodeList nodes = parent.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node n = nodes.item(i);
				if (n instanceof Element && name.equals(n.getNodeName()))
				{
					list.add((Element) n);
				}
			}
		}
		return list;
	}
}
