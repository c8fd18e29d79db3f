/*
 * Base for the flex configuration panels: each subclass gets a scrollable, borderless task-pane
 * container filling the panel's centre and adds its content as task panes through createTaskPane.
 * The vertical scroll step is six vertical dialog units measured against a plain label, so one
 * scroll step follows the font size. Subclasses share COMMON_FLEX_LAYOUT as their column spec, so
 * labels and values line up the same way in every panel.
 */
package de.solmevex.remoteconf.gui.panels.config.flex;

import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.gui.taskpanes.MyTaskPane;
import de.solmevex.remoteconf.gui.taskpanes.MyTaskPaneContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTaskPaneContainer;

@SuppressWarnings("serial")
public abstract class AbstractFlexPanel extends JPanel {

	/**
	 * Only used as the component whose font converts DLUY6 into pixels; it is never added to a
	 * container.
	 */
	private final static Component DUMMY_LABEL = new JLabel();

	private final JXTaskPaneContainer taskPaneContainer = new MyTaskPaneContainer();
	
    public AbstractFlexPanel() {
        super(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(taskPaneContainer);
        scrollPane.getVerticalScrollBar().setUnitIncrement(
            Sizes.DLUY6.getPixelSize(DUMMY_LABEL));
        scrollPane.setBorder(Paddings.EMPTY);
        add(scrollPane, BorderLayout.CENTER);
        addHierarchyListener(new HierarchyChangeHandler());
    }

    /**
     * Removes every task pane at once, including the one each subclass builds in its constructor.
     */
    protected final void clearTaskPanes() {
        taskPaneContainer.removeAll();
    }

    protected final MyTaskPane createTaskPane(Component c, String title, boolean collapsed) {
    	MyTaskPane tp = new MyTaskPane(title);
    	tp.setCollapsed(collapsed);
    	tp.add(c);
        taskPaneContainer.add(tp);
        return tp;
    }
    
    private class HierarchyChangeHandler implements HierarchyListener {

        @SuppressWarnings("unused")
		@Override
        public void hierarchyChanged(HierarchyEvent e) {
            if (isShowing()) {
            }
        }
    }
    
    /**
     * Four columns: a 160-dlu label column, a 10-dlu gap, a 100-dlu value column, then a column of
     * preferred size that grows and fills; subclasses put labels in column 1, values in column 3
     * and span all four for the report row.
     */
    protected static final String COMMON_FLEX_LAYOUT = "160dlu,10dlu,100dlu,p:g:f";
    
}
