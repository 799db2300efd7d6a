package com.obviro.nvcore.config.manager.menu;

import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.el.ValueExpressionHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A context menu entry: an item or a container of items. The setters chain and return the
 * concrete descriptor, e.g. <code>MenuItem.create(id, factoryId, label).icon(path).priority(2)</code>.
 * <p/>
 * The factory id names the {@link IMenuActionExecutor} that the entry's actions and render
 * rules are evaluated on. Descriptors sort by priority (lower first), equal priorities keep their
 * order.
 */
@SuppressWarnings("unchecked")
public abstract class BaseMenuDescriptor<T extends BaseMenuDescriptor<T>> implements Comparable<BaseMenuDescriptor<?>>, Serializable {
	private static final long serialVersionUID = -3408176935613802452L;

	String id;
	String factoryId;
	String label;
	String icon;
	int priority;
	boolean lower;
	boolean middle;
	/**
	 * Kept as given, not copied; null or empty means no permission check here.
	 */
	Perm[] permissions;
	List<ValueExpressionHolder> expressions;
	/**
	 * Only one rule is kept; a later render call replaces the earlier one.
	 */
	MenuProp renderRule;
	String renderMethodName;
	Class<?> paramClassType;
	Object paramValue;
	/** the container this entry was added to, or null */
	BaseMenuDescriptor<?> parent;

	protected BaseMenuDescriptor(String id, String factoryId, String label) {
		this.id = id;
		this.factoryId = factoryId;
		this.label = label;
	}

	protected T self() {
		// Unchecked cast; correct only while each subclass names itself as T.
		return (T) this;
	}

	public abstract boolean isContainer();

	public T icon(String icon) {
		this.icon = icon;
		return self();
	}

	public T priority(int priority) {
		this.priority = priority;
		return self();
	}

	/** places the entry in the lower section of a split menu */
	public T lower() {
		this.lower = true;
		return self();
	}

	/** places the entry in the middle section of a split menu */
	public T middle() {
		this.middle = true;
		return self();
	}

	/**
	 * The entry is shown only to a user who has one of the given permissions.
	 */
	public T grant(Perm... permissions) {
		// Replaces, not adds to, permissions set before.
		this.permissions = permissions;
		return self();
	}

	/** rendered while no row is selected */
	public T renderOnNoSelect() {
		return render(MenuProp.RENDER_ON_NO_SELECT);
	}

	/** rendered while one or more rows are selected */
	public T renderOnSelect() {
		return render(MenuProp.RENDER_ON_SELECT);
	}

	/** rendered while exactly one row is selected */
	public T renderOnlySingleSelect() {
		return render(MenuProp.RENDER_ON_SINGLESEL_ONLY);
	}

	/** rendered while exactly one row of the user's own domain is selected */
	public T renderOnSecureSingleSelect() {
		return render(MenuProp.RENDER_ON_SINGLESEL_ONLY_SECURE);
	}

	/** rendered when the named boolean property of the executor is true */
	public T renderMethodResultsTrue(String methodName) {
		this.renderMethodName = methodName;
		return render(MenuProp.RENDER_TRUE_IF);
	}

	/**
	 * Rendered when the named method of the executor, called with the given argument, returns
	 * true.
	 */
	public T renderMethodResultsTrue(String methodName, Object paramValue, Class<?> paramClassType) {
		// The argument is set before delegating, so hasMethodValueEL is true only for this
		// overload.
		this.paramValue = paramValue;
		this.paramClassType = paramClassType;
		return renderMethodResultsTrue(methodName);
	}

	/** rendered when the named boolean property of the executor is false */
	public T renderMethodResultsFalse(String methodName) {
		this.renderMethodName = methodName;
		return render(MenuProp.RENDER_FALSE_IF);
	}

	/**
	 * Package-private, so only the named render methods can set a rule.
	 */
	T render(MenuProp rule) {
		this.renderRule = rule;
		return self();
	}

	/** adds a value expression set on the built menu item; "CONTEXT" in it names the executor */
	T expression(ValueExpressionHolder expression) {
		if (expressions == null)
			expressions = new ArrayList<ValueExpressionHolder>();
		// Expressions keep the order they are added in.
		expressions.add(expression);
		return self();
	}

	public String getId() {
		return id;
	}

	public String getFactoryId() {
		return factoryId;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The label as listed in a flat search table: prefixed with the labels of the containers,
	 * e.g. "New &gt; Rule".
	 */
	public String getTableLabel() {
		// A null label counts as empty, e.g. a null-labelled child of "New" reads "New > ".
		String l = label != null ? label : "";
		// Recurses up the parents, so a nested item reads e.g. "New > Rule > Alarm".
		return parent != null ? parent.getTableLabel() + " > " + l : l;
	}

	public String getIcon() {
		return icon;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isLower() {
		return lower;
	}

	public boolean isMiddle() {
		return middle;
	}

	public Perm[] getPermissions() {
		return permissions;
	}

	public boolean hasExpressions() {
		return expressions != null && !expressions.isEmpty();
	}

	public List<ValueExpressionHolder> getExpressions() {
		return expressions;
	}

	public boolean hasRenderRule() {
		return renderRule != null;
	}

	public MenuProp getRenderRule() {
		return renderRule;
	}

	public String getRenderMethodName() {
		return renderMethodName;
	}

	/** true when the render method takes an argument (see {@link #getParamValue()}) */
	public boolean hasMethodValueEL() {
		// Tied to the type, not the value, so a null argument still counts as an argument.
		return paramClassType != null;
	}

	public Class<?> getParamClassType() {
		return paramClassType;
	}

	public Object getParamValue() {
		return paramValue;
	}

	@Override
	public int compareTo(BaseMenuDescriptor<?> o) {
		// Compares instead of subtracting, which could overflow for priorities far apart, e.g.
		// Integer.MIN_VALUE and 1. Equal priorities compare as 0 even for different entries, so
		// the order among them is kept only by a stable sort.
		return priority < o.priority ? -1 : (priority == o.priority ? 0 : 1);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + ", " + label + "]";
	}
}
