/*
 * Collects panel settings through chained setters and turns them into an HtmlPanelGroup in build.
 * build first applies style, style class and popup menu, then takes one of two branches: a loading
 * panel gets a loadingPanel class and optional centered text, while a normal panel gets border,
 * background, effect, visibility and id. Tooltip, context value, popup header and drag or drop
 * settings then apply in both branches, and value expressions and children come last. Drag and
 * drop share the single dragOptions field, so whichever of draggable or dropTarget is called later
 * wins.
 */
package com.obviro.web.component.builders.core;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.el.ValueExpressionHolder;
import com.obviro.web.component.builders.base.AbstractBuilder;
import com.obviro.web.component.builders.base.BuilderUtil;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.IWebColor;
import com.obviro.web.component.style.domain.ValueType;
import com.obviro.web.component.util.ContextUtil;
import com.icesoft.faces.component.dragdrop.DragEvent;
import com.icesoft.faces.context.effects.Effect;

import java.util.ArrayList;

import javax.faces.component.UIComponent;

/**
 * 面板构造器
 * 
 */
public class PanelBuilder extends AbstractBuilder<PanelBuilder, HtmlPanelGroup> {
	private static final String OVERLAY = "aui-overlay-content aui-overlaycontext-content aui-overlaycontextpanel-content aui-tooltip-content aui-widget-stdmod aui-state-default";

	/**
	 * One event list used for both the drag mask and the drop mask of a draggable panel.
	 */
	private static final String DRAG_MASK = "dragging,drag_cancel,hover_start,hover_end";

	private static final String AUTO_MARGIN = "margin-left:auto; margin-right:auto;";

	static final String INLINE_BLOCK = "inBlock";

	// html panel attributes

	Border border;

	Effect effect;

	IWebColor backgroundColor;

	Object contextValue;

	String loadingText;

	String menuPopup;

	String tooltipId;

	boolean hoverHighlight;

	boolean loading;

	/**
	 * Unboxed from Boolean.TRUE, so panels are visible unless visible(false) is called; build
	 * applies it only in the non-loading branch.
	 */
	boolean visible = Boolean.TRUE;

	String sudoPopupTitle;

	/**
	 * Holds either draggable or drop-target settings; each draggable or dropTarget call replaces
	 * the previous object.
	 */
	DragOptions dragOptions;

	public PanelBuilder effect(Effect effect) {
		this.effect = effect;
		return this;
	}

	public PanelBuilder autoMargin() {
		// Appends the left and right auto margins after any inline style set earlier, which
		// centers the panel horizontally.
		if (style != null)
			style = style.concat(AUTO_MARGIN);
		else
			style = AUTO_MARGIN;
		return this;
	}

	public PanelBuilder autoPanelWidth() {
		// A space is added only when a class already exists, so "a" becomes "a autoPanelWidth" and
		// null becomes "autoPanelWidth".
		if (styleClass != null)
			styleClass = styleClass.concat(" autoPanelWidth");
		else
			styleClass = "autoPanelWidth";
		return this;
	}

	public PanelBuilder draggable(String dragListener) {
		return draggable(dragListener, null);
	}

	public PanelBuilder draggable(String dragListener, Object dragValue) {
		// dragValue may be null; build passes it to the panel unchanged.
		this.dragOptions = new DragOptions(Boolean.TRUE, dragListener,
				dragValue);
		return this;
	}

	public PanelBuilder dropTarget() {
		return dropTarget(null, Boolean.FALSE);
	}

	/**
	 * 
	 * @param highlightOnHover
	 *            为 true 时拖动悬停使用 dragHighlight 样式
	 */
	public PanelBuilder dropTarget(boolean highlightOnHover) {
		return dropTarget(null, highlightOnHover);
	}

	public PanelBuilder dropTarget(Object dropValue, boolean highlightOnHover) {
		// The listener slot is reused for the hover class: "dragHighlight" when highlighting is
		// requested, otherwise null, so no hover class is set.
		this.dragOptions = new DragOptions(Boolean.FALSE,
				highlightOnHover ? "dragHighlight" : null, dropValue);
		return this;
	}

	/**
	 * 启用悬停高亮样式（highlightPanel）。
	 * 
	 * @return
	 */
	public PanelBuilder hoverHighlightStyle() {
		this.hoverHighlight = true;
		// Assigns rather than appends, so classes set earlier, such as autoPanelWidth, are
		// replaced.
		styleClass = "highlightPanel";
		return this;
	}

	public PanelBuilder hoverHighlightStyle(boolean isEnabled) {
		// With false nothing changes, so a highlight turned on earlier stays on.
		if (isEnabled)
			hoverHighlightStyle();
		return this;
	}

	public PanelBuilder overlayStyle() {
		styleClass = OVERLAY;
		// Besides the overlay classes, zeroes padding through the style builder.
		style().padding(new int[] { 0 }).end();
		return this;
	}

	public PanelBuilder inlineBlock() {
		styleClass = INLINE_BLOCK;
		return this;
	}

	public PanelBuilder overlayPopupStyleBody() {
		styleClass = "icePnlPop overlayPopupStyle " + OVERLAY;
		return this;
	}

	public PanelBuilder overlayPopupStyleHeader(String headerTitle) {
		// Only recorded here; build turns it into header classes and a text child.
		sudoPopupTitle = headerTitle;
		return this;
	}

