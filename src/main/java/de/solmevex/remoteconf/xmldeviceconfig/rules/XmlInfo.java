/*
 * Parses the rule sections of a device-configuration JDOM document into tables keyed by positive
 * integer id (ranges, message rules, tooltips, enumerations and read-only rules), plus an ordered
 * list of LBus configurations, two reader license counts and a script engine preloaded with the
 * document's JavaScript. The private constructor, reached through parse, first builds every table
 * and then checks that each id referenced elsewhere in the document names a parsed entry, so a
 * dangling reference fails construction with XmlRuleParseException. Afterwards callers fetch rules
 * by id, pick the first LBus configuration whose validity test holds, and mark element XPaths for
 * removal. origClean and hasChanged work on the snapshot taken by initOrigiDoc, which therefore
 * has to have run before them.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import de.solmevex.remoteconf.xmldeviceconfig.XmlProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdom2.Attribute;
import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import org.jdom2.xpath.XPathHelper;

/**
 * Instances exist only through parse, so every table is fully built and cross-checked before any
 * getter can be called.
 */
public final class XmlInfo {

	public static final String ATTRIBUTE_CAPTION = "caption";

	public static final String ATTRIBUTE_DEFAULT = "default";

	public static final String ATTRIBUTE_FUNCTION = "function";

	public static final String ATTRIBUTE_ID = "id";

	public static final String ATTRIBUTE_IGNORE = "ignore";

	public static final String ATTRIBUTE_MAXADDR = "max-addr";

	public static final String ATTRIBUTE_MAXIMUM = "maximum";

	public static final String ATTRIBUTE_MINADDR = "min-addr";

	public static final String ATTRIBUTE_MESSAGE = "message";

	public static final String ATTRIBUTE_MINIMUM = "minimum";

	public static final String ATTRIBUTE_MODIFIED = "modified";

	public static final String ATTRIBUTE_OFFSET = "offset";

	public static final String ATTRIBUTE_PARAMETERS = "parameters";

	public static final String ATTRIBUTE_READER_LICENSES = "reader-licenses";
	
	public static final String ATTRIBUTE_FLEX_READER_LICENSES = "intusflex-reader-licenses";

	public static final String ATTRIBUTE_REASON = "reason";

	public static final String ATTRIBUTE_SEVERITY = "severity";

	public static final String ATTRIBUTE_STEPSIZE = "stepsize";

	public static final String ATTRIBUTE_TEST = "test";

	public static final String ATTRIBUTE_TOOLTIP = "tooltip";

	public static final String ATTRIBUTE_TYPE = "type";

	public static final String ATTRIBUTE_VALID = "valid";

	public static final String TAG_CONFIGURATION = "configuration";

	public static final String TAG_ELEMENT = "element";

	public static final String TAG_ENUMERATION = "enumeration";

	public static final String TAG_LBUS = "lbus";

	public static final String TAG_PORT = "port";

	public static final String TAG_RANGE = "range";

	public static final String TAG_RULE = "rule";

	public static final String TAG_READER = "reader";

	public static final String TAG_TCL = "tcl";
    
    public static final String TAG_TOOLTIP = "tooltip";

	/**
	 * Tokens searched for in the comma-split ignore attribute of a message rule, matched exactly
	 * and case-sensitively.
	 */
	public static final String IGNORE_CONDITION_READONLY = "read-only";
	
	public static final String IGNORE_CONDITION_NOT_EDITING = "not-editing";
	
	public static final String ID_DELIMITER = ",";

	public static final String PARAMETER_DELIMITER = ",";

	public static final String IGNORE_CONDITIONS_DELIMITER = ",";

	/**
	 * Compared with the raw text of an enumeration element's default attribute, so only the exact
	 * string true() marks the default; an attribute such as true or 1 does not.
	 */
	public static final String TRUE = "true()";

	public static final String FALSE = "false()";

	public static XmlInfo parse(final Document document, final Properties properties) throws XmlRuleParseException {
		return new XmlInfo(document, properties);
	}

