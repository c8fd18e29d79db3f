/*
 * Sends an IPv4 configuration to one device over UDP and turns the device's text reply into a
 * success or a localized failure. `run` passes this task as the listener, along with the
 * maintenance group, the serial, and the address, netmask and gateway. The reply later arrives in
 * `actionPerformed` as a String event source. On "success" the device is marked rebooting and a
 * relocation watch is started before the task succeeds. Any other text goes to `parseAndFail`,
 * which tests the known reply shapes in a fixed order.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.blockingtasks.common.RelocationActionListener;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IpSetup extends AbstractDeviceTask {
	private static final String RESP_NORESPONSE = "no response";
	private static final String RESP_SECID = "security id mismatch";
	private static final String RESP_DISABLED = "disabled";

	private static final Pattern RESP_BLOCKED_WCOUNT_REM = Pattern.compile("blocked;wrong authentications: (\\d+);remaining minutes: (\\d+)");
	private static final Pattern RESP_SECID_BLOCKED_WCOUNT_REM = Pattern.compile("security id mismatch;blocked;wrong authentications: (\\d+);remaining minutes: (\\d+)");
	private static final Pattern RESP_SECID_WCOUNT = Pattern.compile("security id mismatch;wrong authentications: (\\d+)");

	public IpSetup(final IntusDevice device) {
		super(device, "blockmsg.sendipconfig");
	}

	@Override
	public void run() {
		final EnterIpSetupData.IpSetupData ipSetupData 
			= (EnterIpSetupData.IpSetupData)this.data;
		Udp.getInstance().ipSetup(
			this,
			Integer.parseInt(ipSetupData.maintgroup),
			this.device.getSerial(),
			ipSetupData.ipv4Addr,
			ipSetupData.ipv4Netmask,
			ipSetupData.ipv4Gateway
			);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final String msg 
			= e.getSource() instanceof String ? (String)e.getSource() : null;
		if (msg != null) {
			if (msg.equals("success")) {
				this.device.setRebooting();
				Udp.getInstance().relocateReboot(
					new RelocationActionListener(this.device), this.device);
				// `succeed` is called right after the relocation watch is registered; it does not
				// wait for the device to reappear.
				succeed("msg.ipsetupdone");
			} else {
				parseAndFail(msg);
			}
		} else {
			fail("msg.ipsetupfailed");
		}
	}

	private void parseAndFail(final String msg) {
		// "no response" only has to be a prefix, so trailing detail still matches; "disabled" must
		// be the entire reply.
		if (msg.startsWith(RESP_NORESPONSE)) {
			fail("msg.ipsetupfailed_noresponse");
			return;
		} else if (msg.equals(RESP_DISABLED)) {
			fail("msg.ipsetupfailed_disabled");
			return;
		}
		
		// `matches` requires the whole reply to fit. For "blocked;wrong authentications:
		// 3;remaining minutes: 12", "3" and "12" are filled into the text, which is passed already
		// formatted with the `true` flag.
		Matcher m = RESP_BLOCKED_WCOUNT_REM.matcher(msg);
		if (m.matches()) {
			final String wcount = m.group(1);
			final String rem = m.group(2);
			final String fmsg = TextManager.get("msg.ipsetupfailed_blocked", wcount, rem);
			fail(fmsg, true);
			return;
		}
		
		// Both counted "security id mismatch" shapes are tested before the bare prefix check
		// below; otherwise that prefix check would swallow them.
		m = RESP_SECID_BLOCKED_WCOUNT_REM.matcher(msg);
		if (m.matches()) {
			final String wcount = m.group(1);
			final String rem = m.group(2);
			final String fmsg = TextManager.get("msg.ipsetupfailed_secid_blocked", wcount, rem);
			fail(fmsg, true);
			return;
		}
		
		m = RESP_SECID_WCOUNT.matcher(msg);
		if (m.matches()) {
			final String wcount = m.group(1);
			final String fmsg = TextManager.get("msg.ipsetupfailed_secid_wcount", wcount);
			fail(fmsg, true);
			return;
		}
		
		if (msg.startsWith(RESP_SECID)) {
			fail("msg.ipsetupfailed_secid");
			return;
		}

		// Any reply matching none of the shapes gets the generic failure text.
		fail("msg.ipsetupfailed");
	}
}
