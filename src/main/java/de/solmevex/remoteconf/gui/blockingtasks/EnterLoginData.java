package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.gui.dialogs.LoginDialog;

import javax.swing.SwingUtilities;

/**
 * Lässt den Anwender Zugangsdaten eingeben.
 * 
 */
public final class EnterLoginData extends AbstractDeviceTask {

  /** Wenn != null user/setupcode überschreiben. */
  private final LoginData loginDataOverride;

	/**
	 * Konstruktor.
	 * 
	 * @param device Das Gerät, für das die Zugangsdaten eingegeben werden sollen.
	 * @param loginDataOverride Wenn != null user/setupcode überschreiben.
	 */
	public EnterLoginData(IntusDevice device, LoginData loginDataOverride) {
		super(device, null);
    this.loginDataOverride  = loginDataOverride;
	}

  /**
   * Konstruktor.
   * 
   * @param device Das Gerät, für das die Zugangsdaten eingegeben werden sollen.
   */
  public EnterLoginData(IntusDevice device) {
    super(device,null);
    this.loginDataOverride = null;
  }

	/*
	 * @see de.solmevex.remoteconf.gui.blockingtasks.AbstractBlockingTask#run()
	 */
	public void run() {
		SwingUtilities.invokeLater(new Runnable() {
			// wird im EDT aufgerufen
			public void run() {
			  LoginData authData = null;

			  // An override skips the dialog entirely and is passed on unchanged, whatever the
			  // device's current level.
			  if(loginDataOverride==null) {
          LoginData.User actualAuthLevel = device.getAuthLevel();
          // Asks for the level above the current one: SETUP1 gives SETUP2 and SETUP2 gives SETUP3.
          // Any other current level, SETUP3 included, asks for SETUP1.
          LoginData.User minAuthLevel = LoginData.User.SETUP1;
          if(actualAuthLevel==LoginData.User.SETUP1)
            minAuthLevel = LoginData.User.SETUP2;
          if(actualAuthLevel==LoginData.User.SETUP2)
            minAuthLevel = LoginData.User.SETUP3;

          LoginDialog _passwordDialog = new LoginDialog(IntusRemoteConf.getMainWindow(), minAuthLevel);
          // The dialog gets connection state events only while it is shown. Removing it after
          // showDialog returns stops a closed dialog from receiving them.
          device.getConnMan().addTcpStateListener(_passwordDialog);
          boolean rc = _passwordDialog.showDialog(IntusRemoteConf.getMainWindow());
          device.getConnMan().removeTcpStateListener(_passwordDialog);
          if(rc)
            authData = _passwordDialog.getAuthData();
        } else {
          authData = loginDataOverride;
        }
				// authData is null when the dialog was cancelled, and that makes the task fail.
				if(authData!=null)
					succeed(null, authData);
				else
					fail();
			}
		});
	}
}
