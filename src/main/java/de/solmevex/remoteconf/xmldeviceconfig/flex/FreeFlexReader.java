/*
 * A reader slot counted once by TCLBusPort's free-Flex total and labelled with the same text key
 * as an offline reader inside a gateway's knob range. It keeps an optional link back to its
 * gateway.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public class FreeFlexReader extends TCLReader {
	private FlexGW gw;
	
	public FreeFlexReader(int address, Integer port, boolean encryption) 
	{
		super(address, port, encryption);
	}

	@Override
	public String toString() 
	{
		return getTCLAdressHTML( TextManager.get("flex.desc.offlinereaderdev", getHWAddressX()) );
	}
	
	public void setGateway(FlexGW gw) 
	{
		this.gw = gw;
	}	
	public FlexGW getGateway() 
	{
		return gw;
	}
	
	/**
	 * TCLBusPort sums this override, while FlexGW counts such children by their type.
	 */
	@Override
	protected int getFreeFlexCount()
	{
		return 1;
	}
		
}
