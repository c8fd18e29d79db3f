/*
 * Base for the IEEE 802.1x element panels: it builds a FormLayout and FormBuilder from the
 * subclass's column and row specs and keeps the chosen operation in one shared ValueHolder. The
 * radio buttons from createOperationRadioButtonBar both show and write that holder, and each
 * change of it calls onOperationChange. EnabledChangeHandler forwards enabled events to
 * onEnabledChange. Subclasses call setOperation only after their own fields and components exist,
 * because it runs their onOperationChange at once.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.value.ComponentModel;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.Forms;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * <p>Base class for panels for IEEE 802.1x data and operations/gui layout. 
 * Provides minimalistic management functionality.</p>
 */
abstract class AbstractIeee8021xPanel extends JPanel
{
    protected final FormLayout layout;

    protected final FormBuilder builder;

    protected final LayoutHelper layoutHelper;
    
    /**
     * Wraps the localized text in parentheses, e.g. "(" + text + ")"; used as hint or caption
     * text.
     */
    protected String getUnconfigured()
    {
        return "(" + TextManager.get("common.unconfigured") + ")";
    }

    protected String getConfigured()
    {
        return "(" + TextManager.get("common.configured") + ")";
    }

    /**
     * Starts empty, so the first setOperation always counts as a change and runs
     * onOperationChange.
     */
    private final ValueHolder operationHolder = new ValueHolder();

    private final boolean hasDeleteOption;

    protected AbstractIeee8021xPanel(String colSpecs, String rowSpecs, 
            LayoutHelper layoutHelper, boolean hasDeleteOption)
    {
        this.layout = new FormLayout(colSpecs, rowSpecs);
        this.builder = FormBuilder.create().layout(layout);
        this.layoutHelper = layoutHelper;
        this.hasDeleteOption = hasDeleteOption;
        // Registered in the constructor, so a subclass's first setOperation call already reaches
        // its onOperationChange.
        operationHolder.addValueChangeListener(new OperationChangeHandler());
    }

    protected final void setOperation(ValueOperation operation)
    {
        operationHolder.setValue(operation);
    }

    protected final ValueOperation getOperation()
    {
        return (ValueOperation) operationHolder.getValue();
    }

    /**
     * Handle a modification of the operation that should be performed for this
     * item (i.e. KEEP, DELETE, CHANGE).
     */
    abstract void onOperationChange();

    /**
     * Handle a change of the enabled status of the item.
     */
    abstract void onEnabledChange(boolean enabled);

    protected abstract void createPanel();

    private final class OperationChangeHandler implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            onOperationChange();
        }
    }

    protected final class EnabledChangeHandler implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The new value is unboxed here, so the event must carry a Boolean.
            Boolean value = (Boolean) evt.getNewValue();

            onEnabledChange(value);
        }
    }

    /**
     * Provide a radio button bar for changing between the possible modifications on
     * this data. 
     */
    protected final JComponent createOperationRadioButtonBar(ComponentModel enabledPropertySource)
    {
        // Order is always KEEP, then DELETE only when hasDeleteOption is set, then CHANGE; without
        // delete the bar has two buttons.
        List<ValueOperation> operations = new ArrayList<ValueOperation>();

        operations.add(ValueOperation.KEEP);

        if (hasDeleteOption)
        {
            operations.add(ValueOperation.DELETE);
        }

        operations.add(ValueOperation.CHANGE);

        List<JRadioButton> radioButtons = new ArrayList<JRadioButton>();

        for (ValueOperation operation : operations)
        {
            // Each button is selected while the holder equals its operation, and choosing it
            // writes that operation to the holder; its label is the operation's toString.
            JRadioButton rb = BasicComponentFactory.createRadioButton(operationHolder, operation, operation.toString());
            // updateProperty2 copies the source's current enabled state onto the button right
            // away; afterwards they stay in step.
            PropertyConnector.connect(enabledPropertySource, "enabled", rb, "enabled").updateProperty2();
            radioButtons.add(rb);
        }

        return Forms.radioButtonBar(radioButtons.toArray(new JRadioButton[radioButtons.size()]));
    }
}
