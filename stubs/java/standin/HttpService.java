/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The web status page of a stand-in device (protocol.md §4), written from the client's callers
 * (gui/blockingtasks/LoadStatusPage, LoadStatusPageSub, tools/HTTPHelper): HTTP on
 * {@code <address>:80} (setting {@code http-port}).
 * <ul>
 * <li>{@code /}: HTML status page with the serial (setting {@code status-serial}, default the
 * device's serial; another value plays a page of some other device), host name, model, versions,
 * location and contact, and links to the sub-pages;</li>
 * <li>{@code /network}: HTML sub-page with the network settings;</li>
 * <li>{@code /syslog}: plain-text sub-page;</li>
 * <li>anything else: 404.</li>
 * </ul>
 * Pages are built from the settings on each request, so a changed setting shows on a reload.
 */
public class HttpService implements Service
{
	public static final int DEFAULT_PORT = 80;

	private final Device device;

	private HttpServer server;

	private ExecutorService executor;

	public HttpService(Device device)
	{
		this.device = device;
	}

	@Override
	public synchronized void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(device.getAddress(), device.getInt("http-port", DEFAULT_PORT)), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http-" + device.getSerial());
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	@Override
	public synchronized void stop()
	{
		if (server != null)
		{
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/"))
			{
				send(exchange, 200, "text/html; charset=UTF-8", statusPage());
			}
			else if (path.equals("/network"))
			{
				send(exchange, 200, "text/html; charset=UTF-8", networkPage());
			}
			else if (path.equals("/syslog"))
			{
				send(exchange, 200, "text/plain; charset=UTF-8", syslog());
			}
			else
			{
				send(exchange, 404, "text/plain", "not found\n");
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException
	{
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(data);
		}
	}

	private String statusPage()
	{
		return "<html><head><title>Terminal " + html(device.get("hostname", "")) + "</title></head><body>\n"
			+ "<h1>Terminal status</h1>\n<table>\n"
			+ row("Serial number", device.get("status-serial", device.getSerial()))
			+ row("Host name", device.get("hostname", ""))
			+ row("Model", device.get("model", ""))
			+ row("Firmware", device.get("fw", ""))
			+ row("Location", device.get("location", ""))
			+ row("Contact", device.get("contact", ""))
			+ "</table>\n<p><a href=\"/network\">Network</a> | <a href=\"/syslog\">System log</a></p>\n"
			+ "</body></html>\n";
	}

	private String networkPage()
	{
		return "<html><head><title>Network</title></head><body>\n<h1>Network</h1>\n<table>\n"
			+ row("IPv4 address", device.get("ipv4", device.getAddress().getHostAddress()))
			+ row("Subnet mask", device.get("ipv4-mask", ""))
			+ row("Gateway", device.get("ipv4-gateway", ""))
			+ row("DHCP", device.is("ipv4-dhcp") ? "on" : "off")
			+ "</table>\n</body></html>\n";
	}

	private String syslog()
	{
		return "system log of terminal " + device.get("hostname", "") + "\n"
			+ "firmware " + device.get("fw", "") + " started\n"
			+ "network up, address " + device.get("ipv4", device.getAddress().getHostAddress()) + "\n";
	}

	private static String row(String name, String value)
	{
		return "<tr><td>" + name + "</td><td>" + html(value) + "</td></tr>\n";
	}

	private static String html(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
