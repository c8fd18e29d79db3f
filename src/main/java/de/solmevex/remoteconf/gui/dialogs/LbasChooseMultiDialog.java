/*
 * Lets the user pick one of four LBus actions: firmware download, card configuration, key transfer
 * or parameter download. Unlike the six-option chooser it has no crsconfig or multiple option and
 * no device count. The four radio buttons are bound to one ValueHolder, so choosing one stores its
 * LbasActions constant there. verifyInput rejects an empty choice, and getData returns the value.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.datatype.LBasFeature;
import de.solmevex.remoteconf.datatype.LbasActionData.LbasActions;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JRadioButton;

public final class LbasChooseMultiDialog extends AbstractDialog
{
    private final JRadioButton opt1RadioButton;
    private final JRadioButton opt2RadioButton;
    private final JRadioButton opt3RadioButton;
    private final JRadioButton opt4RadioButton;
    
    private ValueModel actionHolder;

    /**
     * Dialog to choose one of several LBus actions
     *
     * @param owner parent
     * @param feature enabled LBus features
     */
    public LbasChooseMultiDialog(Window owner, LBasFeature feature)
    {
        super(owner, TextManager.get("lbas.choose.title"), "l:p,$rg,f:p:g,f:p:g",
            "p,$ug,p,$rg,p,$rg,p,$rg,p,$rg,p,$ug,p", TextManager.get("common.next"));

        
        // The top label always gets an empty string, but it still takes up row 1.
        final String sdevCount = "";
        
        final JLabel jAction = new JLabel(sdevCount);
        builder.add(jAction).at(CC.xyw(1, 1, 1));
        
        

        // Null until an option is chosen or preselected.
        actionHolder = new ValueHolder(null);
        
        opt1RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rfwdlexecute, TextManager.get("lbas.choose.rfwdlexecute"));
        
        opt2RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rcardcfg, TextManager.get("lbas.choose.rcardcfg"));
        
        
        opt3RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rkeytrans, TextManager.get("lbas.choose.rkeytrans"));
        
        opt4RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rparadlexecute, TextManager.get("lbas.choose.rparadlexecute"));
        

 
        opt1RadioButton.setEnabled(feature.isEnable_rfwdlexecute());
        // Only rfwdlexecute is ever preselected; if it is disabled the holder stays null.
        if(feature.isEnable_rfwdlexecute()) opt1RadioButton.setSelected(true);
        
        opt2RadioButton.setEnabled(feature.isEnable_rcardcfg());
        opt3RadioButton.setEnabled(feature.isEnable_rkeytrans());
        opt4RadioButton.setEnabled(feature.isEnable_rparadlexecute());
        

        builder.add(opt1RadioButton).at(CC.xyw(1, 3, 1));
        builder.add(opt2RadioButton).at(CC.xyw(1, 5, 1));
        builder.add(opt3RadioButton).at(CC.xyw(1, 7, 1));
        builder.add(opt4RadioButton).at(CC.xyw(1, 9, 1));
        
        
        // Row 11 is left empty as spacing; the buttons go in row 13 across every layout column.
        builder.add(buttonPanel).at(CC.xyw(1, 13, layout.getColumnCount()));

        getContentPane().add(builder.getPanel());
        pack();
    }

    // ------------------------------------------------------------------------

    public LbasActions getData()
    {
        // Returns null if nothing was chosen.
        return (LbasActions) actionHolder.getValue();
    }

    // -- AbstractDialog implementations -----------------------------------------

    @Override
    protected boolean verifyInput()
    {
        final LbasActions val = (LbasActions) actionHolder.getValue();
        
        // Blocks the dialog from continuing until one of the enabled options is picked.
        if(val == null)
        {
            MessageBox.showError("lbas.choose.err.empty");
            return false;
        }

        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
    }
}
