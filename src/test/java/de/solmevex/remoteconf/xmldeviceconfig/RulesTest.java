/*
 * These tests parse small inline XML documents with XmlInfo.parse and build tree nodes on them.
 * They check range alignment, XPath and JavaScript message rules, read-only rules, cleaning before
 * download, and IntusCfgCleaner. Each node is created with a root and the same XmlInfo, so a value
 * set on one node can change another node's enabled state or validation. validateBottomUp returns
 * false while any node has an error; warnings alone leave it true.
 */
package de.solmevex.remoteconf.xmldeviceconfig;

import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeIntegerNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.IntusCfgCleaner;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlRuleParseException;

import java.io.StringReader;
import java.util.Properties;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import com.jgoodies.validation.ValidationResult;

/** The rules the configuration forms rest on: ranges, message and JavaScript rules, read-only rules, cleaning. */
class RulesTest
{
	private static Document doc(String xml) throws Exception
	{
		return new SAXBuilder().build(new StringReader(xml));
	}

	private static XmlInfo parse(String xml) throws Exception
	{
		// The message key msg.ip is mapped to readable text so the test can check that a rule's
		// message key is resolved through these properties.
		Properties texts = new Properties();
		texts.setProperty("msg.ip", "No IPv4 address");
		return XmlInfo.parse(doc(xml), texts);
	}

	@Test
	void rangeAlignsIntegersAndUnknownReferencesAreRefused() throws Exception
	{
		String ranges = "<ranges><range id='1' minimum='0' maximum='100' stepsize='10'/></ranges>";
		XmlInfo info = parse("<c><v range='1'>7</v>" + ranges + "</c>");
		XmlTreeIntegerNode v = new XmlTreeIntegerNode(new XmlTreeRoot(info, "c"), info, "v");
		// The stored 7 is read back as 10, a multiple of stepsize 10 within 0..100.
		assertEquals(10, v.getValue());
		v.setValue(250);
		// Setting 250 writes "100" into the document text, so out-of-range input is clamped before
		// it is stored.
		assertEquals("100", info.getRoot().getChildText("v"));
		v.setValue(-5);
		assertEquals(0, v.getValue());
		// Range 2 is not defined, so parsing itself must fail rather than the node later.
		assertThrows(XmlRuleParseException.class, () -> parse("<c><v range='2'>7</v>" + ranges + "</c>"));
	}

	@Test
	void messageRulesReportTheFirstErrorAndJavaScriptChecksAddresses() throws Exception
	{
		XmlInfo info = parse("<c><a message-rules='1,2'>10.0.0.300</a><b message-rules='2'/>"
			+ "<message-rules><rule id='1' type='XPath' test='string-length(.) &lt; 20' severity='warning' message='short'/>"
			+ "<rule id='2' type='JavaScript' function='bad' parameters='text()' message='msg.ip'/></message-rules>"
			+ "<script type='text/javascript'>function bad(s) { return s == null ? false : s.split('.').some(function (b) { return b > 255; }); }</script></c>");
		XmlTreeRoot root = new XmlTreeRoot(info, "c");
		XmlTreeStringNode a = new XmlTreeStringNode(root, info, "a");
		new XmlTreeStringNode(root, info, "b");
		assertFalse(root.validateBottomUp());
		ValidationResult result = a.getResult();
		// The result holds one entry, the error from rule 2 with no severity, and not the warning
		// from rule 1 alongside it.
		assertEquals(1, result.size());
		assertTrue(result.hasErrors());
		assertEquals("No IPv4 address", result.getErrors().get(0).formattedText());

		a.setValue("10.0.0.3");
		assertTrue(root.validateBottomUp());
		assertTrue(a.getResult().hasWarnings() && !a.getResult().hasErrors());
	}

	@Test
	void readOnlyRulesDisableNodesSkipTheirMessagesAndKeepThemFromBeingSent() throws Exception
	{
		XmlInfo info = parse("<c><dhcp>true</dhcp><ip read-only-rules='1' message-rules='1'/>"
			+ "<read-only-rules><rule id='1' test=\"../dhcp = 'true'\" reason='r'/></read-only-rules>"
			+ "<message-rules><rule id='1' type='XPath' test='string-length(.) = 0' message='m' ignore='read-only'/></message-rules></c>");
		XmlTreeRoot root = new XmlTreeRoot(info, "c");
		XmlTreeStringNode dhcp = new XmlTreeStringNode(root, info, "dhcp");
		XmlTreeStringNode ip = new XmlTreeStringNode(root, info, "ip");
		// A node for an element the document lacks is disabled.
		assertFalse(new XmlTreeStringNode(root, info, "missing").isEnabled());
		root.update();
		// hasChanged below is checked after this point, and it reports the later setValue on dhcp.
		info.initOrigiDoc();
		assertFalse(ip.isEnabled());
		// ip is empty and its rule tests for emptiness, but the rule is marked ignore='read-only'
		// and ip is read-only while dhcp is 'true'.
		assertTrue(root.validateBottomUp());
		// clean leaves the read-only ip out, and after dhcp changes it keeps ip.
		assertNull(info.clean().getRootElement().getChild("ip"));

		dhcp.setValue("false");
		assertTrue(info.hasChanged());
		assertTrue(ip.isEnabled());
		assertFalse(root.validateBottomUp());
		assertNotNull(info.clean().getRootElement().getChild("ip"));
	}

	@Test
	void icfgCleanerDropsPinLBusKeysAndRemoveBeforeDownloadItems() throws Exception
	{
		String rules = "<remove-before-download><element>/tclconfig/tcl/version</element><attribute>//@tooltips</attribute></remove-before-download>";
		Document doc = doc("<tclconfig><tcl><pin>1</pin><labels tooltips='1'>16</labels><version>3</version></tcl>"
			+ "<lbus id='1'><key>AB</key><wiring>mp</wiring></lbus>" + rules + "</tclconfig>");
		// Cleaning removes pin, the lbus key, the version element and every tooltips attribute,
		// and leaves the remove-before-download block in place.
		IntusCfgCleaner.clean(doc);
		assertEquals("<tclconfig><tcl><labels>16</labels></tcl><lbus id=\"1\"><wiring>mp</wiring></lbus>" + rules
			+ "</tclconfig>", new XMLOutputter(Format.getCompactFormat()).outputString(doc.getRootElement()));

		// an item that the rules name as well, or that two rules name, is removed once
		String twice = "<remove-before-download><element>/tclconfig/tcl/pin</element><attribute>//@tooltips</attribute>"
			+ "<attribute>/tclconfig/tcl/labels/@tooltips</attribute></remove-before-download>";
		// Pin is listed by the rules as well, and tooltips is named by two attribute rules; each
		// item is still removed only once, with no error.
		doc = doc("<tclconfig><tcl><pin>1</pin><labels tooltips='1'>16</labels></tcl>" + twice + "</tclconfig>");
		IntusCfgCleaner.clean(doc);
		assertEquals("<tclconfig><tcl><labels>16</labels></tcl>" + twice + "</tclconfig>",
			new XMLOutputter(Format.getCompactFormat()).outputString(doc.getRootElement()));
	}
}
