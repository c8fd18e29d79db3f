/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs a received /intus/lbus.action (protocol.md §2.8): the LBusAction document is parsed (a bad
 * one is refused with {@code nack parameter-error}), answered {@code ack status-follows}, and then,
 * on a thread of its own, every action runs in order: {@code status data} blocks of LBusActionStatus
 * XML with the progress of each reader, then one with {@code finished="true"}, the return code and
 * each requested reader's status: 100 done, -10 (file actions) or -70 (card configuration, key
 * transfer) for an address the device has no reader on. Flex actions change the device's
 * flexconfig.xml (FlexActions) and report on reader 0. The exchange ends with {@code ack}.
 * <p>
 * The device's readers: setting {@code lbus-readers} (comma-separated addresses), else the device
 * addresses of its /info/sysinfo.xml.
 */
final class LbusActionRunner implements Runnable
{
	static final String LBA_NS = "http://www.solmevex.com/2018/lbusaction";
	static final String LBAS_NS = "http://www.solmevex.com/2018/lbusactionstatus";
	/** Reader status of a reader that has done its part. */
	static final int DONE = 100;
	/** Return code of an action the device cannot run (unknown command, missing data). */
	static final int RC_REFUSED = -1;
	/** Reader status of a flex action the gateway refused. */
	static final int FLEX_REFUSED = -1;
	private static final int STEPS = 4;
	private static final long STEP_MS = 150;

	private final Connection con;
	private final String id;
	private final List<Action> actions;
	private final Set<Integer> readers;

	/** One action of the document. */
	private static final class Action
	{
		int id;
		String command;
		final List<Integer> readers = new ArrayList<>();
		/** The readers' {@code param} texts, in the order of readers (null where none). */
		final List<String> params = new ArrayList<>();
		String content;
		String pass;
		String fsmserial;
		Integer flexaddress;
		String flexserial;
		Integer flexbaseaddress;
	}

	private LbusActionRunner(Connection con, String id, List<Action> actions, Set<Integer> readers)
	{
		this.con = con;
		this.id = id;
		this.actions = actions;
		this.readers = readers;
	}

