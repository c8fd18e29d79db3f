/*
 * Builds one node of a tree that mirrors elements of a JDOM document, each node addressed by an
 * XPath built from its parent's path, and exposes it as a JGoodies validation and component model.
 * The constructor joins the paths, registers the node with its parent and finds the element. It
 * also loads the read-only, message and tooltip rules that the element's attributes list by id.
 * Read-only state flows top-down and sets "enabled". Validation runs bottom-up, children before
 * parents, and publishes each result as a "result" property change. XmlTreeRoot.update runs both
 * passes over the whole tree.
 */
package de.solmevex.remoteconf.xmldeviceconfig.binding;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.value.ComponentModel;
import com.jgoodies.common.base.Preconditions;
import com.jgoodies.validation.Severity;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.ValidationResultModel;

import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.xmldeviceconfig.rules.AbstractMessageRule;
import de.solmevex.remoteconf.xmldeviceconfig.rules.JavaScriptMessageRule;
import de.solmevex.remoteconf.xmldeviceconfig.rules.ReadOnlyRule;
import de.solmevex.remoteconf.xmldeviceconfig.rules.ToolTipRule;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XPathMessageRule;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.script.Invocable;
import javax.script.ScriptEngine;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Attribute;
import org.jdom2.Element;
import org.jdom2.Text;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import org.jdom2.xpath.XPathHelper;

public abstract class XmlTreeNode extends Model implements ValidationResultModel, ComponentModel
{
	/**
	 * XPath string() of an absent attribute gives an empty result, which parseIds turns into an
	 * empty id list.
	 */
	private static final XPathExpression<String> EXPRESSION_READONLYRULES = XPathFactory.instance().compile("string(@read-only-rules)", Filters.fstring());
	private static final XPathExpression<String> EXPRESSION_MESSAGERULES = XPathFactory.instance().compile("string(@message-rules)", Filters.fstring());
	private static final XPathExpression<String> EXPRESSION_TOOLTIPS = XPathFactory.instance().compile("string(@tooltips)", Filters.fstring());
	private static final XPathExpression<String> EXPRESSION_SET = XPathFactory.instance().compile("string(@set)", Filters.fstring());

	public static final String PROPERTY_READONLY = "readOnly";

	private final XmlInfo xmlInfo;

	private final XmlTreeRoot root;
	protected final String xpath;
	protected final Element element;
	protected final boolean elementExists;
	private final boolean valueSetButSecret;
	private final boolean setAttributeExists;
	private final XmlTreeNode parent;
	/**
	 * Filled by each child's constructor through addChild, so construction order is the order both
	 * tree passes visit children.
	 */
	private List<XmlTreeNode> children = new Vector<>();

	private final List<ReadOnlyRule> readOnlyRules;
	private final List<AbstractMessageRule> messageRules;
	private final List<ToolTipRule> tooltipRules;
	private final ScriptEngine scriptEngine;

	private ValidationResult validationResult = ValidationResult.EMPTY;

