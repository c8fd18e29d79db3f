/*
 * Lists the three radio kinds an FSMInfo can record for a gateway.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

public enum RadioType 
{
	RADIO_BLE,
	RADIO_868MHz,
	RADIO_UNKNOWN;
	
}
