/*
 * A tabbed pane that builds its tabs each time it becomes showing and removes them all when it
 * stops showing. Currently it holds one LoginPanel on the "template_security.xml" XmlInfo from the
 * SecurityTemplate singleton. Every inserted tab gets a JLabel as its tab component, so the
 * selected title can be drawn bold and the others plain. validateConfiguration checks the selected
 * tab first and, if asked, every other tab, returning at the first panel whose roots fail.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.template.SecurityTemplate;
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

@SuppressWarnings("serial")
public class LoginTabbedPane extends JTabbedPane implements HierarchyListener
{ 
    /**
     * A new list is created on every createTabs call. It holds the panels in tab order for
     * validating all tabs.
     */
    private List<AbstractConfigurationPanel> myPanelList;
    
	public LoginTabbedPane()
	{
		// The basic tab UI is used instead of the installed look and feel's tab painting.
		setUI((new BasicTabbedPaneUI()));
	}	

	private void createTabs()
	{
		myPanelList = new ArrayList<>();
		HashMap<String, XmlInfo> xmlInfos = SecurityTemplate.getInstance().getTemplate().getXmlInfos();		
		XmlInfo xmlInfoSysconfig = xmlInfos.get("template_security.xml");
		
		addMyTab(TextManager.get("tab.terminalloginconfig"), null, new LoginPanel(xmlInfoSysconfig), TextManager.get("tt.terminalloginconfig"));
		
		// This call comes only after LoginPanel has created its XML nodes on this XmlInfo.
		xmlInfoSysconfig.initOrigiDoc();
	}
	
	private void addMyTab(String title, Icon icon, AbstractConfigurationPanel panel, String tooltip)
	{
		myPanelList.add(panel);	
		panel.setTitle(title);
		// addTab reaches the overridden insertTab, which installs the title label.
		this.addTab(title, icon, panel, tooltip);
	}	
	
	public ValidationResult validateConfiguration(boolean doAll)
	{
		MainWindow.commitEdit();
		ValidationResult result = new ValidationResult();
		
		// Validierung ausgewählter Tab
        if (getSelectedComponent()!=null)
		{
        		AbstractConfigurationPanel panel = (AbstractConfigurationPanel) getSelectedComponent();
        		XmlTreeRoot[] validationRoots = panel.getValidationRoots();
        		if (validationRoots!=null)
        		{
        			boolean valid = true;
        			// The &= operator does not short-circuit, so validateBottomUp runs on every
        			// root even after one has failed.
        			for (XmlTreeRoot node : validationRoots)
        				valid &= node.validateBottomUp();
        			if (!valid)
        			{
        				result.addError(TextManager.get("msg.formcontainserrors"));
        				// A failure in the selected tab returns the generic message, and the other
        				// tabs are not checked.
        				return result;
        			}
        		}
		}		
		
		// Validierung alle Tabs
		if (doAll)
		{			
			AbstractConfigurationPanel selPanel = (AbstractConfigurationPanel) getSelectedComponent();
			for (AbstractConfigurationPanel panel : myPanelList)
			{				
				if (panel == selPanel)	// ignorieren, weil schon validiert
					continue;
				
				XmlTreeRoot[] validationRoots = panel.getValidationRoots();
				if (validationRoots!=null)
				{
					boolean valid = true;
					for (XmlTreeRoot node : validationRoots)
						valid &= node.validateBottomUp();
					if (!valid)
					{
						// The message names the failing panel by the title set in addMyTab.
						result.addError(TextManager.get("msg.formcontainserrors2", panel.getTitle()));
						return result;
					}						
				}
			}
		}
		return result;		
	}
	
	@Override
	public void setSelectedIndex(int index)
	{
		// The old label must be captured before super.setSelectedIndex, because afterwards
		// getSelectedIndex already returns the new index.
		Component newComponent = getTabComponentAt(index);
		Component oldComponent;
		if (getSelectedIndex() > -1)
			oldComponent = getTabComponentAt(getSelectedIndex());
		else
			oldComponent = null;
		
		super.setSelectedIndex(index);
		
		// Schriftart des alten/neuen Tabtitles anpassen
		if (oldComponent!=null)
			oldComponent.setFont(oldComponent.getFont().deriveFont(Font.PLAIN));
		if (newComponent!=null)
			newComponent.setFont(getTabComponentAt(index).getFont().deriveFont(Font.BOLD));
	}

	@Override
	public void insertTab(String title, Icon icon, Component component, String tip, int index)
	{
		super.insertTab(title, icon, component, tip, index);
		// Titel als Label, um ihn bei einer Selektion fett darstellen zu können
		JLabel titleLabel = new JLabel(title);
		// Replacing the default title rendering with this label is what lets setSelectedIndex
		// switch the title between plain and bold.
		this.setTabComponentAt(index, titleLabel);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.PLAIN));
	}	

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Adding the listener here and removing it in removeNotify keeps one registration per
		// display cycle. Otherwise each re-add would register the listener again and build the
		// tabs several times.
		addHierarchyListener(this);
	}

	@Override
	public void removeNotify()
	{
		removeHierarchyListener(this);
		super.removeNotify();
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{
		if (isShowing())
		{
			// Each rebuild creates a new LoginPanel, while the hidden branch removes all tabs, so
			// every showing starts from fresh panels.
			createTabs();
			setSelectedIndex(0);
			// When index 0 was already selected, the old and new labels are the same, so the
			// override sets the title plain and then bold. The lines below apply bold once more.
			int index = getSelectedIndex();
			if (index>-1)
				getTabComponentAt(index).setFont(getTabComponentAt(index).getFont().deriveFont(Font.BOLD));
		}
		else
			removeAll();	
	}
	
	public void prepareConfigForSending()
	{
		// nix zu tun
	}
}
