package de.solmevex.remoteconf.cli.states;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.cli.StateContext;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Zeigt an, dass der State erreicht ist, bei dem der Task mit dem TCP-Service des Ziels verbunden ist und die Features des Ziels abfragt.
 */
class ConnectedForFeatures extends AbstractState {

    /** Das Device mit dem eine Verbindung aufgebaut werden soll. */
    private final IntusDevice device;

    public ConnectedForFeatures(StateContext stateContext, IntusDevice device) {
        super(stateContext);
        this.device = device;
    }

    @Override
    protected boolean isTransitionAllowed(AbstractState oldState) {
        return (oldState instanceof Located);
    }

    @Override
    public void doWork() {
        // Der Transaction-Listener für das Feature-Request
        ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                Transaction transaction = (Transaction) e.getSource();
                // ueberpruefen, ob die Feature-Abfrage erfolgreich war
                if (transaction.succeeded()) {
                    CLI.out.println("done");
                    // Built while this state is still current, since it is the only predecessor
                    // FeaturesRequested accepts.
                    stateContext.setState(new FeaturesRequested(stateContext, device));
                } else {
                    stateContext.setState(new Error(stateContext, transaction.getErrorCode()));
                }
            }

        };

        CLI.out.print("Requesting features...");
        // doWork returns after issuing the request. The listener then moves to FeaturesRequested
        // on success, or to Error with the transaction's error code.
        device.getConnMan().requestFeatureList(device.getFeatures(), listener);
    }
}
