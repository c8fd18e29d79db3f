/*
 * Groups any number of validation result models into one container, whose combined result
 * ReportPanel displays. The superclass receives a SimpleValidationMessage whose text is its own
 * class name.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.validation.ValidationResultModel;
import com.jgoodies.validation.message.SimpleValidationMessage;
import com.jgoodies.validation.util.ValidationResultModelContainer;

@SuppressWarnings("serial")
public class MyValidationResultModelContainer extends ValidationResultModelContainer
{
    public MyValidationResultModelContainer(ValidationResultModel... models)
    {
        super(new SimpleValidationMessage(SimpleValidationMessage.class.getName()));

        // add all the models to the container
        for (ValidationResultModel model : models)
            add(model);

        // cause a recomputation
        setExpanded(false);
        setExpanded(true);
    }
}
