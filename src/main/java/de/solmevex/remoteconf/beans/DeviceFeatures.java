/*
 * Holds one boolean capability flag per device feature as a JGoodies bound bean, so views bound by
 * property name learn when a flag changes. Each setter keeps the previous value, stores the new
 * one and fires a change event under the matching PROPERTY_ constant. reset drives every flag back
 * to false through those same setters. The nested DeviceFeature enum maps most flags to their
 * property name strings for code that handles features generically. isLbaAnyCapable folds five of
 * the LBA flags into one answer. All flags start as false.
 */
package de.solmevex.remoteconf.beans;

import com.jgoodies.binding.beans.Model;

public class DeviceFeatures extends Model
{

	/**
	 * Pairs a feature with the bean property name its flag is published under, so callers can look
	 * up or listen to a flag by feature instead of by string. There are seventeen constants for
	 * nineteen flags: lbaFlexConfigCapable and lbaFlexConfig11Capable have no constant, so code
	 * walking values() never reaches them.
	 */
	public enum DeviceFeature
	{
		/**
		 * Referring to the outer String constants declared further down works here because they
		 * are compile-time constants, which the compiler inlines, so no initialization order
		 * between the enum and the outer class can leave these arguments null.
		 */
		IEEE8021X(DeviceFeatures.PROPERTY_IEEE8021XCAPABLE),
		INVENTORY_V2(DeviceFeatures.PROPERTY_INVENTORYV2CAPABLE),
		KEYBOARD(DeviceFeatures.PROPERTY_KEYBOARDCAPABLE),
		LOGO_PNG(DeviceFeatures.PROPERTY_LOGOPNGCAPABLE),
		MASK(DeviceFeatures.PROPERTY_MASKCAPABLE),
		RULEBASEDCONFIG(DeviceFeatures.PROPERTY_RULEBASEDCONFIGCAPABLE),
		SOUND(DeviceFeatures.PROPERTY_SOUNDCAPABLE),
		WLAN(DeviceFeatures.PROPERTY_WLANCAPABLE),
		RESETCREDENTIALS(DeviceFeatures.PROPERTY_RESETCREDENTIALSCAPABLE),
		LBARFWDOWNLOAD(DeviceFeatures.PROPERTY_LBARFWDOWNLOADCAPABLE),
		LBARPARADOWNLOAD(DeviceFeatures.PROPERTY_LBARPARADOWNLOADCAPABLE),
		LBARCARDCONFIG(DeviceFeatures.PROPERTY_LBARCARDCONFIGCAPABLE),
		LBARKEYTRANSFER(DeviceFeatures.PROPERTY_LBARKEYTRANSFERCAPABLE),
		LBACRSCONFIG(DeviceFeatures.PROPERTY_LBACRSCONFIG),
		TEMPLATESECURITY(DeviceFeatures.PROPERTY_TEMPLATESECURITY),
		TEMPLATEDATAPORT(DeviceFeatures.PROPERTY_TEMPLATEDATAPORT),	
		FIXEDPACE(DeviceFeatures.PROPERTY_FIXEDPACE);

		/**
		 * Name under which the flag's change events are fired; it also spells the bean accessor,
		 * for example "keyboardCapable" for isKeyboardCapable, which is what property-name based
		 * binding relies on.
		 */
		private final String propertyName;

		private DeviceFeature(final String propertyName)
		{
			this.propertyName = propertyName;
		}

		public String getPropertyName()
		{
			return this.propertyName;
		}

	}

	/**
	 * Each value must equal the property name in bean form, because binding by name finds the
	 * isX/setX pair from it; renaming an accessor without renaming its constant breaks that link.
	 */
	public static final String PROPERTY_IEEE8021XCAPABLE = "ieee8021xCapable";

	public static final String PROPERTY_INVENTORYV2CAPABLE = "inventoryV2Capable";

	public static final String PROPERTY_KEYBOARDCAPABLE = "keyboardCapable";

	public static final String PROPERTY_LOGOPNGCAPABLE = "logoPngCapable";

	public static final String PROPERTY_MASKCAPABLE = "maskCapable";

	public static final String PROPERTY_RULEBASEDCONFIGCAPABLE = "ruleBasedConfigCapable";

