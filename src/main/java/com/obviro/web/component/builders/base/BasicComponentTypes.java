package com.obviro.web.component.builders.base;

/**
 * This object is for reference tracking ONLY.
 */
public enum BasicComponentTypes
{
	FORM, RADIO;
}
