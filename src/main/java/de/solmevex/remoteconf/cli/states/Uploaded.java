/*
 * Writes the byte array given to the constructor to the destination path of the upload task. It is
 * entered only after LoggedIn and ends in Finished, or in Error carrying the exception message.
 */
package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.cli.tasks.UploadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Intermediate state of the upload task: writes the received data to the
 * destination file.
 */
class Uploaded extends AbstractState
{
	private final byte[] fileData;

	public Uploaded(StateContext stateContext, byte[] fileData)
	{
		super(stateContext);
		this.fileData = fileData;
	}

	@Override
	protected boolean isTransitionAllowed(AbstractState oldState)
	{
		return (oldState instanceof LoggedIn);
	}

	@Override
	public void doWork()
	{
		// The task must be an UploadTask; any other task type makes this cast throw
		// ClassCastException.
		String dst = ((UploadTask) stateContext.getTask()).getDst();

		CLI.out.print("Writing " + dst + "...");

		FileOutputStream ostream = null;
		AbstractState newState;

		try {
			File file = new File(dst);
			// FileOutputStream creates the file, or truncates an existing one, before the bytes
			// are written.
			ostream = new FileOutputStream(file);
			ostream.write(fileData);

			CLI.out.println("done");
			newState = new Finished(stateContext);
		}
		catch (IOException e) {
			newState = new Error(stateContext, e.getMessage());
		}
		finally {
			// Runs on success and failure; ostream is still null if opening failed, which
			// closeQuietly tolerates.
			IOUtils.closeQuietly(ostream);
		}

		stateContext.setState(newState);
	}
}
