/*
 * Value holder for a port's id, caption, minimum and maximum address and an offset, all set once
 * by a package-private constructor.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

public class LBusPort {
	private final String id;
	private final String caption;
	private final int minAddress;
	private final int maxAddress;
	private final int offset;

	LBusPort(String id, String caption, int minAddress, int maxAddress, int offset) {
		this.id = id;
		this.caption = caption;
		this.minAddress = minAddress;
		this.maxAddress = maxAddress;
		this.offset = offset;
	}

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public int getMinAddress() {
		return minAddress;
	}

	public int getMaxAddress() {
		return maxAddress;
	}

	public int getOffset() {
		return offset;
	}
	
	/**
	 * The caption serves as the string form, so a null caption makes this return null.
	 */
	@Override
	public String toString() {
		return getCaption();
	}
	
}
