package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.cli.tasks.DownloadTask;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

/**
 * Zeigt an, dass der State erreicht ist, bei dem die an das Ziel-Device zu uebermittelnde Datei geoeffnet wurde.
 */
class FileOpened extends AbstractState {

    /** Das Device mit dem eine Verbindung aufgebaut werden soll. */
    private final IntusDevice device;

    /** Der Stream von dem der Inhalt der zu uebermittelnden Datei gelesen werden kann. */
    private final InputStream stream;

    /** Laenge der Datei, die aufgemacht wurde. */
    private final long fileSize;

    public FileOpened(StateContext stateContext, IntusDevice device, InputStream stream, long fileSize) {
        super(stateContext);
        this.stream = stream;
        this.device = device;
        // The stream and size come from LoggedIn, which opened the local source file and took its
        // File.length().
        this.fileSize = fileSize;
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        return oldState instanceof LoggedIn;
    }

    @Override
    public void doWork() {
        // Der Transaction-Listener für den Download
        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Transaction transaction = (Transaction) e.getSource();
                // Hat der Download geklappt?
                AbstractState newState;
                if (transaction.succeeded()) {
                    CLI.out.println("done");
                    newState = new Finished(stateContext);
                } else {
                    newState = new Error(stateContext, transaction.getErrorCode());
                }
                stateContext.setState(newState);
            }

        };

        // Starte den Download:
        DownloadTask task = (DownloadTask) stateContext.getTask();
        // The local file read from the stream is written to dst on the device, so download here
        // means sending to the device.
        String dst = task.getDst();
        CLI.out.print("Downloading " + dst + "...");

        // The stream and its length are handed on together. The listener then moves to Finished,
        // which accepts FileOpened, or to Error.
        device.getConnMan().download(dst, fileSize, stream, listener);
    }
}
