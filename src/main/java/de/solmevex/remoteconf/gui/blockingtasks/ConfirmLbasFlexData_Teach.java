/*
 * Confirms on the Swing event thread that a flex reader should be taught to an FSM at a given
 * address. The dialog names the FSM serial and the reader's hardware address from getHWAddressX. A
 * yes shows the status panel and succeeds with a version 1.1 LBusAction holding one flexteach
 * action; a no fails with a null message.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLReader;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class ConfirmLbasFlexData_Teach extends AbstractDeviceTask {
    private String fsmserial;
    private TCLReader flexdev;
    private Integer flexadr;

	public ConfirmLbasFlexData_Teach(String fsmserial, TCLReader flexdev, Integer flexadr) {
		// The reader object is used only for the dialog text; the action itself carries the
		// separate flexadr value.
		super(null, null);
        this.fsmserial=fsmserial;
        this.flexdev=flexdev;
        this.flexadr=flexadr;
	}

	/**
	 * Sets id 0, an empty reader list, the FSM serial and flexadr as the Integer it was given.
	 */
	public Action generaeteAction() {
		Action action = new Action();
		action.setCommand("flexteach");
		action.setDescription(TextManager.get("lbas.desc.flexteach"));
		action.setId(0);
		Readers readers=new Readers();
		List<Reader> rlist=new ArrayList<>();
		readers.setReader(rlist);
		action.setReaders(readers);
		action.setFsmserial(fsmserial);
		action.setFlexaddress(flexadr);
		return action;
	}

	@Override
	public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String msg=TextManager.get("flex.msg.confirmteach",fsmserial,flexdev.getHWAddressX());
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
                // Only a yes creates data, so listeners get either succeeded with the action list
                // or failed with a null message.
                if (data!=null)
                    succeed(null,data);
                else
                    fail(null);
            }
        });
	}
}
