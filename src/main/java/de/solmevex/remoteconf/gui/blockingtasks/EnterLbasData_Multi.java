/*
 * Shows the multi-feature dialog on the Swing event thread for the given feature, then ends the
 * task. When the dialog reports valid input, its data is stored in data and passed as the success
 * payload. Otherwise the task fails with no message.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.LBasX_Leser;
import de.solmevex.remoteconf.datatype.LBasFeature;
import de.solmevex.remoteconf.gui.dialogs.LbasEnterMultiDialog;

import javax.swing.SwingUtilities;

public final class EnterLbasData_Multi extends AbstractDeviceTask {
   
   private final boolean selectAllReaders;
   private LBasX_Leser prev;
   private final LBasFeature feature;

   public EnterLbasData_Multi(boolean selectAllReaders, LBasFeature feature) {
      super(null, null);
      this.selectAllReaders = selectAllReaders;
      this.feature = feature;
   }
   
   /**
    * This must run on the event thread; run ensures that by queueing it through invokeLater.
    */
   private void doDialog() {
      LbasEnterMultiDialog dialog = new LbasEnterMultiDialog(
         IntusRemoteConf.getMainWindow(), feature, prev, selectAllReaders);
      boolean valid = dialog.showDialog(IntusRemoteConf.getMainWindow());
      if (valid) {
         data = dialog.getData();
         succeed(null, data);
      } else {
         fail(null);
      }
      // The dialog is disposed after the outcome is reported, on both paths.
      dialog.dispose();
   }

   @Override
   public void run() {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            doDialog();
         }
      });
   }
}
/* EOF */
