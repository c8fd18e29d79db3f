/*
 * Builds an "rkeytrans" Action for the reader addresses ticked in this object's own LBasX_Leser,
 * which callers reach through getLeserModel to set flags. validate adds nothing beyond that
 * model's reader-selection check. generaeteAction sets an empty detail and takes the action id
 * from the caller.
 */
package de.solmevex.remoteconf.beans;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.ArrayList;
import java.util.List;

public class LBasX_KeyTransfer extends Model {

	private final LBasX_Leser leserModel = new LBasX_Leser();

	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		result.addAllFrom(leserModel.validate());
		return result;
	}

	public Action generaeteAction(int id) {
		Action action = new Action();
		action.setCommand("rkeytrans");
		action.setDescription(TextManager.get("lbas.desc.rkeytrans"));
		action.setDetail("");
		action.setId(id);
		Readers readers = new Readers();
		List<Reader> rlist = new ArrayList<>();
		readers.setReader(rlist);
		// Scans addresses 0 to 16 inclusive in ascending order, and each flagged address becomes
		// one Reader; flags on 3 and 7 give two Readers, 3 then 7. With no flag set, the list
		// stays empty.
		for (int i = LBasX_Leser.MIN_LBAS; i <= LBasX_Leser.MAX_LBAS; i++) {
			if (leserModel.getLeser(i)) {
				Reader reader = new Reader();
				reader.setAddress(i);
				rlist.add(reader);
			}
		}
		action.setReaders(readers);
		return action;

	}

	public LBasX_Leser getLeserModel() {
		return leserModel;
	}

}