	/**
	 * Paths join with '/': a parent path "/config" and xpath "net" give "/config/net"; with no
	 * parent the empty prefix gives "/net".
	 */
	XmlTreeNode(XmlTreeNode parent, XmlInfo xmlInfo, String xpath)
	{
		String xPathParent = parent != null ? parent.xpath : "";
		this.xmlInfo = xmlInfo;
		this.xpath = StringUtils.join(new String[]
		{ xPathParent, xpath }, '/');
		this.parent = parent;
		// The parent link is assigned before findRoot, which walks it; a root stops at itself
		// because it is an XmlTreeRoot.
		if (parent != null)
			parent.addChild(this);
		this.root = findRoot();

		XPathExpression<Element> expression = XPathFactory.instance().compile(this.xpath, Filters.element());
		// Only the first match is used; no match leaves element null, so the node gets empty rule
		// lists and starts read-only.
		this.element = expression.evaluateFirst(xmlInfo.getRoot());
		this.elementExists = element != null;

		if (elementExists)
		{
			String setAttribute = EXPRESSION_SET.evaluateFirst(this.element);
			// Only the exact values "true()" and "false()" count as present; any other value
			// leaves both flags false.
			this.setAttributeExists = "true()".equals(setAttribute) || "false()".equals(setAttribute);
			this.valueSetButSecret = "true()".equals(setAttribute);

			List<Integer> readOnlyRuleIds = parseIds(element, EXPRESSION_READONLYRULES);
			List<Integer> messageRuleIds = parseIds(element, EXPRESSION_MESSAGERULES);
			List<Integer> tooltipsRuleIds = parseIds(element, EXPRESSION_TOOLTIPS);

			this.readOnlyRules = xmlInfo.getReadOnlyRules(readOnlyRuleIds);
			this.tooltipRules = xmlInfo.getToolTipRules(tooltipsRuleIds);
			List<AbstractMessageRule> messageRulesUnsorted = Collections.unmodifiableList(xmlInfo.getMessageRules(messageRuleIds));

			// sort message rules so errors will be on top
			List<AbstractMessageRule> messageRulesErr = new Vector<>();
			List<AbstractMessageRule> messageRulesWarning = new Vector<>();
			List<AbstractMessageRule> messageRulesInfo = new Vector<>();
			// Splits the rules by severity while keeping their relative order; validate stops at
			// the first error, so errors must come first to take priority. Any other severity
			// throws.
			for (AbstractMessageRule rule : messageRulesUnsorted)
			{
				AbstractMessageRule.Severity severity = rule.getSeverity();
				if (severity == AbstractMessageRule.Severity.ERROR)
					messageRulesErr.add(rule);
				else if (severity == AbstractMessageRule.Severity.WARNING)
					messageRulesWarning.add(rule);
				else if (severity == AbstractMessageRule.Severity.INFO)
					messageRulesInfo.add(rule);
				else
					throw new IllegalStateException();
			}
			List<AbstractMessageRule> messageRulesAll = new Vector<>();
			messageRulesAll.addAll(messageRulesErr);
			messageRulesAll.addAll(messageRulesWarning);
			messageRulesAll.addAll(messageRulesInfo);
			this.messageRules = Collections.unmodifiableList(messageRulesAll);

			this.scriptEngine = xmlInfo.getScriptEngine();
		}
		else
		{
			this.readOnlyRules = Collections.emptyList();
			this.messageRules = Collections.emptyList();
			this.tooltipRules = Collections.emptyList();
			this.setAttributeExists = false;
			this.valueSetButSecret = false;
			this.scriptEngine = null;
		}
		// Children is still empty here, so this only sets this node's enabled flag: disabled when
		// the element is missing or a read-only rule holds.
		passReadOnlyTopDown(!elementExists); // will set enabled
	}

	/**
	 * Walks parent links up to the nearest XmlTreeRoot; it throws IllegalStateException rather
	 * than return null if none is found.
	 */
	public XmlTreeRoot findRoot()
	{
		XmlTreeNode node = this;
		while (!(node instanceof XmlTreeRoot) && node != null)
			node = node.parent;
		if (node == null)
			throw new IllegalStateException();
		return (XmlTreeRoot)node;
	}

	public void setRemovalMark(boolean remove)
	{
		if (remove)
			xmlInfo.markForRemoval(xpath);
		else
			xmlInfo.unmarkForRemoval(xpath);
	}

	/**
	 * Splits on commas and parses each piece, e.g. "3,7" gives [3, 7]. A piece with spaces or
	 * non-digits makes Integer.parseInt throw NumberFormatException. Empty input returns an
	 * unmodifiable empty list.
	 */
	private static List<Integer> parseIds(Element element, XPathExpression<String> expression)
	{
		String idListString = expression.evaluateFirst(element);
		final List<Integer> idList;
		if (StringUtils.isNotEmpty(idListString))
		{
			String[] idStrings = idListString.split(",");
			idList = new ArrayList<Integer>(idStrings.length);
			for (String idString : idStrings)
				idList.add(Integer.parseInt(idString));
		}
		else
		{
			idList = Collections.unmodifiableList(Collections.<Integer> emptyList());
		}
		return idList;
	}

	/**
	 * Every child is validated, since &= does not short-circuit. If any child is invalid, this
	 * node's own rules are skipped and its result is cleared. A node without an element reports
	 * valid and keeps its result.
	 */
	protected boolean validateBottomUp()
	{
		boolean childrenValid = true;
		boolean valid = true;
		if (elementExists)
		{
			for (XmlTreeNode node : children)
				childrenValid &= node.validateBottomUp();
			if (childrenValid)
				valid = validate();
			else
				setResult(ValidationResult.EMPTY);
		}
		return childrenValid && valid;
	}

