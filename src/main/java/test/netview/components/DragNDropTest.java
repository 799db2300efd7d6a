/*
 * Lays out eleven colored draggable boxes, each in its own drop slot of a three-column grid, and
 * lists the boxes' current order beside it. createDropZone appends each box's BoxItem to
 * draggables in slot order, so list index i matches slot_i. On a drop, onDragEvent reads both slot
 * numbers from the holder ids, swaps those list entries and swaps the panels. This keeps the list
 * in the same order as the layout, and the results series reads that list through getModel.
 */
package test.netview.components;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.DragDropContext;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.dragdrop.DragEvent;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;

@Test(name="Drag and Drop")
public class DragNDropTest implements ITestView {
	static final String CID = "dragdropCntrl";
	/**
	 * Index i holds the item currently in slot_i. The list is rebuilt by each createGrid call.
	 */
	List<BoxItem> draggables;
	HtmlPanelGroup root;

	@Override
	public UIComponent getView() {
		ComponentRegistry.register(CID, this);
		
		root = (HtmlPanelGroup) panel().size(350, 350).styleCSS("float: left; margin-right:20px;")
			.add( createGrid() ).build();
		
		return form()
			.add( root )
			.add( panel().styleCSS("float:left;").add( getResults() ) )
		.build();
	}
	
	private UIComponent createGrid() {
		GridBuilder grid = grid().style().sizePercent(100, 100).end()
				.cols(3)
				.colSpan(3)
				.on(0, 0)
				.colSpan(2)
				.on(2, 0);
		
		// Must be reset before the loop, since createDropZone appends to it.
		draggables = Lists.newArrayList();
		for (int i = 0; i < 11; i++) {
			grid.add( createDropZone(i) );
		}
		
		return grid.build();
	}
	
	private UIComponent getResults() {
		return panel().add( text().h4().value("Current Order") )
			.add( series().ve("value", EL.get(CID, "model"), List.class)
						.add( panel().ve("style", "#{item.style}", String.class).add( label().ve("value", EL.get("item","name"), String.class)))
				).build();
	}
	
	// CREATE A DROP TARGET, AND A DRAGGABLE ITEM TO ENABLE SWAPPING
	public UIComponent createDropZone(int slot) {
		// Colors start at the fifth WebColor constant, so slot 0 uses index 4 and slot 10 uses
		// index 14. WebColor therefore needs at least 15 constants.
		WebColor color = WebColor.values()[slot + 4];
		BoxItem item = new BoxItem("Item #" + slot, color.toHTML()); 
		draggables.add(item);
		
		// onDragEvent strips the slot_ prefix from this id to recover the slot number.
		return panel().id("slot_" + slot).sizePercent(100, 100)
			.border(Border.DOTTED.color(WebColor.LIGHTMED_GRAY))
			.dropTarget(true)
			.add( panel().id("item_" + slot).sizePercent(98, 98).autoMargin()
					.draggable(EL.get(CID, "onDragEvent"))
					.background(color)
					.add( label().value(item.getName()) ))
			.build();
	}
	
	//CALLBACKS
	public void onDragEvent(DragEvent e) {
		// Only event type 3 is handled; every other drag event type is ignored.
		if (e.getEventType() == 3) {
			final DragDropContext ddc = DragDropContext.parseEvent(e);
			// For example, a holder id of slot_7 gives 7. The id needs the slot_ prefix followed
			// by a number, or parseInt throws.
			int targetPos = Integer.parseInt( ddc.targetHolder.getId().substring("slot_".length()) );
			int index = Integer.parseInt( ddc.sourceHolder.getId().substring("slot_".length()) );
			
			// The list swap mirrors the panel swap on the next line, so getModel keeps matching
			// the layout order.
			Collections.swap(draggables, targetPos, index);
			ddc.swapPositions(); // SWAP WITH PARENT ELEMENTS
		}
	}
	
	public List<BoxItem> getModel() {
		return draggables;
	}
	
	@Override
	public String getDescription() {
		return "Demonstrates simple drag and drop functionality";
	}
	
	public static class BoxItem implements Serializable {
		private static final long serialVersionUID = -6601286549041751583L;
		String name;
		String color;
		
		public BoxItem(String name, String color) {
			this.name = name;
			this.color = color;
		}
		
		/**
		 * Inline CSS for a results row. For example, color #FF0000 gives background-color:
		 * #FF0000; height:20px; margin-bottom:5px;
		 */
		public String getStyle() {
			return "background-color: " + color + "; height:20px; margin-bottom:5px;";
		}
		public String getName() {
			return name;
		}
	}
}
