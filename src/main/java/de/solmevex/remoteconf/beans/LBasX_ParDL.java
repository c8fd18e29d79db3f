/*
 * Builds an "rparadlexecute" Action that carries file content and an encoded password to the
 * selected readers. setFileData and setPassword fill the fields, and validate checks them.
 * generaeteAction packs the content, the lowercase hex of the password's UTF-8 bytes and the file
 * name as detail. Which password rule applies depends on the file name and on
 * Test.isDebugModeEasyActive.
 */
package de.solmevex.remoteconf.beans;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;
import com.solmevex.lib.client.util.Hex;

import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.Data;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.tools.TextManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LBasX_ParDL extends Model {
	private LBasX_Leser leserModel = new LBasX_Leser();
	private String fileData;
	private String fileName;
	private String passwordData;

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
		if ((fileData == null) || (fileName == null)) {
			result.addError(TextManager.get("msg.lbasx.nodata_param"));
		}
		// A null or empty password gives only the missing-password error, so the checks below run
		// only when a password exists, and encodePassword never sees null here.
		if ((passwordData == null) || (passwordData.length() == 0)) {
			result.addError(TextManager.get("msg.lbasx.nodata_passwd"));
		} else {
			// .irpa files need a 25 character password from a restricted alphabet
			if (!Test.isDebugModeEasyActive() && ((passwordData != null) && (fileName != null) && fileName.endsWith(".irpa"))) {
				// Allows lowercase letters except 'l', plus digits. The * accepts any length, so a
				// valid 24-character password gets only the length error below.
				String regex = "^[a-km-z0-9]*$";
				if (!passwordData.matches(regex)) {
					result.addError(TextManager.get("msg.lbasx.passwd_bad"));
				}
				if (passwordData.length() != 25) {
					result.addError(TextManager.get("msg.lbasx.passwd_badlen"));
				}
			} else {
				// This branch also covers .irpa files while the easy debug mode is active. The
				// limits apply to the hex string, not the password; with two hex digits per byte,
				// 16 to 198 means 8 to 99 UTF-8 bytes, so "abcdefg" (14 hex digits) is too short.
				String hexPasswordData = encodePassword();
				if (hexPasswordData.length() < 16) {
					result.addError(TextManager.get("msg.lbasx.passwd_short"));
				}
				if (hexPasswordData.length() > 198) {
					result.addError(TextManager.get("msg.lbasx.passwd_long"));
				}
			}
		}
		return result;

	}

	public Action generaeteAction(int id) {
		Action action = new Action();
		action.setCommand("rparadlexecute");
		action.setDescription(TextManager.get("lbas.desc.rparadlexecute"));
		Data d = new Data();
		// encodePassword dereferences passwordData, so calling this before setPassword throws
		// NullPointerException.
		String hexPasswordData = encodePassword();
		d.setPass(hexPasswordData);
		d.setContent(fileData);
		action.setData(d);
		action.setDetail(fileName);
		action.setId(id);
		Readers readers = new Readers();
		List<Reader> rlist = new ArrayList<>();
		readers.setReader(rlist);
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

	/**
	 * Lowercasing uses Locale.ROOT, so the output does not depend on the default locale.
	 */
	private String encodePassword() {
		return Hex.byteArrayToHexString(passwordData.getBytes(StandardCharsets.UTF_8)).toLowerCase(Locale.ROOT);
	}

	public LBasX_Leser getLeserModel() {
		return leserModel;
	}

	public void setPassword(char[] cs) {
		// String.valueOf copies the characters into a new String; an empty array gives an empty
		// password, which validate rejects.
		this.passwordData = String.valueOf(cs);
	}

}
