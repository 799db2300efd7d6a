/*
 * Pairs each page layout choice with a short id and the path of its thumbnail image, read back
 * through id() and image(). Most paths sit under "/../layouttpl/custom/", one under
 * "/images/layouts/"; the lone semicolon closes the constant list after the trailing comma.
 */
package com.obviro.web.component.style;

public enum LayoutThumb {

	FREE_FORM("FF", "/../layouttpl/custom/freeform.png"), 
	
	ONE_COL("C1", "/../layouttpl/custom/1_column.png"), 
	TWO_COLS("C25050", "/../layouttpl/custom/2_columns_i.png"), 
	TWO_COLS_30_70("C23070", "/../layouttpl/custom/2_columns_ii.png"), 
	TWO_COLS_70_30("C27030", "/../layouttpl/custom/2_columns_iii.png"), 
	THREE_COLS("C3", "/../layouttpl/custom/3_columns.png"),
	
	ONE_TWO_COLS("C121", "/../layouttpl/custom/1_2_1_columns.png"), 
	ONE_TWO_COLS_30_70("C123070", "/../layouttpl/custom/1_2_columns_i.png"), 
	ONE_TWO_COLS_70_30("C127030", "/../layouttpl/custom/1_2_columns_ii.png"), 
	TWO_TWO_COLS("C22", "/../layouttpl/custom/1_2_columns_iii.png"),

	ONE_THREE_THREE_COLS("C133", "/images/layouts/1_3_3_columns.png"),

	;

	LayoutThumb(String id, String image) {
		this.id = id;
		this.image = image;
	}
	
	final String id;
	final String image;
	
	public String id() {
		return id;
	}
	
	public String image() {
		return image;
	}
}
