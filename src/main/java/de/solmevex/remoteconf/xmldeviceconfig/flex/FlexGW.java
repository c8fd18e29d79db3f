/*
 * Models a Flex gateway that sits on a bus port as a reader and itself holds attached knobs and
 * readers in its own list. Capacity checks combine its FSMInfo knob list and max_knobs with that
 * list's size. The count overrides sum each child's own count, so TCLBusPort totals include
 * devices behind the gateway, and getMaxUsedKnobAddr decides OfflineReader.isReaderGatewayFree.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

import java.util.ArrayList;
import java.util.List;

public class FlexGW extends TCLReader 
{		
	private final String serial;
	/**
	 * Filled through insert; it may mix TCLReader subclasses and FlexKnob, which the count methods
	 * tell apart with instanceof.
	 */
	private final List<AbstractKnob> readers;
	private final FSMInfo fsm;
	private FlexGW overlapGW;

	
	public FlexGW(int address, Integer port, boolean encryption, String serial, FSMInfo fsm) 
	{
		super(address,port, encryption);
		this.serial = serial;
		this.readers = new ArrayList<>();
		this.fsm=fsm;
		
	}

	public String getSerial() {
		return serial;
	}


	public List<AbstractKnob> getReaders()
	{
		return readers;
	}
		
	@Override
	public String toString() 
	{
		return getTCLAdressHTML(  TextManager.get("flex.desc.flexgw", getHWAddressX(), getSerial()) );
	}	
	

	public void insert(AbstractKnob r) 
	{
		readers.add(r);
		
	}

	public FSMInfo getFsm() {
		return fsm;
	}
	
	/**
	 * Free space requires fsm, its knob list and max_knobs to be present; then both the reported
	 * knob count and the local child count must stay below max_knobs. E.g. max 4 with 2 reported
	 * knobs but 4 children returns false.
	 */
	public boolean hasFreeSpace()
	{
			if (fsm==null)
			{
				return false;
			}
			if (fsm.getKnobs()==null)
			{
				return false;
			}
			if (fsm.getMax_knobs()==null)
			{
				return false;
			}
			
			if ( getUsedKnobCount(fsm.getKnobs()) >= fsm.getMax_knobs() )
			{
				return false;
			}
			if ( getUsedReaderCount() >= fsm.getMax_knobs() )
			{
				return false;
			}			
			return true;
	}
	
	
	private int getUsedReaderCount()
	{
		return readers.size();
	}
	
	
	public int getUsedKnobCount(List<KnobInfo> list) {
		return list.size();
	}

	
	/**
	 * Appends only direct OfflineReader children to the caller's list; gateways among the children
	 * are not searched further.
	 */
	public void addOfflineReader(ArrayList<OfflineReader> list) {
		for (AbstractKnob r : readers) 
		{
			if (r instanceof OfflineReader )
			{
				OfflineReader o = (OfflineReader) r;
				list.add(o);
			}
		}
	}


	public void setOverlapGW(FlexGW gw2) {
		overlapGW = gw2;
	}


	public FlexGW getOverlapGW() {
		return overlapGW;
	}


	/**
	 * Highest knob address in use: base address (0 when null) plus the largest knob address in
	 * fsm. E.g. base 2 with knob addresses 1 and 3 gives 5; without fsm it returns 0.
	 */
	public int getMaxUsedKnobAddr() {
		if (fsm==null)
		{
			return 0;
		}
		Integer ba = fsm.getBase_address()==null ? 0 : fsm.getBase_address();
		return ba+fsm.getMax_offset();	
	}

	/**
	 * Each TCLReader child adds its own override, so an OfflineReader adds 1 and other reader
	 * types usually add 0; FlexKnob children are skipped.
	 */
	@Override
	protected int getOfflineReaderCount()
	{
		int total=0;
		for (AbstractKnob k:readers)
		{
			if (k instanceof TCLReader)
			{
				TCLReader r = (TCLReader) k;
				total+=r.getOfflineReaderCount();
			}
		}
		return total;
	}
	
	/**
	 * Slots usable for a new device: offline readers plus FreeFlexReader children.
	 */
	public int getFreePossibleReaderCount()
	{
		return getOfflineReaderCount()+getFreeFlexCount();
	}
	
	
	/**
	 * Counts FreeFlexReader children by type, one each, instead of calling their override.
	 */
	@Override
	protected int getFreeFlexCount()
	{
		int total=0;
		for (AbstractKnob k:readers)
		{
			if ((k instanceof FreeFlexReader  ))					
			{
				total+=1;
			}
		}
		return total;
	}
	
	/**
	 * The gateway counts itself once; children are not asked for gateway counts.
	 */
	@Override
	protected int getFlexGatewayCount()
	{
		return 1;
	}
	
	
	@Override
	protected int getFlexDevCount()
	{
		int total = 0;
		for (AbstractKnob k:readers)
		{
			if (k instanceof TCLReader)
			{
				TCLReader r = (TCLReader) k;
				total+=r.getFlexDevCount();
			}
		}			
		return total;
	}


	@Override
	protected int getFlexKnobCount(){
		int total=0; 
		for (AbstractKnob k:readers){
			if (k instanceof FlexKnob){
				FlexKnob k2= (FlexKnob)k;
				total+=k2.getFlexKnobCount();
			}
		}
		return total;
	}
	
}
