/*
 * Models a device reached through a Flex gateway, keeping its serial, firmware and model, the
 * gateway it belongs to, its knob entry and a second gateway recorded for a duplicate knob. It
 * reports itself as one Flex device when TCLBusPort and FlexGW sum their counts, and renders as an
 * HTML label with its bus-local address.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public class FlexDev extends TCLReader
{
   private final String serial;
   private final String fwversion;
   private final String model;
	private FlexGW gw;
	private KnobInfo knobinfo;
	private FlexGW duplicateKnobGw;

  
	public FlexDev(int address, Integer port, boolean encryption, String serial, String fwversion, String model) 
	{
		super(address,port, encryption);
		this.serial = serial;
		this.fwversion = fwversion;
		this.model = model;
	}

	
	@Override
	public String toString() 
	{
		return getTCLAdressHTML(  TextManager.get("flex.desc.flexdev", getHWAddressX(), getSerial()) );
	}
	

	/**
	 * setGateway/getGateway and setGw/getGw read and write the same gw field, just as both
	 * knob-info accessor pairs share knobinfo.
	 */
	public void setGateway(FlexGW gw) 
	{
		this.gw = gw;
	}	
	public FlexGW getGateway() 
	{
		return gw;
	}


	public String getSerial() {
		return serial;
	}


	public String getFwversion() {
		return fwversion;
	}


	public String getModel() {
		return model;
	}
	
	/**
	 * Only models starting with "Flex" gain a fixed prefix; e.g. "Flex 4" gets the prefix, while
	 * null or any other model is returned unchanged.
	 */
	public String getModelX() {
		if (model !=null && model.startsWith("Flex")) 
		{
			return "INTUS "+model;
		}
		return model;
	}

	public FlexGW getGw() {
		return gw;
	}


	public KnobInfo getKnobinfo() {
		return knobinfo;
	}


	public void setGw(FlexGW gw) {
		this.gw = gw;
	}


	public void setKnobinfo(KnobInfo knobinfo) {
		this.knobinfo = knobinfo;
	}


	public void setKnobInfo(KnobInfo knobinfo) {
		this.knobinfo = knobinfo;
	}


	public KnobInfo getKnobInfo() {
		return knobinfo;
	}


	/**
	 * Counts this device once when a port or gateway sums Flex devices.
	 */
	@Override
	public int getFlexDevCount() 
	{
		return 1;
	}


	public FlexGW getDuplicateKnobGw() {
		return duplicateKnobGw;
	}


	public void setDuplicateKnobGw(FlexGW duplicateKnobGw) {
		this.duplicateKnobGw = duplicateKnobGw;
	}	
	
	
}
