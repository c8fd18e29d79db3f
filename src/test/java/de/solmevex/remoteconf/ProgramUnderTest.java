package de.solmevex.remoteconf;

import static org.junit.jupiter.api.Assertions.fail;

import de.solmevex.remoteconf.gui.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main method does (one program per test class: surefire forks a JVM per
 * class) and lets a test wait for, look at and answer its windows.
 */
public final class ProgramUnderTest
{
	/** The status the program asked to exit with, or null while it runs. */
	private static volatile Integer exitStatus;

	private ProgramUnderTest()
	{
	}

	/** Runs main and waits for its main window. An exit of the program is recorded, not done. */
	@SuppressWarnings("removal")
	public static MainWindow start() throws Exception
	{
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				// Only the program's own exits run on the event thread; the test runner's pass.
				if (SwingUtilities.isEventDispatchThread())
				{
					exitStatus = status;
					// The program would end here: its event thread stops for good.
					Object never = new Object();
					synchronized (never)
					{
						while (true)
						{
							try
							{
								never.wait();
							}
							catch (InterruptedException e)
							{
								// keep the program stopped
							}
						}
					}
				}
			}
		});
		IntusRemoteConf.main(new String[0]);
		return waitFor(() -> visibleMainWindow(null), "main window");
	}

	/** The visible main window other than the given one, or null. */
	public static MainWindow visibleMainWindow(MainWindow other)
	{
		MainWindow w = IntusRemoteConf.getMainWindow();
		return w != null && w != other && w.isShowing() ? w : null;
	}

	public static Integer getExitStatus()
	{
		return exitStatus;
	}

	/** Polls until the supplier gives a non-null value (20 s at most). */
	public static <T> T waitFor(Supplier<T> supplier, String what) throws InterruptedException
	{
		for (int i = 0; i < 400; i++)
		{
			T value = supplier.get();
			if (value != null && !Boolean.FALSE.equals(value))
			{
				return value;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	/** Runs on the event thread and returns the result. */
	public static <T> T onEdt(Callable<T> callable) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				result.set(callable.call());
			}
			catch (Exception e)
			{
				error.set(e);
			}
		});
		if (error.get() != null)
		{
			throw error.get();
		}
		return result.get();
	}

	/** Queues the runnable on the event thread without waiting (for actions that open modal dialogs). */
	public static void later(Runnable runnable)
	{
		SwingUtilities.invokeLater(runnable);
	}

	/** Waits for a visible dialog whose title and contents the predicate accepts. */
	public static JDialog waitForDialog(Predicate<JDialog> accept, String what) throws InterruptedException
	{
		return waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && accept.test((JDialog) w))
				{
					return (JDialog) w;
				}
			}
			return null;
		}, what);
	}

	/** The first component of the given type inside the container, or null. */
	public static <T> T find(Container container, Class<T> type)
	{
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
			{
				return type.cast(c);
			}
			if (c instanceof Container)
			{
				T found = find((Container) c, type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** Answers the option pane of a message box dialog with the given value and waits for it to close. */
	public static void answer(JDialog dialog, int value) throws Exception
	{
		JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class);
		onEdt(() -> {
			pane.setValue(value);
			return null;
		});
		waitFor(() -> !dialog.isShowing(), "dialog to close");
	}

	/** The option pane's message text of a message box dialog. */
	public static String message(JDialog dialog)
	{
		JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class);
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}
}
