/*
 * Configures the shared certificate panel for a CA certificate: it hands its label and file
 * chooser title keys to AbstractCertificatePanel with a chain size limit of five, PEM_ONLY off and
 * the delete option on, so all behavior comes from the superclass.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

public final class CaCertificatePanel extends AbstractCertificatePanel {
	private static final int CHAIN_SIZE_LIMIT = 5;
	private static final boolean PEM_ONLY = false;
	private static final boolean HAS_DELETE_OPTION = true;

	public CaCertificatePanel(final XmlTreeParentNode xtParent, final XmlTreeStringNode xtCommonName, final XmlTreeStringNode xtData, final LayoutHelper layoutHelper, final MyFileChooser.FileGroup fileGroup) {
		super("label.cacertificate", "filechooser.title.cacert", xtParent, xtCommonName, xtData, layoutHelper, CHAIN_SIZE_LIMIT, HAS_DELETE_OPTION, PEM_ONLY, fileGroup);
	}
}
