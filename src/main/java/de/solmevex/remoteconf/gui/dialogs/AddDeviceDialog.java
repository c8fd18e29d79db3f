package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/**
 * A dialog for adding a device.
 */
public class AddDeviceDialog extends AbstractDialog {
	/**
	 * Model for the input field.
	 */
	private final ValueModel holder = new ValueHolder();

	/**
	 * Input field for entering the address.
	 */
	private final JTextField addr = new JTextField(16);

	/**
	 * Create instance of dialog.
	 *
	 * @param owner
	 *            Parent window for modal dialog
	 */
	public AddDeviceDialog(final Window owner) {
		super(owner, TextManager.get("addterminal.title"), "p", "p,$rg,p,$ug,p",
				TextManager.get("common.ok"));

		// Binding routes every edit of the field into holder, which fires the change handler.
		Bindings.bind(addr, holder);
		holder.addValueChangeListener(new ValueChangeHandler());
		// OK stays disabled until the field holds text.
		buttonOk.setEnabled(false);

		final JLabel enterAddrLabel = new JLabel(
		            TextManager.get("addterminal.enteraddr"));

		builder.add(enterAddrLabel).at(CC.rc(1, 1));
		builder.add(addr).at(CC.rc(3, 1));
		builder.add(buttonPanel).at(CC.rc(5, 1));
		add(builder.getPanel());

		pack();
    }

    /**
	 * Convenience method for returning the entered address.
	 *
	 * @return the entered address
	 */
	public String getAddr() {
		// Whitespace-only input enables OK, because the handler checks isEmpty, yet it trims to an
		// empty string here.
		return addr.getText().trim();
	}

	@Override
	protected boolean verifyInput() {
		// Any entry that is not blank is accepted; the address is not otherwise validated here.
		return StringUtils.isNotBlank(addr.getText());
	}

	/**
	 * Handles changes to the input field and disables the ok button if the
	 * input field is empty.
	 */
	private final class ValueChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String newValue = (String) evt.getNewValue();
			// Both null and an empty string disable OK.
			buttonOk.setEnabled(!StringUtils.isEmpty(newValue));
		}
	}
}
