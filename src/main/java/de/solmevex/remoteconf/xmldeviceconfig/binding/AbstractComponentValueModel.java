/*
 * Adds enabled, visible and editable flags to an abstract value model, each starting true, so a
 * bound view component can follow them through property change events while subclasses supply the
 * value itself.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ComponentValueModel;

/**
 * Value model that also holds the enabled, visible and editable state
 * and fires property changes when one of them changes.
 */
public abstract class AbstractComponentValueModel extends AbstractValueModel implements ComponentValueModel {

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean b) {
        // The old state is captured before the field is overwritten so the event carries both
        // values; setVisible and setEditable follow the same order.
        boolean oldValue = enabled;
        enabled = b;
        firePropertyChange("enabled", oldValue, b);
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean b) {
        boolean oldValue = visible;
        visible = b;
        firePropertyChange("visible", oldValue, b);
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean b) {
        boolean oldValue = editable;
        editable = b;
        firePropertyChange("editable", oldValue, b);
    }

    /**
     * All three default to true, so a component bound to a fresh model starts enabled, visible and
     * editable.
     */
    private boolean enabled = true;
    private boolean visible = true;
    private boolean editable = true;
}
