/*
 * Gathers one set of login data for a group of devices, on the Swing event thread. It reads the
 * devices that have no error yet and finds the lowest authorization level they share. It then
 * either succeeds with preset login data or asks for the next level through a login dialog. When
 * all those devices are already at SETUP3, it shows an error and the remaining per-device errors,
 * then fails.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.LoginDialog;
import de.solmevex.remoteconf.gui.dialogs.PackActionPartialFailureDialog;
import de.solmevex.remoteconf.tools.IntusDeviceUtils;

import java.util.List;

import javax.swing.SwingUtilities;

public class EnterLoginDataPack extends AbstractBlockingTaskPack {

  /** Wenn != null user/setupcode überschreiben. */
  private final LoginData loginDataOverride;

  /**
   * Konstruktor.
   *
   * @param deviceErrorHashMap  Die Liste der betroffenen Geräte
   * @param loginDataOverride   Wenn != null user/setupcode überschreiben.
   */
  public EnterLoginDataPack(DeviceErrorHashMap deviceErrorHashMap, LoginData loginDataOverride) {
    // The first base-class argument is null here; the device map is read again in run through
    // deviceErrorHashMap.
    super(null, deviceErrorHashMap);
    this.loginDataOverride  = loginDataOverride;
  }


  /**
   * Konstruktor.
   *
   * @param deviceErrorHashMap  Die Liste der betroffenen Geräte
   */
  public EnterLoginDataPack(DeviceErrorHashMap deviceErrorHashMap) {
    super(null, deviceErrorHashMap);
    this.loginDataOverride = null;
  }

  /*
   * @see de.solmevex.remoteconf.gui.blockingtasks.AbstractBlockingTask#run()
   */
  public void run() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // pruefen, ob bei den fehlerfreien Geräten noch Login Daten noetig sind
        List<IntusDevice> devices = deviceErrorHashMap.getErrorlessDevices();
        LoginData.User minimalCommonAuthLevel = IntusDeviceUtils.getMinimalCommonAuthLevel(devices);

        // Only a shared level below SETUP3 needs more login data; a preset override is returned
        // without showing any dialog.
        if (!LoginData.User.SETUP3.equals(minimalCommonAuthLevel)) {
          if (loginDataOverride!=null) {
            // wenn override Geraete setzen
            succeed(null, loginDataOverride);
          }
          else {
            // ansonsten Passworte abfragen
            LoginData.User nextCommonAuthLevel = LoginData.User.values()[minimalCommonAuthLevel.ordinal() + 1];
            // nextCommonAuthLevel is the enum constant declared right after the shared minimum, so
            // the dialog asks for one step above what every listed device already has.
            LoginDialog passwordDialog = new LoginDialog(IntusRemoteConf.getMainWindow(), nextCommonAuthLevel);
            boolean rc = passwordDialog.showDialog(IntusRemoteConf.getMainWindow());
            if (rc) {
              LoginData authData = passwordDialog.getAuthData();
              succeed(null, authData);
            } else {
              fail();
            }
          }
        }
        else {
          // Reached when the shared minimum is SETUP3, so nothing is left to unlock; the user sees
          // this error, then the other devices' errors, and the task fails.
          MessageBox.showError("pack.error.onlinedevicesalreadysetup3");

          // restliche Fehler anzeigen
          AbstractDialog dialog = new PackActionPartialFailureDialog(IntusRemoteConf.getMainWindow(), "common.download", deviceErrorHashMap);
          dialog.showDialog(IntusRemoteConf.getMainWindow());
          dialog.dispose();
          fail();
        }
      }
    });
  }

  /**
   * Nothing to clean up, since run only shows dialogs and reports a result.
   */
  @Override
  protected void finish() {
    // none
  }

}
