package com.obviro.ddi.view.form.model;

import com.obviro.ddi.view.form.ElementType;

/**
 * An IP address, or a subnet address when {@link #isSubnet()}.
 */
public class IPAddressElement extends AbstractFormElement<IPAddressElement, String> {

    private static final long serialVersionUID = 1L;

    /**
     * False by default, so a new element takes a single address until setSubnet(true) is called.
     */
    private boolean subnet;

    protected IPAddressElement(String attribute) {
        super(attribute, ElementType.IPADDRESS, String.class);
    }

    public static IPAddressElement create(String attribute) {
        return new IPAddressElement(attribute);
    }

    public boolean isSubnet() {
        return subnet;
    }

    public void setSubnet(boolean subnet) {
        this.subnet = subnet;
    }
}