	private static final XPathExpression<Boolean> extractBooleanXPathExpression(final Element element, final String attributeName, final Artifact artifact, final int ruleId) throws XmlRuleParseException {
		final Attribute attribute = element.getAttribute(attributeName);
		if (attribute == null) {
			throw new XmlRuleParseException("Missing attribute \"" + attributeName + "\" at " + XPathHelper.getAbsolutePath(element) + " (" + artifact.toString() + " id=\"" + ruleId + "\")");
		}
		String expressionString = "boolean(" + element.getAttributeValue(attributeName) + ')';
		try {
			return XPathFactory.instance().compile(expressionString, Filters.fboolean());
		} catch (final IllegalArgumentException e) {
			throw new XmlRuleParseException("Could not compile XPath expression \"" + expressionString + "\" provided by attribute \"" + attributeName + "\" of element " + XPathHelper.getAbsolutePath(element) + " (" + artifact.toString() + " id=\"" + ruleId + "\")");
		}
	}

	/**
	 * Bounds are inclusive: with min 1 and max 8, "8" is accepted and "9" is rejected as an
	 * invalid value. A missing attribute raises XmlRuleParseException inside the try, which the
	 * NumberFormatException handler does not catch, so it propagates as thrown. A non-integer
	 * value is shortened to at most 10 characters in the error message.
	 */
	private static final int parseIntAttribute(final Element element, final String attributeName, final int min, final int max) throws XmlRuleParseException {
		String attributeValue = null;
		try {
			attributeValue = element.getAttributeValue(attributeName);
			if (attributeValue == null) {
				throw new XmlRuleParseException("Missing attribute " + attributeName + " of", element);
			}
			int attributeValueInt = Integer.parseInt(attributeValue);
			if (attributeValueInt < min || attributeValueInt > max) {
				throw new XmlRuleParseException("Invalid value \"" + attributeValueInt + "\" was found at attribute " + attributeName + " of", element);
			}
			return attributeValueInt;
		} catch (final NumberFormatException e) {
			throw new XmlRuleParseException("Illegal non-integer value \"" + StringUtils.abbreviate(attributeValue, 10) + "\" was found at attribute " + attributeName + " of", element);
		}
	}

	/**
	 * Ids must lie between 1 and Integer.MAX_VALUE, so 0 and negative ids are rejected.
	 */
	private static final int parseIdAttribute(final Element element) throws XmlRuleParseException {
		return parseIntAttribute(element, ATTRIBUTE_ID, 1, Integer.MAX_VALUE);
	}

	/**
	 * Evaluates the artifact's reference XPath over the whole document and checks each referenced
	 * id against the parsed table. For artifacts that allow several rules per element, "3,7"
	 * checks 3 and 7 separately. Tokens are not trimmed, so "3, 7" yields " 7" and is reported as
	 * a non-integer id. The first bad reference throws, naming the referencing element.
	 */
	private static final void ensureRuleExistence(final Element root, final Map<Integer, ?> rules, final Artifact artifact) throws XmlRuleParseException {
		final List<Attribute> attributes = artifact.getXPathToAllReferences().evaluate(root);
		for (final Attribute attribute : attributes) {
			final String[] ids;
			if (artifact.allowsMultipleRulesPerElement()) {
				ids = attribute.getValue().split(ID_DELIMITER);
			} else {
				ids = new String[] { attribute.getValue() };
			}
			for (final String idString : ids) {
				try {
					final int id = Integer.parseInt(idString);
					if (!rules.containsKey(id)) {
						throw new XmlRuleParseException("Could not find " + artifact + " (id=\"" + id + "\") of", attribute.getParent());
					}
				} catch (final NumberFormatException e) {
					throw new XmlRuleParseException("Non-integer " + artifact + " id \"" + idString + "\" was found at", attribute.getParent());
				}
			}
		}
	}

