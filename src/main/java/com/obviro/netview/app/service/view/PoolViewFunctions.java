/*
 * Supplies view functions for pool tables: a column function drawing a small red line chart per
 * row from the percent-used attribute, a mapping of pool definitions to select items, and a single
 * shared cell function. The cell function parses a percent value from text and draws a bar chart.
 * It colors the bar by threshold, with free and used reading in opposite ways, and titles it with
 * the attribute's display name.
 */
package com.obviro.netview.app.service.view;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.nvcore.config.manager.views.AbstractViewFunction;
import com.obviro.nvcore.config.manager.views.BEViewContainer;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.charts.MiniLineBuilder;
import com.obviro.web.component.functions.SIFunction;
import com.obviro.web.component.style.WebColor;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public interface PoolViewFunctions {
	
	public static IColumnViewFunction USED_COLUMN = new IColumnViewFunction() {
		@Override
		public UIComponent apply(ColumnDescriptor col) {
			// The value is an EL expression evaluated against each row's dataItem, so one built
			// component serves every row.
			UIComponent mini = Component
					.miniChart(60, 10)
					.color(WebColor.RED)
					.ve("value",
							String.format("#{dataItem.attributes['%s'].value}", "Pool_PercentUsed"),
							String.class)
					.build();
			return mini;
		}
	};

	public static SIFunction<BeanEntity> SELECT_DEFINITIONS = new SIFunction<BeanEntity>() {
		@Override
		public SelectItem apply(BeanEntity def) {
			// The item value comes from nextIndex(), and the label is the definition name.
			return new SelectItem(nextIndex(), def.getValue("PoolDefinition_Name"));
		}
	};
	
	public static class PercentFreeUsed extends AbstractViewFunction<PercentFreeUsed> {

		private static PercentFreeUsed instance = null;

		private PercentFreeUsed() {
		}

		public static PercentFreeUsed getInstance() {
			// Created on first call and reused afterwards.
			if (instance == null)
				instance = new PercentFreeUsed();
			return instance;
		}

		public boolean hasDependencies() {
			return false;
		}
		
		public String[] getDependencies() {
			return null;
		}

		public UIComponent apply(BEViewContainer be) {
	    	String val = be.getEntityData().getValue(be.getAttribute());
	    	// Any value containing "not" in any case, e.g. "Not Applicable", shows text instead of
	    	// a chart.
	    	if (val != null && val.toLowerCase().indexOf("not") > -1)
	    		return Component.text().value("Not Applicable").build();
	    	// "75%" and "75" both give 75.0 and null gives 0.0; other non-numeric text throws
	    	// NumberFormatException.
	    	double percent = val == null ? 0.0 : val.endsWith("%") ? Double.parseDouble(val.substring(0, val.length() - 1)) : Double.parseDouble(val);
	    	WebColor color = null;
	    	boolean isFree = "Pool_PercentFree".equals(be.getAttribute());
	    	// For example, 75 is green for free and red for used, and 50 is orange for both.
	    	// Exactly 60 or 40 falls to the last branch, so 60 free is red.
	    	if (percent > 60.0) {
	    		color = isFree ? WebColor.GREEN : WebColor.RED;
	    	} else if (percent < 60.0 && percent > 40.0)
	    		color = WebColor.ORANGE;
	    	else {
	    		color = isFree ? WebColor.RED : WebColor.GREEN;
	    	}
			return Component.miniChart(100, 10).color(color).value(percent).title(be.getContentEntityType().getAttribute(be.getAttribute()).getName()).build();
		}
	}
	
}
