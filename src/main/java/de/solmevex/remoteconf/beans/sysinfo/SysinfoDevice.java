/*
 * Holds the information reported for one device at a numeric address. Every string field stays
 * null until its setter is called. Ordering and toString both use only the address, so devices
 * sort and print by address.
 */
package de.solmevex.remoteconf.beans.sysinfo;

public class SysinfoDevice extends AbstractSysinfo implements Comparable<SysinfoDevice> {
	private int address;
	private String name = null;
	private String firmwareVersion = null;
	private String parameterization = null;
	private String legicOsVersion = null;
	private String legicSam63 = null;

	public int getAddress() {
		return address;
	}
	
	public void setAddress(int address) {
		this.address = address;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getParameterization() {
		return parameterization;
	}

	public void setParameterization(String parameterization) {
		this.parameterization = parameterization;
	}
	
	public String getLegicOsVersion() {
		return legicOsVersion;
	}

	public void setLegicOsVersion(String legicOsVersion) {
		this.legicOsVersion = legicOsVersion;
	}

	public String getLegicSam63() {
		return legicSam63;
	}

	public void setLegicSam63(String legicSam63) {
		this.legicSam63 = legicSam63;
	}

	@Override
	public int compareTo(SysinfoDevice o) {
		// Only the address is compared, so two devices at address 5 with different names compare
		// as equal. Integer.compare avoids the overflow that subtracting the two values could
		// cause.
		return Integer.compare(address, o.address);
	}
	
	@Override
	public String toString() {
		// The address alone becomes the text, e.g. address 12 gives "12".
		return String.valueOf(address);
	}

}
