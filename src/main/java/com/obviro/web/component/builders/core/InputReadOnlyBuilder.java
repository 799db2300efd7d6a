/*
 * Renders a read-only view of a value and wraps the inner component under the builder's id with
 * UICompositeWrapper. A checkbox shows one of two state icons, chosen by the value expression. The
 * text types show the static value or, when none is set, the bound expression.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.common.view.BoolState;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.composite.UICompositeWrapper;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

public class InputReadOnlyBuilder extends AbstractInputBuilder<InputReadOnlyBuilder> {

    public enum Type {
        CHECKBOX, TEXT, TEXT_MULTI
    }

    Type type;

    InputReadOnlyBuilder(String id, Type type) {
        this.id = id;
        this.type = type;
    }

    public static InputReadOnlyBuilder create(String id, Type type) {
        return new InputReadOnlyBuilder(id, type);
    }

    @Override
    public <T extends UIComponent> T build() {
        UIComponent c = null;
        // The checkbox branch reads this holder's expression string, so it needs a "value"
        // expression set on the builder.
        ValueExpressionHolder ve = getVE("value");
        switch (type) {
            case CHECKBOX:
                // one icon per state, each rendered only when the value expression matches it
                c = panel()
                        .add(image()
                                .vertAlignMiddle()
                                .imagePath(BoolState.TRUE_FALSE.getTrueIcon())
                                .ve("rendered", ve.getExpression(), Boolean.class))
                        .add(image()
                                .vertAlignMiddle()
                                .imagePath(BoolState.TRUE_FALSE.getFalseIcon())
                                .ve("rendered", String.format("#{!%s}", EL.strip(ve.getExpression())), Boolean.class))
                        .build();
                break;
            // TEXT and TEXT_MULTI take the same path.
            case TEXT_MULTI:
            default:
                // A static value takes priority over the value expression.
                if (value != null) {
                    c = text().value(value).build();
                } else {
                    c = text().ve(ve).build();
                }
        }
        return (T) UICompositeWrapper.wrap(id, c);
    }

    @Override
    public InputType getInputType() {
        return InputType.TEXT;
    }

}
