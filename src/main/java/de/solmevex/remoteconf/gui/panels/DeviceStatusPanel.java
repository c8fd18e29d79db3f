/*
 * Shows an HTML status page for the selected device in a read-only editor pane placed below a
 * separator. The page is rebuilt whenever the panel becomes visible, when the selection changes to
 * zero or one device, or when the observed device fires a property change. The device manager
 * listener keeps one property listener attached to the currently selected device and moves it on
 * each selection change. Property changes are posted to the Swing event thread before the page is
 * refreshed.
 */
package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.DeviceManagerAdapter;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.tools.IntusDeviceUtils;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class DeviceStatusPanel extends AbstractTitledPanel {

	private final JEditorPane statusHtmlPage = new JEditorPane();

	public DeviceStatusPanel()
	{
		JPanel panelWithTopSeparator = new JPanel();
		panelWithTopSeparator.setLayout(new BoxLayout(panelWithTopSeparator, BoxLayout.PAGE_AXIS));
		panelWithTopSeparator.add(new JSeparator());

		statusHtmlPage.setForeground(MainWindow.COLOR_DARKGRAY);
		statusHtmlPage.setText("");
		statusHtmlPage.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		statusHtmlPage.setBackground(MainWindow.COLOR_DARKGRAY);
		statusHtmlPage.setEditable(false);
		// HTML content type makes the status text set later in update render as markup.
		statusHtmlPage.setContentType("text/html");
		panelWithTopSeparator.add(statusHtmlPage);
		setContent(panelWithTopSeparator, true);

		// Registered once in the constructor and not removed in this class, so selection changes
		// reach the panel for its whole lifetime.
		DeviceManager.getInstance().addDeviceManagerListener(new DeviceChangeHandler());
		addHierarchyListener(new HierarchyChangeHandler());
	}

	private final class HierarchyChangeHandler implements HierarchyListener
	{
		public void hierarchyChanged(HierarchyEvent e)
		{
			// Hierarchy events fire for many kinds of change; only those that leave the panel
			// showing trigger a refresh, which catches up on updates skipped while it was hidden.
			if (isShowing())
				update();
		}
	}

	private final class DeviceChangeHandler extends DeviceManagerAdapter
	{
		private PropertyChangeListener handler = new DevicePropertyChangeHandler();
		private IntusDevice observedDevice = null;

		@Override
		public void deviceSelectionChanged(Set<IntusDevice> addedDevices,
										   Set<IntusDevice> removedDevices,
										   int selectionCount)
		{
			// With more than one device selected the page is left as is; with zero or one, update
			// shows the current device or keeps the old text when there is none.
			if (selectionCount <= 1)
				update();

			// Detach before reattaching so only the current device notifies this handler; if the
			// same device stays selected it is removed and re-added, ending with one registration.
			if (observedDevice != null)
				observedDevice.removePropertyChangeListener(handler);

			observedDevice = DeviceManager.getInstance().getDevice();

			if (observedDevice != null)
				observedDevice.addPropertyChangeListener(handler);
		}
	}

	private final class DevicePropertyChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// The refresh is posted to the Swing event thread instead of running on the notifying
			// thread.
			updateEdt();
		}
	}

	private void update()
	{
		IntusDevice device = DeviceManager.getInstance().getDevice();

		// Skips work while hidden, because the hierarchy listener refreshes once the panel is
		// shown; with no device the previous text remains.
		if ((device != null) && isShowing())
		{
			statusHtmlPage.setText(IntusDeviceUtils.createStatusPage(device));
			// Scrolls back to the top after the text is replaced.
			statusHtmlPage.setCaretPosition(0);
		}
	}

	private void updateEdt()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				update();
			}
		});

	}
}
