/*
 * Developer aids: console tracing that names the calling method, a full stack dump, frames that
 * show a component or a draggable translucent form-layout grid, component highlighting, device
 * selection, virtual devices made from files in the working directory, a per-thread stopwatch, and
 * reflective property-change logging. The tracing methods print only while
 * Test.isDebugModeActive() is true, and virtual devices are added only while
 * Test.isDebugVirtualActive() is true.
 */
package de.solmevex.remoteconf.tools;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.debug.FormDebugPanel;
import com.jgoodies.forms.factories.Forms;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.lang3.StringUtils;

public class Debug {
	
	public static void yelp() {
		// Prints the literal "yelp!", quotes included, tagged with the caller, as a quick marker
		// that a line was reached.
		out("\"yelp!\"", 3);
	}
	
	/**
	 * Joins the arguments with tabs, e.g. out("a", 1) prints a, a tab, then 1; a call with a
	 * single argument goes to out(Object) instead, because Java prefers the non-varargs overload.
	 */
	public static void out(Object... param) {
		out(StringUtils.join(param, "\t"), 3);
	}
	
	public static void out(Object param) {
		out(param, 3);
	}
	
	/**
	 * The frame at index level names the method to report: on a JVM that keeps all frames, index 0
	 * is getStackTrace, 1 is this method and 2 is the public wrapper, so 3 is the code that called
	 * yelp, out or printThreadName.
	 */
	private static void out(Object param, int level) {
		if (Test.isDebugModeActive()) {
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			StackTraceElement e = stack[level];
			String method = e.getMethodName();
			String class_ = e.getClassName();
			System.out.println(class_ + "." + method + ": " + param);
		}
	}
	
	/**
	 * Prints the thread name prefixed by the calling method, through the same level-3 lookup.
	 */
	public static void printThreadName() {
		out(Thread.currentThread().getName(), 3);
	}
	
	/**
	 * Dumps every frame of the current thread between the <---- and ----> markers, including
	 * getStackTrace and this method at the top.
	 */
	public static void printStackTrace() {
		if (Test.isDebugModeActive()) {
			System.out.println("<----");
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			for (StackTraceElement element : stack) {
				String method = element.getMethodName();
				String class_ = element.getClassName();
				System.out.println(class_ + "." + method);
			}
			System.out.println("---->");
		}
	}

