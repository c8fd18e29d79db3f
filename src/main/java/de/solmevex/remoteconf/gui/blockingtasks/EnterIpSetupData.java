/*
 * Asks the user for IP setup values on the Swing event thread and finishes the blocking task with
 * them. A warning must be confirmed first, except in easy debug mode. The IP setup dialog is then
 * shown. When the user confirms valid input, the maintenance group and the three IPv4 fields are
 * packed into an IpSetupData that becomes the success payload. Declining the warning or leaving
 * the dialog without valid data ends the task with fail(null).
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.dialogs.IpSetupDialog;
import de.solmevex.remoteconf.tools.TextManager;

import javax.swing.SwingUtilities;

/**
 * IpSetup blocking task runnable.
 */
public final class EnterIpSetupData extends AbstractDeviceTask {

   /**
    * Immutable carrier for the four values read from the dialog, handed to whoever receives the
    * success payload.
    */
   final class IpSetupData {
      final String maintgroup;
      final String ipv4Addr;
      final String ipv4Netmask;
      final String ipv4Gateway;

      private IpSetupData(String maintgroup, String ipv4Addr, String ipv4Netmask, String ipv4Gateway) {
         this.maintgroup = maintgroup;
         this.ipv4Addr = ipv4Addr;
         this.ipv4Netmask = ipv4Netmask;
         this.ipv4Gateway = ipv4Gateway;
      }
   }

   public EnterIpSetupData(IntusDevice device) {
      super(device, null);
   }

   @Override
   public void run() {
      // The dialogs must run on the event thread, so run returns at once and the result arrives
      // later through succeed or fail.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            // the security warning is skipped in easy debug mode
            boolean confirm = Test.isDebugModeEasyActive() || MessageBox.requestYesNoWarning(TextManager.get("msg.ipsetupwarning"), TextManager.get("common.warning"));
            if (!confirm) {
               fail(null);
               return;
            }

            IpSetupDialog setupDialog = new IpSetupDialog(IntusRemoteConf.getMainWindow());
            // True only when the user pressed OK with input the dialog accepted; data stays null
            // otherwise.
            boolean enteredValidDataAndPressedOkButton = setupDialog.showDialog(IntusRemoteConf.getMainWindow());

            IpSetupData data = null;
            if (enteredValidDataAndPressedOkButton) {
               String maintgroup = setupDialog.getMaintenanceGroup();
               String ipv4Addr = setupDialog.getIpv4Addr();
               String ipv4Netmask = setupDialog.getIpv4Netmask();
               String ipv4Gateway = setupDialog.getIpv4Gateway();
               data = new IpSetupData(maintgroup, ipv4Addr, ipv4Netmask, ipv4Gateway);
            }
            // All values are read before dispose, so the dialog can be released whatever the
            // outcome.
            setupDialog.dispose();

            if (data != null) {
               succeed(null, data);
            } else {
               fail(null);
            }
         }
      });
   }
}

/* EOF */
