/*
 * Lets the user choose a sort criterion in a combo box and toggle the sort direction with a
 * button. Both controls are bound to the shared SortCriterion singleton through a JGoodies
 * presentation model. The combo selection writes the comparator property, and the button text
 * follows the orderTextRepresentation property, so changes made elsewhere also show here. Enabling
 * or disabling the panel cascades to all nested child components.
 */
package de.solmevex.remoteconf.gui.panels;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.binding.list.SelectionInList;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.beans.tree.SortCriterion;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SortPanel extends JPanel implements ActionListener {

	private final JComboBox<SortCriterion> criterion;
	private final JButton order;
	/**
	 * Wraps the singleton, so every SortPanel reads and writes the same sort state.
	 */
	private final PresentationModel<SortCriterion> pm = new PresentationModel<SortCriterion>(SortCriterion.getInstance());

	public SortPanel()
	{
		super(new BorderLayout());
		// Three columns for label, combo and button, separated by related gaps; only the middle
		// combo column grows with the panel width.
		FormLayout layout = new FormLayout("p,$rg,p:grow:fill,$rg,p", "p:grow:fill");
 		FormBuilder builder  = FormBuilder.create().layout(layout);
		order = new JButton();
		order.setToolTipText(TextManager.get("tt.sortorder"));
		criterion = BasicComponentFactory.createComboBox(new SelectionInList(SortCriterion.COMPARATORS, pm.getModel("comparator")));
		criterion.setToolTipText(TextManager.get("tt.sortcriterion"));
		order.addActionListener(this);
		// connectAndUpdate copies the current value into the button text at once and keeps it in
		// sync afterwards.
		PropertyConnector.connectAndUpdate(pm.getModel("orderTextRepresentation"), order, "text");
		builder.addLabel(TextManager.get("label.sortcriterion")).at(CC.rc(1,1));
		builder.add(criterion).at(CC.rc(1,3));
		Insets insets = order.getInsets();
 		int twoDlu = Sizes.dialogUnitXAsPixel(4, order);
 		// Left and right margins become 4 horizontal dialog units in pixels while top and bottom
 		// keep their current insets, keeping the button compact.
 		Insets newMargin = new Insets(insets.top, twoDlu, insets.bottom, twoDlu);
 		order.setMargin(newMargin);
 		builder.add(order).at(CC.rc(1,5));
 		add(builder.build(), BorderLayout.CENTER);
 		setBorder(Paddings.DLU4);
	}

	/**
	 * The recursion skips the panel itself, so only descendants change and the panel's own enabled
	 * property stays as it was.
	 */
	public void setEnabled(boolean enabled) { setEnabledRecursively(this, enabled); }

	private void setEnabledRecursively(Component component, boolean enabled)
	{
		// Calling setEnabled on this panel would re-enter this override and recurse without end.
		if (component != this)
		{
			component.setEnabled(enabled);
		}

		// Only JComponent children are descended into; other components are set but not traversed.
		if (component instanceof JComponent)
		{
			JComponent jcomponent = (JComponent) component;

			for (Component c : jcomponent.getComponents())
			{
				setEnabledRecursively(c, enabled);
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == order)
		{
			// Flipping the singleton's flag is enough, because the button label follows it through
			// its property connection.
			SortCriterion.getInstance().setOrderAscending(!SortCriterion.getInstance().isOrderAscending());
		}
	}
}
