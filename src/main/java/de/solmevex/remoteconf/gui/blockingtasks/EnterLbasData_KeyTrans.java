/*
 * Shows the key-transfer dialog on the Swing event thread and ends the task with its result. The
 * actions chosen in the dialog are wrapped in an LBusAction of version 1.1, which becomes the
 * success payload. If the dialog is closed without valid input, the task fails with no message.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.gui.dialogs.LbasSetup_KeyTransDialog;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * LBAS blocking task: "Key Transfer" command transmission.
 */
public final class EnterLbasData_KeyTrans extends AbstractDeviceTask {

   private boolean selectAllReaders;

   public EnterLbasData_KeyTrans(boolean selectAllReaders) {
      // No device and no message key are given; the dialog alone supplies the payload.
      super(null, null);
      this.selectAllReaders = selectAllReaders;
   }

   @Override
   public void run() {
      SwingUtilities.invokeLater(new Runnable() {

         @Override
         public void run() {
            // The last argument is the translation key for the action the dialog performs.
            LbasSetup_KeyTransDialog setupDialog = new LbasSetup_KeyTransDialog(IntusRemoteConf.getMainWindow(), selectAllReaders, null, "lbas_keytransfer.execute");
            boolean enteredValidDataAndPressedOkButton = setupDialog.showDialog(IntusRemoteConf.getMainWindow());

            LBusAction data = null;

            if (enteredValidDataAndPressedOkButton) {
               List<Action> action = setupDialog.getActionList();
               data = new LBusAction();
               data.setVersion("1.1");
               data.setAction(action);
            }

            // The action list was already taken from the dialog, so it can be disposed before the
            // result is reported.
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
