/*
 * Builds an HtmlInputTextarea with optional rows, columns, title, a no-resize style and a
 * submit-on-enter key handler. When a typing listener expression is set, the textarea is wrapped
 * in a composite with a typing decoder that calls that listener, and build returns the wrapper
 * instead of the bare textarea.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.composite.UICompositeWrapper;
import com.obviro.web.component.ifw.html.HtmlInputTextarea;
import com.obviro.web.component.input.decoders.TypingDecoder;
import com.obviro.web.component.input.events.TypingEvent;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ContextUtil;

import javax.faces.component.UIComponent;

public class InputTextAreaBuilder extends AbstractInputBuilder<InputTextAreaBuilder> {

    int cols;
    int rows;
    String title;
    /**
     * Null means not set, and only an explicit false adds the no-resize style.
     */
    Boolean resizeable;
    boolean submitOnEnter;
    String typingListener;

    public InputTextAreaBuilder title(String title) {
        this.title = title;
        return this;
    }

    public InputTextAreaBuilder resizble(boolean resizeable) {
        this.resizeable = resizeable;
        return this;
    }

    public InputTextAreaBuilder rows(int rows) {
        this.rows = rows;
        return this;
    }

    public InputTextAreaBuilder submitOnEnter(boolean submitOnEnter) {
        this.submitOnEnter = submitOnEnter;
        return this;
    }

    public InputTextAreaBuilder typingListener(String typingListener) {
        this.typingListener = typingListener;
        return this;
    }

    public InputTextAreaBuilder cols(int cols) {
        this.cols = cols;
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        final HtmlInputTextarea input = create(new HtmlInputTextarea());
        // Rows and cols of zero or less are left unset on the component.
        if (rows > 0) {
            input.setRows(rows);
        }
        if (cols > 0) {
            input.setCols(cols);
        }
        input.setStyleClass(styleClass);
        if (submitOnEnter) {
            input.setOnkeydown("return Dorado.SubmitOnEnter(event);");
        }
        if (Boolean.FALSE.equals(resizeable)) {
            input.setStyle(getStyle() + " resize:none;");
        } else {
            input.setStyle(getStyle());
        }
        if (title != null) {
            input.setTitle(title);
        }
        passthru(input);
        setValueExpressions(input);
        if (typingListener != null) {
            // The wrapper id is the builder id plus "wrp", so "notes" gives "noteswrp". Without an
            // id the wrapper gets none.
            final String wrappedId = id != null ? id + "wrp" : null;
            input.setPartialSubmit(false);
            // Replaces any submit-on-enter handler set above with one that passes two extra true
            // arguments.
            input.setOnkeydown("return Dorado.SubmitOnEnter(event,true,true);");
            return (T) UICompositeWrapper.wrap(wrappedId, input,
                    TypingDecoder.getInstance(ContextUtil.voidMethodExpression(typingListener, TypingEvent.class)));
        }
        return (T) input;
    }

    @Override
    public InputType getInputType() {
        return InputType.TEXTAREA;
    }

}
