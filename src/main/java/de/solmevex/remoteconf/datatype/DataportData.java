/*
 * Mutable settings of one dataport channel; only the channel is fixed at construction. Getters
 * supply fallbacks instead of raw fields. A missing mode reads as passive, and a port rejected by
 * TcpHelper.isPortValid reads as 3001. The client socket is hidden while the client is offline.
 */
package de.solmevex.remoteconf.datatype;

import de.solmevex.remoteconf.tools.TcpHelper;

/**
 * Settings of a single dataport channel
 */
public class DataportData
{
	public final static int DEFAULT_PORT = 3001;

	/**
	 * String values a caller can pass to setProc; the setter itself accepts any string.
	 */
	public final static String PROC_HTTPS_CLIENT = "HTTPS_CLIENT";
	public final static String PROC_ETH = "ETH";
	public final static String PROC_NOPROC = "NOPROC";

	public enum Mode {
		passive, active, passiveRAS
	}

	public enum Channel {
		A, B, C, D
	}

	private final Channel channel;
	private Mode mode;
	private String proc;
	private String peer;
	private int port = 0;
	private boolean clientOnline;
	private String clientSocket;
	private boolean encrypting;

	public DataportData(Channel channel)
	{
		this.channel = channel;
	}

	public Mode getMode()
	{
		return mode != null ? mode : Mode.passive;
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	public String getProc()
	{
		return proc;
	}

	public void setProc(String proc)
	{
		this.proc = proc;
	}

	public String getPeer()
	{
		return peer;
	}

	public void setPeer(String peer)
	{
		this.peer = peer;
	}

	public int getPort()
	{
		return TcpHelper.isPortValid(port) ? port : DEFAULT_PORT;
	}

	public void setPort(int port)
	{
		// Invalid ports are dropped silently and the previous value stays.
		if(TcpHelper.isPortValid(port)){
			this.port = port;
		}
	}

	public boolean isClientOnline()
	{
		return clientOnline;
	}

	public void setClientOnline(boolean clientOnline)
	{
		this.clientOnline = clientOnline;
	}

	public String getClientSocket()
	{
		// The stored socket survives going offline and reappears once clientOnline is set true
		// again.
		return isClientOnline() ? clientSocket : null;
	}

	public void setClientSocket(String clientSocket)
	{
		this.clientSocket = clientSocket;
	}

	public Channel getChannel()
	{
		return channel;
	}

	public boolean isEncrypting()
	{
		return this.encrypting;
	}

	public void setEncrypting(boolean encrypting)
	{
		this.encrypting = encrypting;
	}
}
