/*
 * Logs one device in with the LoginData passed as task data. The reply becomes success, a failure
 * with the transaction's own message, or a generic login failure.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;

import java.awt.event.ActionEvent;
import java.util.Arrays;

public final class Login extends AbstractDeviceTask
{
	public Login(IntusDevice device)
	{
		super(device, "msg.logintext");
	}

	public void run()
	{
		LoginData data = (LoginData) this.data;
		try {
			device.getConnMan().login(data, this);
		} finally {
			// This runs even if login throws, so the connection manager must have taken what it
			// needs from the password before login returns.
			Arrays.fill(data.getPassword(), '\uFFFF'); // overwrite the password after use
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if(transaction.succeeded()) {
			succeed();
		} else if(transaction.hasErrorMsgForGuiDisplay()){
			fail(transaction.getErrorMsgForGuiDisplay(), true);
		} else {
			fail("msg.loginfailed");
		}
	}
}
