/*
 * Builds an IPV4AddressExtInput composite that pairs an address with a CIDR part. Settings are
 * stored in fields and copied onto the component in build. With retain on, later builds reuse the
 * component from the first build instead of creating a new one. getValue and reset act only on a
 * component that build has created; before that they return null or do nothing.
 */
package com.obviro.web.component.builders.core;

import com.obviro.common.collections.Tuples;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.composite.IPV4AddressExtInput;
import com.obviro.web.component.input.IPV4Mode;
import com.obviro.web.component.layout.forms.InputType;

import javax.faces.component.UIComponent;

public class InputIPV4AddressExtBuilder extends AbstractInputBuilder<InputIPV4AddressExtBuilder> {

    IPV4AddressExtInput refIpInput;
    IPV4Mode mode;
    String title;
    boolean readonly;
    boolean isSubnet;
    Boolean allowFirstZero;
    String defaultCidr;

    /**
     * The first element is the IP value expression and the second the CIDR one. If el is never
     * called, null is passed to setEL.
     */
    Tuples.T2<String, String> el;

    public InputIPV4AddressExtBuilder(String id) {
        this.id = id;
    }

    public static InputIPV4AddressExtBuilder create(String id) {
        return new InputIPV4AddressExtBuilder(id);
    }

    public InputIPV4AddressExtBuilder mode(IPV4Mode mode) {
        this.mode = mode;
        return this;
    }

    public InputIPV4AddressExtBuilder el(String ipValueExp, String cidrValueExp) {
        this.el = Tuples.t(ipValueExp, cidrValueExp);
        return this;
    }

    public InputIPV4AddressExtBuilder allowFirstZero(boolean allowFirstZero) {
        this.allowFirstZero = allowFirstZero;
        return this;
    }

    public InputIPV4AddressExtBuilder isSubnet() {
        this.isSubnet = true;
        return this;
    }

    public InputIPV4AddressExtBuilder isSubnet(boolean expression) {
        this.isSubnet = expression;
        return this;
    }

    @Override
    public InputIPV4AddressExtBuilder readonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public InputIPV4AddressExtBuilder title(String title) {
        this.title = title;
        return this;
    }

    public InputIPV4AddressExtBuilder cidrDefault(String defaultCidr) {
        this.defaultCidr = defaultCidr;
        return this;
    }

    public String getValue() {
        if (refIpInput != null) {
            return refIpInput.getCompositeValue();
        }
        return null;
    }

    public InputIPV4AddressExtBuilder reset() {
        if (refIpInput != null) {
            refIpInput.reset();
        }
        return this;
    }

    @Override
    public <T extends UIComponent> T build() {
        // A new component is made when none exists yet or retain is off. A reused component has
        // every setting written again below.
        if ((refIpInput == null) || !retain)
            refIpInput = new IPV4AddressExtInput(id);
        refIpInput.setReadonly(readonly);
        refIpInput.setTitle(title);
        refIpInput.setIpMode(mode);
        refIpInput.setSubnetIpField(isSubnet);
        refIpInput.setDefaultCidr(defaultCidr);
        refIpInput.setEL(el);
        // Left unset, the component keeps its own default.
        if (allowFirstZero != null) {
            refIpInput.setAllowFirstZero(allowFirstZero);
        }
        passthru(refIpInput);
        setValueExpressions(refIpInput);
        return (T) refIpInput;
    }

    @Override
    public InputType getInputType() {
        return InputType.IP_SUBNET;
    }



}
