package de.solmevex.remoteconf.template;

/**
 * Singleton holding the security template currently being read or applied. It is null until the
 * first template is installed.
 */
public final class SecurityTemplate {

	private static final class InstanceHolder {
		static final SecurityTemplate INSTANCE = new SecurityTemplate();
	}

	public static SecurityTemplate getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private volatile Template template;

	private SecurityTemplate() {
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

}
