package de.solmevex.remoteconf.template;

/**
 * Singleton holding the dataport template currently being read or applied. It is null until the
 * first template is installed.
 */
public final class DataportTemplate {

	private static final class InstanceHolder {
		static final DataportTemplate INSTANCE = new DataportTemplate();
	}

	public static DataportTemplate getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private volatile Template template;

	private DataportTemplate() {
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

}