	/**
	 * 设置面板工具提示及上下文值。
	 * 
	 * @param tooltipId
	 * @param contextValue
	 * @return
	 */
	public PanelBuilder tooltip(String tooltipId, String contextValue) {
		this.tooltipId = tooltipId;
		this.contextValue = contextValue;
		return this;
	}

	/**
	 * 设置面板上下文值。
	 * 
	 * @param contextValue
	 * @return
	 */
	public PanelBuilder contextValue(String contextValue) {
		this.contextValue = contextValue;
		return this;
	}

	public PanelBuilder childrenVE(String attribute, String expression,
			Class<?> valueType) {
		if (childrenVE == null)
			childrenVE = new ArrayList<ValueExpressionHolder>();
		// The list is created on first use, so a builder with no child expressions keeps
		// childrenVE null.
		childrenVE.add(new ValueExpressionHolder(attribute, expression,
				(Class<?>) valueType));
		return this;
	}

	/**
	 * @param menuPopup
	 *            弹出菜单
	 * @return
	 */
	public PanelBuilder menuPopup(String menuPopup) {
		this.menuPopup = menuPopup;
		return this;
	}

	public PanelBuilder visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public PanelBuilder background(IWebColor backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public PanelBuilder border(Border border) {
		this.border = border;
		return this;
	}

	public PanelBuilder size(int width, int height) {
		getStyleBuilder().size(width, height);
		return this;
	}

	public PanelBuilder sizePercent(int width, int height) {
		getStyleBuilder().size(width, height, ValueType.PERCENT);
		return this;
	}

	public PanelBuilder loadingPanel() {
		loading = true;
		return this;
	}

	public PanelBuilder loadingPanel(String loadingText) {
		this.loadingText = loadingText;
		loading = true;
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends UIComponent> T build() {
		HtmlPanelGroup panel = create(new HtmlPanelGroup());
		// The style is always assigned; the style class and popup menu are assigned only when they
		// are set.
		panel.setStyle(getStyle());
		if (styleClass != null)
			panel.setStyleClass(styleClass);
		if (menuPopup != null)
			panel.setMenuPopup(menuPopup);

		// The loading branch skips border, background, effect, visibility and id entirely.
		if (loading) {
			// Appended rather than assigned so a class set just above is kept.
			panel.setStyleClass(BuilderUtil.appendStyleClass(
					panel.getStyleClass(), "loadingPanel"));

			if (loadingText != null) {
				// A centered wrapper holds an inner panel with a top padding of 14 around a label
				// that shows the text.
				HtmlPanelGroup loadingPanel = new HtmlPanelGroup();
				loadingPanel.setStyle("text-align:center; margin-left:auto;"
						+ "margin-right:auto;");
				loadingPanel.getChildren()
						.add(Component.panel()
								.style()
								.padding(Corner.TOP, 14)
								.end()
								.add(Component.label().value(loadingText)
										.<UIComponent>build()).<UIComponent> build());
				panel.getChildren().add(loadingPanel);
			}
		} else {
			if (border != null) {
				// Border and background declarations go after the style already on the panel.
				panel.setStyle(BuilderUtil.appendStyle(panel.getStyle(),
						border.asStyle()));
			}

			if (backgroundColor != null) {
				panel.setStyle(BuilderUtil.appendStyle(panel.getStyle(),
						backgroundColor.toStyleBGColor()));
			}
			if (effect != null) {
				panel.setEffect(effect);
			}
			panel.setVisible(visible);
			if (id != null)
				panel.setId(id);

		}
		if (tooltipId != null) {
			panel.setPanelTooltip(tooltipId);
		}

		if (contextValue != null) {
			panel.setContextValue(contextValue);
		}

		if (this.sudoPopupTitle != null) {
			// Replaces any class set above, including loadingPanel or highlightPanel, with the
			// popup header classes.
			panel.setStyleClass("icePnlPopHdr Hdr corePopupHdr");
			// The title becomes a text child with a 6px left margin and a 200% line height.
			panel.getChildren()
					.add(text().value(this.sudoPopupTitle)
							.styleCSS("margin-left:6px; line-height:200%;")
							.build());
		}

		if (this.dragOptions != null) {
			if (this.dragOptions.isDraggable) {
				// A draggable panel binds its listener as a method taking a DragEvent, and uses
				// the same mask list for drag and drop plus the dragGhost option.
				panel.setDraggable("true");

				if (this.dragOptions.dragListenerOrHover != null) {
					panel.setDragListener(ContextUtil.createMethodBinding(
							this.dragOptions.dragListenerOrHover,
							DragEvent.class));
				}
				panel.setDragValue(this.dragOptions.value);
				panel.setDragMask(DRAG_MASK);
				panel.setDropMask(DRAG_MASK);
				panel.setDragOptions("dragGhost");
			} else {
				// A drop target sets its drop value and hover class, and both may be null.
				panel.setDropTarget("true");
				panel.setDropValue(this.dragOptions.value);
				panel.setHoverclass(this.dragOptions.dragListenerOrHover);
			}
		}

		// Value expressions and children are applied after every attribute above.
		setValueExpressions(panel);
		buildChildren(panel);

		return (T) panel;
	}

	/**
	 * In a draggable entry dragListenerOrHover is a listener expression, and in a drop-target
	 * entry it is a CSS hover class.
	 */
	static class DragOptions {
		boolean isDraggable;

		String dragListenerOrHover;

		Object value;

		DragOptions(boolean isDraggable, String dragListenerOrHover, Object value) {
			this.isDraggable = isDraggable;
			this.value = value;
			this.dragListenerOrHover = dragListenerOrHover;
		}
	}
}
