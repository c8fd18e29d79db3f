/*
 * Provides an interactive console for a device's TCL connection. Typed commands and chosen script
 * files are sent through the ConnectionManager, and every received chunk of data is appended to a
 * text area. Each time the panel becomes showing, it takes the connection manager from
 * DeviceManager's current device, clears both histories and the console, and registers for data
 * and connection-state events. When the panel is hidden, it unregisters and disconnects. Sending
 * commands, transferring files and the time action all use connectionManager, so they depend on
 * the panel having been shown first.
 */
package de.solmevex.remoteconf.gui.panels;

import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.tcl.ConnectionManager;
import de.solmevex.remoteconf.tcl.TclDataListener;
import de.solmevex.remoteconf.tcl.TclEvent;
import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.io.IOUtils;

public class TclPanel extends AbstractBottomBarPanel implements TclDataListener, ItemListener, TcpStateListener, KeyListener, ActionListener, HierarchyListener {
    /**
     * Null until the panel first becomes showing, and replaced each time it is shown again.
     */
    private ConnectionManager connectionManager;
    private final JTextArea consoleOutput = new JTextArea();
    private final Document consoleOutputDocument = consoleOutput.getDocument();
    private final JComboBox<String> inputField = new JComboBox<>();
    private final JButton sendButton = new JButton(TextManager.get("common.send"));
    private final JButton selectTclFileButton = new JButton(TextManager.get("common.selectfile"));
    private final JComboBox<String> tclFiles = new JComboBox<String>();
    private final JButton sendTclFileButton = new JButton(TextManager.get("common.send"));
    /**
     * Backing lists for the two combo boxes, connected through ComboBoxAdapter; adding to these
     * lists changes the items the combo boxes display.
     */
    private final Vector<String> tclCommandHistory = new Vector<>();
    private final Vector<String> tclFileHistory = new Vector<>();
    private final ValueHolder tclCommandHolder = new ValueHolder();
    private final ValueHolder tclFileHolder = new ValueHolder();
    private final ComboBoxModel<String> tclCommandAdapter = new ComboBoxAdapter<>(tclCommandHistory, tclCommandHolder);
    private final ComboBoxModel<String> tclFileAdapter = new ComboBoxAdapter<>(tclFileHistory, tclFileHolder);

    public TclPanel() {
        // The layout has eight columns, of which column 3 grows. Rows 1 and 5 hold the file line
        // and the command line, and row 3, the console, takes the remaining height.
        FormLayout layout = new FormLayout("left:p, 3dlu, default:grow:fill, p, 5dlu, p, 5dlu, p", "p, 7dlu, fill:default:grow, 7dlu, p");
        FormBuilder builder = FormBuilder.create().layout(layout);
        builder.border(Paddings.DIALOG);

        consoleOutput.setEditable(true);

        builder.addLabel(TextManager.get("label.tclfile")).at(CC.xy(1, 1));
        builder.add(tclFiles).at(CC.xyw(3, 1, 2));
        tclFiles.setModel(tclFileAdapter);
        builder.add(selectTclFileButton).at(CC.xy(6, 1));
        builder.add(sendTclFileButton).at(CC.xy(8, 1));
        // Spanning getColumnCount columns keeps the console at full width even if columns are
        // added to the layout.
        builder.add(new JScrollPane(consoleOutput)).at(CC.xyw(1, 3, layout.getColumnCount()));
        builder.addLabel(TextManager.get("label.tclcommand")).at(CC.xy(1, 5));
        builder.add(inputField).at(CC.xyw(3, 5, 4));
        inputField.setModel(tclCommandAdapter);
        builder.add(sendButton).at(CC.xy(8, 5));

        inputField.setEditable(true);
        // Stays disabled until itemStateChanged sees a selected file.
        sendTclFileButton.setEnabled(false);

        tclFiles.addItemListener(this);
        sendButton.addActionListener(this);
        sendTclFileButton.addActionListener(this);
        selectTclFileButton.addActionListener(this);
        // The key listener is attached to the editor's text component because that is where keys
        // are typed in an editable combo box.
        inputField.getEditor().getEditorComponent().addKeyListener(this);

        setContent(builder.getPanel(), false);
        createToolbarButtons();

        addHierarchyListener(this);
    }

