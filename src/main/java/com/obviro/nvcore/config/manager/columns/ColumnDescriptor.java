package com.obviro.nvcore.config.manager.columns;

import java.io.Serializable;

/**
 * One table column: the attribute it shows and how it is shown. Built by chaining, e.g.
 * <code>ColumnDescriptor.create("attr").width(90).titleOverride("Name").view(fn)</code>; two
 * descriptors are equal when they name the same attribute.
 */
public class ColumnDescriptor implements Serializable {
	private static final long serialVersionUID = 2385160497021937422L;

	/** width that lets the table size the column */
	private static final int AUTO_WIDTH = -1;

	/** bean property read for the cell instead of the entity attribute, or null */
	public String pojoAttr;
	/** bean property of a child row (grouped tables), or null */
	public String pojoChildAttr;

	private final String attrName;
	private int width = AUTO_WIDTH;
	private String titleOverride;
	private String titleToolTip;
	private String titleChildOverride;
	private boolean showTitle = true;
	private boolean visible = true;
	/**
	 * Kept apart from visible, so the user's choice does not change the default.
	 */
	private boolean defaultVisible = true;
	private boolean computed;
	private boolean searchable;
	private boolean mapModel;
	private String style;
	private String styleClassEL;
	private IColumnViewFunction viewFunction;

	protected ColumnDescriptor(String attrName) {
		this.attrName = attrName;
	}

	public static ColumnDescriptor create(String attrName) {
		return new ColumnDescriptor(attrName);
	}

	/**
	 * @param pojo true when the rows are plain beans and the cell reads the bean property of the
	 *            same name
	 */
	public static ColumnDescriptor create(String attrName, boolean pojo) {
		ColumnDescriptor cd = new ColumnDescriptor(attrName);
		// Without pojo the cell reads the entity attribute.
		if (pojo)
			cd.pojoAttr = attrName;
		return cd;
	}

	/**
	 * A column that is offered but not shown until the user chooses it.
	 */
	public static ColumnDescriptor optional(String attrName) {
		// Both flags start false; visible(true) later leaves defaultVisible false.
		ColumnDescriptor cd = new ColumnDescriptor(attrName);
		cd.visible = false;
		cd.defaultVisible = false;
		return cd;
	}

	public ColumnDescriptor width(int width) {
		this.width = width;
		return this;
	}

	public ColumnDescriptor titleOverride(String title) {
		this.titleOverride = title;
		return this;
	}

	public ColumnDescriptor titleOverride(String title, String toolTip) {
		this.titleOverride = title;
		this.titleToolTip = toolTip;
		return this;
	}

	public ColumnDescriptor titleOverrideChild(String title) {
		this.titleChildOverride = title;
		return this;
	}

	public ColumnDescriptor noTitle() {
		this.showTitle = false;
		return this;
	}

	public ColumnDescriptor view(IColumnViewFunction viewFunction) {
		this.viewFunction = viewFunction;
		return this;
	}

	public ColumnDescriptor visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public void toggleVisible(Boolean visible) {
		// Null flips the current state; a value sets it.
		this.visible = visible != null ? visible.booleanValue() : !this.visible;
	}

	public ColumnDescriptor computed(boolean computed) {
		this.computed = computed;
		return this;
	}

	public ColumnDescriptor searchable(boolean searchable) {
		this.searchable = searchable;
		return this;
	}

	/** rows are maps: the cell reads the value under the attribute name */
	public ColumnDescriptor mapModel() {
		this.mapModel = true;
		return this;
	}

	public ColumnDescriptor pojoAttr(String pojoAttr) {
		this.pojoAttr = pojoAttr;
		return this;
	}

	public ColumnDescriptor pojoAttrChild(String pojoChildAttr) {
		this.pojoChildAttr = pojoChildAttr;
		return this;
	}

	/** inline CSS of the cell */
	public ColumnDescriptor styleCSS(String style) {
		this.style = style;
		return this;
	}

	/** EL expression giving the cell's style class per row */
	public ColumnDescriptor styleClassEL(String styleClassEL) {
		this.styleClassEL = styleClassEL;
		return this;
	}

	public String getAttrName() {
		return attrName;
	}

	public int getWidth() {
		return width;
	}

	public String getTitleOverride() {
		return titleOverride;
	}

	public String getTitleToolTip() {
		return titleToolTip;
	}

	public String getTitleChildOverride() {
		return titleChildOverride;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isDefaultVisible() {
		return defaultVisible;
	}

	public boolean isComputed() {
		return computed;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public boolean isMapModel() {
		return mapModel;
	}

	public String getStyle() {
		return style;
	}

	public String getStyleClassEL() {
		return styleClassEL;
	}

	public IColumnViewFunction getViewFunction() {
		return viewFunction;
	}

	/**
	 * The column of the child rows: it reads the child bean property and carries the child
	 * title, the width and the map/visibility settings of this column.
	 */
	public ColumnDescriptor getChild() {
		// The child reads its own property when one is set, else the same attribute as this
		// column.
		ColumnDescriptor child = new ColumnDescriptor(pojoChildAttr != null ? pojoChildAttr : attrName);
		// The child has no child property of its own, so calling getChild on it uses its attribute
		// name.
		child.pojoAttr = pojoChildAttr;
		// Style, style class, tooltip and view function are not carried to the child.
		child.titleOverride = titleChildOverride;
		child.width = width;
		child.showTitle = showTitle;
		child.visible = visible;
		child.defaultVisible = defaultVisible;
		child.mapModel = mapModel;
		child.computed = computed;
		child.searchable = searchable;
		return child;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ColumnDescriptor))
			return false;
		String other = ((ColumnDescriptor) obj).attrName;
		// Only the attribute name counts, so two columns of one attribute with different widths or
		// titles are equal and a set holds one of them.
		return attrName == null ? other == null : attrName.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: hashes the attribute name only.
		return attrName == null ? 0 : attrName.hashCode();
	}

	@Override
	public String toString() {
		// E.g. create("name").width(90).visible(false) prints "ColumnDescriptor[name, hidden,
		// width=90]".
		return "ColumnDescriptor[" + attrName + (visible ? "" : ", hidden") + (width != AUTO_WIDTH ? ", width=" + width : "") + "]";
	}
}
