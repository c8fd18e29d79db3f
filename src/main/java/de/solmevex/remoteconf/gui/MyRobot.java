package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.MyLogger;

import java.awt.AWTException;
import java.awt.Robot;

/**
 * Sends synthetic key strokes (debug shortcut F11 of the main window).
 */
public class MyRobot
{
	/**
	 * Null if the platform does not allow synthetic input; pressKey then does nothing.
	 */
	private final Robot robot;

	public MyRobot()
	{
		Robot r = null;
		try
		{
			// No auto wait for idle: the debug key handler runs on the event dispatch thread,
			// where waitForIdle is not allowed.
			r = new Robot();
		}
		catch (AWTException e)
		{
			MyLogger.getInstance().logException(e);
		}
		robot = r;
	}

	/**
	 * Presses and releases the key.
	 * 
	 * @param keyCode a KeyEvent.VK_ code
	 */
	public void pressKey(int keyCode)
	{
		if (robot != null)
		{
			robot.keyPress(keyCode);
			robot.keyRelease(keyCode);
		}
	}
}
