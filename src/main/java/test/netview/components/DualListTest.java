/*
 * Shows a dual list with fixed available and selected entries, and beneath it a grid showing each
 * list's labels joined by commas. getView rebuilds both lists, registers this instance under
 * getELName and keeps the builder in dlb. getAvailable and getSelected check dlb to decide whether
 * to produce text, then join the labels from itemsAvailable and itemsSelected. TestSelectFunction
 * turns each MySelectObject into the SelectItem the component shows.
 */
package test.netview.components;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.nvcore.el.IController;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

@Test(name="Dual List")
public class DualListTest implements ITestView, IController {
	boolean isTest = true;
	/**
	 * Null until getView runs; while it is null, getAvailable and getSelected return an empty
	 * string.
	 */
	DualListBuilder dlb;
	List<MySelectObject> itemsAvailable, itemsSelected;
	
	@Override
	public String getDescription() {
		return "Dual list selection component demo";
	}

	@Override
	public UIComponent getView() {
		// Recreated on each getView call, so every view starts from these five entries again.
		itemsAvailable = Lists.newArrayList(
				new MySelectObject("1", "Alice Foster"),
				new MySelectObject("2", "Brian Keller"),
				new MySelectObject("4", "Carla Mendes")
		);
		
		itemsSelected = Lists.newArrayList(
				new MySelectObject("3", "Derek Holt"),
				new MySelectObject("5", "Elena Price")
		);
		
		ComponentRegistry.register(getELName(), this);
		dlb = dualList("dlistBBB").titleAvailable("Employee").titleSelected("Group")
				.itemsAvailable(itemsAvailable, new TestSelectFunction())
				.itemsSelected(itemsSelected, new TestSelectFunction())
				.maxItems(7)
				.height(193)
				;
		
		// Two columns pair each bold caption with its text output.
		GridBuilder results = grid().cols(2)
				.style().textAlign(TextAlign.LEFT).valign(VAlignType.TEXT_TOP).end()
			.add( label().bold().value("Available: ") )
			.add( text().ve("value", EL.get(getELName(), "available"), String.class) )
			.add( label().bold().value("Selected: ") )
			.add( text().ve("value", EL.get(getELName(), "selected"), String.class) );
		
		return panel().size(500, 300)
				.add( form().add( dlb.<UIComponent>build() )
				.add( results ) )
			.build();
	}
	
	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	@Override
	public String getELName() {
		return "dListController";
	}
	
	public String getAvailable() {
		// Returns empty when there is no builder yet or the component reports no selected items.
		// Otherwise it joins the available labels, so the initial three entries give three labels
		// separated by comma and space.
		if (dlb == null || dlb.getComponent().getItemsSelected() == null) return "";
		
		StringBuilder result = new StringBuilder();
		// first suppresses the separator before the first label, so the text neither starts nor
		// ends with a comma.
		boolean first = true;
		for (MySelectObject item : itemsAvailable) {
			if (!first) {
				result.append(", ");
			}
			
			result.append(item.label);
			first = false;
		}
		
		return result.toString();
	}
	
	public String getSelected() {
		// Same guard and joining as getAvailable, applied to itemsSelected. The initial two
		// entries give two labels separated by one comma.
		if (dlb == null || dlb.getComponent().getItemsSelected() == null) return "";
		
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (MySelectObject item : itemsSelected) {
			if (!first) {
				result.append(", ");
			}
			
			result.append(item.label);
			first = false;
		}
		
		return result.toString();
	}
	
	public class MySelectObject {
		public String id, label;
		
		public MySelectObject(String id, String label) {
			this.id = id;
			this.label = label;
		}
		
		/**
		 * Compares by suffix: true when obj.id ends with this id. For example, this id 1 against
		 * obj id 11 gives true.
		 */
		public boolean equals(MySelectObject obj) {
			return obj.id.endsWith(id);
		}
	}
	
	public class TestSelectFunction implements ISelectItemFunction<MySelectObject> {

		@Override
		public SelectItem apply(MySelectObject from) {
			// id becomes the SelectItem value and label its shown text.
			return new SelectItem(from.id, from.label);
		}
		
	}

	public List<MySelectObject> getItemsSelected() {
		return itemsSelected;
	}

	public List<MySelectObject> getItemsAvailable() {
		return itemsAvailable;
	}

	public void setItemsAvailable(List<MySelectObject> itemsAvailable) {
		this.itemsAvailable = itemsAvailable;
	}

	public void setItemsSelected(List<MySelectObject> itemsSelected) {
		this.itemsSelected = itemsSelected;
	}

}
