/*
 * Shows the per-area outcome of a configuration send in which exactly one of two independently
 * sent parts succeeded. The constructor first rejects calls where both flags are equal. It then
 * lists each configuration area with a green succeeded or red failed label, taken from the flag of
 * the part that area belongs to. A reboot yes/no row and a centred OK-only button bar follow. Rows
 * are appended one at a time, and each step places its labels in the row it just added, so the
 * order of calls is the order on screen.
 */
package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;

import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JLabel;

public class ConfigPartialDownloadFailureDialog extends AbstractDialog {

        /**
         * Anzeigen eines Infofensters bei eigentlich fehlgeschlagenem, aber zumindest teilweise gesendeter Konfiguration.
         *
         * <p>Hier wird verarbeitet, dass <code>config.sys</code> und <code>tcl_config.sys</code> getrennt gesendet
         * werden. Genau eine der beiden Dateien muss erfolgreich gesendet worden sein.</p>
         *
         * @param owner          Eltern-Fenster
         * @param systemUp       Zeigt an, ob die <code>config.sys</code> gesendet wurde ohne Fehler.
         * @param tclUp          Zeigt an, ob die <code>tcl_config.sys</code>  gesendet wurde ohne Fehler.
         * @param deviceRebooted Zeigt an, ob das Terminal neu startet.
         */
        public ConfigPartialDownloadFailureDialog(Window owner, boolean systemUp, boolean tclUp, boolean deviceRebooted) {
                // The column spec gives three columns: the area label in column 1, a fixed 20dlu
                // gap in column 2 and the status in column 3. The empty row spec starts the form
                // with no rows, which is why every row below is appended.
                super(owner, TextManager.get("msg.writefailed"), "l:p,20dlu,l:p", "", TextManager.get("common.ok"));

                // Equal flags mean both parts succeeded or both failed, which is not a partial
                // result. For example, (true, true) throws here before any row exists.
                if (systemUp == tclUp) {
                        throw new IllegalArgumentException("sysconfigSucceeded and tclconfigSucceeded are mutually exclusive");
                }

                // Areas passed tclUp belong to the tcl_config.sys part, and those passed systemUp
                // belong to the config.sys part.
                addLine(builder, layout, "common.channels", tclUp);

                addLine(builder, layout, "tab.terminalipconfig", systemUp);
                addLine(builder, layout, "tab.terminalfwconfig", systemUp);

                addLine(builder, layout, "tab.terminalinternalreaderconfig", tclUp);
                addLine(builder, layout, "tab.terminallbusconfig", tclUp);
                addLine(builder, layout, "tab.terminaltclparamconfig", tclUp);

                // Hardware settings are split across the two parts: everything but display
                // contrast goes with tclUp, while contrast itself goes with systemUp.
                addLine(builder, layout, "label.hardware.withoutdisplaycontrast", tclUp);
                addLine(builder, layout, "label.hardware.displaycontrast", systemUp);

                addLine(builder, layout, "tab.terminalloginconfig", systemUp);

                addLine(builder, layout, "tab.terminaltimeconfig", systemUp);

                // Unlike addLine, this uses an unrelated gap to set the reboot line apart.
                // getRowCount() read right after the append is the index of the new content row.
                layout.appendRow(FormSpecs.UNRELATED_GAP_ROWSPEC);
                layout.appendRow(FormSpecs.PREF_ROWSPEC);
                builder.addLabel(TextManager.get("label.terminalisrebooting")).at(CC.rc(layout.getRowCount(), 1));
                builder.addLabel(TextManager.get(deviceRebooted ? "common.yes" : "common.no")).at(CC.rc(layout.getRowCount(), 3));

                layout.appendRow(FormSpecs.UNRELATED_GAP_ROWSPEC);
                layout.appendRow(FormSpecs.PREF_ROWSPEC);
                // The cancel button is taken off the inherited button panel. OK is then placed in
                // a fresh bar with glue on both sides, which centres it.
                buttonPanel.remove(buttonCancel);
                ButtonBarBuilder barBuilder = new ButtonBarBuilder();
                barBuilder.addGlue();
                barBuilder.addButton(buttonOk);
                barBuilder.addGlue();
                // The bar spans from column 1 across all three columns.
                builder.add(barBuilder.build()).at(CC.rcw(layout.getRowCount(), 1, layout.getColumnCount()));

                add(builder.getPanel());
                // Sizes the window to the rows that were appended.
                pack();
        }

        /**
         * F&uuml;gt eine Zeile mit Bezeichnung und Erfolgsstatus eines Konfigurationsteils hinzu.
         */
        private static void addLine(FormBuilder builder, FormLayout layout, String subject, boolean status) {

                // A related gap is added only between entries, so the first entry needs none.
                // First call: 0 rows, so content goes to row 1. Second call: a gap becomes row 2
                // and content goes to row 3.
                if (layout.getRowCount() > 0) {
                        layout.appendRow(FormSpecs.RELATED_GAP_ROWSPEC);
                }
                layout.appendRow(FormSpecs.PREF_ROWSPEC);

                JLabel subjectLabel = new JLabel(TextManager.get(subject) + ":");
                JLabel statusLabel = new JLabel(status ? TextManager.get("common.succeeded") : TextManager.get("common.failed"));
                // Success is shown in green darkened twice, failure in plain red.
                statusLabel.setForeground(status ? Color.GREEN.darker().darker() : Color.RED);

                builder.add(subjectLabel).at(CC.rc(layout.getRowCount(), 1));
                builder.add(statusLabel).at(CC.rc(layout.getRowCount(), 3));
        }

        @Override
        protected boolean verifyInput() {
                // The dialog only reports results, so there is nothing to reject.
                return true;
        }
}
