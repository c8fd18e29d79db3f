/*
 * Builds an "rfwdlexecute" Action that sends file content, with the file name as detail, to each
 * selected reader address. setFileData sets content and name together. validate requires a reader
 * selection and file content. Unlike the parameter download, there is no password and no
 * per-reader value.
 */
package de.solmevex.remoteconf.beans;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.Data;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.ArrayList;
import java.util.List;

public class LBasX_Rfw extends Model {

	private LBasX_Leser leserModel = new LBasX_Leser();
	private String fileData;
	private String fileName;

	public String getFileData() {
		return fileData;
	}

	public void setFileData(String fileData, String fileName) {
		this.fileData = fileData;
		this.fileName = fileName;
	}

	public ValidationResult validate() {
		ValidationResult result = new ValidationResult();
		result.addAllFrom(leserModel.validate());
		// Only fileData is checked; a null fileName passes and ends up as a null action detail.
		if (fileData == null) {
			result.addError(TextManager.get("msg.lbasx.nodata_irfw"));
		}
		return result;

	}

	public Action generaeteAction(int id) {
		Action action = new Action();
		action.setCommand("rfwdlexecute");
		action.setDescription(TextManager.get("lbas.desc.rfwdlexecute"));
		action.setDetail(fileName);
		// The content sits once on the Action's Data element rather than on the individual
		// Readers.
		Data d = new Data();
		d.setContent(fileData);
		action.setData(d);
		action.setId(id);
		Readers readers = new Readers();
		List<Reader> rlist = new ArrayList<>();
		readers.setReader(rlist);
		// Addresses 0 to 16 are scanned in order, and only flagged ones get a Reader, each
		// carrying just its address.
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
