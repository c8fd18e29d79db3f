package de.solmevex.remoteconf.gui.textfields.ipv4;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Composite input for a fixed number of byte values. Each value has its own text field, with a
 * delimiter label between neighbours. To the outside, the panel stands in for a single text field.
 */
public abstract class AbstractByteStringTextField extends GridbagPanel
{
    /**
     * This property fires if the enabled state of this class changes.
     */
    public static final String PROPERTY_ENABLED = "enabled";

    /**
     * This property fires if the content of this class changes.
     */
    public static final String PROPERTY_TEXT = "text";

    private static final Color BACKGROUND_COLOR = UIManager.getColor("TextField.background");
    private static final Border BORDER = UIManager.getBorder("TextField.border");

    private final JTextField[] textFields;
    /**
     * Holds one entry fewer than textFields; label i sits between field i and field i+1.
     */
    private final JLabel[] delimiterLabels;

    // Wir brauchen ein dummy textfield um auslesen zu koennen, wie ein standard textfield aussieht
    // (groesse, farben, border) und uebernehmen diese werte fuer das panel
    private final JTextField sampleTextField = new JTextField();
    /**
     * A single instance is shared by every field's document, so it can be detached and re-attached
     * field by field.
     */
    private final MyDocumentListener documentListener = new MyDocumentListener();

    // An das panel registrierte KeyListener, an die die events der textfelder weitergeleitet werden
    private final List<KeyListener> keyListenersList = new ArrayList<>();
    // Dito fuer die Focuslisteners.
    private final List<FocusListener> focusListenersList = new ArrayList<>();

    // groesste bevorzugte hoehe der elemente
    private int maxHeight = 0;

    // standard ist dass die felder editierbar sind.
    private boolean editable = true;

    private final int byteStringMaxLength;
    /**
     * Longest full text, e.g. IPv4 4*(3+1)-1 = 15 and BSSID 6*(2+1)-1 = 17.
     */
    private final int textMaxLength;
    private final char delimiter;

    /**
     * Called once per field and must return a new Document each time; a shared one would show the
     * same text in every field.
     */
    protected abstract Document createDocument();

