/*
 * Holds the list of buses and maps a reader to its bus and port by the reader's address: 1 to 8
 * select bus 1, and 9 to 16 select bus 2. Buses must be added through add before any lookup,
 * because lookups search the list by id and throw when the bus is absent. The count methods sum
 * the matching per-bus totals.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import java.util.ArrayList;
import java.util.List;

public final class TCLBusConfiguration 
{
	private final List<TCLBus> lbusses;
	

	public TCLBusConfiguration()
	{
		super();
		lbusses = new ArrayList<>();
	}
	
	public List<TCLBus> getLBusses() {
		return lbusses;
	}



	@Override
	public String toString() 
	{
		return "LBus";
	}

	/**
	 * E.g. address 11 selects bus 2, while 0 or 17 throw IllegalArgumentException. A chosen bus id
	 * that was never added also throws.
	 */
	public TCLBus getLBus(TCLReader r) 
	{
		int addr = r.getAddress();
		if (addr>=1 && addr<=8)
		{
			return getLBus(1);
		}
		else if (addr>=9 && addr<=16)
		{
			return getLBus(2);
		}
		throw new IllegalArgumentException("Unsupported reader address");
				
	}
	
	/**
	 * Uses the same address split as getLBus, then lets the bus pick the port by the reader's port
	 * number; throws if either the bus or the port is missing.
	 */
	public TCLBusPort getLBusPort(TCLReader r) 
	{
		int addr = r.getAddress();
		if (addr>=1 && addr<=8)
		{
			return getLBus(1).getPort(r);
		}
		else if (addr>=9 && addr<=16)
		{
			return getLBus(2).getPort(r);
		}
		throw new IllegalArgumentException("Unsupported reader address");
				
	}

	/**
	 * Linear search by id; if two buses share an id, the one added first is returned.
	 */
	private TCLBus getLBus(int id)
	{
		for(TCLBus lbus : lbusses)
		{
			if (lbus.getId()==id)
			{
				return lbus;
			}
		}
		throw new IllegalArgumentException("Unsupported LBus "+id);
	}

	public void add(TCLBus b1) {
		lbusses.add(b1);
		
	}

	

	
	/**
	 * Total configured readers over all buses; zero when no bus has been added.
	 */
	public int getConfigureadReaderCount()
	{
		int totalCount = 0;
		for (TCLBus lbus : lbusses) 
		{
			totalCount+=lbus.getConfigureadReaderCount();
		}			
		return totalCount;
	}


	public int getFlexGatewayCount() 
	{
		int totalCount = 0;
		for (TCLBus lbus : lbusses) 
		{
			totalCount+=lbus.getFlexGatewayCount();
		}			
		return totalCount;
	}
	
	
	public int getFlexDevCount()
	{
		int totalCount = 0;
		for (TCLBus lbus : lbusses) 
		{
			totalCount+=lbus.getFlexDevCount();
		}			
		return totalCount;
	}
	
	public int getNoflexReaderCount()		
	{
		int totalCount = 0;
		for (TCLBus lbus : lbusses) 
		{
			totalCount+=lbus.getNoflexReaderCount();
		}			
		return totalCount;
	}

	
	public int getNoCommReaderCount()
	{
		int totalCount = 0;
		for (TCLBus lbus : lbusses) 
		{
			totalCount+=lbus.getNoCommReaderCount();
		}			
		return totalCount;
	}


	public int getFlexKnobCount(){
		int totalCount = 0;
		for (TCLBus lbus : lbusses)
		{
			totalCount+=lbus.getFlexKnobCount();
		}
		return totalCount;
	}

	
	
}
