/*
 * Common empty base type that lets a gateway's child list hold both bus readers and knobs.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

public abstract class AbstractKnob {

}
