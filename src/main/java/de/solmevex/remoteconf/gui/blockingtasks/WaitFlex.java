package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MyGlassPane;

import java.awt.event.ActionEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * After starting the flex action download, the flex parameters need to be applied.<br>
 * Therefore at least a second is waited between finishing the flex action
 * transfer and applying the parameters.
 */
public final class WaitFlex extends AbstractDeviceTask {

	private int seconds;

	private long startTime;
	private long stopTime;

	private FlexActionDownload ftask;
	/**
	 * Creates a Flex wait task for the given Terminal.
	 * The task will wait a pre defined number of seconds when run() is called.
	 * @param device {@link IntusDevice} to do stuff on
	 * @param seconds number of seconds to wait after the flex transfer finished
	 * @param ftask instance of complete flex transfer
	 */
	public WaitFlex(IntusDevice device, int seconds,
			FlexActionDownload ftask) {
		super(device, "blockmsg.waitflex");
		this.ftask = ftask;
		this.seconds = seconds;
	}
	/**
	 * {@inheritDoc}<br>
	 * Has no effect on this tasks.
	 */
	@Override
	public void discard() { }
	/**
     * {@inheritDoc}<br>
     * Has no effect on this tasks.
     */
	@Override
	public void actionPerformed(ActionEvent ae) { }
	/**
	 * {@inheritDoc}<br>
	 * Waits the given time for the parameters to be applied. During this
	 * Time it sleeps and updates a progress bar.
	 */
	@Override
	public void run() {
		startTime = System.nanoTime();
		// getFinishedTime must be a System.nanoTime value for this difference to mean anything.
		// The result is truncated: with seconds=5 and the transfer finished 2.7 s ago, already=2
		// and the wait is 3 s.
		int already = (int) TimeUnit.NANOSECONDS.toSeconds(startTime - ftask.getFinishedTime());

		if (already < seconds) {
			seconds = seconds - already;
		} else {
			// At least one second is always waited, even if the full time has already passed.
			seconds = 1;
		}
		stopTime = startTime + TimeUnit.SECONDS.toNanos(seconds);
		MyGlassPane.progressBar.setIndeterminate(false);
		MyGlassPane.progressBar.setValue(0);
		// The bar counts milliseconds, so a 3 s wait gives a maximum of 3000.
		MyGlassPane.progressBar.setMaximum((int) TimeUnit.SECONDS.toMillis(seconds));

		while(true) {
			long now = System.nanoTime();
			// Comparing the difference rather than now > stopTime stays correct if nanoTime
			// overflows.
			if (now - stopTime > 0) {
				break;
			}
			// Convert nano to millis as the progress bar should have more
			// accuracy as the second it states as end value.
			final int elapsed = (int) TimeUnit.NANOSECONDS.toMillis(now - startTime);

			// Swing components must be changed on the event dispatch thread; invokeLater posts the
			// update there.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MyGlassPane.progressBar.setIndeterminate(false);
					MyGlassPane.progressBar.setValue(elapsed);
				}
			});

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop still runs until stopTime.
				Thread.currentThread().interrupt();
			}
		}

		succeed();
	}

}
