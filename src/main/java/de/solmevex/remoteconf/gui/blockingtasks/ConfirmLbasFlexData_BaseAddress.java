/*
 * Asks the user on the Swing event thread to confirm setting a flex base address, and turns a yes
 * into an LBusAction for listeners. run only queues the dialog, so the calling thread returns at
 * once. The queued code builds the text, and on yes shows the status panel and succeeds with a
 * version 1.1 LBusAction holding one action; otherwise it fails with a null message.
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
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusPort;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class ConfirmLbasFlexData_BaseAddress extends AbstractDeviceTask {
    private final FSMInfo fsm;
    private final OfflineReader address;
    private final TCLBusPort port;

	public ConfirmLbasFlexData_BaseAddress(FSMInfo fsm, OfflineReader address, TCLBusPort port) {
		// With no device and no block message, isDevice returns false and getBlockMessage returns
		// null.
		super(null, null);
        this.fsm=fsm;
        this.address=address;
        this.port=port;
	}

	/**
	 * Builds the single action with id 0, an empty reader list, the FSM serial and the reader's
	 * hardware address.
	 */
	public Action generaeteAction() {
		Action action = new Action();
		action.setCommand("flexbaseaddress");
		action.setDescription(TextManager.get("lbas.desc.flexbaseaddress"));
		action.setId(0);
		Readers readers=new Readers();
		List<Reader> rlist=new ArrayList<>();
		readers.setReader(rlist);
		action.setReaders(readers);
		action.setFsmserial(fsm.getSerial());
		action.setFlexbaseaddress(address.getHWAddress());
		return action;
	}

	@Override
	public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Appending an empty string turns the hardware address into text for the message
                // arguments.
                String msg1=TextManager.get("flex.msg.confirmbase",fsm.getSerial(),address.getHWAddress()+"");
                String msg2=null;
                if (port!=null)
                    msg2=TextManager.get("flex.msg.basechangeport",port.getCaption());
                StringBuilder sb=new StringBuilder();
                // Swing renders text starting with <html> as HTML, so the port note after <br>
                // gets its own line; without a port only the first message appears.
                sb.append("<html>");
                sb.append(msg1);
                if (msg2!=null) {
                    sb.append("<br>");
                    sb.append(msg2);
                }
                sb.append("</html>");
                String msg=sb.toString();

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
                if (data!=null)
                    succeed(null,data);
                else
                    fail(null);
            }
        });
	}
}
