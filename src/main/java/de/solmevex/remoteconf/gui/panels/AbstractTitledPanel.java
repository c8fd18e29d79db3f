/*
 * Lays out a panel with a header naming the currently selected device and a CENTER component that
 * can be replaced. The constructor registers a handler with the DeviceManager singleton. On each
 * selection change, that handler moves a displayName property listener from the previously
 * observed device to the new one, so the header follows both selection changes and renames. Title
 * updates triggered by these events are queued onto the Swing event thread.
 */
package de.solmevex.remoteconf.gui.panels;

import com.jgoodies.forms.factories.Paddings;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.DeviceManagerAdapter;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

abstract class AbstractTitledPanel extends AbstractContentAreaPanel {
	
	private final BorderLayout layout = new BorderLayout();
	
	private final JLabel title = new JLabel();
	
	public AbstractTitledPanel() {
		
		setLayout(layout);
		
		title.setFont(title.getFont().deriveFont(15.0f));
		title.setForeground(Color.WHITE);
		title.setBackground(MainWindow.COLOR_DARKGRAY);
		title.setOpaque(true);
		title.setHorizontalAlignment(JLabel.CENTER);
		title.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Each panel gets its own handler, which observes no device until the first selection
        // change arrives.
        DeviceManager.getInstance().addDeviceManagerListener(new DeviceChangeHandler());
		
		add(title, BorderLayout.NORTH);
		// Fills the header for a device that was already selected before this panel existed,
		// because the handler reacts only to later changes.
		updateTitle();
	}
	
	protected void setContent(final Component content, final boolean useScrollPane) {
		
		// Looking up the current CENTER child lets callers swap content repeatedly. Without the
		// removal, the old component would stay a child of the panel.
		final Component actualContent = layout.getLayoutComponent(BorderLayout.CENTER);
		if (actualContent != null) {
			remove(actualContent);
		}
		final Component newContent = useScrollPane ? new JScrollPane(content) : content;
		// Paddings.EMPTY replaces the scroll pane's default border so the content sits flush with
		// the panel edges.
		if (useScrollPane) {
            ((JScrollPane) newContent).setBorder(Paddings.EMPTY);
		}
		add(newContent, BorderLayout.CENTER);
		
	}
	
	private void updateTitle() {
		final IntusDevice device = DeviceManager.getInstance().getDevice();
		title.setText(device != null ? device.getDisplayName() : "");
		// With no device selected, the header is emptied and hidden.
		title.setVisible(device != null);
	}
	
	private void updateTitleEdt() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
                updateTitle();
			}
		});
	}
	
	private class DeviceChangeHandler extends DeviceManagerAdapter {
		private final TitleChangeListener listener = new TitleChangeListener();
		
		private IntusDevice observedDevice = null;
		
		@Override
		public void deviceSelectionChanged(final Set<IntusDevice> addedDevices, final Set<IntusDevice> removedDevices, final int selectionCount) {
			// Detaches from the old device first, so a deselected device can no longer change the
			// title.
			if (observedDevice != null) {
				observedDevice.removePropertyChangeListener("displayName", listener);
			}
			observedDevice = DeviceManager.getInstance().getDevice();
			if (observedDevice != null) {
				observedDevice.addPropertyChangeListener("displayName", listener);
			}
            updateTitleEdt();
		}
	}
	
	private class TitleChangeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent e) {
            updateTitleEdt();
		}
	}
}
