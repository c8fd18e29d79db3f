/*
 * Asks the user on the Swing event thread whether a flex device should be deleted from an FSM,
 * naming both serials. On yes the main window switches to the status panel and the task succeeds
 * with a version 1.1 LBusAction carrying one flexdelete action. On no it fails with a null
 * message, which fail leaves untranslated.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class ConfirmLbasFlexData_Delete extends AbstractDeviceTask {
    private String fsmserial;
    private String flexserial;

	public ConfirmLbasFlexData_Delete(String fsmserial, String flexserial) {
		// Passes no device and no block message; the task is identified only by the two serials.
		super(null, null);
        this.fsmserial=fsmserial;
        this.flexserial=flexserial;
	}

	/**
	 * The action carries id 0, an empty reader list and both serials exactly as given to the
	 * constructor.
	 */
	public Action generaeteAction() {
		Action action = new Action();
		action.setCommand("flexdelete");
		action.setDescription(TextManager.get("lbas.desc.flexdelete"));
		action.setId(0);
		Readers readers=new Readers();
		List<Reader> rlist=new ArrayList<>();
		readers.setReader(rlist);
		action.setReaders(readers);
		action.setFsmserial(fsmserial);
		action.setFlexserial(flexserial);
		return action;
	}

	@Override
	public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String msg=TextManager.get("flex.msg.confirmdelete",flexserial,fsmserial);
                LBusAction data=null;
                if (MessageBox.requestYesNo(msg,TextManager.get("flex.msg.confirm"))) {
                    IntusRemoteConf.getMainWindow().showStatusPanel();
                    List<Action> action=new ArrayList<>();
                    Action a=generaeteAction();
                    action.add(a);

                    data=new LBusAction();
                    data.setVersion("1.1");
                    data.setAction(action);
                }
                // data stays null only when the user declined, so the outcome follows the dialog
                // answer alone.
                if (data!=null)
                    succeed(null,data);
                else
                    fail(null);
            }
        });
	}
}
