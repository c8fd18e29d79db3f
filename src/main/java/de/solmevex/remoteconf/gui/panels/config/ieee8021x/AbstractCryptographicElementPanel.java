/*
 * Lets the user keep, change or optionally delete one cryptographic element stored as a common
 * name plus data under a parent XML node. The load action opens a file chooser with the subclass's
 * filter and hands the approved file to processFile, which fills xtCommonName and xtData. Every
 * operation change goes through onOperationChange, which enables the load button only under CHANGE
 * and resets the node values. Enabled events from the parent node decide the button's state, and
 * changes to the common name recompute the "(unconfigured)" hint shown over it.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages reading and modifying single cryptographic elements in a file.
 **/
abstract class AbstractCryptographicElementPanel extends AbstractIeee8021xPanel
{
    /**
     * Holds the hint text; it is non-empty only while the common name is empty, so the stacked
     * name and hint labels never show text at the same time.
     */
    private final ValueHolder hintHolder = new ValueHolder();

    private final XmlTreeParentNode xtParent;

    protected final XmlTreeStringNode xtCommonName;

    protected final XmlTreeStringNode xtData;

    private final String captionKey;

    private final String openDialogTitleKey;

    private final JButton loadButton;

    private final MyFileFilter fileFilter;
    
    /**
     * Read on every load, so a new value takes effect at the next click.
     */
    public MyFileChooser.FileGroup filegroup;

    /**
     * Simple encapsulation action for simplified access to file open
     * dialog.
     **/
    private final class LoadAction extends AbstractAction
    {
        public LoadAction()
        {
            super(TextManager.get("common.load"));
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            MyFileChooser fileChooser = MyFileChooser.getInstance();
            // The filter is replaced before each dialog so the shared chooser shows this panel's
            // file types.
            fileChooser.replaceFileFilter(filegroup, fileFilter);
            
            int rc = fileChooser.showOpenDialog(IntusRemoteConf.getMainWindow(), openDialogTitleKey);

            // Cancelling the dialog leaves the nodes and the operation untouched.
            if (rc == JFileChooser.APPROVE_OPTION)
            {
                File file = fileChooser.getSelectedFile();

                processFile(file);
            }
        }
    }

    protected abstract void processFile(File file);

    private final class CommonNameChangeHandler implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            updateHintHolder();
        }
    }

    protected AbstractCryptographicElementPanel(String captionKey, String openDialogTitleKey,
            XmlTreeParentNode xtParent,
            XmlTreeStringNode xtCommonName, XmlTreeStringNode xtData,
            LayoutHelper layoutHelper, MyFileFilter fileFilter, MyFileChooser.FileGroup filegroup, boolean hasDeleteOption)
    {
        // Five columns: caption, gap, growing name area, gap, button. Rows: name line, report
        // line, gap, radio bar.
        super("l:p,$rg,f:p:g,$rg,p", "p,p,$rg,p", layoutHelper, hasDeleteOption);

        this.fileFilter = fileFilter;
        this.filegroup  = filegroup;
        
        this.xtParent = xtParent;
        this.xtCommonName = xtCommonName;
        this.xtData = xtData;
        this.captionKey = captionKey;
        this.openDialogTitleKey = openDialogTitleKey;

        xtParent.addPropertyChangeListener("enabled", new EnabledChangeHandler());
        xtCommonName.addValueChangeListener(new CommonNameChangeHandler());
        // The button must exist before createPanel places it and before setOperation below, whose
        // handler enables or disables it.
        loadButton = new JButton(new LoadAction());
        
        createPanel();

        // The holder starts empty, so this fires onOperationChange: the button is disabled, the
        // data cleared and the initial common name restored.
        setOperation(ValueOperation.KEEP);

        // Sets the hint explicitly so it matches the common name even when the calls above fired
        // no change event.
        updateHintHolder();
    }

    protected final void createPanel()
    {
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtParent, TextManager.get(captionKey)))).at(CC.xy(1, 1));
        JLabel nameLabel = new JLabel();
        JLabel hintLabel = new JLabel();
        JPanel overlayPanel = new JPanel();
        // OverlayLayout stacks the name and hint labels in one cell; the hint has text only while
        // the name is empty.
        overlayPanel.setLayout(new OverlayLayout(overlayPanel));
        overlayPanel.add(nameLabel);
        overlayPanel.add(hintLabel);
        Bindings.bind(nameLabel, xtCommonName);
        Bindings.bind(hintLabel, hintHolder);
        // updateProperty1 gives the hint label the node's current enabled state at once; the
        // connector then keeps the two in step.
        PropertyConnector.connect(hintLabel, "enabled", xtCommonName, "enabled").updateProperty1();
        builder.add(overlayPanel).at(CC.xy(3, 1));
        builder.add(loadButton).at(CC.xy(layout.getColumnCount(), 1));
        // Spans columns 3 to 5, since the column count is 5 and the width is 5 - 2.
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtParent, xtCommonName, xtData)).at(CC.xyw(3, 2, layout.getColumnCount() - 2));
        builder.add(createOperationRadioButtonBar(xtCommonName)).at(CC.xy(3, 4));

        setLayout(new BorderLayout());

        add(builder.getPanel(), BorderLayout.CENTER);
    }

    @Override
    protected void onOperationChange()
    {
        Object operation = getOperation();

        boolean keep = ValueOperation.KEEP.equals(operation);
        boolean change = ValueOperation.CHANGE.equals(operation);

        loadButton.setEnabled(change);

        // Data is cleared for every operation. Example: DELETE disables the button, empties the
        // name (showing the "(unconfigured)" hint), marks the parent modified and clears both
        // removal marks.
        xtData.setValue("");
        xtCommonName.setValue(keep ? xtCommonName.getInitialValue() : "");

        xtParent.setModified(!keep);
        xtCommonName.setRemovalMark(keep);
        xtData.setRemovalMark(keep);
    }

    @Override
    protected void onEnabledChange(boolean enabled)
    {
        if (!enabled)
        {
            loadButton.setEnabled(enabled);
        }
        else
        {
            Object operation = getOperation();

            boolean change = ValueOperation.CHANGE.equals(operation);

            // Re-enabling the parent enables the button only under CHANGE, so loading stays
            // blocked under KEEP or DELETE.
            loadButton.setEnabled(change);
        }
    }

    private void updateHintHolder()
    {
        String commonName = xtCommonName.getValue();
        hintHolder.setValue(StringUtils.isEmpty(commonName) ? getUnconfigured() : "");
    }
}
