package de.solmevex.remoteconf.gui.textfields.ipv4;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Panel with a GridBagLayout that places each component in a given grid cell. The cells keep the
 * preferred sizes of their components and fill the height of their row.
 */
public class GridbagPanel extends JPanel
{
    public GridbagPanel()
    {
        super(new GridBagLayout());
    }

    /**
     * Adds the component at column gridx and row gridy, spanning gridwidth columns and gridheight
     * rows.
     */
    public void add(final Component component, final int gridx, final int gridy, final int gridwidth, final int gridheight)
    {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.gridwidth = gridwidth;
        constraints.gridheight = gridheight;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        this.add(component, constraints);
    }
}
