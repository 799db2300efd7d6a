/*
 * Shared constants for the discovery wizard: sizes for the wizard and its step area, integer codes
 * for each address type and fixed status texts for credential tests.
 */
package com.obviro.netview.app.discovery.wizard;

/**
 * The Discovery profile constants.
 */
public interface IDiscoveryDefs {

	/**
	 * The step area is 12 smaller in width and 115 smaller in height than the wizard.
	 */
	public static final int WIZARD_HEIGHT = 620;
	public static final int WIZARD_WIDTH  = 850;

	public static final int  WIZARD_STEP_HEIGHT = 505;
	public static final int  WIZARD_STEP_WIDTH  = 838;

	// Address Types

	public static final int ADDRESS_TYPE_IP_ADDRESS_RANGE = 0;
	/**
	 * With the range code 0 above, the codes run from 0 to 11 with no gaps and no repeats.
	 */
	public static final int ADDRESS_TYPE_SUBNET           = 1;
	public static final int ADDRESS_TYPE_CIDR_ADDRESS     = 2;
	public static final int ADDRESS_TYPE_IP_ADDRESS       = 3;
	public static final int ADDRESS_TYPE_HOSTNAME         = 4;
	public static final int ADDRESS_TYPE_DNS_FILE         = 5;
	public static final int ADDRESS_TYPE_WINHOST_FILE     = 6;
	public static final int ADDRESS_TYPE_IPLIST_FILE      = 7;
	public static final int ADDRESS_TYPE_MULTICAST        = 8;
	public static final int ADDRESS_TYPE_BROADCAST = 9;
	public static final int ADDRESS_TYPE_IP_SET           = 10;
	public static final int ADDRESS_TYPE_IPV6             = 11;
	
	public static final String AUTH_NOT_SUPPORTED = "Credential testing not supported for device";
	public static final String AUTH_NOT_TESTED    = "Not Tested - Device Not Identified";
	public static final String AUTH_TYPE_ALREADY_TESTED = "Credential Type already tested";
	public static final String AUTH_SUCCESS = "Success";
}
