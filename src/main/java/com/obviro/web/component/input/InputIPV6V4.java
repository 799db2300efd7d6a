/*
 * A text-input component that checks that its submitted text is an IPv4 or IPv6 address, or, in
 * subnet mode, an address with a "/" prefix length, and that rewrites valid addresses into the
 * form java.net gives them. The v6-only and subnet switches are nullable fields; while one is
 * null, its getter reads the "v6" or "subnet" value expression, or false if there is none.
 * Conversion runs before validateValue, which queues a message and marks the component invalid at
 * the first rule the text breaks.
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

public class InputIPV6V4 extends HtmlInputText
{
	/**
	 * The component family for the IPv6/IPv4 input.
	 */
	public static final String COMPONENT_FAMILY = "javax.faces.InputIPV6V4";
	
	private static final String DEFAULT_RENDERER_TYPE = "com.obviro.faces.InputIPV6Renderer";
	
	public static final String IPV4_SUBNET_ERROR = "javax.faces.validator.IPV4_SUBNET";
	public static final String IPV4_IP_ERROR = "javax.faces.validator.IPV4_IP";
	public static final String IPV46_IP_ERROR = "javax.faces.validator.IPV46_IP";
	public static final String IPV6_IP_ERROR = "javax.faces.validator.IPV6_IP";
	public static final String IPV6_SUBNET = "javax.faces.validator.IPV6_SUBNET";
	public static final String IPV6_SUBNET_SIZE = "javax.faces.validator.IPV6_SUBNET_SIZE";
	public static final String IPV4_SUBNET_SIZE = "javax.faces.validator.IPV4_SUBNET_SIZE";
	
	/**
	 * Null means the flag was never set on the component itself, so the getter falls back to the
	 * value expression.
	 */
	Boolean isV6Only;
	Boolean isSubnet;
	boolean allowAnyIP;
	
	public InputIPV6V4(){
		super();
		setRendererType(DEFAULT_RENDERER_TYPE);
		setPartialSubmit(true);
	}
	
	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}
	
	public void setV6Only(boolean isV6Only){
		this.isV6Only = isV6Only;
	}
	
	public void setAllowAnyIP(boolean allowAnyIP){
		this.allowAnyIP = allowAnyIP;
	}
	
	public boolean isV6Only(){
		if(isV6Only != null){
			return isV6Only;
		}
		ValueExpression ve = getValueExpression("v6");
		return ve!=null?(Boolean)ve.getValue(getFacesContext().getELContext()):false;
	}
	
	/**
	 * An empty value passes unless the component is required, so nothing below sees empty text.
	 */
	@Override
	protected void validateValue(FacesContext context, Object value) {
		String v = (String) value;
		if (isRequired() && StringUtils.isEmpty(v)){
			MessageUtils.addErrorMessage(context, this, UIInput.REQUIRED_MESSAGE_ID, new Object[] { getId() });
			setValid(false);
			return;
		}		
		if (!StringUtils.isEmpty(v)) { // We only care for if it's a valid IP
			boolean vv = Boolean.TRUE;
			if(isSubnet()){
				if(v.indexOf("/") <= -1){
					MessageUtils.addErrorMessage(context, this, IPV6_SUBNET, new Object[] { getId() });
					setValid(false);
					return;
				}
				String address = v.substring(0, v.indexOf("/"));
				// check IP
				vv = InetAddresses.isInetAddress(address);
				if(vv){
					// check subnet
					String sn = v.substring(v.indexOf("/")+1);
					if(StringUtils.isBlank(sn) || sn.length()>3 || !StringUtils.isNumeric(sn)){
						MessageUtils.addErrorMessage(context, this, IPV6_SUBNET, new Object[] { getId() });
						setValid(false);
						return;
					}
					try{
						int size = Integer.parseInt(sn);
						int min = allowAnyIP?0:1;
						if(address.contains(":")){// v6
							if(size < min  || size > 128){
								MessageUtils.addErrorMessage(context, this, IPV6_SUBNET_SIZE, new Object[] { getId() });
								setValid(false);
								return;
							}
						}
						else{
							if(size < min||size > 32){
								MessageUtils.addErrorMessage(context, this, IPV4_SUBNET_SIZE, new Object[] { getId() });
								setValid(false);
								return;
							}
						}
					}
					catch (Throwable e) {
				}
				}
			}
			else{
				vv = InetAddresses.isInetAddress(v) && (!isV6Only() || v.contains(":"));
			}
			if(!vv) {
				if(isV6Only()){
					MessageUtils.addErrorMessage(context, this, IPV6_IP_ERROR, new Object[] { getId() });
				}
				else{
					// In subnet mode this path is also reached when the part before "/" is not a
					// plain address; the whole text is then accepted if IPValidator.validateIPSet
					// throws nothing.
					if(v.indexOf("/") > -1){
						//ip-range
						try{
							IPValidator.validateIPSet(v);
							this.setValid(true);
							return ;
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					MessageUtils.addErrorMessage(context, this, IPV46_IP_ERROR, new Object[] { getId() });
				}
				setValid(false);
				return;
			}
		}
		setValid(true);
	}
	
	public boolean isSubnet(){
		if(isSubnet !=null){
			return isSubnet;
		}
		ValueExpression ve = getValueExpression("subnet");
		return ve!=null?(Boolean)ve.getValue(getFacesContext().getELContext()):false;
	}
	
	public void setSubnet(boolean isSubnet){
		this.isSubnet = isSubnet;
	}
	
	/**
	 * State is three slots in a fixed order (superclass state, then the two flags), and
	 * restoreState reads them back in that same order.
	 */
	@Override
    public Object saveState(FacesContext context) {
		Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = isV6Only;
        values[2] = isSubnet;
        return (Object) values;
    }  
	
	@Override
    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        isV6Only = (Boolean) values[1];
        isSubnet = (Boolean) values[2];
    }
	
	@Override
	protected Object getConvertedValue(FacesContext context, Object value)
			throws ConverterException {
		if(value == null || StringUtils.isEmpty(value+"")){
			return value;
		}
		// The prefix is kept only in subnet mode; otherwise the whole text is parsed as an address
		// and fails if it holds a "/".
		String v = value+"",subnet = null;
		if(isSubnet() && v.indexOf("/")>-1){
			subnet = v.substring(v.indexOf("/")+1);
			v = v.substring(0,v.indexOf("/"));
		}
		if(InetAddresses.isInetAddress(v)){
			try{
				InetAddress a = InetAddresses.forString(v);
				if(subnet != null) return a.getHostAddress() + "/" + subnet;
				// getHostAddress writes IPv6 without "::" shortening, so "::1" becomes
				// "0:0:0:0:0:0:0:1"; any "%" scope suffix is cut off here.
				if(a.getHostAddress().indexOf("%")>-1){
					return a.getHostAddress().substring(0,a.getHostAddress().indexOf("%"));
				}
				return a.getHostAddress();
			}catch(IllegalArgumentException e){
				return value;
			}
		}
		return value;
	}
}
