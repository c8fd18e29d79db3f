/*
 * Lets the user pick a reader from a tree built from the given bus. Next is enabled only while the
 * selected node is an OfflineReader whose reader gateway is free. The selection listener keeps
 * offlineReader and the button state in step, and the caller reads the result through
 * getOfflineReader.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.gui.tree.FlexTree;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBus;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public final class FlexChooseHardwareAdressDialog extends AbstractDialog {

	private FlexTree tree;
	private OfflineReader offlineReader;

	public FlexChooseHardwareAdressDialog(Window owner, TCLBus lbus) {
		super(owner, TextManager.get("flex.chooseaddress.title"), "250dlu", "p,$ug,p", TextManager.get("common.next"));

		tree = new FlexTree(lbus);
		tree.addTreeSelectionListener(new TreeSelectionHandler());
		
		final JScrollPane pane = new JScrollPane(tree);
		
		builder.add(pane).at(CC.xyw(1, 1, layout.getColumnCount()));
		builder.add(buttonPanel).at(CC.xyw(1, 3, layout.getColumnCount()));

		getContentPane().add(builder.getPanel());

		// No selection exists yet and offlineReader is still null, so Next starts disabled.
		buttonOk.setEnabled(offlineReader!=null);
		
		pack();
	}

	@Override
	protected boolean verifyInput() {
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
	}
	
	private class TreeSelectionHandler implements TreeSelectionListener {
		public TreeSelectionHandler() { }
		@Override
		public void valueChanged(TreeSelectionEvent e) {
			final Object o = tree.getLastSelectedPathComponent();

			// An empty selection or any node that is not a reader clears the choice.
			if (o==null || !(o instanceof OfflineReader)) {
				offlineReader = null;
			}
			else {
				final OfflineReader r = (OfflineReader)o;
				// A reader whose gateway is not free counts as no choice, so Next stays disabled.
				offlineReader = r.isReaderGatewayFree() ? r : null;
			}

			buttonOk.setEnabled(offlineReader!=null);
		}
	}

	/**
	 * Returns the last eligible selection, or null if the current selection is not eligible.
	 */
	public OfflineReader getOfflineReader() {
		return offlineReader;
	}
}
