package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.InputIPV6V4;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

import test.netview.AbstractTestView;

/**
 * Example IP V6/V4 field
 */
@Test(name = "IPAddress V6")
public class IPAddressV6 extends AbstractTestView {
	/**
	 * Test mode V6Only mode flag
	 */
	boolean isV6Only;

	/**
	 * Test mode sub net flag
	 */
	boolean isSubnet;

	/**
	 * Registry ID used in the EL expressions
	 */
	String CID = "IPV6Test";

	/**
	 * Last valid address
	 */
	String address = "/30";

	/**
	 * Registers this view under CID before any binding is built, so the EL expressions below
	 * resolve to this instance's flags and address.
	 */
	@Override
	public UIComponent getComponent() {
		// register this object with a unique id
		ComponentRegistry.register(CID, this);

		// create the IP V6/V4 input bound to the mode flags and the address
		InputIPV6V4 ip = new InputIPV6V4();
		ip.setId("ipv6v4Comp");
		// The v6, subnet and value attributes read and write the same properties as the
		// checkboxes, so toggling a checkbox with a partial submit changes how this field
		// validates.
		ip.setValueExpression("v6", ContextUtil.createValueExpression(EL.get(CID, "v6Only"), Boolean.class));
		ip.setValueExpression("subnet", ContextUtil.createValueExpression(EL.get(CID, "subnet"), Boolean.class));
		ip.setValueExpression("value", ContextUtil.createValueExpression(EL.get(CID, "address"), String.class));

		PanelBuilder panel = Component.panel();
		panel.styleCSS("height:600px;width:600px;");
		// have a nice panel around it
		panel.add(Component
				.panelSection()
				.heading("IP V4/V6 Test Form")
				.add(Component
						.panel()
						.styleClass("clearfix")
						.add(Component
								.formLayout()
								.hideHints(true)
								.column()
								.widthPercent(100)
								.addField("V6 Only Mode", null, "Toggle for IP V4 or V6", Component
										.checkbox("cbV6")
										.label("v6Label")
										.partialSubmit(true)
										.ve("value", EL.get(CID, "v6Only"), Boolean.class))
								.addField("Allow Subnet", null, "Allow subnet '/' delimiter", Component
										.checkbox("cbIsSub")
										.label("isSubLab")
										.partialSubmit(true)
										.ve("value", EL.get(CID, "subnet"), Boolean.class)).addField("IP Address", null,
										ip, InputType.TEXT).end())));

		// Shows addressConverted rather than address, so a blank address shows as empty instead of
		// whitespace.
		panel.add(Component.panel().styleCSS("margin-top:5px;width:500px;").add(Component.label().value("Last Valid Value: ")).
				add(Component.text().ve("value",EL.get(CID,"addressConverted"),String.class)));

		return panel.build();
	}

	public boolean isV6Only() {
		return isV6Only;
	}

	public void setV6Only(boolean isV6Only) {
		this.isV6Only = isV6Only;
	}

	public boolean isSubnet() {
		return isSubnet;
	}

	public void setSubnet(boolean isSubnet) {
		this.isSubnet = isSubnet;
	}

	/**
	 * Get the string version of the converted address
	 * 
	 * @return the address, or null if it is blank
	 */
	public String getAddressConverted() {
		// Blank or null addresses give null; anything else is returned unchanged, so the catch
		// branch is never reached by the shown body.
		if (StringUtils.isNotBlank(address)) {
			try {
				return address;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Called through the "address" value expression each time the input submits.
	 */
	public void setAddress(String address) {
		this.address = address;
	}
}
