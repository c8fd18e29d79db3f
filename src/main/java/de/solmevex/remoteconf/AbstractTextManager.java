package de.solmevex.remoteconf;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Base for localized text lookup. It keeps one ResourceBundle that is reloaded whenever the locale
 * changes.
 */
public abstract class AbstractTextManager {

	private ResourceBundle	resBundle;
	private final String	baseName;
	private Locale			locale;

	public AbstractTextManager(String baseName,
			Locale locale) {
		this.baseName = baseName;
		this.locale = locale;
		// ResourceBundle.getBundle throws MissingResourceException when no bundle exists for
		// baseName.
		resBundle = ResourceBundle.getBundle(baseName, locale);
	}

	public void setLocale(Locale locale) {
		if (locale == null) {
			throw new NullPointerException("locale must not be null");
		}
		this.locale = locale;
		// Reloads the bundle so that later lookups use the new locale, with the usual
		// ResourceBundle fallback to parent bundles.
		resBundle = ResourceBundle.getBundle(baseName, locale);
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * Checks if the current language is english.
	 * 
	 * @return if current language is english
	 */
	public boolean isEnglish() {
		return (Locale.ENGLISH.getLanguage().equals(this.getLocale().getLanguage()));
	}

	/**
	 * Checks if the current language is german.
	 * 
	 * @return if current language is german
	 */
	public boolean isGerman() {
		return (Locale.GERMAN.getLanguage().equals(this.getLocale().getLanguage()));
	}

	public boolean containsKey(String key) {
		return resBundle.containsKey(key);
	}

	/**
	 * Returns the text of the given key in the current language. If the key cannot be found in the resource bundle, the given key is returned.
	 */
	public String getString(String key) {

		// Starts with the key, so a missing entry returns the key itself. A null key makes
		// getString throw, which the generic catch logs, so null is returned.
		String text = key;

		try {
			text = resBundle.getString(key);
		} catch (MissingResourceException e) {
			MyLogger.getInstance().logMissingTextResource(baseName, key, locale.getLanguage());
		} catch (Exception e) {
			MyLogger.getInstance().logIllegalState(e);
		}

		return text;
	}

	/**
	 * Returns the text of the given key in the current language, used as a {@link MessageFormat} pattern filled with the passed texts.
	 */
	public String getString(String key,
			String ... enhancements) {

		final String value = this.getString(key);
		String outputString = "";

		// The value is null only for a null key. In that case the result is "".
		if (value != null) {
			MessageFormat formatter = new MessageFormat("");
			formatter.applyPattern(value);
			// MessageFormat rules apply: single quotes escape, so they must be doubled in texts.
			// Example: "{0} of {1}" with ("3", "5") gives "3 of 5".
			outputString = formatter.format(enhancements);
		}

		return outputString;
	}

	/**
	 * Returns all keys from the resource bundle that start with 'FileChooser.' or 'OptionPane.'.
	 */
	public Set<String> getSwingList() {

		// keySet also includes keys from parent bundles.
		Set<String> keys = this.resBundle.keySet();
		Set<String> filteredSet = new HashSet<>();

		for (String key : keys) {
			if (key.startsWith("OptionPane.") //
					|| key.startsWith("FileChooser.")) {
				filteredSet.add(key);
			}
		}

		return filteredSet;
	}

}
