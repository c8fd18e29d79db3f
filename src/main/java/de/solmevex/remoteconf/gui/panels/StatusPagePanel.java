/*
 * Displays the selected device's HTML status page. The editor pane is rebuilt on every hierarchy
 * change: while the panel is showing, the device's status HTML is fetched, and otherwise an empty
 * page is installed. The fetched HTML is cached so the save action writes exactly what was
 * displayed. Links go to two listeners, one for device subpages that calls back into handleSublink
 * and one for internal anchors. Refresh and subpage loading are delegated to the main window.
 */
package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.tools.hyperlinklisteners.InternalHyperlinkFollower;
import de.solmevex.remoteconf.tools.hyperlinklisteners.StatusPageSubHyperlinkFollower;

import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("serial")
public class StatusPagePanel extends AbstractBottomBarPanel implements HierarchyListener {

	/**
	 * HTML of the last display; set to null whenever a hierarchy change finds the panel hidden.
	 */
	private String htmlContent = null;


	// Builds up the status page panel (and the containing html content when shown)
	//
	public StatusPagePanel()
	{
		addHierarchyListener(this);
		createToolbarButtons();
	}


	// Creates a status page out of the html content
	//
	private JEditorPane createStatusPage(String html)
	{
		JEditorPane statusPage = new JEditorPane();

		statusPage.setEditable(false);
		statusPage.setContentType("text/html");

		cssHack(html, statusPage);

		statusPage.addHyperlinkListener(new StatusPageSubHyperlinkFollower(statusPage, this));
		statusPage.addHyperlinkListener(new InternalHyperlinkFollower(statusPage));

		// Stops a charset meta tag in the page from triggering a charset change during setText,
		// since the text is already a decoded Java string.
		statusPage.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		statusPage.setText(html);
		statusPage.setCaretPosition(0);

		return statusPage;
	}

	// Adds a plain link color rule when the page defines its link color via a:link
	//
	private void cssHack(String html, JEditorPane statusPage)
	{

		if ((statusPage.getEditorKit() instanceof HTMLEditorKit) && (html != null)
				&& html.contains("a:link { color:#cdffce; }"))
		{
			HTMLEditorKit kit = (HTMLEditorKit) statusPage.getEditorKit();
			kit.getStyleSheet().addRule("a { color:#cdffce; }");
		}

	}

	@Override
	protected void createToolbarButtons()
	{
		addToolbarAction(new AbstractBottomBarPanel.BackAction());
		addToolbarSeparator();
		addToolbarAction(new SavePageAction());
		addToolbarSeparator();
		addToolbarAction(new RefreshPageAction());
	}

	// Called when the status page is shown
	//
	public void hierarchyChanged(HierarchyEvent e)
	{
		// Runs on every hierarchy change, including when the panel is hidden; then the content
		// becomes null and an empty pane replaces the old one.
		htmlContent = isShowing() ? DeviceManager.getInstance().getDevice().getStatusPageHtml() : null;
		setContent(createStatusPage(htmlContent), true);
	}

	private final class SavePageAction extends AbstractBottomBarPanel.AbstractSaveAction
	{
		private SavePageAction()
		{
			super();
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			String sn = DeviceManager.getInstance().getDevice().getSerial();
			// Suggested file name is the device serial plus "_status"; serial 1234 gives
			// 1234_status under the HTML filter.
			String xpath = sn + "_status";
			MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.HTML, xpath);
			int result = MyFileChooser.getInstance().showSaveDialog(IntusRemoteConf.getMainWindow());

			if (result == JFileChooser.APPROVE_OPTION)
			{
				File file = MyFileChooser.getInstance().getSelectedFile();

				try
				{
					// Writes the cached htmlContent as UTF-8 rather than fetching again; IO
					// failures are only logged.
					FileUtils.writeStringToFile(file, htmlContent, StandardCharsets.UTF_8);
				}
				catch (IOException e1)
				{
					MyLogger.getInstance().logFileIOException(e1);
				}
			}
		}
	}

	private final class RefreshPageAction extends AbstractBottomBarPanel.AbstractRefreshAction
	{
		private RefreshPageAction() {super();}
		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			IntusRemoteConf.getMainWindow().refreshStatusPage();
		}
	}

	// Loads the status subpage of a followed link
	//
	public void handleSublink(String path)
	{
		// Called by StatusPageSubHyperlinkFollower, which received this panel when the page was
		// built; the main window loads the subpage.
		IntusRemoteConf.getMainWindow().loadStatusSubPage(path);
	}
}
