package com.obviro.netview.ui.composite.table.skins;

/**
 * The Enumeration SkinType.
 */
public enum SkinType {
	
	/** The Default. */
	DEFAULT, 
	
	/** The Default Noborder. */
	DEFAULT_NOBORDER,	
	
	/** The Default non-fixed */
	DEFAULT_NON_FIXED,	
	
	/** The Default light blue. */
	DEFAULT_LIGHT_BLUE,
	
	/** The Default light blue noborder. */
	DEFAULT_LIGHT_BLUE_NB,
	
	/** The Default dark gray. */
	DEFAULT_DARK_GRAY,
	
	/** The Simple clean */
	SIMPLE_CLEAN,
	
	/** The Simple clean auto */
	SIMPLE_CLEAN_AUTO,
	
	/** The Simple clean no header bg */
	SIMPLE_CLEAN_NO_HEADER;
	
	/** The Constant DEF_NB_CLASS. */
	public static final String 	DEF_NB_CLASS = "tblNoBorder";
	
	/** The Constant DEF_LB_CLASS. */
	public static final String 	DEF_LB_CLASS = "lightBlue";
	
	/** The Constant DEF_LB_NB_CLASS. */
	public static final String 	DEF_LB_NB_CLASS = "lightBlue tblNoBorder";
	
	/** The Constant DEF_DGREY_CLASS. */
	public static final String 	DEF_DGREY_CLASS = "dkGray";
	
	/** The Constant SIMPLE_CLEAN_CLASS. */
	public static final String 	SIMPLE_CLEAN_CLASS = "sc";
	
	/**
	 * Two space-separated classes: the simple-clean base plus a no-header variant.
	 */
	public static final String  SIMPLE_CLEAN_NO_HEADER_CLASS = "sc scNH";
	
	/**
	 * Gets the default table skin
	 *
	 * @return the skin impl
	 */
	public ITableSkin getSkinImpl() {
		
		// Every call builds a new DefaultTS, because each skin keeps per-table state from
		// setBaseId, initialize and appendTableClass.
		switch (this) {
			case DEFAULT_NOBORDER : return new DefaultTS(DEF_NB_CLASS);
			case DEFAULT_DARK_GRAY : return new DefaultTS(DEF_DGREY_CLASS);
			case DEFAULT_LIGHT_BLUE : return new DefaultTS(DEF_LB_CLASS);
			case DEFAULT_LIGHT_BLUE_NB : return new DefaultTS(DEF_LB_NB_CLASS);
			case SIMPLE_CLEAN : return new DefaultTS(SIMPLE_CLEAN_CLASS);
			case SIMPLE_CLEAN_AUTO: {
				// Same class as SIMPLE_CLEAN but with the non-fixed layout, so columns size to
				// content.
				DefaultTS skin = new DefaultTS(SIMPLE_CLEAN_CLASS, Boolean.TRUE);
				return skin;
			}
			case SIMPLE_CLEAN_NO_HEADER : return new DefaultTS(SIMPLE_CLEAN_NO_HEADER_CLASS);
			case DEFAULT_NON_FIXED : return new DefaultTS(Boolean.TRUE);
			// DEFAULT and any constant not listed get a fixed layout with no table class.
			default : return new DefaultTS();
		}
		
	}

}
