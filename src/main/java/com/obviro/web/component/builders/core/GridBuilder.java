/*
 * Builds an HtmlPanelGrid from a column count, an overall width, column and row CSS classes, and
 * per-cell, per-column or per-row options. The per-cell options are recorded in a shared
 * GridSettings. Each styling method returns a helper object holding the builder, that settings
 * instance, a GridOption and a value. Nothing is recorded until the caller finishes the chain with
 * on(...), forAllRows() or forRow(...). Those calls write the option into GridSettings under a
 * GridKey and return the builder, so chaining continues. build() then creates the grid, applies
 * the stored fields and settings, and builds the children.
 */
package com.obviro.web.component.builders.core;

import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.common.GridKey;
import com.obviro.web.component.ifw.ext.GridOption;
import com.obviro.web.component.ifw.ext.GridSettings;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.Style;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.ValueType;

import java.util.ArrayList;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class GridBuilder extends AbstractBuilder<GridBuilder,UIComponent> {

    /**
     * Created lazily by initSettings; remains null when no column or row option was ever
     * requested, and build() then passes null to the grid.
     */
    GridSettings settings;
    String[] rowClasses;
    String width;
    String[] colStyleClasses;
    /**
     * Defaults to 0 when cols() is never called, and build() always passes it to setColumns.
     */
    int cols;

    public GridBuilder cols(int cols) {
        this.cols = cols;
        return this;
    }

    public GridBuilder colClasses(String ... classes) {
        this.colStyleClasses = classes;
        return this;
    }

    public GridBuilder rowClasses(String ... classes) {
        this.rowClasses = classes;
        return this;
    }

    /**
     * Each call appends one attribute, expression and value type triple, creating the inherited
     * list on first use.
     */
    public GridBuilder childrenVE(String attribute, String expression, Class<?> valueType) {
        if (childrenVE ==null) {
            childrenVE = new ArrayList<ValueExpressionHolder>();
        }
        childrenVE.add(new ValueExpressionHolder(attribute, expression, valueType));
        return this;
    }
    /**
     * Stores a CSS percentage string, e.g. 75 becomes "75%"; a later width() call overwrites it.
     */
    public GridBuilder widthPercent(int width) {
        this.width = width+"%";
        return this;
    }
    /**
     * Stores a pixel string, e.g. 200 becomes "200px"; this and widthPercent share the one field,
     * so the last call wins.
     */
    public GridBuilder width(int width) {
        this.width = String.format("%dpx", new Object[] { Integer.valueOf(width) });
        return this;
    }

    /**
     * Returns a helper, not the builder: the class is only recorded once on(...) or onCols(...)
     * followed by forAllRows()/forRow() is called.
     */
    public ColumnStyle colClass(String cssClass) {
        initSettings();
        return new ColumnStyle(this, settings, GridOption.COL_CLASS, cssClass);
    }
    public ColumnCSSStyle colStyle() {
        initSettings();
        return new ColumnCSSStyle(this,settings, GridOption.COL_STYLE);
    }
    public ColumnStyle colAlignLeft() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_ALIGN, "left");
    }
    public ColumnStyle colAlignRight() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_ALIGN, "right");
    }
    public ColumnStyle colAlignCenter() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_ALIGN, "center");
    }
    public ColumnStyle colAlignJustify() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_ALIGN, "justify");
    }
    public ColumnStyle colVertAlignTop() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_VALIGN, "top");
    }
    public ColumnStyle colVertAlignMiddle() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_VALIGN, "middle");
    }
    public ColumnStyle colVertAlignBottom() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_VALIGN, "bottom");
    }
    public ColumnStyle colVertAlignBase() {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COL_VALIGN, "baseline");
    }
    /**
     * The span is boxed to an Integer so it fits the Comparable value slot, e.g. colSpan(2).on(0,
     * 1) records a span of 2 for row 0, column 1.
     */
    public ColumnStyle colSpan(int span) {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.COLSPAN, span);
    }
    public ColumnStyle rowSpan(int span) {
        initSettings();
        return new ColumnStyle(this,settings, GridOption.ROWSPAN, span);
    }

    /**
     * Row helpers record their option for each row listed in on(...), e.g. rowAlignRight().on(0,
     * 3) writes ROW_ALIGN "right" under the keys for rows 0 and 3.
     */
    public RowStyle rowAlignLeft()
    {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_ALIGN, "left");
    }
    public RowStyle rowAlignRight() {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_ALIGN, "right");
    }
    public RowStyle rowAlignCenter() {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_ALIGN, "center");
    }
    public RowStyle rowAlignJustify() {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_ALIGN, "justify");
    }
    public RowStyle rowVertAlignTop() {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_VALIGN, "top");
    }
    public RowStyle rowVertAlignMiddle() {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_VALIGN, "middle");
    }
    public RowStyle rowVertAlignBottom() {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_VALIGN, "bottom");
    }
    public RowStyle rowVertAlignBase() {
        initSettings();
        return new RowStyle(this,settings, GridOption.ROW_VALIGN, "baseline");
    }
    /**
     * Returns a helper whose border and background calls accumulate into one Style, which is
     * converted to a string only when on(...) is called.
     */
    public RowCSSStyle rowStyle() {
        initSettings();
        return new RowCSSStyle(this,settings,GridOption.ROW_STYLE);
    }
    @Override
    @SuppressWarnings({ "unchecked"  })
    public <T extends UIComponent> T build() {
        HtmlPanelGrid grid = create(new HtmlPanelGrid());
        grid.setColumns(cols);
        if (width!=null) {
            grid.setWidth(width);
        }
        if (colStyleClasses!=null) {
            grid.setColumnClasses(colStyleToString());
        }
        grid.setStyle(getStyle());
        if (rowClasses!=null) {
            grid.setRowClasses(StringUtils.join(rowClasses,","));
        }
        if (styleClass != null) {
        	grid.setStyleClass(styleClass);
        }
        // Applied after the explicit width, classes and style, and before value expressions and
        // children are built.
        grid.setSettings(settings);
        setValueExpressions(grid);
        buildChildren(grid);
        return (T)grid;
    }

    /**
     * Joins the column classes with commas, e.g. {"a", "b", "c"} gives "a,b,c"; an empty array
     * gives "".
     */
    private String colStyleToString() {
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<colStyleClasses.length;i++) {
            if (i==0) {
                sb.append(colStyleClasses[i]);
            } else {
                sb.append(String.format(",%s",colStyleClasses[i]));
            }
        }
        return sb.toString();
    }


    /**
     * Ensures every helper receives the same non-null GridSettings instance that build() later
     * hands to the grid.
     */
    private void initSettings() {
        if (settings==null) {
            settings = new GridSettings();
        }
    }
    /**
     * Shared state of the fluent helpers: the builder to return to, the settings to write into,
     * the option, and either a plain value or a Style to be converted later.
     */
    static class BaseStyle {
        Comparable<?> value;
        GridBuilder parent;
        GridOption option;
        GridSettings settings;
        Style style;
        BaseStyle(GridBuilder parent, GridSettings settings, GridOption op, Comparable<?> value) {
            this.parent=parent;
            this.settings=settings;
            this.option=op;
            this.value=value;
        }
    }
    public static class ColumnStyle extends BaseStyle {
        ColumnStyle(GridBuilder parent, GridSettings settings, GridOption op, Comparable<?> value) {
            super(parent,settings,op,value);
        }
        /**
         * True only for a CSS-style helper that holds a Style; only then is value replaced by the
         * style string and the flag passed to settings.
         */
        boolean hasStyle() {
            return option==GridOption.COL_STYLE && style!=null;
        }
        /**
         * Writes the option under the key for a whole column, then returns the builder so chaining
         * can continue.
         */
        public GridBuilder on(int col) {
            if (hasStyle()) {
                value = style.asStyle();
            }
            settings.set(GridKey.forCol(col), option, value, hasStyle());
            return parent;
        }
        /**
         * Writes the option for the single cell at row and column rather than the whole column.
         */
        public GridBuilder on(int row, int col) {
            if (hasStyle()) {
                value = style.asStyle();
            }
            settings.set(GridKey.get(row, col), option, value, hasStyle());
            return parent;
        }
        /**
         * Carries the current value and Style forward; nothing is written until forAllRows() or
         * forRow() is called on the result.
         */
        public ExtendedColumnStyle onCols(int ... cols) {
            return new ExtendedColumnStyle(parent, settings, option, value, cols, style);
        }
    }
    public static class RowStyle extends BaseStyle {
        RowStyle(GridBuilder parent, GridSettings settings, GridOption op, Comparable<?> value) {
            super(parent,settings,op,value);
        }

        /**
         * Converts the accumulated Style once, then writes the same value for every listed row; an
         * empty rows array records nothing but still returns the builder.
         */
        public GridBuilder on(int ... rows) {
            boolean hasStyle = false;
            if (style!=null && option==GridOption.ROW_STYLE) {
                value = style.asStyle();
                hasStyle=true;
            }
            for (int i : rows) {
                settings.set(GridKey.forRow(i), option, value,hasStyle);
            }
            return parent;
        }
    }

    /**
     * Starts with a null value and a fresh Style, so its option is ROW_STYLE and the style string
     * becomes the value at on(...).
     */
    static public class RowCSSStyle extends RowStyle {
        RowCSSStyle(GridBuilder parent, GridSettings settings, GridOption op) {
            super(parent,settings,op,null);
            this.style=new Style();
        }
        public RowCSSStyle border(Border border) {
            style.border(border);
            return this;
        }
        public RowCSSStyle bgColor(WebColor color){
            style.bgColor(color);
            return this;
        }

    }

    /**
     * Same pattern for columns: border, colours and sizes build one Style, e.g. width(120) sets a
     * pixel width and widthPercent(50) a percentage.
     */
    public static class ColumnCSSStyle extends ColumnStyle {
        ColumnCSSStyle(GridBuilder parent, GridSettings settings,
                GridOption op) {
            super(parent,settings,op,null);
            this.style = new Style();
        }

        public ColumnCSSStyle border(Border border) {
            style.border(border);
            return this;
        }
        public ColumnCSSStyle bgColor(WebColor color) {
            style.bgColor(color);
            return this;
        }
        public ColumnCSSStyle color(WebColor color) {
            style.color(color);
            return this;
        }
        public ColumnCSSStyle width(int pixels) {
            style.width(pixels);
            return this;
        }
        public ColumnCSSStyle widthPercent(int percent) {
            style.width(percent, ValueType.PERCENT);
            return this;
        }
        public ColumnCSSStyle height(int pixels) {
            style.height(pixels);
            return this;
        }
        public ColumnCSSStyle heightPercent(int percent) {
            style.height(percent, ValueType.PERCENT);
            return this;
        }

    }

    /**
     * Applies one option to a fixed set of columns, given to onCols(...), either across all rows
     * or within a single row.
     */
    public static class ExtendedColumnStyle extends BaseStyle {
        int[] cols;

        ExtendedColumnStyle(GridBuilder parent, GridSettings settings, GridOption op, Comparable<?> value, int[] cols, Style style) {
            super(parent,settings,op,value);
            this.cols = cols;
            this.style=style;
        }

        /**
         * Writes one column-level entry per listed column, e.g. onCols(1, 2).forAllRows() writes
         * entries under the keys for columns 1 and 2.
         */
        public GridBuilder forAllRows() {
            boolean hasStyle = false;
            if (option == GridOption.COL_STYLE && style!=null){
                value = style.asStyle();
                hasStyle = true;
            }
            for (int c : cols) {
                settings.set(GridKey.forCol(c), option, value,hasStyle);
            }
            return parent;
        }

        /**
         * Writes per-cell entries instead, e.g. onCols(1, 2).forRow(0) writes the cells (0, 1) and
         * (0, 2).
         */
        public GridBuilder forRow(int row) {
            boolean hasStyle = false;
            if (option==GridOption.COL_STYLE && style!=null) {
                value = style.asStyle();
                hasStyle = true;
            }
            for (int c : cols) {
                settings.set(GridKey.get(row, c), option, value, hasStyle);
            }
            return parent;
        }
    }

}
