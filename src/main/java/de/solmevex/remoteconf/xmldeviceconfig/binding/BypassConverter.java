/*
 * Identity converter for JGoodies bindings: both directions return the given string unchanged,
 * null included, where a BindingConverter is required but no conversion is wanted.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import com.jgoodies.binding.value.BindingConverter;

public class BypassConverter implements BindingConverter<String, String> {

    /**
     * @see com.jgoodies.binding.value.BindingConverter#targetValue
     *          (java.lang.Object)
     */
    @Override
    public String targetValue(String sourceValue) {
        return sourceValue;
    }

    /**
     * @see com.jgoodies.binding.value.BindingConverter#sourceValue
     *          (java.lang.Object)
     */
    @Override
    public String sourceValue(String targetValue) {
        return targetValue;
    }

}
