/*
 * Builds a table of the readers on one port of a logical bus, with one row per reader address in
 * the port's range, and shows it in a task pane. setParameters stores the bus and port ids and
 * then calls createView. createView looks up the bus and port in the device configuration and
 * binds combo boxes and check boxes to the model's reader nodes, indexed by bus and reader. One
 * shared listener on each mode node writes this panel's port id into the reader's port node
 * whenever the mode changes, which keeps that reader's row in the table the next time it is
 * rebuilt.
 */
package de.solmevex.remoteconf.gui.panels.config.lbus;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.tools.FontHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.interfaces.UpdateReceiver;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.Enumeration;
import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBus;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBusPort;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * GUI for readers attached to a specific port of an interface.
 * The layout is based on the {@link FormLayout}.
 * The number of rows of the suffix panel is not known before creating the 
 * panel and accordingly it must be added sequencially.
 */
public class PortPanel extends AbstractLBusPanel {
	private final UpdateReceiver updateReceiver;
	/**
	 * Stays null until setParameters runs; a null portId matches no port, so createView then adds
	 * no pane and only revalidates.
	 */
	private String portId = null;
	/**
	 * A single instance is shared by every mode node so the remove-then-add below can stop a node
	 * from collecting the same handler twice.
	 */
	private final ReaderModeChangeHandler readerModeChangeHandler = new ReaderModeChangeHandler();

	public PortPanel(LBusXmlTreeModel model, UpdateReceiver updateReceiver) {
		super(model);
		this.updateReceiver = updateReceiver;
	}

	@Override
	protected void createView() {
		// createView runs again on every setParameters call, so the previous panes are removed
		// first.
		clearTaskPanes();
		LBus lbus = null;
		Iterator<LBus> iteratorLBus = xmlInfo.getLBusConfiguration().getLBusses().iterator();
		// Stops at the first bus whose id matches lbusId; if none matches, lbus stays null and no
		// pane is built.
		while ((lbus == null) && iteratorLBus.hasNext()) {
			LBus lb = iteratorLBus.next();
			if (lb.getId() == lbusId)
				lbus = lb;
		}
		LBusPort port = null;
		if (lbus != null)  {
			Iterator<LBusPort> iteratorPort = lbus.getPorts().iterator();
			while ((port == null) && iteratorPort.hasNext()) {
				LBusPort p = iteratorPort.next();
				if ((portId != null) && portId.equals(p.getId()))
					port = p;
			}
		}
		if (port != null) {
			// Create builder
			FormLayout layout = new FormLayout("2*(c:p,$rg),d,$rg,c:p,$rg,c:p", "p,$rg");
			FormBuilder builder = FormBuilder.create().layout(layout);
			// Create table head row
			JLabel label = new JLabel(TextManager.get("common.tcladdress"));
			FontHelper.embolden(label);
			builder.add(label).at(CC.xy( 1, 1));
			label = new JLabel(TextManager.get("lbus.hwaddress"));
			FontHelper.embolden(label);
			builder.add(label).at(CC.xy( 3, 1));
			label = new JLabel(TextManager.get("common.modeofoperation"));
			FontHelper.embolden(label);
			builder.add(label).at(CC.xy( 5, 1));
			label = new JLabel(TextManager.get("common.encryption"));
			FontHelper.embolden(label);
			builder.add(label).at(CC.xy( 7, 1));
			// Create table content
			for (int readerAddress=port.getMinAddress(); readerAddress<=port.getMaxAddress(); readerAddress++) {
				// Reader addresses start at 1, so address 1 uses index 0 of the model arrays.
				int readerIndex = readerAddress-1;
				XmlTreeParentNode xtReader = model.xtReader[lbusId-1][readerIndex];
				XmlTreeEnumerationNode xtReaderMode = model.xtReaderMode[lbusId-1][readerIndex];
				XmlTreeBooleanNode xtReaderEncryption = model.xtReaderEncryption[lbusId-1][readerIndex];
				XmlTreeEnumerationNode xtReaderPort = this.model.xtReaderPort[lbusId-1][readerIndex];
				boolean modeNone = "none".equals(xtReaderMode.getValue().getXmlValue());
				boolean easyAddressing = Boolean.TRUE.equals(model.xtEasyAddressing[lbusId-1].getValue());
				// A reader is listed when its mode is "none", when the port has no id, or when its
				// port node names this port; a reader assigned to another port is skipped.
				if (modeNone || (port.getId()==null) ||
						((xtReaderPort.getValue()!=null) &&
								(port.getId().equals(xtReaderPort.getValue().toString())) )) {
					// Create easily configurable row
					layout.appendRow(new RowSpec(Sizes.PREFERRED));
					int row = layout.getRowCount();
					// Column 1 shows address plus port offset, e.g. address 3 with offset 16 shows
					// 19; column 3 shows 1 under easy addressing and the address otherwise.
					builder.addLabel(String.valueOf(readerAddress+port.getOffset())).at(CC.xy(1, row));
					builder.addLabel(String.valueOf(easyAddressing ? 1 : readerAddress)).at(CC.xy(3, row));
					builder.add(BasicXmlBoundComponentFactory.createComboBoxWith2ColumnList(xtReaderMode)).at(CC.xy(5, row));
					// Removing before adding keeps the handler registered once per node, however
					// often the view is rebuilt.
					xtReaderMode.removePropertyChangeListener(readerModeChangeHandler);
					xtReaderMode.addPropertyChangeListener(readerModeChangeHandler);
					builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtReaderEncryption)).at(CC.xy(7, row));
					// Create and add report suffix panel (if there are messages to show)
					layout.appendRow(RowSpec.decode("p"));
					// The report panel spans every column in the row under the reader's controls.
					builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtReader, xtReaderMode, xtReaderEncryption)).at(CC.xyw(1, row+1, layout.getColumnCount()));
					// Each listed reader adds three rows: controls, report and gap.
					layout.appendRow(RowSpec.decode("$rg"));
				}
			}
			// Drops the trailing gap row: with two readers the layout has 2+6=8 rows and row 8
			// goes; with none listed, the header's gap row 2 goes.
			layout.removeRow(layout.getRowCount()); // Remove last row with row gap
			// Add task pane
			String title = TextManager.get("lbus.logicallbus", String.valueOf(lbusId)) + "/" + port.getCaption();
			createTaskPane(builder.getPanel(), title, false);
		}
		revalidate();
	}

	public void setParameters(int lbusId, String portId) {
		setLBusId(lbusId);
		this.portId = portId;
		createView();
	}

	/**
	 * Finds which of the first eight readers of the current bus fired by comparing the event
	 * source with their mode nodes, then sets that reader's port node to the enumeration element
	 * named by portId. If valueOf rejects the id, the exception is logged and the port node is
	 * left unchanged.
	 */
	private class ReaderModeChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			int readerIndex = -1;
			for (int i=0; (readerIndex==-1) && (i<8); i++)
				if (model.xtReaderMode[lbusId-1][i] == evt.getSource())
					readerIndex = i;
			if ((readerIndex != -1) && (portId != null)) {
				Enumeration enumeration = model.xtReaderPort[lbusId-1][readerIndex].getEnumeration();
				if (enumeration != null) {
					try {
						EnumerationElement mx = enumeration.valueOf(portId);
						model.xtReaderPort[lbusId-1][readerIndex].setValue(mx);
					} catch (IllegalArgumentException e) {
						MyLogger.getInstance().logException(e);
					}
				}
			}
		}
	}
}
