package de.solmevex.remoteconf.tools;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

/**
 * A class to stay sane when dealing with sizes of components. Some very
 * unnatural forms of handling may arise when created large UIs, this
 * class makes sure certain layouts can be done in a way that sane people
 * would agree on is acceptable.
 */
public final class LayoutHelper
    {
    private final List<Component> components = new Vector<Component>();

    private boolean finished = false;

    /**
     * Creates a new helper.
     */
    public static LayoutHelper create()
        {
        return new LayoutHelper();
        }

    /**
     * Hide public constructor
     */
    private LayoutHelper()
        {

        }

    /**
     * Adds a component to this helper, returning it again.
     */
    public Component add(final Component c)
        {
        if (finished)
            {
            throw new IllegalStateException("Components have already been layed out");
            }
        else
            {
            this.components.add(c);

            return c;
            }
        }

    /**
     * Stop the method calling, perform the actual layout
     */
    public void finish()
        {
        if (finished)
            {
            throw new IllegalStateException("Method has already been called");
            }
        else
            {
            finished = true;

            equalizePreferredSize();
            }
        }

    private void equalizePreferredSize()
        {
        Component referenceComponent = components.get(0);

        for (final Component c : components)
            {
            if (c.getPreferredSize().getWidth() > referenceComponent.getPreferredSize().getWidth())
                {
                referenceComponent = c;
                }
            }

        for (final Component c : components)
            {
            c.setPreferredSize(referenceComponent.getPreferredSize());
            }

        }
    }
