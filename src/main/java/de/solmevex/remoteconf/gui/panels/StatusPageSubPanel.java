/*
 * Shows one status subpage of the selected device, either as plain text in a dark monospaced view
 * or as HTML with internal link handling. The page is rebuilt on each hierarchy change from the
 * content and path the device currently holds. The mime type decides the rendering, and the
 * recorded isTxt flag later decides which file filter the save dialog offers. Back returns to the
 * main status page, refresh reloads by the stored path, and save writes the held content to a
 * file.
 */
package de.solmevex.remoteconf.gui.panels;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.tools.DataAndMimeType;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.hyperlinklisteners.InternalHyperlinkFollower;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;

import org.apache.commons.io.FileUtils;

@SuppressWarnings("serial")
public class StatusPageSubPanel extends AbstractBottomBarPanel implements HierarchyListener {

	/**
	 * Subpage path from the device, used both for the suggested save file name and for refreshing.
	 */
	private String path = null;
	private DataAndMimeType content = null;
	/**
	 * Set by createSubPage each time a page is built; read by the save action.
	 */
	private boolean isTxt = false;


	// Builds up a status subpage (and the containing content when shown)
	//
	public StatusPageSubPanel()
	{
		addHierarchyListener(this);
		createToolbarButtons();
	}


	// Creates a status subpage
	//
	private JEditorPane createSubPage(DataAndMimeType html, String path)
	{
		JEditorPane subPage = new JEditorPane();

		subPage.setEditable(false);

		// Only an exact "text/plain" mime type gets text rendering; any other type, and null
		// content, falls into the HTML branch.
		if ((html != null) && html.getMimeType().equals("text/plain"))
		{
			subPage.setContentType("text/plain");
			subPage.setBackground(MainWindow.COLOR_DARKGRAY);
			subPage.setForeground(Color.WHITE);
			subPage.setFont(new Font("Monospaced", Font.PLAIN, 12));
			isTxt = true;
		}
		else
		{
			subPage.setContentType("text/html");
			subPage.addHyperlinkListener(new InternalHyperlinkFollower(subPage));
			// Keeps a charset meta tag in the subpage from triggering a charset change during
			// setText.
			subPage.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			isTxt = false;
		}

		// With null content the pane stays empty but is still returned and installed.
		if (html != null) subPage.setText(html.getData());
		subPage.setCaretPosition(0);

		return subPage;
	}

	@Override
	protected void createToolbarButtons()
	{
		addToolbarAction(new MyBackAction());
		addToolbarSeparator();
		addToolbarAction(new SavePageAction());
		addToolbarSeparator();
		addToolbarAction(new RefreshPageAction());
	}

	// Called when the status subpage is shown
	//
	public void hierarchyChanged(HierarchyEvent e)
	{
		// Content and path are both read on every hierarchy change; when the panel is hidden, both
		// are cleared to null.
		content = isShowing() ? DeviceManager.getInstance().getDevice().getStatusPageSubHtml() : null;
		path = isShowing() ? DeviceManager.getInstance().getDevice().getStatusPageSubHtmlPath() : null;
		setContent(createSubPage(content, path), true);
	}

	private final class MyBackAction extends AbstractAction
	{
		public MyBackAction()
		{
			putValue(NAME, TextManager.get("toolbar.back"));
			putValue(SHORT_DESCRIPTION, TextManager.get("tt.backtostatuspage"));
			putValue(LARGE_ICON_KEY, Resources.getIcon("/img/back32x32.png"));
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			// Goes back to the main status page rather than using the generic back action.
			IntusRemoteConf.getMainWindow().backToStatusPage();
		}
	}

	private final class SavePageAction extends AbstractBottomBarPanel.AbstractSaveSubAction
	{
		private SavePageAction()
		{
			super();
		}

		public void actionPerformed(java.awt.event.ActionEvent e)
		{
			String sn = DeviceManager.getInstance().getDevice().getSerial();
			// The path's first character is dropped; serial 1234 and path "/log.txt" give the
			// suggested name 1234_log.txt.
			String xpath = sn + "_" + path.substring(1);
			if (isTxt)
				MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.TXT, xpath);
			else
				MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.HTML, xpath);

			int result = MyFileChooser.getInstance().showSaveDialog(IntusRemoteConf.getMainWindow());

			if (result == JFileChooser.APPROVE_OPTION)
			{
				File file = MyFileChooser.getInstance().getSelectedFile();

				try
				{
					// Writes the content held since the last display as UTF-8; failures are only
					// logged.
					FileUtils.writeStringToFile(file, content.getData(), StandardCharsets.UTF_8);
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
			// Passes the stored path so the main window reloads this same subpage.
			IntusRemoteConf.getMainWindow().refreshStatusSubPage(path);
		}
	}
}
