/*
 * Adds a non-floating toolbar at the bottom of the titled content panel. Subclasses fill it
 * through addToolbarAction and addToolbarSeparator, and buttons appear in the order of those
 * calls. Each concrete panel implements createToolbarButtons and calls it from its own
 * constructor, after setting its content. The nested action classes preset a localized label, a
 * tooltip and a large icon. BackAction also switches the main window back to the status panel,
 * while the abstract save and refresh actions leave actionPerformed to subclasses.
 */
package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Relies on the BorderLayout set by the parent constructor: the title sits at NORTH, the content
 * at CENTER and this toolbar at SOUTH.
 */
abstract class AbstractBottomBarPanel extends AbstractTitledPanel {

	private final JToolBar toolBar = new JToolBar();

	public AbstractBottomBarPanel() {
		
		toolBar.setFloatable(false);
		toolBar.setAlignmentX(JToolBar.CENTER_ALIGNMENT);
		toolBar.setAlignmentY(JToolBar.CENTER_ALIGNMENT);
		toolBar.setRollover(true);
		
		add(toolBar, BorderLayout.SOUTH);
	}
	
	protected final void addToolbarSeparator() {
		toolBar.addSeparator();
	}
	
	protected final void addToolbarAction(final Action action) {
		final JButton button = new JButton(action);
		// Centered alignment keeps buttons of different sizes lined up inside the toolbar's box
		// layout.
		button.setAlignmentX(JButton.CENTER_ALIGNMENT);
		button.setAlignmentY(JButton.CENTER_ALIGNMENT);
		toolBar.add(button);
	}
	
	/**
	 * This class never calls it; the panels shown call it once from their constructors, and a
	 * second call would append the same buttons again.
	 */
	protected abstract void createToolbarButtons();
	
	@Override
	public void setEnabled(final boolean enabled) {
		toolBar.setEnabled(enabled);
	}
	
	@SuppressWarnings("serial")
	protected class BackAction extends AbstractAction {
		
		
		
		public BackAction() {
			
			putValue(NAME, TextManager.get("toolbar.back"));
			putValue(SHORT_DESCRIPTION, TextManager.get("tt.backtomainpage"));
			putValue(LARGE_ICON_KEY, Resources.getIcon("/img/back32x32.png"));
		}
		
		@Override
		public void actionPerformed(final ActionEvent e) {
            // Switches back without checking for unsaved edits.
            IntusRemoteConf.getMainWindow().showStatusPanel();
		}
		
	}

    @SuppressWarnings("serial")
    protected abstract class AbstractSaveAction extends AbstractAction {



        /**
         * Both arguments are TextManager keys, not display strings.
         */
        public AbstractSaveAction(final String name, final String tooltip) {

            putValue(NAME, TextManager.get(name));
            putValue(SHORT_DESCRIPTION, TextManager.get(tooltip));
            putValue(LARGE_ICON_KEY, Resources.getIcon("/img/save32x32.png"));
        }

        /**
         * Uses the default keys for saving the status page.
         */
        public AbstractSaveAction() {

            putValue(NAME, TextManager.get("toolbar.save"));
            putValue(SHORT_DESCRIPTION, TextManager.get("tt.savestatuspage"));
            putValue(LARGE_ICON_KEY, Resources.getIcon("/img/save32x32.png"));
        }

    }


    @SuppressWarnings("serial")
    protected abstract class AbstractSaveSubAction extends AbstractAction {

        public AbstractSaveSubAction() {

            putValue(NAME, TextManager.get("toolbar.save"));
            putValue(SHORT_DESCRIPTION, TextManager.get("tt.savestatuspagesub"));
            putValue(LARGE_ICON_KEY, Resources.getIcon("/img/save32x32.png"));
        }

    }

    @SuppressWarnings("serial")
    protected abstract class AbstractRefreshAction extends AbstractAction {

        public AbstractRefreshAction() {

            putValue(NAME, TextManager.get("toolbar.reload"));
            putValue(SHORT_DESCRIPTION, TextManager.get("tt.reloadstatuspage"));
            putValue(LARGE_ICON_KEY, Resources.getIcon("/img/status32x32.png"));
        }

    }
}
