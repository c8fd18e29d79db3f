/*
 * Plain holder of five independent feature enable flags, each false until set. The setters store
 * values without validation or change events.
 */
package de.solmevex.remoteconf.datatype;

/**
 * Contains the enable flags of the LBas features.
 */
public class LBasFeature{

	/**
	 * Getter and setter names keep the underscores of these field names, for example
	 * isEnable_rcardcfg, so the bean property names contain them too.
	 */
	private boolean enable_rfwdlexecute;
	private boolean enable_rcardcfg;
	private boolean enable_rkeytrans;
	private boolean enable_rparadlexecute;
	private boolean enable_crsconfig;

	public boolean isEnable_rfwdlexecute() {
		return enable_rfwdlexecute;
	}
	
	public void setEnable_rfwdlexecute(boolean enable_rfwdlexecute) {
		this.enable_rfwdlexecute = enable_rfwdlexecute;
	}
	
	public boolean isEnable_rcardcfg() {
		return enable_rcardcfg;
	}
	
	public void setEnable_rcardcfg(boolean enable_rcardcfg) {
		this.enable_rcardcfg = enable_rcardcfg;
	}

	public boolean isEnable_rkeytrans() {
		return enable_rkeytrans;
	}

	public void setEnable_rkeytrans(boolean enable_rkeytrans) {
		this.enable_rkeytrans = enable_rkeytrans;
	}

	public boolean isEnable_rparadlexecute() {
		return enable_rparadlexecute;
	}

	public void setEnable_rparadlexecute(boolean enable_rparadlexecute) {
		this.enable_rparadlexecute = enable_rparadlexecute;
	}

	public boolean isEnable_crsconfig() {
		return enable_crsconfig;
	}

	public void setEnable_crsconfig(boolean enable_crsconfig) {
		this.enable_crsconfig = enable_crsconfig;
	}
	
}
