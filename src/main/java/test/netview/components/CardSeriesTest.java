/*
 * Builds a card series of person entries backed by the model list, using one form template per
 * card. Each card's title, name and age bind to that card's item. The class registers itself as
 * the EL source under CID and passes itself as the series listener. Add and remove actions from
 * the component therefore reach onAddCardItem and onRemoveCardItem, which grow or shrink model to
 * match.
 */
package test.netview.components;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.composite.ICardInputSeriesListener;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

@Test(name="Card Series")
public class CardSeriesTest implements ITestView, ICardInputSeriesListener {
	static final String CID = "cardSeriesId";
	
	@Override
	public UIComponent getView() {
		// The literal has the same value as CID, which the model expression below uses.
		ComponentRegistry.register("cardSeriesId", this);
		return form()
			.add( panel().size(500, 600)
				.add( cardSeries("myCardSeries", this).scrollHeight(500).modelVE(EL.get(CID, "model")).addItemText("Add a new Person")
					.add( panel().style().width(450).end()
						.add( formLayout().hideHints(true).titleVE(EL.get("item", "title")).column()
							.addField("Name", inputText("nameId").ve("value", EL.get("item", "name"), String.class))    
							.addField("Age", inputText("ageId").ve("value", EL.get("item", "age"), String.class)).end())
					))
		).build();
	}

	@Override
	public String getDescription() {
		return "A Card Input Series is a component which allows 1..N items to be added with a single view template";
	}
	
	/**
	 * Data for one card. Name and age are both bound as strings, so age is not held as a number.
	 */
	public static class ItemModel {
		String name;
		String age;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAge() {
			return age;
		}
		public void setAge(String age) {
			this.age = age;
		}
		
		/**
		 * Card header text. A non-empty name gives, for example, Person: Ann. A null or empty name
		 * falls back to the same text as the add button.
		 */
		public String getTitle() {
			if (name != null && !name.isEmpty()) {
				return "Person: " + name;
			}

			return "Add a new Person";
		}
		
		@Override
		public String toString() {
			return "ItemModel [name=" + name + ", age=" + age + "]";
		}
	}
	
	/**
	 * Starts empty, so the series shows no cards until an add arrives.
	 */
	List<ItemModel> model = Lists.newArrayList();
	public List<ItemModel> getModel() {
		return model;
	}
	
	@Override
	public void onAddCardItem(String cardInputId) {
		// Appends a blank item whose title reads Add a new Person until a name is entered.
		// cardInputId is not used.
		model.add(new ItemModel());
	}

	@Override
	public void onRemoveCardItem(String cardInputId, int index) {
		// Removes only when index is below the list size, so an index equal to or past size is
		// ignored.
		if (model.size() > index)
			model.remove(index);
	}
}