	/** Called when /intus/lbus.action is complete; answers and starts the run. */
	static void start(Connection con, String id, File actionFile) throws IOException
	{
		List<Action> actions;
		try
		{
			actions = parse(actionFile);
		}
		catch (Exception e)
		{
			actions = null;
		}
		if (actions == null || actions.isEmpty())
		{
			con.send(id, "nack parameter-error");
			return;
		}
		con.send(id, "ack status-follows");
		Thread t = new Thread(new LbusActionRunner(con, id, actions, readers(con)), "standin-lbus-action-" + id);
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run()
	{
		try
		{
			for (Action a : actions)
			{
				if (a.command.startsWith("flex"))
				{
					runFlex(a);
				}
				else
				{
					runReaders(a);
				}
			}
			con.send(id, "ack");
		}
		catch (IOException | InterruptedException e)
		{
			// connection gone (e.g. a reboot): the run ends with it
		}
	}

	/** A reader action: progress of the readers the device has, then their end status. */
	private void runReaders(Action a) throws IOException, InterruptedException
	{
		String step;
		String unit;
		long total;
		int noReader;
		boolean needsContent;
		switch (a.command)
		{
			case "rfwdlexecute":
				step = "flash";
				unit = "b";
				total = -1;
				noReader = -10;
				needsContent = true;
				break;
			case "rparadlexecute":
			case "crsexecute":
				step = "parameters";
				unit = "k";
				total = 8;
				noReader = -10;
				needsContent = true;
				break;
			case "rcardcfg":
			case "rkeytrans":
				step = "configure";
				unit = "";
				total = 1;
				noReader = -70;
				needsContent = false;
				break;
			default:
				sendStatus(a, RC_REFUSED, true, "");
				return;
		}
		byte[] content = null;
		if (needsContent)
		{
			try
			{
				content = Base64.getMimeDecoder().decode(a.content == null ? "" : a.content);
			}
			catch (IllegalArgumentException e)
			{
				content = new byte[0];
			}
			if (content.length == 0 || (a.command.equals("rparadlexecute") && !isHex(a.pass)))
			{
				sendStatus(a, RC_REFUSED, true, "");
				return;
			}
		}
		if (a.command.equals("rcardcfg") && !(a.params.stream().allMatch(p -> "lock".equals(p) || "unlock".equals(p))))
		{
			sendStatus(a, RC_REFUSED, true, "");
			return;
		}
		if (total < 0)
		{
			total = content.length;
		}
		List<Integer> present = new ArrayList<>();
		for (int r : a.readers)
		{
			if (readers.contains(r))
			{
				present.add(r);
			}
		}
		for (int i = 1; i <= STEPS && !present.isEmpty(); i++)
		{
			Thread.sleep(STEP_MS);
			StringBuilder sb = new StringBuilder();
			long current = total * i / STEPS;
			for (int r : present)
			{
				sb.append("<lbas:reader address=\"").append(r).append("\" status=\"").append(i * 20).append("\"><lbas:progress>");
				if (content != null && a.command.equals("rfwdlexecute"))
				{
					sb.append("<lbas:file name=\"firmware\" current=\"").append(current).append("\" total=\"").append(total).append("\"/>");
				}
				sb.append("<lbas:status step=\"").append(step).append("\" current=\"").append(current).append("\" total=\"")
					.append(total).append("\" unit=\"").append(unit).append("\"/></lbas:progress></lbas:reader>");
			}
			sendStatus(a, 0, false, sb.toString());
		}
		StringBuilder sb = new StringBuilder();
		for (int r : a.readers)
		{
			sb.append("<lbas:reader address=\"").append(r).append("\" status=\"").append(readers.contains(r) ? DONE : noReader)
				.append("\"/>");
		}
		sendStatus(a, 0, true, sb.toString());
	}

	/** A flex action: the gateway works on it, the configuration changes, reader 0 reports. */
	private void runFlex(Action a) throws IOException, InterruptedException
	{
		Thread.sleep(STEP_MS);
		sendStatus(a, 0, false, "<lbas:reader address=\"0\" status=\"50\"/>");
		boolean done;
		try
		{
			done = FlexActions.apply(con.service().files(), a.command, a.fsmserial, a.flexaddress, a.flexserial,
				a.flexbaseaddress);
		}
		catch (Exception e)
		{
			done = false;
		}
		Thread.sleep(STEP_MS);
		sendStatus(a, 0, true, "<lbas:reader address=\"0\" status=\"" + (done ? DONE : FLEX_REFUSED) + "\"/>");
	}

	/**
	 * Sends one {@code status data <n>} block: the line, the n bytes of the document and CRLF go in
	 * one write (the status document is ASCII).
	 */
	private void sendStatus(Action a, int rc, boolean finished, String readerXml) throws IOException
	{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><lbas:lbusactionstatus xmlns:lbas=\"" + LBAS_NS
			+ "\"><lbas:action id=\"" + a.id + "\" command=\"" + a.command.replaceAll("[^a-z0-9]", "") + "\" rc=\"" + rc
			+ "\" finished=\"" + finished + "\">" + readerXml + "</lbas:action></lbas:lbusactionstatus>";
		con.send(id, "status data " + xml.length() + "\r\n" + xml);
	}

	/** The actions of an LBusAction document, or null when it is none. */
	static List<Action> parse(File file) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(file);
		Element root = doc.getDocumentElement();
		if (!LBA_NS.equals(root.getNamespaceURI()) || !"lbusaction".equals(root.getLocalName())
			|| !"1.1".equals(root.getAttribute("version")))
		{
			return null;
		}
		List<Action> actions = new ArrayList<>();
		for (Element e : children(root, "action"))
		{
			Action a = new Action();
			a.id = Integer.parseInt(e.getAttribute("id"));
			a.command = text(e, "command");
			if (a.command == null)
			{
				return null;
			}
			for (Element rs : children(e, "readers"))
			{
				for (Element r : children(rs, "reader"))
				{
					a.readers.add(Integer.parseInt(r.getAttribute("address")));
					a.params.add(text(r, "param"));
				}
			}
			for (Element d : children(e, "data"))
			{
				a.content = text(d, "content");
				a.pass = text(d, "pass");
			}
			a.fsmserial = text(e, "fsmserial");
			a.flexserial = text(e, "flexserial");
			String n = text(e, "flexaddress");
			a.flexaddress = n == null ? null : Integer.valueOf(n);
			n = text(e, "flexbaseaddress");
			a.flexbaseaddress = n == null ? null : Integer.valueOf(n);
			actions.add(a);
		}
		return actions;
	}

	private static List<Element> children(Element parent, String name)
	{
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (nodes.item(i) instanceof Element && LBA_NS.equals(nodes.item(i).getNamespaceURI())
				&& name.equals(nodes.item(i).getLocalName()))
			{
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static String text(Element parent, String name)
	{
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	private static boolean isHex(String s)
	{
		return s != null && !s.isEmpty() && s.length() % 2 == 0 && s.matches("[0-9a-fA-F]+");
	}

	/** The reader addresses of the device (see the class comment). */
	private static Set<Integer> readers(Connection con)
	{
		Set<Integer> set = new TreeSet<>();
		String setting = con.device().get("lbus-readers");
		try
		{
			if (setting != null)
			{
				for (String s : setting.split(","))
				{
					if (!s.trim().isEmpty())
					{
						set.add(Integer.parseInt(s.trim()));
					}
				}
			}
			else
			{
				File sysinfo = con.service().files().find("/info/sysinfo.xml");
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				NodeList devices = f.newDocumentBuilder().parse(sysinfo).getElementsByTagName("device");
				for (int i = 0; i < devices.getLength(); i++)
				{
					set.add(Integer.parseInt(((Element) devices.item(i)).getAttribute("address")));
				}
			}
		}
		catch (Exception e)
		{
			// no reader list: every address reports "no reader"
		}
		return set;
	}
}
