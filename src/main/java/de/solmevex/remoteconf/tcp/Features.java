/*
 * Asks the device for its feature list and records the answer in the given DeviceFeatures. The
 * first handleResponse call, with SELF_INVOKED, sends the request and moves to S_END. The next
 * reply must start with "featurelist". Its space-separated tokens become a set, each capability
 * flag is set from the presence of its token(s), and then succeed is called.
 */
package de.solmevex.remoteconf.tcp;

import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.DeviceFeatures;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.Charsets;
import org.apache.commons.lang3.StringUtils;

final class Features extends ResponseHandler {
	private final DeviceFeatures df;
	private States.GenericStartEnd state;

	protected Features(ConnectionManager connectionManager, DeviceFeatures deviceFeatures, ActionListener actionListener) {
		super(connectionManager, actionListener);
		this.state = States.GenericStartEnd.S_START;
		this.df = deviceFeatures;
	}

	@Override
	void handleResponse(byte[] responseBytes) throws IOException {
		switch (state) {
			case S_START:
				if(responseBytes==SELF_INVOKED) {
					// In debug fixed-pace mode the request carries "fixed-pace" as an argument.
					String request = Test.isDebugFixedPace() ? "features fixed-pace\r\n" :
												"features\r\n";
					state = States.GenericStartEnd.S_END;
					conMan.send(this, request.getBytes(Charsets.UTF_8));
				} else {
					failLocally("invalid-state");
				}
				break;

			case S_END:
				{
					String response = new String(responseBytes, Charsets.UTF_8);
					if(response.startsWith("featurelist")) {
						String featureListString = response.substring("featurelist".length());
						// StringUtils.split merges runs of spaces and drops empty tokens, so the
						// space after "featurelist" yields no empty entry. The set makes each
						// lookup independent of token order and duplicates.
						HashSet<String> fl = new HashSet<String>(Arrays.asList(StringUtils.split(featureListString, ' ')));

						// devices reporting this feature are treated as keyboard, mask and sound capable
						boolean capabilityUnknown = fl.contains("exampleFeatureA");
						
						df.setResetCredentialsCapable(fl.contains("reset-credentials"));
						df.setIeee8021xCapable(fl.contains("ieee8021x"));
						df.setInventoryV2Capable(fl.contains("inventory-v2"));
						df.setKeyboardCapable(capabilityUnknown || fl.contains("igraph-kbd"));
						df.setLogoPngCapable(fl.contains("custom-logo-png"));
						df.setMaskCapable(capabilityUnknown || fl.contains("igraph"));
						df.setRuleBasedConfigCapable(fl.contains("rule-based-config"));
						df.setSoundCapable(capabilityUnknown || fl.contains("isound"));
						df.setWlanCapable(fl.contains("wlan"));
						// Either of the two tokens enables this capability.
						df.setLbaRfwDownloadCapable(fl.contains("lba-rfw-download") || fl.contains("lba-rfw-download-2.1"));
						df.setLbaRparaDlCapable(fl.contains("lba-rpara-download-2.1"));
						df.setLbaRcardConfigCapable(fl.contains("lba-rcard-config"));
						df.setLbaRkeyTransferCapable(fl.contains("lba-rkey-transfer"));
						df.setLbaCrsConfigCapable(fl.contains("lba-custom-reader-settings-1.0"));
						df.setLbaFlexConfigCapable(fl.contains("lba-flexconfig-1.0"));
						df.setLbaFlexConfig11Capable(fl.contains("lba-flexconfig-1.1"));
						df.setTemplateSecurityCapable(fl.contains("syscfg-security-1.0"));
						df.setTemplateDataportCapable(fl.contains("tclcfg-dataport-1.0"));

						df.setFixedPace(fl.contains("fixed-pace"));

						succeed(null);
					} else {
						// Any other reply, a nack included, ends the exchange as a local failure.
						failLocally("invalid-state");
					}
				}
				break;

			default:
				failLocally("invalid-state");
				break;
		}
	}
}
