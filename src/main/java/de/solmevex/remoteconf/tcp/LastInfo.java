/*
 * Keeps a snapshot of the latest status code, progress and action. Progress is rebuilt field by
 * field into new beans, so later changes to the source beans do not alter it. getDesc turns the
 * snapshot into one short line.
 */
package de.solmevex.remoteconf.tcp;

import de.solmevex.remoteconf.beans.lbas.Action;
import de.solmevex.remoteconf.beans.lbas.File;
import de.solmevex.remoteconf.beans.lbas.Progress;
import de.solmevex.remoteconf.beans.lbas.Status;

public class LastInfo {
	private Integer status;
	private Progress progress;
	private Action action;

	public Integer getStatus() {
		return status;
	}
	
	/**
	 * A null argument is ignored, so the last known value survives a message that omits it.
	 */
	public void copyStatus(Integer status) {
		if(status!=null) {
			this.status=new Integer(status);
		}
	}

	public Progress getProgress() {
		return progress;
	}
	
	public void copyProgress(Progress progress) {
		if(progress!=null) {
			this.progress=copy(progress);
			StringBuilder sb=new StringBuilder();
			this.progress.getString(sb);
		}
	}
	
	/**
	 * Each copy helper returns null for null input. The Progress copy also copies its nested File
	 * and Status, while Action is stored by reference through setAction.
	 */
	public static Status copy(Status s1)
	{
		if(s1==null){ return null; }
		Status s2=new Status();
		s2.setStep(s1.getStep());
		s2.setCurrent(s1.getCurrent());
		s2.setTotal(s1.getTotal());
		s2.setUnit(s1.getUnit());
		return s2;
	}
	
	public static File copy(File f1)
	{
		if(f1==null){ return null; }
		File f2=new File();
		f2.setName(f1.getName());
		f2.setCurrent(f1.getCurrent());
		f2.setTotal(f1.getTotal());
		return f2;
	}
	
	public static Progress copy(Progress p1)
	{
		if(p1==null){ return null; }
		Progress p2=new Progress();
		p2.setFile(copy(p1.getFile()));
		p2.setStatus(copy(p1.getStatus()));
		return p2;
	}

	/**
	 * Progress takes precedence over status. With step "flash", unit "b", current 512 and total
	 * 2048 the result is "flash 512 / 2048 bytes". Other units give only the step, and a progress
	 * without status gives an empty string. With neither progress nor status set, the result is
	 * "?".
	 */
	public String getDesc() {
		StringBuilder sb=new StringBuilder();
		if(progress!=null) {
			Status sf=progress.getStatus();
			if(sf!=null) {
				sb.append(sf.getStep());
				String unit=sf.getUnit();
				if(unit.equals("b")) {
					// b = bytes
					sb.append(" ");
					sb.append(sf.getCurrent());
					sb.append(" / ");
					sb.append(sf.getTotal());
					sb.append(" bytes");
				}
			}
		} else if(status!=null) {
			sb.append("state ");
			sb.append(status);
		} else {
			sb.append("?");
		}
		return sb.toString();
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
