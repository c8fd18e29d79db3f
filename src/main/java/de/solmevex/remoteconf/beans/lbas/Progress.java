package de.solmevex.remoteconf.beans.lbas;

/**
 * Progress of one reader: the file being transferred and/or the current step, each an optional
 * child element.
 */
public class Progress {

	private File file;
	private Status status;

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Appends a text dump to sb; absent file or status lines are skipped.
	 */
	public void getString(StringBuilder sb) {
		sb.append(" progress\n");
		if (file != null) {
			sb.append("  file: " + file.getName() + " " + file.getCurrent() + " / " + file.getTotal() + "\n");
		}
		if (status != null) {
			sb.append("  status: " + status.getStep() + " " + status.getCurrent() + " / " + status.getTotal()
					+ " " + status.getUnit() + "\n");
		}
	}
}
