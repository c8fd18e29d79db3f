/*
 * Base for every reader on a bus, holding its bus address, optional port number, encryption flag
 * and back link to its port. Each count method returns 0 here, and a subclass overrides the one it
 * stands for, so ports and gateways can total each category by summing. Addresses 9 to 16 are
 * shown as bus-local 1 to 8.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public abstract class TCLReader extends AbstractKnob
{
	private final int address;
	private final Integer port;
	private TCLBusPort tclBusPort;
	private boolean encryption;

	public TCLReader(int address, Integer port, boolean encryption)
	{
		super();
		this.address = address;
		this.port = port;
		this.encryption = encryption;
	}

	public final int getAddress() {
		return address;
	}

	/**
	 * Addresses of 9 and above lose 8, so 13 becomes 5, while 1 to 8 are unchanged.
	 */
	public final int  getHWAddress() {
		if (address>=9)   //addresses 9-16 belong to the second bus
		{
			return address-8;
		}else
		{
			return address;
		}
	}


	public final String getHWAddressX()
	{
		int hw = getHWAddress();
		return Integer.toString(hw);
	}

	public final String  getEncryptionMsg()
	{
		return TextManager.get(encryption?"flex.desc.encrypt_on":"flex.desc.encrypt_off"	);

	}

	public final Integer getPort() {
		return port;
	}


	protected final void setTclBusPort(TCLBusPort tclBusPort) {
		this.tclBusPort = tclBusPort;
	}

	public final TCLBusPort getTclBusPort() {
		return tclBusPort;
	}

	/**
	 * Needs a prior TCLBusPort.insert, or tclBusPort is still null.
	 */
	public final TCLBus getTclBus()
	{
		return tclBusPort.getTclBus();
	}

	protected int getOfflineReaderCount()
	{
		return 0;
	}

	protected int getNoflexReaderCount()
	{
		return 0;
	}

	protected int getNoCommReaderCount()
	{
		return 0;
	}

	protected int getFlexGatewayCount()
	{
		return 0;
	}

	protected int getFlexDevCount()
	{
		return 0;
	}

	protected int getFlexKnobCount(){
		return 0;
	}

	protected int getFreeFlexCount()
	{
		return 0;
	}

	/**
	 * Uses the full address, not the bus-local one. Addresses up to 9 are padded with non-breaking
	 * spaces on both sides and larger ones are written bare; e.g. 3 gives "&nbsp;3&nbsp;" and 12
	 * gives "12".
	 */
	protected final String getTCLAdressHTML(String msg)
	{
		String tcl;
		if (address>9)
		{
			tcl=""+address;
		}else
		{
			tcl = "&nbsp;"+address+"&nbsp;";
		}
		return "<html> "+tcl+"  "+msg+"</html>";
	}
}
