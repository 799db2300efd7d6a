/*
 * Builds an InputRichText with a fixed skin, a 650 by 275 size and save-on-submit turned on, plus
 * an optional named toolbar.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.ifw.inputrichtext.InputRichText;
import com.obviro.web.component.ifw.inputrichtext.ToolbarMode;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class InputRichEditorBuilder extends AbstractInputBuilder<InputRichEditorBuilder> {

    ToolbarMode toolbar;

    public InputRichEditorBuilder(String id) {
        this.id = id;
    }

    public InputRichEditorBuilder toolbar(ToolbarMode type) {
        this.toolbar = type;
        // If a component was already built and retained, the new toolbar is applied to it at once,
        // so the toolbar can change after build. A null mode changes nothing on that component.
        if (getRetainedRef() != null) {
            final InputRichText input = (InputRichText) getRetainedRef();
            if (toolbar != null) {
                input.setToolbar(this.toolbar.getToolbarName());
            }
        }
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        final InputRichText input = create(new InputRichText());
        input.setSkin("silver");
        input.setSaveOnSubmit(true);
        input.setHeight("275");
        input.setWidth("650");
        if (toolbar != null) {
            input.setToolbar(this.toolbar.getToolbarName());
        }
        passthru(input);
        setValueExpressions(input);
        return (T) input;
    }

    @Override
    public InputType getInputType() {
        return InputType.TEXTAREA;
    }

}
