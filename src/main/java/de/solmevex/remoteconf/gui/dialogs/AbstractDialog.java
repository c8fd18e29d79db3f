package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Superclass for all dialogs.
 */
public abstract class AbstractDialog extends JDialog implements ActionListener {
	/**
	 * Set only when OK passes verifyInput; reset to false each time showDialog is called.
	 */
	private boolean dialogRc = false;
	protected final FormLayout layout;
	protected final FormBuilder builder;
	protected final JPanel buttonPanel;
	protected final JButton buttonOk;
	protected final JButton buttonCancel;

	/**
	 * Constructor of a dialog with a preset std layout and buttons already available.
	 * This dialog will be modal and hava a non resizable size.
	 * Layout, the builder and the button panel are available via protected members.
	 * @param owner owner of the dialog - can be {@code null}
	 * @param title title of the dialog
	 * @param encodedColumnSpecs string encoded column specs
	 * @param encodedRowSpecs string encoded row specs
	 * @param buttonOkString string for ok button
	 */
	AbstractDialog(Window owner, String title,
			String encodedColumnSpecs, String encodedRowSpecs,
			String buttonOkString) {
		super(owner, title);
		// Modal, so setVisible(true) in showDialog blocks until the dialog is hidden, and dialogRc
		// is read afterwards.
		super.setModal(true);
		super.setResizable(false);
		// Hidden rather than disposed, so the same instance can be shown again.
		super.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		/* Add a close feature (by hiding) to the escape key - but the
		 * default close operation must also be set for window X button closing */
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		// Escape hides the dialog like Cancel and leaves dialogRc unchanged.
		getRootPane().getActionMap().put("close", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AbstractDialog.this.setVisible(false);
			}
		});

		layout = new FormLayout(encodedColumnSpecs, encodedRowSpecs);
		builder = FormBuilder.create().layout(layout);
		builder.border(Paddings.DIALOG);

		buttonOk = new JButton(buttonOkString);
		buttonOk.addActionListener(this);
		// Enter triggers OK, which still goes through verifyInput.
		this.getRootPane().setDefaultButton(buttonOk);

		buttonCancel = new JButton(TextManager.get("common.cancel"));
		buttonCancel.addActionListener(this);

		// Make the buttons equal width
		if (buttonOk.getPreferredSize().getWidth() < buttonCancel.getPreferredSize().getWidth()) {
			buttonOk.setPreferredSize(buttonCancel.getPreferredSize());
		} else {
			buttonCancel.setPreferredSize(buttonOk.getPreferredSize());
		}

		ButtonBarBuilder bbBuilder = new ButtonBarBuilder();
		bbBuilder.addGlue();
		bbBuilder.addButton(buttonOk);
		bbBuilder.addRelatedGap();
		bbBuilder.addButton(buttonCancel);
		bbBuilder.addGlue();
		bbBuilder.border(Paddings.EMPTY);
		// Not added to the layout here; each subclass places buttonPanel itself.
		buttonPanel = bbBuilder.getPanel();
	}

	/**
	 * This method shall be implemented by creating dialogs.
	 * @return {@code true} for valid input, {@code false} otherwise.
	 */
	protected abstract boolean verifyInput();

	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == buttonOk) {
			// Invalid input keeps the dialog open.
			if (verifyInput()) {
				dialogRc = true;
				setVisible(false);
			}
		} else if (src == buttonCancel) {
			setVisible(false);
		}
	}

	/**
	 * Shows the dialog and returns the true if user clicked Ok and
	 * the provided data is valid.
	 * @param c the parent component of the dialog
	 * @return true if Ok is clicked and the input was valid, otherwise false
	 */
	public boolean showDialog(Component c) {
		// Repositioned relative to c on every call.
		setLocationRelativeTo(c);
		dialogRc = false;
		setVisible(true);
		return dialogRc;
	}
}
