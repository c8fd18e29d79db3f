/*
 * A Swing document filter that rejects text containing characters not allowed in XML character
 * data, as checked by JDOM's Verifier. Each rejection is logged with its reason and shown in an
 * error box. apply installs a new filter on a text field.
 */
package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.gui.MessageBox;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

import org.jdom2.Verifier;

public class XMLValidTextDocumentFIlter extends AbstractDocumentFilter {

    /**
     * Package-private, so outside code installs it through apply.
     */
    XMLValidTextDocumentFIlter() {
    }

    @Override
    protected boolean verifyText(String text) {
        // Returns null for valid text, otherwise a description of the problem.
        String valmsg = Verifier.checkCharacterData(text);
        boolean xval = valmsg == null;
        if (!xval) {
            MyLogger.getInstance().logXmlTextFieldInsertFailure(valmsg);
            MessageBox.showError("msg.xmlinvalidchar");
        }
        return xval;
    }

    public static JTextField apply(JTextField textField) {
        Document document = textField.getDocument();
        // Documents that are not an AbstractDocument are left unfiltered.
        if (document instanceof AbstractDocument) {
            ((AbstractDocument) document).setDocumentFilter(new XMLValidTextDocumentFIlter());
        }
        return textField;
    }
}
