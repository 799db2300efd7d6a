/*
 * A text input that validates and normalises IPv4 entries. During validation, JSF first calls
 * getConvertedValue, which rewrites text that Guava can parse as an IP literal into its
 * host-address form and leaves other text unchanged. validateValue then settles required and empty
 * input first. After that it checks either a subnet mask, when the subnet flag is set, or an
 * address, which may carry a "/n" suffix in WITH_CIDR mode. Each failure adds an error message
 * keyed by one of the constants below, with the component id as parameter, and marks the component
 * invalid. Mode, subnet flag and default CIDR are kept in a four-slot state array.
 */
package com.obviro.web.component.input;

import com.obviro.nvcore.util.IPValidator;
import com.obviro.web.component.ifw.html.HtmlInputText;
import com.obviro.web.component.util.MessageUtils;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;

import javax.el.ValueExpression;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

import org.apache.commons.lang.StringUtils;

public class InputIPV4 extends HtmlInputText {

  public final static String COMPONENT_FAMILY = "javax.faces.InputIPV4";
  private static final String DEFAULT_RENDERER_TYPE = "com.obviro.faces.InputIPV4Renderer";
  public final static String IPV4_SUBNET_ERROR = "javax.faces.validator.IPV4_SUBNET";
  public final static String IPV4_IP_ERROR = "javax.faces.validator.IPV4_IP";

  IPV4Mode mode;
  /**
   * Boxed so that null means "not set directly", which lets isSubnet fall back to the "subnet"
   * expression and then to false.
   */
  Boolean isSubnet;
  /**
   * When true, a CIDR suffix of 0 is accepted; otherwise the smallest accepted suffix is 1.
   */
  boolean allowFirstZero;
  String defaultCidr;

  public InputIPV4() {
    super();
    setRendererType(DEFAULT_RENDERER_TYPE);
  }

  @Override
  public String getFamily() {
    return COMPONENT_FAMILY;
  }

  public IPV4Mode getMode() {
    if (mode != null) {
      return mode;
    }
    ValueExpression ve = getValueExpression("mode");
    return ve != null ? (IPV4Mode)ve.getValue(getFacesContext().getELContext()) : null;
  }

  public void setMode(IPV4Mode mode) {
    this.mode = mode;
  }

  public boolean isCidr() {
    IPV4Mode m = getMode();
    // Returns true only when the resolved mode is WITH_CIDR, and a null mode counts as plain.
    return m != null && m == IPV4Mode.WITH_CIDR;
  }

  public void setAllowFirstZero(boolean allowFirstZero) {
    this.allowFirstZero = allowFirstZero;
  }

  public boolean isAllowFirstZero() {
    return this.allowFirstZero;
  }

  public Boolean isSubnet() {
    if (isSubnet != null) {
      return isSubnet;
    }
    ValueExpression ve = getValueExpression("subnet");
    return ve != null ? (Boolean)ve.getValue(getFacesContext().getELContext()) : false;
  }

  public void setSubnet(boolean isSubnet) {
    this.isSubnet = isSubnet;
  }

  @Override
  protected void validateValue(FacesContext context, Object v) {
    String value = (String)v;
    // A required field that is empty gets the standard required message. An optional field that is
    // empty passes at once and skips every other check.
    if (isRequired() && StringUtils.isEmpty(value)) {
      MessageUtils.addErrorMessage(context, this, UIInput.REQUIRED_MESSAGE_ID, new Object[] { getId() });
      setValid(false);
      return;
    }
    else if (StringUtils.isEmpty(value)) {
      setValid(true);
      return;
    }
    // In subnet mode the value is checked only as a mask, and the address, suffix and "-1" checks
    // below never run.
    if (isSubnet()) {
      if (!IPValidator.validateMask(value)) {
        MessageUtils.addErrorMessage(context, this, IPV4_SUBNET_ERROR, new Object[] { getId() });
        setValid(false);
      }
      return;
    }
    String ip = value;
    if (getMode() != null && getMode() == IPV4Mode.WITH_CIDR && value.indexOf("/") > -1) {
      ip = value.split("/", -1)[0];
      String cidr = value.split("/", -1)[1];
      // The isEmpty test is needed because commons-lang 2 isNumeric treats "" as numeric.
      // isNumeric also rejects signs, so "/-1" fails here with the _SIZE message.
      if (StringUtils.isEmpty(cidr) || !StringUtils.isNumeric(cidr)) {
        MessageUtils.addErrorMessage(context, this, IPV4_SUBNET_ERROR + "_SIZE", new Object[] { getId() });
        setValid(false);
        return;
      }
      int test = Integer.parseInt(cidr);
      int min = isAllowFirstZero() ? 0 : 1;
      // For example, "/0" passes only when allowFirstZero is set, and "/33" is always rejected.
      if (test < min || test > 32) {
        MessageUtils.addErrorMessage(context, this, IPV4_SUBNET_ERROR + "_SIZE", new Object[] { getId() });
        setValid(false);
        return;
      }
    }
    if (!IPValidator.validateIP(ip)) {
      MessageUtils.addErrorMessage(context, this, IPV4_IP_ERROR, new Object[] { getId() });
      setValid(false);
      return;
    }
    // Any "-1" anywhere in the full value, the suffix included, also fails with the address
    // message.
    if (value.indexOf("-1") > -1) {
      MessageUtils.addErrorMessage(context, this, IPV4_IP_ERROR, new Object[] { getId() });
      setValid(false);
      return;
    }
    setValid(true);
  }

  @Override
  protected Object getConvertedValue(FacesContext context, Object value) throws ConverterException {
    if (value != null) {
      try {
        // value + "" turns the object into text. Input that Guava rejects, for example a value
        // with a "/24" suffix, throws IllegalArgumentException and is returned unchanged for
        // validateValue to judge.
        InetAddress a = InetAddresses.forString(value + "");
        String result = a.getHostAddress();
        return result;
      }
      catch (IllegalArgumentException e) {
        return value;
      }
    }
    return value;
  }

  @Override
  public Object saveState(FacesContext context) {
    // Slot 0 holds the superclass state, then mode, subnet flag and default CIDR, and restoreState
    // reads them back in the same order.
    Object[] values = new Object[4];
    values[0] = super.saveState(context);
    values[1] = mode;
    values[2] = isSubnet;
    values[3] = defaultCidr;
    return values;
  }

  @Override
  public void restoreState(FacesContext context, Object state) {
    Object[] values = (Object[]) state;
    super.restoreState(context, values[0]);
    mode = (IPV4Mode) values[1];
    // Restored as a Boolean, so a null subnet flag still defers to the "subnet" expression after
    // the round trip.
    isSubnet = (Boolean) values[2];
    defaultCidr = (String)values[3];
  }

  public String getDefaultCidr() {
    return defaultCidr;
  }

  public void setDefaultCidr(String defaultCidr) {
    this.defaultCidr = defaultCidr;
  }

}
