package de.solmevex.remoteconf.gui.taskpanes;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.gui.panels.config.MyValidationResultModelContainer;
import de.solmevex.remoteconf.gui.panels.config.ReportPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXTaskPane;

/**
 * Aufgabenpanel, das alle wichtigen Tasks entsprechend eines Modus aufnimmt
 */
public class MyTaskPane extends JXTaskPane {
	
	//-----------
	// Konstanten
	//-----------

	private static final Color TITLE_COLOR = MainWindow.COLOR_DARKGRAY.brighter().brighter();
	private static final Color PCS_GREEN = new Color(152, 253, 51);
	
	//------------
	// Konstruktor
	//------------
	
	/**
	 * Erzeugt eine Aufgabenpanelinstanz
	 * @param title Überschrift
	 */
	public MyTaskPane(String title) {
		super(title);
	}
	
	//--------
	// Statics
	//--------
	
	static {
		// This static block runs once, when the class is first loaded, so these UIManager defaults
		// apply to every JXTaskPane created afterwards, not only to this subclass. The pane body
		// takes the background of a plain label in the current look and feel.
		UIManager.put("TaskPane.background", new JLabel().getBackground());
		UIManager.getDefaults().put("TaskPane.titleBackgroundGradientStart", TITLE_COLOR);
		UIManager.getDefaults().put("TaskPane.titleBackgroundGradientEnd", TITLE_COLOR);
		UIManager.getDefaults().put("TaskPane.titleForeground", Color.WHITE);
		UIManager.getDefaults().put("TaskPane.titleOver", PCS_GREEN);
		UIManager.getDefaults().put("TaskPane.borderColor", TITLE_COLOR);
	}
	
	//----------------
	// Öffentliche API
	//----------------
	
	/**
	 * Erweiterung um Berücksichtigung der Validierung untergeordneter Panels
	 */
	@Override
	public Component add(Component comp) {
		
		// Alle ReportPanels zusammensuchen
		List<ReportPanel> reportPanels = new Vector<ReportPanel>();
		// Collects every ReportPanel nested anywhere below comp. If none are found, the aggregator
		// below is still built, over an empty array.
		collectReportPanelsRecursively(comp, reportPanels);
		
		// Zu den ReportPanels die zugehörigen MyValidationResultModelContainer sammeln
		List<MyValidationResultModelContainer> validationResultModelContainers = new Vector<MyValidationResultModelContainer>();
		for (ReportPanel panel : reportPanels)
			validationResultModelContainers.add(panel.getValidationResultModelContainer());
		
		// Einen Aggregator für diese einrichten
		MyValidationResultModelContainer superContainer =
			new MyValidationResultModelContainer(validationResultModelContainers.toArray(new MyValidationResultModelContainer[validationResultModelContainers.size()]));
		
		// Dem Aggregator einen Resultatslistener verpassen, der ein Icon mit dem Validierungsergebnis zeichnet
		superContainer.addPropertyChangeListener("result", new ResultChangeHandler());
		
		// The listener is attached before the component is actually added, so result changes from
		// then on update the icon.
		return super.add(comp);
		
	}
	
	//-----------------
	// Hilfsmethoden --
	//-----------------
	
	private static void collectReportPanelsRecursively(
		Component c, List<ReportPanel> panels)	{
		
		// A ReportPanel ends the descent, so ReportPanels nested inside it are not collected on
		// their own.
		if (c instanceof ReportPanel)
			panels.add((ReportPanel)c);
		else if (c instanceof Container) {
			Container container = (Container)c;
			for (Component containerComponent : container.getComponents()) {
				collectReportPanelsRecursively(containerComponent, panels);
			}
		}
		
	}
	
	//----------------------
	// Hilfsklasse/Listener
	//----------------------
	
	private final class ResultChangeHandler implements PropertyChangeListener {

		/**
		 * The listener is registered only for "result", so the new value is taken to be a
		 * ValidationResult.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			
			// Das neue Ergebnis ermitteln ...
			ValidationResult result = (ValidationResult)evt.getNewValue();
			
			// . . . und das Icon akkordieren
			updateIcon(result);
			
		}
			
	}
	
	//-----------------
	// Hilfsmethoden --
	//-----------------
	
	/**
	 * Übernimmt ein neues Validierungsergebnis, indem das Icon der ValidationResultsView geupdated wird
	 * in Abhängigkeit von der Priorität des bisher ermittelten Ergebnisses
	 * @param result Validierungsergebnis
	 */
	@SuppressWarnings("incomplete-switch")
	private final void updateIcon(ValidationResult result) {
			
			// Only ERROR and WARNING show an icon. Any other severity clears it, so an earlier
			// error icon disappears once the result improves.
			switch (result.getSeverity()) {
				case ERROR: setIcon(ValidationResultViewFactory.getErrorIcon()); break;
				case WARNING: setIcon(ValidationResultViewFactory.getWarningIcon()); break;
				default: setIcon(null); break;
			}
		
	}

}
