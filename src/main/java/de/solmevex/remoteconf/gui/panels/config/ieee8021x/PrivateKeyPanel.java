/*
 * Lets the user load a private key file into two XML string nodes, the common name and the Base64
 * key data. It goes through AbstractCryptographicElementPanel, which receives the PRIVATE_KEY file
 * filter and no delete option.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.datatype.PrivateKey;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

import java.io.File;

public class PrivateKeyPanel extends AbstractCryptographicElementPanel {
	private static final boolean HAS_DELETE_OPTION = false;

	public PrivateKeyPanel(XmlTreeParentNode xtParent, XmlTreeStringNode xtCommonName, XmlTreeStringNode xtData, final LayoutHelper layoutHelper, MyFileChooser.FileGroup fileGroup) {
		super("label.privatekey", "filechooser.title.privatekey", xtParent, xtCommonName, xtData, layoutHelper, MyFileFilter.PRIVATE_KEY, fileGroup, HAS_DELETE_OPTION);
	}

	@Override
	protected void processFile(final File file) {
		final PrivateKey pk = PrivateKey.read(file);
		if (pk != null) {
			// Only the file's name, without its directory path, is stored as the common name.
			final String commonName = file.getName();
			final String data = pk.getDataBase64String();
			xtCommonName.setValue(commonName);
			xtData.setValue(data);
		} else {
			// On a failed read neither node is changed, and the operation is set back to KEEP.
			MessageBox.showError("msg.privatekeyloaderror");
			setOperation(ValueOperation.KEEP);
		}
	}
}
