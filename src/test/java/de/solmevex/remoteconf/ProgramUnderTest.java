package de.solmevex.remoteconf;

import static org.junit.jupiter.api.Assertions.fail;

import de.solmevex.remoteconf.gui.MainWindow;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.tree.DeviceTree;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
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
		return field(window, field);
	}

	/** A private field of the owner, declared in its class or a superclass. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException
	{
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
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
		Object manager = field(window, "blockingTaskManager");
		// A task keeps its entry in dependencies from queueing until it has run; runningTask covers it from then on.
		waitFor(() -> {
			synchronized (manager)
			{
				return ((java.util.Map<?, ?>) field(manager, "dependencies")).isEmpty() && !(Boolean) field(manager, "runningTask");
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

	/** Polls until the condition gives a non-null value other than false (60 s at most). */
	public static <T> T waitFor(Callable<T> condition, String what) throws Exception
	{
		return waitFor(60, condition, what);
	}

	/** As waitFor, for up to the given seconds. */
	public static <T> T waitFor(int seconds, Callable<T> condition, String what) throws Exception
	{
		for (int i = 0; i < seconds * 20; i++)
		{
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
			{
				return value;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
		return null;
	}

	/** Whether the thread waits to enter the monitor of the given object. */
	public static boolean blockedOn(Thread thread, Object monitor)
	{
		return (monitor.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(monitor)))
			.equals(ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).getLockName());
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
	public static JDialog waitForDialog(Predicate<JDialog> accept, String what) throws Exception
	{
		return waitForDialog(60, accept, what);
	}

	/** As waitForDialog, for up to the given seconds. */
	public static JDialog waitForDialog(int seconds, Predicate<JDialog> accept, String what) throws Exception
	{
		return waitFor(seconds, () -> {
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
		return all(container, type).stream().findFirst().orElse(null);
	}

	/** All components of the type inside the container, in tree order. */
	public static <T> List<T> all(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Container)
			{
				found.addAll(all((Container) c, type));
			}
		}
		return found;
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

	/** Waits for the message box with the text of the key (with its insertions), answers it and lets the program act on it. */
	public static void answer(String key, int value, String... insertions) throws Exception
	{
		String text = TextManager.get(key, insertions);
		answer(waitForDialog(d -> message(d).equals(text), key), value);
		onEdt(() -> null);
	}

	/** Clicks the OK button of one of the program's dialogs and waits for it to close. */
	public static void ok(JDialog dialog) throws Exception
	{
		later(((AbstractButton) field(dialog, "buttonOk"))::doClick);
		waitFor(() -> !dialog.isShowing(), "dialog to close");
	}

	/** Picks the file in the program's open or save dialog, as the user does, and waits for it to close. */
	public static void chooseFile(File file) throws Exception
	{
		JDialog dialog = waitForDialog(d -> find(d.getContentPane(), JFileChooser.class) != null, "file chooser");
		JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		waitFor(() -> !dialog.isShowing(), "file chooser to close");
	}

	/** The option pane's message text of a message box dialog. */
	public static String message(JDialog dialog)
	{
		JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class);
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}
}
