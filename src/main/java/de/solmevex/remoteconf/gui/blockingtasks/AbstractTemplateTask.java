/*
 * Base for tasks working on a template: it keeps the template and stores the Transaction passed in
 * as an action event source for subclasses to use.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.template.Template;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AbstractTemplateTask extends AbstractBlockingTask implements ActionListener {
    protected final Template template;
    protected Transaction transaction;

    AbstractTemplateTask(Template template, String blockMessage) {
        super(blockMessage);
        this.template = template;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other event source is ignored and leaves the last stored transaction in place.
        if (e.getSource() instanceof Transaction)
            transaction = (Transaction)e.getSource();
    }
}
