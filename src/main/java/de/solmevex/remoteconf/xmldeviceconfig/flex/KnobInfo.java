/*
 * Holds one knob entry's address and serial in final fields; FSMInfo scans the addresses to find
 * the highest offset.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

public class KnobInfo 
{
	private final int address;
	private final String serial;

	
	public KnobInfo(int address, String serial) 
	{
		this.address = address;
		this.serial = serial;
	}

	public int getAddress() {
		return address;
	}



	public String getSerial() {
		return serial;
	}
	

}
