/*
 * Builds the application's main frame: a ribbon of command buttons, a device tree on the left and
 * a card panel of content pages on the right. It turns each button press into one or more tasks
 * queued on a BlockingTaskManager. Most actions branch on the selection held by DeviceManager: a
 * single current device gets per-device tasks and status-panel cards, while a multi-selection gets
 * "Pack" tasks that share one DeviceErrorHashMap. refreshButtonState recomputes which buttons are
 * enabled whenever a card is shown, the frame is enabled or disabled, or a selected device fires a
 * property change. Window bounds are restored from SettingsManager at start and written back on
 * close or restart.
 */
package de.solmevex.remoteconf.gui;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.DeviceManagerAdapter;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.DeviceFeatures.DeviceFeature;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.Data;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LBasFeature;
import de.solmevex.remoteconf.datatype.LbasActionData;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.datatype.LoginData.User;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.gui.actions.ChangeLanguageAction;
import de.solmevex.remoteconf.gui.actions.CloseAction;
import de.solmevex.remoteconf.gui.actions.ShowAboutDialogAction;
import de.solmevex.remoteconf.gui.actions.ShowHelpAction;
import de.solmevex.remoteconf.gui.blockingtasks.AbstractBlockingTask;
import de.solmevex.remoteconf.gui.blockingtasks.AddDevice;
import de.solmevex.remoteconf.gui.blockingtasks.BlockingTaskEvent;
import de.solmevex.remoteconf.gui.blockingtasks.BlockingTaskListener;
import de.solmevex.remoteconf.gui.blockingtasks.ConfirmLbasFlexData_BaseAddress;
import de.solmevex.remoteconf.gui.blockingtasks.ConfirmLbasFlexData_Delete;
import de.solmevex.remoteconf.gui.blockingtasks.ConfirmLbasFlexData_GWServiceMode;
import de.solmevex.remoteconf.gui.blockingtasks.ConfirmLbasFlexData_Teach;
import de.solmevex.remoteconf.gui.blockingtasks.Connect;
import de.solmevex.remoteconf.gui.blockingtasks.ConnectPack;
import de.solmevex.remoteconf.gui.blockingtasks.ConnectTcl;
import de.solmevex.remoteconf.gui.blockingtasks.DataportRequest;
import de.solmevex.remoteconf.gui.blockingtasks.DeviceErrorHashMap;
import de.solmevex.remoteconf.gui.blockingtasks.Download;
import de.solmevex.remoteconf.gui.blockingtasks.DownloadPack;
import de.solmevex.remoteconf.gui.blockingtasks.EnterIpSetupData;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLbasData_KeyTrans;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLbasData_Multi;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLbasData_ParCardCfg;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLbasData_ParDl;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLbasData_RfwExec;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLoginData;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLoginDataPack;
import de.solmevex.remoteconf.gui.blockingtasks.FlexActionDownload;
import de.solmevex.remoteconf.gui.blockingtasks.IpSetup;
import de.solmevex.remoteconf.gui.blockingtasks.LbasActionDownloadPack;
import de.solmevex.remoteconf.gui.blockingtasks.LoadStatusPage;
import de.solmevex.remoteconf.gui.blockingtasks.LoadStatusPageSub;
import de.solmevex.remoteconf.gui.blockingtasks.Login;
import de.solmevex.remoteconf.gui.blockingtasks.LoginPack;
import de.solmevex.remoteconf.gui.blockingtasks.ReadTemplateFiles;
import de.solmevex.remoteconf.gui.blockingtasks.RebootAfterDownloadPack;
import de.solmevex.remoteconf.gui.blockingtasks.RebootAfterFirmwareUpdatePack;
import de.solmevex.remoteconf.gui.blockingtasks.Reset;
import de.solmevex.remoteconf.gui.blockingtasks.ResetPack;
import de.solmevex.remoteconf.gui.blockingtasks.ResolveHostAddress;
import de.solmevex.remoteconf.gui.blockingtasks.UpdateDeviceTree;
import de.solmevex.remoteconf.gui.blockingtasks.UploadConfiguration;
import de.solmevex.remoteconf.gui.blockingtasks.UploadFlexConfiguration;
import de.solmevex.remoteconf.gui.blockingtasks.UploadReaderConfiguration;
import de.solmevex.remoteconf.gui.blockingtasks.WaitFlex;
import de.solmevex.remoteconf.gui.blockingtasks.WaitTCL;
import de.solmevex.remoteconf.gui.dialogs.AboutDialog;
import de.solmevex.remoteconf.gui.dialogs.AddDeviceDialog;
import de.solmevex.remoteconf.gui.dialogs.ConfigPartialDownloadFailureDialog;
import de.solmevex.remoteconf.gui.dialogs.LbasChooseDialog;
import de.solmevex.remoteconf.gui.dialogs.ResetDialog;
import de.solmevex.remoteconf.gui.panels.AbstractContentAreaPanel;
import de.solmevex.remoteconf.gui.panels.CRSConfigPanel;
import de.solmevex.remoteconf.gui.panels.ConfigPanel;
import de.solmevex.remoteconf.gui.panels.DataportConfigPanel;
import de.solmevex.remoteconf.gui.panels.DeviceStatusPanel;
import de.solmevex.remoteconf.gui.panels.FlexConfigPanel;
import de.solmevex.remoteconf.gui.panels.LoginConfigPanel;
import de.solmevex.remoteconf.gui.panels.SortPanel;
import de.solmevex.remoteconf.gui.panels.StartPanel;
import de.solmevex.remoteconf.gui.panels.StatusPagePanel;
import de.solmevex.remoteconf.gui.panels.StatusPageSubPanel;
import de.solmevex.remoteconf.gui.panels.SysinfoDevicePanel;
import de.solmevex.remoteconf.gui.panels.TclPanel;
import de.solmevex.remoteconf.gui.tree.DeviceTree;
import de.solmevex.remoteconf.tcp.ConnectionManager;
import de.solmevex.remoteconf.tcp.DownloadWithHints;
import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;
import de.solmevex.remoteconf.tcp.exceptions.NetconfigChangedException;
import de.solmevex.remoteconf.tcp.exceptions.RebootScheduledException;
import de.solmevex.remoteconf.template.DataportTemplate;
import de.solmevex.remoteconf.template.SecurityTemplate;
import de.solmevex.remoteconf.template.Template;
import de.solmevex.remoteconf.tools.ByteHelper;
import de.solmevex.remoteconf.tools.Debug;
import de.solmevex.remoteconf.tools.ExceptionHelper;
import de.solmevex.remoteconf.tools.IntusDeviceUtils;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.ScreenHelper;
import de.solmevex.remoteconf.tools.SettingsManager;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xml.DeviceListXmlProcessor;
import de.solmevex.remoteconf.xmldeviceconfig.XmlProcessor;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FSMInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.KnobInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusPort;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLReader;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.SystemUtils;
import org.bouncycastle.util.encoders.Base64;
import org.jdom2.Document;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import org.pushingpixels.flamingo.api.common.RichToolTipManager;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryFooter;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.utils.FlamingoUtilities;

/**
 * The Class MainWindow.
 */
@SuppressWarnings("serial")
public class MainWindow extends JRibbonFrame implements TcpStateListener, ActionListener
{
    /**
     * Device count passed to each WaitFlex task queued by the four public flex methods, together
     * with the FlexActionDownload task that WaitFlex waits on.
     */
    private static final int WAITFLEX_ALL                        = 14;                                     // Use this maximum amount of flex-devices
    
    /**
     * Hue, saturation and brightness of the gray with equal red, green and blue components 0x4D.
     * Because the three components are equal, the saturation comes out as zero.
     */
    private static final float[]                    HSB_DARKGRAY = Color.RGBtoHSB( 0x4D, 0x4D, 0x4D, null );
    
    /**
     * Rebuilds the gray from its HSB triple, so the result has the same 0x4D components that went
     * into HSB_DARKGRAY. The constant is public so that other GUI classes can read it.
     */
    public static final Color                       COLOR_DARKGRAY =
                                                                   Color.getHSBColor( HSB_DARKGRAY[0], HSB_DARKGRAY[1],
                                                                           HSB_DARKGRAY[2] );
    
    /**
     * The four modifier masks are distinct single bits, so adding them gives the same value as
     * OR-ing them. keyTyped ANDs the event's extended modifiers with this mask; a result of 0
     * means no Shift, Ctrl, Meta or Alt key was held.
     */
    private static final int                        KEY_MOD_MASK =
                                                                 InputEvent.SHIFT_DOWN_MASK
                                                                         + InputEvent.CTRL_DOWN_MASK
                                                                         + InputEvent.META_DOWN_MASK
                                                                         + InputEvent.ALT_DOWN_MASK;
    
    /**
     * Card keys for cardPanel are the fully qualified class names of the panels. Each panel class
     * is distinct, so the keys cannot collide. The same constants are used when createMainPanel
     * adds the cards, when showPanel switches between them and when tasks are queued.
     */
    private static final String                     CA_STARTPANEL         = StartPanel.class.getName();
    
    private static final String                     CA_DEVICESTATUSPANEL  = DeviceStatusPanel.class.getName();
    
    private static final String                     CA_TCLPANEL           = TclPanel.class.getName();
    
    private static final String                     CA_STATUSPAGEPANEL    = StatusPagePanel.class.getName();
    
    private static final String                     CA_STATUSPAGESUBPANEL    = StatusPageSubPanel.class.getName();
    
    private static final String                     CA_CONFIGPANEL        = ConfigPanel.class.getName();
    
    private static final String                     CA_LOGINPANEL        = LoginConfigPanel.class.getName();
    
    private static final String                     CA_DATAPORTPANEL        = DataportConfigPanel.class.getName();
    
    private static final String                     CA_CRSCONFIGPANEL        = CRSConfigPanel.class.getName();
    
    private static final String                     CA_FLEXCONFIGPANEL        = FlexConfigPanel.class.getName();

    /**
     * Key of the system-info card. refreshTaskbarButtonState treats this card like the status and
     * start cards when it decides whether "remove all" and the language entry are available.
     */
    private static final String                     CA_SYSINFODEVICEPANEL = SysinfoDevicePanel.class.getName();
    
    /** BlockingTaskManager is used to start/run/await BlockingTasks */
    private final BlockingTaskManager               blockingTaskManager = new BlockingTaskManager(this);

    /** Tree component holding devices */
    private final JTree                             tree                  = new DeviceTree();
    
    /** Glass panel is used to prevent user from clicks while an background operation is executed */
    private final MyGlassPane                       glassPanel            = new MyGlassPane();
    
    /** Some panels used to display different contents while using the application */
    private final AbstractContentAreaPanel          startPanel            = new StartPanel();
    
    private final AbstractContentAreaPanel          deviceStatusPanel     = new DeviceStatusPanel();
    
    private final AbstractContentAreaPanel          statusPagePanel       = new StatusPagePanel();
    
    private final AbstractContentAreaPanel          statusPageSubPanel       = new StatusPageSubPanel();
    
    private final AbstractContentAreaPanel          tclPanel              = new TclPanel();
    
    private final AbstractContentAreaPanel          flexConfigPanel       = new FlexConfigPanel();

    /**
     * This panel is built with the device tree's own selection model, so its content follows the
     * tree selection without this class forwarding any events.
     */
    private final AbstractContentAreaPanel          sysinfoDevicePanel    = new SysinfoDevicePanel( tree.getSelectionModel() );
    
    /**
     * The config, login, dataport and CRS panels are typed concretely because the save and upload
     * methods call validateConfiguration and prepareConfigForSending on them directly.
     */
    private final ConfigPanel                       configPanel           = new ConfigPanel();
    
    private final LoginConfigPanel                  loginConfigPanel           = new LoginConfigPanel();
    
    private final DataportConfigPanel               dataportConfigPanel           = new DataportConfigPanel();
    
    private final CRSConfigPanel                  crsConfigPanel           = new CRSConfigPanel();
    
