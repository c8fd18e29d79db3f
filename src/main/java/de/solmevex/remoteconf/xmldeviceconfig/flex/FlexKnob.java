/*
 * A knob attached to a Flex gateway, identified by an offset and a serial, and counted once when
 * FlexGW sums knobs. It has no bus address, so its HTML label puts a fixed placeholder where
 * TCLReader labels show the address.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public class FlexKnob extends AbstractKnob
{
	private final int offset;

	private final String serial;

	private final FlexGW gw;


	public FlexKnob(int offset, String serial, FlexGW gw) 
	{
		super();
		this.offset = offset;
		this.serial = serial;
		this.gw = gw;
	}


	@Override
	public String toString() 
	{
		return getTCLAdressHTML(  TextManager.get("flex.desc.flexknob", serial) );
	}	
	

	public FlexGW getGateway()
	{
		return gw;
	}


	public String getSerial() {
		return serial;
	}


	public int getOffset() {
		return offset;
	}
	
	
	
	public int getFlexKnobCount(){
		return 1;
	}


	/**
	 * Same HTML shape as TCLReader's label, with a question mark between non-breaking spaces in
	 * place of the address.
	 */
	protected final String getTCLAdressHTML(String msg)
	{
		String tcl;
		tcl = "&nbsp;?&nbsp;";
		return "<html> "+tcl+"  "+msg+"</html>";		
	}
}