	@SuppressWarnings("unchecked")
	private boolean validate()
	{
		// Each rule is skipped while the node is disabled or not focused, if the rule says so. A
		// rule yielding true adds its message key. The first error ends the loop, so later rules
		// are not checked, while warnings and infos accumulate.
		boolean anyError = false;
		ValidationResult result = new ValidationResult();
		for (AbstractMessageRule rule : messageRules)
		{
			boolean error = false;
			boolean warningOrInfo = false;
			boolean ignore = (rule.isToBeIgnoredIfElementIsReadOnly() && !isEnabled()) || (rule.isToBeIgnoredIfElementIsNotEditing() && !hasFocus());
			if (!ignore)
			{
				boolean isResult;
				if (rule instanceof XPathMessageRule)
				{
					XPathMessageRule xpRule = (XPathMessageRule)rule;
					isResult = xpRule.getExpression().evaluateFirst(element);
				}
				else if (rule instanceof JavaScriptMessageRule)
				{
					JavaScriptMessageRule jsRule = (JavaScriptMessageRule)rule;
					List<XPathExpression<Object>> parameterExpressions = jsRule.getParameters();
					// Each parameter XPath result becomes a string: text trimmed, attribute value,
					// plain string, or null when nothing matched. Any other node type throws.
					final List<String> parameters = new ArrayList<>(parameterExpressions.size());
					for (XPathExpression<Object> expression : parameterExpressions)
					{
						Object parameterObj = expression.evaluateFirst(element);
						final String parameter;
						if (parameterObj instanceof Text)
						{
							Text text = (Text)parameterObj;
							parameter = text.getTextTrim();
						}
						else if (parameterObj instanceof Attribute)
						{
							Attribute attribute = (Attribute)parameterObj;
							parameter = attribute.getValue();
						}
						else if (parameterObj instanceof String)
						{
							parameter = (String)parameterObj;
						}
						else if (parameterObj == null)
						{
							parameter = null;
						}
						else
						{
							throw new RuntimeException("Error while evaluating JavaScript message rule " + rule.getId() + " for element " + XPathHelper.getAbsolutePath(element) + ": unsupported parameter type " + parameterObj.getClass().getName());
						}
						parameters.add(parameter);
					}

					Invocable inv = (Invocable)scriptEngine;
					try
					{
						Object returnValue = inv.invokeFunction(jsRule.getFunction(), parameters.toArray());
						// A null or non-Boolean return fails the cast or unboxing inside the try
						// and is rethrown wrapped with the rule id and element path.
						isResult = (Boolean)returnValue;
					}
					catch (Exception e)
					{
						throw new RuntimeException("Error while evaluating JavaScript message rule " + rule.getId() + " for element " + XPathHelper.getAbsolutePath(element), e);
					}
				}
				else
				{
					throw new IllegalStateException();
				}
				AbstractMessageRule.Severity severity = rule.getSeverity();
				error = isResult && severity == AbstractMessageRule.Severity.ERROR;
				warningOrInfo = isResult && (severity == AbstractMessageRule.Severity.WARNING || severity == AbstractMessageRule.Severity.INFO);
			}
			if (error)
			{
				anyError = true;
				result.addError(rule.getMessageKey());
				break;
			}
			else if (warningOrInfo)
			{
				AbstractMessageRule.Severity severity = rule.getSeverity();
				if (severity == AbstractMessageRule.Severity.WARNING)
					result.addWarning(rule.getMessageKey());
				else
					result.addInfo(rule.getMessageKey());
			}
		}
		if (Test.isDebugAllReportPanels())
		{
			// In debug mode every validated node also reports its own path as an info message.
			result.addInfo(xpath);
		}
		setResult(result);
		// A disabled node counts as valid for its parent even with an error, so read-only content
		// never blocks its ancestors.
		return !anyError || !isEnabled();
	}

	protected void passReadOnlyTopDown(boolean readOnly)
	{
		// Once true, readOnly is passed to every descendant. Local rules are evaluated only when
		// the override and the inherited flag are both false.
		readOnly = readonlyOverride || readOnly || evaluateReadOnlyLocally();
		setEnabled(!readOnly);
		for (XmlTreeNode node : children)
			node.passReadOnlyTopDown(readOnly);
	}

