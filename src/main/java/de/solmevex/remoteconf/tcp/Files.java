/*
 * Collects absolute device-side file paths as public string constants. The class is abstract and
 * has no other members, so it serves only as a namespace for these paths.
 */
package de.solmevex.remoteconf.tcp;

/**
 * Diese Klasse enthält die Pfade der Dateien, auf die lesend und schreibend zugegriffen werden muss,
 * um Konfigurationsinformationen auszutauschen bzw. Firmware zu aktualisieren.
 */

public abstract class Files {
	public static final String FIRMWARE = "/intus/update.ifw";
	public static final String KEYBOARD = "/intus/keyboard.qml";
	public static final String MASK = "/intus/gui.igma";
	public static final String AUDIO = "/intus/audio.iaa";
	public static final String LBUS_SVG = "/info/lbus.svg";
	/**
	 * The sysconfig, tclconfig and crsconfig groups each follow the same four-file pattern: a base
	 * XML, German and English XML variants, and an XSD schema.
	 */
	public static final String SYSCONFIG_XML = "/intus/sysconfig.xml";
	public static final String SYSCONFIG_DE_XML = "/intus/sysconfig_de.xml";
	public static final String SYSCONFIG_EN_XML = "/intus/sysconfig_en.xml";
	public static final String SYSCONFIG_XSD = "/intus/sysconfig.xsd";
	public static final String SYSINFO_XML = "/info/sysinfo.xml";
	public static final String TCLCONFIG_XML = "/intus/tclconfig.xml";
	public static final String TCLCONFIG_DE_XML = "/intus/tclconfig_de.xml";
	public static final String TCLCONFIG_EN_XML = "/intus/tclconfig_en.xml";
	public static final String TCLCONFIG_XSD = "/intus/tclconfig.xsd";
	public static final String CRSCONFIG_XML = "/intus/crsconfig.xml";
	public static final String CRSCONFIG_DE_XML = "/intus/crsconfig_de.xml";
	public static final String CRSCONFIG_EN_XML = "/intus/crsconfig_en.xml";
	public static final String CRSCONFIG_XSD = "/intus/crsconfig.xsd";
	public static final String LOGO = "/intus/custom/logo.png";
	public static final String LBUSACTION = "/intus/lbus.action";
	public static final String FLEXCONFIG_XML = "/intus/flexconfig.xml";
}
