/*
 * Holds the keys shared by the printer registry classes: the entity type key, two snapin IDs and
 * the attribute names used for columns, tooltips and snapin fields. Loader, PRTColumnFunctions,
 * RIColumn and RISnapinPanels implement this interface so they can use the constants without
 * qualification. Fields of an interface are implicitly public, static and final. Two arrays group
 * the tray status keys and the toner keys. A third array gives the chart colour for each toner key
 * by position.
 */
package com.obviro.netview.registry.et.RC_Printer;

import com.obviro.web.component.style.WebColor;

/**
 * Printer specific static definitions
 */
public interface IPrinterDefs {
    /**
     * RISnapinPanels passes these IDs to NVPSnapConfig.create.
     */
    static final String DETAILS_SNAP_ID = "Prt_Details";
    static final String PROPERTIES_SNAP_ID = "Prt_Properties";
	
	//Printer constants
	static final String PRINTER_CT						 	= "RC_Printer";
    /**
     * Many keys carry a DDPrinter_ prefix, while location and contact reuse RedCell.Config keys.
     */
    static final String PRT_ATTR_MODEL      			   	= "DDPrinter_Model";
    static final String PRT_ATTR_NAME                      	= "DDPrinter_Name";
    static final String PRT_ATTR_IPADDRESS               	= "DDPrinter_IPAddress";
    static final String PRT_ATTR_HEALTHSTATUS             	= "DDPrinter_HealthStatus";
    static final String PRT_ATTR_LOCATION
                           = "RedCell.Config.Location_LocationID";
    /**
     * TONERSUM and PAPERSUM are the keys of the computed Toner and Paper Tray columns in RIColumn.
     * Their cells are drawn by PRTColumnFunctions from the per-colour and per-tray keys below, not
     * from these keys.
     */
    static final String PRT_ATTR_TONERSUM
    					   = "DDPrtTonerD_TonerSummary-";
    static final String PRT_ATTR_PAPERSUM
    					   = "DDPrtPTrayD_PaperSummary-";
    static final String PRT_ATTR_LASTPRINT	     		 	= "DDPrinter_LastPrintActivity";
    static final String PRT_ATTR_LASTCONFIG             	= "DDPrinter_LastConfigChange";
    static final String PRT_ATTR_NEXTSERVICE              	= "DDPrinter_NextServiceDate";
    static final String PRT_ATTR_CONTACT                 	= "RedCell.Config.Contact_ContactID";
    static final String PRT_ATTR_ASSETTAG               	= "DDPrinter_AssetTagNumber";
    static final String PRT_ATTR_SERIAL                   	= "DDPrinter_SerialNumber";
    static final String PRT_ATTR_MACADDRESS            		= "DDPrinter_MACAddress";
    static final String PRT_ATTR_HOSTNAME               	= "DDPrinter_PrinterHostname";
    static final String PRT_ATTR_GATEWAY                 	= "DDPrinter_GatewayAddress";
    /**
     * Polling status appears both as a list column and as the last field of the Details snapin.
     */
    static final String PRT_ATTR_POLLING	     				= "DDPrtD_PollingStatus";
    static final String PRT_ATTR_FRONTDISPLAY               = "DDPrinter_FrontPanelDisplay";
    static final String PRT_ATTR_FRONTALERT                 = "DDPrinter_FrontPanelAlert";
    static final String PRT_ATTR_SERVICETAG	         	= "DDPrinter_ServiceTagNumber";
    static final String PRT_ATTR_FIRMWARE	         		= "DDPrinter_FirmwareVersion";
    static final String PRT_ATTR_TEMPLATEID				= "DDPrinter_TemplateId";
    static final String PRT_ATTR_SYSOBJID  				= "DDPrinter_SysObjectID";
	
    
    /**
     * The suffixes K, C, M, Y pick the colour. PRTColumnFunctions also tests magenta alone to
     * decide whether a row shows four colour bars or one black bar.
     */
    static final String PRT_ATTR_BLACKTONERPERLIFE          = "DDPrtTonerD_PerLife-K";
    static final String PRT_ATTR_CYANTONERPERLIFE           = "DDPrtTonerD_PerLife-C";
    static final String PRT_ATTR_MAGENTATONERPERLIFE        = "DDPrtTonerD_PerLife-M";
    static final String PRT_ATTR_YELLOWTONERPERLIFE         = "DDPrtTonerD_PerLife-Y";
    
    
    /**
     * AUTO and MPF are registered as column dependencies in RIColumn but are absent from
     * PAPER_STATUS, so the Paper Tray column draws only trays 1 to 10.
     */
    static final String PRT_ATTR_PAPERSTATUS_AUTO			= "DDPrtPTrayD_Status-AUTO";
    static final String PRT_ATTR_PAPERSTATUS_MPF			= "DDPrtPTrayD_Status-MPF";
    static final String PRT_ATTR_PAPERSTATUS_1			= "DDPrtPTrayD_Status-PT01";
    static final String PRT_ATTR_PAPERSTATUS_2			= "DDPrtPTrayD_Status-PT02";
    static final String PRT_ATTR_PAPERSTATUS_3			= "DDPrtPTrayD_Status-PT03";
    static final String PRT_ATTR_PAPERSTATUS_4			= "DDPrtPTrayD_Status-PT04";
    static final String PRT_ATTR_PAPERSTATUS_5			= "DDPrtPTrayD_Status-PT05";
    static final String PRT_ATTR_PAPERSTATUS_6			= "DDPrtPTrayD_Status-PT06";
    static final String PRT_ATTR_PAPERSTATUS_7			= "DDPrtPTrayD_Status-PT07";
    static final String PRT_ATTR_PAPERSTATUS_8			= "DDPrtPTrayD_Status-PT08";
    static final String PRT_ATTR_PAPERSTATUS_9			= "DDPrtPTrayD_Status-PT09";
    static final String PRT_ATTR_PAPERSTATUS_10			= "DDPrtPTrayD_Status-PT10";
    /**
     * Order sets the labels: PaperTrayFunction numbers boxes by position, 1 for PT01 up to 10 for
     * PT10.
     */
    static final String[] PAPER_STATUS				 = new String[]{PRT_ATTR_PAPERSTATUS_1, PRT_ATTR_PAPERSTATUS_2, 
    															    PRT_ATTR_PAPERSTATUS_3, PRT_ATTR_PAPERSTATUS_4,
    															    PRT_ATTR_PAPERSTATUS_5, PRT_ATTR_PAPERSTATUS_6,
    															    PRT_ATTR_PAPERSTATUS_7, PRT_ATTR_PAPERSTATUS_8,
    															    PRT_ATTR_PAPERSTATUS_9, PRT_ATTR_PAPERSTATUS_10};
    /**
     * The order is cyan, yellow, magenta, black, not declaration order. PRTColumnFunctions pairs
     * this array with TONER_CYMK_COLORS index by index, so both must be kept in the same order and
     * length.
     */
    static final String[] TONER_CYMK				    	= new String[]{PRT_ATTR_CYANTONERPERLIFE, PRT_ATTR_YELLOWTONERPERLIFE, 
    																   PRT_ATTR_MAGENTATONERPERLIFE, PRT_ATTR_BLACKTONERPERLIFE};
    /**
     * Entry i colours the chart for TONER_CYMK[i]; reordering one array without the other
     * mislabels the bars.
     */
    static final WebColor[] TONER_CYMK_COLORS			= new WebColor[]{WebColor.CYAN, WebColor.YELLOW, WebColor.MAGENTA, WebColor.BLACK};
  
}
