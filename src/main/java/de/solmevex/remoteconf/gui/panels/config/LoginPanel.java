/*
 * Edits two sections of a "sysconfig" XML tree. The security section holds a maintenance group and
 * three setup passwords, and the sec-opt section holds two boolean options. The XML tree nodes are
 * created as field initializers, which run after super(xmlInfo), so this.xmlInfo is already set
 * when they are built. Each node is bound to an input component, and a ReportPanel under or above
 * that input shows the node's validation messages. The constructor builds one titled section per
 * form, and both forms register xtRoot as the validation root.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.tools.TextLengthDocumentFilter;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.lang3.tuple.Pair;

@SuppressWarnings("serial")
class LoginPanel extends AbstractConfigurationPanel
{      
    /**
     * The same limit sets the visible column count and the document filter length of each password
     * field.
     */
    private static final int TCL_MAX_PW_LENGTH = 100;
    /**
     * Declaration order matters: the root comes first, then each parent node, then the children
     * that attach to it.
     */
    private final XmlTreeRoot xtRoot = new XmlTreeRoot(this.xmlInfo, "sysconfig");
    
    // Sicherheitseinstellungen
    private final XmlTreeParentNode xtSecurity = new XmlTreeParentNode(xtRoot, this.xmlInfo, "security"); 
    private final XmlTreeStringNode xtMaintenanceGroup = new XmlTreeStringNode(xtSecurity, this.xmlInfo, "maintenance-group");
    private final XmlTreeStringNode xtSetup1Password = new XmlTreeStringNode(xtSecurity, this.xmlInfo, "setup1-pwd");
    private final XmlTreeStringNode xtSetup2Password = new XmlTreeStringNode(xtSecurity, this.xmlInfo, "setup2-pwd");
    private final XmlTreeStringNode xtSetup3Password = new XmlTreeStringNode(xtSecurity, this.xmlInfo, "setup3-pwd");
    /**
     * The array lets the form loop address the passwords by their 1-based number through index
     * pw-1.
     */
    private final XmlTreeStringNode[] setupPasswordNodes =  new XmlTreeStringNode[] { xtSetup1Password, xtSetup2Password, xtSetup3Password };
    
    private final XmlTreeParentNode xtSecOpt = new XmlTreeParentNode(xtRoot, this.xmlInfo, "sec-opt");
    private final XmlTreeBooleanNode xtSecOptIpSetup = new XmlTreeBooleanNode(xtSecOpt, this.xmlInfo, "ipsetup");
    private final XmlTreeBooleanNode xtSecOptAutoclone = new XmlTreeBooleanNode(xtSecOpt, this.xmlInfo, "autoclone");
        
    protected LoginPanel(XmlInfo xmlInfo)
    {      
        super(xmlInfo);
        
        createTaskPane(createLoginPanel(), TextManager.get("tab.terminalloginconfig"), false);
        // Both builders call setValidationRoots with the same xtRoot, so the second call leaves
        // the roots unchanged.
        createTaskPane(createSecOptPanel(), TextManager.get("tab.terminalsecurityopt"), false);  
    }
        
    private JPanel createLoginPanel()
    {
        // Column 1 holds the labels, column 3 the inputs, and glue takes the spare width. Rows 1
        // to 4 hold the section report, the maintenance group, its report and a gap. Then come
        // three blocks of five rows (field, gap, checkbox, report, gap) covering rows 5 to 19, and
        // a glue row 20.
        FormLayout formLayout = new FormLayout(
                "p,$rg,p,$glue",
                "p,p,p,$ug,3*(p,$rg,p,p,$ug),$glue");      
        
        FormBuilder builder = FormBuilder.create().layout(formLayout); 
        setValidationRoots(xtRoot);      
        // The report spans all four columns, and its bottom gap separates it from the fields
        // below.
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtSecurity)).at(CC.xyw(1, 1, formLayout.getColumnCount()));

        // Maintenance Gruppe        
        builder.add(BasicXmlBoundComponentFactory.createLabel(xtMaintenanceGroup, TextManager.get("common.maintgroup") + ":")).at(CC.xy(1, 2));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtMaintenanceGroup)).at(CC.xy(3, 2));  
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtMaintenanceGroup)).at(CC.xyw(1, 3, formLayout.getColumnCount()));

        // Setup Passwörter
        for (int pw = 1; pw <= 3; pw++)
        {
            XmlTreeStringNode passwordNode = setupPasswordNodes[pw-1];       
            Pair<JPasswordField, JCheckBox> passwordComponents = BasicXmlBoundComponentFactory.createPasswordFieldAndCheckbox(passwordNode, true);            
            // The password node gets its own container here, and ReportPanel.create wraps that
            // container in a further one.
            MyValidationResultModelContainer container =  new MyValidationResultModelContainer(passwordNode);
            ReportPanel reportPanel = ReportPanel.create(ReportPanel.Gap.TOP, container);
            int maxLength = TCL_MAX_PW_LENGTH;
            // For passwords 1, 2 and 3, y is 5, 10 and 15, the first row of each five-row block.
            // The checkbox then sits at y+2 and the report at y+3, skipping the gap row y+1.
            int y = 5+(pw-1)*5;
            builder.add(BasicXmlBoundComponentFactory.createLabel(passwordNode, TextManager.get("label.passwordsetupuser", String.valueOf(pw)))).at(CC.xy(1, y));                    
            JPasswordField passwordField = passwordComponents.getLeft();
            builder.add(passwordField).at(CC.xy(3, y));  
            // The preferred width is sized for 100 columns.
            passwordField.setColumns(maxLength);
            // This caps the password length at the same 100 characters that set the field width.
            TextLengthDocumentFilter.apply(passwordField, maxLength);
            builder.add(passwordComponents.getRight()).at(CC.xy(3, y+2)); 
            builder.add(reportPanel).at(CC.xyw(1, y+3, formLayout.getColumnCount())); 
        }

        return builder.getPanel();
    }    

    private JPanel createSecOptPanel()
    {
        // Row 1 holds the sec-opt report, rows 2 and 3 the IP-setup checkbox and its report, row 4
        // a gap, and rows 5 and 6 the autoclone checkbox and its report. Row 7 is a gap and row 8
        // is glue.
        FormLayout formLayout = new FormLayout(
                "p,$rg,p,$glue",
                "p,p,p,$ug,p,p,$ug,$glue");      
        
        FormBuilder builder = FormBuilder.create().layout(formLayout);     
        setValidationRoots(xtRoot);  
        
        // Sicherheitsoptionen
                      
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtSecOpt)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        // IP-Setup
        builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtSecOptIpSetup, TextManager.get("label.secopt-ipsetup"))).at(CC.xyw(1, 2, formLayout.getColumnCount()));  
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtSecOptIpSetup)).at(CC.xyw(1, 3, formLayout.getColumnCount()));  

        // Autoclone          
        builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtSecOptAutoclone, TextManager.get("label.secopt-autoclone"))).at(CC.xyw(1, 5, formLayout.getColumnCount()));       
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtSecOptAutoclone)).at(CC.xyw(1, 6, formLayout.getColumnCount()));                
        return builder.getPanel();
    }
    
}