	public static final String PROPERTY_SOUNDCAPABLE = "soundCapable";

	public static final String PROPERTY_WLANCAPABLE = "wlanCapable";

	public static final String PROPERTY_RESETCREDENTIALSCAPABLE= "resetCredentialsCapable";

	public static final String PROPERTY_LBARFWDOWNLOADCAPABLE= "lbaRfwDownloadCapable";
	/**
	 * The constant name says DOWNLOAD, but the value is "lbaRparaDlCapable", matching the field
	 * and the accessor pair isLbaRparaDlCapable/setLbaRparaDlCapable.
	 */
	public static final String PROPERTY_LBARPARADOWNLOADCAPABLE= "lbaRparaDlCapable";
	public static final String PROPERTY_LBARCARDCONFIGCAPABLE= "lbaRcardConfigCapable";
	public static final String PROPERTY_LBARKEYTRANSFERCAPABLE= "lbaRkeyTransferCapable";
	public static final String PROPERTY_LBACRSCONFIG= "lbaCrsConfigCapable";
	/**
	 * These two flex-config properties have no DeviceFeature constant and are not consulted by
	 * isLbaAnyCapable; they are reached only through their own accessors and reset.
	 */
	public static final String PROPERTY_LBAFLEXCONFIG= "lbaFlexConfigCapable";
	public static final String PROPERTY_LBAFLEXCONFIG11= "lbaFlexConfig11Capable";

	public static final String PROPERTY_TEMPLATESECURITY= "templateSecurityCapable";
	public static final String PROPERTY_TEMPLATEDATAPORT= "templateDataportCapable";
	/**
	 * Unlike the others this value has no Capable suffix, because the field and accessors are
	 * named fixedPace.
	 */
	public static final String PROPERTY_FIXEDPACE= "fixedPace";

	/**
	 * Every flag defaults to false, which is also what reset restores, so a new instance and a
	 * reset one report no features.
	 */
	private boolean ieee8021xCapable = false;

	private boolean inventoryV2Capable = false;

	private boolean keyboardCapable = false;

	private boolean logoPngCapable = false;

	private boolean maskCapable = false;

	private boolean ruleBasedConfigCapable = false;

	private boolean soundCapable = false;

	private boolean wlanCapable = false;

	private boolean resetCredentialsCapable = false;

	private boolean lbaRfwDownloadCapable = false;
	private boolean lbaRparaDlCapable = false;
	private boolean lbaRcardConfigCapable = false;
	private boolean lbaRkeyTransferCapable = false;
	private boolean lbaCrsConfigCapable = false;
	private boolean lbaFlexConfigCapable = false;
	private boolean lbaFlexConfig11Capable = false;

	private boolean templateSecurityCapable = false;
	private boolean templateDataportCapable = false;
	private boolean fixedPace = false;
	
	public DeviceFeatures()
	{
	}

	public boolean isLbaRfwDownloadCapable() {
		return lbaRfwDownloadCapable;
	}

	/**
	 * Setter pattern shared by all flags: capture the old value first so the event can report the
	 * transition, assign, then fire; firing before the assignment would let a listener read the
	 * stale value through the getter.
	 */
	public void setLbaRfwDownloadCapable(boolean lbaRfwDownloadCapable) {
		final boolean oldValue = this.lbaRfwDownloadCapable;
		this.lbaRfwDownloadCapable = lbaRfwDownloadCapable;

		// When old and new values are equal, the standard bean change support sends no event, so
		// repeated calls with the same value are silent.
		firePropertyChange(PROPERTY_LBARFWDOWNLOADCAPABLE, oldValue, lbaRfwDownloadCapable);
	}

	public boolean isLbaRparaDlCapable() {
		return lbaRparaDlCapable;
	}

	public void setLbaRparaDlCapable(boolean lbaRparaDCapable) {
		final boolean oldValue = this.lbaRparaDlCapable;
		this.lbaRparaDlCapable = lbaRparaDCapable;

		firePropertyChange(PROPERTY_LBARPARADOWNLOADCAPABLE, oldValue, lbaRparaDCapable);
	}

	public boolean isLbaRcardConfigCapable() {
		return lbaRcardConfigCapable;
	}

