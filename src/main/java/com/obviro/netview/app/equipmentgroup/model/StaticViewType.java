/*
 * Three view modes, NONE, COMMON_TYPE and VENDOR, carrying no extra data.
 */
package com.obviro.netview.app.equipmentgroup.model;

public enum StaticViewType {
	NONE,COMMON_TYPE,VENDOR
}
