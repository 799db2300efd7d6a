/*
 * Supplies the cell renderers for the computed Toner and Paper Tray columns in RIColumn. Each
 * apply builds a component tree whose value expressions read the current row through
 * dataItem.attributes. Because of that, per-printer values are resolved when a row renders, not
 * when apply runs. The static toner and paperTray methods return a new instance on every call.
 */
package com.obviro.netview.registry.et.RC_Printer;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;
import com.obviro.web.component.builders.charts.MiniLineBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

/**
 * View Functions for Printer Columns
 */
public class PRTColumnFunctions implements IPrinterDefs {
	
	/**
	 * Draws one small numbered box for each key in PAPER_STATUS, ten in all.
	 */
	static class PaperTrayFunction implements IColumnViewFunction {
		
		/**
		 * @see com.obviro.nvcore.config.manager.columns.IColumnViewFunction#apply(com.obviro.nvcore.config.manager.columns.ColumnDescriptor)
		 */
		@Override
		public UIComponent apply(ColumnDescriptor col) {
			PanelBuilder panel = Component.panel();
			// Labels follow array position, so the third box reads 3 and stands for PT03.
			int index = 1;
			
			for(String attr : PAPER_STATUS) {
				panel.add(Component.panel()
						.style().size(12, 13).margin(5, 1, 0, 0).end()
						.ve("styleClass", String.format("prtColTray prtState#{dataItem.attributes['%s'].value}", attr), String.class)
						.ve("rendered", String.format("#{dataItem.attributes['%s'].value != null}", attr), Boolean.class)
						.add(
								Component.text().styleCSS("line-height: 100%; vertical-align: middle;")
									.value(String.valueOf(index))));
				index++;
			}
			
			return panel.build();
		}
	}
	
	/**
	 * Shows either four narrow colour bars or one wide black bar, chosen per row by whether
	 * magenta toner is null.
	 */
	static class TonerSummaryFunction implements IColumnViewFunction {
		
		/**
		 * @see com.obviro.nvcore.config.manager.columns.IColumnViewFunction#apply(com.obviro.nvcore.config.manager.columns.ColumnDescriptor)
		 */
		@Override
		public UIComponent apply(ColumnDescriptor col) {
			// Both parts are always added; their rendered tests are exact opposites, so exactly
			// one shows in any row.
			return Component.panel()
					.add(this.getBlackSummary())
					.add(this.getColorSummary())
					.build();
		}
		
		private UIComponent getColorSummary() {
			// Magenta stands for the whole colour set: a row with magenta present shows all four
			// bars even if another colour is null.
			PanelBuilder panel = Component.panel().ve("rendered", String.format("#{dataItem.attributes['%s'].value != null}", PRT_ATTR_MAGENTATONERPERLIFE), Boolean.class);
			
			for(int i=0; i < TONER_CYMK.length; i++) {
				panel.add(
					Component.miniChart(12, 16).style().margin(0, (i < 3 ? 3 : 0), 0, 0).end()
						.vertical().title(StringUtils.capitalize(TONER_CYMK_COLORS[i].toString().toLowerCase()))
						.style().floating(FloatType.LEFT).end()
						.ve("value", String.format("#{dataItem.attributes['%s'].value}", TONER_CYMK[i]), Double.class).color(TONER_CYMK_COLORS[i]));
			}
			
			return panel.build();
		}
		
		/**
		 * Mono case: a 60 by 10 chart bound to black toner, shown only when magenta is null.
		 */
		private UIComponent getBlackSummary() {
			return Component.miniChart(60, 10)
				.title(StringUtils.capitalize(WebColor.BLACK.toString().toLowerCase()))
				.ve("rendered", String.format("#{dataItem.attributes['%s'].value == null}", PRT_ATTR_MAGENTATONERPERLIFE), Boolean.class)
				.ve("value", String.format("#{dataItem.attributes['%s'].value}", PRT_ATTR_BLACKTONERPERLIFE), Double.class).build();
		}
		
	}
	
	/**
	 * Creates an instance of the toner level function
	 * @return A new instance
	 */
	public static TonerSummaryFunction toner() {
		return new TonerSummaryFunction();
	}
	
	/**
	 * Creates an instance of the paper tray function
	 * @return A new instance
	 */
	public static PaperTrayFunction paperTray() {
		return new PaperTrayFunction();
	}
	
}