    /**
     * byteCount must be at least 1; with 0 the label list capacity becomes -1 and the constructor
     * throws IllegalArgumentException.
     */
    protected AbstractByteStringTextField(final int byteCount, final int byteStringMaxLength, final char delimiter)
    {
        this.byteStringMaxLength = byteStringMaxLength;
        this.delimiter = delimiter;

        // byteCount felder mit je maximal byteStringMaxLength zeichen plus (byteCount - 1) trennzeichen,
        // z.B. 4*3 (12) mit 3 punkten macht es 12+3=15
        this.textMaxLength = byteCount * (byteStringMaxLength + 1) - 1;

        this.textFields = new JTextField[byteCount];
        for (int i = 0; i < byteCount; i++)
        {
            this.textFields[i] = new JTextField(byteStringMaxLength);
        }

        // zwischen den feldern wird jeweils das trennzeichen als label angezeigt
        final List<JLabel> delimiterLabelsList = new ArrayList<>(byteCount - 1);

        for (int i = 0; i < byteCount; i++)
        {
            final JTextField textField = this.textFields[i];
            textField.setHorizontalAlignment(JTextField.CENTER);
            final Document document = this.createDocument();
            textField.setDocument(document);

            if (i < byteCount - 1)
            {
                // Fields go in even grid columns and labels in odd ones, e.g. four fields use
                // columns 0, 2, 4, 6 and labels 1, 3, 5.
                this.add(textField, i * 2, 0, 1, 1);

                if (textField.getPreferredSize().height > this.maxHeight)
                {
                    this.maxHeight = textField.getPreferredSize().height;
                }

                final JLabel label = new JLabel(String.valueOf(delimiter));

                this.add(label, i * 2 + 1, 0, 1, 1);

                if (label.getPreferredSize().height > this.maxHeight)
                {
                    this.maxHeight = label.getPreferredSize().height;
                }

                delimiterLabelsList.add(label);
            }
            else
            {
                this.add(textField, i * 2, 0, 1, 1);
            }
        }

        this.delimiterLabels = delimiterLabelsList.toArray(new JLabel[delimiterLabelsList.size()]);

        // das wrapperpanel erhaelt hintergrund und border eines standard textfelds.
        this.setBackground(BACKGROUND_COLOR);
        this.setBorder(BORDER);

        final Insets borderInsets = BORDER.getBorderInsets(this);
        // border kann oben und unten verschieden sein - deswegen beide addieren!
        final int deltaY = borderInsets.top + borderInsets.bottom;

        // Worked example: a sample height of 20 with insets 2+2 gives fields of 16, so the
        // bordered panel is 20 tall again.
        final Dimension prefSize = this.sampleTextField.getPreferredSize();

        prefSize.setSize(prefSize.getWidth(), prefSize.getHeight() - deltaY);

        // die textfelder selbst erhalten keine border und die um die border reduzierte hoehe
        for (int i = 0; i < byteCount; i++)
        {
            final JTextField textField = this.textFields[i];
            textField.setBorder(BorderFactory.createEmptyBorder());
            textField.setPreferredSize(prefSize);
        }

        for (int i = 1; i < byteCount; i++) // first textfield has no predecessor
        {
            final JTextField textField = this.textFields[i];
            textField.addKeyListener(new BackKeyAdapter());
        }

        for (int i = 0; i < byteCount - 1; i++) // last textfield has no successor
        {
            final JTextField textField = this.textFields[i];
            textField.addKeyListener(new ForwardKeyAdapter());
        }

        for (int i = 0; i < byteCount; i++)
        {
            final JTextField textField = this.textFields[i];
            // Listener hinzufuegen um die aenderung der property zu registrieren
            textField.getDocument().addDocumentListener(this.documentListener);

            // Wir fuegen hier einen KeyListener ein, da ja die nach aussen sichtbare Klasse keine textfelder enthaelt, sondern wir nur ein wrapperpanel darstellen.
            textField.addKeyListener(new MyKeyListener());
            // Every field forwards its focus and key events so that listeners on the panel see
            // them with the panel as source.
            textField.addFocusListener(new MyFocusAdapter());
            // Paste is handled per field so that a complete string can be spread over all fields.
            textField.setTransferHandler(new MyTransferHandler());
        }
    }

    /**
     * The list copy lets MyKeyListener forward events typed into the inner fields, which never
     * reach the panel itself.
     */
    @Override
    public synchronized void addKeyListener(final KeyListener l)
    {
        super.addKeyListener(l);
        this.keyListenersList.add(l);
    }

    @Override
    public synchronized void addFocusListener(final FocusListener l)
    {
        super.addFocusListener(l);

        // Field initializers run only after the superclass constructor, so a call made from there
        // still sees a null list.
        if (this.focusListenersList != null)
        {
            this.focusListenersList.add(l);
        }
    }

    @Override
    public synchronized void removeKeyListener(final KeyListener l)
    {
        super.removeKeyListener(l);
        this.keyListenersList.remove(l);
    }

    @Override
    public synchronized void removeFocusListener(final FocusListener l)
    {
        super.removeFocusListener(l);

        if (this.focusListenersList != null)
        {
            this.focusListenersList.remove(l);
        }
    }

