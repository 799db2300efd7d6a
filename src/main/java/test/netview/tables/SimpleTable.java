/*
 * Shows a table built from a list of two HashMaps, one per row, whose keys match the column names.
 * The "reg" column is rendered with a checkbox column function. The table's disabled attribute
 * binds through EL to isDisabled, which always returns true. Row selection events are received but
 * have no effect.
 */
package test.netview.tables;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import test.netview.AbstractTestView;

@Test(name = "Simple Table - Map")
public class SimpleTable extends AbstractTestView 
	implements RowSelectionListener {
	/**
	 * Each map is one row, with keys "name", "age" and "reg" read by the matching columns.
	 */
	List<Map<String, Comparable<?>>> model;

	public SimpleTable() {
		initModel();
	}
	
	private void initModel() {
		model = Lists.newArrayList();
		
		Map<String, Comparable<?>> row1 = Maps.newHashMap();
		row1.put("name", "Oliver");
		// Ages are stored as strings, so any comparison on this column compares text rather than
		// numbers.
		row1.put("age", "34");
		// The Boolean value feeds the checkbox column.
		row1.put("reg", true);
		model.add(row1);
		
		Map<String, Comparable<?>> row2 = Maps.newHashMap();
		row2.put("name", "Helen");
		row2.put("age", "29");
		row2.put("reg", false);
		model.add(row2);
	}
	
	@Override
	public String getDescription() {
		return "A table backed by a List of Maps";
	}

	public UIComponent getTable() {
		return getComponent();
	}
	
	@Override
	public UIComponent getComponent() {
		// The key "simpleTable" must match the one used in the disabled expression below.
		ComponentRegistry.register("simpleTable", this);
		return
				Component.table()
					.map("mapTest")
					.rowSelectListener(this)
					.style(SkinType.SIMPLE_CLEAN)
					.column("name", "Name")
					.column("age", "Age")
					.column("reg", "Registered", UserColumnFunctions.checkboxColumn())
					.ve("disabled", EL.get("simpleTable", "disabled"), Boolean.class)
					.dataModel(model)
					.build();
	}
	
	/**
	 * Returns a constant, so the table renders disabled every time.
	 */
	public boolean isDisabled() {
		return true;
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		// selection is ignored in this view
	}
	
	static class Member {
		public String name;
		public int age;
		boolean registered;
		
		Member(String name, int age, boolean registered) {
			this.name = name;
			this.age = age;
			this.registered = registered;
		}
	}
}