	/**
	 * Shows c alone in a packed, visible frame; closing that frame exits the whole JVM.
	 */
	public static JFrame component (Component c) {
		final JFrame frame = new JFrame ();
		frame.setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE );
		frame.getContentPane ().add (c);
		frame.pack ();
		frame.setVisible (true );
		return frame;
	}
	
	/**
	 * Press point within the panel, set on each press and read by the drag events that follow it.
	 */
	private static Point initialClick;
	
	public static void builder(FormBuilder builder, FormLayout layout) {
		JFrame frame = Debug.component(new FormDebugPanel(layout));

		// The frame is already displayed by component, and setUndecorated is only allowed on a
		// frame that is not displayable, so it is disposed first and shown again below.
		frame.dispose();
		frame.setUndecorated(true);
		try{
			// Translucency needs an undecorated frame and platform support; without support, the
			// exception is printed and the frame stays opaque.
			frame.setOpacity(0.5f);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}

		// A background with alpha 0 lets the desktop show through around the grid.
		frame.setBackground(new Color(0, 0, 0, 0));
		frame.setVisible(true);

		final JPanel panel = (JPanel)frame.getContentPane();


		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				initialClick = e.getPoint();
				panel.getComponentAt(initialClick);
			}
		});

		panel.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// get location of Window
				int thisX = frame.getLocation().x;
				int thisY = frame.getLocation().y;

				// Determine how much the mouse moved since the initial click
				int xMoved = (thisX + e.getX()) - (thisX + initialClick.x);
				int yMoved = (thisY + e.getY()) - (thisY + initialClick.y);

				// Move window to this position
				int X = thisX + xMoved;
				int Y = thisY + yMoved;
				frame.setLocation(X, Y);
			}
		});
	}

	/**
	 * Form builder that prefixes each added component with a green label holding its row index,
	 * for checking row assignments in a layout.
	 */
	public static class DebugFormBuilder extends FormBuilder {

		public DebugFormBuilder(FormLayout layout) {
			layout(layout);
		}

		public Component add(Component component, CellConstraints cellConstraints) {
			String row = String.valueOf(cellConstraints.gridY);
			JLabel rowLabel = new JLabel(row);
			rowLabel.setBackground(Color.GREEN);
			rowLabel.setOpaque(true);
			// The component must be a JComponent for this cast; the wrapper with the label goes
			// into the cell, but the original component is returned.
			super.add(Forms.horizontal("$rg", rowLabel, (JComponent)component)).at(cellConstraints);
			return component;
		}
	}

	/**
	 * Paints c orange and sets the tooltip; JComponents are made opaque, since a non-opaque one
	 * does not paint its background.
	 */
	public static void highlightComponent(Component c, String tooltip) {
		Color color = Color.ORANGE;
		c.setBackground(color);
		if (c instanceof JComponent) {
			((JComponent)c).setToolTipText(tooltip);
			((JComponent)c).setOpaque(true);
		}
	}
	
	/**
	 * Use to cause a sleep of a given time to simulate a long-running process.
	 * 
	 * @param s Time in seconds to sleep
	 */
	public static void sleep(long s) {
		try {
			// Converts seconds to milliseconds, e.g. 2 becomes 2000.
			Thread.sleep(s * 1000);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared, so callers can still see the
			// interrupt; the sleep ends early.
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Selects the first device, in the order the manager returns them, whose serial is a suffix of
	 * the given string; e.g. XY1234 selects a device with serial 1234. Nothing changes if none
	 * matches.
	 */
	public static void selectDevice(String serial) {
		for (IntusDevice device : DeviceManager.getInstance().getDevices()) {
			if (serial.endsWith(device.getSerial())) {
				DeviceManager.getInstance().setDevice(device);
				break;
			}
		}
	}
	
	/**
	 * Returns true if serial plus .sysconfig.xml exists in the working directory; the null
	 * directory filter keeps the search out of subdirectories.
	 */
	public static boolean isVirtualDevicePresent(String serial) {
		return !FileUtils.listFiles(new File("."), 
				new NameFileFilter(serial + ".sysconfig.xml"), null).isEmpty();
	}
	
	public static void addVirtualDevices() {
		if (!Test.isDebugVirtualActive()) {
			return;
		}
		
		// scan directory for entries matching "(VIRT)[0-9]{4}(\\.sysconfig\\.xml)"
		Collection<File> virtualDeviceFiles = FileUtils.listFiles(new File("."), 
				new RegexFileFilter("(VIRT)[0-9]{4}(\\.sysconfig\\.xml)"), null);

		Collection<IntusDevice> virtualDevices = new Vector<>(virtualDeviceFiles.size());
		for (File file : virtualDeviceFiles) {
			// The regex fixes the first 8 characters as VIRT plus four digits, e.g.
			// VIRT0042.sysconfig.xml yields VIRT0042, which becomes the serial and the location.
			String prefix = file.getName().substring(0, 8);
			IntusDevice device = new IntusDevice(prefix);
			device.setVirtual(true);
			device.getDeviceInfo().setModel("Virtual");
			device.getDeviceInfo().setLocation(prefix);
			virtualDevices.add(device);
		}
		DeviceManager.getInstance().addDevices(virtualDevices, true);
	}
	
	/*
	 * Stopwatch functionality
	 */
	
	private static final ConcurrentHashMap<Thread,Long> ticTimestamps = 
			new ConcurrentHashMap<>();

	/**
	 * Output is prefixed with Thread.toString() so that interleaved stopwatch output from several
	 * threads can be told apart.
	 */
	public static void printStopwatchErrorMessage(String message) {
		Thread thread = Thread.currentThread();
		System.err.println(thread + ": " + message);
	}
	
	public static void printStopwatchMessage(String message) {
		Thread thread = Thread.currentThread();
		System.out.println(thread + ": " + message);
	}
	
	/**
	 * Timings are kept per thread. A second tic before toc reports an error, then restarts the
	 * timing from now.
	 */
	public static void tic() {
		Thread thread = Thread.currentThread();
		if (ticTimestamps.containsKey(thread)) {
			printStopwatchErrorMessage("Stopwatch is already running");
		}
		ticTimestamps.put(thread, System.currentTimeMillis());
	}
	
	/**
	 * Prints the time since this thread's tic and clears the entry, so each tic pairs with one
	 * toc: a tic at 1000 ms and a toc at 1250 ms print Elapsed time: 250 ms. Without a prior tic,
	 * it only reports an error.
	 */
	public static void toc() {
		Thread thread = Thread.currentThread();
		if (!ticTimestamps.containsKey(thread)) {
			printStopwatchErrorMessage("Stopwatch is not running");
			return;
		}
		long ticTimestamp = ticTimestamps.get(thread);
		long tocTimestamp = System.currentTimeMillis();
		long timeSpan = tocTimestamp - ticTimestamp;
		printStopwatchMessage("Elapsed time: " + timeSpan + " ms");
		ticTimestamps.remove(thread);
	}
	
	/**
	 * Installs a PropertyChangeListener on {@code o} by reflectively invoking its 
	 * addPropertyChangeListener() method. Requires {@code o} to provide a method "public void 
	 * addPropertyChangeListener(PropertyChangeListener l)".
	 * @param o Object on which the listener should be installed
	 */
	public static void propertyChanges(Object o) {
		// A null property name selects the one-argument addPropertyChangeListener variant.
		propertyChanges(null, o);
	}
	
	/**
	 * Installs a PropertyChangeListener for the specified property on {@code o} by reflectively
	 * invoking its addPropertyChangeListener() method. Requires {@code o} to provide a method 
	 * "public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)".
	 * @param propertyName Name of the property on which the listener should be installed or null
	 * @param o Object on which the listener should be installed
	 */
	public static void propertyChanges(String propertyName, Object o) {
		try {
			Method method;
			
			// create listener
			PropertyChangeListener handler = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Logs each change as name: old --> new through Debug.out, which reports this
					// propertyChange method as the caller.
					Debug.out(evt.getPropertyName() + ": " + evt.getOldValue() + " --> " + 
							evt.getNewValue());
				}
			};
			
			// add listener to event source
			Class<?>[] argumentTypes;
			Object[] arguments;
			if (propertyName != null) {
				argumentTypes = new Class<?>[] {String.class, PropertyChangeListener.class};
				arguments = new Object[] {propertyName, handler};
			} else {
				argumentTypes = new Class<?>[] {PropertyChangeListener.class};
				arguments = new Object[] {handler};
			}
			// getMethod finds public methods only, inherited ones included; a missing method or a
			// failing call reaches ExceptionHelper.ignore, which rethrows it unchecked in debug
			// mode and drops it otherwise.
			method = o.getClass().getMethod("addPropertyChangeListener", argumentTypes);
			method.invoke(o, arguments);
		} catch (Exception e) {
			// ignore exception
			ExceptionHelper.ignore(e);
		}
	}


}
