/*
 * A JSF panel that holds a single input component, which may be wrapped in a SetEventPhase,
 * followed by an HtmlMessage that shows that input's messages. Groups are built through the static
 * create factories, which set the input type, the optional label and the bundle. The label,
 * tooltip, required and hint texts are looked up in the bundle under baseCategory, a dot and the
 * first child's id, plus a suffix. When the bundle returns the key itself, the text falls back to
 * values set in code or to value expressions. Regular state and series state are saved as object
 * arrays whose slot order the save and restore methods must share.
 */
package com.obviro.web.component.layout.forms;

import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.ifw.html.HtmlMessage;
import com.obviro.web.component.ifw.seteventphase.SetEventPhase;
import com.obviro.web.component.toolkit.EditableList;
import com.icesoft.faces.utils.SeriesStateHolder;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

public class InputGroup extends HtmlPanelGroup implements SeriesStateHolder {
    public static final String COMPONENTTYPE = "com.obviro.faces.forms.InputGroup";
    public static final String COMPONENTFAMILY = "javax.faces.forms.InputGroup";

    public static final String REQUIRED_IMAGE = "/netview/images/formbuilder/required.png";

    IMessages msg;
    InputType inputType;
    String baseCategory;
    String fieldHint;
    String tooltip;
    String label;
    FormColumn parentColumn;
    /**
     * addChild reads this flag, so it must be set before an input is added; the create overloads
     * that take it assign it first.
     */
    boolean invokeAppPhase;

    /**
     * Don't call this method directly, use one of the static create factory methods.
     */
    InputGroup() {
        // The renderer type reuses the component type string.
        setRendererType(COMPONENTTYPE);
    }

    public static InputGroup create() {
        return new InputGroup();
    }

    public static InputGroup create(InputType inputType, String label, UIInput input) {
        InputGroup group = new InputGroup();
        group.addInput(inputType, label, input);

        return group;
    }

    public static InputGroup create(IMessages msg, String baseCategory, InputType inputType, UIInput input) {
        InputGroup group = new InputGroup();
        group.addInput(inputType, input);
        // The bundle is set only after addInput, so the hint check in addChild runs without it.
        group.setMessageBundle(msg, baseCategory);

        return group;
    }

    public static InputGroup create(InputType inputType, String label, UIInput input, boolean invokeAppPhase) {
        InputGroup group = new InputGroup();
        // Assigned before addInput so that addChild wraps the input.
        group.invokeAppPhase = invokeAppPhase;
        group.addInput(inputType, label, input);

        return group;
    }

    public static InputGroup create(IMessages msg, String baseCategory, InputType inputType, UIInput input, boolean invokeAppPhase) {
        InputGroup group = new InputGroup();
        group.invokeAppPhase = invokeAppPhase;
        group.addInput(inputType, input);
        group.setMessageBundle(msg, baseCategory);

        return group;
    }

    public void setStaticTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public FormColumn getParentColumn() {
        return parentColumn;
    }

    public void setParentColumn(FormColumn parentColumn) {
        this.parentColumn = parentColumn;
    }

    public String getFamily() {
        return COMPONENTFAMILY;
    }

    public void setMessageBundle(IMessages msg, String baseCategory) {
        this.msg = msg;
        this.baseCategory = baseCategory;
    }

    public boolean hasMessages() {
        return msg != null;
    }

    /**
     * Takes the text from the bundle and treats a returned key as "not found". For example,
     * baseCategory "net" and child id "host" give the key "net.host". If the bundle returns
     * "net.host", getLabel is used, which is the explicit label or the "label" value expression.
     */
    public String getMessageForLabel() {
        if (msg != null) {
            // Needs at least one child, since get(0) throws on an empty group. The first child is
            // either the input or its wrapper, which copies the input's id, so the key is the same
            // either way.
            String key = baseCategory + "." + getChildren().get(0).getId();
            String label = msg.get(key);
            if (key.equals(label)) {
                if (getLabel() != null) {
                    label = getLabel();
                } else {
                    label = getLabel();
                }
            }
            return label;
        } else {
            if (getLabel() != null) {
                return getLabel();
            }
            return getLabel();
        }
    }

    public String getMessageForToolTip() {
        // A static tooltip overrides the bundle entirely.
        if (tooltip != null) {
            return tooltip;
        }

        if (msg != null) {
            // Uses the suffix ".tooltip", and null is returned when the bundle has no entry, so no
            // tooltip is shown.
            String key = baseCategory + "." + getChildren().get(0).getId() + "." + "tooltip";
            String req = msg.get(key);
            if (key.equals(req)) {
                return null;
            }

            return req;
        } else {
            return null;
        }
    }

    public String getMessageForRequired() {
        if (msg != null) {
            String key = baseCategory + "." + getChildren().get(0).getId() + "." + "required";
            String req = msg.get(key);
            if (key.equals(req)) {
                // Builds the text from the resolved label, so a label "Host" gives "Host is
                // required".
                return getMessageForLabel() + " is required";
            }

            return req;
        } else {
            return getMessageForLabel() + " is required";
        }
    }

    public String getMessageForHint() {
        if (msg != null) {
            // Uses the suffix ".hint", falling back to getFieldHint when there is no bundle entry
            // or no bundle.
            String key = baseCategory + "." + getChildren().get(0).getId() + "." + "hint";
            String hint = msg.get(key);
            if (key.equals(hint)) {
                return getFieldHint();
            }

            return hint;
        } else {
            return getFieldHint();
        }
    }

