/*
 * Builds an accordion of six fixed items and shows the clicked item's details in three text
 * outputs. getView registers this instance under CID, rebuilds the item list and hands it to the
 * accordion. The accordion's listener expression points at onItemClick, which looks up the clicked
 * item in that same list. It then copies the item's id, title and description into the info_
 * fields the outputs are bound to. onItemClick therefore relies on getView having filled items
 * first.
 */
package test.netview.components;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.accordion.AccordionClickEvent;
import com.obviro.web.component.accordion.AccordionItem;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

@Test(name="Accordion")
public class AccordionTest implements ITestView {
	static final String CID = "AccordionController";
	/**
	 * Filled by initAccordionItemList. Its order is both the order given to the accordion and the
	 * order indexOf searches in onItemClick.
	 */
	private List<AccordionItem> items;
	/**
	 * Last clicked item; stays null until a click matches an entry in items.
	 */
	private AccordionItem ai;
	
	private String info_id;
	private String info_title;
	private String info_description;
	
	/**
	 * Replaces items with a new list on every call, so each getView starts from the same six
	 * entries.
	 */
	public void initAccordionItemList() {
		items = new ArrayList<AccordionItem>();
		AccordionItem ai1 = new AccordionItem();
		AccordionItem ai2 = new AccordionItem();
		AccordionItem ai3 = new AccordionItem();
		AccordionItem ai4 = new AccordionItem();
		AccordionItem ai5 = new AccordionItem();
		AccordionItem ai6 = new AccordionItem();
		
		// Each item gets a distinct id from item1 to item6 and a color taken from the WebColor
		// constants.
		ai1.set("item1", "Find your inventory and assets fast and easy", image("discovery.png"), "Resource Discovery").setColor(WebColor.RED);
		ai2.set("item2", "Discover the physical links and inter-connections", image("links.png"), "Link Discovery").setColor(WebColor.ORANGE);
		ai3.set("item3", "Backup your resource configuration for quick recovery", image("backup.png"), "Backup Config").setColor(WebColor.YELLOW);
		ai4.set("item4", "Add new firmware images to the deploy repository", image("upload.png"), "OS Image Upload").setColor(WebColor.GREEN);
		ai5.set("item5", "Deploy a firmware image from the repository", image("deploy.png"), "Deploy OS Image").setColor(WebColor.BLUE);
		ai6.set("item6", "View existing or Add new Licenses", image("license.png"), "License Management").setColor(WebColor.CYAN);
		
		items.add(ai1);
		items.add(ai2);
		items.add(ai3);
		items.add(ai4);
		items.add(ai5);
		items.add(ai6);
	}
	
	/**
	 * Prefixes the file name with the accordion asset folder. For example, links.png becomes
	 * /netview/flex/accordion/assets/links.png.
	 */
	private String image(String img) {
		return "/netview/flex/accordion/assets/" + img;
	}
	
	@Override
	public String getDescription() {
		return "Accordion";
	}

	@Override
	public UIComponent getView() {
		ComponentRegistry.register(CID, this);
		
		// Must run before getItems is passed to the accordion below. On the first view items is
		// still null until this call.
		initAccordionItemList();
		
		return panel()
			.add(form()
				.add(accordion("accordion1")
						.listener(EL.get(CID, "onItemClick"))
						.setItems(getItems())
						.setTitleBgColor("#FFFF00"))
				.add(panel().add( label().value("Item ID: ") ).add( text().ve("value", EL.get(CID, "info_id"), String.class) ) )
				.add(panel().add( label().value("Item Title: ") ).add( text().ve("value", EL.get(CID, "info_title"), String.class) ) )
				.add(panel().add( label().value("Item Description: ") ).add( text().ve("value", EL.get(CID, "info_description"), String.class) ) )
			).build();
	}

	public void onItemClick(AccordionClickEvent event) {
		// AccordionItem.resolve turns the event id into an item, and indexOf finds it in items
		// using equals. A result of -1 leaves ai and all three info_ fields unchanged.
		int idx = items.indexOf(AccordionItem.resolve( event.getId() ));
		if (idx > -1) {
			System.out.println("ITEM IS: " + items.get(idx));
			ai = items.get(idx);
			// These setters feed the three text outputs bound to info_id, info_title and
			// info_description.
			setInfo_id( ai.getId() );
			setInfo_title( ai.getTitle() );
			setInfo_description( ai.getDescription() );
		}
	}
	
	public List<AccordionItem> getItems() {
		return items;
	}

	public void setItems(List<AccordionItem> items) {
		this.items = items;
	}

	public AccordionItem getAi() {
		return ai;
	}

	public void setAi(AccordionItem ai) {
		this.ai = ai;
	}

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getInfo_title() {
		return info_title;
	}

	public void setInfo_title(String info_title) {
		this.info_title = info_title;
	}

	public String getInfo_description() {
		return info_description;
	}

	public void setInfo_description(String info_description) {
		this.info_description = info_description;
	}

}
