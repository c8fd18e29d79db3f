/*
 * An offline bus reader that counts once in offline totals and may be linked to a gateway. Its
 * label uses a different text key when its address lies inside the gateway's used knob range.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public class OfflineReader extends TCLReader 
{
	private FlexGW gw;
	

	public OfflineReader(int address, Integer port, boolean encryption) 
	{
		super(address, port, encryption);
	}
	
	@Override
	public String toString() 
	{
		if (gw==null)
		{
			return getTCLAdressHTML( TextManager.get("flex.desc.offlinereader", getHWAddressX()) );	
		}else			
		{
			// A reader at or below the gateway's highest knob address gets the "dev" text key; one
			// above it keeps the plain offline text.
			if (!isReaderGatewayFree())
			{
				return getTCLAdressHTML( TextManager.get("flex.desc.offlinereaderdev", getHWAddressX()) );
			}else
			{
				return getTCLAdressHTML( TextManager.get("flex.desc.offlinereader", getHWAddressX()) );
			}
		}
	}

	public void setGateway(FlexGW gw) 
	{
		this.gw = gw;
	}

	/**
	 * Free when no gateway is set or the bus-local address exceeds the gateway's highest knob
	 * address. E.g. address 12 maps to 4, so with a maximum of 5 the reader is not free.
	 */
	public boolean isReaderGatewayFree() 
	{
		return gw==null || getHWAddress()>gw.getMaxUsedKnobAddr();
	}

	public FlexGW getGateway() 
	{
		return gw;
	}

	@Override
	protected int getOfflineReaderCount() 
	{
		return 1;
	}
	
}
