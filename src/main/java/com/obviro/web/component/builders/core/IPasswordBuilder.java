/*
 * Builds an IPassword input from the inherited id, value, passthrough attributes and value
 * expressions, and reports itself to forms as a TEXT input.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.input.IPassword;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class IPasswordBuilder extends AbstractInputBuilder<IPasswordBuilder> {

    String value;
    boolean partialSubmit;
    
    public IPasswordBuilder(String id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends UIComponent> T build() {
        IPassword ipwd = create(new IPassword());
        ipwd.setId(id);
        // Reads the value field inherited from the parent class explicitly, since this class
        // declares its own field with the same name.
        ipwd.setValue(super.value);
        passthru(ipwd);
        setValueExpressions(ipwd);
        return (T) ipwd;
    }


    @Override
    public InputType getInputType() {
        return InputType.TEXT;
    }
}
