/*
 * Builds a single-line text input, or a password input when the password flag is set, and applies
 * the same common setup to both. Each key-handling option maps to one keyup handler string.
 * Numeric filtering is held as an integer code that several overloads set. The input type reported
 * to the form layout follows the password flag.
 */
package com.obviro.web.component.builders.core;

import com.obviro.transport.attributes.DataType;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.ifw.html.HtmlInputSecret;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.input.IPassword;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class InputTextBuilder extends AbstractInputBuilder<InputTextBuilder> {

    static final int NUMBER_PROP = 1;
    static final int DECIMAL_PROP = 2;

    String mask;
    String title;
    boolean password;
    String passDisplay;
    /**
     * Default width in characters, used unless size is called.
     */
    int size = 30;
    boolean onChange;
    boolean onChangeType;
    // 0 = no filter, NUMBER_PROP or DECIMAL_PROP
    int isNumericOnly;
    String actionListener;
    String placeHolder;

    public InputTextBuilder(String id) {
        this.id = id;
    }

    public InputTextBuilder filterNumericOnly() {
        isNumericOnly = NUMBER_PROP;
        return this;
    }

    public InputTextBuilder placeHolder(String placeHolder) {
        this.placeHolder = placeHolder;
        return this;
    }

    /**
     * DECIMAL, FLOAT and DOUBLE choose the decimal filter, other number types choose the
     * whole-number filter, and a non-number type clears filtering.
     */
    public InputTextBuilder filterNumericOnly(DataType type) {
        if (type.isNumber()) {
            if (type == DataType.DECIMAL || type == DataType.FLOAT || type == DataType.DOUBLE) {
                this.isNumericOnly = DECIMAL_PROP;
            } else {
                this.isNumericOnly = NUMBER_PROP;
            }
        } else {
            this.isNumericOnly = 0;
        }
        return this;
    }

    public InputTextBuilder filterDecimalOnly() {
        isNumericOnly = DECIMAL_PROP;
        return this;
    }

    public InputTextBuilder actionListener(String actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public InputTextBuilder filterNumericOnly(boolean expression) {
        this.isNumericOnly = expression ? NUMBER_PROP : 0;
        return this;
    }

    public InputTextBuilder password() {
        password = true;
        return this;
    }

    public InputTextBuilder password(boolean expression) {
        password = expression;
        return this;
    }

    public InputTextBuilder size(int size) {
        this.size = size;
        return this;
    }

    public InputTextBuilder onChangeEmptyOrValue(boolean enabled) {
        this.onChange = enabled;
        return this;
    }

    /**
     * Also turns on partial submit, which setCommonInput later copies onto the input.
     */
    public InputTextBuilder onChangeType(boolean enabled) {
        this.onChangeType = enabled;
        this.partialSubmit = true;
        return this;
    }

    public InputTextBuilder title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Writes the width into the shared style, which build copies onto the input.
     */
    public InputTextBuilder width(int pixels) {
        style()
                .width(pixels)
                .end();
        return this;
    }

    public InputTextBuilder mask(String mask) {
        this.mask = mask;
        return this;
    }

    public InputTextBuilder passDisplay(String text) {
        this.passDisplay = text;
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        if (password) {
            final HtmlInputSecret input = create(new IPassword());
            setCommonInput(input);
            // With passDisplay set, the field redisplays and shows that text as its value. The
            // placeholder is applied only in the plain text branch.
            if (passDisplay != null) {
                input.setRedisplay(true);
                input.setValue(passDisplay);
            }
            return (T) input;
        } else {
            final HtmlInputText input = create(new HtmlInputText());
            setCommonInput(input);
            input.setPlaceHolder(placeHolder);
            return (T) input;
        }
    }

    /**
     * Takes the library's text input type so that both the password and plain text branches can
     * share this setup.
     */
    private void setCommonInput(final com.icesoft.faces.component.ext.HtmlInputText input) {
        if (actionListener != null) {
            input.addActionListener(ContextUtil.createActionListener(actionListener, ActionEvent.class));
        }
        input.setSize(size);
        input.setStyle(getStyle());
        input.setStyleClass(styleClass);
        // Only one keyup handler is set, in this priority order: submit on change, then submit on
        // typing throttled at 250, then the numeric or decimal filter. For example, onChangeType
        // together with a numeric filter gives no filtering.
        if (this.onChange) {
            input.setOnkeyup("return Dorado.SubmitOnChange(event);");
        } else if (onChangeType) {
            input.setOnkeyup("return Dorado.Throttle(Dorado.SubmitOnType(event),250);");
        } else if (this.isNumericOnly > 0) {
            if (this.isNumericOnly == NUMBER_PROP) {
                input.setOnkeyup("Dorado.numericOnly(this, event);");
            } else {
                input.setOnkeyup("Dorado.decimalNumber(this, event);");
            }
        }
        if (title != null) {
            BuilderUtil.wrapToolTip(input, title);
        }
        input.setPartialSubmit(partialSubmit);
        passthru(input);
        // Runs after passthru, so immediate ends up false whatever passthru set.
        input.setImmediate(false);
        setValueExpressions(input);
    }

    @Override
    public InputType getInputType() {
        if (password) {
            return InputType.PASSWORD;
        }
        return InputType.TEXT;
    }
}
