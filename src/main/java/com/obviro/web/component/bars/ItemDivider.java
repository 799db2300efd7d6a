package com.obviro.web.component.bars;

/**
 * A vertical divider between the items of a bar group; rendered by ItemDividerRenderer.
 */
public class ItemDivider extends BarGroup {

	/**
	 * The ItemDivider renderer draws the divider.
	 */
	public static final String RENDERER_TYPE = "com.obviro.faces.bars.ItemDivider";

	public ItemDivider() {
		super(Type.DIVIDER);
		// Set after super(...), so this is the renderer type in effect.
		setRendererType(RENDERER_TYPE);
	}
}
