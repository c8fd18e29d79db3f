/*
 * Builds the terminal's base configuration tabs from the connected device's sysconfig and
 * tclconfig documents: one tab per channel, then IP, firewall, an internal reader tab when
 * tclconfig has a reader section, L-Bus, terminal parameters, hardware, login and time. Tabs are
 * created each time a hierarchy event arrives while the pane is showing and removed when it is
 * hidden; addNotify registers the listener and removeNotify drops it. addMyTab keeps the panels in
 * a list, so validateConfiguration can check every panel and not only the selected one. A tab
 * switch is allowed only if the tab being left validates. The L-Bus panel is also kept in a field,
 * so prepareConfigForSending can pass the call on to it.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.gui.MessageBox;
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

import org.apache.commons.lang3.StringEscapeUtils;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * 
 * TabbedPane für die Konfiguration von Basisdaten des Terminals.
 * 
 */
public class ConfigurationTabbedPane extends JTabbedPane implements HierarchyListener
	{
		/**
		 * Panels in tab order, recreated by each createTabs call and read by validateConfiguration
		 * when doAll is set.
		 */
		private List<AbstractConfigurationPanel> myPanelList;
		/**
		 * The L-Bus panel from the last build, or null if its constructor threw;
		 * prepareConfigForSending relies on it.
		 */
		private LBusConfigurationPanel lBusConfigurationPanel;

		/**
		 * Konstruktor.
		 */
		public ConfigurationTabbedPane()
			{
				setUI(new BasicTabbedPaneUI());
			}

		/**
		 * Erzeuger der Tabreiter.
		 */
		private void createTabs()
			{
				myPanelList = new ArrayList<AbstractConfigurationPanel>();
				IntusDevice device = DeviceManager.getInstance().getDevice();
				HashMap<String, XmlInfo> xmlInfos = device.getXmlInfos();

				XmlInfo xmlInfoSysconfig = xmlInfos.get("/intus/sysconfig.xml");
				XmlInfo xmlInfoTclconfig = xmlInfos.get("/intus/tclconfig.xml");

				// wieviel Leser darf benutzt werden
				int maximumLBusReaderCount = xmlInfoTclconfig.getLBusReaderLicenseCount();
				// Both licence counts are read from tclconfig and passed to the L-Bus panel's
				// constructor.
				int maximumLBusReaderCountFlex = xmlInfoTclconfig.getLBusReaderLicenseCountFlex();

				XPathExpression<Element> expression =
						XPathFactory.instance().compile("/tclconfig/channel", Filters.element());
				List<Element> channelElements = expression.evaluate(xmlInfoTclconfig.getDocument());

				// Channel tabs come first, in document order; "A" has its own text keys, and other
				// ids are filled into the generic title and tooltip.
				for (Element channel : channelElements)
					{
						String id = channel.getAttributeValue("id");
						if (id != null)
							{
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

				// IP-Konfig
				addMyTab(TextManager.get("tab.terminalipconfig"), null, new IpPanel(xmlInfoSysconfig),
						TextManager.get("tt.terminalipconfig"));
				// FW-Konfig
				addMyTab(TextManager.get("tab.terminalfwconfig"), null, new FirewallPanel(xmlInfoSysconfig),
						TextManager.get("tt.terminalfwconfig"));

				// Interne Leserkonfig, falls eine Leser-Sektion vorhanden ist
				if (xmlInfoTclconfig.hasReaderSection())
					{
						addMyTab(TextManager.get("tab.terminalinternalreaderconfig"), null,
								new InternalReaderPanel(xmlInfoTclconfig),
								TextManager.get("tt.terminalinternalreaderconfig"));
					}

				// LBus-Konfig
				lBusConfigurationPanel = null;
				// The field was reset just above, so if the constructor throws it stays null; the
				// exception is only logged, and the remaining tabs are still built.
				try
					{
						lBusConfigurationPanel =
								new LBusConfigurationPanel(xmlInfoTclconfig, maximumLBusReaderCount,
										maximumLBusReaderCountFlex);
						addMyTab(TextManager.get("tab.terminallbusconfig"), null, lBusConfigurationPanel,
								TextManager.get("tt.terminallbusconfig"));
					}
				catch (Exception e)
					{
						MyLogger.getInstance().logIllegalState(e);
					}

				// Terminal-Parameter
				addMyTab(TextManager.get("tab.terminaltclparamconfig"), null, new TclParameterPanel(xmlInfoTclconfig),
						TextManager.get("tt.terminaltclparamconfig"));
				// Terminal - Hardware
				addMyTab(TextManager.get("tab.terminalhardwareconfig"), null, new HardwarePanel(xmlInfoSysconfig,
						xmlInfoTclconfig), TextManager.get("tt.terminalhardwareconfig"));
				// Terminal - Login
				addMyTab(TextManager.get("tab.terminalloginconfig"), null, new LoginPanel(xmlInfoSysconfig),
						TextManager.get("tt.terminalloginconfig"));
				// Terminal - Zeit
				addMyTab(TextManager.get("tab.terminaltimeconfig"), null, new TimePanel(xmlInfoSysconfig),
						TextManager.get("tt.terminaltimeconfig"));

				// initOrigiDoc runs on both documents only after every panel has been created from
				// them.
				xmlInfoSysconfig.initOrigiDoc();
				xmlInfoTclconfig.initOrigiDoc();
			}

		private void addMyTab(String title, Icon icon, AbstractConfigurationPanel comp, String tip)
			{
				// Every tab goes through here, so it is listed for whole-form validation and
				// carries the title used in error messages.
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

				// Each failure returns at once, so at most one error is reported; with no selected
				// tab and doAll false, the result is empty.
				ValidationResult result = new ValidationResult();

				if (getSelectedComponent() != null)
					{
						AbstractConfigurationPanel panel = (AbstractConfigurationPanel) getSelectedComponent();
						XmlTreeRoot[] validationRoots = panel.getValidationRoots();

						// Validierungsregeln existieren
						if (validationRoots != null)
							{
								boolean valid = true;

								// &= does not short-circuit, so every root is validated even after
								// one fails.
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

				// With doAll, every other panel is checked in tab order. Example: with the IP tab
				// selected and valid, the channel tabs are checked first, and if the firewall
				// panel then fails, the message names the firewall tab's title.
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
												result.addError(TextManager.get("msg.formcontainserrors2",
														panel.getTitle()));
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

				// With no previous selection, as right after a rebuild, the tab is selected
				// without validation.
				if (oldComponent == null)
					{
						super.setSelectedIndex(index);

						// entsprechende tab hervorheben
						if (newComponent != null)
							{
								newComponent.setFont(getTabComponentAt(index).getFont().deriveFont(Font.BOLD));
							}

						return;
					}
				else if (oldComponent == newComponent)
					{
						// Each tab has its own label, so equal labels mean the current tab was
						// chosen again, and nothing happens.
						return;
					}

				// Only the tab being left is validated (doAll false); on errors the selection
				// stays, and the messages are shown with their HTML entities unescaped.
				ValidationResult result = validateConfiguration(false);
				// gültig
				if (!result.hasErrors())
					{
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
				else
					{
						// ungültig
						String text = StringEscapeUtils.unescapeHtml3(result.getMessagesText());
						MessageBox.showError(text, true);
					}
			}

		@Override
		public void insertTab(String title, Icon icon, Component component, String tip, int index)
			{
				super.insertTab(title, icon, component, tip, index);

				// addTab also goes through this method; every tab gets a plain JLabel as its tab
				// component so that the selected one can be made bold.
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
						// When Test.isDebugModeEasyActive is true, the second tab is selected
						// instead of the first; which panel that is depends on the number of
						// channel tabs before it, so with a single channel it is the IP tab.
						setSelectedIndex(Test.isDebugModeEasyActive() ? 1 : 0);
						int index = getSelectedIndex();

						if (index > -1)
							{
								getTabComponentAt(index).setFont(getTabComponentAt(index).getFont().deriveFont(
										Font.BOLD));
							}
					}
				else
					{
						// Removing all tabs when the pane is hidden means every panel is rebuilt
						// from the device's current documents the next time it is shown.
						removeAll();
					}
			}

		/**
		 * Bereitet die LBus-Konfiguration, falls vorhanden, zum Senden vor.
		 */
		public void prepareConfigForSending()
			{
				// The field is null before the first build or when the L-Bus panel could not be
				// created; in that case nothing is prepared.
				if (lBusConfigurationPanel != null)
					{
						lBusConfigurationPanel.prepareConfigForSending();
					}
			}
	}
