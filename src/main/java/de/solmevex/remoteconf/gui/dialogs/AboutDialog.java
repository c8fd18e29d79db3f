package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.factories.CC;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.aboutdialog.LibraryInfo;
import de.solmevex.remoteconf.tools.FontHelper;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.hyperlinklisteners.ExternalHyperlinkDefaultBrowserOpener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.IOUtils;

public class AboutDialog extends AbstractDialog {
	private static final Dimension CONTENT_SIZE = new Dimension(500, 300);

	public AboutDialog(Window owner) {
		// Columns are icon, gap, glue and button. Rows are title, gap, version, gap, tabs, gap and
		// button.
		super(owner, TextManager.get("toolbar.about"),
				"p, 5dlu" + ", $glue, $button",
				"p, 3dlu, p, 5dlu, p, 7dlu, $button", TextManager.get("common.close"));

		setLocationRelativeTo(owner);

		// create components
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addTab(TextManager.get("common.information"), createInfoPanel());
		tabbedPane.addTab(TextManager.get("label.licenseterms"), createLicensePanel());
		JLabel label = new JLabel(Resources.getIcon("/img/remoteconf32x32.png"));
		// Row 1, column 1, three rows high, so the icon sits beside both the title and the
		// version.
		builder.add(label).at(CC.rchw(1, 1, 3, 1));
		// The tabs fill row 5 across all four columns.
		builder.add(tabbedPane).at(CC.rcw(5, 1, 4));
		label = new JLabel(TextManager.get("apptitle"));
		FontHelper.embolden(label);
		builder.add(label).at(CC.rc(1, 3));
		label = new JLabel(TextManager.get("label.ircversion") + ": "
				+ IntusRemoteConf.VERSION.getStringWithoutV());
		builder.add(label).at(CC.rc(3, 3));
		// Only the close button is placed; the cancel button from AbstractDialog is not shown
		// here.
		builder.add(buttonOk).at(CC.rc(7, 4));
		add(builder.getPanel());
		pack();
	}

	private static JComponent createInfoPanel() {
		JEditorPane textArea = new JEditorPane();
		textArea.setContentType("text/html");
		textArea.setText(TextManager.get("appinfo"));
		textArea.setPreferredSize(CONTENT_SIZE);
		textArea.setEditable(false); // This makes it non editable
		textArea.addHyperlinkListener(
				new ExternalHyperlinkDefaultBrowserOpener(textArea));

		// Set the font of the text area to the default label font
		Font font = UIManager.getFont("Label.font");
		// Uses the look-and-feel label font so the HTML text matches the rest of the UI instead of
		// the HTML default.
		String bodyRule = "body { font-family: " + font.getFamily() +
				"; font-size: " + font.getSize() + "pt; }";
		((HTMLDocument)textArea.getDocument()).getStyleSheet().addRule(bodyRule);

		return textArea;
	}

	private static JPanel createLicensePanel() {
		JPanel licensePanel = new JPanel();
		final JEditorPane licenseTextArea = new JEditorPane();
		JScrollPane licenseScrollPane = new JScrollPane(licenseTextArea);
		licenseScrollPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		licenseScrollPane.setPreferredSize(CONTENT_SIZE);

		final Vector<LibraryInfo> libraryInfos = new Vector<>();
		// Each line must have at least three ';'-separated fields: name, German license file,
		// English license file.
		InputStream istreamCSV = Resources.getStream("/licenses/licenses.csv");
		// The licenses.csv file is just an index we control, so it is read
		// as UTF-8 regardless of the default character encoding.

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(istreamCSV, StandardCharsets.UTF_8));

		// Evaluated once, before the loop, and used to filter the JDK entries.
		boolean ojdkbuild = checkOjdkBuild();
		boolean adoptium = checkAdoptiumBuild();

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] values = line.split(";");
				String name = values[0];
				String licenseFile = TextManager.getInstance().isGerman() ? values[1]
						: values[2];

				// Show the JDK licenses only if that JVM is used
				if ("ojdkbuild OpenJDK".equals(name) && !ojdkbuild)
					continue;

				if ("Adoptium OpenJDK".equals(name) && !adoptium)
					continue;

				// License file names are resolved relative to /licenses/.
				InputStream istream = Resources.getStream("/licenses/" + licenseFile);
				try {
					String licenseText = IOUtils.toString(istream, Charsets.UTF_8);
					LibraryInfo info = new LibraryInfo();
					info.setName(name);
					info.setLicenseText(licenseText);
					libraryInfos.add(info);
				} catch (IOException e) {
					// An unreadable license is logged and skipped, and the remaining entries are
					// still listed.
					MyLogger.getInstance().logIllegalState(e);
				} finally {
					IOUtils.closeQuietly(istream);
				}
			}
		} catch (IOException e1) {
			MyLogger.getInstance().logIllegalState(e1);
		} finally {
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(istreamCSV);
		}

		// Reached when the index is empty or every entry was skipped; construction of the dialog
		// then throws.
		if (libraryInfos.isEmpty())
			// This is not allowed - we always need licenses
			throw new IllegalStateException("list of licenses should not be empty");

		final JList<LibraryInfo> libraryList = new JList<>(libraryInfos);
		libraryList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				licenseTextArea
						.setText(libraryList.getSelectedValue().getLicenseText());
				licenseTextArea.setCaretPosition(0);
			}
		});
		licenseTextArea.setContentType("text/html");
		licenseTextArea.setEditable(false);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				libraryList, licenseScrollPane);
		licensePanel.add(splitPane);
		// initialize the text area
		if (libraryInfos.size() != 0) {
			// Preselects the first library so text shows on opening; caret 0 scrolls the license
			// to the top.
			libraryList.setSelectedIndex(0);
			licenseTextArea.setText(libraryList.getSelectedValue().getLicenseText());
			licenseTextArea.setCaretPosition(0);
		}

		return licensePanel;
	}

	/**
	 * Checks if ojdkbuild was used as JVM
	 *
	 * @return {@code true} (the ojdkbuild JVM was used), {@code false} (another JVM was used)
	 */
	private static boolean checkOjdkBuild() {
		// Defaults to true, so the license is shown when the property is missing or cannot be
		// read.
		boolean ojdkbuild = true;
		try {
			String javaversion = System.getProperty("java.version");
			if (javaversion != null) {
				// Matches if "ojdkbuild" appears anywhere in java.version.
				ojdkbuild = javaversion.contains("ojdkbuild");
			}
		} catch (SecurityException e1) {
			// If we are not allowed to check, we don't
					ojdkbuild = true;
		}
		return ojdkbuild;
	}

	/**
	 * Checks if Adoptium was used as JVM
	 *
	 * @return {@code true} (the Adoptium JVM was used), {@code false} (another JVM was used)
	 */
	private static boolean checkAdoptiumBuild() {
		boolean adoptium = true;
		try {
			String vendor = System.getProperty("java.vendor");
			if (vendor != null) {
				// Matches on the vendor prefix only.
				adoptium = vendor.startsWith("Eclipse Adoptium");
			}
		} catch (SecurityException e1) {
			// If we are not allowed to check, we don't
					adoptium = true;
		}
		return adoptium;
	}

	/**
	 * there are no fields which need to be checked for validity
	 */
	@Override
	protected boolean verifyInput() {
		// The dialog has no input, so OK always closes it.
		return true;
	}
}
