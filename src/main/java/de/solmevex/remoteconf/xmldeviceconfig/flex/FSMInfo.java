/*
 * Holds a gateway's knob data in final fields: serial, base address, radio type, firmware, knob
 * capacity and the list of knob entries. FlexGW reads it to decide whether knob slots remain and
 * to compute the highest knob address in use.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import java.util.List;

public class FSMInfo 
  {	
	private final String serial;
	private final Integer base_address;
	private final RadioType radio;
	private final String fwversion;
	private final Integer max_knobs;
	private final List<KnobInfo> knobs;

	
	public FSMInfo(String serial,
			Integer base_address, RadioType radio, String fwversion,
			Integer max_knobs, 
			List<KnobInfo> knobs) 
	{
		this.serial = serial;
		this.base_address = base_address;
		this.radio = radio;
		this.fwversion = fwversion;
		this.max_knobs=max_knobs;
		this.knobs = knobs;
	}

	public  String getSerial() {
		return serial;
	}

	public Integer getBase_address() {
		return base_address;
	}

	public RadioType getRadio() {
		return radio;
	}

	public String getFwversion() {
		return fwversion;
	}

	public Integer getMax_knobs() {
		return max_knobs;
	}

	public List<KnobInfo> getKnobs() {
		return knobs;
	}

	
	/**
	 * Returns the largest knob address in the list, or 0 when the list is null or empty, since max
	 * starts at 0; addresses at or below 0 never raise it. E.g. addresses 3, 7, 5 give 7.
	 */
	public int getMax_offset()
	{
		if (knobs==null)
		{
			return 0;
		}
		int max = 0;
		for (KnobInfo k:knobs)
		{
			int ka = k.getAddress();
			if (ka>max)
			{
				max=ka;
			}
		}			
		return max;
	}
	
	/**
	 * A null knob list counts as not empty; only a present list with no entries returns true.
	 */
	public boolean isEmpty() 
	{
		if (getKnobs()==null)
		{
			return false;
		}else
		{
			return getKnobs().isEmpty();
		}
	}
	
}