    private void sendCommand() {
        // Reads the editor text directly, because text that is still being typed has not yet
        // become the combo box's selected item.
        String txt = ((JTextField) inputField.getEditor().getEditorComponent()).getText();

        if (txt != null && !txt.isEmpty()) {
            // Each distinct command is kept once, so resending an earlier command leaves the
            // history unchanged.
            if (!tclCommandHistory.contains(txt)) {
                tclCommandHistory.add(txt);
            }

            // The device receives the command terminated by CR LF.
            connectionManager.send(txt + "\r\n");
            inputField.requestFocusInWindow();
            // Clearing both the selection and the editor text leaves the field empty for the next
            // command.
            tclCommandAdapter.setSelectedItem(null);
            ((JTextField) inputField.getEditor().getEditorComponent()).setText(null);
        }
    }

    @Override
    protected void createToolbarButtons() {
        addToolbarAction(new DisconnectAction());
        addToolbarSeparator();
        addToolbarAction(new SetTimeAction());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == sendButton) {
            sendCommand();
        } else if (e.getSource() == selectTclFileButton) {
            MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.TCL);

            IntusDevice device = DeviceManager.getInstance().getDevice();
            // The chooser is registered for connection-state events only while the modal open
            // dialog is shown, and it is removed once showOpenDialog returns.
            device.getConnmanTcl().addTcpStateListener(MyFileChooser.getInstance());

            int rc = MyFileChooser.getInstance().showOpenDialog(IntusRemoteConf.getMainWindow());

            device.getConnmanTcl().removeTcpStateListener(MyFileChooser.getInstance());

