/*
 * Builds a JSF card list: each row of a series bound to a model list expression shows a remove
 * link beside a caller-supplied item template, with an add button below the series. The instance
 * registers itself in ComponentRegistry under an accessor id, so EL expressions made with EL.get
 * call back onAdd and onRemove. Those forward to the listener with the series id and, for removal,
 * the clicked row index. The nested builder only fills fields, and its build() assembles the tree,
 * so model expression, template and text must be set first.
 */
package com.obviro.web.component.composite;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.web.component.builders.base.BaseBuilder;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SeriesBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.icesoft.faces.component.panelseries.PanelSeries;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class CardInputSeries implements ICustomComponent<UIComponent> {
	private static final String INDEX_PARAM = "rowIndex";
	private static final String CLS_CARDITEM = "cardItem";
	private static final String CLS_CARDITEM_L = "cardItemLeft";
	private static final String CLS_CARDITEM_R = "cardItemRight";

	String id;
	String accessor;
	ICardInputSeriesListener listener;
	String modelVE, addText;
	UIComponent itemTemplate;
	PanelSeries series;
	int maxHeight;

	CardInputSeries(String id, ICardInputSeriesListener listener) {
		this.id = id;
		// For id "cards" the accessor is "cards_cid"; it is the registry key that the add and
		// remove EL bindings resolve against.
		this.accessor = id + "_cid"; // component id
		this.listener = listener;
		ComponentRegistry.register(accessor, this);
	}

	@Override
	public UIComponent getComponent() {
		initSeries();

		String style = null;
		// A zero or negative height leaves style null, so the series gets no height limit; 300
		// yields max-height:300px, and %% prints a literal percent sign.
		if (maxHeight > 0) {
			style = String.format("overflow-y:auto; width:100%%; max-height:%dpx; height:100%%;", maxHeight);
		}
		PanelBuilder cBuilder = Component
				.panel()
				.style().widthPercent(100).end()
				.add(Component.panel().add(series).styleCSS(style))
				.add(Component.panel().styleClass(CLS_CARDITEM)
						.add(Component.button().imageButton(ButtonImageType.CIRCLE_PLUS, addText, false, EL.get(accessor, "onAdd"))
								.partialSubmit(false)));

		return cBuilder.build();
	}

	@SuppressWarnings("unused")
	public void onRemove(ActionEvent e) {
		// The value comes from the remove link's "#{varStatus.index}" param; a missing or
		// non-numeric value makes parseInt throw NumberFormatException.
		String rowIndex = FacesUtils.getRequestParameter(INDEX_PARAM);
		this.listener.onRemoveCardItem(id, Integer.parseInt(rowIndex));
	}

	@SuppressWarnings("unused")
	public void onAdd(ActionEvent e) {
		this.listener.onAddCardItem(id);
	}

	private void initSeries() {
		SeriesBuilder sBuilder = Component.series().id(this.id + "_series").partialSubmit(false)
				.ve("value", modelVE, List.class);
		PanelBuilder itemHead = Component
				.panel()
				.styleClass(CLS_CARDITEM_L)
				.add(Component
						.link().action(EL.get(accessor, "onRemove"))
						.param("rowIndex", "#{varStatus.index}")
						.partialSubmit(true)
						.add(Component
								.image()
								.imagePath("/images/actions/minus-circle.png")));
		// The same template component instance is placed in the single row panel, which the series
		// repeats for every list element.
		PanelBuilder itemBody = Component.panel().styleClass(CLS_CARDITEM_R).add(itemTemplate);

		sBuilder.add(Component.panel().styleClass(CLS_CARDITEM).add(itemHead).add(itemBody));

		// Resetting the row index to -1 leaves the series with no current row after construction.
		this.series = (PanelSeries) sBuilder.build();
		this.series.setRowIndex(-1);
	}

	public static class CardInputSeriesBuilder extends BaseBuilder<CardInputSeriesBuilder> {
		CardInputSeries reference;

		public CardInputSeriesBuilder(String id, ICardInputSeriesListener listener) {
			reference = new CardInputSeries(id, listener);
		}

		public CardInputSeriesBuilder modelVE(String modelVE) {
			this.reference.modelVE = modelVE;
			return this;
		}

		public CardInputSeriesBuilder addItemText(String addText) {
			this.reference.addText = addText;
			return this;
		}

		/**
		 * Each add call replaces the earlier template; only one is kept.
		 */
		public CardInputSeriesBuilder add(UIComponent itemTemplate) {
			this.reference.itemTemplate = itemTemplate;
			return this;
		}

		public CardInputSeriesBuilder scrollHeight(int heightPixels) {
			this.reference.maxHeight = heightPixels;
			return this;
		}

		public CardInputSeriesBuilder add(IBaseBuilder itemTemplate) {
			this.reference.itemTemplate = itemTemplate.build();
			return this;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends UIComponent> T build() {
			// Every build call rebuilds the series and the whole tree from the current fields.
			return (T) (this.reference.getComponent());
		}

	}
}
