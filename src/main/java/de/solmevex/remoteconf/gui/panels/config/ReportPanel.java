/*
 * A message box that is visible only while its validation container holds at least one message.
 * create wraps the given models in a MyValidationResultModelContainer. The constructor sets the
 * padding for the chosen Gap, listens for "result" changes and renders the current result at once.
 * Each render rebuilds a bordered, pale-yellow grid with one HTML label per message, carrying an
 * icon for its severity.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.ConstantSize;
import com.jgoodies.forms.layout.Sizes;
import com.jgoodies.forms.util.LayoutStyle;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationMessage;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.view.ValidationResultViewFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class ReportPanel extends JPanel
{
    private static final Color DEFAULT_REPORT_BACKGROUND = new Color(255, 255, 210);    
    /**
     * The gap height comes from the current JGoodies LayoutStyle and is read once when the class
     * loads.
     */
    private static final ConstantSize GAP_SIZE = LayoutStyle.getCurrent().getRelatedComponentsPadY();    
    /**
     * TOP padding goes on a report that sits below its input, and BOTTOM padding goes on a section
     * report placed above the inputs.
     */
    private static final Border TOP_BORDER = Paddings.createPadding(GAP_SIZE, Sizes.ZERO, Sizes.ZERO, Sizes.ZERO);
    private static final Border BOTTOM_BORDER = Paddings.createPadding(Sizes.ZERO, Sizes.ZERO, GAP_SIZE, Sizes.ZERO);
    public enum Gap {TOP, BOTTOM, NONE}   
    private final MyValidationResultModelContainer validationResultModelContainer;

    public static  ReportPanel create(Gap gap, ValidationResultModel ... models)
    {
        MyValidationResultModelContainer container = new MyValidationResultModelContainer(models);
        return new ReportPanel(container, gap);
    }
    
    private ReportPanel(MyValidationResultModelContainer container, Gap gap)
    {
        super(new BorderLayout());
        
        switch (gap)
        {
            case BOTTOM : setBorder(BOTTOM_BORDER); break;
            case NONE : setBorder(Paddings.EMPTY); break;
            case TOP : setBorder(TOP_BORDER); break;
            // This branch is unreachable with the three present constants, and a null gap already
            // fails at the switch with a NullPointerException.
            default : throw new IllegalArgumentException();
        }
        
        container.addPropertyChangeListener("result", new ResultChangeHandler());
        // The container's result at construction fires no change event, so it is rendered here
        // directly.
        updateAppearance(container.getResult());
        validationResultModelContainer = container;
    }   

    public MyValidationResultModelContainer getValidationResultModelContainer()
    {
        return validationResultModelContainer;
    }

    //******************************************************************************
    private final class ResultChangeHandler implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // A null new value is allowed, and updateAppearance then hides the panel.
            ValidationResult result = (ValidationResult) evt.getNewValue();
            updateAppearance(result);        
        }
    }

    /**
     * Updates the panels appearance when the result changes.
     */
    private final void updateAppearance(ValidationResult result)
    {
        // The previous message list is discarded, so each result is rendered from scratch.
        removeAll();

        // The panel is visible only for a non-null result with messages, so the grid always gets
        // one row per message; for example, two messages give a 2-by-1 grid.
        setVisible(result != null && !result.isEmpty());

        if (isVisible())
        {
            JPanel message_list = new JPanel(new GridLayout(result.size(), 1));
            message_list.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            message_list.setBackground(DEFAULT_REPORT_BACKGROUND);

            for (ValidationMessage message : result.getMessages())
            {
                // Wrapping the text in an HTML body makes the label interpret any markup contained
                // in the message text.
                JLabel message_label = new JLabel("<html><body>" + message.formattedText() + "</body></html>");
                message_label.setVerticalTextPosition(SwingConstants.TOP);

                // Messages of any other severity get no icon.
                if (Severity.INFO.equals(message.severity()))
                    message_label.setIcon(ValidationResultViewFactory.getInfoIcon());
                else if (Severity.WARNING.equals(message.severity()))
                    message_label.setIcon(ValidationResultViewFactory.getWarningIcon());
                else if (Severity.ERROR.equals(message.severity()))
                    message_label.setIcon(ValidationResultViewFactory.getErrorIcon());

                message_list.add(message_label);
            }

            add(message_list, BorderLayout.CENTER);
        }

        // revalidate makes the layout pick up the replaced list and the change in visibility.
        revalidate();    
    }   
    
}
