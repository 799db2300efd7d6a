/*
 * Holds shared inline CSS declarations, each ending in a semicolon so that several can be joined
 * into one style attribute.
 */
package com.obviro.netview.ui.component.defs;

public interface CSSInline {

	public static final String DISPLAY_INLINE = "display: inline;";
	public static final String DISPLAY_INLINE_BLOCK = "display: inline-block;";
	public static final String MARGIN_LR_AUTO = "margin-right:auto; margin-left:auto;";
	public static final String CURSOR_DEFAULT = "cursor:default;";
}
