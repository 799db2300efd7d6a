/*
 * Lists standard form buttons, each with a display title, a default component id, an icon type, an
 * optional tooltip and a reset flag. The two shorter constructors delegate to the full one with
 * isReset false, so RESET is the only reset button.
 */
package com.obviro.web.component.common;

import com.obviro.web.component.input.ButtonImageType;

public enum ButtonType {
	SAVE("Save","saveBtn",ButtonImageType.DISK),
	CANCEL("Cancel","cncBtn",ButtonImageType.CANCEL),
	RESET("Reset","resetBtn",ButtonImageType.ARROW_REFRESH,true,"Reset the Form"),
	SELECT("Select","selectBtn",ButtonImageType.CARAT_1_T),
	SEARCH("Search","searchBtn",ButtonImageType.SEARCH),
	ADD("Add","addBtn",ButtonImageType.PLUS),
	REMOVE("Remove","rmvBtn",ButtonImageType.MINUS),
	DEL("Del","delBtn",ButtonImageType.MINUS),
	APPLY("Apply","applyBtn",ButtonImageType.CHECK),
	EXECUTE("Execute","execBtn",ButtonImageType.GEAR),
	CLOSE("Close","closeBtn",ButtonImageType.CLOSE),
	IMPORT("Import","importBtn",ButtonImageType.GRIP_SOLID_V),
	NEXT("Next","nxtBtn",ButtonImageType.ARROWTHICK_R),
	PREV("Previous","prvBtn",ButtonImageType.ARROWTHICK_L),
	ADD_SCHEDULE("Add Schedule","addSchedBtn",ButtonImageType.CALENDAR),
	EMAIL("Email","emlBtn",ButtonImageType.MAIL_OPEN),
	/**
	 * The small buttons have a null title, so only their icon and tooltip describe them.
	 */
	HELP_SMALL(null,"hlpSmBtn",ButtonImageType.HELP,"Displays Help"),
	REFRESH_SMALL(null,"refSmBtn",ButtonImageType.REFRESH,"Refresh Data"),
	EDIT("Edit","edtBtn",ButtonImageType.PENCIL,"Edit"),
	TEST("Test","testBtn",ButtonImageType.GEAR,"Execute Test"),
	CONTINUE("Continue","continueBtn",ButtonImageType.ARROWTHICK_R),
	;
	
	final String title;
	final String defId;
	final ButtonImageType imageType;
	final String tooltip;
	/**
	 * Unlike the other fields this one is read directly rather than through a getter.
	 */
	public final boolean isReset;
	
	/**
	 * Three-argument form: no tooltip and not a reset button.
	 */
	ButtonType(String title,String defId,ButtonImageType imageType){
		this(title,defId,imageType,false,null);
	}
	/**
	 * Four-argument form: adds a tooltip but still not a reset button.
	 */
	ButtonType(String title,String defId,ButtonImageType imageType,String tooltip){
		this(title,defId,imageType,false,tooltip);
	}
	
	ButtonType(String title,String defId,ButtonImageType imageType,boolean isReset,String tooltip){
		this.title = title;
		this.isReset = isReset;
		this.defId = defId;
		this.imageType = imageType;
		this.tooltip = tooltip;
	}
	public String getTooltip() {
		return tooltip;
	}
	
	public String getTitle() {
		return title;
	}

	public ButtonImageType getImageType() {
		return imageType;
	}

	/**
	 * Exposes defId under the name getDefaultId.
	 */
	public String getDefaultId() {
		return defId;
	}


}
