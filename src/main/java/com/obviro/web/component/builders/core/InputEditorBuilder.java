/*
 * Configures an InputEditor that is created along with the builder, and most setters write to it
 * right away, so build returns that same instance each time it is called. Only width, height and
 * indent are held back and turned into an inline pixel style at build time. The component starts
 * with immediate set to true, which immediate(false) can undo.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.input.InputEditor;
import com.obviro.web.component.input.model.SyntaxMode;

import javax.faces.component.UIComponent;

public class InputEditorBuilder extends AbstractBuilder<InputEditorBuilder, InputEditor> {

    /**
     * The single component shared by all setters and returned by every build call.
     */
    InputEditor reference = new InputEditor();
    Integer width;
    Integer height;
    Integer marginLeft;

    public InputEditorBuilder() {
        reference.setImmediate(true);
    }

    @Override
    public InputEditorBuilder id(String id) {
        reference.setId(id);
        return this;
    }

    public InputEditorBuilder langSyntax(SyntaxMode mode) {
        // A null mode is skipped, which leaves whatever syntax mode the component already has.
        if (mode != null) {
            reference.setSyntaxMode(mode);
        }
        return this;
    }

    public InputEditorBuilder toolbar(boolean enabled) {
        reference.setToolbarEnabled(enabled);
        return this;
    }


    public InputEditorBuilder gutter(boolean enabled) {
        reference.setGutterEnabled(enabled);
        return this;
    }

    public InputEditorBuilder readonly(boolean readonly) {
        reference.setReadonly(readonly);
        return this;
    }

    public InputEditorBuilder size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public InputEditorBuilder width(int width) {
        this.width = width;
        return this;
    }

    public InputEditorBuilder height(int height) {
        this.height = height;
        return this;
    }

    public InputEditorBuilder value(String value) {
        reference.setValue(value);
        return this;
    }

    public String getValue() {
        if (reference.getValue() != null) {
            // Concatenating with the empty string returns the value's string form.
            return reference.getValue() + "";
        }
        return null;
    }

    public InputEditorBuilder indent(int indent) {
        marginLeft = indent;
        return this;
    }

    public InputEditorBuilder immediate(boolean immediate) {
        reference.setImmediate(immediate);
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        // The style is replaced only if a size or indent was set. For example, width 400 and
        // indent 20 give "width:400px;margin-left:20px;", with height left out.
        if ((width != null) || (height != null) || (marginLeft != null)) {
            StringBuilder sb = new StringBuilder();
            if (width != null) {
                sb.append(String.format("width:%dpx;", width));
            }
            if (height != null) {
                sb.append(String.format("height:%dpx;", height));
            }
            if (marginLeft != null) {
                sb.append(String.format("margin-left:%dpx;", marginLeft));
            }
            reference.setStyle(sb.toString());
        }
        setValueExpressions(reference);
        return (T) reference;
    }
}