	/**
	 * An absent section gives an empty map. When two ranges share an id, the later one replaces
	 * the earlier in the map.
	 */
	private static final Map<Integer, Range> parseRanges(final Element rangesElement) throws XmlRuleParseException {
		final Map<Integer, Range> ranges = new HashMap<Integer, Range>();
		if (rangesElement != null) {
			for (final Element rangeElement : rangesElement.getChildren(TAG_RANGE)) {
				final int id = parseIdAttribute(rangeElement);
				try {
					final int minimum = rangeElement.getAttribute(ATTRIBUTE_MINIMUM).getIntValue();
					final int maximum = rangeElement.getAttribute(ATTRIBUTE_MAXIMUM).getIntValue();
					final int stepsize = rangeElement.getAttribute(ATTRIBUTE_STEPSIZE).getIntValue();
					final Range range = new Range(minimum, maximum, stepsize);
					ranges.put(id, range);
				} catch (final DataConversionException e) {
					throw new XmlRuleParseException("Non-integer attribute value was found at range id " + id);
				}
			}
		}
		return Collections.unmodifiableMap(ranges);
	}

	/**
	 * Each rule's message attribute is treated as a properties key; when no such key exists the
	 * attribute text itself is used. The result is then HTML-escaped. Severity matching ignores
	 * case, so "warning" and "WARNING" both select WARNING, and ERROR applies when the attribute
	 * is absent.
	 */
	private static final Map<Integer, AbstractMessageRule> parseMessageRules(final Element messageRulesElement, final Properties properties) throws XmlRuleParseException {
		final Map<Integer, AbstractMessageRule> messageRules = new HashMap<Integer, AbstractMessageRule>();
		if (messageRulesElement != null) {
			for (final Element messageRuleElement : messageRulesElement.getChildren(TAG_RULE)) {
				final int id = parseIdAttribute(messageRuleElement);
				final String key = messageRuleElement.getAttributeValue(ATTRIBUTE_MESSAGE);
				String message = key != null && properties.containsKey(key) ? properties.getProperty(key) : key;
				message = StringEscapeUtils.escapeHtml3(message);
				final AbstractMessageRule.Severity severity; // initialized below
				final Attribute severityAttribute = messageRuleElement.getAttribute(ATTRIBUTE_SEVERITY);
				if (severityAttribute != null) {
					final String severityString = severityAttribute.getValue();
					try {
						severity = AbstractMessageRule.Severity.valueOf(severityString.toUpperCase());
					} catch (final IllegalArgumentException e) {
						throw new XmlRuleParseException("Illegal value \"" + severityString + "\" was found at", severityAttribute);
					}
				} else {
					severity = AbstractMessageRule.Severity.ERROR;
				}
				final boolean ignoreIfElementIsReadOnly; // initialized below 
				final boolean ignoreIfElementIsNotEditing; // initialized below
				final Attribute ignoreAttribute = messageRuleElement.getAttribute(ATTRIBUTE_IGNORE);
				if (ignoreAttribute != null) {
					final String ignoreString = ignoreAttribute.getValue();
					// For example ignore="read-only,not-editing" sets both flags, while an empty
					// attribute or an unknown token leaves both false.
					final String[] ignoreConditions = ignoreString.split(IGNORE_CONDITIONS_DELIMITER);
					ignoreIfElementIsReadOnly = ArrayUtils.contains(ignoreConditions, IGNORE_CONDITION_READONLY);
					ignoreIfElementIsNotEditing = ArrayUtils.contains(ignoreConditions, IGNORE_CONDITION_NOT_EDITING);
				} else {
					ignoreIfElementIsReadOnly = false;
					ignoreIfElementIsNotEditing = false;
				}
				final String type = messageRuleElement.getAttributeValue(ATTRIBUTE_TYPE);
				// Type matching is case-sensitive. Any other or missing type adds no rule for this
				// id, so a reference to that id later fails ensureRuleExistence.
				if ("XPath".equals(type)) {
					final XPathExpression<Boolean> expression = extractBooleanXPathExpression(messageRuleElement, ATTRIBUTE_TEST, Artifact.MESSAGE_RULE, id);
					messageRules.put(id, new XPathMessageRule(id, expression, message, severity, ignoreIfElementIsReadOnly, ignoreIfElementIsNotEditing));
				} else if ("JavaScript".equals(type)) {
					final String function = messageRuleElement.getAttributeValue(ATTRIBUTE_FUNCTION);
					final String parameters = messageRuleElement.getAttributeValue(ATTRIBUTE_PARAMETERS);
					// Each comma-separated parameter becomes its own XPath expression, in the
					// listed order; a comma inside a single XPath parameter would split it into
					// two.
					final String[] parameterArray = parameters != null ? parameters.split(PARAMETER_DELIMITER) : ArrayUtils.EMPTY_STRING_ARRAY;
					@SuppressWarnings("unchecked")
					final List<XPathExpression<Object>> parameterExpressions = new ArrayList<>(parameterArray.length);
					for (final String parameter : parameterArray) {
						final XPathExpression<Object> expression = XPathFactory.instance().compile(parameter);
						parameterExpressions.add(expression);
					}
					messageRules.put(id, new JavaScriptMessageRule(id, message, function, parameterExpressions, severity, ignoreIfElementIsReadOnly, ignoreIfElementIsNotEditing));
				}
			}
		}
		return Collections.unmodifiableMap(messageRules);
	}

