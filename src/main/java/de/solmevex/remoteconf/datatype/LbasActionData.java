/*
 * Wraps one chosen LBAS action in an immutable holder: the constructor fixes the selection and
 * only a getter exposes it.
 */
package de.solmevex.remoteconf.datatype;

// mainly used by LBAS operations
public class LbasActionData {
    
    public enum LbasActions {
        rfwdlexecute,
        rparadlexecute,
        /** Kartenkonfiguration */
        rcardcfg,
        rkeytrans,
        crsconfig,
        virt_flexconfig,
        flexteach,
        flexdelete,
        /** Customized Flexible LBas Base Address */
        flexbaseaddress,
        multiple
    }
        
    private final LbasActions actionSelection;
    
    public LbasActionData(LbasActions actionSelection) {
        // There is no null check, so a null selection is stored and returned as is.
        this.actionSelection = actionSelection;
    }

    public LbasActions getActionSelection() {
        return actionSelection;
    }
}
