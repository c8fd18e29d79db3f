/*
 * Builds an "rcardcfg" Action that gives the same param to every selected reader address. setParam
 * stores the parameter together with a description, and that description becomes the action
 * detail. validate combines the reader-selection check with a test that param is "lock" or
 * "unlock".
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

public class LBasX_ParCard extends Model {

	private final LBasX_Leser leserModel = new LBasX_Leser();
	private String param;
	private String desc;

	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		result.addAllFrom(leserModel.validate());
		// The null test runs first so equals is never called on null; any other value, including a
		// different case such as "Lock", adds the error.
		if ((param == null) || (!param.equals("lock") && !param.equals("unlock"))) {
			result.addError(TextManager.get("msg.lbasx.noparamsel"));
		}
		return result;

	}

	public Action generaeteAction(int id) {
		Action action = new Action();
		action.setCommand("rcardcfg");
		action.setDescription(TextManager.get("lbas.desc.rcardcfg"));
		// desc is null until setParam has been called, and it is passed on unchanged.
		action.setDetail(desc);
		action.setId(id);
		Readers readers = new Readers();
		List<Reader> rlist = new ArrayList<>();
		readers.setReader(rlist);
		for (int i = LBasX_Leser.MIN_LBAS; i <= LBasX_Leser.MAX_LBAS; i++) {
			if (leserModel.getLeser(i)) {
				Reader reader = new Reader();
				reader.setAddress(i);
				// Each Reader carries the same param, taken from the single value set through
				// setParam.
				reader.setParam(param);
				rlist.add(reader);
			}
		}
		action.setReaders(readers);
		return action;

	}

	public String getParam() {
		return param;
	}

	public void setParam(String param, String desc) {
		this.param = param;
		this.desc = desc;
	}

	public LBasX_Leser getLeserModel() {
		return leserModel;
	}

}