	private boolean evaluateReadOnlyLocally()
	{
		// True for a missing element; otherwise the loop stops at the first rule whose condition
		// holds. No rules gives false.
		boolean readOnly = !elementExists;
		Iterator<ReadOnlyRule> iterator = readOnlyRules.iterator();
		while (!readOnly && iterator.hasNext())
		{
			XPathExpression<Boolean> expression = iterator.next().getReadOnlyCondition();
			readOnly = (expression.evaluateFirst(element)).booleanValue();
		}
		return readOnly;
	}

	private void addChild(XmlTreeNode node)
	{
		children.add(node);
	}

	public boolean isValueSetButSecret()
	{
		return valueSetButSecret;
	}

	public boolean isSetAttributeExists()
	{
		return setAttributeExists;
	}

	protected final XmlTreeRoot getRoot()
	{
		return root;
	}

	public boolean isModified()
	{
		boolean modified = false;
		if (elementExists)
		{
			Attribute attr = element.getAttribute("modified");
			modified = attr == null ? false : "true()".equals(attr.getValue());
		}
		return modified;
	}

	public void removeReadOnlyRule()
	{
		if (elementExists)
		{
			Attribute attr = element.getAttribute("read-only-rules");
			if (attr != null)
			{
				element.removeAttribute(attr);
			}
		}
	}

	/**
	 * Only rewrites an existing "modified" attribute and never creates one. An actual change
	 * reruns both tree passes through the root.
	 */
	public void setModified(boolean b)
	{
		if (elementExists)
		{
			Attribute attr = element.getAttribute("modified");
			if (attr != null)
			{
				boolean oldValue = isModified();
				attr.setValue(b ? "true()" : "false()");
				if (b != oldValue)
					root.update();
			}
		}
	}

	@Override
	public ValidationResult getResult()
	{
		return validationResult;
	}

	@Override
	public void setResult(ValidationResult newResult)
	{
		// The result is stored as an unmodifiable wrapper before the "result" change is fired;
		// null is rejected.
		Preconditions.checkNotNull(newResult, "The new result must not be null.");
		ValidationResult oldResult = getResult();
		validationResult = ValidationResult.unmodifiableResult(newResult);
		firePropertyChange("result", oldResult, getResult());
	}

	@Override
	public Severity getSeverity()
	{
		return getResult().getSeverity();
	}

	@Override
	public boolean hasErrors()
	{
		return getResult().hasErrors();
	}

	@Override
	public boolean hasMessages()
	{
		return getResult().hasMessages();
	}

	/**
	 * These fields are initialised before the constructor body runs, so the constructor's
	 * passReadOnlyTopDown sees no override.
	 */
	private boolean enabled = true;
	private boolean visible = true;
	private boolean editable = true;
	private boolean readonlyOverride = false;

	@Override
	public boolean isEnabled()
	{
		return this.enabled;
	}

	@Override
	public void setEnabled(boolean b)
	{
		boolean oldValue = this.enabled;
		this.enabled = b;
		firePropertyChange("enabled", oldValue, b);
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(boolean b)
	{
		boolean oldValue = visible;
		visible = b;
		firePropertyChange("visible", oldValue, b);
	}

	@Override
	public boolean isEditable()
	{
		return editable;
	}

	@Override
	public void setEditable(boolean b)
	{
		boolean oldValue = editable;
		editable = b;
		firePropertyChange("editable", oldValue, b);
	}

	@Override
	public String toString()
	{
		return xpath;
	}

	/**
	 * The base answer is always false, so rules ignored while not editing are always skipped for
	 * nodes that do not override this.
	 */
	public boolean hasFocus()
	{
		return false;
	}

	/**
	 * Joins all tooltip messages with <br> inside a 512-wide HTML div; with no tooltip rules it
	 * returns null.
	 */
	public String getToolTipText()
	{
		if (tooltipRules != null && tooltipRules.size() != 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<html><body><div width=\"512\">");
			{
				boolean first = true;
				for (ToolTipRule tt : tooltipRules)
				{
					if (!first)
						sb.append("<br>");
					first = false;
					sb.append(tt.getMessage());
				}
			}
			sb.append("</div></body></html>");
			return sb.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Takes effect on the next passReadOnlyTopDown, such as XmlTreeRoot.update, and then disables
	 * this node and all its descendants.
	 */
	public void setReadOnlyOverride()
	{
		readonlyOverride = true;
	}
}