    /** ScrollPane around the tree */
    private final JScrollPane                       deviceTreeScrollPane  = new JScrollPane( tree,
                                                                                  ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    
    /** Holder panel for the different panels used within the application */
    private final JPanel                            cardPanel             = new JPanel( new CardLayout() );

    /** Ribbon buttons */
    private final JCommandButton                    loginButton           = new RibbonButton( "loginterminal", "/img/login32x32.png" );
    
    /**
     * Terminal-scope buttons. createRibbonMenu places them in bands, actionPerformed dispatches
     * them by identity, and refreshRibbonTaskButtonState enables each one from the selection
     * state.
     */
    private final JCommandButton                    logoutButton          = new RibbonButton( "logoutterminal", "/img/logout32x32.png" );
    
    private final JCommandButton                    tclButton             = new RibbonButton( "tclterminal", "/img/tcl-download_32x32.png" );
    
    private final JCommandButton                    loginUploadButton     = new RibbonButton( "loginupload", "/img/loginupload32x32.png" );
    
    private final JCommandButton                    dataportUploadButton  = new RibbonButton( "dataportupload", "/img/dataportupload32x32.png" );
    
    private final JCommandButton                      configButton        = new RibbonButton( "configterminal", "/img/edit32x32.png" );
    
    private final JCommandButton                    lbasButton           = new RibbonButton( "lbusaction", "/img/lbussecurity32x32.png" );
    
    private final JCommandButton                    maskButton            = new RibbonButton( "uploadmask", "/img/maskload32x32.png" );
    
    private final JCommandButton                    logoButton            = new RibbonButton( "uploadlogo", "/img/logoload32x32.png" );
    
    private final JCommandButton                    rebootButton          = new RibbonButton( "rebootterminal", "/img/reset32x32.png" );
    
    private final JCommandButton                    fwUpdateButton        = new RibbonButton( "fwupdateterminal", "/img/fwupdate32x32.png" );
    
    private final JCommandButton                    flexButton            = new RibbonButton( "flex", "/img/flex32x32.png" );
    
    private final JCommandButton                    keyboardButton        = new RibbonButton( "keyboardterminal", "/img/keyboard32x32.png" );
    
    private final JCommandButton                    audioButton           = new RibbonButton( "uploadaudio", "/img/audio-download32x32.png" );
    
    private final JCommandButton                    ipSetupButton         = new RibbonButton( "ipsetup", "/img/ipsetup32x32.png" );
    
    private final JCommandButton                    removeButton          = new RibbonButton( "removeterminal", "/img/removeall32x32.png" );
    
    private final JCommandButton                    statusButton          = new RibbonButton( "statusterminal", "/img/status32x32.png" );
    
    /**
     * The list actions (search, add, load, save, remove all) each exist twice: a small instance
     * goes into the ribbon taskbar and a big one into the list band. Both instances route to the
     * same method in actionPerformed, and refreshTaskbarButtonState keeps the enabled state of
     * each pair equal.
     */
    private final JCommandButton                    searchButton         = new RibbonButton( "search", "/img/search32x32.png" );
    
    private final JCommandButton                    searchButtonBig      = new RibbonButton( "search", "/img/search32x32.png" );
    
    private final JCommandButton                    addButton            = new RibbonButton( "add", "/img/add32x32.png" );
    
    private final JCommandButton                    addButtonBig         = new RibbonButton( "add", "/img/add32x32.png" );
    
    private final JCommandButton                    loadPersistentButton  = new RibbonButton( "load", "/img/load32x32.png" );
    
    private final JCommandButton                    loadPersistentButtonBig  = new RibbonButton( "load", "/img/load32x32.png" );
    
    private final JCommandButton                    savePersistentButton  = new RibbonButton( "save", "/img/save32x32.png" );
    
    private final JCommandButton                    savePersistentButtonBig  = new RibbonButton( "save", "/img/save32x32.png" );
    
    private final JCommandButton                    removeAllButton        = new RibbonButton( "removeall", "/img/removeall32x32.png" );
    
    private final JCommandButton                    removeAllButtonBig     = new RibbonButton( "removeall", "/img/removeall32x32.png" );
    
    /** SplitPane used to store components of the application */
    private JSplitPane                              splitPane;
    
    /**
     * Kept as a field because refreshTaskbarButtonState enables or disables this menu entry after
     * construction. The other application-menu entries stay local to createRibbonMenu.
     */
    private RibbonApplicationMenuEntryPrimary       appmenuLanguage;
    
    /**
     * Runs once when the class loads, before any MainWindow component is created, so every
     * component built in the field initialisers uses the look and feel chosen here.
     */
    static
    {
        // With this UI default, the default button of a dialog moves to whichever button has the
        // focus.
        UIManager.put( "Button.defaultButtonFollowsFocus", Boolean.TRUE );
        try
        {
            // Windows gets the native system look and feel; every other OS gets the cross-platform
            // look and feel.
            if ( SystemUtils.IS_OS_WINDOWS )
                UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
            else
                UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        }
        catch ( RuntimeException e )
        {
            // Unchecked exceptions propagate out of the static initialiser. This catch must come
            // before the generic one, because RuntimeException is a subclass of Exception.
            throw e;
        }
        catch ( Exception e )
        {
            // Checked failures from setLookAndFeel (class not found, unsupported look and feel and
            // so on) are swallowed, leaving whatever look and feel Swing already had.
            ExceptionHelper.ignore( e );
        }
    }
    
    /**
     * This method initializes the MainWindow component.
     */
    public MainWindow()
    {
        // The frame title is computed statically because it must be ready before super runs; no
        // instance state exists yet at that point.
        super( getIRCTitle() );
        
        // Rich tooltips on the ribbon buttons appear after a 250 ms hover.
        RichToolTipManager.sharedInstance().setInitialDelay( 250 );
        
        // Escape anywhere in the focused window maps to the "close" key, which the next line binds
        // to a CloseAction for this frame.
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(
                KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "close" );
        getRootPane().getActionMap().put( "close", new CloseAction( this ) );

        // The tree must be registered with ToolTipManager so that it shows per-node tooltips.
        ToolTipManager.sharedInstance().registerComponent( tree );
        
        // The ribbon must be built before createMainPanel, because createMainPanel calls pack()
        // and attaches key listeners to the component tree that exists at that moment.
        createRibbonMenu();
        getContentPane().add( createMainPanel() );

        // The glass pane covers the frame while setEnabled(false) is in effect, blocking clicks
        // during background tasks.
        setGlassPane( glassPanel );
        // Closing is not automatic: WindowEventHandler.windowClosing saves the bounds, asks for
        // confirmation and disposes the frame itself.
        setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        // The handler also runs initializeMainPanel on windowOpened and exits the application on
        // windowClosed.
        addWindowListener( new WindowEventHandler() );
        
        // Set minimum size of window 
        Dimension size = new Dimension( Sizes.dialogUnitXAsPixel( 520, this ), Sizes.dialogUnitYAsPixel( 292,
                this ) );
        // Area in pixels of the minimum size, used below as the threshold for restoring saved
        // bounds. Dialog units scale with the font, so the pixel values depend on the current font
        // metrics.
        int minimumArea = size.height * size.width;
        setMinimumSize( size );
        
        // Set default size of window
        Dimension defaultSize =
                                new Dimension( Sizes.dialogUnitXAsPixel( 640, this ), Sizes.dialogUnitYAsPixel( 480,
                                        this ) );
        // Default size and centred location; these stay in effect whenever the saved bounds are
        // rejected below.
        setSize( defaultSize );
        setLocationRelativeTo( null );
        
        // The starting card depends on whether DeviceManager already has a current device.
        // showPanel also refreshes the button states.
        if ( DeviceManager.getInstance().getDevice() != null )
            showStatusPanel();
        else
            showStartPanel();
        
        // Saved bounds and maximized flag are read back from SettingsManager, where
        // saveWindowBounds stored them.
        Rectangle windowBounds = SettingsManager.getInstance().getWindowBounds();
        Rectangle screenBounds = ScreenHelper.getScreenBounds();
        boolean windowMaximized = SettingsManager.getInstance().getWindowMaximizedState();
        
        // Example: with a minimum size of 800x480 (384000 px), a saved window that overlaps the
        // screen by only 300x600 (180000 px) is below half of that area and is ignored. It would
        // need more than 192000 px of overlap to be restored.
        Rectangle intersection = windowBounds.intersection( screenBounds );
        int intersectionArea = ( intersection.height * intersection.width );
        
        // The saved bounds are applied only if part of the window is still on the current screen
        // and that part is larger than half the minimum area. This avoids restoring a frame that
        // sits almost entirely off screen after the display setup has changed.
        if ( !intersection.isEmpty() && ( intersectionArea > minimumArea * 0.5 ) )
        {
            setLocation( windowBounds.x, windowBounds.y );
            // The maximized bit is OR-ed into the current state. NORMAL is 0, so a non-maximized
            // saved state leaves the extended state as it was.
            setExtendedState( getExtendedState() | ( windowMaximized ? MAXIMIZED_BOTH : NORMAL ) );
            setSize( windowBounds.width, windowBounds.height );
        }
        
        setIconImage( Resources.getIcon( "/img/remoteconf32x32.png" ).getImage() );
        
        // From here on, selection changes attach and detach this window's listeners on each device
        // (see DeviceChangeHandler).
        DeviceManager.getInstance().addDeviceManagerListener( new DeviceChangeHandler() );
        // The shared file chooser gets the UI language of TextManager.
        MyFileChooser.getInstance().setLocale( TextManager.getInstance().getLocale() );
        // setEnabled is overridden: passing true hides the glass pane, focuses the tree and
        // refreshes all buttons.
        setVisible( true );
        setEnabled( true );
        toFront();
    }
    
    /**
     * Returns the status of blocking tasks for the specified devices.
     * 
     * @param device
     *            the IntusDevice
     * @return whether blocking tasks are pending for the device
     */
    public boolean hasTasks( IntusDevice device )
    {
        // Asks the task manager whether any blocking task is pending for the given device.
        return ( blockingTaskManager != null && blockingTaskManager.hasTasks( device ) );
    }
    
    private static String getIRCTitle()
    {
        // Title is the short app title plus the version without its "v" prefix. A debug suffix is
        // added when a test flag is set; the fixed-pace flag takes precedence over the general
        // debug flag, so only one suffix is ever appended.
        String result =
                        TextManager.get( "apptitleshort" ) + " "
                                + IntusRemoteConf.VERSION.getStringWithoutV();
        if ( Test.isDebugFixedPace() )
        {
            result += " DEBUG_FIXEDPACE - nur Examplesoft-Entwicklungs-intern verwenden!";
        }
        else
        {
            if ( Test.isDebugAny() )
            {
                result += " DEBUG-Flag aktiv - nur Examplesoft-intern verwenden!";
            }
        }
        return result;
    }
    
    private void createRibbonMenu()
    {
        // Four bands make up the "terminal" ribbon task: connection, info, config and terminal
        // removal.
        JRibbonBand bandConnection =
                                     new JRibbonBand( TextManager.get( "ribbonband.connection" ), null );
        JRibbonBand bandInfo =
                               new JRibbonBand( TextManager.get( "ribbonband.info" ), null );
        JRibbonBand bandConfig =
                                 new JRibbonBand( TextManager.get( "ribbonband.config" ), null );
        JRibbonBand bandRemove =
                                 new JRibbonBand( TextManager.get( "ribbonband.terminal" ), null );
        
        // The connection and config bands may fall back to a Mirror layout when space runs short.
        // The info and remove bands each hold a single button and keep only the None policy.
        bandConnection.setResizePolicies( Arrays.asList( new RibbonBandResizePolicy[] {
            new CoreRibbonResizePolicies.None( bandConnection.getControlPanel() ),
                new CoreRibbonResizePolicies.Mirror( bandConnection.getControlPanel() ) } ) );
        
        bandInfo.setResizePolicies( Arrays.asList( new RibbonBandResizePolicy[] { new CoreRibbonResizePolicies.None(
                bandInfo.getControlPanel() ) } ) );
        
        bandConfig.setResizePolicies( Arrays.asList( new RibbonBandResizePolicy[] {
            new CoreRibbonResizePolicies.None( bandConfig.getControlPanel() ),
                new CoreRibbonResizePolicies.Mirror( bandConfig.getControlPanel() ) } ) );
        
        bandRemove.setResizePolicies( Arrays.asList( new RibbonBandResizePolicy[] { new CoreRibbonResizePolicies.None(
                bandRemove.getControlPanel() ) } ) );
        
        // Priorities set the display size: TOP buttons are shown large, MEDIUM buttons may be
        // shown smaller as the band shrinks.
        bandConnection.addCommandButton( loginButton, RibbonElementPriority.TOP );
        bandConnection.addCommandButton( logoutButton, RibbonElementPriority.MEDIUM );
        bandConnection.addCommandButton( tclButton, RibbonElementPriority.MEDIUM );
        
        bandInfo.addCommandButton( statusButton, RibbonElementPriority.TOP );
        
        bandConfig.addCommandButton( configButton, RibbonElementPriority.TOP );
        
        bandConfig.addCommandButton( loginUploadButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( dataportUploadButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( lbasButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( rebootButton, RibbonElementPriority.MEDIUM );

        bandConfig.addCommandButton( fwUpdateButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( maskButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( keyboardButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( audioButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( logoButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( flexButton, RibbonElementPriority.MEDIUM );
        bandConfig.addCommandButton( ipSetupButton, RibbonElementPriority.MEDIUM );
        
        // The remove band has a single button, which removes the current device or the selected
        // devices.
        bandRemove.addCommandButton( removeButton, RibbonElementPriority.TOP );
        
        // The list band lives in its own ribbon task and holds only the big variants of the list
        // actions.
        JRibbonBand bandList =
                               new JRibbonBand( TextManager.get( "common.list" ), null );
        bandList.setResizePolicies( Arrays.asList( new RibbonBandResizePolicy[] { new CoreRibbonResizePolicies.None(
                bandList.getControlPanel() ) } ) );
        
        bandList.addCommandButton( searchButtonBig, RibbonElementPriority.TOP );
        
        bandList.addCommandButton( addButtonBig, RibbonElementPriority.TOP );
        bandList.addCommandButton( loadPersistentButtonBig, RibbonElementPriority.TOP );
        bandList.addCommandButton( savePersistentButtonBig, RibbonElementPriority.TOP );
        bandList.addCommandButton( removeAllButtonBig, RibbonElementPriority.TOP );
        
        // Every ribbon command button routes to actionPerformed, which tells them apart by object
        // identity. A button that is missing from this array would do nothing when clicked.
        JCommandButton[] buttons = new JCommandButton[] { searchButton, searchButtonBig, addButton, addButtonBig,
                                   loadPersistentButton, loadPersistentButtonBig, savePersistentButton, savePersistentButtonBig,
                                   removeAllButton, removeAllButtonBig, statusButton, loginButton, 
                                   logoutButton, tclButton, configButton, maskButton, logoButton, audioButton,
                                   rebootButton, fwUpdateButton, keyboardButton, ipSetupButton, removeButton, 
                                   lbasButton, flexButton, loginUploadButton, dataportUploadButton };
        for ( JCommandButton c : buttons )
            c.addActionListener( this );
        
        // The language entry shows the flag of the other language (German flag while English is
        // active), because choosing it switches to that language.
        appmenuLanguage =
                          new RibbonApplicationMenuEntryPrimary(
                                  Resources.getResizableIcon( TextManager.getInstance().isEnglish() ? "/img/flag_de32x32.png" : "/img/flag_uk32x32.png" ),
                                  TextManager.get( "toolbar.language" ), new ChangeLanguageAction( this ),
                                  CommandButtonKind.ACTION_ONLY );
        RibbonApplicationMenuEntryPrimary appmenuInfo =
                                                        new RibbonApplicationMenuEntryPrimary(
                                                                Resources.getResizableIcon( "/img/info32x32.png" ),
                                                                TextManager.get( "toolbar.about" ),
                                                                new ShowAboutDialogAction( this ),
                                                                CommandButtonKind.ACTION_ONLY );
        RibbonApplicationMenuEntryPrimary appmenuHelp =
                                                        new RibbonApplicationMenuEntryPrimary(
                                                                Resources.getResizableIcon( "/img/question32x32.png" ),
                                                                TextManager.get( "toolbar.help" ),
                                                                new ShowHelpAction( this ),
                                                                CommandButtonKind.ACTION_ONLY );
        
        // The application menu offers language, help and about as primary entries, plus an exit
        // footer that uses the same CloseAction as the Escape key.
        RibbonApplicationMenu appMenu = new RibbonApplicationMenu();
        RibbonApplicationMenuEntryFooter footer =
                                                  new RibbonApplicationMenuEntryFooter(
                                                          Resources.getResizableIcon( "/img/removestraight16x16.png" ),
                                                          TextManager.get( "common.exit" ), new CloseAction( this ) );
        
        appMenu.addFooterEntry( footer );
        
        RibbonApplicationMenuEntryPrimary[] menus =
                                                    new RibbonApplicationMenuEntryPrimary[] { appmenuLanguage,
                                                    appmenuHelp, appmenuInfo };
        for ( RibbonApplicationMenuEntryPrimary entry : menus )
            appMenu.addMenuEntry( entry );
        
        // The application-menu button gets a custom icon through Flamingo's utility class, since
        // the ribbon itself does not expose that button.
        JRibbon ribbon = getRibbon();
        ribbon.setApplicationMenu( appMenu );
        
        ResizableIcon icon = Resources.getResizableIcon( "/img/appmenu32x32.png" );
        FlamingoUtilities.getApplicationMenuButton( ribbon ).setIcon( icon );
        
        // Two ribbon tasks: "list" with the list band, and "terminal" with the four device bands.
        // The terminal task is preselected.
        RibbonTask taskList = new RibbonTask( TextManager.get( "ribbontask.list" ), bandList );
        RibbonTask taskTerminal =
                                  new RibbonTask( TextManager.get( "ribbontask.terminal" ), bandConnection,
                                                  bandInfo, bandConfig, bandRemove );
        
        ribbon.addTask( taskList );
        ribbon.addTask( taskTerminal );
        ribbon.setSelectedTask( taskTerminal );
        
        // The small list-action buttons go to the taskbar, so search, add, load, save and
        // remove-all stay reachable whichever ribbon task is selected.
        JCommandButton[] taskbarButtons = new JCommandButton[] { searchButton, addButton, loadPersistentButton,
                                          savePersistentButton, removeAllButton };
        
        for ( JCommandButton taskbarComponent : taskbarButtons )
            ribbon.addTaskbarComponent( taskbarComponent );
    }
    
    private JPanel createMainPanel()
    {
        // The main panel is a BorderLayout whose centre holds a horizontal split: the sortable
        // device tree on the left and the card panel on the right.
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout( new BorderLayout() );
        
        // Each content panel is registered under its class-name key. showPanel can only switch to
        // cards added here.
        cardPanel.add( deviceStatusPanel, CA_DEVICESTATUSPANEL );
        cardPanel.add( statusPagePanel, CA_STATUSPAGEPANEL );
        cardPanel.add( statusPageSubPanel, CA_STATUSPAGESUBPANEL );
        cardPanel.add( configPanel, CA_CONFIGPANEL );
        cardPanel.add( loginConfigPanel, CA_LOGINPANEL );
        cardPanel.add( dataportConfigPanel, CA_DATAPORTPANEL );
        cardPanel.add( crsConfigPanel, CA_CRSCONFIGPANEL );
        cardPanel.add( startPanel, CA_STARTPANEL );
        cardPanel.add( tclPanel, CA_TCLPANEL );
        cardPanel.add( flexConfigPanel, CA_FLEXCONFIGPANEL );
        cardPanel.add( sysinfoDevicePanel, CA_SYSINFODEVICEPANEL);
        
        // A SortPanel sits above the tree's scroll pane inside a shared holder panel.
        JPanel sortPanel = new SortPanel();
        JPanel sortedTreePanel = new JPanel( new BorderLayout() );
        sortedTreePanel.add( sortPanel, BorderLayout.NORTH );
        sortedTreePanel.add( deviceTreeScrollPane, BorderLayout.CENTER );
            
        // Divider position, size and weight are not set here. initializeMainPanel sets them once
        // the window has opened.
        splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, sortedTreePanel, cardPanel );
        
        mainPanel.add( splitPane, BorderLayout.CENTER );
        
        // pack() realises the component hierarchy so that the recursive key-listener walk below
        // reaches every child that exists now.
        pack();
        
        // A single KeyEventHandler is attached to every component under the main panel. Components
        // added later do not receive it.
        addGlobalKeyListener( mainPanel, new KeyEventHandler() );
        
        return mainPanel;
    }
    
    private void addGlobalKeyListener( Component component, KeyListener keyListener )
    {
        try
        {
            // A failure to attach the listener to one component is logged, and the recursion still
            // continues into that component's children.
            component.addKeyListener( keyListener );
        }
        catch ( Exception e )
        {
            MyLogger.getInstance().logIllegalState( e );
        }
        
        // Depth-first walk: every Container child is visited recursively, so nested panels inside
        // the split pane and the cards receive the listener too.
        if ( component instanceof Container )
        {
            Component[] comps = ( (Container) component ).getComponents();
            for ( Component child : comps )
            {
                addGlobalKeyListener( child, keyListener );
            }
        }
    }
    
    
    /**
     * {@inheritDoc}
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Dispatch by identity against the button fields. Paired small and big list buttons share
        // an action. The final else-if has no else, so an unknown source does nothing.
        Object src = e.getSource();
        if ( src == searchButton || src == searchButtonBig )
            searchDevices( false );
        else
            if ( src == removeAllButton || src == removeAllButtonBig )
                removeAllDevices();
            else
                if ( src == loadPersistentButton || src == loadPersistentButtonBig )
                    loadPersistent();
                else
                    if ( src == savePersistentButton || src == savePersistentButtonBig )
                        savePersistent();
                    else
                        if ( src == addButton || src == addButtonBig )
                            addDevice();
                        else
                            if ( src == statusButton )
                                showStatusPage();
                            else
                                if ( src == loginButton )
                                    loginDevice();
                                else
                                    if ( src == logoutButton )
                                        logoutDevice();
                                    else
                                        if ( src == tclButton )
                                            tclDevice();
                                        else if ( src == loginUploadButton )
                                            loginUpload();
                                        else if ( src == dataportUploadButton )
                                                dataportUpload();
                                        else
                                            if ( src == configButton )
                                                configDevice();
                                            else
                                                if ( src == removeButton )
                                                    removeDevice();
                                                else
                                                    if ( src == rebootButton )
                                                        reset();
                                                    else
                                                        if ( src == ipSetupButton )
                                                            ipSetupDevice();
                                                        else
                                                            if ( src == maskButton )
                                                                performDownloadTask( DownloadTask.MASK );
                                                            else
                                                                if ( src == audioButton )
                                                                    performDownloadTask( DownloadTask.AUDIO );
                                                                else
                                                                    if ( src == logoButton )
                                                                        performDownloadTask( DownloadTask.LOGO );
                                                                    else
                                                                        if ( src == keyboardButton )
                                                                            performDownloadTask( DownloadTask.KEYBOARD );
                                                                        else
                                                                            if ( src == fwUpdateButton )
                                                                                performDownloadTask( DownloadTask.FIRMWARE );
                                                                            else
                                                                                if (src == flexButton)
                                                                                	flexDevice();
                                                                                else
                                                                                    if (src == lbasButton)
                                                                                        lbasDevice();

    }
    
    /**
     * Search for single/multiple devices.
     * 
     * @param ignoreNewDevices
     *            passed on to the device tree update task
     */
    void searchDevices( boolean ignoreNewDevices )
    {
        // Debug.addVirtualDevices runs before the device list is read for the search task.
        Debug.addVirtualDevices();
        
        // The search task receives the current device collection and the flag. It is queued with
        // false, the value this class uses for the first task of each chain.
        AbstractBlockingTask task = new UpdateDeviceTree( DeviceManager.getInstance().getDevices(),
                "blockmsg.searching", ignoreNewDevices );
        blockingTaskManager.queueTask( task, false );
    }
    
    /**
     * Removes all devices from the list.
     */
    private void removeAllDevices()
    {
        // An empty list returns at once, and no confirmation is shown.
        if ( !DeviceManager.getInstance().getDevices().isEmpty() )
        {
            if ( MessageBox.requestYesNo( TextManager.get( "msg.removeall" ),
                    TextManager.get( "msg.removealltitle" ) ) )
            {
                // After the devices are removed, only the start card fits, since no current device
                // remains.
                DeviceManager.getInstance().removeAllDevices();
                showPanel( CA_STARTPANEL );
            }
        }
    }
    
    private void loadPersistent()
    {
        // Both the load and save choosers use the terminal-list XML filter.
        MyFileChooser.getInstance().replaceFileFilter( null, MyFileFilter.XML_TERMINAL );
        
        if ( MyFileChooser.getInstance().showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
        {
            File fileXml = MyFileChooser.getInstance().getSelectedFile();
            
            MyLogger.getInstance().logLoadPersistent( fileXml.getName() );
            List<IntusDevice> devices = new Vector<IntusDevice>();
            FileInputStream istreamXml = null;
            InputStream istreamXsd = null;
            
            try
            {
                // The XML file is deserialised and checked against the terminallist.xsd schema
                // loaded from the classpath. Parsed devices are added to the local list.
                istreamXml = new FileInputStream( fileXml );
                istreamXsd = Resources.getStream( "/xsd/terminallist.xsd" );
                DeviceListXmlProcessor processor = new DeviceListXmlProcessor( "MainWindow.loadPersistent()", fileXml.getName() );
                processor.deserialize( devices, istreamXml, istreamXsd );
            }
            catch ( FileNotFoundException e )
            {
                // Only a missing file is caught here. The list stays empty, which leads to the
                // error message below.
                MyLogger.getInstance().logFileIOException( e );
            }
            finally
            {
                // Both streams are closed quietly, whether parsing succeeded or not.
                IOUtils.closeQuietly( istreamXml );
                IOUtils.closeQuietly( istreamXsd );
            }
            
            // Any outcome that yields no devices (missing file, no entries) shows the same
            // load-error message.
            if ( !devices.isEmpty() )
            {
                // The loaded devices are added, then a search runs with ignoreNewDevices set to
                // true.
                DeviceManager.getInstance().addDevices( devices, false );
                searchDevices( true );
            }
            else
            {
                MessageBox.showError( "msg.loadpersistentterminallisterror" );
            }
        }
    }
    
    /**
     * Save the device list to a file.
     * 
     * @return
     */
    private boolean savePersistent()
    {
        // rc starts true for an empty list, so the method returns true without opening a chooser
        // when there is nothing to save.
        boolean rc = DeviceManager.getInstance().getDevices().size() == 0;
        if ( !rc )
        {
            MyFileChooser.getInstance().replaceFileFilter( null, MyFileFilter.XML_TERMINAL );
            int option = MyFileChooser.getInstance().showSaveDialog( this );
            
            // A cancelled dialog leaves rc false but shows no error, because the finally block
            // below belongs only to the approved branch.
            if ( option == JFileChooser.APPROVE_OPTION )
            {
                File file = MyFileChooser.getInstance().getSelectedFile();
                
                FileOutputStream ostream = null;
                ByteArrayInputStream istream = null;
                
                try
                {
                    ostream = new FileOutputStream( file );
                    
                    DeviceListXmlProcessor processor = new DeviceListXmlProcessor( "MainWindow.savePersistent()", file.getName() );
                    // The whole device list is serialised into memory first and then copied to the
                    // file through a byte stream.
                    byte[] output = processor.serialize( DeviceManager.getInstance().getDevices(), null );
                    istream = new ByteArrayInputStream( output );
                                        
                    IOUtils.copy( istream, ostream );
                    
                    // Only a complete copy sets rc. An IOException or any other exception leaves
                    // it false.
                    rc = true;
                }
                catch ( IOException e )
                {
                    MyLogger.getInstance().logFileIOException( e );
                }
                catch ( Exception e )
                {
                    MyLogger.getInstance().logIllegalState( e );
                }
                finally
                {
                    IOUtils.closeQuietly( ostream );
                    IOUtils.closeQuietly( istream );
                    
                    // The error box is shown from finally, so it appears for every failed write
                    // after approval, whichever exception occurred.
                    if ( !rc )
                    {
                        MessageBox.showError( "msg.savepersistentterminallisterror" );
                    }
                }
            }
        }
        return rc;
    }
    
    /**
     * Add a device to the device list
     */
    private void addDevice()
    {
        // The DNS resolution task is queued first and the AddDevice task follows with true, the
        // value this class uses for follow-up tasks in a chain. The dialog is disposed whether or
        // not the user confirmed.
        AddDeviceDialog addDialog = new AddDeviceDialog( this );
        if ( addDialog.showDialog( this ) )
        {
            AbstractBlockingTask task = new ResolveHostAddress( "blockmsg.dnsresolve", addDialog.getAddr() );
            blockingTaskManager.queueTask( task, false );
            
            task = new AddDevice( "blockmsg.searching" );
            blockingTaskManager.queueTask( task, true );
        }
        addDialog.dispose();
    }
    
    /**
     * Returns the current used Device
     * 
     * @return
     */
    private static IntusDevice getDevice()
    {
        // The DeviceManager's current device. Callers treat null as "no single device selected".
        return DeviceManager.getInstance().getDevice();
    }
    
    /**
     * @param task
     */
    private void performDownloadTask( DownloadTask task )
    {
        // The file filter comes from the DownloadTask constant, so the chooser shows only the file
        // type expected for that task (mask, audio, logo, keyboard or firmware).
        MyFileChooser.getInstance().replaceFileFilter( null, task.filter );
        // With a current device, one file is downloaded to that device. Otherwise, with more than
        // one selected device, a DownloadPack is queued. With neither, nothing happens.
        if ( isSingleDeviceSelected() )
        {
            IntusDevice device = getDevice();
            
            // While the chooser is open, it is registered as a TCP state listener of the device's
            // connection manager. It is removed right after the dialog closes, whatever the
            // result.
            device.getConnMan().addTcpStateListener( MyFileChooser.getInstance() );
            int rc = MyFileChooser.getInstance().showOpenDialog( this );
            device.getConnMan().removeTcpStateListener( MyFileChooser.getInstance() );
            
            if ( rc == JFileChooser.APPROVE_OPTION )
            {
                FileInputStream istream = null;
                
                try
                {
                    File file = MyFileChooser.getInstance().getSelectedFile();
                    
                    // maxSize -1 means no limit. Example: maxSize 1048576 with a 2000000-byte file
                    // shows msgSizeExceeded with the limit formatted by humanReadableByteCount,
                    // and nothing is queued.
                    if ( task.maxSize != -1 && file.length() > task.maxSize )
                    {
                        MessageBox.showError( task.msgSizeExceeded,
                                new String[] { ByteHelper.humanReadableByteCount( task.maxSize, false ) } );
                    }
                    else
                    {
                        // The open stream goes to the Download task together with the file length,
                        // so this method does not close it.
                        istream = new FileInputStream( file );
                        
                        AbstractBlockingTask btask = new Download( device, task.file, file.length(), istream,
                                task.msgSuccess, task.msgSuccessReboot, task.msgFail );
                        // Single-device downloads name the status card for both card arguments of
                        // queueTask.
                        blockingTaskManager.queueTask( btask, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
                    }
                }
                catch ( FileNotFoundException e )
                {
                    MyLogger.getInstance().logFileIOException( e );
                    MessageBox.showError( task.msgFail );
                }
            }
        }
        else if ( areMultipleDevicesSelected() )
        {
            // The error map is built from a copy of the selection before the dialog opens. Pack
            // tasks queued together share this one map.
            Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
            
            DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap( new ArrayList<IntusDevice>(
                    selectedDevices ) );
            
            // Unlike the single-device branch, the chooser is not registered as a TCP listener
            // here.
            int rc = MyFileChooser.getInstance().showOpenDialog( this );
            
            if ( rc == JFileChooser.APPROVE_OPTION )
            {
                File file = MyFileChooser.getInstance().getSelectedFile();
                
                if ( task.maxSize != -1 && file.length() > task.maxSize )
                {
                    MessageBox.showError( task.msgSizeExceeded,
                            new String[] { ByteHelper.humanReadableByteCount( task.maxSize, false ) } );
                }
                else
                {
                    // The pack task receives the File itself rather than an open stream, along
                    // with its length.
                    AbstractBlockingTask btask = new DownloadPack( deviceErrorHashMap, task.file,
                            file, file.length() );
                    blockingTaskManager.queueTask( btask, false, CA_STARTPANEL, CA_STARTPANEL );
                    
                    // Only firmware uploads chain a reboot pack after the download, sharing the
                    // same error map.
                    if ( DownloadTask.FIRMWARE.equals( task ) )
                    {
                        btask = new RebootAfterFirmwareUpdatePack( deviceErrorHashMap );
                        blockingTaskManager.queueTask( btask, true, CA_STARTPANEL, CA_STARTPANEL );
                    }
                }
            }
        }
    }
    
    

    /**
     * Login all devices in the device list or a single device
     */
    private void loginDevice()
    {
        // Single-device login is a three-step chain: Connect, then EnterLoginData for the
        // credentials, then Login. The first step is queued with false and the later ones with
        // true.
        if ( isSingleDeviceSelected() )
        {
            IntusDevice device = getDevice();
            
            AbstractBlockingTask task = new Connect( device );
            blockingTaskManager.queueTask( task, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
            
            task = new EnterLoginData( device );
            blockingTaskManager.queueTask( task, true, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
            
            task = new Login( device );
            blockingTaskManager.queueTask( task, true, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
        }
        else
            if ( areMultipleDevicesSelected() )
            {
                Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
                // The multi-device variant runs the same three steps as Pack tasks over one shared
                // error map and uses the start card.
                DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap( new ArrayList<IntusDevice>(
                        selectedDevices ) );
                
                AbstractBlockingTask task = new ConnectPack( deviceErrorHashMap );
                blockingTaskManager.queueTask( task, false, CA_STARTPANEL, CA_STARTPANEL );
                
                task = new EnterLoginDataPack( deviceErrorHashMap );
                blockingTaskManager.queueTask( task, true, CA_STARTPANEL, CA_STARTPANEL );
                
                task = new LoginPack( deviceErrorHashMap );
                blockingTaskManager.queueTask( task, true, CA_STARTPANEL, CA_STARTPANEL );
            }
    }
    
    /**
     * Log off all selected devices in the device list
     */
    private void logoutDevice()
    {
        // Logout queues no blocking task: it calls disconnect directly on each selected device's
        // connection manager.
        Collection<IntusDevice> devices = DeviceManager.getInstance().getSelectedDevices();
        for ( IntusDevice d : devices )
            d.getConnMan().disconnect();
    }
    
    

    private void loginUpload()
    {
        // The fresh Template is stored in the SecurityTemplate singleton before ReadTemplateFiles
        // fills it. uploadLoginConfig and doUploadLogin later fetch the same instance from that
        // singleton.
        Template template = new Template();
        SecurityTemplate.getInstance().setTemplate(template);
        AbstractBlockingTask task = new ReadTemplateFiles( template, ReadTemplateFiles.UploadTemplateType.SECURITY );
        // The read task names the login card and the status card as its two card arguments.
        blockingTaskManager.queueTask( task, false, CA_LOGINPANEL, CA_DEVICESTATUSPANEL );
        
    }
    
    private void dataportUpload()
    {
        // Same pattern as loginUpload, but for the dataport template singleton and card.
        Template template = new Template();
        DataportTemplate.getInstance().setTemplate(template);
        AbstractBlockingTask task = new ReadTemplateFiles( template, ReadTemplateFiles.UploadTemplateType.DATAPORT );
        blockingTaskManager.queueTask( task, false, CA_DATAPORTPANEL, CA_DEVICESTATUSPANEL);
    }
    
    /**
     * Enable the configuration page for current devices
     */
    private void configDevice()
    {
        // Configuration editing is offered only for a single current device. With a
        // multi-selection this method does nothing.
        if ( isSingleDeviceSelected() )
        {
            AbstractBlockingTask task = new UploadConfiguration( getDevice(),
                    "msg.loadconfig" );
            blockingTaskManager.queueTask( task, false, CA_CONFIGPANEL, CA_DEVICESTATUSPANEL );
        }
    }
    
    
	/**
	 * Show the LBAS-Action dialog
	 */
	private void lbasDevice() {
		// virtual holds only when exactly one current device exists and it is virtual. It is used
		// solely to unlock the CRS reader configuration.
		boolean virtual = isSingleDeviceSelected() && DeviceManager.getInstance().getDevice().isVirtual();
		if (isSingleDeviceSelected() || areMultipleDevicesSelected()) {
			Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
			DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap(new ArrayList<IntusDevice>(selectedDevices));

			LBasFeature f = new LBasFeature();
			// Each LBAS action is enabled only if checkCapability reports the matching feature for
			// the selected devices.
			f.setEnable_rfwdlexecute(IntusDeviceUtils.checkCapability(selectedDevices, DeviceFeature.LBARFWDOWNLOAD));
			f.setEnable_rcardcfg(IntusDeviceUtils.checkCapability(selectedDevices, DeviceFeature.LBARCARDCONFIG));
			f.setEnable_rkeytrans(IntusDeviceUtils.checkCapability(selectedDevices, DeviceFeature.LBARKEYTRANSFER));
			f.setEnable_rparadlexecute(IntusDeviceUtils.checkCapability(selectedDevices, DeviceFeature.LBARPARADOWNLOAD));
			// Both flags are true only with more than one device: every reader is then preselected
			// and unconfigured devices are ignored by the download pack.
			boolean selectAllReaders = selectedDevices.size() > 1;
			boolean ignoreNotConfigured = selectedDevices.size() > 1;
			boolean enable_multiple = true;

			// CRS reader configuration is a single-device action, so it is disabled for a
			// multi-selection. For one device, it is enabled by the capability check or by the
			// device being virtual.
			if (selectedDevices.size() > 1) {
				f.setEnable_crsconfig(false);
			} else {
				f.setEnable_crsconfig(
						virtual || IntusDeviceUtils.checkCapability(selectedDevices, DeviceFeature.LBACRSCONFIG));
			}		

			// The dialog receives the feature flags, the "multiple" option (always enabled here)
			// and the number of selected devices.
			final LbasChooseDialog setupDialog = new LbasChooseDialog(
					IntusRemoteConf.getMainWindow(), f, enable_multiple, selectedDevices.size());
			boolean validAndOK = setupDialog.showDialog(IntusRemoteConf.getMainWindow());

			// A cancelled or invalid dialog queues nothing.
			if (validAndOK) {
				LbasActionData.LbasActions xdata = setupDialog.getData();
								
				// Every download case queues an action-specific data-entry task first and then an
				// LbasActionDownloadPack over the shared error map. crsconfig instead loads the
				// reader configuration of the current device into the CRS card.
				switch (xdata) {
				case rfwdlexecute: {
					AbstractBlockingTask task = new EnterLbasData_RfwExec(selectAllReaders);
					blockingTaskManager.queueTask(task, false);
					task = new LbasActionDownloadPack(deviceErrorHashMap, ignoreNotConfigured);
					blockingTaskManager.queueTask(task, true);					
					break;
				}
				case rcardcfg: {					
					AbstractBlockingTask task = new EnterLbasData_ParCardCfg(selectAllReaders);
					blockingTaskManager.queueTask(task, false);
					task = new LbasActionDownloadPack(deviceErrorHashMap, ignoreNotConfigured);
					blockingTaskManager.queueTask(task, true);
					break;
				}
				case rkeytrans: {					
					AbstractBlockingTask task = new EnterLbasData_KeyTrans(selectAllReaders);
					blockingTaskManager.queueTask(task, false);
					task = new LbasActionDownloadPack(deviceErrorHashMap, ignoreNotConfigured);
					blockingTaskManager.queueTask(task, true);
					break;
				}			
				case rparadlexecute: {					
					AbstractBlockingTask task = new EnterLbasData_ParDl(selectAllReaders);
					blockingTaskManager.queueTask(task, false);
					task = new LbasActionDownloadPack(deviceErrorHashMap, ignoreNotConfigured);
					blockingTaskManager.queueTask(task, true);
					break;
				}
				case multiple: {					
					// The multi-action entry task also receives the feature flags, so it can offer
					// only the capabilities that were checked above.
					AbstractBlockingTask task = new EnterLbasData_Multi(selectAllReaders, f);					
					blockingTaskManager.queueTask(task, false);
					task = new LbasActionDownloadPack(deviceErrorHashMap, ignoreNotConfigured);
					blockingTaskManager.queueTask(task, true);
					break;
				}
				case crsconfig: {
					// Uses getDevice() rather than the error map, which is consistent with
					// crsconfig being enabled only for a single device.
					AbstractBlockingTask task = new UploadReaderConfiguration(getDevice(), "msg.loadconfig");
					blockingTaskManager.queueTask(task, false, CA_CRSCONFIGPANEL, CA_DEVICESTATUSPANEL);
					break;
				}
				// Any other action value shows a "not yet" error.
				default:
					MessageBox.showError("msg.lbas.notyet");
					break;
				}
			}
		}
	}
	
	 /**
	  * All four flex operations follow the same chain on the current device: a confirm task for
	  * the specific change, FlexActionDownload to send it, WaitFlex to wait on that download, then
	  * UploadFlexConfiguration to reload the flex card with the device's new state.
	  */
	 public void flexDeviceGWServiceMode(FSMInfo fsm)
	    {
	        IntusDevice device = DeviceManager.getInstance().getDevice();
	        
	        AbstractBlockingTask task = new ConfirmLbasFlexData_GWServiceMode(fsm);
	        blockingTaskManager.queueTask( task, false );

	        
	        FlexActionDownload ftask = new FlexActionDownload( device );
	        blockingTaskManager.queueTask( ftask, true );
	        
	        // WaitFlex holds a reference to the download task so it can wait on that task's work.
	        // It is queued with true, like every later step of the chain.
	        WaitFlex wtask = new WaitFlex(device, WAITFLEX_ALL, ftask );
            blockingTaskManager.queueTask( wtask, true );
	        
	        // The reload uses the "msg.loadflex" message, whereas showFlexConfig uses
	        // "msg.loadconfig".
	        AbstractBlockingTask task2 = new UploadFlexConfiguration( device, "msg.loadflex" );
	        blockingTaskManager.queueTask( task2, true, CA_FLEXCONFIGPANEL, CA_DEVICESTATUSPANEL );
	    }
	 
	 

	 /**
	  * The confirm task receives the FSM, the offline reader and the bus port. The rest of the
	  * chain matches flexDeviceGWServiceMode.
	  */
	 public void flexDeviceBaseAdress(FSMInfo fsm, OfflineReader address, TCLBusPort port)
	    {
	        IntusDevice device = DeviceManager.getInstance().getDevice();
	        
	        AbstractBlockingTask task = new ConfirmLbasFlexData_BaseAddress(fsm, address, port);	        
	        blockingTaskManager.queueTask( task, false );

	        FlexActionDownload ftask = new FlexActionDownload( device );
	        blockingTaskManager.queueTask( ftask, true );
	        
	        WaitFlex wtask = new WaitFlex(device, WAITFLEX_ALL, ftask );
	        blockingTaskManager.queueTask( wtask, true );
	        
	        AbstractBlockingTask task2 = new UploadFlexConfiguration( device, "msg.loadflex" );
	        blockingTaskManager.queueTask( task2, true, CA_FLEXCONFIGPANEL, CA_DEVICESTATUSPANEL );
	    }
	 
	 /**
	  * Teaching passes only the FSM's serial, the target reader and the offset to the confirm
	  * task.
	  */
	 public void flexDeviceTeachKnob(FSMInfo fsm, TCLReader flexdev, int offset)
	    {
	        IntusDevice device = DeviceManager.getInstance().getDevice();
	       
	        AbstractBlockingTask task = new ConfirmLbasFlexData_Teach(fsm.getSerial(), flexdev, offset);	        
	        blockingTaskManager.queueTask( task, false );

	        FlexActionDownload ftask = new FlexActionDownload( device );
	        blockingTaskManager.queueTask( ftask, true );
	        
	        WaitFlex wtask = new WaitFlex(device, WAITFLEX_ALL, ftask );
	        blockingTaskManager.queueTask( wtask, true );
	        
	        AbstractBlockingTask task2 = new UploadFlexConfiguration( device, "msg.loadflex" );
	        blockingTaskManager.queueTask( task2, true, CA_FLEXCONFIGPANEL, CA_DEVICESTATUSPANEL );
	    }

	 /**
	  * Deletion identifies the knob only by the FSM serial and the knob serial.
	  */
	 public void flexDeviceDeleteKnob(FSMInfo fsm, KnobInfo knob)
	    {
	        IntusDevice device = DeviceManager.getInstance().getDevice();
	        
	        AbstractBlockingTask task = new ConfirmLbasFlexData_Delete(fsm.getSerial(), knob.getSerial());	        
	        blockingTaskManager.queueTask( task, false );

	        FlexActionDownload ftask = new FlexActionDownload( device );
	        blockingTaskManager.queueTask( ftask, true );
	        
	        WaitFlex wtask = new WaitFlex(device, WAITFLEX_ALL, ftask );
	        blockingTaskManager.queueTask( wtask, true );
	        
	        AbstractBlockingTask task2 = new UploadFlexConfiguration( device, "msg.loadflex" );
	        blockingTaskManager.queueTask( task2, true, CA_FLEXCONFIGPANEL, CA_DEVICESTATUSPANEL );
	    }
	 
	 
	 /**
     * Shows the flex device configuration page
     */
    private void flexDevice()
    {        
        // The flex button leads straight to loading the flex configuration. refreshFlexConfig
        // reuses this method.
        showFlexConfig();
    }
    
    
    /**
     * Remove all selected devices from the device list
     */
    private void removeDevice()
    {
        // The single-device branch is taken only when the current device has no unsaved changes. A
        // modified current device falls through to the multi-selection check, and if that fails,
        // nothing happens.
        IntusDevice device = DeviceManager.getInstance().getDevice();


        if ( device != null && !device.isModified() )
        {
            if ( MessageBox.requestYesNo( TextManager.get( "msg.remove" ), TextManager.get( "msg.removetitle" ) ) )
            {
                DeviceManager.getInstance().removeDevice( device );
                showPanel( CA_STARTPANEL );
            }
        }
        else if ( areMultipleDevicesSelected() )
            {
            // The multi-device variant asks with its own message and removes the whole selection.
            if ( MessageBox.requestYesNo( TextManager.get( "msg.removemulti" ), TextManager.get( "msg.removetitle" ) ) )
            {
                DeviceManager.getInstance().removeSelectedDevices();
                showPanel( CA_STARTPANEL );
            }
        }
    }
    
    /**
     * Commit the ongoing edit in the bindings and the focused formatted text field.
     */
    public static void commitEdit()
    {
        // Static, so panels can call it without a window reference. Pending binding edits are
        // flushed before the focused field is committed.
        Bindings.commitImmediately();
        
        // A formatted text field holds its typed text uncommitted until focus leaves it, so the
        // field that currently has focus is committed explicitly here.
        Component focusOwner = DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if ( focusOwner instanceof JFormattedTextField )
        {
            try
            {
                ( (JFormattedTextField) focusOwner ).commitEdit();
            }
            catch ( ParseException e )
            {
                // invalid input is left uncommitted
            }
        }
    }
    
    /**
     * Flow: validate the login panel, confirm the password reminder, ask to send with a message
     * that depends on whether the security template XML changed, then doUploadLogin.
     */
    public void uploadLoginConfig()
    {
        // The template is the one stored by loginUpload through the SecurityTemplate singleton.
        Template template = SecurityTemplate.getInstance().getTemplate();
        try
        {
            // Validation errors stop the upload and are shown as one message box instead.
            ValidationResult result = loginConfigPanel.validateConfiguration();
            if ( !result.hasErrors() )
            {
                // The password reminder must be confirmed here before the upload goes on. Cancel
                // ends the method with nothing sent.
                boolean confirmWarning = MessageBox.requestOkCancelOption( TextManager.get( "msg.rememberpasswords" ),
                        TextManager.get( "common.warning" ) );
                if ( confirmWarning )
                {
                    // Only template_security.xml is checked. An unchanged file still gets a
                    // prompt, with the "no changes" wording.
                    boolean sysConfigChanged = template.getXmlInfos().get(
                            "template_security.xml" ).hasChanged();
                    boolean noFileChanged = !sysConfigChanged;
                    
                    boolean userApprovedSave = false;
                    if ( noFileChanged )
                    {
                        userApprovedSave = MessageBox.requestYesNo( TextManager.get( "msg.savenochanges" ),
                                TextManager.get( "common.send" ) );
                    }
                    else
                    {
                        userApprovedSave = MessageBox.requestYesNo( TextManager.get( "msg.savechanges" ),
                                TextManager.get( "common.send" ) );
                    }
                    
                    if ( userApprovedSave )
                        doUploadLogin();
                }
            }
            else
            {
                // Validation messages are HTML-escaped, so they are unescaped before being shown
                // as plain text.
                String text = StringEscapeUtils.unescapeHtml3( result.getMessagesText() );
                MessageBox.showError( text, true );
            }
        }
        catch ( RuntimeException e )
        {
            // Runtime exceptions pass through; only checked ones (such as IOException from
            // doUploadLogin) are logged and reported as a write failure.
            throw e;
        }
        catch ( Exception e )
        {
            MyLogger.getInstance().logIllegalState( e );
            MessageBox.showError( "msg.writefailed" );
        }
    }
    
    /**
     * Same flow as uploadLoginConfig for the dataport template, but without the password reminder
     * step.
     */
    public void uploadDataportConfig()
    {
        Template template = DataportTemplate.getInstance().getTemplate();
        try
        {
            ValidationResult result = dataportConfigPanel.validateConfiguration();
            if ( !result.hasErrors() )
            {
                // Only template_dataport.xml decides which send prompt is shown.
                boolean tclConfigChanged =
                        template.getXmlInfos().get( "template_dataport.xml" ).hasChanged();
                boolean noFileChanged = !tclConfigChanged;
                
                boolean userApprovedSave = false;
                if ( noFileChanged )
                {
                    userApprovedSave = MessageBox.requestYesNo( TextManager.get( "msg.savenochanges" ),
                            TextManager.get( "common.send" ) );
                }
                else
                {
                    userApprovedSave = MessageBox.requestYesNo( TextManager.get( "msg.savechanges" ),
                            TextManager.get( "common.send" ) );
                }
                
                if ( userApprovedSave )
                    doUploadDataport();
            }
            else
            {
                String text = StringEscapeUtils.unescapeHtml3( result.getMessagesText() );
                MessageBox.showError( text, true );
            }
        }
        catch ( RuntimeException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            MyLogger.getInstance().logIllegalState( e );
            MessageBox.showError( "msg.writefailed" );
        }
    }
    
    
    /**
     * Send the changes from the configuration panel to the device(s).
     */
    public void saveDevice()
    {
        // Save path for the general configuration: commit edits, and continue only if the device
        // is marked modified. Then validate, confirm the password reminder and the send prompt,
        // and hand over to doSendKonfiguration. An unmodified device makes the method return
        // silently.
        IntusDevice device = getDevice();
        
        try
        {
            // Abgeschlossen wird die Eingabe erst beim klick auf SAVE / SEND.
            commitEdit();
            
            if ( device.isModified() )
            {
                ValidationResult result = configPanel.validateConfiguration();
                if ( !result.hasErrors() )
                {
                    // In the easy debug mode the password reminder is skipped and treated as
                    // confirmed.
                    boolean confirmWarning = false;
                    if ( !Test.isDebugModeEasyActive() )
                        confirmWarning =
                                MessageBox.requestOkCancelOption( TextManager.get( "msg.rememberpasswords" ),
                                        TextManager.get( "common.warning" ) );
                    else
                        confirmWarning = true;
                    
                    if ( confirmWarning )
                    {
                        // The "changes" wording is used when either sysconfig.xml or tclconfig.xml
                        // changed. Only when both are unchanged is the "no changes" prompt shown.
                        boolean sysConfigChanged = device.getXmlInfos().get( "/intus/sysconfig.xml" ).hasChanged();
                        boolean tclConfigChanged =
                                device.getXmlInfos().get( "/intus/tclconfig.xml" ).hasChanged();
                        boolean noFileChanged = !tclConfigChanged && !sysConfigChanged;
                        
                        boolean userApprovedSave = false;
                        if ( noFileChanged )
                            userApprovedSave =
                                    MessageBox.requestYesNo( TextManager.get( "msg.savenochanges" ),
                                            TextManager.get( "common.send" ) );
                        else
                            userApprovedSave =
                                    MessageBox.requestYesNo( TextManager.get( "msg.savechanges" ),
                                            TextManager.get( "common.send" ) );
                        
                        if ( userApprovedSave )
                            doSendKonfiguration( device );
                    }
                }
                else
                {
                    String text = StringEscapeUtils.unescapeHtml3( result.getMessagesText() );
                    MessageBox.showError( text, true );
                }
            }
        }
        catch ( RuntimeException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            MyLogger.getInstance().logIllegalState( e );
            MessageBox.showError( "msg.writefailed" );
        }
    }
    
    /**
     * Reader-configuration counterpart of saveDevice: validates the CRS panel, checks only
     * crsconfig.xml for changes and sends with doSendReaderKonfiguration. There is no password
     * reminder.
     */
    public void saveReaderConfig()
    {
        IntusDevice device = getDevice();
        
        try
        {
            // Abgeschlossen wird die Eingabe erst beim klick auf SAVE / SEND.
            commitEdit();
            
            if ( device.isModified() )
            {
                ValidationResult result = crsConfigPanel.validateConfiguration();
                if ( !result.hasErrors() )
                {
                    // The change flag only selects the prompt wording. An unchanged file can still
                    // be sent if the user agrees.
                    boolean crsConfigChanged = device.getXmlInfos().get( "/intus/crsconfig.xml" ).hasChanged();
                    boolean userApprovedSave = false;
                    if ( !crsConfigChanged )
                        userApprovedSave =
                                MessageBox.requestYesNo( TextManager.get( "msg.savenochanges" ),
                                        TextManager.get( "common.send" ) );
                    else
                        userApprovedSave =
                                MessageBox.requestYesNo( TextManager.get( "msg.savechanges" ),
                                        TextManager.get( "common.send" ) );
                    
                    if ( userApprovedSave )
                        doSendReaderKonfiguration( device );
                }
                else
                {
                    String text = StringEscapeUtils.unescapeHtml3( result.getMessagesText() );
                    MessageBox.showError( text, true );
                }
            }
        }
        catch ( RuntimeException e )
        {
            throw e;
        }
        catch ( Exception e )
        {
            MyLogger.getInstance().logIllegalState( e );
            MessageBox.showError( "msg.writefailed" );
        }
    }
    
    /**
     * Serialises the security template and downloads it as the CFG_LOGIN file, to one device or to
     * a selection.
     */
    private void doUploadLogin()
    		throws IOException {
    	Template template = SecurityTemplate.getInstance().getTemplate();
    	
    	// The panel writes its edited values into the template before the XML is cleaned and
    	// serialised. Without this step, the upload would carry the previous values.
    	loginConfigPanel.prepareConfigForSending();

    	// The cleaned document is serialised once. The same bytes serve as the single-device
    	// stream and as the pack payload, and their length is the size passed on.
    	Document sysDoc = template.getXmlInfos().get("template_security.xml").clean();
    	byte[] output = XmlProcessor.serialize(sysDoc);
    	ByteArrayInputStream istreamSysconfig = new ByteArrayInputStream(output);
    	long sysconfigSize = output.length;
    	DownloadTask task = DownloadTask.CFG_LOGIN;

    	// Any state other than a single current device takes the pack branch, including an empty
    	// selection.
    	if (isSingleDeviceSelected()) {
    		Download btask = new Download(getDevice(), task.file, sysconfigSize, istreamSysconfig, task.msgSuccess,
    				task.msgSuccessReboot, task.msgFail);
    		btask.setWithHints(DownloadWithHints.HINT_TIMEOUT_WAIT);
    		blockingTaskManager.queueTask(btask, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL);
    	} else {
    		// The multi-device download gets the byte array, and a reboot pack over the same error
    		// map follows it with the login-upload title and the success message.
    		Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
    		DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap(new ArrayList<IntusDevice>(selectedDevices));

    		DownloadPack btask = new DownloadPack(deviceErrorHashMap, task.file, output, sysconfigSize);
    		btask.setWithHints(DownloadWithHints.HINT_TIMEOUT_WAIT);
    		blockingTaskManager.queueTask(btask, false, CA_STARTPANEL, CA_STARTPANEL);

    		// The reboot pack is queued with true, after the download pack that was queued with
    		// false.
    		RebootAfterDownloadPack rebootTask = new RebootAfterDownloadPack(deviceErrorHashMap, "tt_title.loginupload",
    				task.msgSuccess);
    		blockingTaskManager.queueTask(rebootTask, true, CA_STARTPANEL, CA_STARTPANEL);
    	}

    }
    
    /**
     * Dataport counterpart of doUploadLogin. It differs in the template, the CFG_DATAPORT target
     * and the longer wait hint.
     */
    private void doUploadDataport()
            throws IOException
    {
        Template template =  DataportTemplate.getInstance().getTemplate();
        
        dataportConfigPanel.prepareConfigForSending();
        
        Document tclDoc = template.getXmlInfos().get( "template_dataport.xml" ).clean();
        byte[] output = XmlProcessor.serialize( tclDoc );
        ByteArrayInputStream istreamTclconfig = new ByteArrayInputStream( output );
        long tclconfigSize = output.length;
        DownloadTask task = DownloadTask.CFG_DATAPORT;
        // As in doUploadLogin, anything other than a single current device is treated as a
        // multi-device upload.
        if ( isSingleDeviceSelected() )
        {
            Download btask =
                             new Download( getDevice(), task.file, tclconfigSize, istreamTclconfig,
                                     task.msgSuccess, task.msgSuccessReboot, task.msgFail );
            // This download uses HINT_TIMEOUT_WAIT_LONG, while the login upload uses
            // HINT_TIMEOUT_WAIT.
            btask.setWithHints( DownloadWithHints.HINT_TIMEOUT_WAIT_LONG );
            blockingTaskManager.queueTask( btask, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
        }
        else
        {
            Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
            DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap( new ArrayList<IntusDevice>(
                    selectedDevices ) );
            
            DownloadPack btask = new DownloadPack( deviceErrorHashMap, task.file, output, tclconfigSize );
            btask.setWithHints( DownloadWithHints.HINT_TIMEOUT_WAIT_LONG );
            blockingTaskManager.queueTask( btask, false, CA_STARTPANEL, CA_STARTPANEL );
            
            RebootAfterDownloadPack rebootTask =
                    new RebootAfterDownloadPack( deviceErrorHashMap, "tt_title.dataportupload", task.msgSuccess );
            blockingTaskManager.queueTask( rebootTask, true, CA_STARTPANEL, CA_STARTPANEL );
        }
    }
    
    /**
     * Sends tclconfig.xml and sysconfig.xml to one device as two Download tasks followed by
     * WaitTCL. A shared listener counts the three outcomes and shows one final message.
     */
    private void doSendKonfiguration( IntusDevice device )
            throws IOException
    {
        // Daten als XML ...
        configPanel.prepareConfigForSending();
        
        // The modified flag is cleared and both files are dropped from the connection manager
        // before the upload starts, even though the downloads have not yet succeeded.
        device.setModified( false );
        device.getConnMan().forgetFile( "/intus/tclconfig.xml" );
        device.getConnMan().forgetFile( "/intus/sysconfig.xml" );
        
        // Non-virtual devices send the cleaned document; virtual devices send the document as it
        // is.
        Document sysDoc;
        Document tclDoc;
        if ( !device.isVirtual() )
        {
            // Die neuen XML-Dokumente uebertragen.
            sysDoc = device.getXmlInfos().get( "/intus/sysconfig.xml" ).clean();
            tclDoc = device.getXmlInfos().get( "/intus/tclconfig.xml" ).clean();
        }
        else
        {
            // Virtuelle Geraete: Dokumente ohne .clean()
            sysDoc = device.getXmlInfos().get( "/intus/sysconfig.xml" ).getDocument();
            tclDoc = device.getXmlInfos().get( "/intus/tclconfig.xml" ).getDocument();
        }
        
        // Each document is serialised to a byte array. Its length is the size given to the
        // Download, and the same bytes go to Test.logFileFromRemoteConf.
        byte[] output = XmlProcessor.serialize( sysDoc );
        ByteArrayInputStream istreamSysconfig = new ByteArrayInputStream( output );
        long sysconfigSize = output.length;
        Test.logFileFromRemoteConf( device, output, "/intus/sysconfig.xml" );
        
        output = XmlProcessor.serialize( tclDoc );
        ByteArrayInputStream istreamTclconfig = new ByteArrayInputStream( output );
        long tclconfigSize = output.length;
        Test.logFileFromRemoteConf( device, output, "/intus/tclconfig.xml" );
        
        // ... und hochladen
        final HashMap<String, AbstractBlockingTask> tasksOfFiles = new HashMap<String, AbstractBlockingTask>();
        // Three tasks report to the listener: the tcl download, the sys download and WaitTCL. The
        // final message waits for all three events.
        final int taskCount = 3;
        // One anonymous listener serves all three tasks and keeps per-file success flags. Its
        // state lives as long as these tasks do.
        BlockingTaskListener listener = new BlockingTaskListener()
        {
            private int eventCount = 0;
            
            private boolean tclConfigSucceeded = false;
            
            private boolean sysConfigSucceeded = false;
            
            private void processEvent( AbstractBlockingTask task, boolean succeeded )
            {
                // Every success or failure event counts, including the one from WaitTCL.
                ++eventCount;
                
                // The event source is matched by identity against the task stored for each file.
                // Events from WaitTCL match neither file and only increase the count.
                AbstractBlockingTask t = tasksOfFiles.get( "/intus/tclconfig.xml" );
                if ( task != null && task == t )
                    tclConfigSucceeded = succeeded;
                
                t = tasksOfFiles.get( "/intus/sysconfig.xml" );
                if ( task != null && task == t )
                    sysConfigSucceeded = succeeded;
                
                // Example: tcl succeeded, sys failed, WaitTCL done gives eventCount 3 with exactly
                // one flag true, so the XOR branch opens the partial-failure dialog with
                // sysConfigSucceeded false and tclConfigSucceeded true.
                if ( eventCount == taskCount )
                {
                    // Both files succeeded: show an info message whose key depends on whether the
                    // device is now rebooting.
                    if ( tclConfigSucceeded && sysConfigSucceeded )
                        MessageBox.showInfo( device.isRebooting() ? "msg.writesuccessreboot" : "msg.writesuccess" );
                    else if ( tclConfigSucceeded ^ sysConfigSucceeded )
                    {
                        // Exactly one file failed: the dialog receives both flags and the reboot
                        // state, so it can say which part arrived.
                        new ConfigPartialDownloadFailureDialog( MainWindow.this, sysConfigSucceeded, tclConfigSucceeded,
                                device.isRebooting() ).showDialog( MainWindow.this );
                    }
                    else
                    {
                        // Neither file succeeded: a plain write-failure error is shown.
                        MessageBox.showError( "msg.writefailed" );
                    }
                }
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void succeeded( BlockingTaskEvent e )
            {
                // The event source is the task that finished, cast back so it can be compared with
                // the stored tasks.
                processEvent( (AbstractBlockingTask) e.getSource(), true );
            }
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void failed( BlockingTaskEvent e )
            {
                processEvent( (AbstractBlockingTask) e.getSource(), false );
            }
        };
        
        // Zuerst die TCLCONFIG, danach die SYSCONFIG uebertragen.
        Download tclconfigTask =
                        new Download( device, "/intus/tclconfig.xml", tclconfigSize, istreamTclconfig, null, null,
                                null );
        // Only the tcl download is marked no-relocate. It is queued first and the sys download
        // follows it.
        tclconfigTask.setNoRelocate( true );
        tclconfigTask.addBlockingTaskListener( listener );
        // The task is stored before queueing, so the listener can find it by identity when its
        // event fires.
        tasksOfFiles.put( "/intus/tclconfig.xml", tclconfigTask );
        blockingTaskManager.queueTask( tclconfigTask, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
        
        Download sysconfigTask =
                         new Download( device, "/intus/sysconfig.xml", sysconfigSize, istreamSysconfig, null,
                                 null, null );
        // Only the sysconfig download carries the HINT_TIMEOUT_WAIT hint.
        sysconfigTask.setWithHints( DownloadWithHints.HINT_TIMEOUT_WAIT );
        sysconfigTask.addBlockingTaskListener( listener );
        tasksOfFiles.put( "/intus/sysconfig.xml", sysconfigTask );
        blockingTaskManager.queueTask( sysconfigTask, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
        
        // WaitTCL runs after both downloads and supplies the third event the listener waits for.
        WaitTCL wtask = new WaitTCL( device );
        wtask.addBlockingTaskListener( listener );
        blockingTaskManager.queueTask( wtask, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
    }
    
    /**
     * Sends the reader configuration not as a file download but as an LBAS action whose data is
     * the crsconfig XML encoded in Base64.
     */
    private void doSendReaderKonfiguration( IntusDevice device )
            throws IOException
    {
        // Daten als XML ...
        Readers r = crsConfigPanel.prepareConfigForSending();
        
        // As in doSendKonfiguration, the modified flag is cleared and the file is dropped before
        // sending.
        device.setModified( false );
        device.getConnMan().forgetFile( "/intus/crsconfig.xml" );
        
        // Cleaned document for real devices, the plain document for virtual ones.
        Document crsDoc;
        if ( !device.isVirtual() )
            crsDoc = device.getXmlInfos().get( "/intus/crsconfig.xml" ).clean();
        else
            crsDoc = device.getXmlInfos().get( "/intus/crsconfig.xml" ).getDocument();
        
        byte[] output = XmlProcessor.serialize( crsDoc );

        Test.logFileFromRemoteConf( device, output, "/intus/crsconfig.xml" );
        
        // ... als Base64-Inhalt einer LBAS-Aktion senden
        List<Action> action = new ArrayList<Action>();
        // One "crsexecute" action carries the reader selection returned by prepareConfigForSending
        // and the Base64 XML. It is wrapped in an LBusAction with version "1.1".
        Action a = new Action();
        a.setCommand( "crsexecute" );
        a.setDescription( TextManager.get( "lbas.desc.crsexecute" ) );
        a.setReaders( r );
        Data d = new Data();
        // The serialised bytes are Base64-encoded into a string so they fit the text content of
        // the Data element.
        String base64String = Base64.toBase64String( output );
        d.setContent( base64String );
        a.setData( d );
        action.add( a );
        LBusAction lbdata = new LBusAction();
        lbdata.setVersion( "1.1" );
        lbdata.setAction( action );
        
        Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
        // The pack targets the current selection. ignoreNotConfigured is false, and the prepared
        // action data is set directly, so no data-entry task is needed.
        DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap( new ArrayList<IntusDevice>( selectedDevices ) );
        LbasActionDownloadPack task = new LbasActionDownloadPack( deviceErrorHashMap, false );
        task.setActionData( lbdata );
        blockingTaskManager.queueTask( task, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
    }
    
    /**
     * Reset (advanced) or reboot the devices.
     */
    private void reset()
    {
        // A single device gets a reset dialog limited by its own auth level, and Reset is chained
        // with WaitTCL. A multi-selection uses the lowest common auth level and one ResetPack.
        if ( isSingleDeviceSelected() )
        {
            IntusDevice device = getDevice();
            
            LoginData.User authLevel = device.getAuthLevel();
            
            // Clearing credentials is offered when the device supports 802.1X, WLAN or a
            // credentials reset.
            boolean enableCredentialsClear =
                                             device.getFeatures().isIeee8021xCapable()
                                                     || device.getFeatures().isWlanCapable()
                                                     || device.getFeatures().isResetCredentialsCapable();
            
            ResetDialog resetDialog = new ResetDialog( this, authLevel, enableCredentialsClear );
            // The dialog listens to the device's TCP state only while it is shown and is
            // unregistered right after it closes.
            device.getConnMan().addTcpStateListener( resetDialog );
            
            boolean resetDevice = resetDialog.showDialog( this );
            
            device.getConnMan().removeTcpStateListener( resetDialog );
            resetDialog.dispose();
            // The reset data is read from the dialog after dispose(); the dialog object is still
            // usable for that.
            if ( resetDevice )
            {
                ResetData resetData = resetDialog.getResetData();
                AbstractBlockingTask task = new Reset( device, resetData, "common.reset" );
                blockingTaskManager.queueTask( task, false, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
                
                WaitTCL wtask = new WaitTCL( device );
                blockingTaskManager.queueTask( wtask, true, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
            }
        }
        else if ( areMultipleDevicesSelected() )
        {
            Collection<IntusDevice> devices = DeviceManager.getInstance().getSelectedDevices();
            
            DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap( new ArrayList<IntusDevice>( devices ) );
            
            // The dialog receives the lowest auth level shared by all selected devices.
            User minimalCommonAuthLevel = IntusDeviceUtils.getMinimalCommonAuthLevel( devices );
            boolean allCredentialsClear = true;
            // Credential clearing must be possible on every device. Example: three devices where
            // one supports none of the three features gives false, so the option is not offered.
            for ( IntusDevice device : devices )
            {
                boolean enableCredentialsClear =
                                                 device.getFeatures().isIeee8021xCapable()
                                                         || device.getFeatures().isWlanCapable()
                                                         || device.getFeatures().isResetCredentialsCapable();
                allCredentialsClear = ( allCredentialsClear && enableCredentialsClear );
            }
            ResetDialog resetDialog = new ResetDialog( this, minimalCommonAuthLevel, allCredentialsClear );
            boolean resetDevice = resetDialog.showDialog( this );
            
            resetDialog.dispose();
            if ( resetDevice )
            {
                ResetData resetData = resetDialog.getResetData();
                // For several devices no WaitTCL follows the reset pack.
                AbstractBlockingTask task = new ResetPack( deviceErrorHashMap, resetData );
                blockingTaskManager.queueTask( task, false, CA_STARTPANEL, CA_STARTPANEL );
            }
        }
    }

    
    /**
     * Change the IP setup of the selected device.
     */
    private void ipSetupDevice()
    {
        // IP setup exists only for a single current device: a data-entry task followed by IpSetup.
        if ( isSingleDeviceSelected() )
        {
            IntusDevice device = getDevice();

            // Neue Daten enter'n lassen
            AbstractBlockingTask task = new EnterIpSetupData( device );
            blockingTaskManager.queueTask( task, false );
            
            task = new IpSetup( device );
            blockingTaskManager.queueTask( task, true );
        }
    }
    
    
    /**
     * Request the dataport and connect to the TCL port of the device.
     */
    private void tclDevice()
    {
        // The dataport request is queued first; the TCL connection follows it as a chained task.
        // Both are single-device only.
        if ( isSingleDeviceSelected() )
        {
            IntusDevice device = getDevice();
            
            AbstractBlockingTask task = new DataportRequest( device );
            blockingTaskManager.queueTask( task, false );
            
            task = new ConnectTcl( device );
            blockingTaskManager.queueTask( task, true );
        }
    }
    
    
    /**
     * Shows the flex configuration page
     */
    private void showFlexConfig()
    {
        // Loads the flex configuration of the current device into the flex card, with the status
        // card as the second card argument.
        IntusDevice device = getDevice();
        
        AbstractBlockingTask task = new UploadFlexConfiguration( device, "msg.loadconfig" );
        blockingTaskManager.queueTask( task, false, CA_FLEXCONFIGPANEL, CA_DEVICESTATUSPANEL );
    }    
    
    
    /**
     * Display the exit dialog. Used to ask the user for closing the Application.
     * 
     * @return
     */
    private static boolean showExitDialog()
    {
        // Exit is allowed without asking when there is no current device or it has no unsaved
        // changes. Only a modified device leads to the yes/no question.
        boolean canExit = getDevice() == null || !getDevice().isModified();
        canExit =
                  canExit
                          || MessageBox.requestYesNo( TextManager.get( "msg.terminalmodified" ),
                                  TextManager.get( "common.warning" ) );
        
        return canExit;
    }
    
    private void initializeMainPanel()
    {
        // The tree keeps at least 200x200 pixels when the divider is dragged.
        deviceTreeScrollPane.setMinimumSize( new Dimension( 200, 200 ) );
        // A proportional divider location only takes effect once the split pane has a size, which
        // is why this runs from windowOpened and not in the constructor.
        splitPane.setDividerLocation( 0.33 );
        splitPane.setDividerSize( 5 );
        splitPane.setResizeWeight( 0.33 );
        splitPane.setContinuousLayout( true );
        // Initial keyboard focus goes to the tree, so the global key handler and tree navigation
        // work at once.
        tree.requestFocusInWindow();
    }
    
    public void showStartPanel()
    {
        showPanel( CA_STARTPANEL );
    }
    
    public void showStatusPanel()
    {
        showPanel( CA_DEVICESTATUSPANEL );
    }
    
    public void showTclPanel()
    {
        showPanel( CA_TCLPANEL );
    }

    public void showSysinfoDevicePanel()
    {
        showPanel( CA_SYSINFODEVICEPANEL );
    }
    
    public void showConfigPanel()
    {
        showPanel( CA_CONFIGPANEL );
    }
    
    /**
     * Shows the specified panel.
     * 
     * @param panelName
     *            the name of the panel
     */
    void showPanel( String panelName )
    {
        // Switches the visible card by key; a key that was never added leaves the current card
        // shown.
        CardLayout cl = (CardLayout) cardPanel.getLayout();
        cl.show( cardPanel, panelName );
        
        // Button rules depend on which card isShowing, so every card switch must refresh them.
        refreshButtonState();
    }
    
    /**
     * Disables the application with the provided message.
     * 
     * @param message
     *            the message to display
     */
    public void disable( String message )
    {
        // The message is set first, so the glass pane shows it once setEnabled(false) makes it
        // visible.
        glassPanel.setMessage( message );
        setEnabled( false );
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled( boolean b )
    {
        // The glass pane is visible exactly while the window is disabled. This override does not
        // call super.setEnabled.
        glassPanel.setVisible( !b );
        if ( b )
        {
            // Re-enabling returns focus to the tree and resets the glass message to the default
            // key for the next time it is shown.
            tree.requestFocusInWindow();
            glassPanel.setMessage( "blockmsg.default" );
        }
        refreshButtonState();
    }
    
    private static boolean isSingleDeviceSelected()
    {
        // "Single" means that DeviceManager has a current device; the size of the selection is not
        // checked.
        return ( getDevice() != null );
    }
    
    private static boolean areMultipleDevicesSelected()
    {
        // More than one selected device. One selected device without a current device counts as
        // neither single nor multiple.
        return ( DeviceManager.getInstance().getSelectedDevices().size() > 1 );
    }
    
    private void refreshButtonState()
    {
        // Both the ribbon-task buttons and the list and taskbar buttons are recalculated.
        refreshRibbonTaskButtonState();
        refreshTaskbarButtonState();
    }
    
    private void refreshRibbonTaskButtonState()
    {
        // Schritt 1: Daten ermitteln
        boolean alldevicesUp = false;
        // Step 1 gathers state from the current device, or from all selected devices otherwise.
        // Step 2 derives the shared checks, and steps 3 and 4 enable each button from them.
        boolean multipleSelection = areMultipleDevicesSelected();

        IntusDevice device = getDevice();
        boolean virtual = false;
        boolean broadcastOnly = false;
        boolean setupXAny = false;
        boolean setup1Minimum = false;
        boolean setup2Minimum = false;
        boolean setup3Minimum = false;
        boolean rebooting = false;
        boolean maskCapable = false;
        boolean keyboardCapable = false;
        boolean soundCapable = false;
        boolean logoPngCapable = false;
        boolean flexCapable = false;
        boolean lbasAnyCapable = false; 
        boolean templateSecurityCapable = false;
        boolean templateDataportCapable = false;
        boolean loginDefault = false;
        
        // With a current device, all flags come from that device and its features. Virtual devices
        // count as flex-, LBAS- and template-capable.
        boolean singleSelection = isSingleDeviceSelected();
        if ( singleSelection )
        {
            alldevicesUp = device.isUp();
            broadcastOnly = device.isBroadcastOnly();
            rebooting = device.isRebooting();
            
            User authLevel = device.getAuthLevel();
            // Each setupN flag holds when the device's level is SETUP_N or beyond in User's
            // natural order. A level at or beyond SETUP2 but before SETUP3 sets setup1 and setup2
            // and leaves setup3 false.
            setup1Minimum = ( User.SETUP1.compareTo( authLevel ) <= 0 );
            setup2Minimum = ( User.SETUP2.compareTo( authLevel ) <= 0 );
            setup3Minimum = ( User.SETUP3.compareTo( authLevel ) <= 0 );
            // setupXAny is true when at least one of the three levels is reached.
            setupXAny = setup1Minimum | setup2Minimum | setup3Minimum;
            
            virtual = device.isVirtual();
            
            maskCapable = device.getFeatures().isMaskCapable();
            keyboardCapable = device.getFeatures().isKeyboardCapable();
            soundCapable = device.getFeatures().isSoundCapable();
            logoPngCapable = device.getFeatures().isLogoPngCapable();
            // Flex and LBAS buttons treat a virtual device as capable regardless of its reported
            // features.
            flexCapable = virtual || device.getFeatures().isLbaFlexConfigCapable();
            lbasAnyCapable = virtual || device.getFeatures().isLbaAnyCapable();
            
            templateSecurityCapable = virtual || device.getFeatures().isTemplateSecurityCapable();
            templateDataportCapable = virtual || device.getFeatures().isTemplateDataportCapable();
            // Virtual devices never count as being in commissioning state; this flag later blocks
            // the dataport upload.
            loginDefault = !virtual && device.isStateForCommissioning();
        }
        else
        {
            // Without a current device, the flags are merged over the selection: "up" is AND-ed,
            // while virtual, broadcast-only, rebooting, authenticated and commissioning are OR-ed.
            // With no selection the loop does not run, so alldevicesUp stays true and the panel
            // and capability checks decide.
            Collection<IntusDevice> devices = DeviceManager.getInstance().getSelectedDevices();
            alldevicesUp = true;
            boolean virtualDevice = false;
            boolean broadcastOnlyDevice = false;
            boolean rebootingDevice = false;
            boolean someDevicesLoginDefault = false;
            for ( IntusDevice d : devices )
            {
                alldevicesUp &= d.isUp();
                virtualDevice |= d.isVirtual();
                broadcastOnlyDevice |= d.isBroadcastOnly();
                rebootingDevice |= d.isRebooting();
                // setupXAny here only means that some device is not UNAUTHENTICATED, which is used
                // for the multi-device logout.
                setupXAny |= !User.UNAUTHENTICATED.equals( d.getAuthLevel() );
                someDevicesLoginDefault |= !d.isVirtual() && d.isStateForCommissioning();
            }
            
            virtual = virtualDevice;
            broadcastOnly = broadcastOnlyDevice;
            rebooting = rebootingDevice;
            loginDefault = someDevicesLoginDefault;
            // The thresholds for several devices come from the lowest auth level they share.
            User minimalCommonAuthLevel = IntusDeviceUtils.getMinimalCommonAuthLevel( devices );
            setup1Minimum = ( User.SETUP1.compareTo( minimalCommonAuthLevel ) <= 0 );
            setup2Minimum = ( User.SETUP2.compareTo( minimalCommonAuthLevel ) <= 0 );
            setup3Minimum = ( User.SETUP3.compareTo( minimalCommonAuthLevel ) <= 0 );
            
            // Feature flags for several devices come from checkCapability over the whole
            // selection.
            maskCapable = IntusDeviceUtils.checkCapability( devices, DeviceFeature.MASK );
            keyboardCapable = IntusDeviceUtils.checkCapability( devices, DeviceFeature.KEYBOARD );
            soundCapable = IntusDeviceUtils.checkCapability( devices, DeviceFeature.SOUND );
            logoPngCapable = IntusDeviceUtils.checkCapability( devices, DeviceFeature.LOGO_PNG );
            
            templateSecurityCapable = IntusDeviceUtils.checkCapability( devices, DeviceFeature.TEMPLATESECURITY );
			templateDataportCapable = IntusDeviceUtils.checkCapability(devices, DeviceFeature.TEMPLATEDATAPORT);
			
			boolean  enable_rfwdlexecute = IntusDeviceUtils.checkCapability(devices, DeviceFeature.LBARFWDOWNLOAD);
			boolean  enable_rcardcfg = IntusDeviceUtils.checkCapability(devices, DeviceFeature.LBARCARDCONFIG);
			boolean  enable_rkeytrans = IntusDeviceUtils.checkCapability(devices, DeviceFeature.LBARKEYTRANSFER);
			boolean  enable_rparadlexecute = IntusDeviceUtils.checkCapability(devices, DeviceFeature.LBARPARADOWNLOAD);
			
			// LBAS counts as available when any one of the four reader actions passes the
			// capability check.
			lbasAnyCapable = enable_rfwdlexecute || enable_rcardcfg || enable_rkeytrans || enable_rparadlexecute;
            flexCapable = false; // Flex bei Mehrfachauswahl nicht verfuegbar
        }
        // Schritt 2: Berechnungen auf Basis
        boolean panelCheck =
                             deviceStatusPanel.isShowing()
                                     || ( startPanel.isShowing() && multipleSelection );
        // upCheck: every considered device is up, none is broadcast-only and none is rebooting.
        // Each loginCheckN adds the matching auth threshold.
        boolean upCheck = ( alldevicesUp && !broadcastOnly && !rebooting );
        // panelCheck holds on the status card, or on the start card with a multi-selection, which
        // is where the multi-device actions apply.
        boolean loginCheck1 = upCheck && setup1Minimum;
        boolean loginCheck2 = upCheck && setup2Minimum;
        boolean loginCheck3 = upCheck && setup3Minimum;
        // Schritt 3: Rahmenbedingungen ohne Feature- und Status-Abfragen
        statusButton.setEnabled( singleSelection && ( virtual || upCheck )
                && deviceStatusPanel.isShowing() );
        // Login stays available until the SETUP3 level is reached, so a lower level can log in
        // again at a higher one.
        loginButton.setEnabled( upCheck && !setup3Minimum && panelCheck );
        // Logout: a single device needs SETUP1 on the status card; several devices need any
        // authenticated device while the start card shows.
        logoutButton.setEnabled( ( loginCheck1 && deviceStatusPanel.isShowing() )
                || setupXAny && startPanel.isShowing() && multipleSelection );
        tclButton.setEnabled( singleSelection && upCheck && deviceStatusPanel.isShowing() );
        // Reboot needs SETUP1 and either the status card with a single device or any
        // multi-selection, whichever card is shown.
        rebootButton.setEnabled( ( singleSelection && deviceStatusPanel.isShowing() || multipleSelection ) && loginCheck1 );
        
        // Login-template upload needs SETUP3 or a virtual device, plus security-template
        // capability.
        loginUploadButton.setEnabled((virtual || loginCheck3) && panelCheck && templateSecurityCapable  );
        // Dataport upload has the same rule for the dataport template and is also blocked while
        // any considered non-virtual device is in commissioning state.
        dataportUploadButton.setEnabled( ( virtual || loginCheck3 ) && panelCheck && templateDataportCapable && !loginDefault );
        // Configuration requires a single device that is virtual or at SETUP1, with the status
        // card showing.
        configButton.setEnabled( singleSelection && ( virtual || loginCheck1 ) && deviceStatusPanel.isShowing() );
        // Remove only requires no rebooting device and the panel check, regardless of login state.
        removeButton.setEnabled( !rebooting && panelCheck );
        fwUpdateButton.setEnabled( loginCheck2 && panelCheck );
        
        // Schritt 4: Rahmenbedingungen mit Feature- und Status-Abfragen
        maskButton.setEnabled( loginCheck2 && panelCheck && maskCapable );
        audioButton.setEnabled( loginCheck2 && panelCheck && soundCapable );        
        logoButton.setEnabled( loginCheck2 && panelCheck && logoPngCapable );
        keyboardButton.setEnabled( loginCheck2 && panelCheck && keyboardCapable );
        // IP setup is for a single, up, broadcast-only, non-rebooting device on the status card;
        // the PCS debug mode bypasses the device conditions.
        ipSetupButton.setEnabled( singleSelection && ( Test.isDebugPcsModeActive() || alldevicesUp && broadcastOnly && !rebooting ) && deviceStatusPanel.isShowing() );
        // LBAS and flex need SETUP2 or a virtual device. flexCapable is always false for a
        // multi-selection, which keeps the flex button off.
        lbasButton.setEnabled( ( virtual || loginCheck2 ) && panelCheck && lbasAnyCapable );
        flexButton.setEnabled( ( virtual || loginCheck2 ) && panelCheck && flexCapable );
    }

    private void refreshTaskbarButtonState()
    {
        // Card visibility is read once and used by the rules for "remove all" and the language
        // entry below.
        boolean showingStatusPanel = deviceStatusPanel.isShowing();
        // isEnabled() is the frame's own enabled state, which gates all list actions.
        boolean enabled = isEnabled();
        boolean listNotEmpty = !DeviceManager.getInstance().getDevices().isEmpty();
        boolean showingStartPanel = startPanel.isShowing();
        boolean showingSysinfoDevicePanel = sysinfoDevicePanel.isShowing();

        searchButton.setEnabled( enabled );
        searchButtonBig.setEnabled( enabled );
        
        addButton.setEnabled( enabled );
        addButtonBig.setEnabled( enabled );
        
        loadPersistentButton.setEnabled( enabled );
        loadPersistentButtonBig.setEnabled( enabled );
        
        // Save needs a non-empty list. The big button copies the small one's state, so the pair
        // cannot drift apart.
        savePersistentButton.setEnabled( enabled && listNotEmpty );
        savePersistentButtonBig.setEnabled( savePersistentButton.isEnabled() );

        // "Remove all" and the language switch are only offered on the status, start and
        // system-info cards.
        removeAllButton.setEnabled( enabled && listNotEmpty && ( showingStatusPanel || showingStartPanel || showingSysinfoDevicePanel ) );
        removeAllButtonBig.setEnabled( removeAllButton.isEnabled() );
        
        appmenuLanguage.setEnabled( enabled && ( showingStatusPanel || showingStartPanel || showingSysinfoDevicePanel ) );
    }
    
    /**
     * Displays information about the lost connection of a device and frees blocked UI elements. If
     * the displayed device is not the affected one, nothing will be displayed.
     * 
     * @param serial
     *            the affected device
     * @param msg
     *            the key of the message
     * @param info
     *            indicates an information or error message
     */
    private void connectionLost( String serial, String msg, boolean info )
    {
        // Messages are shown only if the lost connection belongs to the current device. Events for
        // other selected devices are ignored, so no dialog appears for a device the user is not
        // viewing.
        if ( isSingleDeviceSelected() && serial.equals( getDevice().getSerial() ) )
        {
            if ( info )
                MessageBox.showInfo( msg );
            else
                MessageBox.showError( msg );
            // After the message the status card is shown, which also refreshes the buttons for the
            // lost connection.
            showPanel( CA_DEVICESTATUSPANEL );
        }
    }
    
    /**
     * {@inheritDoc}
     * 
     * @see de.solmevex.remoteconf.tcp.TcpStateListener#tcpConnectionlost(de.solmevex.remoteconf.tcp.TcpConnectionEvent)
     */
    @Override
    public void tcpConnectionlost( TcpConnectionEvent e )
    {
        // Only events whose source is a ConnectionManager are handled, because the serial is read
        // from that manager.
        if ( e.getSource() instanceof ConnectionManager )
        {
            ConnectionManager cman = (ConnectionManager) e.getSource();
            
            String msg = null;
            boolean info = false;
            // The event's cause is compared as a Class object. A netconfig change and a scheduled
            // reboot give info hints; any other cause is reported as an error.
            if ( NetconfigChangedException.class.equals( e.getCause() ) )
            {
                msg = "msg.hintnetconfichanged";
                info = true;
            }
            else if ( RebootScheduledException.class.equals( e.getCause() ) )
            {
                msg = "msg.hintrebootscheduled";
                info = true;
            }
            else
                msg = "msg.connectionlost";
            
            // Passes the serial of the manager that lost the connection, the message key and the
            // info flag.
            connectionLost( cman.getSerial(), msg, info );
        }
    }
    
    private void saveWindowBounds()
    {
        // The on-screen position and current size are stored, even when the frame is maximized.
        // The maximized bit is saved separately.
        Point windowTopLeftCorner = getLocationOnScreen();
        Dimension windowSize = getSize();
        // Both maximized bits must be set. Example: MAXIMIZED_HORIZ alone (4) AND-ed with
        // MAXIMIZED_BOTH (6) gives 4, not 6, so the state is saved as not maximized.
        boolean maximized = ( getExtendedState() & JFrame.MAXIMIZED_BOTH ) == JFrame.MAXIMIZED_BOTH;
        SettingsManager.getInstance().setWindowBounds(
                new Rectangle( windowTopLeftCorner.x, windowTopLeftCorner.y, windowSize.width,
                        windowSize.height ) );
        SettingsManager.getInstance().setWindowMaximizedState( maximized );
    }
    
    /**
     * Handles the frame lifecycle: divider layout on open, a confirmed dispose on close, and
     * application exit once the frame is closed.
     */
    private final class WindowEventHandler extends WindowAdapter
    {
        /**
         * {@inheritDoc}
         * 
         * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
         */
        @Override
        public void windowOpened( WindowEvent e )
        {
            // The first point where the split pane has a real size, as initializeMainPanel needs.
            initializeMainPanel();
        }
        
        /**
         * Trigger at window closing. Dispose the window when the confirmation is valid
         * 
         * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
         */
        @Override
        public void windowClosing( WindowEvent e )
        {
            // Bounds are saved before the confirmation, so they are stored even if the user
            // cancels the exit.
            saveWindowBounds();
            
            // The frame is kept visible, so a confirmation dialog has a shown owner and a cancel
            // leaves the window as it was.
            setVisible( true );
            // The easy debug mode skips the question. dispose() then triggers windowClosed, which
            // exits.
            if ( Test.isDebugModeEasyActive() || showExitDialog() )
                dispose();
        }
        
        /**
         * @param e
         *            windowClosed
         * @see java.awt.event.WindowAdapter#windowClosed(java.awt.event.WindowEvent)
         */
        @Override
        public void windowClosed( WindowEvent e )
        {
            // Reached only after dispose(); prepareRestart hides the frame without disposing it,
            // so it does not end up here.
            IntusRemoteConf.exit();
        }
    }
    
    private void showStatusPage()
    {
        // false marks a first load, whereas refreshStatusPage passes true.
        AbstractBlockingTask task = new LoadStatusPage( getDevice(), false );
        blockingTaskManager.queueTask( task, false, CA_STATUSPAGEPANEL, CA_DEVICESTATUSPANEL );
    }
    
    
    public void refreshFlexConfig()
    {
        // The status card is shown first, then the flex configuration is loaded again into the
        // flex card.
        showStatusPanel();
        flexDevice();
    }
    
    public void refreshStatusPage()
    {
        showStatusPanel();
        // A refresh shows the status card before reloading and passes true to LoadStatusPage.
        AbstractBlockingTask task = new LoadStatusPage( getDevice(), true );
        blockingTaskManager.queueTask( task, false, CA_STATUSPAGEPANEL, CA_DEVICESTATUSPANEL );
    }
    
    public void backToStatusPage()
    {
        // Returns from a sub-page to the status page card that is already loaded, without fetching
        // it again.
        showPanel( CA_STATUSPAGEPANEL );
    }
   
    public void loadStatusSubPage( String path )
    {
        // The sub-page for the given path is loaded; the status page card is the second card
        // argument, so the loaded status page is where it can return to.
        AbstractBlockingTask task = new LoadStatusPageSub( getDevice(), path );
        blockingTaskManager.queueTask( task, false, CA_STATUSPAGESUBPANEL, CA_STATUSPAGEPANEL);
    }
    
    public void refreshStatusSubPage( String path )
    {
        // Like loadStatusSubPage, but the status card is shown first.
        showStatusPanel();
        AbstractBlockingTask task = new LoadStatusPageSub( getDevice(), path );
        blockingTaskManager.queueTask( task, false, CA_STATUSPAGESUBPANEL, CA_STATUSPAGEPANEL );
    }
    
    /**
     * Disposed the window and unlocked all remaining blocking tasks.
     */
    public void prepareRestart()
    {
        // Bounds are saved before hiding. Pending blocking tasks are interrupted so nothing stays
        // blocked, and the frame is only hidden, not disposed.
        saveWindowBounds();
        
        blockingTaskManager.interrupt();
        setVisible( false );
    }
    
    /**
     * This class is used to respond to key events of some keys and key combinations to enable some
     * mnemonics as shortcuts for different actions.
     */
    private final class KeyEventHandler extends KeyAdapter
    {
        /**
         * triggered when a key is released
         * 
         * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
         */
        @Override
        public void keyReleased( KeyEvent e )
        {
            // Function-key shortcuts react on key release and act only while the debug mode is
            // active.
            int code = e.getKeyCode();
            
            switch ( code )
            {
            case KeyEvent.VK_F1:
                if ( Test.isDebugModeActive() )
                {
                    ;
                }
                break;
            case KeyEvent.VK_F3:
                // Function 3 about
                if ( Test.isDebugModeActive() )
                {
                    AboutDialog dlg = new AboutDialog( MainWindow.this );
                    dlg.showDialog( MainWindow.this );
                }
                break;
            case KeyEvent.VK_F5:
                if ( Test.isDebugModeActive() )
                {
                    ;
                }
                break;
            case KeyEvent.VK_F8:
                // Function 8 scan
                if ( Test.isDebugModeActive() )
                {
                    // F8 starts the same search as the search button, without ignoring new
                    // devices.
                    searchDevices( false );
                }
                break;
            case KeyEvent.VK_F9:
                // Function 9 add, login
                if ( Test.isDebugModeActive() )
                {
                    // F9 first searches when nothing is selected. It then logs in with fixed
                    // SETUP3 login data instead of asking the user, using the single-device chain
                    // or the pack chain for a selection.
                    if ( !areMultipleDevicesSelected() && !isSingleDeviceSelected() )
                        searchDevices( false );
                    if ( isSingleDeviceSelected() )
                    {
                        IntusDevice device = getDevice();
                        
                        AbstractBlockingTask task = new Connect( device );
                        blockingTaskManager.queueTask( task, false, CA_DEVICESTATUSPANEL,
                                CA_DEVICESTATUSPANEL );
                        
                        // The entry task gets a prepared LoginData, so no credentials dialog is
                        // needed.
                        task = new EnterLoginData( device, new LoginData( User.SETUP3, 0, "CHANGE_ME".toCharArray() ) );
                        blockingTaskManager.queueTask( task, true, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
                        
                        task = new Login( device );
                        blockingTaskManager.queueTask( task, true, CA_DEVICESTATUSPANEL, CA_DEVICESTATUSPANEL );
                    }
                    else
                        if ( areMultipleDevicesSelected() )
                    {
                        Collection<IntusDevice> selectedDevices = DeviceManager.getInstance().getSelectedDevices();
                        
                        // Multi-device variant with the same fixed login data, on the start card.
                        DeviceErrorHashMap deviceErrorHashMap = new DeviceErrorHashMap(
                                new ArrayList<IntusDevice>( selectedDevices ) );
                        
                        AbstractBlockingTask task = new ConnectPack( deviceErrorHashMap );
                        blockingTaskManager.queueTask( task, false, CA_STARTPANEL, CA_STARTPANEL );
                        
                        task =
                                new EnterLoginDataPack( deviceErrorHashMap, new LoginData( User.SETUP3, 0,
                                        "CHANGE_ME".toCharArray() ) );
                        blockingTaskManager.queueTask( task, true, CA_STARTPANEL, CA_STARTPANEL );
                        
                        task = new LoginPack( deviceErrorHashMap );
                        blockingTaskManager.queueTask( task, true, CA_STARTPANEL, CA_STARTPANEL );
                    }
                    
                }
                break;
            case KeyEvent.VK_F10:
                // Function 10 configure
                if ( Test.isDebugModeActive() )
                {
                    // F10 is the same as the config button for a single device.
                    configDevice();
                }
                break;
            case KeyEvent.VK_F11:
                // Function 11: dreimal nach unten, dann F10
                if ( Test.isDebugModeActive() )
                {
                    int MAX_REPEATS = 3;
                    
                    // F11 sends Down three times and then F10, which moves the tree selection and
                    // then triggers the F10 branch above.
                    MyRobot rob = new MyRobot();
                    for ( int i = 0; i < MAX_REPEATS; i++ )
                        rob.pressKey( KeyEvent.VK_DOWN ); // 0x28
                    rob.pressKey( 121 ); // KeyEvent.VK_F10
                }
                break;
            default:
            }
        }
        
        /**
         * triggered when a key is typed
         * 
         * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
         */
        @Override
        public void keyTyped( KeyEvent e )
        {
            // keyTyped receives a char, which is compared with the numeric value of VK_DELETE.
            char ch = e.getKeyChar();
            // Only the four masked modifiers are kept; other bits such as mouse buttons do not
            // block the shortcut.
            int mod = ( e.getModifiersEx() & KEY_MOD_MASK );
            
            switch ( ch )
            {
            // Delete removes devices only when the tree has focus, no modifier is held and the
            // tree has a selection.
            case KeyEvent.VK_DELETE:
                // DELETE ohne Modifier im Baum
                if ( tree.isFocusOwner() && mod == 0 && !tree.isSelectionEmpty() )
                    removeDevice();
                break;
            
            default:
            }
        }
    }

    /**
     * Reagiert auf die Änderungen in der Gerätemenge an sich.
     * 
     * @see {@link #propertyChangeHandler}
     */
    private final class DeviceChangeHandler extends DeviceManagerAdapter
    {
        /** Reagiert speziell auf die Änderungen in den Geräten selbst. */
        private final PropertyChangeListener propertyChangeHandler = new DevicePropertyChangeHandler();
        
        /**
         * {@inheritDoc}
         * 
         * @see de.solmevex.remoteconf.DeviceManagerListener#deviceSelectionChanged(java.util.Set,
         *      java.util.Set, int)
         */
        @Override
        public void deviceSelectionChanged( Set<IntusDevice> addedDevices, Set<IntusDevice> removedDevices,
                int selectionCount )
        {
            // Deselected devices lose both listeners, so property or TCP events from devices no
            // longer selected do not reach this window.
            for ( IntusDevice remvedDevice : removedDevices )
            {
                remvedDevice.removePropertyChangeListener( propertyChangeHandler );
                remvedDevice.getConnMan().removeTcpStateListener( MainWindow.this );
            }
            // Newly selected devices get the property listener, which refreshes the buttons, and
            // this window as a TCP state listener, which reports lost connections.
            for ( IntusDevice addedDevice : addedDevices )
            {
                addedDevice.addPropertyChangeListener( propertyChangeHandler );
                addedDevice.getConnMan().addTcpStateListener( MainWindow.this );
            }
        }
    }
    
    /**
     * Reagiert auf die Zustandsänderungen in den Geräten selbst.
     */
    private final class DevicePropertyChangeHandler implements PropertyChangeListener
    {
        /**
         * {@inheritDoc}
         * 
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public void propertyChange( PropertyChangeEvent evt )
        {
            // The refresh is posted to the Swing event thread, so the button updates run there
            // whatever thread fired the property change.
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    refreshButtonState();
                }
            } );
        }
    }

}
