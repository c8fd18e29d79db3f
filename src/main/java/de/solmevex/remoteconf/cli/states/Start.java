/*
 * Starting state of a CLI task: it asks the UDP layer to locate a device at the task's address and
 * picks the next state from the result. The listener receives the found devices as the event
 * source, in a map keyed by string. Exactly one entry yields a Located state holding that device;
 * any other count yields Error. The state is changed only inside the listener, never by doWork
 * itself.
 */
package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.HashMap;

/**
 * Initial state of the state machine.
 */
public final class Start extends AbstractState
{
	private final InetAddress address;

	public Start(StateContext stateContext)
	{
		super(stateContext);
		this.address = stateContext.getTask().getAddress();
	}

	@Override
	protected boolean isTransitionAllowed(AbstractState oldState)
	{
		// Only valid as the first state, when there is no previous state.
		return (oldState == null);
	}

	@Override
	public void doWork()
	{
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				@SuppressWarnings("unchecked")
				HashMap<String, IntusDevice> devices = (HashMap<String, IntusDevice>) e.getSource();

				final AbstractState newState;

				// Zero or several responses both end in Error with the same message.
				if (devices.size() == 1) {
					IntusDevice device = devices.entrySet().iterator().next().getValue();
					CLI.out.println("found " + device.getDeviceInfo().getModel() + " (" + device.getSerial() + ")");
					newState = new Located(stateContext, device);
				}
				else {
					newState = new Error(stateContext, "no response received");
				}

				stateContext.setState(newState);
			}
		};

		// Printed without a newline so that "found ..." completes the same line.
		CLI.out.print("Locating device at " + address.getHostAddress() + "...");
		Udp.getInstance().locate(listener, address, "*");
	}
}
