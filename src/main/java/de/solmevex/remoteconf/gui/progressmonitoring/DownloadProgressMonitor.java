/*
 * Follows a download spread over several counting streams, summing their byte counts and reporting
 * them on the progress bar in units of 100 bytes.
 */
package de.solmevex.remoteconf.gui.progressmonitoring;

import java.util.Collection;
import java.util.TimerTask;

import org.apache.commons.io.input.CountingInputStream;

public class DownloadProgressMonitor extends AbstractProgressMonitor {

	private final Collection<CountingInputStream> streams;

	public DownloadProgressMonitor(final long size, final Collection<CountingInputStream> streams) {
		super(longToIntScale(size));
		this.streams = streams;
	}

	private static int longToIntScale(final long size) {
		// Dividing by 100 keeps large sizes within int range: 250,000 bytes becomes 2,500.
		return (int) (size / 100L);
	}

	@Override
	protected TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				long transferredBytes = 0;
				for (CountingInputStream stream : streams) {
					transferredBytes += stream.getCount();
				}
				int ival = longToIntScale(transferredBytes);
				setValue(ival);
				// Cancels only this task once the maximum is reached; the timer thread itself ends
				// when stop is called.
				if (ival >= DownloadProgressMonitor.this.getMaximum()) {
					cancel();
				}
			}
		};
	}

}