            if (rc == JFileChooser.APPROVE_OPTION) {
                String fileName = MyFileChooser.getInstance().getSelectedFile().getAbsolutePath();
                int numItems = tclFiles.getItemCount();
                boolean isAlreadyInList = false;

                // Compares absolute paths, so a file chosen a second time is selected in the list
                // instead of being added again.
                for (int itemIndex = 0; itemIndex < numItems; itemIndex++) {
                    String strItem = tclFiles.getItemAt(itemIndex);

                    if (strItem.equals(fileName)) {
                        isAlreadyInList = true;
                        tclFiles.setSelectedIndex(itemIndex);
                        break;
                    }
                }

                if (!isAlreadyInList) {
                    tclFileHistory.add(fileName);
                    tclFiles.setSelectedItem(fileName);
                }
            }
        } else if (e.getSource() == sendTclFileButton) {
            File file = new File((String) tclFiles.getSelectedItem());

            // File.length also returns 0 for a path that does not exist, so such a path reports an
            // empty file rather than a missing one.
            if (file.length() == 0) {
                MessageBox.showError("msg.fileempty");
            } else if (file.length() > 1073741824L) { // 1 GB
                MessageBox.showError("msg.filetoobig");
            } else {
                FileInputStream istream = null;

                try {
                    istream = new FileInputStream(file);
                    // The success message is shown once send returns, and the finally block closes
                    // the stream whether or not an exception occurred.
                    connectionManager.send(istream);

                    MessageBox.showInfo("msg.tclfilesuccess");
                } catch (FileNotFoundException ex) {
                    MessageBox.showError("msg.filenotfound");
                } finally {
                    IOUtils.closeQuietly(istream);
                }
            }
        }
    }

    @Override
    public void tclCharArrived(TclEvent e) {
        // ISO-8859-1 maps each byte to exactly one char, so any received byte can be shown without
        // a decoding error. Each CR is then followed by an LF so that the text area breaks the
        // line.
        String text = new String(e.getData(), StandardCharsets.ISO_8859_1);
        text = text.replace("\r", "\r\n");

        try {
            // Appends the text at the current end of the document.
            consoleOutputDocument.insertString(consoleOutputDocument.getLength(), text, null);
        } catch (BadLocationException ex) {
            MyLogger.getInstance().logIllegalState(ex);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource().equals(tclFiles)) {
            // An index of -1 means that no file is selected.
            sendTclFileButton.setEnabled(tclFiles.getSelectedIndex() != -1);
        }
    }

    @Override
    public void tcpConnectionlost(TcpConnectionEvent e) {
        MessageBox.showError("msg.connlost");
        IntusRemoteConf.getMainWindow().showStatusPanel();
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // isShowing distinguishes a hierarchy change that made the panel visible from one that hid
        // or removed it.
        if (isShowing()) {
            // Each showing starts with empty histories and an empty console.
            tclFileHistory.clear();
            tclCommandHistory.clear();

            try {
                consoleOutputDocument.remove(0, consoleOutputDocument.getLength());
            } catch (BadLocationException ex) {
                MyLogger.getInstance().logIllegalState(ex);
            }

            connectionManager = DeviceManager.getInstance().getDevice().getConnmanTcl();
            // The listeners added here are removed again in the else branch, and each showing
            // takes its manager from the current device.
            connectionManager.addTclDataListener(this);
            connectionManager.addTcpStateListener(this);

            // Focus is requested only after pending events have been processed, rather than inside
            // the hierarchy event itself.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    inputField.requestFocusInWindow();
                }
            });
        } else if (connectionManager != null) {
            connectionManager.removeTclDataListener(this);
            connectionManager.removeTcpStateListener(this);
            connectionManager.disconnect();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getSource() == inputField.getEditor().getEditorComponent() && KeyEvent.VK_ENTER == e.getKeyCode()) {
            sendCommand();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    private class DisconnectAction extends AbstractAction {
        public DisconnectAction() {
            putValue(Action.NAME, TextManager.get("menu.disconnect"));
            putValue(Action.SHORT_DESCRIPTION, TextManager.get("tt.disconnect"));
            // "SwingLargeIconKey" is the value of Action.LARGE_ICON_KEY, which supplies the large
            // icon used on the toolbar.
            putValue("SwingLargeIconKey", Resources.getIcon("/img/disconnect32x32.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            IntusRemoteConf.getMainWindow().showStatusPanel();
        }
    }

    private class SetTimeAction extends AbstractAction {
        public SetTimeAction() {
            putValue(Action.NAME, TextManager.get("menu.settime"));
            putValue(Action.SHORT_DESCRIPTION, TextManager.get("tt.settime"));
            putValue("SwingLargeIconKey", Resources.getIcon("/img/settime32x32.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            StringWriter swriter = new StringWriter();
            PrintWriter pwriter = new PrintWriter(swriter);
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so adding one turns January into 1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to
            // 6; a Wednesday, for example, yields 3.
            int wday = cal.get(Calendar.DAY_OF_WEEK) - 1;
            int year = cal.get(Calendar.YEAR);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            // Month and day are zero-padded to two digits, the weekday is printed as one digit and
            // the year is padded to four characters. A time of 9:05:03 is printed as 09:05:03. The
            // string is terminated by a CR only.
            pwriter.printf("IK,'%02d%02d%1d%4d',KT:K,'%02d:%02d:%02d',UR:\r", month, day, wday, year, hour, minute, second);
            connectionManager.send(swriter.toString());
            IOUtils.closeQuietly(pwriter);
            IOUtils.closeQuietly(swriter);
            // A fresh writer holds the day.month.year, hour:minute:second text that is shown in
            // the confirmation message.
            swriter = new StringWriter();
            pwriter = new PrintWriter(swriter);
            pwriter.printf("%02d.%02d.%4d, %02d:%02d:%02d", day, month, year, hour, minute, second);

            // The second command is sent only when the user answers yes.
            if (MessageBox.requestYesNo(TextManager.get("msg.tcldatestimeset", swriter.toString()), TextManager.get("menu.settime"))) {
                connectionManager.send("ISR,KT+2,2&'.'&KT,2&'.'&KT+5,4:SR,UR,2&':'&UR+3,2&':'&UR+6,2:\r");
            }

            IOUtils.closeQuietly(pwriter);
            IOUtils.closeQuietly(swriter);
        }
    }
}
