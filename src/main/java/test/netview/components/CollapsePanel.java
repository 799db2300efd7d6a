/*
 * Shows two pairs of collapsible panels. The first pair's expanded state is bound through an
 * ExpandMap, so only one of them is open at a time. The second pair expands independently. The
 * constructor registers the instance under getELName, and the expanded lookups with keys 0 and 1
 * go through getExpanded to the shared singleExpands.
 */
package test.netview.components;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.nvcore.el.IController;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

import test.netview.tables.SimpleTable;

@Test(name="Collapsible Panel")
public class CollapsePanel implements ITestView, IController {

	/**
	 * Tracks which key is open. Both bound panels in the first section share this single map.
	 */
	ExpandMap singleExpands = new ExpandMap();
	
	public CollapsePanel() {
		// Registration happens on construction, so the EL name resolves even before getView runs.
		ComponentRegistry.register(getELName(), this);
	}
	
	@Override
	public String getELName() {
		return "testCP";
	}
	
	@Override
	public UIComponent getView() {
		SimpleTable st = new SimpleTable();
		
		return panel().size(500, 800)
			.add( panel().add( text().h4().value("Accordion Simulation - Single panel open at a time") )
				.add( panel().style().margin(new int[]{5,0,5}).end()
					.add( form()
						.add( panelCollapsible().title("Table Child").add(st.getTable())
								.ve("expanded", EL.map(getELName()+".expanded", 0), Boolean.class))
						.add( panel().size(500, 4))
						.add( panelCollapsible()
							.add( label().value("This is a test") )
							.ve("expanded", EL.map(getELName()+".expanded", 1), Boolean.class)
							.title("Label Child")))
					) )
			.add( panel().style().margin(new int[]{10,0,5}).end().add( text().h4().value("Multiple Panel Expansion") )
				.add( panel().style().margin(new int[]{5,0,5}).end()
						.add( form()
								.add( panelCollapsible().title("Table Child").expanded(true).add( st.getTable() ))
								.add( panel().size(500, 4))
								.add( panelCollapsible().add( text().value("This is a text test") ).add( label().value("This is a test") ).title("Label Child"))
					)
				) )
		.build();
	}

	@Override
	public String getDescription() {
		return null;
	}

	public ExpandMap getExpanded() {
		return singleExpands;
	}
	
	static class ExpandMap extends AbstractELMap<Long, Boolean> {
		/**
		 * Defaults to 0, so the panel bound to key 0 starts expanded.
		 */
		long current;
		
		@Override
		public Boolean get(Object key) {
			// A key equal to current reads as expanded. With current at 0, panel 0 is open and
			// panel 1 closed.
			Long v = (Long) key;
			return v == current;
		}

		@Override
		public Boolean put(Long key, Boolean value) {
			// Only an expand moves current; a collapse write leaves it unchanged. Expanding key 1
			// sets current to 1, so get(0) becomes false and panel 0 closes.
			if (value)
				current = key;
			return true;
		}
		
	}
}
