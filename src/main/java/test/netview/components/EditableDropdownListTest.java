/*
 * Builds a five-tab test page in which each tab holds an editable dropdown menu with a different
 * inner editor: free text, an Integer-converted text field, an IPv4 input, an IPv4/IPv6 input and
 * a Long range input. Each menu's value, and the readonly flag of the first two menus, is bound
 * through EL to a property of this instance, which getView registers under CID before building. A
 * text component in each tab binds to the same property, so it echoes whatever the menu last
 * pushed into the bean. Each tab has its own field, so values never cross tabs.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.transport.attributes.DataType;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.convert.IntegerConverter;

@Test(name = "EditableDropdownList")
public class EditableDropdownListTest implements ITestView
{
	/**
	 * Registry key that getView registers this instance under and that every EL.get call in this
	 * class names, so a change here must be made for all bindings at once.
	 */
	static final String CID = "EditableDropdownListController";
	
	/**
	 * readonly backs the String tab and readonly2 the Integer tab; each is written by its tab's
	 * checkbox and read by that tab's menu.
	 */
	boolean readonly, readonly2;
	
	/**
	 * Typed Object because each menu stores whatever its inner editor yields: a String, an Integer
	 * through IntegerConverter, IP address values, or a Long from the range input. objValue2
	 * belongs to the IPv4 tab and objValue to the IPv4/IPv6 tab.
	 */
	Object value, intValue, objValue, objValue2, rangeValue;
	
	@Override
	public String getDescription()
	{
		return "EditableDropdownList";
	}

	@Override
	public UIComponent getView()
	{
		// Done before the tree is built, so the bindings created below name an instance already
		// registered under CID.
		ComponentRegistry.register(CID, this);
		
		// partialSubmit(true) on the checkboxes sends each toggle back on its own, so the readonly
		// flag changes without a full form submit. The range input is typed DataType.LONG, and the
		// Integer tab's converter is attached to the inner text field, not the menu.
		PanelBuilder panel = Component.panel().size(600, 300)
			.add(Component.form()
				.add(Component.tabset().tabsTop()
					.add(Component.tab().label("ComboBox (String)")
						.add(Component.panel().styleCSS("width:250px;")
							.add(Component.label().value("String Value"))
							.add(Component.editableMenu("myList1").width(250)
								.addItem("item #1","item #1")
								.add(Component.inputText("it")
							)
							.ve("readonly", EL.get(CID, "readonly"), Boolean.class)
							.ve("value", EL.get(CID, "value"), Object.class)
						))
						.add(Component.panel().add(Component.label().value("Set ReadOnly: "))
							.add(Component.checkbox("ckb1")
								.ve("value",EL.get(CID, "readonly"),Boolean.class).partialSubmit(true))
							)
						.add(Component.panel().add(Component.label().value("Current List: "))
							.add(Component.text().ve("value", EL.get(CID, "value"), Object.class))
						
					))
					
					// FIELD (INTEGER) TEST
					.add(Component.tab().label("Integer (Typed)")
						.add(Component.panel().styleCSS("width:250px;")
							.add(Component.label().value("Integer Value"))
							.add(Component.editableMenu("myList2").width(250)
								.addItem(1001,"1001")
								.addItem(1002, "1002")
								.add(Component.inputText("myIntFld").converter(new IntegerConverter()).<UIComponent>build())
								.ve("readonly", EL.get(CID, "readonly2"), Boolean.class)
								.ve("value", EL.get(CID, "intValue"), Object.class)
							)
							.add(Component.panel().add(Component.label().value("Set ReadOnly: "))
								.add(Component.checkbox("ckb2")
									.ve("value",EL.get(CID, "readonly2"),Boolean.class).partialSubmit(true))
								)
							.add(Component.panel().add(Component.label().value("Current List: "))
								.add(Component.text().ve("value", EL.get(CID, "intValue"), Object.class))
							)
					))
					
					// IPADDRESS (Object) TEST
					.add(Component.tab().label("InputIPv4 (Object)")
							.add(Component.panel().styleCSS("width:250px;")
								.add(Component.editableMenu("myList3").width(250)
									.addItem("192.168.1.0","192.168.1.0")
									.add(Component.ipAddress("ipa"))
									.ve("value", EL.get(CID, "objValue2"), Object.class)
								)
							)
							.add(Component.panel().add(Component.label().value("Current List: "))
								.add(Component.text().ve("value", EL.get(CID, "objValue2"), Object.class))
							
						))
						
				// IPV4V6 (Object) TEST
				.add(Component.tab().label("InputV4V6")
						.add(Component.panel().styleCSS("width:300px;")
							.add(Component.editableMenu("myList4").width(280)
								.addItem("2607:f0d0:1002:51::4","2607:f0d0:1002:51::4")
								.add(Component.ipAddressV6V4("iav"))
								.ve("value", EL.get(CID, "objValue"), Object.class)
							)
						)
						.add(Component.panel().add(Component.label().value("Current List: "))
							.add(Component.text().ve("value", EL.get(CID, "objValue"), Object.class))
						
					))
					
				// RANGE INPUT (Object) TEST
				.add(Component.tab().label("Range Value Input")
						.add(Component.panel().styleCSS("width:250px;")
							.add(Component.editableMenu("myList5").width(250)
								.addItem(0,"0")
								.add(Component.rangeInput("range").setDataType(DataType.LONG).
										partialSubmit(true))
								.ve("value", EL.get(CID, "rangeValue"), Object.class)
							)
						)
						.add(Component.panel().add(Component.label().value("Current List: "))
							.add(Component.text().ve("value", EL.get(CID, "rangeValue"), Object.class))
						
					))
					
				));
		
		// Nothing is cached: each call rebuilds the whole component tree and registers this
		// instance again.
		return panel.build();
	}

	public boolean isReadonly()
	{
		return readonly;
	}

	public void setReadonly(boolean readonly)
	{
		this.readonly = readonly;
	}

	public boolean isReadonly2()
	{
		return readonly2;
	}

	public void setReadonly2(boolean readonly2)
	{
		this.readonly2 = readonly2;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getIntValue()
	{
		return intValue;
	}

	public void setIntValue(Object intValue)
	{
		this.intValue = intValue;
	}

	public Object getObjValue()
	{
		return objValue;
	}

	public Object getObjValue2()
	{
		return objValue2;
	}

	public void setObjValue2(Object objValue2)
	{
		this.objValue2 = objValue2;
	}

	public void setObjValue(Object objValue)
	{
		this.objValue = objValue;
	}

	public Object getRangeValue()
	{
		return rangeValue;
	}

	/**
	 * Written through the rangeValue binding by the range tab's menu and read back by the text in
	 * that tab.
	 */
	public void setRangeValue(Object rangeValue)
	{
		this.rangeValue = rangeValue;
	}
	
}
