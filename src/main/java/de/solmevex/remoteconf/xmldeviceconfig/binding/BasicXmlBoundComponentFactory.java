package de.solmevex.remoteconf.xmldeviceconfig.binding;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.adapter.SpinnerAdapterFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.beans.PropertyNotFoundException;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.binding.value.ComponentModel;
import com.jgoodies.binding.value.ComponentValueModel;
import com.jgoodies.forms.factories.Forms;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.XmlEnumeration2ColumnComboBox;
import de.solmevex.remoteconf.gui.textfields.Inet6TextField;
import de.solmevex.remoteconf.gui.textfields.TogglePasswordVisibilityAction;
import de.solmevex.remoteconf.gui.textfields.XMLTextField;
import de.solmevex.remoteconf.gui.textfields.ipv4.IPv4AddressTextField;
import de.solmevex.remoteconf.tools.MathHelper;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Factoryklasse, welche die JComponents liefert, die an den Objektbaum gebunden werden
 */
public final class BasicXmlBoundComponentFactory {
	static ImageIcon questionIcon;

	static {
		questionIcon = Resources.getIcon("/img/help16x16.png");
	}

	/**
	 * Verbindet an ein Component das Model, dem es seine Eigenschaften (Visible, Eabled, Editable) erhaelt
	 * @param component
	 * @param model
	 */
	private static void bindComponentModel(JComponent component, ComponentModel model) {
		PropertyConnector.connect(component, "enabled", model, "enabled").updateProperty1();
		PropertyConnector.connect(component, "visible", model, "visible").updateProperty1();
		try {
			PropertyConnector.connect(component, "editable", model, "editable").updateProperty1();
		} catch(PropertyNotFoundException e) {
			// Nichts zu tun
		}
	}

