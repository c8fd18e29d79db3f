/*
 * Reads an X.509 certificate from a chosen file into the common-name and data nodes managed by the
 * parent panel. The constructor picks the PEM-only file filter when pemOnly is set and passes all
 * other wiring up. processFile is the hook the parent's load action calls with the file the user
 * approved.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.datatype.X509Cert;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

import java.io.File;

/**
 * Manages reading and modifying a certificate.
 **/
abstract class AbstractCertificatePanel extends AbstractCryptographicElementPanel
{
    private final int chainSizeLimit;

    private final boolean pemOnly;

    protected AbstractCertificatePanel(String captionKey, String openDialogTitleKey, 
            XmlTreeParentNode xtParent, XmlTreeStringNode xtCommonName, XmlTreeStringNode xtData,
            LayoutHelper layoutHelper,
            int chainSizeLimit, boolean hasDeleteOption, boolean pemOnly, MyFileChooser.FileGroup fileGroup)
    {
        super(captionKey, openDialogTitleKey, 
                xtParent, xtCommonName, xtData, layoutHelper, 
                (pemOnly) ? MyFileFilter.CERTIFICATE_PEM : MyFileFilter.CERTIFICATE, fileGroup, hasDeleteOption);

        this.chainSizeLimit = chainSizeLimit;
        this.pemOnly = pemOnly;
    }

    protected void processFile(File file)
    {
        // Both constructor settings, the chain size limit and pemOnly, are applied to every read;
        // a null result counts as a failed read.
        X509Cert cert = X509Cert.read(file, chainSizeLimit, pemOnly);

        if (cert != null)
        {
            String commonName = cert.getCommonName();
            String data = cert.getDataBase64String();

            // The nodes are written only after a successful read: the common name first, then the
            // base64 data.
            xtCommonName.setValue(commonName);
            xtData.setValue(data);
        }
        else
        {
            MessageBox.showError("msg.certloaderror");

            // The load button is enabled only under CHANGE, so this switches back to KEEP, and the
            // parent's onOperationChange then clears the data and restores the initial common
            // name.
            setOperation(ValueOperation.KEEP);
        }
    }
}
