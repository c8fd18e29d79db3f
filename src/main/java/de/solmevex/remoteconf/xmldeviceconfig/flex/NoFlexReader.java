/*
 * A bus reader counted once in no-Flex totals. Unlike the other readers, its label is plain text
 * that is not wrapped in the HTML address layout.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public class NoFlexReader extends TCLReader 
{
	
	public NoFlexReader(int address, Integer port, boolean encryption) 
	{
		super(address, port, encryption);
	}
	
	@Override
	public String toString() 
	{
		return TextManager.get("flex.desc.noflexreader", getHWAddressX())	;
	}
	
	@Override
	protected int getNoflexReaderCount()
	{
		return 1;
	}

	
}