    /**
     * Tooltip messages are resolved against the properties in the same way as message rules but
     * are stored without HTML escaping.
     */
    private static final Map<Integer, ToolTipRule> parseTooltipRules(final Element messageRulesElement, final Properties properties) throws XmlRuleParseException {
        final Map<Integer, ToolTipRule> messageRules = new HashMap<Integer, ToolTipRule>();
        if (messageRulesElement != null) {
            for (final Element messageRuleElement : messageRulesElement.getChildren(TAG_TOOLTIP)) {
                final int id = parseIdAttribute(messageRuleElement);
                final String key = messageRuleElement.getAttributeValue(ATTRIBUTE_MESSAGE);
                final String message = key != null && properties.containsKey(key) ? properties.getProperty(key) : key;
                messageRules.put(id, new ToolTipRule(message, id));
            }
        }
        return Collections.unmodifiableMap(messageRules);
    }

	/**
	 * Each enumeration element's text is its stored value and its caption falls back to that
	 * value. Every element must carry a valid attribute, because extractBooleanXPathExpression
	 * throws when it is missing. An enumeration may have no default, in which case a null default
	 * is stored.
	 */
	private static final Map<Integer, Enumeration> parseEnumerations(final Element enumerationsElement, final Properties properties) throws XmlRuleParseException {
		final Map<Integer, Enumeration> enumerations = new HashMap<Integer, Enumeration>();
		if (enumerationsElement != null) {
			for (final Element enumerationXmlElement : enumerationsElement.getChildren(TAG_ENUMERATION)) {
				final int id = parseIdAttribute(enumerationXmlElement);
				final List<Element> children = enumerationXmlElement.getChildren(TAG_ELEMENT);
				final List<EnumerationElement> elements = new ArrayList<EnumerationElement>(children.size());
				EnumerationElement defaultElement = null;
				for (int element_index = 0; element_index < children.size(); element_index++) {
					final Element child = children.get(element_index);
					final String xmlValue = child.getText();
					final String key = child.getAttributeValue(ATTRIBUTE_CAPTION);
					final String caption = key != null && properties.containsKey(key) ? properties.getProperty(key) : key;
					final String keyTooltip = child.getAttributeValue(ATTRIBUTE_TOOLTIP);
					final String tooltip = keyTooltip != null && properties.containsKey(keyTooltip) ? properties.getProperty(keyTooltip) : keyTooltip;
					final XPathExpression<Boolean> validityCondition = extractBooleanXPathExpression(child, ATTRIBUTE_VALID, Artifact.ENUMERATION, id);
					final EnumerationElement element = new EnumerationElement(xmlValue, caption != null ? caption : xmlValue, tooltip, validityCondition);
					elements.add(element);
					if (TRUE.equals(child.getAttributeValue(ATTRIBUTE_DEFAULT))) {
						if (defaultElement == null) {
							defaultElement = element;
						} else {
							// A second element marked true() fails the whole parse rather than
							// overriding the first default.
							throw new XmlRuleParseException("Duplicate attribute '" + ATTRIBUTE_DEFAULT + "' was found at enumeration " + id);
						}
					}
				}
				enumerations.put(id, new Enumeration(elements, defaultElement));
			}
		}
		return Collections.unmodifiableMap(enumerations);
	}