	// Combobox
	//////////////////
	/**
	 * Baut die Combobox, ohne Lesend-gesetze Elemente zu unterdruecken oder
	 * die kuerzere Anzeige fuer Tooltip/2-Columns Liste mit Dynamik, verwendet
	 * aber den Tooltip des momentan gewaehlten Elements als Tooltiptext der Combobox
	 * <p>
	 * Mit Dynamik= LesendSetzen von Elementen und Tooltip folgen der selektierten Auswahl
	 *
	 * @param model
	 * @param twoColumns
	 * @return die fertige Boxx
	 */
	private static JComboBox<EnumerationElement> createCB(final XmlTreeEnumerationNode model, boolean twoColumns) {
		JComboBox<EnumerationElement> cb;
		if (model.getEnumeration() != null) {
			if (twoColumns) {
				cb = new XmlEnumeration2ColumnComboBox(model);
				Bindings.bind(cb, new SelectionInList<EnumerationElement>(model.getEnumeration().getElements(), model));
			} else {
				cb = BasicComponentFactory.createComboBox(new SelectionInList<EnumerationElement>(model.getEnumeration().getElements(), model));
			}
			cb.setToolTipText(model.getValue().getTooltip());
			model.addValueChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					cb.setToolTipText(((EnumerationElement)evt.getNewValue()).getTooltip());
				}
			});
		} else {
			// In diesem Fall soll trotzdem irgendwie darstellbar sein, dass hier ein Wert vorliegt, benutze analog boolean "NA"
			cb = new JComboBox<EnumerationElement>(new EnumerationElement[] {EnumerationElement.NOTAVAILABLE});
		}
		return cb;
	}

	/**
	 * Baut die Combobox
	 *
	 * @param model
	 * @param hideReadOnlyElements
	 * @return die fertige Boxx
	 */
	public static JComboBox<EnumerationElement> createComboBox(final XmlTreeEnumerationNode model, boolean hideReadOnlyElements) {
		final JComboBox<EnumerationElement> cb = createCB(model, false);
		cb.setRenderer(new XmlEnumComboBoxRendererWrapper1Column(cb.getRenderer(), model));
		cb.setModel(new XmlEnumComboBoxModelWrapper(cb.getModel(), model));
		return cb;
	}

	/**
	 * Baut die normale BasisCombobox, lesend-gesetze Elemente bleiben erhalten
	 *
	 * @param model
	 * @return gautelte Combobox
	 */
	public static JComboBox<EnumerationElement> createComboBox(XmlTreeEnumerationNode model) {
		return createComboBox(model, false);
	}

	/**
	 * @param model
	 * @return JComBobx mit Tooltipanzeige rechst der Liste
	 */
	public static JComboBox<EnumerationElement> createComboBoxWith2ColumnList(XmlTreeEnumerationNode model) {
		final JComboBox<EnumerationElement> cb = createCB(model, true);
		cb.setRenderer(new XmlEnumComboBoxRendererWrapper2Columns(cb.getRenderer(), model));
		cb.setModel(new XmlEnumComboBoxModelWrapper(cb.getModel(), model));
		cb.setMaximumRowCount(99);
		return cb;
	}

	// RadioButtons
	////////////////////

	/**
	 * Erzeugt JRadioButtons fuer eine XmlEnumeration, benutzt als JComponent eine aus JGoodies-forms erzeugte Gruppe
	 *
	 * @param model
	 * @param orientationHorizontal   wenn true, eine Anordnung Horizontal erzeugen, Vertikal bei false
	 * @param hideReadOnlyElements    wenn true, JRadioButton Lese-gesetze Elemente ausblenden (per Default bei false nicht)
	 * @param addTooltipTextToCaption wenn true, im JRadioButtonCaption noch den Tooltip-Text mit anzeigen.
	 * @return
	 */
	public static JComponent createRadioButtons(XmlTreeEnumerationNode model, boolean orientationHorizontal,
												final boolean hideReadOnlyElements, boolean addTooltipTextToCaption) {
		JComponent radioButtonGroup;
		if (model.getEnumeration() != null) {
			final EnumerationElement[] elements = model.getEnumeration().getElements();
			final int buttonCount = elements.length;
			List<JRadioButton> radioButtons = new ArrayList<JRadioButton>(buttonCount);
			for (EnumerationElement element : elements) {
				String tooltip = element.getTooltip(); // am RadioButton selbst immer den jeweiligen Tooltip benutzen
				String caption = element.toString() + (addTooltipTextToCaption && tooltip != null ?
					" (" + tooltip + ")" : "");
				JRadioButton rb = BasicComponentFactory.createRadioButton(model.getElementModel(element), element, caption);
				rb.setToolTipText(tooltip);
				radioButtons.add(rb);
				if (element != elements[buttonCount - 1]) {
					// Added Space between radio buttons except after last button
					Border border = rb.getBorder();
					Insets insets = border.getBorderInsets(rb);
					int additionalSpace = orientationHorizontal ?
						Sizes.dialogUnitXAsPixel(3, rb) : Sizes.dialogUnitYAsPixel(3, rb);
					insets.right += orientationHorizontal ? additionalSpace : 0;
					insets.bottom += orientationHorizontal ? 0 : additionalSpace;
					rb.setBorder(new EmptyBorder(insets));
				}
				if (hideReadOnlyElements) {
					PropertyConnector.connect(rb, "visible", rb, "enabled").updateProperty1();
				}
			}
			JRadioButton[] radioButtonsArray = radioButtons.toArray(new JRadioButton[buttonCount]);
			if (buttonCount > 1) {
				radioButtonGroup = orientationHorizontal ?
					Forms.horizontal("0", radioButtonsArray) :
					Forms.vertical("0", radioButtonsArray);
			} else if (buttonCount == 1) {
				radioButtonGroup = radioButtons.get(0);
			} else {
				throw new IllegalStateException();
			}
		} else {
			// Wie bei der ComboBox eine etwas andere Darstellung benutzen, wenn keine Auswahlen zur Verfuegung stehen
			// -> aktuell nur ein deaktivierter RadioButton mit dem Text NotAvailable
			JRadioButton rb = new JRadioButton(TextManager.get("common.notavailable"));
			rb.setEnabled(false);
			radioButtonGroup = rb;
		}

		return radioButtonGroup;
	}

	public static JComponent createRadioButtonsHorizontal(XmlTreeEnumerationNode model) {
		return createRadioButtons(model, true, false, false);
	}

	public static JComponent createRadioButtonsVertical(XmlTreeEnumerationNode model) {
		return createRadioButtons(model, false, false, false);
	}

	// Labels
	/////////////////////////
	public static JLabel createLabel(final ComponentModel model, final String text) {
		JLabel label = new JLabel(text);
		PropertyConnector.connect(label, "enabled", model, "enabled").updateProperty1();
		return label;
	}

	/**
	 * Baut ein Label mit Fragezeichen und ToolTip
	 *
	 * @param model
	 * @return new JLabel
	 */
	public static JLabel createToolTipIcon(final XmlTreeNode model) {
		String textToolTip = model.getToolTipText();
		if (textToolTip == null) {
			return new JLabel("");
		}
		JLabel jLabel = new JLabel(questionIcon);
		jLabel.setToolTipText(textToolTip);
		jLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent event) {
				// Tooltip beim Klick sofort anzeigen, indem eine Mausbewegung simuliert wird
				JComponent component = (JComponent) event.getSource();
				MouseEvent phantom = new MouseEvent(component, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 0, 0, 0, false);
				ToolTipManager.sharedInstance().mouseMoved(phantom);
			}

			@Override
			public void mouseEntered(final MouseEvent event) {
				IntusRemoteConf.setToolTipQuestionIcons();
			}

			@Override
			public void mouseExited(final MouseEvent event) {
				IntusRemoteConf.setToolTipDefaults();
			}
		});
		PropertyConnector.connect(jLabel, "enabled", model, "enabled").updateProperty1();
		return jLabel;
	}

	// Ab hier sonstige Spezialkomponente
	///////////////////////////////////
	public static IPv4AddressTextField createIPv4AddressTextField(final XmlTreeStringNode model) {
		IPv4AddressTextField textField = new IPv4AddressTextField();
		PropertyConnector.connect(textField, "text", model, "value").updateProperty1();
		bindComponentModel(textField, model);
		return textField;
	}

	public static Inet6TextField createIPv6AddressTextField(XmlTreeStringNode model) {
		Inet6TextField textField = new Inet6TextField();
		Bindings.bind(textField, model);

		return textField;
	}

	// Spinner
	/////////////////////////////
	public static JSpinner createSpinner(XmlTreeIntegerNode model) {
		final JSpinner spinner = new JSpinner(SpinnerAdapterFactory.createNumberAdapter(model, 0,
			 model.getRange().getMinimum(), model.getRange().getMaximum(), model.getRange().getStepsize()));
		final int min = model.getRange().getMinimum();
		final int max = model.getRange().getMaximum();
		final int step = model.getRange().getStepsize();
		bindComponentModel(spinner, model);
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
		spinner.getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				Integer newValue = (Integer) spinner.getValue();
				if (newValue != null) {
					spinner.setValue(MathHelper.align(newValue, min, max, step));
				}
			}
		});
		return spinner;
	}

	// CheckBox
	////////////////////////////////////
	public static JCheckBox createCheckBox(final XmlTreeBooleanNode model, final String caption) {
		return BasicComponentFactory.createCheckBox(model, caption);
	}

	public static JCheckBox createCheckBox(final XmlTreeBooleanNode model) {
		// Checkbox ohne Text: seitliche Insets entfernen, oben und unten beibehalten
		JCheckBox cb = BasicComponentFactory.createCheckBox(model, null);
		Border b = cb.getBorder();
		Border bneu = BorderFactory.createEmptyBorder(b.getBorderInsets(cb).top, 0, b.getBorderInsets(cb).bottom, 0);
		cb.setBorder(bneu);
		return cb;
	}

	// TextField
	/////////////////////////////
	public static JTextField createTextField(final XmlTreeStringNode model) {
		XMLTextField textField = new XMLTextField();
		model.setXMLTestField(textField);
		boolean commitOnFocusLost = false;
		Bindings.bind(textField, model, commitOnFocusLost);
		addFocusCange(textField, model);
		return textField;
	}

	private static void addFocusCange(XMLTextField textField, final XmlTreeStringNode model) {
		textField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				model.updateFocusChange();

			}

			@Override
			public void focusGained(FocusEvent e) {
				model.updateFocusChange();
			}
		});
	}

	/**
	 * Erstes Element des Paares: Passwortfeld
	 * Zweites Element: Checkbox um das Passwort ein/auszublenden, anfangs gemaess defaultValue
	 *
	 * @param model
	 * @param defaultValue
	 * @return
	 */
	public static Pair<JPasswordField, JCheckBox> createPasswordFieldAndCheckbox(ComponentValueModel model,
												final boolean defaultValue) {
		final JPasswordField passwordField = BasicComponentFactory.createPasswordField(model, false);
		final TogglePasswordVisibilityAction action = new TogglePasswordVisibilityAction(passwordField);
		final JCheckBox checkBox = new JCheckBox(action);
		action.setPasswordVisible(defaultValue);
		checkBox.setSelected(defaultValue);
		PropertyConnector.connect(model, "enabled", checkBox, "enabled").updateProperty2();
		PropertyConnector.connect(model, "visible", checkBox, "visible").updateProperty2();
		model.addPropertyChangeListener("enabled", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				action.setPasswordVisible(defaultValue);
				checkBox.setSelected(defaultValue);
			}
		});
		return Pair.of(passwordField, checkBox);
	}

}
