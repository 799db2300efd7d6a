/*
 * Renders the type cell as a panel holding an icon picked by the row's NR_Config_Type value. When
 * showText is set, the localized type name appears beside the icon; otherwise the name becomes the
 * icon's tooltip. Both values are EL expressions evaluated per row by JSF, not here.
 */
package com.obviro.netview.registry.et.netrestore.config;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.manager.columns.IColumnViewFunction;

import javax.faces.component.UIComponent;

public class ConfigFileTypeFunction implements IColumnViewFunction {
	
	/**
	 * Package-private; the no-argument constructor sets it to true.
	 */
	boolean showText;
	
	public ConfigFileTypeFunction() {
		this.showText = true;
	}
	
	public ConfigFileTypeFunction(boolean showText) {
		this.showText = showText;
	}
	

	@Override
	public UIComponent apply(ColumnDescriptor col) {
		
		
		// The icon always reads NR_Config_Type, while the text reads col.getAttrName(), so both
		// describe the same value only when the column is NR_Config_Type. For a row value X, the
		// icon path is /images/configfile/config-X.png.
		String imgEL = String.format("%s/config-#{dataItem.attributes['%s'].value}.png", 
				"/images/configfile", "NR_Config_Type");
		
		String textEL = String.format("#{msgb.forType['%s'][dataItem.attributes['%s'].value]}",
				"NR_Config", col.getAttrName());
		
		// The icon floats left when text follows it and floats right when it stands alone. The
		// title is set only in icon-only mode.
		return Component.panel().add(Component.image().styleCSS(this.showText?"float:left;":"float:right;")
				.ve("value", imgEL, String.class)
				.ve(!this.showText, "title", "File Type: "+textEL, String.class)
				.styleClass("tblCellCustomImg"))
				.add(this.showText,Component.text().ve("value", textEL, String.class)).build();
		
	}

}
