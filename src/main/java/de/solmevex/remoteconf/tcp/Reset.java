/*
 * Runs the device reset command as a two-step exchange. The first call, made from start(), sends
 * either a reset line with the chosen mode and an optional sysboot flag or the autoclone confclear
 * line. The device's ack or nack then completes or fails the transaction.
 */
package de.solmevex.remoteconf.tcp;

import de.solmevex.remoteconf.datatype.ResetData;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class Reset extends ResponseHandler {
	private States.GenericStartEnd resetState;
	private final ResetData resetData;

	protected Reset(ResetData resetData, ConnectionManager connectionManager, ActionListener actionListener) {
		super(connectionManager, actionListener);

		this.resetData = resetData;
		resetState = States.GenericStartEnd.S_START;
	}

	@Override
	void handleResponse(byte[] Response) throws IOException {
		switch (resetState) {
		case S_START:
			// Only the exact SELF_INVOKED array passes this check, because it is compared by
			// reference, so a real response arriving in this state is rejected.
			if (Response == SELF_INVOKED) {
				String request;
				if (resetData.getResetMode() != ResetData.ResetMode.autocloneconfclear)
					request = "reset " + resetData.getResetMode().name() + (resetData.getSysboot() ? " sysboot" : "") + "\r\n";
				else
					request = "autoclone confclear\r\n";
				// The state is switched before sending, so a reply handled on the dispatcher
				// thread is already processed as S_END.
				resetState = States.GenericStartEnd.S_END;
				conMan.send(this, request.getBytes(StandardCharsets.UTF_8));
			} else
				failLocally("invalid-state");
			break;
		case S_END:
			String response = new String(Response, StandardCharsets.UTF_8);
			// The payload is a Boolean: true unless the ack text contains no-reboot. For example,
			// "ack no-reboot" gives false.
			if (response.startsWith("ack"))
				succeed(!response.contains("no-reboot"));
			else if (response.equals("nack"))
				failRemotely("");
			else if (response.startsWith("nack "))
				failRemotely(response.substring("nack ".length()));
			else
				failLocally("invalid-state");
			break;
		default:
			failLocally("invalid-state");
			break;
		}
	}
}
