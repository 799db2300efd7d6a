/*
 * Builds a five-tab test page in which each tab holds an editable list. Values are added through
 * an inner editor (a preset combo selection, an Integer-converted text field, an IPv4 input, an
 * IPv4/IPv6 input or a Long range input) and collected into a List bound through EL to this
 * instance. The first two lists also bind a readonly flag that a checkbox toggles, and every tab
 * shows its bound list in a text component. Both IP tabs bind the same objValues property, so
 * entries added on one appear on the other. getView registers the instance under CID before
 * building.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.transport.attributes.DataType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.convert.IntegerConverter;

@Test(name = "EditableList")
public class EditableListTest implements ITestView
{
	static final String CID = "EditableListController";
	
	/**
	 * Each list starts empty rather than null, so the bound lists and the echo texts have a list
	 * to show before anything is added. The setters replace these references outright with the
	 * list the component binds back.
	 */
	List<String> values = Lists.newArrayList();
	List<Integer> intValues = Lists.newArrayList();
	List<Object> objValues = Lists.newArrayList();
	List<Object> rangeValues = Lists.newArrayList();
	
	/**
	 * readonly drives the first tab's list and readonly2 the second's; each is written by the
	 * checkbox on the same tab.
	 */
	boolean readonly, readonly2;
	
	@Override
	public String getDescription()
	{
		return "Editable List";
	}

	@Override
	public UIComponent getView()
	{
		// Registering under CID before building ties every EL.get(CID, ...) binding below to this
		// instance.
		ComponentRegistry.register(CID, this);
		
		// The combo in the first tab starts with a null-valued --Select-- item. The Integer tab's
		// IntegerConverter turns typed text into the Integer elements that intValues holds. The
		// range tab's editor is typed DataType.LONG and uses partialSubmit(true).
		return Component.panel().size(600, 300)
			.add(Component.form()
				.add(Component.tabset().tabsTop()
					.add(Component.tab().label("ComboBox (String)")
						.add(Component.panel().styleCSS("width:250px;")
							.add(Component.label().value("String Value"))
							.add(Component.editableList("myList1")
							.add(Component.comboSelection("cs1")
							.addItem(null,"--Select--")
							.addItem("Audi","Audi")
							.addItem("BMW","BMW")
							.addItem("Cadillac","Cadillac")
							.addItem("Chevrolet","Chevrolet")
							.addItem("Citroen","Citroen")
							.addItem("Dodge","Dodge")
							.addItem("Elfin","Elfin")
							.addItem("Ferrari","Ferrari")
							.addItem("Ford","Ford")
							.addItem("Honda","Honda")
							.addItem("Isuzu","Isuze")
							.addItem("Lexus","Lexus")
							.addItem("Mitsubishi","Mitsubishi")
							.addItem("Nissan","Nissan")
							.addItem("Subaru","Subaru")
							.addItem("Toyota","Toyota")
							.addItem("Volkswagen","Volkswagen")
							.addItem("Volvo","Volvo")
							.<UIComponent>build())
							.ve("readonly", EL.get(CID, "readonly"), Boolean.class)
							.ve("value", EL.get(CID, "values"), List.class)
						))
						.add(Component.panel().add(Component.label().value("Set ReadOnly: "))
							.add(Component.checkbox("ckb1")
								.ve("value",EL.get(CID, "readonly"),Boolean.class).partialSubmit(true))
							)
						.add(Component.panel().add(Component.label().value("Current List: "))
							.add(Component.text().ve("value", EL.get(CID, "values"), List.class))
						
					))
					
					.add(Component.tab().label("Integer (Typed)")
						.add(Component.panel().styleCSS("width:250px;")
							.add(Component.label().value("Integer Value"))
							.add(Component.editableList("myList2")
								.add(Component.inputText("myIntFld").converter(new IntegerConverter()).<UIComponent>build())
								.ve("readonly", EL.get(CID, "readonly2"), Boolean.class)
								.ve("value", EL.get(CID, "intValues"), List.class)
							)
							.add(Component.panel().add(Component.label().value("Set ReadOnly: "))
								.add(Component.checkbox("ckb2")
									.ve("value",EL.get(CID, "readonly2"),Boolean.class).partialSubmit(true))
								)
							.add(Component.panel().add(Component.label().value("Current List: "))
								.add(Component.text().ve("value", EL.get(CID, "intValues"), List.class))
							)
					))
					
					.add(Component.tab().label("InputIPv4 (Object)")
							.add(Component.panel().styleCSS("width:250px;")
								.add(Component.editableList("myList3").add(Component.ipAddress("ipa"))
								.ve("value", EL.get(CID, "objValues"), List.class))
							)
							.add(Component.panel().add(Component.label().value("Current List: "))
								.add(Component.text().ve("value", EL.get(CID, "objValues"), List.class))
							
						))
						
				.add(Component.tab().label("InputV4V6")
						.add(Component.panel().styleCSS("width:250px;")
							.add(Component.editableList("myList4").add(Component.ipAddressV6V4("ipav6"))
							.ve("value", EL.get(CID, "objValues"), List.class))
						)
						.add(Component.panel().add(Component.label().value("Current List: "))
							.add(Component.text().ve("value", EL.get(CID, "objValues"), List.class))
						
					))
					
				.add(Component.tab().label("Range Value Input")
						.add(Component.panel().styleCSS("width:250px;")
							.add(Component.editableList("myList5").setSize(8)
								.add(Component.rangeInput("range").setDataType(DataType.LONG).
										partialSubmit(true))
								.ve("value", EL.get(CID, "rangeValues"), List.class)
							)
						)
						.add(Component.panel().add(Component.label().value("Current List: "))
							.add(Component.text().ve("value", EL.get(CID, "rangeValues"), List.class))
						
					))
					
				))
			.build();
	}

	public List<String> getValues()
	{
		return values;
	}

	public void setValues(List<String> values)
	{
		this.values = values;
	}

	public List<Integer> getIntValues()
	{
		return intValues;
	}

	public void setIntValues(List<Integer> intValues)
	{
		this.intValues = intValues;
	}

	/**
	 * Shared by the IPv4 and IPv4/IPv6 tabs: both lists and both echo texts read and write this
	 * one list.
	 */
	public List<Object> getObjValues()
	{
		return objValues;
	}

	public void setObjValues(List<Object> objValues)
	{
		this.objValues = objValues;
	}

	public List<Object> getRangeValues()
	{
		return rangeValues;
	}

	/**
	 * Set through the range tab's binding; its elements come from the range input, which is typed
	 * DataType.LONG.
	 */
	public void setRangeValues(List<Object> rangeValues)
	{
		this.rangeValues = rangeValues;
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

	/**
	 * Written by the ckb2 checkbox and read by the Integer tab's list.
	 */
	public void setReadonly2(boolean readonly2)
	{
		this.readonly2 = readonly2;
	}

}
