package com.obviro.reports.api.model;

import java.io.Serializable;

/**
 * How a report shows one attribute's column: heading, width, alignment, font and colors, sorting,
 * grouping and, for numbers, the calculation applied.
 */
public class TemplateAttributePropertiesDTO implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String columnText;
    private int columnWidth;
    private String horizontalAlign;
    private int fontSize;
    private String fontColor;
    private String backGroundColor;
    /**
     * Reads 0 until set, while 999 marks an unsorted column, so set this explicitly.
     */
    private int sortPriority;
    private SortType sortType;
    /**
     * A Boolean, so null means not set; unboxing a null into a boolean throws
     * NullPointerException.
     */
    private Boolean groupBy;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int calcType;

    public String getColumnText() {
        return columnText;
    }

    public void setColumnText(String columnText) {
        this.columnText = columnText;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * @return "1" for centered, "4" for left, "8" for right
     */
    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(String horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    /**
     * @return the column's rank among the sort columns, 999 when it is not sorted on
     */
    public int getSortPriority() {
        return sortPriority;
    }

    public void setSortPriority(int sortPriority) {
        this.sortPriority = sortPriority;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public Boolean isGroupBy() {
        return groupBy;
    }

    /**
     * Same as {@link #isGroupBy()}, for bean property lookup, which takes an "is" getter only for a
     * primitive boolean.
     */
    public Boolean getGroupBy() {
        return groupBy;
    }

    public void setGroupBy(Boolean groupBy) {
        this.groupBy = groupBy;
    }

    public int getCalcType() {
        return calcType;
    }

    public void setCalcType(int calcType) {
        this.calcType = calcType;
    }

    /**
     * @return a copy to edit without changing this one
     */
    @Override
    public TemplateAttributePropertiesDTO clone() {
        try {
            // A field-by-field copy. Every field is a String, int, enum or Boolean, none of which
            // can be changed, so the copy is independent. A mutable field added here would be
            // shared unless this method copies it.
            return (TemplateAttributePropertiesDTO) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; the checked exception must
            // still be caught.
            throw new IllegalStateException(e);
        }
    }
}
