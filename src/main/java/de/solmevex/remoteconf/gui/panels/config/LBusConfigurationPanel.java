/*
 * Shows a tree of LBus buses, their ports and reader numbers on the left. On the right is a card
 * panel whose visible editor follows the tree selection. The constructor builds the tree and an
 * LBusXmlTreeModel over the same XmlInfo and tree, and all four editor panels share that one
 * model. A selection first hands the chosen bus id, port id or reader offsets to the matching
 * editor and then shows its card. The tree is refreshed whenever the panel becomes showing, and
 * prepareConfigForSending hands its work to the shared model.
 */
package de.solmevex.remoteconf.gui.panels.config;

import de.solmevex.remoteconf.gui.panels.config.lbus.LBusPanel;
import de.solmevex.remoteconf.gui.panels.config.lbus.LBusWiringPanel;
import de.solmevex.remoteconf.gui.panels.config.lbus.LBusXmlTreeModel;
import de.solmevex.remoteconf.gui.panels.config.lbus.PortPanel;
import de.solmevex.remoteconf.gui.panels.config.lbus.ReaderPanel;
import de.solmevex.remoteconf.gui.tree.LBusTree;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBus;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBusPort;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
class LBusConfigurationPanel extends AbstractConfigurationPanel  
{
    /**
     * The same tree instance is also passed to the model and to PortPanel.
     */
    private final LBusTree tree;    
    private JSplitPane splitPane;
    /**
     * Card names are the editor classes' names, so a card is shown by the class name of its panel.
     */
    private CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    private final LBusWiringPanel lbusWiringPanel;
    private final LBusPanel lbusPanel;
    private final PortPanel portPanel;
    private final ReaderPanel readerPanel;
    private final LBusXmlTreeModel model;

    protected LBusConfigurationPanel(XmlInfo xmlInfo, int maximumReaderCount, int maximumReaderCountFlex)
    {
        super(xmlInfo);                         
        this.tree = new LBusTree(xmlInfo, maximumReaderCount, maximumReaderCountFlex);
        // Selection events drive the card switch, and hierarchy events drive tree refreshes.
        tree.addTreeSelectionListener(new TreeSelectionHandler());
        addHierarchyListener(new HierarchyChangeHandler());
        
        model = new LBusXmlTreeModel(xmlInfo, tree);    
        // Only the model's root is registered for validation of this panel.
        setValidationRoots(model.getXtRoot());
        lbusWiringPanel = new LBusWiringPanel(model);
        lbusPanel = new LBusPanel(model);
        portPanel = new PortPanel(model, tree);
        readerPanel = new ReaderPanel(model);

        splitPane = new  JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tree, cardPanel);        
        splitPane.setLeftComponent(tree);     
        // The divider starts at 20 percent of the width, and a resize weight of 0.2 gives the tree
        // 20 percent of any extra width when the pane grows.
        splitPane.setDividerLocation(0.2);
        splitPane.setDividerSize(5);
        splitPane.setResizeWeight(0.2);
        splitPane.setContinuousLayout(true);
        
        cardPanel.add(lbusWiringPanel, LBusWiringPanel.class.getName());
        cardPanel.add(lbusPanel, LBusPanel.class.getName());
        cardPanel.add(portPanel, PortPanel.class.getName());
        cardPanel.add(readerPanel, ReaderPanel.class.getName());
        
        add(splitPane, BorderLayout.CENTER);           
    }    

    /**
     * Refreshes the tree on each hierarchy change that finds the panel showing, for example when
     * its tab is brought into view; events while it is hidden do nothing.
     */
    private class HierarchyChangeHandler implements HierarchyListener
    {                
        @Override
        public void hierarchyChanged(HierarchyEvent e)
        {
            if (isShowing())
                tree.update();            
        }        
    }
    
    private class TreeSelectionHandler implements TreeSelectionListener
    {
        @Override
        public void valueChanged(TreeSelectionEvent e)
        {
            TreePath newLeadSelectionPath = e.getNewLeadSelectionPath();
            // A null lead path occurs when the selection is cleared, and the current card then
            // stays in place.
            if (newLeadSelectionPath != null)
            {                
                DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) newLeadSelectionPath.getLastPathComponent();
                Object userObject = selectedNode.getUserObject();
                // The root is tested first, so the root node shows the wiring card whatever user
                // object it carries; user objects of any other type leave the card unchanged.
                if (selectedNode == selectedNode.getRoot())
                {
                    cardLayout.show(cardPanel, LBusWiringPanel.class.getName());
                }
                else if (userObject instanceof LBus)
                {
                    LBus lbus = (LBus) userObject;
                    lbusPanel.setLBusId(lbus.getId());
                    cardLayout.show(cardPanel, LBusPanel.class.getName());
                }
                else if (userObject instanceof LBusPort)
                {
                    LBusPort port = (LBusPort) userObject;
                    // The cast relies on the tree nesting bus, then port, then reader, so a port
                    // node's parent must hold an LBus.
                    LBus lbus = (LBus) ((DefaultMutableTreeNode) selectedNode.getParent()).getUserObject();
                    portPanel.setParameters(lbus.getId(), port.getId());
                    cardLayout.show(cardPanel, PortPanel.class.getName());
                }
                else if (userObject instanceof Integer)
                {
                    Integer reader = (Integer) userObject;
                    LBusPort port =  (LBusPort) ((DefaultMutableTreeNode) selectedNode.getParent()).getUserObject();
                    LBus lbus = (LBus) ((DefaultMutableTreeNode) selectedNode.getParent().getParent()).getUserObject();
                    // Reader nodes hold an absolute reader number, and subtracting the port offset
                    // turns it into an index within the port. For example, reader 12 under a port
                    // with offset 8 is passed as index 4 together with offset 8.
                    readerPanel.setParameters(lbus.getId(), reader-port.getOffset(), port.getOffset());                    
                    cardLayout.show(cardPanel, ReaderPanel.class.getName());
                }
            }
        }        
    }
    
    /*
     * Entfernt vor dem Senden der Konfiguration die schreibgeschützten Reader
     */
    public void prepareConfigForSending()
    {
        // The work is done on the shared model, so the editor panels built on it see the reduced
        // reader set afterwards.
        model.clearReadOnlyReaders();
    }
}