	/**
	 * The reason attribute is stored as the raw key and is not looked up in the properties here,
	 * unlike message and tooltip texts.
	 */
	private static final Map<Integer, ReadOnlyRule> parseReadOnlyRules(final Element readOnlyRulesElement) throws XmlRuleParseException {
		final Map<Integer, ReadOnlyRule> readOnlyRules = new HashMap<Integer, ReadOnlyRule>();
		if (readOnlyRulesElement != null) {
			for (final Element ruleElement : readOnlyRulesElement.getChildren(TAG_RULE)) {
				final int id = parseIdAttribute(ruleElement);
				final XPathExpression<Boolean> expression = extractBooleanXPathExpression(ruleElement, ATTRIBUTE_TEST, Artifact.READONLY_RULE, id);
				final String reasonKey = ruleElement.getAttributeValue(ATTRIBUTE_REASON);
				final ReadOnlyRule rule = new ReadOnlyRule(expression, reasonKey);
				readOnlyRules.put(id, rule);
			}
		}
		return Collections.unmodifiableMap(readOnlyRules);
	}

	/**
	 * Configurations, busses and ports keep document order, which matters because
	 * getLBusConfiguration returns the first configuration whose condition holds.
	 */
	private static final List<LBusConfiguration> parseLBusConfigurations(final Element lbusConfigurationsElement) throws XmlRuleParseException {
		final List<LBusConfiguration> configurations = new Vector<>();
		if (lbusConfigurationsElement != null) {
			for (final Element lbusConfigurationElement : lbusConfigurationsElement.getChildren(TAG_CONFIGURATION)) {
				final List<LBus> lbusses = new Vector<>();
				final int configurationId = parseIdAttribute(lbusConfigurationElement);
				final XPathExpression<Boolean> validityCondition = extractBooleanXPathExpression(lbusConfigurationElement, ATTRIBUTE_VALID, Artifact.LBUS_CONFIGURATION, configurationId);
				for (final Element lbusElement : lbusConfigurationElement.getChildren(TAG_LBUS)) {
					final int lbusId = parseIdAttribute(lbusElement);
					final List<LBusPort> lbusPorts = new Vector<>();
					final LBus lbus = new LBus(lbusId, lbusPorts);
					for (final Element portElement : lbusElement.getChildren(TAG_PORT)) {
						// Port ids stay strings and are not checked for presence, range or
						// uniqueness.
						final String portId = portElement.getAttributeValue(ATTRIBUTE_ID);
						final String caption = portElement.getAttributeValue(ATTRIBUTE_CAPTION);
						// Port addresses must lie in 1..8 and the offset in 0..8; the code does
						// not check that min-addr is no greater than max-addr.
						final int minAddr = parseIntAttribute(portElement, ATTRIBUTE_MINADDR, 1, 8);
						final int maxAddr = parseIntAttribute(portElement, ATTRIBUTE_MAXADDR, 1, 8);
						final int offset = parseIntAttribute(portElement, ATTRIBUTE_OFFSET, 0, 8);
						final LBusPort lbusPort = new LBusPort(portId, caption, minAddr, maxAddr, offset);
						lbus.getPorts().add(lbusPort);
					}
					lbusses.add(lbus);
				}
				configurations.add(new LBusConfiguration(configurationId, validityCondition, lbusses));
			}
		}
		return Collections.unmodifiableList(configurations);
	}

