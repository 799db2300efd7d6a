/*
 * Builds IP address inputs. The outer builder creates a new InputIPV4 on each build from its
 * stored mode, subnet, CIDR default, tooltip and readonly settings. The nested V6Builder instead
 * writes straight into one InputIPV6V4 created per builder, records it as the retained reference
 * when built, and returns that same instance. Both report a plain text input type to the form
 * layout.
 */
package com.obviro.web.component.builders.core;

import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.input.IPV4Mode;
import com.obviro.web.component.input.InputIPV4;
import com.obviro.web.component.input.InputIPV6V4;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class InputIPV4Address extends AbstractInputBuilder<InputIPV4Address> {

    IPV4Mode mode;
    String title;
    boolean readonly;
    boolean isSubnet;
    /**
     * Boxed so that leaving it unset keeps the component's own default, since build calls the
     * setter only when this is non-null.
     */
    Boolean allowFirstZero;
    String defaultCidr;

    public InputIPV4Address(String id) {
        this.id = id;
    }

    public InputIPV4Address mode(IPV4Mode mode) {
        this.mode = mode;
        return this;
    }

    public InputIPV4Address defaultCidr(String defaultCidr) {
        this.defaultCidr = defaultCidr;
        return this;
    }

    public InputIPV4Address allowFirstZero(boolean allowFirstZero) {
        this.allowFirstZero = allowFirstZero;
        return this;
    }

    public InputIPV4Address isSubnet() {
        this.isSubnet = true;
        return this;
    }

    public InputIPV4Address isSubnet(boolean expression) {
        this.isSubnet = expression;
        return this;
    }

    /**
     * Overrides the base readonly so the flag is kept here and copied onto the component in build.
     */
    @Override
    public InputIPV4Address readonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public InputIPV4Address title(String title) {
        this.title = title;
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        final InputIPV4 input = create(new InputIPV4());
        input.setStyle(getStyle());
        input.setStyleClass(styleClass);
        input.setReadonly(readonly);
        input.setDefaultCidr(defaultCidr);
        // A tooltip is attached only when a title was given.
        if (title != null) {
            BuilderUtil.wrapToolTip(input, title);
        }
        input.setMode(mode);
        input.setSubnet(isSubnet);
        if (allowFirstZero != null) {
            input.setAllowFirstZero(allowFirstZero);
        }
        passthru(input);
        setValueExpressions(input);
        return (T) input;
    }

    @Override
    public InputType getInputType() {
        return InputType.TEXT;
    }


    public static class V6Builder extends AbstractInputBuilder<V6Builder> {

        /**
         * Created once per V6Builder, and every setting goes to it at once.
         */
        InputIPV6V4 reference = new InputIPV6V4();

        public V6Builder(String id) {
            reference.setId(id);
        }

        public V6Builder v6(boolean isV6Only) {
            reference.setV6Only(isV6Only);
            return this;
        }

        @Override
        public V6Builder required(boolean required) {
            reference.setRequired(required);
            return this;
        }

        public V6Builder subnet(boolean isSubnetSupported) {
            reference.setSubnet(isSubnetSupported);
            return this;
        }

        @Override
        public <T extends UIComponent> T build() {
            // The component is stored as the retained reference before the value is applied.
            this.retainedRef = reference;
            // A null value is not applied, so any value already on the component stays.
            if (value != null) {
                reference.setValue(value);
            }
            setValueExpressions(reference);
            return (T) reference;
        }

        @Override
        public InputType getInputType() {
            return InputType.TEXT;
        }
    }
}
