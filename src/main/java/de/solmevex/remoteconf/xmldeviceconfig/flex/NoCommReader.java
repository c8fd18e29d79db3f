/*
 * A bus reader with failed communication, storing its status code as a CommStatus together with
 * optional serial, firmware and model. It counts once in no-comm totals and builds its label from
 * a text key chosen by whether a serial is known.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public class NoCommReader extends TCLReader
{
	private final String serial;
	private final CommStatus comm;
	private final String fwversion;
	private final String model;

	public NoCommReader(int address, Integer port, boolean encryption, int comm, String serial, String fwversion, String model)
	{
		super(address, port, encryption);
		// The raw code is wrapped once here; getCommStatusMsg later turns it into localized text.
		this.comm = new CommStatus(comm);
		this.serial = serial;
		this.fwversion = fwversion;
		this.model = model;
	}


	public String getSerial() {
		return serial;
	}


	@Override
	public String toString()
	{
		String txt;
		// Without a serial the shorter text key is used, so a null serial is never passed into the
		// message.
		if (serial==null)
		{
			txt = TextManager.get("flex.desc.nocommreader", getHWAddressX());
		}else
		{
			txt = TextManager.get("flex.desc.nocommreaderserial", getHWAddressX(),getSerial());
		}
		return getTCLAdressHTML(txt);
	}

	@Override
	protected int getNoCommReaderCount()
	{
		return 1;
	}

	public String getCommStatusMsg()
	{
		return comm.getCommStatusMsg();
	}


	public String getFwversion() {
		return fwversion;
	}


	public String getModel() {
		return model;
	}
	/**
	 * Same rule as FlexDev: only models starting with "Flex" gain the fixed prefix, and null is
	 * returned unchanged.
	 */
	public String getModelX() {
		if (model !=null && model.startsWith("Flex"))
		{
			return "INTUS "+model;
		}
		return model;
	}
}