	/**
	 * Returns 0 when the LBus section is absent. When the section is present the attribute is
	 * mandatory and must be a non-negative integer.
	 */
	private static final int parseLBusReaderLicenseCount(final Element lbusConfigurationsElement) throws XmlRuleParseException {
		int count = 0;
		if (lbusConfigurationsElement != null) {
			final Attribute attribute = lbusConfigurationsElement.getAttribute(ATTRIBUTE_READER_LICENSES);
			if (attribute == null) {
				throw new XmlRuleParseException("Missing attribute " + ATTRIBUTE_READER_LICENSES + " of", lbusConfigurationsElement);
			}
			// The -1 preset lets a non-numeric value, whose parse failure is swallowed, fall into
			// the negative check below, so "abc" and "-2" both produce the same Illegal value
			// error.
			count = -1;
			final String value = attribute.getValue();
			try {
				count = Integer.parseInt(value);
			} catch (final NumberFormatException e) {
			}
			if (count < 0) {
				throw new XmlRuleParseException("Illegal value \"" + attribute.getValue() + "\" was found at", attribute);
			}
		}
		return count;
	}
	
	/**
	 * Unlike the plain count, this attribute is optional. The method yields -1 when the section or
	 * attribute is absent or the value is not an integer, and it passes negative values through
	 * unchecked.
	 */
	private static final int parseLBusReaderLicenseCountFlex(final Element lbusConfigurationsElement) throws XmlRuleParseException {
        int count = -1;
        if (lbusConfigurationsElement != null) {
            final Attribute attribute = lbusConfigurationsElement.getAttribute(ATTRIBUTE_FLEX_READER_LICENSES);
            if(attribute != null) {
            final String value = attribute.getValue();
            try {
                count = Integer.parseInt(value);
            } catch (final NumberFormatException e) {
            }
            }
        }
        return count;
    }

	/**
	 * The document's script, if any, is evaluated once into the engine, so the functions it
	 * defines remain in the engine that getScriptEngine returns. Without a script element the
	 * engine is returned with nothing evaluated in it. A script error is wrapped in
	 * XmlRuleParseException and keeps its cause.
	 */
	private static final ScriptEngine initializeScriptEngine(final Element scriptElement) throws XmlRuleParseException {
		final ScriptEngineManager manager = new ScriptEngineManager();
		final ScriptEngine engine = manager.getEngineByName("rhino");
		if (scriptElement != null) {
			final String script = scriptElement.getText();
			try {
				engine.eval(script);
			} catch (final ScriptException e) {
				throw new XmlRuleParseException("Could not evaluate JavaScript at", scriptElement, e);
			}
		}
		return engine;
	}

	/**
	 * The live document; edits made through getRoot or getDocument affect later rule evaluations
	 * and clean.
	 */
	private final Document document;
	
	/**
	 * A snapshot of the document taken by initOrigiDoc; it stays null until that call.
	 */
	private Document originalDocument;
	
	/**
	 * A copy of the removal marks as they stood at snapshot time, used by origClean.
	 */
	private Set<String> originalDocumentRemoval;
	
	private final Element root;

	private final Map<Integer, Range> ranges;

	private final Map<Integer, AbstractMessageRule> messageRules;

	private final Map<Integer, ToolTipRule> tooltips;
	
	private final Map<Integer, Enumeration> enumerations;

	private final Map<Integer, ReadOnlyRule> readOnlyRules;

	private final List<LBusConfiguration> lBusConfigurations;

	private final int lBusReaderLicenseCount, lBusReaderLicenseCountFlex;

	private final ScriptEngine scriptEngine;
	
	private final Cleaner cleaner;
	
