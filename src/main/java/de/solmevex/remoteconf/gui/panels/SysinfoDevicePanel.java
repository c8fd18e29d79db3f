/*
 * Renders an HTML summary of the reader device that is currently selected in a device tree. A tree
 * selection listener stores the single selected node as readerDevice when that node is a
 * SysinfoDevice. A hierarchy listener reacts whenever the panel is added, removed, shown or
 * hidden. Both listeners then call update, which rebuilds the whole page. Rows are produced only
 * while a device is stored and the panel is showing; otherwise an empty page replaces the previous
 * one.
 */
package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.beans.sysinfo.SysinfoDevice;
import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.tools.StatusPageBuilder;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

public class SysinfoDevicePanel extends AbstractTitledPanel {
    /**
     * Null whenever the selection is not exactly one SysinfoDevice node, and update then renders
     * no rows.
     */
    private SysinfoDevice readerDevice = null;

    public SysinfoDevicePanel(TreeSelectionModel deviceTreeSelectionModel) {
        addHierarchyListener(new HierarchyChangeHandler());
        deviceTreeSelectionModel.addTreeSelectionListener(new TreeSelectionHandler());
        // readerDevice is still null at this point, so this call installs an empty page before any
        // selection arrives.
        update();
    }

    private void update() {
        StatusPageBuilder sb = new StatusPageBuilder();
        // isShowing keeps the page empty while the panel is hidden. The hierarchy listener calls
        // update again once the panel becomes visible, which fills the page from the stored
        // device.
        if (readerDevice != null && isShowing()) {
            int address = readerDevice.getAddress();
            String name = readerDevice.getName();
            String firmwareVersion = readerDevice.getFirmwareVersion();
            String parameterization = readerDevice.getParameterization();
            String legicOsVersion = readerDevice.getLegicOsVersion();
            String legicSam63 = readerDevice.getLegicSam63();

            // The headline row always appears for a selected device, with the device address
            // passed as the text parameter. Every other row is skipped when its value is null.
            sb.append("<tr><td class=\"firmware_headline\" colspan=\"2\">" + TextManager.get("lbus.reader", String.valueOf(address)) + "</td></tr>");

            if (name != null) {
                sb.append("<tr><td>" + TextManager.get("common.device_description") + ":</td><td>" + name + "</td></tr>");
            }

            if (firmwareVersion != null) {
                sb.append("<tr><td>" + TextManager.get("label.versionfirmware") + ":</td><td>" + firmwareVersion + "</td></tr>");
            }

            if (parameterization != null) {
                sb.append("<tr><td>" + TextManager.get("label.parameterization") + ":</td><td>" + parameterization + "</td></tr>");
            }

            // A blank row separates the general block from the LEGIC block only when both blocks
            // have at least one row. For example, a device with only a name and no LEGIC values
            // gets no blank row.
            if ((name != null || firmwareVersion != null || parameterization != null) && (legicOsVersion != null || legicSam63 != null)) {
                sb.appendEmptyRow();
            }

            if (legicOsVersion != null) {
                sb.append("<tr><td>" + TextManager.get("label.legic_os") + ":</td><td>" + legicOsVersion + "</td></tr>");
            }

            if (legicSam63 != null) {
                String legicSam63String = legicSam63;

                // The raw values "none" and "present" are replaced by localized text, and any
                // other value is shown unchanged.
                if (legicSam63.equals("none")) {
                    legicSam63String = TextManager.get("common.none");
                } else if (legicSam63.equals("present")) {
                    legicSam63String = TextManager.get("common.present");
                }

                sb.append("<tr><td>" + TextManager.get("label.launchdatarecords") + ":</td><td>" + legicSam63String + "</td></tr>");
            }
        }

        // A new pane is built on every call and handed to setContent, so no earlier text survives.
        // Setting the caret position to 0 keeps the view at the top of the page.
        JEditorPane pane = new JEditorPane();
        pane.setForeground(MainWindow.COLOR_DARKGRAY);
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        pane.setBackground(MainWindow.COLOR_DARKGRAY);
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.setText(sb.toString());
        pane.setCaretPosition(0);

        JPanel panelWithTopSeparator = new JPanel();
        panelWithTopSeparator.setLayout(new BoxLayout(panelWithTopSeparator, BoxLayout.PAGE_AXIS));
        panelWithTopSeparator.add(new JSeparator());
        panelWithTopSeparator.add(pane);

        setContent(panelWithTopSeparator, true);
        // Lays the panel out again after its content component was swapped.
        revalidate();
    }

    private final class HierarchyChangeHandler implements HierarchyListener {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            update();
        }
    }

    private final class TreeSelectionHandler implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            TreeSelectionModel model = (TreeSelectionModel) e.getSource();
            int selectionCount = model.getSelectionCount();

            // Zero or several selected rows clear the device, and so does a single row whose node
            // is of another type.
            if (selectionCount == 1) {
                Object lastPathComponent = model.getLeadSelectionPath().getLastPathComponent();
                readerDevice = (SysinfoDevice) (lastPathComponent instanceof SysinfoDevice ? lastPathComponent : null);
            } else {
                readerDevice = null;
            }

            update();
        }
    }
}