	public void setLbaRcardConfigCapable(boolean lbaRcardConfigCapable) {
		final boolean oldValue = this.lbaRcardConfigCapable;
		this.lbaRcardConfigCapable = lbaRcardConfigCapable;

		firePropertyChange(PROPERTY_LBARCARDCONFIGCAPABLE, oldValue, lbaRcardConfigCapable);
	}

	public boolean isLbaRkeyTransferCapable() {
		return lbaRkeyTransferCapable;
	}

	public void setLbaRkeyTransferCapable(boolean lbaRkeyTransferCapable) {
		final boolean oldValue = this.lbaRkeyTransferCapable;
		this.lbaRkeyTransferCapable = lbaRkeyTransferCapable;

		firePropertyChange(PROPERTY_LBARKEYTRANSFERCAPABLE, oldValue, lbaRkeyTransferCapable);
	}

	public boolean isLbaCrsConfigCapable() {
		return lbaCrsConfigCapable;
	}

	public void setLbaCrsConfigCapable(boolean lbaCrsConfigCapable) {
		final boolean oldValue = this.lbaCrsConfigCapable;
		this.lbaCrsConfigCapable = lbaCrsConfigCapable;

		firePropertyChange(PROPERTY_LBACRSCONFIG, oldValue, lbaCrsConfigCapable);
	}

	public boolean isLbaFlexConfigCapable() {
		return lbaFlexConfigCapable;
	}

	public void setLbaFlexConfigCapable(boolean lbaFlexConfigCapable) {
		final boolean oldValue = this.lbaFlexConfigCapable;
		this.lbaFlexConfigCapable = lbaFlexConfigCapable;

		firePropertyChange(PROPERTY_LBAFLEXCONFIG, oldValue, lbaFlexConfigCapable);
	}
	
	public boolean isLbaFlexConfig11Capable() {
		return lbaFlexConfig11Capable;
	}

	public void setLbaFlexConfig11Capable(boolean lbaFlexConfig11Capable) {
		final boolean oldValue = this.lbaFlexConfig11Capable;
		this.lbaFlexConfig11Capable = lbaFlexConfig11Capable;

		firePropertyChange(PROPERTY_LBAFLEXCONFIG11, oldValue, lbaFlexConfig11Capable);
	}

	public boolean isTemplateSecurityCapable() {
		return templateSecurityCapable;
	}

	public void setTemplateSecurityCapable(boolean templateSecurityCapable) 
	{
		final boolean oldValue = this.templateSecurityCapable;
		this.templateSecurityCapable = templateSecurityCapable;

		firePropertyChange(PROPERTY_TEMPLATESECURITY, oldValue, templateSecurityCapable);
	}
	
	public boolean isTemplateDataportCapable() {
		return templateDataportCapable;
	}

	public void setTemplateDataportCapable(boolean templateDataportCapable) 
	{
		final boolean oldValue = this.templateDataportCapable;
		this.templateDataportCapable = templateDataportCapable;

		firePropertyChange(PROPERTY_TEMPLATEDATAPORT, oldValue, templateDataportCapable);
	}
	
	public boolean isResetCredentialsCapable() {
		return resetCredentialsCapable;
	}

	public void setResetCredentialsCapable(boolean resetCredentialsCapable) {
		final boolean oldValue = this.resetCredentialsCapable;
		this.resetCredentialsCapable = resetCredentialsCapable;

		firePropertyChange(PROPERTY_RESETCREDENTIALSCAPABLE, oldValue, resetCredentialsCapable);
	}

	public boolean isIeee8021xCapable()
	{
		return this.ieee8021xCapable;
	}

	public void setIeee8021xCapable(final boolean ieee8021xCapable)
	{
		final boolean oldValue = this.ieee8021xCapable;
		this.ieee8021xCapable = ieee8021xCapable;

		firePropertyChange(PROPERTY_IEEE8021XCAPABLE, oldValue, ieee8021xCapable);
	}

	public boolean isInventoryV2Capable()
	{
		return this.inventoryV2Capable;
	}

	public void setInventoryV2Capable(final boolean inventoryV2Capable)
	{
		final boolean oldValue = this.inventoryV2Capable;
		this.inventoryV2Capable = inventoryV2Capable;

		firePropertyChange(PROPERTY_INVENTORYV2CAPABLE, oldValue, inventoryV2Capable);
	}

