/*
 * Immutable integer range with a step size, built only inside this package.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

public final class Range {
	/**
	 * Covers every int value from Integer.MIN_VALUE to Integer.MAX_VALUE with step 1; one shared
	 * instance is enough because all fields are final.
	 */
	public static final Range DEFAULT = new Range(Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
	private final int minimum;
	private final int maximum;
	private final int stepsize;

	Range(int minimum, int maximum, int stepsize) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.stepsize = stepsize;
	}

	public int getMinimum() {
		return minimum;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getStepsize() {
		return stepsize;
	}

}
