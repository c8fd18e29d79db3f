/*
 * Moves a command-line state machine on from Located by logging into the device when the task
 * carries credentials, or straight to LoggedIn when it does not. The login reports back through a
 * listener, which switches to LoggedIn on success or to Error with the transaction's error code.
 */
package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Connected extends AbstractState {

	private final IntusDevice device;

	public Connected(StateContext stateContext, IntusDevice device) {
		super(stateContext);
		this.device = device;
	}

	@Override
	protected boolean isTransitionAllowed(AbstractState oldState) {
		return oldState instanceof Located;
	}

	@Override
	public void doWork() {
		LoginData authData = stateContext.getTask().getAuthData();
		// Without auth data no login is attempted at all.
		if (authData == null) {
			stateContext.setState(new LoggedIn(stateContext, device));
			return;
		}
		try {
			ActionListener listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Transaction transaction = (Transaction) e.getSource();
					if (transaction.succeeded()) {
						// Finishes the "Logging in..." line printed before the call.
						CLI.out.println("done");
						stateContext.setState(new LoggedIn(stateContext, device));
					} else {
						stateContext.setState(new Error(stateContext, transaction.getErrorCode()));
					}
				}
			};
			CLI.out.print("Logging in as user " + authData.getUser().toString().toLowerCase() + "...");
			device.getConnMan().login(authData, listener);
		} finally {
			// Runs in finally, so the password is wiped even if printing or login throws.
			authData.wipePassword();
		}
	}

}
