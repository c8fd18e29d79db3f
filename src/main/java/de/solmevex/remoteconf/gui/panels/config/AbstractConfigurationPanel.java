package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.gui.taskpanes.MyTaskPane;
import de.solmevex.remoteconf.gui.taskpanes.MyTaskPaneContainer;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * 
 * Abstrakte Basisklasse für die Panels der TabbedPanes im Konfigurationsteil.
 * 
 */
public abstract class AbstractConfigurationPanel extends JPanel
	{
		/**
		 * Shared label used only as the font source for converting dialog units to pixels.
		 */
		private static final Component DUMMY_LABEL = new JLabel();
		public static final String PROPERTY_VALIDATIONROOTS = "validationRoots";

		protected final XmlInfo xmlInfo;

		private final JXTaskPaneContainer taskPaneContainer = new MyTaskPaneContainer();
		/**
		 * Starts as an empty array, so the hierarchy handler loops zero times until a subclass
		 * sets roots.
		 */
		private XmlTreeRoot[] validationRoots = new XmlTreeRoot[0];

		private String title;

		/**
		 * Konstruktor.
		 * 
		 * @param xmlInfo Konfigurationsdaten, die in diesem Panel angezeigt werden sollen.
		 */
		protected AbstractConfigurationPanel(XmlInfo xmlInfo)
			{
				super(new BorderLayout());
				this.xmlInfo = xmlInfo;
				JScrollPane scrollPane = new JScrollPane(taskPaneContainer);
				// One scroll step is 6 vertical dialog units, measured with the label's font, so
				// it scales with the font size.
				scrollPane.getVerticalScrollBar().setUnitIncrement(Sizes.DLUY6.getPixelSize(DUMMY_LABEL));
				scrollPane.setBorder(Paddings.EMPTY);
				add(scrollPane, BorderLayout.CENTER);
				// Validierungsregeln beim Anzeigen des Panels aktualisieren
				addHierarchyListener(new HierarchyChangeHandler());
			}

		/**
		 * Entferne alle Registerkarten.
		 */
		protected final void clearTaskPanes()
			{
				taskPaneContainer.removeAll();
			}

		/**
		 * Erzeugt neue Registerkarten.
		 * 
		 * @param content Inhalt, der in die Registerkarte eingegeben werden soll
		 * @param title Titel der Registerkarte
		 * @param collapsed Anfangszustand der Registerkarte, ob zugeklappt oder nicht
		 * @return Referenz-Objekt
		 */
		protected final MyTaskPane createTaskPane(Component content, String title, boolean collapsed)
			{
				MyTaskPane taskPane = new MyTaskPane(title);
				taskPane.setCollapsed(collapsed);
				taskPane.add(content);
				taskPaneContainer.add(taskPane);
				return taskPane;
			}

		/**
		 * Getter-Methode.
		 * 
		 * @return Validierungsregeln
		 */
		public final XmlTreeRoot[] getValidationRoots()
			{
				return validationRoots;
			}

		/**
		 * Setter-Methode.
		 * 
		 * @param validationRoots Neue Validierungsregeln, gegen die das Konfigurationsmodell bei Bedarf validiert wird
		 */
		protected final void setValidationRoots(XmlTreeRoot... validationRoots)
			{
				// Property change support fires only when old and new differ, so passing the same
				// array instance again sends no event.
				Object oldValue = this.validationRoots;
				this.validationRoots = validationRoots;
				firePropertyChange(PROPERTY_VALIDATIONROOTS, oldValue, validationRoots);
			}

		/**
		 * Aktualisiert die Validierungsregeln, sobald das Panel angezeigt wird.
		 */
		private class HierarchyChangeHandler implements HierarchyListener
			{
				@Override
				public void hierarchyChanged(HierarchyEvent e)
					{
						// Hierarchy events also arrive on hide and on reparenting, so roots are
						// refreshed only while the panel is showing.
						if (isShowing())
							{
								for (XmlTreeRoot root : validationRoots)
									{
										root.update();
									}
							}
					}
			}

		/**
		 * Setze den Titel.
		 * 
		 * @param title Neuer Titel
		 */
		public void setTitle(String title)
			{
				this.title = title;
			}

		/**
		 * Getter-Methode.
		 * 
		 * @return Aktuelle Title
		 */
		public String getTitle()
			{
				return title;
			}
	}
