/*
 * Asks the user to pick one LBus action for the selected devices before the next step. Six radio
 * buttons share one ValueHolder, so they act as a single group without a ButtonGroup: choosing one
 * stores its LbasActions constant in the holder, and a button shows as selected when the holder's
 * value equals its constant. verifyInput rejects an empty choice, and getData returns the choice.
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

public final class LbasChooseDialog extends AbstractDialog
{
    private final JRadioButton opt1RadioButton;
    private final JRadioButton opt2RadioButton;
    private final JRadioButton opt3RadioButton;
    private final JRadioButton opt4RadioButton;
    private final JRadioButton opt5RadioButton;
    private final JRadioButton opt6RadioButton;
    
    /**
     * Holds the chosen LbasActions constant, or null while nothing is chosen.
     */
    private ValueModel actionHolder;

    /**
     * Dialog to choose the LBus action to perform
     *
     * @param owner parent
     * @param feature enabled LBus features
     * @param enable_multiple whether multiple actions may be chosen
     * @param devCount number of selected devices
     */
    public LbasChooseDialog(Window owner, LBasFeature feature, boolean enable_multiple, int devCount)
    {
        // Rows 1 to 13 in steps of 2 hold the label and the six options; row 15 holds the buttons.
        super(owner, TextManager.get("lbas.choose.title"), "l:p,$rg,f:p:g,f:p:g",
            "p,$ug,p,$rg,p,$rg,p,$rg,p,$rg,p,$ug,p,$ug,p", TextManager.get("common.next"));

        
        // One device gets the singular text; any other count, including 0, goes into the plural
        // text, so devCount 3 passes "3".
        final String sdevCount =  devCount == 1 ?
            TextManager.get("lbas.choose.devcount_single") :
            TextManager.get("lbas.choose.devcount", ""+devCount);
        
        final JLabel jAction = new JLabel(sdevCount);
        builder.add(jAction).at(CC.xyw(1, 1, 1));
        
        

        // Starts at null, so no option is selected unless one is preselected below.
        actionHolder = new ValueHolder(null);
        
        opt1RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rfwdlexecute, TextManager.get("lbas.choose.rfwdlexecute"));
        
        opt2RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rcardcfg, TextManager.get("lbas.choose.rcardcfg"));
        
        
        opt3RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rkeytrans, TextManager.get("lbas.choose.rkeytrans"));
        
        opt4RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.rparadlexecute, TextManager.get("lbas.choose.rparadlexecute"));
        
        opt5RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.crsconfig, TextManager.get("lbas.choose.crsconfig"));
        
        opt6RadioButton = BasicComponentFactory.createRadioButton(actionHolder,
            LbasActions.multiple, TextManager.get("lbas.choose.multiple"));
 
        opt1RadioButton.setEnabled(feature.isEnable_rfwdlexecute());
        // Preselecting writes rfwdlexecute into the holder; when that feature is disabled the
        // holder stays null until the user clicks an enabled option.
        if(feature.isEnable_rfwdlexecute()) opt1RadioButton.setSelected(true);
        
        opt2RadioButton.setEnabled(feature.isEnable_rcardcfg());
        opt3RadioButton.setEnabled(feature.isEnable_rkeytrans());
        opt4RadioButton.setEnabled(feature.isEnable_rparadlexecute());
        opt5RadioButton.setEnabled(feature.isEnable_crsconfig());
        // The multiple option depends on the caller's flag, not on the feature set.
        opt6RadioButton.setEnabled(enable_multiple);

        builder.add(opt1RadioButton).at(CC.xyw(1, 3, 1));
        builder.add(opt2RadioButton).at(CC.xyw(1, 5, 1));
        builder.add(opt3RadioButton).at(CC.xyw(1, 7, 1));
        builder.add(opt4RadioButton).at(CC.xyw(1, 9, 1));
        builder.add(opt5RadioButton).at(CC.xyw(1, 11, 1));
        builder.add(opt6RadioButton).at(CC.xyw(1, 13, 1));
        
        
        
        // Spans all layout columns.
        builder.add(buttonPanel).at(CC.xyw(1, 15, layout.getColumnCount()));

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
        
        // A null value means no option was picked, for example when the first option is disabled;
        // the dialog shows an error and refuses to continue.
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
