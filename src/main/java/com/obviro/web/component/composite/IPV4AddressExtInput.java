/*
 * Builds an IPv4 entry from an address field, a " / " label and a prefix field limited to 0–32.
 * The label and prefix field render through the cidr property, which is true only in WITH_CIDR
 * mode. Without an EL pair the children keep their own values, and getCompositeValue checks the
 * address and joins it with the prefix. With a pair, the children bind to this component's address
 * and cidrValue properties, which write the joined string to the value expression. Flags and
 * defaults must be set before the children are first built.
 */
package com.obviro.web.component.composite;

import com.obviro.common.collections.Tuples;
import com.obviro.ddi.view.form.validation.VNumeric;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.util.IPValidator;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.IPV4Mode;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.MessageUtils;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.lang.StringUtils;

public class IPV4AddressExtInput extends UIInputComposite<IPV4AddressExtInput, String> {
	/**
	 * Prefix bounds: the constructor puts them into elemValidator, and createComponent turns that
	 * into a range check on the prefix field.
	 */
	private static final Integer MIN = 0;
	private static final Integer MAX = 32;
	private InputIPV4Address ipInput;
	private InputTextBuilder inputText;
	private VNumeric<Integer> elemValidator;
	private boolean isSubnetIpField = false;
	private boolean allowFirstZero;
	private IPV4Mode ipMode = IPV4Mode.DEFAULT;
	private String defaultCidr = "24";
	/**
	 * e0 is the address expression and e1 the prefix expression, read as Integer; null means the
	 * values live only in the child inputs.
	 */
	private Tuples.T2<String, String> el;
	private ValueExpression cidrExpression;
	private ValueExpression addrExpression;
	/**
	 * Address given by setAddress during an update and held until setCidrValue joins it with the
	 * prefix; reset clears it.
	 */
	private String tmpAddress;

	public IPV4AddressExtInput(String id) {
		super(id);
		elemValidator = new VNumeric();
		elemValidator.setMin(MIN);
		elemValidator.setMax(MAX);
	}

	public void setEL(Tuples.T2<String, String> el) {
		this.el = el;
	}

	@Override
	protected UIComponent createComponent() {
		ipInput = Component.ipAddress(id + "ip4").isSubnet(isSubnetIpField).allowFirstZero(allowFirstZero)
				.mode(ipMode).partialSubmit(true).retain();
		inputText = Component.inputText(id + "ip4cidr").retain().styleClass("ipdivMask").filterNumericOnly().style()
				.width(23).height(14).end().ve("rendered", EL.get(binding, "cidr"), Boolean.class);
		// Standalone mode seeds the prefix with defaultCidr; bound mode sends both children
		// through this component's address and cidrValue properties.
		if (el == null) {
			if (defaultCidr != null) {
				inputText.value(defaultCidr);
			}
		} else {
			cidrExpression = ContextUtil.createValueExpression(el.e1, Integer.class);
			addrExpression = ContextUtil.createValueExpression(el.e0, String.class);
			ipInput.ve("value", EL.get(binding, "address"), String.class);
			inputText.ve("value", EL.get(binding, "cidrValue"), String.class);
		}
		if (elemValidator != null) {
			inputText.validate().range(elemValidator.getMin(), elemValidator.getMax());
		}
		String css = "white-space:nowrap;";
		if (isRequired()) {
			css += "float:left;";
		}
		// The address input is added before the prefix input, so in the JSF update pass setAddress
		// stores tmpAddress before setCidrValue reads it.
		PanelBuilder panel = Component.panel().styleCSS(css).add(ipInput);
		LabelBuilder label = Component.label().value(" / ").style().padding(new int[] { 0, 3, 0, 3 }).end()
				.ve("rendered", EL.get(binding, "cidr"), Boolean.class);
		panel.add(label);
		panel.add(inputText);
		return panel.build();
	}

	@Override
	public String getCompositeValue() {
		// In bound mode the value is written by setCidrValue, so nothing is returned here.
		if (el != null) {
			return null;
		}
		String ip = null;
		String result = null;
		Object value = ipInput.getRetainedInput().getValue();
		if (value != null) {
			ip = String.valueOf(value);
			// An empty address passes; a malformed one adds an error message for this component's
			// id and yields null.
			if (StringUtils.isNotEmpty(ip) && !IPValidator.validateIP(ip)) {
				MessageUtils.addErrorMessage(FacesContext.getCurrentInstance(), this,
						"javax.faces.validator.IPV4_IP", getId());
				return null;
			} else {
				this.setValid(true);
			}
		}
		if (ipMode == IPV4Mode.WITH_CIDR) {
			Object cidr = inputText.getRetainedInput().getValue();
			if (cidr != null && String.valueOf(cidr).length() > 0) {
				if (ip != null && ip.length() > 0) {
					result = String.format("%s/%s", ip, String.valueOf(cidr));
				}
			}
		} else {
			if (ip != null && ip.length() > 0) {
				result = ip;
			}
		}
		return result;
	}

	@Override
	public void reset() {
		if (inputText != null) {
			if (el == null) {
				// Standalone mode restores the default prefix, or an empty string, and clears the
				// address; bound mode has the children drop their local values.
				inputText.value(defaultCidr == null ? "" : defaultCidr).build();
			} else {
				inputText.resetValue();
			}
		}
		if (ipInput != null) {
			if (el == null) {
				ipInput.value(null).build();
			} else {
				ipInput.resetValue();
			}
		}
		this.tmpAddress = null;
	}

	public boolean isCidr() {
		return ipMode == IPV4Mode.WITH_CIDR;
	}

	/**
	 * Works only in bound mode, because cidrExpression is set only when createComponent ran with
	 * an EL pair.
	 */
	public String getCidrValue() {
		Object o = cidrExpression.getValue(FacesContext.getCurrentInstance().getELContext());
		if (o == null)
			return null;
		Integer i = (Integer) o;
		return String.valueOf(i);
	}

	public void setCidrValue(String value) {
		String currentCidr = getCidrValue();
		String address = getAddress();
		// If setAddress did not run in this update, the address currently bound is used.
		if (tmpAddress == null) {
			tmpAddress = address;
		}
		if (StringUtils.equals(currentCidr, value) && StringUtils.equals(address, tmpAddress)) {
			return;
		}
		// With no submitted prefix only the address is stored; otherwise "address/prefix" is written
		// to the component's "value" expression.
		String result = StringUtils.isEmpty(value) ? tmpAddress : String.format(("%s/%s"), tmpAddress, value);
		this.getValueExpression("value").setValue(FacesContext.getCurrentInstance().getELContext(), result);
	}

	public String getAddress() {
		String addr = (String) addrExpression.getValue(FacesContext.getCurrentInstance().getELContext());
		return addr;
	}

	public void setAddress(String address) {
		tmpAddress = address;
	}

	@Override
	public boolean isValuesValid() {
		return true;
	}

	public boolean isSubnetIpField() {
		return isSubnetIpField;
	}

	public void setSubnetIpField(boolean isSubnetIpField) {
		this.isSubnetIpField = isSubnetIpField;
	}

	public void setDefaultCidr(String defaultCidr) {
		this.defaultCidr = defaultCidr;
	}

	public IPV4Mode getIpMode() {
		return ipMode;
	}

	public void setIpMode(IPV4Mode ipMode) {
		this.ipMode = ipMode;
	}

	public boolean isAllowFirstZero() {
		return allowFirstZero;
	}

	public void setAllowFirstZero(boolean allowFirstZero) {
		this.allowFirstZero = allowFirstZero;
	}
}
