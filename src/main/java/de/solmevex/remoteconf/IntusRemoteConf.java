/*
 * Starts the application. Static initialization reads the version from a properties resource
 * before main runs. main then installs an uncaught-exception handler, exits if the UDP socket is
 * not bound, logs environment details and lets the command-line parser decide between the Swing
 * window and a headless run. The GUI is built on the event dispatch thread after the saved locale
 * is applied, and restartGui builds a new window the same way.
 */
package de.solmevex.remoteconf;

import de.solmevex.remoteconf.cli.CLI;
import de.solmevex.remoteconf.datatype.RemoteConfVersion;
import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.SettingsManager;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.GraphicsEnvironment;
import java.awt.SplashScreen;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public final class IntusRemoteConf {

	public static final RemoteConfVersion	VERSION;

	private static MainWindow				mainWindow;

	static {

		Properties props = new Properties();
		String version = null;

		try (InputStream in = Resources.getStream("IntusRemoteConf.properties")) {
			props.load(in);
			version = props.getProperty("version");
		} catch (Exception e) {
			// Any failure is logged and version stays null, which is what parse then receives.
			MyLogger.getInstance().logIllegalState(e);
		}

		VERSION = RemoteConfVersion.parse(version);

		// let xerces measure string lengths in code points
		System.setProperty("org.apache.xerces.impl.dv.xs.useCodePointCountForStringLength", "true");
	}

	public static MainWindow getMainWindow() {
		return mainWindow;
	}

	private static void showErrorAndExit(String key) {

		String message = TextManager.get(key);

		// Without a display the message goes to stderr; otherwise the modal dialog blocks until it
		// is dismissed, and then the process exits with -1.
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(message);
		} else {
			JOptionPane.showMessageDialog(null, message, TextManager.get("common.error"), JOptionPane.WARNING_MESSAGE);
		}

		System.exit(-1);
	}

	public static void main(String[] args) {

		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());

		// Checked before logging or argument parsing, so an unbound socket ends the run first.
		if (!Udp.getInstance().isSocketBound()) {
			showErrorAndExit("msg.udperror");
		}

		MyLogger.getInstance().logVersion(VERSION.toString());
		MyLogger.getInstance().logVersionJava();
		MyLogger.getInstance().logOS();

		boolean cliVersion = new CLI(args).isHeadless();

		if (!cliVersion) {

			Test.startExitSignalListener();
			createWindow();

		} else {

			try {
				// UnsatisfiedLinkError is caught too, so missing native splash support does not
				// stop the headless run.
				SplashScreen splashScreen = SplashScreen.getSplashScreen();

				if (splashScreen != null) {
					splashScreen.close();
				}
			} catch (Exception | UnsatisfiedLinkError e) {
				// splash screen not available
			}

		}

	}

	/**
	 * Used to create a new window of the GUI.<br />
	 * The window is created on the event dispatch thread.
	 */
	private static void createWindow() {

		// Tooltip delays are set on the calling thread before the window task is queued.
		setToolTipDefaults();

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				Locale locale = SettingsManager.getInstance().getLocale();

				TextManager.getInstance().setLocale(locale);
				Locale.setDefault(locale);
				JComponent.setDefaultLocale(locale);

				// Runs after the locale is set, so the Swing texts come from the bundle for the
				// new locale.
				replaceJSwingText();

				// short pause before the main window is created
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}

				// MainWindow is built last, so its components pick up the default locale set
				// above.
				mainWindow = new MainWindow();
			}
		});
	}

	public static void setToolTipDefaults() {
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		ttm.setDismissDelay(4000);
		ttm.setInitialDelay(600);
		ttm.setReshowDelay(450);
	}

	public static void setToolTipQuestionIcons() {
		ToolTipManager ttm = ToolTipManager.sharedInstance();
		// Keeps tooltips up for 300000 ms (five minutes) and shows them at once, versus the 4000
		// ms dismiss and 600 ms delay of the defaults.
		ttm.setDismissDelay(300000);
		ttm.setInitialDelay(0);
		ttm.setReshowDelay(0);
	}

	/**
	 * Replace JSwing text elements.<br />
	 * Looks in the first step which text elements are present and in the second step replace only these resources.
	 */
	private static void replaceJSwingText() {
		Set<String> keys = TextManager.getInstance().getSwingList();

		for (String key : keys) {
			// Only keys that already have a UIManager value are overwritten; keys absent there are
			// left alone.
			String before = UIManager.getString(key);
			if (before == null) continue; // skip keys that have no value in the UIManager
			String translation = TextManager.get(key);
			if (translation != null) UIManager.put(key, translation);
		}
	}

	public static void exit() {
		exit(0);
	}

	public static void exitIrregularly() {
		exit(-1);
	}

	private static void exit(int exitCode) {
		System.exit(exitCode);
	}

	public static void restartGui() {
		// mainWindow is set only once the GUI has been created, so this needs an earlier GUI
		// start.
		mainWindow.prepareRestart();
		createWindow();
	}

}
