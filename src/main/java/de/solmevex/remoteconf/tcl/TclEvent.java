package de.solmevex.remoteconf.tcl;

import java.util.EventObject;

/**
 * Carries one chunk of bytes received on the TCL data port.
 */
public class TclEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final byte[] data;

	public TclEvent(Object source, byte[] data)
	{
		super(source);
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}
}
