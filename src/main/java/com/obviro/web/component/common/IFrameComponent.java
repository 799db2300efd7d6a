/*
 * Getters an inline frame component exposes: URL, size, border and scrolling switches.
 */
package com.obviro.web.component.common;

public interface IFrameComponent {
	public String getURL();

	public String getWidth();

	public String getHeight();

	public boolean isFrameBorderEnabled();

	public boolean isScrollingEnabled();
}
