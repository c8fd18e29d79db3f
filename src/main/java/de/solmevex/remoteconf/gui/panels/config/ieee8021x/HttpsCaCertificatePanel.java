/*
 * Reuses the CA certificate label and chooser title keys but configures AbstractCertificatePanel
 * differently from CaCertificatePanel: a chain size limit of ten, PEM_ONLY set and no delete
 * option.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

public final class HttpsCaCertificatePanel extends AbstractCertificatePanel {
	private static final int CHAIN_SIZE_LIMIT = 10;
	/**
	 * This is the only certificate panel here with PEM_ONLY set to true.
	 */
	private static final boolean PEM_ONLY = true;
	private static final boolean HAS_DELETE_OPTION = false;

	public HttpsCaCertificatePanel(final XmlTreeParentNode xtParent, final XmlTreeStringNode xtCommonName, final XmlTreeStringNode xtData, final LayoutHelper layoutHelper, final MyFileChooser.FileGroup fileGroup) {
		super("label.cacertificate", "filechooser.title.cacert", xtParent, xtCommonName, xtData, layoutHelper, CHAIN_SIZE_LIMIT, HAS_DELETE_OPTION, PEM_ONLY, fileGroup);
	}
}
