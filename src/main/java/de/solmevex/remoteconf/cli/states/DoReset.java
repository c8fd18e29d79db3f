package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.cli.tasks.ResetTask;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zeigt an, dass der State erreicht ist, bei dem der Task mit dem TCP-Service des Ziels verbunden ist und eine Reset Meldung sendet.
 */
class DoReset extends AbstractState {

    /** Das Device mit dem eine Verbindung aufgebaut werden soll. */
    private final IntusDevice device;

    public DoReset(StateContext stateContext, IntusDevice device) {
        super(stateContext);
        this.device = device;
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        return oldState instanceof LoggedIn;
    }

    @Override
    public void doWork() {
        // Der Transaction-Listener für das Reset
        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Transaction transaction = (Transaction) e.getSource();
                // ueberpruefen, ob der Reset erfolgreich war
                AbstractState newState;
                if (transaction.succeeded()) {
                    CLI.out.println("done");
                    // Finished accepts DoReset as its predecessor, so the new state is created
                    // before setState replaces this one.
                    newState = new Finished(stateContext);
                } else {
                    newState = new Error(stateContext, transaction.getErrorCode());
                }
                stateContext.setState(newState);
            }

        };

        // Starte das Reset
        ResetTask task = (ResetTask) stateContext.getTask();
        // Printed without a newline; the listener appends done on success.
        CLI.out.print("Reset " + task.getRmode() + " " + task.getSysreboot());
        // The mode and reboot flag come from the rmode and sysreboot options via ResetTask. The
        // listener picks Finished or Error once the transaction completes.
        device.getConnMan().reset(new ResetData(task.getRmode(), task.getSysreboot()), listener);
    }
}
