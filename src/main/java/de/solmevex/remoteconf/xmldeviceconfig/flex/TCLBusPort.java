/*
 * One port of a bus, holding the readers inserted into it. insert sets each reader's back link to
 * this port, and the TCLBus constructor sets this port's link to its bus, so a reader reaches its
 * bus through its port. The count methods sum each reader's own override, which lets gateways add
 * in their children's counts.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

import java.util.ArrayList;
import java.util.List;

public class TCLBusPort 
{
    private final int id;
    private final String caption;
	private final List<TCLReader> readers;
	/**
	 * Null until a TCLBus is constructed with this port in its list.
	 */
	private TCLBus tclBus;
    
    
    
    public TCLBusPort (int id, String caption)
    {
    	this.id = id;
    	this.caption = caption; 
    	readers = new ArrayList<>();
    }



	public int getId() {
		return id;
	}



	public String getCaption() {
		return caption;
	}



	public List<TCLReader> getReaders() {
		return readers;
	}

	
	@Override
	public String toString() 
	{
		return  TextManager.get("flex.desc.port", caption);
	}

	/**
	 * A reader without a port number belongs to port 0; otherwise the ids must be equal, e.g. port
	 * 2 matches only id 2.
	 */
	public boolean matches(TCLReader r) 
	{
		if (r.getPort()==null)
		{
			return id == 0;
		}
		return id == r.getPort();
	}

	/**
	 * Only insertion through here sets the reader's back link; adding directly to the list from
	 * getReaders leaves it null.
	 */
	public void insert(TCLReader r) 
	{
		r.setTclBusPort(this);
		readers.add(r);
	}



	public void setBus(TCLBus tclBus) 
	{
		this.tclBus = tclBus;
	}


	public TCLBus getTclBus() {
		return tclBus;
	}



	/**
	 * Adds direct offline readers and, through FlexGW, the offline readers held directly in each
	 * gateway.
	 */
	public void addOfflineReader(ArrayList<OfflineReader> list) 
	{
		for (TCLReader r : readers)
		{
			if (r instanceof OfflineReader )
			{
				OfflineReader  o = (OfflineReader) r;
				list.add(o);
			}
			if (r instanceof FlexGW  )
			{
				FlexGW  o = (FlexGW) r;
				o.addOfflineReader(list);
			}
		}
	}
	
	
	
	
	
	/**
	 * Sums five categories over the readers; gateways themselves and knobs are not counted, but
	 * each FlexGW adds its children's counts. E.g. a port with one NoCommReader and a gateway
	 * holding a FlexDev and an OfflineReader gives 1 + 1 + 1 = 3.
	 */
	public int getConfigureadReaderCount() 
	{
		return getFreeFlexCount()
			  +getNoCommReaderCount()
		      +getOfflineReaderCount()
		      +getNoflexReaderCount()
		      +getFlexDevCount();	
	}
	
	


	public int getNoCommReaderCount() 
	{		
		int total=0;
		for (TCLReader r: readers)
		{
			total+=r.getNoCommReaderCount();
		}
		return total;
	}

	public int getOfflineReaderCount()
	{		
		int total=0;
		for (TCLReader r: readers)
		{
			total+=r.getOfflineReaderCount();
		}
		return total;
	}
	
	public int getNoflexReaderCount()
	{
		int total=0;
		for (TCLReader r: readers)
		{
			total+=r.getNoflexReaderCount();
		}
		return total;
	}
	
	public int getFreeFlexCount()
	{
		int total=0;
		for (TCLReader r: readers)
		{
			total+=r.getFreeFlexCount();
		}
		return total;
	}
	
	public int getFlexGatewayCount()
	{
		int total=0;
		for (TCLReader r: readers)
		{
			total+=r.getFlexGatewayCount();
		}
		return total;
	}
	
	public int getFlexDevCount()
	{
		int total=0;
		for (TCLReader r: readers)
		{
			total+=r.getFlexDevCount();
		}
		return total;
	}

	/**
	 * Gateways report the knobs attached to them, and all other readers report 0.
	 */
	public int getFlexKnobCount()
	{
		int total=0;
		for (TCLReader r: readers)
		{
			total+=r.getFlexKnobCount();
		}
		return total;
	}
}
