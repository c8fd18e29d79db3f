/*
 * Version values that order and compare only by their numeric versionNumber. versionString is kept
 * solely for display through toString and getStringWithoutV.
 */
package de.solmevex.remoteconf.datatype;

/**
 * Base class for implementing version objects. Implements comparators for the
 * subclass T extending this class.
 */
abstract class AbstractVersion implements Comparable<AbstractVersion>
{
	private final long versionNumber;
	private final String versionString;

	protected AbstractVersion(long versionNumber, String versionString)
	{
		this.versionNumber = versionNumber;
		this.versionString = versionString;
	}

	public final <T extends AbstractVersion> boolean isYoungerThan(T version)
	{
		return compareTo(version) > 0;
	}

	public final <T extends AbstractVersion> boolean isOlderThan(T version)
	{
		return compareTo(version) < 0;
	}

	@Override
	public final int compareTo(AbstractVersion o)
	{
		// Long.signum reduces the difference to -1, 0 or 1. For numbers 5 and 3 it returns 1, so
		// isYoungerThan is true and isOlderThan is false.
		return Long.signum(this.versionNumber - o.versionNumber);
	}

	@Override
	public final String toString()
	{
		return versionString;
	}

	public final String getStringWithoutV()
	{
		// "V2.1" becomes "2.1"; strings without a leading V, and null, come back unchanged.
		if (versionString != null && versionString.startsWith("V")) {
			return versionString.substring(1);
		} else {
			return versionString;
		}

	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + Long.hashCode(versionNumber);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Equal only for the same concrete class with the same number, matching hashCode, which
		// also hashes only the number.
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractVersion other = (AbstractVersion) obj;
		return (this.compareTo(other) == 0);
	}

}
