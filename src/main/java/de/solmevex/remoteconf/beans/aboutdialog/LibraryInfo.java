package de.solmevex.remoteconf.beans.aboutdialog;

/**
 * One entry of the about dialog's license list: a library name and its license text (HTML).
 */
public class LibraryInfo {

	private String name;
	private String licenseText;

	public LibraryInfo() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLicenseText() {
		return licenseText;
	}

	public void setLicenseText(String licenseText) {
		this.licenseText = licenseText;
	}

	/**
	 * The list shows the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
