/*
 * A JSF panel component that holds a column of InputGroup children, one per input, and passes a
 * message bundle and base category down to them. Each addInput overload builds a group through an
 * InputGroup.create factory, links it back to this column, gives it the column's bundle and
 * appends it as a child. The column label and width come from the value set in code, or else from
 * a value expression of the same name. saveState and restoreState carry the fields across requests
 * in a nine-slot array whose slot order both methods must share. Series state is empty.
 */
package com.obviro.web.component.layout.forms;

import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.style.domain.Size;
import com.icesoft.faces.utils.SeriesStateHolder;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

public class FormColumn extends HtmlPanelGroup implements SeriesStateHolder {
    public static final String COMPONENTTYPE = "com.obviro.faces.forms.FormColumn";
    public static final String COMPONENTFAMILY = "javax.faces.forms.FormColumn";
    /**
     * Public flags kept across requests by saveState and restoreState.
     */
    public boolean isFirst;
    public boolean isLast;
    /**
     * Default style when setColumnStyle is never called.
     */
    ColumnStyle columnStyle = ColumnStyle.INLINE_LABELS_LEFT;
    IMessages msg;
    String baseCategory;
    String columnLabel;
    Size width;
    boolean hideHints;

    public FormColumn() {
        // The renderer type uses the same string as the component type, so the renderer must be
        // registered under that id.
        setRendererType(COMPONENTTYPE);
    }

    public String getFamily() {
        return COMPONENTFAMILY;
    }

    /**
     * Stores the bundle for groups added later and pushes it into the groups that already exist,
     * so it can be called before or after inputs are added.
     */
    public void setMessageBundle(IMessages msg, String baseCategory) {
        this.msg = msg;
        this.baseCategory = baseCategory;

        if (getChildCount() > 0) {
            // Every child must be an InputGroup, because the cast fails on any other component.
            for (UIComponent c : getChildren()) {
                ((InputGroup) c).setMessageBundle(msg, baseCategory);
            }
        }
    }

    public void setHideHints(boolean hideHints) {
        this.hideHints = hideHints;
    }

    public boolean isHideHints() {
        return hideHints;
    }

    public boolean hasMessages() {
        return msg != null;
    }

    public InputGroup addInput(InputType inputType, String label, UIInput input) {
        InputGroup group = InputGroup.create(inputType, label, input);
        group.setParentColumn(this);
        // The bundle may still be null here, in which case the group falls back to its label and
        // hint until setMessageBundle is called on the column.
        group.setMessageBundle(msg, baseCategory);
        getChildren().add(group);
        return group;
    }

    public InputGroup addInput(InputType inputType, String label, UIInput input, String fieldHint) {
        InputGroup group = InputGroup.create(inputType, label, input);
        // The hint is set after create has already chosen the message style in
        // InputGroup.addChild, so it changes the rendered hint text but not that style.
        group.setFieldHint(fieldHint);
        group.setParentColumn(this);
        group.setMessageBundle(msg, baseCategory);
        getChildren().add(group);
        return group;
    }

    public InputGroup addInput(InputType inputType, String label, UIInput input, String fieldHint, boolean invokeAppPhase) {
        // Passing invokeAppPhase makes the group wrap the input in a SetEventPhase, so its value
        // change events run in INVOKE_APPLICATION.
        InputGroup group = InputGroup.create(inputType, label, input, invokeAppPhase);
        group.setFieldHint(fieldHint);
        group.setParentColumn(this);
        group.setMessageBundle(msg, baseCategory);
        getChildren().add(group);
        return group;
    }

    /**
     * Creates an <code>InputGroup</code> that uses this column's message bundle
     * and adds it to the column.
     *
     * @param inputType the widget type of the input component
     * @param input     the input component
     * @return the <code>InputGroup</code> that contains this input
     */
    public InputGroup addInput(InputType inputType, UIInput input) {
        // No label is given, so the group's label text comes from the bundle key, or else from a
        // "label" value expression.
        InputGroup group = InputGroup.create(msg, baseCategory, inputType, input);
        group.setParentColumn(this);
        getChildren().add(group);
        return group;
    }

    public void setColumnStyle(ColumnStyle columnStyle) {
        this.columnStyle = columnStyle;
    }

    public ColumnStyle getColumnStyle() {
        return columnStyle;
    }

    public void setColumnLabel(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    public String getColumnLabel() {
        // A value set in code wins over the "columnLabel" value expression, and null is returned
        // when neither exists.
        if (columnLabel != null) {
            return columnLabel;
        }
        ValueExpression ve = getValueExpression("columnLabel");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setWidth(Size width) {
        this.width = width;
    }

    public Size getWidth() {
        if (width != null) {
            return width;
        }
        // Same lookup order as getColumnLabel: the width set in code, then the "width" value
        // expression, then null.
        ValueExpression ve = getValueExpression("width");
        return ve != null ? (Size) ve.getValue(getFacesContext().getELContext()) : null;
    }


    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state, and slots 1 to 8 must keep the same order that
        // restoreState reads.
        Object values[] = new Object[9];
        // do standard state saving and put in element 0
        values[0] = super.saveState(context);
        values[1] = columnLabel;
        values[2] = width;
        values[3] = hideHints;
        values[4] = columnStyle;
        values[5] = baseCategory;
        values[6] = msg;
        values[7] = isFirst;
        values[8] = isLast;
        return values;
    }


    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // do standard restore state on element 0
        super.restoreState(context, values[0]);

        columnLabel = (String) values[1];
        width = (Size) values[2];
        // The saved Boolean values are unboxed back into primitive fields.
        hideHints = (Boolean) values[3];
        columnStyle = (ColumnStyle) values[4];
        baseCategory = (String) values[5];
        msg = (IMessages) values[6];
        isFirst = (Boolean) values[7];
        isLast = (Boolean) values[8];
    }

    //---- Methods to handle series state

    public void restoreSeriesState(FacesContext context, Object state) {

    }


    /**
     * The column keeps no per-iteration state: this array is empty and restoreSeriesState ignores
     * what it is given.
     */
    public Object saveSeriesState(FacesContext context) {
        Object[] values = new Object[0];
        return values;
    }

}
