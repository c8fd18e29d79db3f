/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin;

import java.io.IOException;

/**
 * One network service of a stand-in device (UDP, TCP, ...). StandIn starts the services of a
 * device in order and stops them in reverse order.
 */
public interface Service
{
	/** Binds the service's socket on the device's address and starts answering. */
	void start() throws IOException;

	/** Closes the service's sockets; the service answers nothing afterwards. */
	void stop();
}