    @Override
    public void setEnabled(final boolean b)
    {
        // The sample field holds the enabled state; isEnabled reads it back from there.
        final boolean oldValue = this.sampleTextField.isEnabled();
        this.sampleTextField.setEnabled(b);

        // allgemeines event fuer aenderungen an der 'enabled' property feuern
        this.firePropertyChange(PROPERTY_ENABLED, oldValue, b);

        // alle enthaltenen elemente muessen die property direkt auch mitkriegen
        for (int i = 0; i < this.textFields.length; i++)
        {
            final JTextField textField = this.textFields[i];
            textField.setEnabled(b);
        }

        for (int i = 0; i < this.delimiterLabels.length; i++)
        {
            final JLabel delimiterLabel = this.delimiterLabels[i];
            delimiterLabel.setEnabled(b);
        }

        // das wrapper panel erhaelt auch die optik des textfields, d.h. background etc
        this.setBackground(this.sampleTextField.getBackground());
        this.setForeground(this.sampleTextField.getForeground());
        this.setBorder(this.sampleTextField.getBorder());
    }

    @Override
    public boolean isEnabled()
    {
        return this.sampleTextField.isEnabled();
    }

    /**
     * Focus is passed on into the first field, because the panel itself takes no input.
     */
    @Override
    public void requestFocus()
    {
        super.requestFocus();
        this.textFields[0].requestFocus();
    }

    public boolean isEditable()
    {
        return this.editable;
    }

    public void setEditable(final boolean b)
    {
        this.editable = b;
        // The sample is switched first so that the colours and border copied from it belong to the
        // new state.
        this.sampleTextField.setEditable(b);

        // auch das panel selber ist editierbar / nicht editierbar
        this.setBackground(this.sampleTextField.getBackground());
        this.setForeground(this.sampleTextField.getForeground());
        this.setBorder(this.sampleTextField.getBorder());

        for (int i = 0; i < this.textFields.length; i++)
        {
            final JTextField textField = this.textFields[i];
            textField.setEditable(b);
        }

        for (int i = 0; i < this.delimiterLabels.length; i++)
        {
            final JLabel delimiterLabel = this.delimiterLabels[i];
            // Labels take the sample's foreground so they change colour together with the fields.
            delimiterLabel.setForeground(this.sampleTextField.getForeground());
        }
    }

    /**
     * Returns true if all fields are empty, false if any field contain an arbitrary string.
     *
     * @return true if all fields are empty, false if any field contain an arbitrary string.
     */
    public boolean isFieldEmpty()
    {
        // A field with only whitespace counts as empty.
        for (int i = 0; i < this.textFields.length; i++)
        {
            final JTextField textField = this.textFields[i];
            final String sCell = textField.getText().trim();

            if (!sCell.equals(""))
            {
                return false;
            }
        }

        // hat nie einen nicht '' String gefunden? ergo leer!
        return true;
    }

    /**
     * maxHeight only ever grows, so the preferred height never shrinks below the tallest child
     * measured.
     */
    @Override
    public Dimension getPreferredSize()
    {
        if (super.getPreferredSize().height > this.maxHeight)
        {
            this.maxHeight = super.getPreferredSize().height;
        }

        return new Dimension(super.getPreferredSize().width, this.maxHeight);
    }

    /**
     * The listener is detached while clearing so that no per-field text events fire; setText fires
     * one event afterwards.
     */
    private void reset()
    {
        for (int i = 0; i < this.textFields.length; i++)
        {
            final JTextField textField = this.textFields[i];
            textField.getDocument().removeDocumentListener(this.documentListener);
            textField.setText("");
            textField.getDocument().addDocumentListener(this.documentListener);
        }
    }

    /**
     * null, "" and the literal string "null" all clear every field.
     */
    public void setText(final String text)
    {
        final String oldValue = this.getText();

        if ((text != null) && !"".equals(text) && !"null".equals(text))
        {
            // The delimiter sits in a character class so that '.' matches literally. Trailing
            // empty parts are dropped, e.g. "1.2." gives two parts.
            final String[] byteStrings = text.split("[" + this.delimiter + "]");
            final Enumeration<String> enumeration = Collections.enumeration(Arrays.asList(byteStrings));

            for (int i = 0; i < this.textFields.length; i++)
            {
                final JTextField textField = this.textFields[i];
                // Needs at least one part per field, otherwise nextElement throws
                // NoSuchElementException; any extra parts are ignored.
                final String s = enumeration.nextElement();
                textField.getDocument().removeDocumentListener(this.documentListener);
                textField.setText(s);
                textField.getDocument().addDocumentListener(this.documentListener);
            }
        }
        else
        {
            this.reset();
        }

        // die document listener waren abgemeldet, also einmal fuer den gesamten text feuern
        this.firePropertyChange(PROPERTY_TEXT, oldValue, this.getText());
    }