	public boolean isKeyboardCapable()
	{
		return this.keyboardCapable;
	}

	public void setKeyboardCapable(final boolean keyboardCapable)
	{
		final boolean oldValue = this.keyboardCapable;
		this.keyboardCapable = keyboardCapable;

		firePropertyChange(PROPERTY_KEYBOARDCAPABLE, oldValue, keyboardCapable);
	}

	public boolean isLogoPngCapable()
	{
		return this.logoPngCapable;
	}

	public void setLogoPngCapable(final boolean logoPngCapable)
	{
		final boolean oldValue = this.logoPngCapable;
		this.logoPngCapable = logoPngCapable;

		firePropertyChange(PROPERTY_LOGOPNGCAPABLE, oldValue, logoPngCapable);
	}

	public boolean isMaskCapable()
	{
		return this.maskCapable;
	}

	public void setMaskCapable(final boolean maskCapable)
	{
		final boolean oldValue = this.maskCapable;
		this.maskCapable = maskCapable;

		firePropertyChange(PROPERTY_MASKCAPABLE, oldValue, maskCapable);
	}

	public boolean isRuleBasedConfigCapable()
	{
		return this.ruleBasedConfigCapable;
	}

	public void setRuleBasedConfigCapable(final boolean ruleBasedConfigCapable)
	{
		final boolean oldValue = this.ruleBasedConfigCapable;
		this.ruleBasedConfigCapable = ruleBasedConfigCapable;

		firePropertyChange(PROPERTY_RULEBASEDCONFIGCAPABLE, oldValue, ruleBasedConfigCapable);
	}

	public boolean isSoundCapable()
	{
		return this.soundCapable;
	}

	public void setSoundCapable(final boolean soundCapable)
	{
		final boolean oldValue = this.soundCapable;
		this.soundCapable = soundCapable;

		firePropertyChange(PROPERTY_SOUNDCAPABLE, oldValue, soundCapable);
	}

	public boolean isWlanCapable()
	{
		return this.wlanCapable;
	}

	public void setWlanCapable(final boolean wlanCapable)
	{
		final boolean oldValue = this.wlanCapable;
		this.wlanCapable = wlanCapable;

		firePropertyChange(PROPERTY_WLANCAPABLE, oldValue, wlanCapable);
	}
	
	public boolean isFixedPace() 
	{
		return fixedPace;
	}
	
	public void setFixedPace(final boolean fixedPace) 
	{
		final boolean oldValue = this.fixedPace;
		this.fixedPace = fixedPace;

		firePropertyChange(PROPERTY_FIXEDPACE, oldValue, fixedPace);
	}

	/**
	 * Clears every flag through its setter instead of assigning fields directly, so listeners get
	 * an event for each flag that was true, while flags already false stay silent. For example, a
	 * bean with only wlanCapable and soundCapable set produces two events.
	 */
	public void reset()
	{
		this.setResetCredentialsCapable(false);
		this.setIeee8021xCapable(false);
		this.setInventoryV2Capable(false);
		this.setLogoPngCapable(false);
		this.setKeyboardCapable(false);
		this.setMaskCapable(false);
		this.setRuleBasedConfigCapable(false);
		this.setSoundCapable(false);
		this.setWlanCapable(false);
		this.setLbaRfwDownloadCapable(false);
		this.setLbaRparaDlCapable(false);
		this.setLbaRkeyTransferCapable(false);
		this.setLbaRcardConfigCapable(false);
		this.setLbaCrsConfigCapable(false);
		this.setLbaFlexConfigCapable(false);
		this.setLbaFlexConfig11Capable(false);
		this.setTemplateSecurityCapable(false);
		this.setTemplateDataportCapable(false);
		this.setFixedPace(false);
	}

	/**
	 * True if any of five LBA flags is set: card config, firmware download, key transfer,
	 * parameter download or CRS config. The two flex-config flags are not part of the check, so a
	 * device with only lbaFlexConfigCapable set yields false.
	 */
	public boolean isLbaAnyCapable() 
	{
		return isLbaRcardConfigCapable() 
			|| isLbaRfwDownloadCapable() 
			|| isLbaRkeyTransferCapable()
			|| isLbaRparaDlCapable() 
			|| isLbaCrsConfigCapable();
	}
}
