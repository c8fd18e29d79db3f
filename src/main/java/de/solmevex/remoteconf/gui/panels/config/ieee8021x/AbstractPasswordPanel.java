/*
 * Edits one password node with a masked text field, a show-password checkbox, a report area and a
 * KEEP/DELETE/CHANGE radio bar. The field is bound to xtPassword through a converter chosen by
 * hexAsciiEncoding, and a hint driven by passwordCaptionHolder shows "(configured)" or
 * "(unconfigured)". Every operation change clears the password, masks it again, and enables field
 * and toggle only under CHANGE. Enabled events on the node follow the same rule: field and toggle
 * are enabled only when the node is enabled and the operation is CHANGE.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.TextComponentConnector;
import com.jgoodies.binding.value.BindingConverter;
import com.jgoodies.binding.value.ComponentValueModel;
import com.jgoodies.binding.value.ConverterValueModel;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.gui.textfields.EmptyTextFieldHint;
import de.solmevex.remoteconf.gui.textfields.TogglePasswordVisibilityAction;
import de.solmevex.remoteconf.tools.AsciiCharacterDocumentFilter;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BypassConverter;
import de.solmevex.remoteconf.xmldeviceconfig.binding.HexUTF8Converter;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;

/**
 * <p>Baseclass for editing a password.</p> 
 */
abstract class AbstractPasswordPanel extends AbstractIeee8021xPanel
{
    /**
     * Initialized before the constructor body runs, so createPanel can bind the hint to it;
     * onOperationChange later switches its text.
     */
    private final ValueHolder passwordCaptionHolder = 
        new ValueHolder(getUnconfigured());

    private final XmlTreeStringNode xtPassword;

    private final BindingConverter<String, String> passwordBindingConverter;

    private final String caption;

    private final TogglePasswordVisibilityAction togglePasswordVisibilityAction;

    private final JPasswordField passwordField = new JPasswordField();

    private final JCheckBox visibilityCheckbox = new JCheckBox();

    protected AbstractPasswordPanel(String captionKey,
            XmlTreeStringNode xtPassword, boolean hexAsciiEncoding,
            LayoutHelper layoutHelper, boolean hasDeleteOption)
    {
        // Uses "label.showpassword" as the default caption key for the visibility checkbox.
        this(captionKey, "label.showpassword", xtPassword, hexAsciiEncoding, layoutHelper, hasDeleteOption);
    }

    protected AbstractPasswordPanel(String captionKey,
            String captionKeyToggleVisiblity, 
            XmlTreeStringNode xtPassword, boolean hexAsciiEncoding,
            LayoutHelper layoutHelper, boolean hasDeleteOption)
    {
        super("l:p,$rg,f:p:g", "p,p,$rg,p,$rg,p", layoutHelper, hasDeleteOption);

        // hexAsciiEncoding selects HexUTF8Converter, otherwise BypassConverter; createPanel wraps
        // xtPassword in this converter for the field.
        passwordBindingConverter = (hexAsciiEncoding) ? new HexUTF8Converter()
                : new BypassConverter();

        this.xtPassword = xtPassword;

        caption = TextManager.get(captionKey);

        // prepare checkbox
        togglePasswordVisibilityAction = new TogglePasswordVisibilityAction(
                passwordField, captionKeyToggleVisiblity);
        visibilityCheckbox.setAction(togglePasswordVisibilityAction);

        // keep track of enabled property to adjust "tool" status accordingly
        xtPassword.addPropertyChangeListener("enabled", new EnabledChangeHandler());

        // Must follow the converter and toggle action setup above, since createPanel uses both.
        createPanel();

        // The operation holder starts empty, so this runs onOperationChange: the field is
        // disabled, the value cleared and the hint set from isValueSetButSecret.
        setOperation(ValueOperation.KEEP);
    }

    protected final void createPanel()
    {
        // bind a converting model for the password to all its components 

        ComponentValueModel passwordConvertingModel = 
            new ConverterValueModel(xtPassword, passwordBindingConverter);

        // The connector keeps the field text and the converted model in sync; updateTextComponent
        // below copies the model's current value into the field once.
        TextComponentConnector connector = 
            new TextComponentConnector(passwordConvertingModel, passwordField);

        EmptyTextFieldHint  textPrompt   =   new EmptyTextFieldHint(passwordField);

        Bindings.bind(textPrompt, passwordCaptionHolder);

        connector.updateTextComponent();

        // ensure ASCII characters
        AsciiCharacterDocumentFilter.apply(passwordField, Integer.MAX_VALUE);

        // buildup GUI
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtPassword, caption))).at(CC.xy(1, 1));
        // The column count is 3, so each span width of 3 - 2 covers column 3 only; content rows
        // are 1, 2, 4 and 6.
        builder.add(passwordField).at(CC.xyw(3, 1, layout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtPassword)).at(CC.xyw(3, 2, layout.getColumnCount() - 2));
        builder.add(visibilityCheckbox).at(CC.xyw(3, 4, layout.getColumnCount() - 2));
        builder.add(createOperationRadioButtonBar(xtPassword)).at(CC.xyw(3, 6, layout.getColumnCount() - 2));

        setLayout(new BorderLayout());

        add(builder.getPanel(), BorderLayout.CENTER);
    }

    @Override
    void onOperationChange()
    {
        Object operation = getOperation();

        boolean keep = ValueOperation.KEEP.equals(operation);
        boolean change = ValueOperation.CHANGE.equals(operation);

        // Example: a password already set on the device under KEEP gives "(configured)"; the same
        // node under CHANGE or DELETE shows "(unconfigured)".
        String initialValueState = (xtPassword.isValueSetButSecret()) 
            ? getConfigured() : getUnconfigured();

        passwordField.setEnabled(change);
        togglePasswordVisibilityAction.setEnabled(change);
        // The password is masked again on every switch, and the checkbox is cleared to match.
        togglePasswordVisibilityAction.setPasswordVisible(false);
        visibilityCheckbox.setSelected(false);

        // The value is cleared for every operation, so a password typed under CHANGE is gone after
        // switching away and back.
        xtPassword.setValue("");
        xtPassword.setRemovalMark(keep);
        xtPassword.setModified(!keep);

        passwordCaptionHolder.setValue(keep ? initialValueState : getUnconfigured());

        if (change)
        {
            // Focus moves only on CHANGE, the one operation whose field is enabled.
            passwordField.requestFocus();
        }
    }

    @Override
    void onEnabledChange(boolean enabled)
    {
        if (!enabled)
        {
            passwordField.setEnabled(enabled);
            togglePasswordVisibilityAction.setEnabled(enabled);
        }
        else
        {
            Object operation = getOperation();

            boolean change = ValueOperation.CHANGE.equals(operation);

            // Re-enabling the node enables field and toggle only under CHANGE; under KEEP or
            // DELETE both stay disabled.
            passwordField.setEnabled(change);
            togglePasswordVisibilityAction.setEnabled(change);
        }
    }
}
