/*
 * Shows one tab per channel in the data-port template (the /tclconfig/channel elements of
 * template_dataport.xml) and validates those channel panels on request. Tabs are built each time a
 * hierarchy event arrives while the pane is showing, the first tab is then selected, and all tabs
 * are removed when the pane is hidden; addNotify and removeNotify add and remove the listener
 * behind this. addMyTab records each panel in a list, so validateConfiguration can also check
 * panels that are not selected. Switching tabs is not blocked here; only the title labels change
 * between bold and plain.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.template.DataportTemplate;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * 
 * TabbedPane für Kanalkonfiguration.
 * 
 */
public class ChannelTabbedPane extends JTabbedPane implements HierarchyListener
	{
		/**
		 * Panels in tab order, recreated by each createTabs call; null until the first build, and
		 * read by validateConfiguration when doAll is set.
		 */
		private List<AbstractConfigurationPanel> myPanelList;

		/**
		 * Konstruktor.
		 */
		public ChannelTabbedPane()
			{
				setUI(new BasicTabbedPaneUI());
			}

		/**
		 * Erzeuger der Tabreiter.
		 */
		private void createTabs()
			{
				myPanelList = new ArrayList<AbstractConfigurationPanel>();
				// The data comes from the DataportTemplate singleton, not from a connected device.
				HashMap<String, XmlInfo> xmlInfos = DataportTemplate.getInstance().getTemplate().getXmlInfos();

				XmlInfo xmlInfoTclconfig = xmlInfos.get("template_dataport.xml");
				XPathExpression<Element> expression =
						XPathFactory.instance().compile("/tclconfig/channel", Filters.element());
				List<Element> channelElements = expression.evaluate(xmlInfoTclconfig.getDocument());

				for (Element channel : channelElements)
					{
						String id = channel.getAttributeValue("id");
						if (id != null)
							{
								// Channel "A" has its own text keys; every other id is filled into
								// the generic title and tooltip.
								if (id.equals("A"))
									{
										addMyTab(TextManager.get("tab.terminalchannelconfig_a"), null,
												new ChannelPanel(xmlInfoTclconfig, id),
												TextManager.get("tt.terminalchannelconfig_a"));
									}
								else
									{
										addMyTab(TextManager.get("tab.terminalchannelconfig", id), null,
												new ChannelPanel(xmlInfoTclconfig, id),
												TextManager.get("tt.terminalchannelconfig", id));
									}
							}
					}

				// Runs only after all channel panels have been created from this document.
				xmlInfoTclconfig.initOrigiDoc();
			}

		/**
		 * Every tab goes through here, so the panel is listed for whole-form validation and knows
		 * the title used in error messages.
		 */
		private void addMyTab(String title, Icon icon, AbstractConfigurationPanel comp, String tip)
			{
				myPanelList.add(comp);
				comp.setTitle(title);
				addTab(title, icon, comp, tip);
			}

		/**
		 * Validiert die aktuelle Registerkarte.
		 * 
		 * @return Ergebnis
		 */
		public ValidationResult validateConfiguration(boolean doAll)
			{
				// laufende Eingaben übernehmen
				MainWindow.commitEdit();

				// Each failure returns at once, so the result never holds more than one error.
				ValidationResult result = new ValidationResult();

				if (getSelectedComponent() != null)
					{
						AbstractConfigurationPanel panel = (AbstractConfigurationPanel) getSelectedComponent();
						XmlTreeRoot[] validationRoots = panel.getValidationRoots();

						// Validierungsregeln existieren
						if (validationRoots != null)
							{
								// &= does not short-circuit, so every root of the selected panel
								// is validated even after one fails.
								boolean valid = true;

								for (XmlTreeRoot node : validationRoots)
									{
										// Validierung ueber alle Kinder
										valid &= node.validateBottomUp();
									}

								// invalid
								if (!valid)
									{
										result.addError(TextManager.get("msg.formcontainserrors"));
										return result;
									}
							}
					}

				// With doAll, the remaining panels are checked in tab order, and the selected
				// panel is skipped because it was checked above. Example: with tabs A, B, C, B
				// selected and C invalid, B passes, then A passes, then C yields
				// msg.formcontainserrors2 with C's title.
				if (doAll)
					{
						// Verifiziere alle Panels auf Valdierung, nicht nur das ausgewaehlte
						AbstractConfigurationPanel selPanel = (AbstractConfigurationPanel) getSelectedComponent();
						for (AbstractConfigurationPanel panel : myPanelList)
							{
								if (panel == selPanel)
									{
										continue;
									}

								XmlTreeRoot[] validationRoots = panel.getValidationRoots();
								
								// Validierungsregeln existieren
								if (validationRoots != null)
									{
										boolean valid = true;

										for (XmlTreeRoot node : validationRoots)
											{
												// Validierung ueber alle Kinder
												valid &= node.validateBottomUp();
											}

										// invalid
										if (!valid)
											{
												result.addError(TextManager.get("msg.formcontainserrors2", panel.getTitle()));
												return result;
											}
									}
							}
					}

				return result;
			}

		/**
		 * Aktualisiere die markierte Tabbedpane.
		 * 
		 * @param index Index
		 */
		@Override
		public void setSelectedIndex(int index)
			{
				Component newComponent = getTabComponentAt(index);
				Component oldComponent;

				if (getSelectedIndex() > -1)
					{
						oldComponent = getTabComponentAt(getSelectedIndex());
					}
				else
					{
						oldComponent = null;
					}

				// Unlike the other tab panes, this switch is not validated; only the title fonts
				// are updated.
				super.setSelectedIndex(index);

				// alte markierung zurueck setzen
				if (oldComponent != null)
					{
						oldComponent.setFont(oldComponent.getFont().deriveFont(Font.PLAIN));
					}

				// entsprechende tab hervorheben
				if (newComponent != null)
					{
						newComponent.setFont(getTabComponentAt(index).getFont().deriveFont(Font.BOLD));
					}
			}

		@Override
		public void insertTab(String title, Icon icon, Component component, String tip, int index)
			{
				super.insertTab(title, icon, component, tip, index);

				// addTab also goes through this method, so every tab gets a plain JLabel as its
				// tab component for the bold and plain marking.
				JLabel titleLabel = new JLabel(title);

				setTabComponentAt(index, titleLabel);
				titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN));
			}

		@Override
		public void addNotify()
			{
				super.addNotify();
				// The listener is attached only while the pane is displayable; removeNotify drops
				// it again.
				addHierarchyListener(this);
			}

		@Override
		public void removeNotify()
			{
				removeHierarchyListener(this);
				super.removeNotify();
			}

		/**
		 * Wenn sich die Komponentenhierarchie ändert, z.B. beim Anzeigen oder Verbergen.
		 * 
		 * @param e Ereignis
		 */
		@Override
		public void hierarchyChanged(HierarchyEvent e)
			{
				if (isShowing())
					{
						createTabs();
						// After each rebuild the first channel tab is selected.
						setSelectedIndex(0);

						int index = getSelectedIndex();

						if (index > -1)
							{
								getTabComponentAt(index).setFont(getTabComponentAt(index).getFont().deriveFont(
										Font.BOLD));
							}
					}
				else
					{
						// Removing all tabs when the pane is hidden means the panels are created
						// again from the template the next time it is shown.
						removeAll();
					}
			}

		/**
		 * Für die Kanalkonfiguration ist vor dem Senden keine Aufbereitung nötig.
		 */
		public void prepareConfigForSending()
			{
				// Do nothing
			}
	}
