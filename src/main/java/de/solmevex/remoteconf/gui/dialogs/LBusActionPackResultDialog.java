/*
 * Shows the outcome of an LBus action run as a status message with an icon above a read-only table
 * of device, reader, action and state, and lets the user copy that table to the clipboard or save
 * it as CSV. The constructor flattens the LbasPackErrorMap into table rows once, and both export
 * paths read back from the JTable rather than from the map. The table is filled once and never
 * refreshed. The data object is kept because the export paths still need its message and command.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Paddings;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.gui.blockingtasks.LbasErrorMap;
import de.solmevex.remoteconf.gui.blockingtasks.LbasPackErrorMap;
import de.solmevex.remoteconf.gui.tables.UneditTableModel;
import de.solmevex.remoteconf.tools.JTableHelper;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.QuoteMode;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

public class LBusActionPackResultDialog extends AbstractDialog
{
    /**
     * Instance field rather than static, so the header texts are looked up through TextManager
     * each time a dialog is built; its length also fixes the width of every table row.
     */
    private final String[] COLUMN_NAMES =
    {
        TextManager.get("common.terminal"),
        TextManager.get("common.reader"),
        TextManager.get("lbas.action"),
        TextManager.get("common.state")
    };

    /**
     * Input for the dialog: command must be non-null because the constructor calls contentEquals
     * on it; msg2 is the headline text and also the first clipboard line; success only picks the
     * icon.
     */
    public static class LBusActionPackResultDialogData
    {
        public String command;
        public String msg2;
        public LbasPackErrorMap errorMap;
        public boolean success;
    }

    private final JTable table;

    private final JButton csvButton = new JButton(TextManager.get("button.csv_save"));
    private final JButton clipboardButton = new JButton(TextManager.get("button.clipboardcopy"));

    private LBusActionPackResultDialogData data;

    // ------------------------------------------------------------------------

    /**
     * Constructor
     * @param owner parent
     * @param title text key of the dialog title
     * @param data result data to show
     */
    public LBusActionPackResultDialog(Window owner, String title, LBusActionPackResultDialogData data)
    {
        // Columns 1 and 3 hold content and column 3 takes the spare width; rows 1, 5 and 7 hold
        // the message, the table and the button bar.
        super(owner, 
                TextManager.get(title),
                "p,$ug,p:grow:fill", "p,$ug,p,$rg,p,$ug,p,$ug,p",
                TextManager.get("common.ok"));

        this.data = data;
        
        // Devices are copied and sorted by natural String order so both passes below visit them in
        // the same order.
        List<String> devices = new ArrayList<String>();
        devices.addAll(data.errorMap.getDevices());
        Collections.sort(devices);

        // First pass only sizes the array: one row for each device with an error message plus one
        // row per reader. For example, device A with an error message and 2 readers plus device B
        // with 1 reader gives 1 + 2 + 1 = 4 rows.
        int totalSize = 0;
        
        for(String device : devices)
        {
            String emsg = data.errorMap.getErrorMsgForDevice(device);
            if(emsg != null) totalSize++;
            
            LbasErrorMap emap = data.errorMap.getErrorMapForDevice(device);
            if(emap != null) totalSize += emap.getReaders().size();
        }
        
        // Multi runs show getDescriptionX; all other commands show getDescription.
        boolean isMulti = data.command.contentEquals("multi");
        
        Object[][] tableData = new Object[totalSize][COLUMN_NAMES.length];
        
        int tbIdx = 0;
        
        // Second pass must add rows under exactly the same conditions as the first, or tbIdx runs
        // past totalSize or leaves null rows at the end.
        for(String device : devices)
        {
            String emsg = data.errorMap.getErrorMsgForDevice(device);
            if(emsg != null)
            {
                String actionMsg = data.errorMap.getActionMsgForDevice(device);                
                // A device-level error row leaves the reader column empty and shows the device's
                // action message.
                tableData[tbIdx++] = new Object[] { device, "", actionMsg, emsg };
            }
            
            LbasErrorMap emap = data.errorMap.getErrorMapForDevice(device);
            if(emap == null) continue;
            
            for(String reader : emap.getReaders())
            {
                Action action = emap.getAction(reader);
                String astr = isMulti ? action.getDescriptionX() : action.getDescription();
                
                tableData[tbIdx++] = new Object[] { device, reader, astr, emap.getStatus(reader) };
            }
        }
        
        table = new JTable(new UneditTableModel(tableData, COLUMN_NAMES));

        if(data.success)
        {
            JLabel label = new JLabel(Resources.getIcon("/img/info32x32.png"));
            builder.add(label).at(CC.rc(1, 1));
            builder.addLabel(data.msg2).at(CC.rc(1, 3));
        }
        else
        {
            JLabel label = new JLabel(Resources.getIcon("/img/error32x32.png"));
            builder.add(label).at(CC.rc(1, 1));
            builder.addLabel(data.msg2).at(CC.rc(1, 3));
        }
        
        // With no devices the table is neither added nor packed, and row 5 of the layout stays
        // empty.
        if(devices.size() > 0)
        {
            JScrollPane jScrollPane = new JScrollPane(table);
            // Spans columns 1 to 3 so the table uses the full dialog width.
            builder.add(jScrollPane).at(CC.rcw(5, 1, 3));
            
            table.getTableHeader().setVisible(true);
            table.setFillsViewportHeight(true);
            jScrollPane.setPreferredSize(new Dimension(1052, 400));
        }

        clipboardButton.addActionListener(this);
        csvButton.addActionListener(this);

        final ButtonBarBuilder bbBuilder = new ButtonBarBuilder();
        bbBuilder.addButton(csvButton);
        bbBuilder.addRelatedGap();
        bbBuilder.addButton(clipboardButton);
        bbBuilder.addGlue();
        bbBuilder.addButton(buttonOk);
        bbBuilder.border(Paddings.EMPTY);

        builder.add(bbBuilder.getPanel()).at(CC.rcw(7, 1, 3));
        
        add(builder.getPanel());

        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(buttonOk);
        
        if (devices.size() > 0)
        {
            // Column widths are fitted only after the table is in the panel, and before pack() so
            // the final size accounts for them.
            for (int col = 0; col < table.getColumnCount(); col++)
            {
                JTableHelper.packColumn(table, col, 2);
            }
        }

        pack();
    }

    // ----------------------------------------------------------------- private

    private String createDeviceErrorListClipBoard()
    {
        // Builds plain text from the message line and then one line per table row, with cells
        // joined by single spaces and no separator after the last row. A row with an empty reader
        // therefore reads "T1  Update Error", with two spaces.
        StringBuilder sb = new StringBuilder();
        
        sb.append(data.msg2);
        sb.append(SystemUtils.LINE_SEPARATOR);
       
        for (int row_index = 0; row_index < this.table.getRowCount(); row_index++)
        {
            for (int col_index = 0; col_index < this.table.getColumnCount(); col_index++)
            {
                // Values come through the view, so the order follows any column reordering by the
                // user.
                sb.append(table.getValueAt(row_index, col_index));
                if (col_index != this.table.getColumnCount() - 1)
                {
                    sb.append(" ");
                }
            }
            if (row_index != this.table.getRowCount() - 1)
            {
                sb.append(SystemUtils.LINE_SEPARATOR);
            }
        }

        return sb.toString();
    }

    private String createDeviceErrorListCSV()
    {
        final StringWriter out = new StringWriter();
        // Excel CSV with ';' as delimiter, and every field quoted.
        final CSVFormat format = CSVFormat.EXCEL.withDelimiter(';').withQuoteMode(QuoteMode.ALL);

        // The printer is closed by try-with-resources before out is read at the end, so all
        // records are in the buffer.
        try (final CSVPrinter pr = new CSVPrinter(out, format))
        {
            final ArrayList<String> hrow = new ArrayList<>();

            // The header is read through the JTable view, so it follows the same column order as
            // the cells even if the user has reordered the columns.
            for (int col_index = 0; col_index < this.table.getColumnCount(); col_index++)
            {
                hrow.add(table.getColumnName(col_index));
            }

            pr.printRecord(hrow);

            for (int row_index = 0; row_index < this.table.getRowCount(); row_index++)
            {
                final ArrayList<String> row = new ArrayList<>();

                for (int col_index = 0; col_index < this.table.getColumnCount(); col_index++)
                {
                    row.add(table.getValueAt(row_index, col_index).toString());
                }

                pr.printRecord(row);
            }
        }
        catch (IOException e)
        {
            // On an IOException the caller gets an empty string, so a save still writes a file but
            // with no content.
            return "";
        }

        return out.toString();
    }
    
    // -- AbstractDialog implementations -----------------------------------------

    @Override
    protected boolean verifyInput()
    {
        // There is nothing to enter, so this always accepts.
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The base handling runs first; the export buttons are then checked by their source.
        super.actionPerformed(e);

        if (e.getSource() == clipboardButton)
        {
            final String errorString = createDeviceErrorListClipBoard();
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            final Transferable t = new StringSelection(errorString);
            clipboard.setContents(t, null);
        }

        if (e.getSource() == csvButton)
        {
            // The CSV text is built before the chooser opens, so it reflects the table as it is at
            // click time.
            final String errorString = createDeviceErrorListCSV();
            
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmm").format(new Date());
            // Default file name is lbusaction_summary_, then the command, then a minute-precision
            // timestamp in yyyyMMdd_HHmm form, then .csv.
            String xpath = "lbusaction_summary_" + this.data.command + "_" + timeStamp + ".csv";

            MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.CSV, xpath);
            // The chooser is shared and is parented to the main window, not to this dialog.
            int result = MyFileChooser.getInstance().showSaveDialog(IntusRemoteConf.getMainWindow());

            if (result == JFileChooser.APPROVE_OPTION)
            {
                File file = MyFileChooser.getInstance().getSelectedFile();                
                try
                {
                    // Written as ISO-8859-1.
                    FileUtils.writeStringToFile(file, errorString, StandardCharsets.ISO_8859_1);                
                }
                catch (IOException e1)
                {
                    // A write failure is only logged; the user gets no message here.
                    MyLogger.getInstance().logFileIOException(e1);
                }
            }
        }
    }
}
