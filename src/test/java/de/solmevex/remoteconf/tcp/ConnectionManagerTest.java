package de.solmevex.remoteconf.tcp;

import static de.solmevex.remoteconf.ProgramUnderTest.blockedOn;
import static de.solmevex.remoteconf.ProgramUnderTest.field;
import static de.solmevex.remoteconf.ProgramUnderTest.startDevices;
import static de.solmevex.remoteconf.ProgramUnderTest.stopDevices;
import static de.solmevex.remoteconf.ProgramUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.datatype.LoginData.User;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.Inet4Address;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * The TCP link against the stand-in: the login handshake with its nack variants, encrypted
 * transfers running at the same time, and refused transactions.
 */
class ConnectionManagerTest
{
	@AfterEach
	void stop()
	{
		stopDevices();
	}

	/** The program's device at the stand-in's address (no search: the link only). */
	private static ConnectionManager manager(StandIn standIn)
	{
		// Only the serial and address are set, which is enough for the link.
		IntusDevice device = new IntusDevice(standIn.getDevice().getSerial());
		device.setActualIPv4Addr((Inet4Address) standIn.getDevice().getAddress());
		return device.getConnMan();
	}

	/** Starts a transaction and returns its completion. */
	private static CompletableFuture<Transaction> start(Consumer<ActionListener> call)
	{
		CompletableFuture<Transaction> done = new CompletableFuture<>();
		// The listener's event source is the finished transaction; completing the future with it
		// lets the test wait for the result or check it later.
		call.accept(e -> done.complete((Transaction) e.getSource()));
		return done;
	}

	private static Transaction run(Consumer<ActionListener> call) throws Exception
	{
		// Waits at most 20 seconds, then fails with a timeout.
		return start(call).get(20, TimeUnit.SECONDS);
	}

	/** Connects (again: a failed login closes the unauthenticated connection) and logs in. */
	private static Transaction login(ConnectionManager cm, User user, int group, String password) throws Exception
	{
		// A failed login closes the connection, so each login connects first.
		assertTrue(cm.connect().get(20, TimeUnit.SECONDS));
		return run(l -> cm.login(new LoginData(user, group, password.toCharArray()), l));
	}

	@Test
	void wrongPasswordFailsAndRepeatedFailuresBlockTheLevel() throws Exception
	{
		ConnectionManager cm = manager(startDevices("device2,login-block-after=2").get(0));
		// A password from another level fails at SETUP1 without a message for the user.
		Transaction wrong = login(cm, User.SETUP1, 7, "setup2pwd");
		assertFalse(wrong.succeeded());
		assertNull(wrong.getErrorMsgForGuiDisplay());
		assertEquals(User.UNAUTHENTICATED, cm.getDevice().getAuthLevel());
		// The second failure blocks the level; the message gets the arguments "2" and "15".
		assertEquals(TextManager.get("msg.loginfailed_blocked", "2", "15"),
			login(cm, User.SETUP1, 7, "wrong").getErrorMsgForGuiDisplay());
		// Once blocked, even the right password is refused.
		assertEquals(TextManager.get("msg.login_blocked", "2", "15"),
			login(cm, User.SETUP1, 7, "setup1pwd").getErrorMsgForGuiDisplay());

		// The block holds only for SETUP1; SETUP2 still logs in.
		assertTrue(login(cm, User.SETUP2, 7, "setup2pwd").succeeded());
		assertEquals(User.SETUP2, cm.getDevice().getAuthLevel());
	}

	@Test
	void encryptedGetAndPutRunAtTheSameTimeAndArriveIntact() throws Exception
	{
		StandIn standIn = startDevices("device1").get(0);
		ConnectionManager cm = manager(standIn);
		assertTrue(login(cm, User.SETUP2, 0, "setup2pwd").succeeded());

		// A fixed seed gives the same 300,000 bytes on each run.
		byte[] mask = new byte[300_000];
		new java.util.Random(4).nextBytes(mask);
		// The download is started without waiting, so the upload below runs while it is still
		// sending.
		CompletableFuture<Transaction> put = start(l -> cm.download(Files.MASK, mask.length, new ByteArrayInputStream(mask), l));
		Transaction get = run(l -> cm.upload(Files.SYSINFO_XML, l));
		assertArrayEquals(java.nio.file.Files.readAllBytes(new File("stubs/files/info/sysinfo.xml").toPath()), (byte[]) get.getPayload());
		// The download is checked only after the upload has finished, so both overlapped.
		assertTrue(put.get(20, TimeUnit.SECONDS).succeeded());
		assertArrayEquals(mask, java.nio.file.Files.readAllBytes(new File(standIn.getDevice().getReceivedDir(), "intus/gui.igma").toPath()));
	}

	/** A transaction taken from the queue counts as queued until it holds its client ID: an idle connection is not closed under it. */
	@Test
	void aTransactionBeingStartedStillCountsAsQueued() throws Exception
	{
		ConnectionManager cm = manager(startDevices("device1").get(0));
		assertTrue(cm.connect().get(20, TimeUnit.SECONDS));
		QueueManager queue = field(cm, "queueManager");
		CompletableFuture<Transaction> get;
		// Holding the manager's lock makes the started transaction wait for its client ID.
		synchronized (cm)
		{
			get = start(l -> cm.upload(Files.SYSINFO_XML, l));
			// Polls until the transaction's thread is blocked on the manager's lock.
			waitFor(() -> blockedOn(queue, cm), "the transaction to wait for its client ID");
			// While it waits, the queue must not look empty; otherwise the idle connection could
			// be closed under it.
			assertFalse(queue.isEmpty());
		}
		// Leaving the block releases the lock, and the transaction then completes.
		assertTrue(get.get(20, TimeUnit.SECONDS).succeeded());
	}

	@Test
	void refusedTransactionsFailAndTheLinkGoesOn() throws Exception
	{
		StandIn standIn = startDevices("device1").get(0);
		ConnectionManager cm = manager(standIn);
		assertTrue(login(cm, User.SETUP1, 0, "setup1pwd").succeeded());

		// A file the device lacks fails.
		assertFalse(run(l -> cm.upload("/info/none.xml", l)).succeeded());
		assertFalse(run(l -> cm.download(Files.FIRMWARE, 3, new ByteArrayInputStream(new byte[3]), l)).succeeded());
		// A cold reset at SETUP1 fails as well.
		assertFalse(run(l -> cm.reset(new ResetData(ResetData.ResetMode.cold, false), l)).succeeded());
		assertFalse(new File(standIn.getDevice().getReceivedDir(), "intus/update.ifw").exists());

		// After three refusals the same connection still runs a transaction.
		assertTrue(run(l -> cm.upload(Files.LBUS_SVG, l)).succeeded());
		assertTrue(cm.isConnected());
	}

	/** An empty file (its stream ends before the first chunk) fails at once, and the link goes on. */
	@Test
	void anEmptyFileFailsAndTheLinkGoesOn() throws Exception
	{
		ConnectionManager cm = manager(startDevices("device1").get(0));
		assertTrue(login(cm, User.SETUP2, 0, "setup2pwd").succeeded());

		// Size 0 with an empty stream fails at once instead of waiting for the timeout.
		assertFalse(run(l -> cm.download(Files.MASK, 0, new ByteArrayInputStream(new byte[0]), l)).succeeded());
		// The link still works after the empty file.
		assertTrue(run(l -> cm.upload(Files.LBUS_SVG, l)).succeeded());
	}
}
