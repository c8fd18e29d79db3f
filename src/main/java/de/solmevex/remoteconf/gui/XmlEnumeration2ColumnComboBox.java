package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box for the two-column list of an enumeration: caption and tooltip text side by side. The
 * closed box shows only the caption, so its popup is widened to the full width of the list rows.
 * Model and renderer are set by the caller (BasicXmlBoundComponentFactory).
 */
public class XmlEnumeration2ColumnComboBox extends JComboBox<EnumerationElement>
{
	/**
	 * @param node the enumeration node the box is bound to by the caller
	 */
	public XmlEnumeration2ColumnComboBox(XmlTreeEnumerationNode node)
	{
		super();
	}

	/**
	 * A new look and feel brings a new popup, so the widening listener is attached to each one.
	 * Also runs from the JComboBox constructor.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		Object popup = getUI().getAccessibleChild(this, 0);
		if (popup instanceof JPopupMenu && popup instanceof ComboPopup)
		{
			((JPopupMenu)popup).addPopupMenuListener(new PopupWidener());
		}
	}

	/**
	 * Runs when the popup menu itself is about to show, after the combo box UI has sized its
	 * scroller to the width of the box, and makes the scroller as wide as the rows need.
	 */
	private final class PopupWidener implements PopupMenuListener
	{
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e)
		{
			JList<?> list = ((ComboPopup)e.getSource()).getList();
			JScrollPane scroller = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, list);
			if (scroller != null)
			{
				Dimension size = scroller.getPreferredSize();
				Insets insets = scroller.getInsets();
				int width = list.getPreferredSize().width + insets.left + insets.right;
				if (getItemCount() > getMaximumRowCount())
				{
					width += scroller.getVerticalScrollBar().getPreferredSize().width;
				}
				if (width > size.width)
				{
					size.width = width;
					scroller.setPreferredSize(size);
					scroller.setMaximumSize(size);
					scroller.setMinimumSize(size);
					// The scroll pane is a validate root, so the popup's layout is invalidated
					// directly to drop its cached size.
					((JPopupMenu)e.getSource()).invalidate();
				}
			}
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
		{
			// nothing to undo: the next opening sizes the scroller again
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e)
		{
			// nothing to undo: the next opening sizes the scroller again
		}
	}
}
