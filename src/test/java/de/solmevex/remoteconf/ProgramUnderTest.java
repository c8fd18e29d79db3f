package de.solmevex.remoteconf;

import static org.junit.jupiter.api.Assertions.fail;

import de.solmevex.remoteconf.gui.MainWindow;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.tree.DeviceTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.pushingpixels.flamingo.api.common.JCommandButton;

import standin.Device;
import standin.StandIn;

/**
 * Starts the program as its main method does (one program per test class: surefire forks a JVM per
 * class) and lets a test wait for, look at and answer its windows.
 */
public final class ProgramUnderTest
{
	/** The stand-in terminals of stubs/devices, started by {@link #startDevices}. */
	private static final List<StandIn> devices = new ArrayList<>();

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

	/**
	 * Starts the stand-in terminals of the given stubs/devices files (e.g. "device1"), each with
	 * its settings changed by the given "key=value" pairs, and returns them in order.
	 */
	public static List<StandIn> startDevices(String... namesAndSettings) throws IOException
	{
		List<StandIn> started = new ArrayList<>();
		for (String entry : namesAndSettings)
		{
			String[] parts = entry.split(",");
			Properties settings = new Properties();
			try (InputStream in = new FileInputStream("stubs/devices/" + parts[0] + ".properties"))
			{
				settings.load(in);
			}
			for (int i = 1; i < parts.length; i++)
			{
				String[] kv = parts[i].split("=", 2);
				settings.setProperty(kv[0], kv[1]);
			}
			File received = new File(System.getProperty("standin.received", "target/received"),
					settings.getProperty("address") + "-" + System.nanoTime());
			started.add(StandIn.start(new Device(settings, received)));
		}
		devices.addAll(started);
		return started;
	}

	public static void stopDevices()
	{
		devices.forEach(StandIn::stop);
		devices.clear();
	}

	/** A ribbon button of the main window by the name of its field (e.g. "searchButton"). */
	public static JCommandButton button(MainWindow window, String field) throws ReflectiveOperationException
	{
		Field f = MainWindow.class.getDeclaredField(field);
		f.setAccessible(true);
		return (JCommandButton) f.get(window);
	}

	/** Clicks a ribbon button of the main window, as the user does, once it is enabled. */
	public static void click(MainWindow window, String field) throws Exception
	{
		JCommandButton b = button(window, field);
		waitFor(() -> b.isEnabled(), field + " enabled");
		later(b::doActionClick);
	}

	/** Waits until no blocking task covers the main window any more. */
	public static void waitUntilIdle(MainWindow window) throws Exception
	{
		onEdt(() -> null);
		Field f = MainWindow.class.getDeclaredField("blockingTaskManager");
		f.setAccessible(true);
		Object manager = f.get(window);
		// A task keeps its entry here from queueing until it has run; runningTask covers it from then on.
		Field pending = manager.getClass().getDeclaredField("dependencies");
		Field running = manager.getClass().getDeclaredField("runningTask");
		pending.setAccessible(true);
		running.setAccessible(true);
		waitFor(() -> {
			try
			{
				synchronized (manager)
				{
					return ((java.util.Map<?, ?>) pending.get(manager)).isEmpty() && !running.getBoolean(manager);
				}
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}, "blocking tasks to end");
		onEdt(() -> null);
	}

	/** Runs a search and waits for it to end. */
	public static void search(MainWindow window) throws Exception
	{
		click(window, "searchButton");
		waitUntilIdle(window);
	}

	/** Selects the devices in the tree as the user does. */
	public static void select(MainWindow window, IntusDevice... selected) throws Exception
	{
		DeviceTree tree = find(window.getContentPane(), DeviceTree.class);
		onEdt(() -> {
			TreePath[] paths = new TreePath[selected.length];
			for (int i = 0; i < selected.length; i++)
			{
				paths[i] = new TreePath(new Object[] { tree.getModel().getRoot(), selected[i].getDeviceInfo().getModel(), selected[i] });
			}
			tree.setSelectionPaths(paths);
			return null;
		});
	}

	/** The device of the program's list with the given serial, or null. */
	public static IntusDevice device(String serial)
	{
		for (IntusDevice d : DeviceManager.getInstance().getDevices())
		{
			if (serial.equals(d.getSerial()))
			{
				return d;
			}
		}
		return null;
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

	/** Polls until the supplier gives a non-null value (60 s at most). */
	public static <T> T waitFor(Supplier<T> supplier, String what) throws InterruptedException
	{
		for (int i = 0; i < 1200; i++)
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
