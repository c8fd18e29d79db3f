/*
 * Shows one tab per card reader listed in the connected device's CRS configuration and checks each
 * tab before the user leaves it. Tabs are built from the /crsconfig/reader elements each time a
 * hierarchy event arrives while the pane is showing, and all tabs are removed when it is hidden;
 * addNotify registers the listener for this and removeNotify drops it. Before another tab is
 * selected, validateConfiguration checks the current panel's validation roots; if any fail, an
 * error box appears and the switch does not happen. Each tab carries a JLabel as its tab component
 * so the selected title can be shown in bold. prepareConfigForSending turns the same reader
 * elements into a Readers bean that holds only their addresses.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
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
 * TabbedPane für die CRS-Konfiguration.
 * 
 */
public class CRSConfigTabbedPane extends JTabbedPane implements HierarchyListener
	{
		/**
		 * Address value that marks the internal reader; its tab uses separate text keys and passes
		 * true to CrsReaderPanel.
		 */
		private static final String INTERNAL_READER_NUM = "0";

		/**
		 * Konstruktor.
		 */
		public CRSConfigTabbedPane()
			{
				// A BasicTabbedPaneUI is set explicitly, so tabs are drawn by the basic UI
				// whatever UI the look and feel would supply.
				setUI(new BasicTabbedPaneUI());
			}

		/**
		 * Erzeuger der Tabreiter.
		 */
		private void createTabs()
			{
				// Reads the device DeviceManager holds at the moment of the call, so the tabs
				// reflect whichever device is loaded when the pane is shown.
				IntusDevice device = DeviceManager.getInstance().getDevice();
				HashMap<String, XmlInfo> xmlInfos = device.getXmlInfos();

				XmlInfo xmlInfoCrsConfig = xmlInfos.get("/intus/crsconfig.xml");
				XPathExpression<Element> expression =
						XPathFactory.instance().compile("/crsconfig/reader", Filters.element());
				List<Element> channelElements = expression.evaluate(xmlInfoCrsConfig.getDocument());

				// The outer loop over addresses 0 to 16 orders the tabs by number, whatever the
				// element order in the document: readers at "12", "0" and "3" give tabs 0, 3, 12.
				// An address matches only by exact text, so "03" or "17" gets no tab, and two
				// elements with the same address give two tabs.
				for (int i = 0; i <= 16; i++)
					{
						for (Element channel : channelElements)
							{
								String address = channel.getAttributeValue("address");
								if (address != null && address.equals("" + i))
									{
										// Address "0" is the internal reader; every other address
										// is filled into the generic tab title and tooltip.
										if (address.equals(INTERNAL_READER_NUM))
											{
												addTab(TextManager.get("tab.ireaderconfig"), null,
														new CrsReaderPanel(xmlInfoCrsConfig, address, true),
														TextManager.get("tt.ireaderconfig"));
											}
										else
											{
												addTab(TextManager.get("tab.readerconfig", address), null,
														new CrsReaderPanel(xmlInfoCrsConfig, address, false),
														TextManager.get("tt.readerconfig", address));
											}
									}
							}
					}

				// Runs only after every reader panel has been created from this document.
				xmlInfoCrsConfig.initOrigiDoc();
			}

		/**
		 * Validiert die aktuelle Registerkarte.
		 * 
		 * @return Ergebnis
		 */
		public ValidationResult validateConfiguration()
			{
				// laufende Eingaben übernehmen
				MainWindow.commitEdit();

				// Starts empty, so with no selected tab, or a panel whose roots array is empty,
				// the result has no errors.
				ValidationResult result = new ValidationResult();

				if (getSelectedComponent() != null)
					{
						// The cast requires the selected tab component to be an
						// AbstractConfigurationPanel.
						AbstractConfigurationPanel panel = (AbstractConfigurationPanel) getSelectedComponent();
						XmlTreeRoot[] validationRoots = panel.getValidationRoots();

						// Validierungsregeln existieren
						if (validationRoots != null)
							{
								// valid records whether every root and its children pass;
								// rootsvalid records whether the roots themselves hold no errors
								// of their own.
								boolean valid = true;
								boolean rootsvalid = true;

								// &= does not short-circuit, so every root is validated even after
								// one has failed.
								for (XmlTreeRoot node : validationRoots)
									{
										// Validierung ueber alle Kinder
										valid &= node.validateBottomUp();
										rootsvalid &= !node.hasErrors();
									}

								// invalid
								if (!valid)
									{
										// When only nested nodes failed, the roots carry no
										// messages of their own, so a generic form-error text is
										// used instead; otherwise the roots' own errors are
										// copied, each root being treated as a
										// ValidationResultModel.
										if (rootsvalid)
											{
												result.addError(TextManager.get("msg.formcontainserrors"));
											}
										else
											{
												for (ValidationResultModel model : validationRoots)
													{
														result.addAll(model.getResult().getErrors());
													}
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
				// The tab components are the JLabels set in insertTab; both are fetched before the
				// switch so the old one can be reset to plain and the new one made bold.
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

				// The tab being left is validated first; on errors the selection stays where it
				// was.
				ValidationResult result = validateConfiguration();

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
						// The message text has had its HTML entities unescaped, so the box shows
						// the literal characters.
						MessageBox.showError(text, true);
					}
			}

		@Override
		public void insertTab(String title, Icon icon, Component component, String tip, int index)
			{
				super.insertTab(title, icon, component, tip, index);

				// addTab also goes through this method, so every tab created in createTabs gets a
				// plain JLabel as its tab component, which the selection code later switches
				// between plain and bold.
				JLabel titleLabel = new JLabel(title);

				setTabComponentAt(index, titleLabel);
				titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN));
			}

		@Override
		public void addNotify()
			{
				super.addNotify();
				// The hierarchy listener is attached only while the pane is displayable;
				// removeNotify drops it, so each add and remove cycle leaves one registration.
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
				// Tabs are rebuilt from the current device each time an event arrives while the
				// pane is showing, and all tabs are removed when it is not, so a hidden pane holds
				// no reader panels.
				if (isShowing())
					{
						createTabs();
						int index = getSelectedIndex();

						// The index is -1 when no tab was created; otherwise the selected tab's
						// label is made bold.
						if (index > -1)
							{
								getTabComponentAt(index).setFont(getTabComponentAt(index).getFont().deriveFont(
										Font.BOLD));
							}
					}
				else
					{
						removeAll();
					}
			}

		/**
		 * Generiert aus der CRS-Konfiguration des Gerätes eine anderes Format, damit sich die Konfig gesendet werden
		 * kann.
		 * 
		 * @return Gerätekonfiguration
		 */
		public Readers prepareConfigForSending()
			{
				// An empty list is set first, so the bean holds a list even when the document has
				// no reader elements.
				Readers r = new Readers();
				r.setReader(new ArrayList<Reader>());

				IntusDevice device = DeviceManager.getInstance().getDevice();
				HashMap<String, XmlInfo> xmlInfos = device.getXmlInfos();

				XmlInfo xmlInfoCrsConfig = xmlInfos.get("/intus/crsconfig.xml");

				XPathExpression<Element> expression =
						XPathFactory.instance().compile("/crsconfig/reader", Filters.element());
				List<Element> channelElements = expression.evaluate(xmlInfoCrsConfig.getDocument());

				// Unlike createTabs, this includes every reader that has an address, in document
				// order and with no 0 to 16 range check; a non-numeric address makes
				// Integer.parseInt throw NumberFormatException.
				for (Element channel : channelElements)
					{
						String address = channel.getAttributeValue("address");
						if (address != null)
							{
								int i = Integer.parseInt(address);
								Reader reader = new Reader();
								reader.setAddress(i);
								r.getReader().add(reader);
							}
					}

				return r;
			}

	}
