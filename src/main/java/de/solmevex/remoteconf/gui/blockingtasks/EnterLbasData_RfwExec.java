/*
 * Asks the user, on the Swing event thread, for a list of actions in the setup dialog and turns
 * them into the task result. A confirmed dialog yields an LBusAction with version "1.1" that holds
 * that list and is passed to succeed, while a cancelled dialog ends the task through fail.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.gui.dialogs.LbasSetup_RfwExecDialog;

import java.util.List;

import javax.swing.SwingUtilities;

public final class EnterLbasData_RfwExec extends AbstractDeviceTask {
  private boolean  selectAllReaders;

  public EnterLbasData_RfwExec(boolean selectAllReaders) {
    super(null, null);
    this.selectAllReaders = selectAllReaders;
  }

  /*
   *
   * @see de.solmevex.remoteconf.gui.blockingtasks.AbstractBlockingTask#run()
   */
  @Override
  public void run() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        LbasSetup_RfwExecDialog setupDialog = new LbasSetup_RfwExecDialog(IntusRemoteConf.getMainWindow(), selectAllReaders, null, "lbas_rfwsetup.execute");
        boolean enteredValidDataAndPressedOkButton = setupDialog.showDialog(IntusRemoteConf.getMainWindow());
        
        LBusAction data = null;
        if(enteredValidDataAndPressedOkButton) {
          
          List<Action> action = setupDialog.getActionList();
          data = new LBusAction();
          data.setVersion("1.1");
          data.setAction(action);
        }
        // Disposed before succeed or fail, so the window is released in either outcome.
        setupDialog.dispose();

        // data is still null only when the dialog was not confirmed with valid input.
        if(data != null) {
          succeed(null, data);
        } else {
          fail(null);
        }
      }
    });
  }
}
