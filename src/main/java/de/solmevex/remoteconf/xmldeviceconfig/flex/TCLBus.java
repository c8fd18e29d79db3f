/*
 * Represents one numbered bus made of one or more ports. The constructor links every port back to
 * this bus. The bus then routes a reader to its port and sums per-port counts and offline readers,
 * which TCLBusConfiguration in turn sums across buses.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import java.util.ArrayList;
import java.util.List;

public class TCLBus 
{
	private final int id;
	private final List<TCLBusPort> ports;
	
	
	/**
	 * Requires a non-empty port list. A null list throws on isEmpty, and an empty one throws
	 * IllegalArgumentException before any port is linked. The list is stored as given, not copied.
	 */
	public TCLBus (int id, List<TCLBusPort> ports )
	{
		this.id = id;
		this.ports = ports;
		
		if (this.ports.isEmpty())
		{
			throw new IllegalArgumentException("No LBus Port configured");
		}
		for (TCLBusPort p:ports)
		{
			p.setBus(this);
		}
	}


	public int getId() {
		return id;
	}


	public List<TCLBusPort> getPorts() {
		return ports;
	}	
	
	@Override
	public String toString() 
	{
		return "LBus "+id+" (Multi-Point, OSDP)";
	}

	/**
	 * Returns the first port whose id equals the reader's port, with a null port matching id 0. If
	 * no port matches it throws, so the caller must have picked the right bus.
	 */
	public TCLBusPort getPort(TCLReader r) 
	{
		for (TCLBusPort port : ports)
		{
			if (port.matches(r))
			{
				return port;
			}
		}
		throw new IllegalArgumentException("wrong bus for reader " + r.toString() +" port "+this.toString() );
	}


	/**
	 * Collects offline readers from every port, including those held directly inside gateways on
	 * the port.
	 */
	public List<OfflineReader> getFreeList() 
	{
		ArrayList<OfflineReader> list = new ArrayList<>();
		for (TCLBusPort port : ports)
		{
			port.addOfflineReader(list);
		}
		return list;
	}


	
	/**
	 * Sum of the configured-reader counts of all ports; each port's figure is itself a sum of five
	 * category counts.
	 */
	public int getConfigureadReaderCount() {
		int totalCount = 0;
		for (TCLBusPort port : ports) 
		{
			totalCount+=port.getConfigureadReaderCount();
		}			
		return totalCount;
	}


	public int getFlexGatewayCount()
	{
		int totalCount = 0;
		for (TCLBusPort port : ports) 
		{
			totalCount+=port.getFlexGatewayCount();
		}			
		return totalCount;
	}
	
	
	public int getFlexDevCount()
	{
		int totalCount = 0;
		for (TCLBusPort port : ports) 
		{
			totalCount+=port.getFlexDevCount();
		}			
		return totalCount;
	}
	
	public int getNoflexReaderCount()		
	{
		int totalCount = 0;
		for (TCLBusPort port : ports) 
		{
			totalCount+=port.getNoflexReaderCount();
		}			
		return totalCount;
	}

	
	public int getNoCommReaderCount()
	{
		int totalCount = 0;
		for (TCLBusPort port : ports) 
		{
			totalCount+=port.getNoCommReaderCount();
		}			
		return totalCount;
	}


	/**
	 * Only gateways contribute knobs, so a bus without gateways returns 0.
	 */
	public int getFlexKnobCount(){
		int totalCount = 0;
		for (TCLBusPort port : ports)
		{
			totalCount+=port.getFlexKnobCount();
		}
		return totalCount;
	}

	
	
}