    @Override
    public void setToolTipText(final String toolTipText)
    {
        for (int i = 0; i < this.textFields.length; i++)
        {
            final JTextField textField = this.textFields[i];

            textField.setToolTipText(toolTipText);
        }
    }

    /**
     * May throw NumberFormatException; the validators treat that as invalid input.
     */
    protected abstract int parseInteger(final String subString);

    /**
     * Defines the normalised form that getText returns for each byte.
     */
    protected abstract String intToString(int value);

    private class MyDocumentListener implements DocumentListener
    {
        @Override
        public void insertUpdate(final DocumentEvent e)
        {
            final Document document = e.getDocument();

            try
            {
                // Bei erreichter maximaler Stringlaenge zum naechsten Feld wechseln
                final Object focusOwner = FocusManager.getCurrentManager().getFocusOwner();
                final String s = document.getText(0, document.getLength());

                // Reaching the full width jumps to the next field, e.g. after the third digit of
                // an IPv4 byte. In the last field, focus leaves the panel.
                if ((s.length() == AbstractByteStringTextField.this.byteStringMaxLength) && (focusOwner instanceof JTextField) && (((JTextField) focusOwner).getDocument() == document))
                {
                    ((JTextField) focusOwner).transferFocus();
                }

                // With a null old value the event always fires, even when getText is unchanged.
                AbstractByteStringTextField.this.firePropertyChange(PROPERTY_TEXT, null, AbstractByteStringTextField.this.getText());
            }
            catch (final BadLocationException ble)
            {
                throw new IllegalStateException();
            }
        }

        @Override
        public void removeUpdate(final DocumentEvent e)
        {
            // Also fires when a deletion makes getText turn into "".
            AbstractByteStringTextField.this.firePropertyChange(PROPERTY_TEXT, null, AbstractByteStringTextField.this.getText());
        }

        @Override
        public void changedUpdate(final DocumentEvent e)
        {
        }
    }

    /**
     * Registered on every field except the first. Left or Backspace at caret 0 without modifiers
     * moves to the previous component in focus order.
     */
    private class BackKeyAdapter extends KeyAdapter
    {
        @Override
        public void keyPressed(final KeyEvent e)
        {
            final JTextField textField = (JTextField) e.getComponent();

            if ((textField.getCaretPosition() == 0) && (e.getModifiers() == 0) && ((KeyEvent.VK_LEFT == e.getKeyCode()) || (KeyEvent.VK_BACK_SPACE == e.getKeyCode())))
            {
                textField.transferFocusBackward();
            }
        }
    }

    /**
     * Registered on every field except the last, which leaves the delimiter key to its document.
     */
    private class ForwardKeyAdapter extends KeyAdapter
    {
        @Override
        public void keyPressed(final KeyEvent e)
        {
            final JTextField textField = (JTextField) e.getComponent();

            if ((KeyEvent.VK_RIGHT == e.getKeyCode()) && (e.getModifiers() == 0))
            {
                final int length = textField.getText().length();
                final int caretPosition = textField.getCaretPosition();

                // Only at the end of the text does Right leave the field; consuming it stops the
                // caret from also moving.
                if (caretPosition == length)
                {
                    textField.transferFocus();
                    e.consume();
                }
            }

            // bei einem delimiter in einem nicht leeren feld den fokus wechseln!
            final String trimmedText = textField.getText().trim();

            // An empty field keeps the delimiter event unconsumed. In a filled field the key is
            // consumed so that the delimiter is never inserted.
            if ((e.getKeyChar() == AbstractByteStringTextField.this.delimiter) && (trimmedText.length() != 0))
            {
                textField.setText(trimmedText);
                textField.transferFocus();
                // löse Ereigniss 'Taste gedrückt' nicht weiter.
                e.consume();
            }
        }
    }