    /**
     * Add an input component to the input group, the label is used when no localized text is found for the input label
     *
     * @param inputType the widget type of the input component
     * @param label     the label to used for this input group
     * @param input     the input component
     */
    public void addInput(InputType inputType, String label, UIInput input) {
        // The label given here is used only when the bundle has no text for the input.
        this.inputType = inputType;
        this.label = label;
        addChild(input);
    }

    public void addInput(InputType inputType, UIInput input) {
        this.inputType = inputType;
        addChild(input);
    }

    /**
     * Leaves the children as [input or wrapper, message], and getInput relies on that order.
     */
    void addChild(UIInput input) {
        if (invokeAppPhase) {
            getChildren().add(addEventPhase(input));
        } else {
            getChildren().add(input);
        }
        HtmlMessage message = new HtmlMessage();
        if (input instanceof EditableList) {
            // For an EditableList the message targets the list's first child rather than the list
            // itself.
            message.setFor(input.getChildren().get(0).getId());
        } else {
            message.setFor(input.getId());
        }
        message.setTooltip(true);
        message.setStyleClass("inputMessage");

        // With the create factories, neither a bundle nor a field hint is set yet at this point,
        // so the clear:both style is the one chosen there.
        if (getMessageForHint() == null) {
            message.setStyle("clear:both; float:left; width:90%;");
        } else {
            message.setStyle("float:left; width:90%;");
        }

        getChildren().add(message);
    }

    public UIInput getInput() {
        // An empty group has no input and returns null.
        if (getChildCount() < 1) {
            return null;
        }
        // When the input is wrapped, the wrapper is child 0 and the message is child 1, so the
        // input is the wrapper's first child.
        if (invokeAppPhase && getChildCount() > 1) {
            return (UIInput) this.getChildren().get(0).getChildren().get(0);
        }
        return (UIInput) getChildren().get(0);
    }

    /**
     * Wrap the given input component in an event phase so that its value change events are processed during the
     * INVOKE_APPLICATION phase
     *
     * @param input the input component to wrap
     */
    private static SetEventPhase addEventPhase(UIInput input) {
        SetEventPhase phase = new SetEventPhase();
        // The wrapper takes the input's id, which keeps the bundle keys built from child 0's id
        // pointing at this input.
        phase.setId(input.getId());
        phase.setEvents("ValueChangeEvent");
        phase.setPhase("INVOKE_APPLICATION");
        phase.getChildren().add(input);
        return phase;
    }

    public InputType getInputType() {
        return inputType;
    }

    public void setInputType(InputType inputType) {
        this.inputType = inputType;
    }

    public boolean isMultiRow() {
        // inputType must be set, because a switch on null throws NullPointerException. Only
        // TEXTAREA, SELECT_MANY and LIST count as multi-row.
        switch (inputType) {
            case TEXTAREA:
                return true;
            case SELECT_MANY:
                return true;
            case LIST:
                return true;
        }
        return false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        // A label set in code wins over the "label" value expression, and null is returned when
        // neither exists.
        if (label != null) {
            return label;
        }
        ValueExpression ve = getValueExpression("label");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    public void setFieldHint(String fieldHint) {
        this.fieldHint = fieldHint;
    }

    public String getFieldHint() {
        // A hint set in code wins over the "fieldHint" value expression.
        if (fieldHint != null) {
            return fieldHint;
        }
        ValueExpression ve = getValueExpression("fieldHint");
        return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) : null;
    }

    /**
     * Save the state
     */
    public Object saveState(FacesContext context) {
        // Slot 0 holds the superclass state, and slots 1 to 7 must match the order read in
        // restoreState.
        Object values[] = new Object[8];
        values[0] = super.saveState(context);
        values[1] = fieldHint;
        values[2] = label;
        values[3] = inputType;
        values[4] = tooltip;
        values[5] = invokeAppPhase;
        values[6] = msg;
        values[7] = baseCategory;
        return values;
    }

    /**
     * Restore the state saved by saveState so the component is configured for rendering after a postback
     */
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[]) state;
        // do standard restore state on element 0
        super.restoreState(context, values[0]);
        fieldHint = (String) values[1];
        label = (String) values[2];
        inputType = (InputType) values[3];
        tooltip = (String) values[4];
        // The saved Boolean is unboxed back into the primitive field.
        invokeAppPhase = (Boolean) values[5];
        msg = (IMessages) values[6];
        baseCategory = (String) values[7];
    }


    //---- Methods to handle series state
    public void restoreSeriesState(FacesContext context,
                                   Object state) {
        // Reads the six slots in the order saveSeriesState writes them. baseCategory is not part
        // of series state and keeps its current value.
        Object values[] = (Object[]) state;
        fieldHint = (String) values[0];
        label = (String) values[1];
        inputType = (InputType) values[2];
        tooltip = (String) values[3];
        invokeAppPhase = (Boolean) values[4];
        msg = (IMessages) values[5];

    }


    public Object saveSeriesState(FacesContext context) {
        // Holds the same fields as saveState except baseCategory, and without the superclass
        // state.
        Object[] values = new Object[6];
        values[0] = fieldHint;
        values[1] = label;
        values[2] = inputType;
        values[3] = tooltip;
        values[4] = invokeAppPhase;
        values[5] = msg;
        return values;
    }


}
