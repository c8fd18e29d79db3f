/*
 * Converts between a hex-encoded source string and readable UTF-8 text for a JGoodies binding:
 * targetValue decodes hex bytes into text, and sourceValue encodes text back into hex.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import com.jgoodies.binding.value.BindingConverter;
import com.solmevex.lib.client.util.Hex;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

public class HexUTF8Converter implements BindingConverter<String, String> {

    /**
     * @see com.jgoodies.binding.value.BindingConverter#targetValue
     *          (java.lang.Object)
     */
    @Override
    public String targetValue(String sourceValue) {
        String targetValue = sourceValue;

        // Null and empty strings skip decoding and pass through as they are.
        if (StringUtils.isNotEmpty(sourceValue)) {
            byte[] data = Hex.hexStringToByteArray(sourceValue);
            targetValue = new String(data, StandardCharsets.UTF_8);
        }

        return targetValue;
    }

    /**
     * @see com.jgoodies.binding.value.BindingConverter#sourceValue
     *          (java.lang.Object)
     */
    @Override
    public String sourceValue(String targetValue) {
        String sourceValue = targetValue;

        if (StringUtils.isNotEmpty(targetValue)) {
            // For example, "A" becomes the single byte 0x41, which is then written as its hex
            // string.
            byte[] data = targetValue.getBytes(StandardCharsets.UTF_8);
            sourceValue = Hex.byteArrayToHexString(data);
        }

        return sourceValue;
    }

}
