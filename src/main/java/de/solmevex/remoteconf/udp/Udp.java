package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

/**
 * UDP interface of the framework <br />
 * Message dispatching and receiving is done in <code>PacketDispatcher</code> and <code>PacketListener</code> <br />
 * The messages can be sent to the devices by <code>Locate</code> <br />
 * The IP address can be set remotely by <code>IPSetup</code>
 * @see PacketDispatcher
 * @see PacketListener
 * @see Locate
 * @see IPSetup
 *
 */
public class Udp {

	/** default UDP port, 0xDEAD */
	static final int UDP_PORT1 = 0xDEAD;
	/** alternative UDP port, 0xBEEF */
	static final int UDP_PORT2 = 0xBEEF;
	/**
	 * standard timeout of UDP request-response operations, UDP is not reliable
	 */
	static final int UDP_TIMEOUT = 2000;
	/**
	 * timeout for slow UDP operations
	 */
	static final int UDP_TIMEOUT_LONG = 5000;
	/**
	 * Data buffer size
	 */
	static final int BUFFER_SIZE = 10000;

	
	/**
	 * Holder for the single instance; INSTANCE is not final because updateInstance replaces it,
	 * and both happen inside the synchronized getInstance.
	 */
	private final static class InstanceHolder{
		static Udp INSTANCE = new Udp();
	}
	
	public static Udp getInstance(){
		return getInstance(false);
	}
	
	/**
	 * ensures that only one instance of Udp exists.
	 * If the broadcast addresses have changed, we generate a new instance, so that
	 * current broadcast addresses will be used in next Locate Action 
	 */
    public static synchronized Udp getInstance(boolean update){
    	// Broadcast addresses are re-read only when update is true, and the instance is replaced
    	// only if they changed.
    	if (update){
	    	boolean changed = BroadcastAddrs.update();
	    	if (changed)
	    		updateInstance();
    	}
    	return InstanceHolder.INSTANCE;
    }
    
    /** 
     * We stop the Udp receiver; the broadcast addresses are already updated,
     * so we can generate a new instance
     */
    private static void updateInstance(){
    	// The old listener and dispatcher threads are interrupted before the replacement binds its
    	// own socket.
    	InstanceHolder.INSTANCE.stop();
    	InstanceHolder.INSTANCE = new Udp();
    }

	private final ScheduledExecutorService relocateExecutor;
	private final PacketListener listener;
	private final PacketDispatcher dispatcher;

	/**
	 * If no port can be bound, the error is logged and dispatcher and listener stay null; stop and
	 * isSocketBound allow for that.
	 */
	private Udp() {
		this.relocateExecutor = new ScheduledThreadPoolExecutor(1);
		PacketDispatcher packetDispatcher = null;
		PacketListener packetListener = null;
		try{
			// The listener and dispatcher share this queue and the same socket.
			ConcurrentLinkedQueue<DatagramPacket> queue = new ConcurrentLinkedQueue<DatagramPacket>();
			MulticastSocket socket = setupSocket(new int[] { UDP_PORT1, UDP_PORT2 });
			packetDispatcher = new PacketDispatcher(socket, queue);
			packetListener = new PacketListener(queue, packetDispatcher, socket);
			// The dispatcher is started before the listener.
			packetDispatcher.start();
			packetListener.start();
		}catch(IOException e){
			MyLogger.getInstance().logUdpError(e);
		}
		this.dispatcher = packetDispatcher;
		this.listener = packetListener;
	}

