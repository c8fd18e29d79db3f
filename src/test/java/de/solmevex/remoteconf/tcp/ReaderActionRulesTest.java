/*
 * These tests check three things: the XML that JAXB writes for a request of actions, how status
 * blocks given to a pack handler reach a download result, and when that result counts as done or
 * successful. The helpers action, request and status build the inputs. In each check the status
 * bytes go to handleStatus first. Then getInfoFromPackHandler copies the handler's state into the
 * result, and only then do the assertions run.
 */
package de.solmevex.remoteconf.tcp;

import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.Data;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.gui.blockingtasks.FlexActionDownloadResult;
import de.solmevex.remoteconf.gui.blockingtasks.LbasActionDownloadResult;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/** The rules the reader and flex actions rest on: the action document, status parsing and when an action counts as done. */
class ReaderActionRulesTest
{
	@Test
	void actionDocumentIsQualifiedInOrderAndLeavesOutWhatIsUnset() throws Exception
	{
		Action file = action(0, "rparadlexecute", 1, 9);
		file.setData(new Data());
		file.getData().setContent("AAEC");
		file.getData().setPass("6162");
		// The expected XML has no description element, so the description must stay out of the
		// marshalled document.
		file.setDescription("not sent");
		// The action helper always sets a Readers object, so this flex action with no readers
		// still writes an empty lba:readers element.
		Action flex = action(1, "flexteach");
		flex.setFsmserial("A1B2C3D4");
		flex.setFlexaddress(2);
		StringWriter xml = new StringWriter();
		JAXBContext.newInstance(LBusAction.class).createMarshaller().marshal(request(file, flex), xml);
		// This compares the exact string, so the prefix, the version attribute, the standalone
		// declaration and the element order (command, readers, data, fsmserial, flexaddress) must
		// all match.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
			+ "<lba:lbusaction version=\"1.1\" xmlns:lba=\"http://www.solmevex.com/2018/lbusaction\">"
			+ "<lba:action id=\"0\"><lba:command>rparadlexecute</lba:command>"
			+ "<lba:readers><lba:reader address=\"1\"/><lba:reader address=\"9\"/></lba:readers>"
			+ "<lba:data><lba:content>AAEC</lba:content><lba:pass>6162</lba:pass></lba:data></lba:action>"
			+ "<lba:action id=\"1\"><lba:command>flexteach</lba:command><lba:readers/>"
			+ "<lba:fsmserial>A1B2C3D4</lba:fsmserial><lba:flexaddress>2</lba:flexaddress></lba:action>"
			+ "</lba:lbusaction>", xml.toString());
	}

	@Test
	void readerActionIsDoneOnlyWhenItsLastActionFinishedAndEveryReaderReported() throws Exception
	{
		// Action 1 is the last one in the request and expects readers 1 and 2, while action 0
		// expects reader 1 only.
		LBusAction request = request(action(0, "rkeytrans", 1), action(1, "rfwdlexecute", 1, 2));
		LbasActionDownloadResult one = new LbasActionDownloadResult(false);
		one.expectedResults(request);
		MyLBasPackStatusHandler handler = new MyLBasPackStatusHandler(null, null);

		handler.handleStatus(status(0, "true", 0, "<lbas:reader address=\"1\" status=\"100\"/>"));
		handler.handleStatus(status(1, "false", 0, "<lbas:reader address=\"1\" status=\"40\"/>"));
		// This block has progress but no status attribute, and the assertions below need reader 1
		// to keep status 40 from the block before. Its step, current, total and unit "b" become
		// the description "flash 5 / 9 bytes".
		handler.handleStatus(status(1, "false", 0, "<lbas:reader address=\"1\"><lbas:progress><lbas:status step=\"flash\" current=\"5\" total=\"9\" unit=\"b\"/></lbas:progress></lbas:reader>"));
		one.getInfoFromPackHandler(handler);
		assertEquals(40, handler.getLastInfo().get(1).getStatus());
		assertEquals("flash 5 / 9 bytes", handler.getLastInfo().get(1).getDesc());
		assertFalse(one.isActionsDone());
		assertFalse(one.allSuccessfull(), "reader 2 has not reported");

		// Action 1 finishes here: reader 1 reports 100 and reader 2 reports -10.
		handler.handleStatus(status(1, "true", 0, "<lbas:reader address=\"1\" status=\"100\"/><lbas:reader address=\"2\" status=\"-10\"/>"));
		// The malformed bytes are passed without assertThrows, so handleStatus must not throw on
		// them, and the state from the block before must survive.
		handler.handleStatus("<broken".getBytes(StandardCharsets.US_ASCII));
		one.getInfoFromPackHandler(handler);
		assertTrue(one.isActionsDone());
		assertFalse(one.allSuccessfull());
		assertTrue(one.someSuccessfull());

		// A finished block with rc -2 and no reader entries makes the result report not done, with
		// -2 as its finished return value.
		handler.handleStatus(status(1, "true", -2, ""));
		one.getInfoFromPackHandler(handler);
		assertFalse(one.isActionsDone());
		assertEquals(-2, one.getFinishedReturnValue());
	}

	@Test
	void flexActionCountsReaderZeroOnly() throws Exception
	{
		FlexActionDownloadResult result = new FlexActionDownloadResult();
		Action delete = action(0, "flexdelete");
		result.expectedResults(request(delete));
		MyFlexStatusHandler handler = new MyFlexStatusHandler(null, null);

		// Reader 3 reports success, yet the flex result below is done but not successful, and its
		// error map holds no action. A flex action counts reader 0 only.
		handler.handleStatus(status(0, "true", 0, "<lbas:reader address=\"3\" status=\"100\"/>"));
		result.getInfoFromPackHandler(handler);
		assertTrue(result.isActionDone());
		assertFalse(result.isSuccessful());
		assertNull(result.getErrorMap().getAction());

		handler.handleStatus(status(0, "true", 0, "<lbas:reader address=\"0\" status=\"100\"/>"));
		result.getInfoFromPackHandler(handler);
		assertTrue(result.isSuccessful());
		// After reader 0 reports 100, the error map returns the same Action instance that was
		// passed to expectedResults.
		assertSame(delete, result.getErrorMap().getAction());
	}

	/**
	 * Reader entries are added in argument order, and the marshalled XML lists them in that same
	 * order.
	 */
	private static Action action(int id, String command, int... readers)
	{
		Action a = new Action();
		a.setId(id);
		a.setCommand(command);
		a.setReaders(new Readers());
		for (int address : readers)
		{
			Reader r = new Reader();
			r.setAddress(address);
			a.getReaders().getReader().add(r);
		}
		return a;
	}

	private static LBusAction request(Action... actions)
	{
		LBusAction request = new LBusAction();
		request.setVersion("1.1");
		request.getAction().addAll(List.of(actions));
		return request;
	}

	/** One status block as the terminal sends it. */
	private static byte[] status(int id, String finished, int rc, String readers)
	{
		// The command attribute is fixed at "x", and finished is passed as text so it can be
		// written into the attribute as given.
		return ("<?xml version=\"1.0\"?><lbas:lbusactionstatus xmlns:lbas=\"http://www.solmevex.com/2018/lbusactionstatus\">"
			+ "<lbas:action id=\"" + id + "\" command=\"x\" rc=\"" + rc + "\" finished=\"" + finished + "\">" + readers
			+ "</lbas:action></lbas:lbusactionstatus>").getBytes(StandardCharsets.US_ASCII);
	}
}