	/**
	 * XPaths of elements that the Cleaner should drop from cleaned copies. It is shared with the
	 * Cleaner through the package-private getter.
	 */
	private final Set<String> xPathsOfElementsMarkedForRemoval;
	
	
	/**
	 * Set by the first initOrigiDoc call so that later calls keep the first snapshot.
	 */
	private boolean initOrigiDoc;

	private XmlInfo(final Document document, final Properties properties) throws XmlRuleParseException {
		xPathsOfElementsMarkedForRemoval = new HashSet<>();
		this.document = document;
		this.originalDocument = null;
		this.originalDocumentRemoval = null;
		this.root = document.getRootElement();
		// Every table is built before the reference checks below, because ensureRuleExistence
		// needs the complete maps.
		this.ranges = parseRanges(root.getChild(Artifact.RANGE.getElementName()));
		this.messageRules = parseMessageRules(root.getChild(Artifact.MESSAGE_RULE.getElementName()), properties);
		this.enumerations = parseEnumerations(root.getChild(Artifact.ENUMERATION.getElementName()), properties);
		this.readOnlyRules = parseReadOnlyRules(root.getChild(Artifact.READONLY_RULE.getElementName()));
        this.tooltips = parseTooltipRules(root.getChild(Artifact.TOOLTIPS.getElementName()), properties);
        // The single LBus section element feeds the configuration list and both license counts.
        final Element lbusConfigurationsElement = root.getChild(Artifact.LBUS_CONFIGURATION.getElementName());
		this.lBusConfigurations = parseLBusConfigurations(lbusConfigurationsElement);
		this.lBusReaderLicenseCount = parseLBusReaderLicenseCount(lbusConfigurationsElement);
		this.lBusReaderLicenseCountFlex = parseLBusReaderLicenseCountFlex(lbusConfigurationsElement);
		// The static EXPRESSION_JAVASCRIPT is declared further down but is initialized with the
		// class, before any constructor runs.
		this.scriptEngine = initializeScriptEngine(EXPRESSION_JAVASCRIPT.evaluateFirst(root));
		// The Cleaner receives this instance while the constructor is still running; the reference
		// checks after it can still abort construction.
		this.cleaner = new Cleaner(this);
		ensureRuleExistence(root, readOnlyRules, Artifact.READONLY_RULE);
		ensureRuleExistence(root, messageRules, Artifact.MESSAGE_RULE);
		ensureRuleExistence(root, enumerations, Artifact.ENUMERATION);
		ensureRuleExistence(root, ranges, Artifact.RANGE);
	}
	
    /**
     * The relative path is evaluated from the root, so only a direct child script element of the
     * root with type text/javascript is found; evaluateFirst takes the first one, or yields null
     * when there is none.
     */
    private static final XPathExpression<Element> EXPRESSION_JAVASCRIPT = XPathFactory.instance().compile("script[@type='text/javascript']", Filters.element());

	public Element getRoot() {
		return root;
	}

	/**
	 * Result order and duplicates follow the id list; for example ids [5, 2, 5] give [rule5,
	 * rule2, rule5]. An id missing from the map adds a null entry.
	 */
	private static final <T> List<T> createSubset(final Map<Integer, T> source, final List<Integer> keys) {
		final List<T> list = new ArrayList<T>(keys.size());
		for (final Integer key : keys) {
			list.add(source.get(key));
		}
		return list;
	}

	public List<ReadOnlyRule> getReadOnlyRules(final List<Integer> ids) {
		return createSubset(readOnlyRules, ids);
	}
	
	public List<AbstractMessageRule> getMessageRules(final List<Integer> ids) {
		return createSubset(messageRules, ids);
	}
	
	/**
	 * Returns null for an id that has no parsed range.
	 */
	public Range getRange(final int id) {
		return ranges.get(id);
	}
	
	public Enumeration getEnumeration(final int id) {
		return enumerations.get(id);
	}

