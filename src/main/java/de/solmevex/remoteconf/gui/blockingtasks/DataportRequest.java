/*
 * Asks over UDP for a device's dataport settings and decides whether a TCL connection may be made,
 * succeeding with the port to use.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.DataportData;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;

public final class DataportRequest extends AbstractDeviceTask {

    public DataportRequest(IntusDevice device) {
        super(device, "blockmsg.dataport");
    }

    @Override
    public void run() {
        Udp.getInstance().dataport(this, device);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other event source means there is no dataport data, so the task succeeds with port
        // 3001.
        if (e.getSource() instanceof DataportData) {
            DataportData dd=(DataportData)e.getSource();
            // These checks run without else, but once the first fail sets done, every later fail
            // or succeed is ignored, so the earliest matching reason is reported.
            if (dd.getProc()!=null && dd.getProc().equals("HTTPS_CLIENT"))
                fail("msg.proc_httpsclient");
            if (dd.getProc()!=null && dd.getProc().equals("NOPROC"))
                fail("msg.proc_eth_noproc");
            if (dd.getProc()!=null && !dd.getProc().equals("ETH"))
                fail("msg.proc_eth_disabled");
            // An active mode fails first. An online client fails with a message already translated
            // with the client socket, hence bypassTextManager is true.
            if (dd.getMode() == DataportData.Mode.active)
                fail("msg.tclmodeactive");
            else if (dd.isClientOnline())
                fail(TextManager.get("msg.tclalreadyconnected", dd.getClientSocket()), true);
            else if (dd.isEncrypting())
            	fail("msg.tclencrypted");
            else
                succeed(null, dd.getPort());
        }
        else {
            // No dataport information available, so just go with the default port...
            succeed(null, 3001);
        }
    }
}
