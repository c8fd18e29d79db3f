/*
 * Confirms with the user, on the Swing event thread, that the FSM gateway should enter service
 * mode. A yes shows the status panel and succeeds with a version 1.1 LBusAction holding one
 * flexgwservicemode action built from the FSM serial. A no fails with a null message.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FSMInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class ConfirmLbasFlexData_GWServiceMode extends AbstractDeviceTask {
    private final FSMInfo fsm;

	public ConfirmLbasFlexData_GWServiceMode(FSMInfo fsm) {
		// No device or block message is set, so this task never claims a device through isDevice.
		super(null, null);
        this.fsm=fsm;
	}

	/**
	 * Sets only the command, the translated description, id 0, an empty reader list and the FSM
	 * serial.
	 */
	public Action generaeteAction() {
		Action action = new Action();
		action.setCommand("flexgwservicemode");
		action.setDescription(TextManager.get("lbas.desc.flexgwservicemode"));
		action.setId(0);
		Readers readers=new Readers();
		List<Reader> rlist=new ArrayList<>();
		readers.setReader(rlist);
		action.setReaders(readers);
		action.setFsmserial(fsm.getSerial());
		return action;
	}

	@Override
	public void run() {
        // run returns right after queueing, so the dialog and the succeed or fail call both happen
        // on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LBusAction data=null;
                if (MessageBox.requestYesNo(TextManager.get("flex.msg.confirmgwservicemode",fsm.getSerial()),TextManager.get("flex.msg.confirm"))) {
                    IntusRemoteConf.getMainWindow().showStatusPanel();
                    List<Action> action=new ArrayList<>();
                    Action a=generaeteAction();
                    action.add(a);

                    data=new LBusAction();
                    data.setVersion("1.1");
                    data.setAction(action);
                }
                if (data!=null)
                    succeed(null,data);
                else
                    fail(null);
            }
        });
	}
}