	/**
	 * The validity conditions are evaluated against the current root on every call, so the result
	 * follows edits to the document. Returns null when no condition holds or the list is empty.
	 */
	public LBusConfiguration getLBusConfiguration() {
		LBusConfiguration configuration = null;
		final Iterator<LBusConfiguration> iterator = lBusConfigurations.iterator();
		while (configuration == null && iterator.hasNext()) {
			final LBusConfiguration c = iterator.next();
			if (c.getValidityCondition().evaluateFirst(getRoot())) {
				configuration = c;
			}
		}
		return configuration;
	}
	
	/**
	 * Returns 0 when the document has no LBus section.
	 */
	public int getLBusReaderLicenseCount() {
		return lBusReaderLicenseCount;
	}
	
	public int getLBusReaderLicenseCountFlex() {
	    return lBusReaderLicenseCountFlex;
	}

	public ScriptEngine getScriptEngine() {
		return scriptEngine;
	}

	public Document getDocument() {
		return document;
	}
	
	/**
	 * Compares the serialized bytes of cleaned copies of the current document and the snapshot; a
	 * serialization IOException counts as a change.
	 */
	public boolean hasChanged() {
		try {
			byte[] output1 =XmlProcessor.serialize(clean());
			byte[] output2 =XmlProcessor.serialize(origClean());
			return !Arrays.equals(output1, output2);
		} catch (final IOException e) {
			return true;
		}
	}
	
	/**
	 * The cleaner works on a clone, so the live document and the rules that read it are left
	 * unchanged.
	 */
	public Document clean() {
		final Document cdoc = document.clone();
		cleaner.clean(cdoc);
		return cdoc;
	}
	
	/**
	 * Uses the removal set captured at snapshot time instead of the current marks.
	 */
	public Document origClean() {
		final Document cdoc = originalDocument.clone();
		cleaner.origClean(cdoc, originalDocumentRemoval);
		return cdoc;
	}

	/**
	 * Marks are kept in a set, so marking the same XPath twice has the same effect as marking it
	 * once, and a single unmark clears it.
	 */
	public void markForRemoval(String xpath) {
		this.xPathsOfElementsMarkedForRemoval.add(xpath);
	}
	
	public void unmarkForRemoval(String xpath) {
		this.xPathsOfElementsMarkedForRemoval.remove(xpath);
	}
	
	/**
	 * Returns the live set rather than a copy, so changes made through it are visible to this
	 * instance.
	 */
	Set<String> getXpathsOfElementsMarkedForRemoval(){
		return xPathsOfElementsMarkedForRemoval;
	}

	public boolean hasReaderSection(){
		return document.getRootElement().getChild(TAG_READER) != null;
	}
	
	public boolean hasTCLSection(){
		return document.getRootElement().getChild(TAG_TCL) != null;
	}
	
	/**
	 * Returns true only when the root has lbus children with id 1 and with id 2; for example ids 1
	 * and 3 give false. Any id that is not an integer makes the result false immediately.
	 */
	public boolean hasLbusSection() {
		boolean lb1 = false;
		boolean lb2 = false;
		for (final Element lbusElement : document.getRootElement().getChildren(TAG_LBUS)) {
			int id;
			try {
				id = lbusElement.getAttribute("id").getIntValue();
				
			} catch (DataConversionException e) {
				return false;
			}
			if(id == 1) {
				lb1 = true;
			}
			if(id == 2) {
				lb2 = true;
			}
		}
		return lb1 && lb2;
	}
	
	/**
	 * Only the first call takes effect. The removal marks are copied so that later mark or unmark
	 * calls do not change the snapshot's set.
	 */
	public void initOrigiDoc() {
		if (!this.initOrigiDoc) {
			this.initOrigiDoc = true;
			this.originalDocument = this.document.clone();
			this.originalDocumentRemoval = new HashSet<String>();
			this.originalDocumentRemoval.addAll(xPathsOfElementsMarkedForRemoval);
		}
	}
	
	/**
	 * Works like getMessageRules: the list follows the id order and holds null for unknown ids.
	 */
	public List<ToolTipRule> getToolTipRules(List<Integer> ids) {
		return createSubset(tooltips, ids);
	}

}