	/**
    * Lists the devices
    * @param listener -> notified about found devices
    * @param address -> target address of the locate request
    * @param serial -> serial of the device to locate
    */
	@Deprecated
	public void locate(final ActionListener listener, final InetAddress address, final String serial) {
		// Runs on a new thread so the caller is not blocked; the Locate object is not kept.
		Runnable r = new Runnable(){
			@Override
			public void run(){
				new Locate(dispatcher, listener, address, serial);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	void locate(final ActionListener listener, final IntusDevice device, final InetAddress address) {
		Runnable r = new Runnable(){
			@Override
			public void run(){
				new Locate(dispatcher, listener, address, device);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	/**
	 * Locates a single device via broadcast address
	 */
	void locate(final ActionListener listener, final IntusDevice device, final boolean setBroadcastFlag) {
		Runnable r = new Runnable(){
			@Override
			public void run(){
				new Locate(dispatcher, listener, device, setBroadcastFlag);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	
	/**
	 * locates all devices of a group + identify devices in list, i.e.:
	 * the new device that's about to be flashed gets added to list. All following actions
	 * on it will affect the list.
	 * 
	 * @param listener
	 * @param devices
	 */
	void locate(final ActionListener listener, final List<IntusDevice> devices, final boolean ignoreNewDevices) {
		Runnable r = new Runnable(){
			@Override
			public void run(){
				// The flag is inverted here: ignoreNewDevices true passes false to Locate.
				new Locate(dispatcher, listener, devices, !ignoreNewDevices);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}

	/**
    * Make the device beep and blink a LED
    * @param listener
    * @param device
    * 
    * Default delay: 0 ms
    */
	public void relocate(ActionListener listener, final IntusDevice device, final int delay){
		// relocateExecutor has one thread, so scheduled relocations run one at a time.
		Runnable runnable = new Relocator(device, listener);
	    relocateExecutor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
	}
	
	public void relocate(ActionListener listener, final IntusDevice device) {
		relocate(listener, device, 0);
	}

	/**
	 * relocates during reboot
	 * 
	 * cancelled after max. 8 tries or 112000msec
	 */
	public void relocateReboot(ActionListener listener, final IntusDevice device){
		// The start time is taken before the 45 s wait. Checks run at about 45, 55, 65 … 115 s;
		// the 8th failure, at about 115 s, also exceeds 112 s. One last plain relocate then
		// reports to the caller's listener.
		long curTime = System.currentTimeMillis();
		ActionListener mylistener = new LoopFailListener(curTime, device, listener, IntusDevice.TIME_MS_REBOOT_ADD, IntusDevice.TIME_MS_REBOOT_COUNT, IntusDevice.TIME_MS_REBOOT_MAX);
		Relocator reloc = new Relocator(device, mylistener);
		reloc.setRebootCheck();
	    relocateExecutor.schedule(reloc, IntusDevice.TIME_MS_REBOOT, TimeUnit.MILLISECONDS);
	}
	
	/*
	 * during reboot and subsequent firmware-update we use different strategy for relocate loop:
	 * max. 23 tries or 300000msec
	 */
	public void relocateRebootFW(ActionListener listener, final IntusDevice device){
		long curTime = System.currentTimeMillis();
		// First check at 55 s, then one every 10 s, so 23 failures come at about 275 s, before the
		// 300 s limit.
		ActionListener mylistener = new LoopFailListener(curTime, device, listener, IntusDevice.TIME_MS_REBOOTFW_ADD, IntusDevice.TIME_MS_REBOOTFW_COUNT, IntusDevice.TIME_MS_REBOOTFW_MAX);
		Relocator reloc = new Relocator(device, mylistener);
		reloc.setRebootCheck();
	    relocateExecutor.schedule(reloc, IntusDevice.TIME_MS_REBOOTFW, TimeUnit.MILLISECONDS);
	}
	
	
	public void relocate(ActionListener listener, final List<IntusDevice> devices, final boolean ignoreNewDevices) {
		// Runs on its own thread, not on relocateExecutor, so it does not wait behind scheduled
		// single-device relocations.
		final Runnable runnable = new Relocator(devices, listener, ignoreNewDevices);
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**
	 * used during reboot
	 * gets action chain after completion
	 *
	 */
	private final class LoopFailListener implements ActionListener{
		
		private final IntusDevice device;
		private final ActionListener listener;
		private final int rdelay;
		private final int maxCount;
		private int count;
		private final long startTime;
		private final int maxTime;
		private LoopFailListener(long startTime, IntusDevice device, ActionListener listener, int rdelay, int maxCount, int maxTime){
			this.device = device;
			this.listener = listener;
			this.rdelay = rdelay;
			this.maxCount = maxCount;
			this.count = 0;
			this.startTime = startTime; 
			this.maxTime = maxTime; 
			
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// While the device is down and below both limits, this listener reschedules itself
			// with a reboot check. Once a limit is reached, one last relocate is handed to the
			// caller's listener.
			if (!device.isUp()){
				count++;
				long elapsedTime = System.currentTimeMillis() - startTime;
				// The time limit must be exceeded, but the count limit applies as soon as it is
				// reached.
				boolean bMaxTime = elapsedTime > maxTime; 
				boolean bMaxCount = count >= maxCount;
				if (bMaxTime || bMaxCount){
					final Relocator reloc = new Relocator(device, listener);
				 	relocateExecutor.schedule(reloc, rdelay, TimeUnit.MILLISECONDS);
				}else{
					final Relocator reloc = new Relocator(device, this);
					reloc.setRebootCheck();
				 	relocateExecutor.schedule(reloc, rdelay, TimeUnit.MILLISECONDS);
				}
			}else{
				// A null caller listener means a successful relocate is reported to no one.
				if (listener != null){
					listener.actionPerformed(e);
				}
			}
		}
		
	}

	/**
     * Assigns an IP address to a device
     */
	public void ipSetup(
		final ActionListener listener, 
		final int maintGroup, 
		final String serial, 
		final String addr,
		final String submask, 
		final String gateway
	){
		Runnable r = new Runnable(){
			@Override
			public void run(){
				new IPSetup(Udp.this.dispatcher, listener, maintGroup, serial, addr, submask, gateway);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
    
	/**
	 * Runs on the caller's thread, unlike locate and ipSetup.
	 */
	public void dataport(ActionListener listener, IntusDevice device){
    	new Dataport(dispatcher, listener, device);
    }
	
    
    /**
     * shut down UDP socket-listener <br/>
     * needed when changing IP/broadcast-address, or at program-end.
     */
	public void stop(){
		// Only interrupts the threads; relocateExecutor keeps running.
		if (listener != null){
			listener.interrupt();
		}
		if (dispatcher != null){
			dispatcher.interrupt();
		}
	}
	
	public boolean isSocketBound(){
		// Also false when socket setup failed in the constructor.
		return (dispatcher != null) && dispatcher.isSocketBound();
	}
	
	/**
	 * setup a bound UDP socket
	 * if port already in use, try alternative port
	 */
	private static MulticastSocket setupSocket(int[] ports) throws IOException {
		MulticastSocket socket = null;
		for (int i = 0; i < ports.length; i++) {
			// The socket is created unbound so its options take effect before bind. A failed
			// socket is closed, so each port gets a new one.
			socket = new MulticastSocket(null);
			// With address reuse off, a port already held makes bind fail, and the next port is
			// tried.
			socket.setReuseAddress(false);
			socket.setBroadcast(true);
			try {
				int port = ports[i];
				SocketAddress addr = new InetSocketAddress(port);
				socket.bind(addr);
				MyLogger.getInstance().logUdpPort(port);
				break;
			} catch (SocketException e) {
				IOUtils.closeQuietly(socket);
				// Only the failure on the last port is rethrown; earlier ones are dropped.
				if (i == ports.length - 1)
					throw e;
				// else try next port:
			}
		}
		// Returns null for an empty port array.
		return socket;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Pending scheduled relocations are discarded.
		relocateExecutor.shutdownNow();
	}
	
}