    /**
     * Checks one byte: non-empty, at most byteStringMaxLength characters, and a value from 0 to
     * 255, e.g. "256" or "1FF" fails.
     */
    private boolean isByteSubstringValid(final String subString)
    {
        // Sicherstellen das der substring korrekt ist (0-255, Laenge <= byteStringMaxLength)
        boolean valid = subString != null;
        // stringlaenge muss >0 sein
        valid = valid && (subString.length() > 0);
        // und <= byteStringMaxLength
        valid = valid && (subString.length() <= this.byteStringMaxLength);

        if (valid)
        {
            try
            {
                final int i = this.parseInteger(subString);
                valid = (i >= 0) && (i <= 255);
            }
            catch (final NumberFormatException nfe)
            {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Checks a complete text: length at most textMaxLength and exactly one valid part per field.
     */
    private boolean isByteStringValid(final String byteString)
    {
        // Ueberpruefen ob der Gesamtstring das Format korrekt ausfuellt (byteCount Werte, alle zwischen 0 und 255)

        boolean valid = byteString != null;
        valid = valid && (byteString.length() > 0);
        valid = valid && (byteString.length() <= this.textMaxLength);

        if (valid)
        {
            // A trailing delimiter yields no extra part, while a leading one gives an empty first
            // part that fails.
            final String[] substrings = byteString.split("[" + this.delimiter + "]");
            final int byteCount = this.textFields.length;

            // es muessen byteCount substrings sein
            valid = substrings.length == byteCount;
            // alle substrings muessen gueltig sein
            for (int i = 0; (i < byteCount) && valid; i++)
            {
                final String substring = substrings[i];
                valid = this.isByteSubstringValid(substring);
            }
        }


        return valid;
    }

    /**
     * Always rebuilt from the parsed field values, so the result is in normalised form.
     */
    public String getText()
    {
        // den string immer formatiert zusammensetzen
        final StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < this.textFields.length; i++)
        {
            final JTextField textField = this.textFields[i];
            final String subString = textField.getText();

            // wenn leeres textfield gefunden wird returnen wir leerstring
            if (subString.trim().equals(""))
            {
                // If any field is blank the whole text is "", never a partial address.
                return "";
            }

            // Normalises each byte, e.g. IPv4 "010" becomes "10" and BSSID "f" becomes "0F".
            buffer.append(this.intToString(this.parseInteger(subString)));

            if (i < this.textFields.length - 1)
            {
                buffer.append(this.delimiter);
            }
        }

        return buffer.toString();
    }

    /**
     * Leitet die Tastatur-Events der Textfelder an die am Panel registrierten KeyListener weiter.
     */
    private class MyKeyListener implements KeyListener
    {
        /**
         * Each listener gets a new event object with the panel as source, so consuming it leaves
         * the original event untouched.
         */
        @Override
        public void keyPressed(KeyEvent e)
        {
            // Erstelle einen neuen Event, der das hier geforwardete element referenziert und schicke diesen an alle Listener
            for (int i = 0; i < AbstractByteStringTextField.this.keyListenersList.size(); i++)
            {
                final KeyListener keyListener = AbstractByteStringTextField.this.keyListenersList.get(i);
                keyListener.keyPressed(new KeyEvent(AbstractByteStringTextField.this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
            }
        }

        @Override
        public void keyReleased(KeyEvent e)
        {
            // Erstelle einen neuen Event, der das hier geforwardete element referenziert und schicke diesen an alle Listener
            for (int i = 0; i < AbstractByteStringTextField.this.keyListenersList.size(); i++)
            {
                final KeyListener keyListener = AbstractByteStringTextField.this.keyListenersList.get(i);
                keyListener.keyReleased(new KeyEvent(AbstractByteStringTextField.this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
            }
        }

        @Override
        public void keyTyped(KeyEvent e)
        {
            // Erstelle einen neuen Event, der das hier geforwardete element referenziert und schicke diesen an alle Listener
            for (int i = 0; i < AbstractByteStringTextField.this.keyListenersList.size(); i++)
            {
                final KeyListener keyListener = AbstractByteStringTextField.this.keyListenersList.get(i);
                keyListener.keyTyped(new KeyEvent(AbstractByteStringTextField.this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar(), e.getKeyLocation()));
            }
        }
    }

    /**
     * Moving between inner fields also forwards a lost and a gained event, so panel listeners see
     * a pair on each internal hop.
     */
    private class MyFocusAdapter extends FocusAdapter
    {
        @Override
        public void focusGained(FocusEvent e)
        {
            // leite den event mit dem panel als quelle an alle Listener weiter
            for (int i = 0; i < AbstractByteStringTextField.this.focusListenersList.size(); i++)
            {
                final FocusListener focusListener = AbstractByteStringTextField.this.focusListenersList.get(i);
                focusListener.focusGained(new FocusEvent(AbstractByteStringTextField.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
            }

            if (e.getComponent() instanceof JTextField)
            {
                // Selecting all lets the next keystroke replace the field's content.
                this.highlightText((JTextField) e.getSource());
            }
        }

        @Override
        public void focusLost(FocusEvent e)
        {
            // leite den event mit dem panel als quelle an alle Listener weiter
            for (int i = 0; i < AbstractByteStringTextField.this.focusListenersList.size(); i++)
            {
                final FocusListener focusListener = AbstractByteStringTextField.this.focusListenersList.get(i);
                focusListener.focusLost(new FocusEvent(AbstractByteStringTextField.this, e.getID(), e.isTemporary(), e.getOppositeComponent()));
            }
        }

        public void highlightText(JTextField ctr)
        {
            ctr.setSelectionStart(0);
            ctr.setSelectionEnd(ctr.getText().length());
        }
    }

    private class MyTransferHandler extends TransferHandler
    {
        @Override
        public boolean importData(final JComponent comp, final Transferable t)
        {
            boolean dataImported = false;

            try
            {
                // Content comes from the transferred data (paste or drop); non-text content throws
                // UnsupportedFlavorException and ends in false.
                String content = (String) t.getTransferData(DataFlavor.stringFlavor);

                // Nur einfuegen, wenn der Inhalt nicht laenger als der Gesamttext ist; '-' gilt als Trennzeichen.
                // Ein einzelner gueltiger Wert geht ins aktuelle Feld, ein kompletter String in alle Felder.
                if (content.length() <= (AbstractByteStringTextField.this.textMaxLength))
                {
                    // A one-for-one swap, so the length check still holds, e.g.
                    // "00-1A-2B-3C-4D-5E" becomes "00:1A:2B:3C:4D:5E".
                    content = content.replace('-', AbstractByteStringTextField.this.delimiter);

                    // A single valid byte is tried first and goes only into the field that
                    // received the paste.
                    if (AbstractByteStringTextField.this.isByteSubstringValid(content))
                    {
                        ((JTextField) comp).setText(content);
                        dataImported = true;
                    }
                    else if (AbstractByteStringTextField.this.isByteStringValid(content))
                    {
                        // A complete string fills all fields and fires one PROPERTY_TEXT event.
                        AbstractByteStringTextField.this.setText(content);
                        dataImported = true;
                    }
                }
            }
            catch (final HeadlessException he)
            {
                throw new IllegalStateException(he);
            }
            catch (final UnsupportedFlavorException ufe)
            {
            }
            catch (final IOException ioe)
            {
            }
            // Returning false means nothing was pasted, e.g. for "1.2" or an overlong text.
            return dataImported;
        }
    }
}
