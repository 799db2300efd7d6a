/*
 * Shows the children of a menu container in a table, filters them by text typed into a find box,
 * and runs the chosen item's action. The constructor registers the instance under CONTROLLER so
 * that the EL bindings built in getBody ("model", "findChanged", "executeAction", "selected",
 * "cancelAction") resolve to it. The constructor also sorts the list from container.getChildren()
 * by label. findChanged only stores the search text, and getModel derives the shown list from it.
 * rowSelectionChange maps a row index back into that same list. executeAction looks up an executor
 * by the selected item's factory id, wires in the handler and view source, and invokes the item's
 * action through an EL action listener before closing.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.AbstractPopupPanel;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.menu.BaseMenuDescriptor;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.config.manager.menu.MenuContainerDescriptor;
import com.obviro.nvcore.config.manager.menu.MenuItemDescriptor;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.menubar.MenuItem;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.MethodExpressionActionListener;
import javax.faces.event.ValueChangeEvent;

public class MaxItemMenuPopup<T> extends AbstractPopupPanel implements RowSelectionListener {

	private static final long serialVersionUID = 3568984690376847070L;
	public static final String CONTROLLER = "MenuPS";

	MenuContainerDescriptor container;
	String searchText;
	List<BaseMenuDescriptor<?>> results;
	BaseMenuDescriptor<?> selected;
	IDataSourceHandler<T> handler;
	IPCViewSource<T, PanelPopup> vs;

	public MaxItemMenuPopup(MenuContainerDescriptor container, IDataSourceHandler<T> handler,
	    IPCViewSource<T, PanelPopup> vs) {
		this.container = container;
		this.handler = handler;
		this.vs = vs;
		// Registering under the fixed name CONTROLLER is what lets every EL expression in getBody
		// reach this instance.
		ComponentRegistry.register(CONTROLLER, this);
		// Sorting here, once, makes the unfiltered model returned by getModel alphabetical by
		// label.
		sortItems(container.getChildren());
	}

	@Override
	public String getTitle() {
		return container.getLabel();
	}

	@Override
	public String getIcon() {
		return container.getIcon();
	}

	private <U extends BaseMenuDescriptor<?>> void sortItems(List<U> toSort) {
		Collections.sort(toSort, new AlphaMenuComparator<U>());
	}

	@Override
	public UIComponent getBody() {
		return Component
		    .panel()
		    .add(
		        Component
		            .panel()
		            .size(400, 230)
		            .hoverHighlightStyle()
		            .add(Component.text().h4().value("Action to execute:"))
		            .add(
		                Component
		                    .panel()
		                    .size(400, 180)
		                    .style()
		                    .padding(Corner.TOP, 5)
		                    .end()
		                    .add(
		                        Component.table()
		                            .bean("mptbl")
		                            .style(SkinType.SIMPLE_CLEAN_NO_HEADER)
		                            .scrollable(175)
		                            .rowSelectListener(this)
		                            .column("icon", "Name", UserColumnFunctions.iconWithText(null, "icon", "label"), 230)
		                            .modelEL(EL.get(CONTROLLER, "model")))

		                    .add(
		                        Component
		                            .panel()
		                            .style()
		                            .widthPercent(100)
		                            .floating(FloatType.LEFT)
		                            .end()

		                            .add(Component.label().value("Find: ").forComponent("asFind"))
		                            .add(Component.inputText("asFind").onChange(EL.get(CONTROLLER, "findChanged"))
		                                .onChangeType(true)))))
		    .add(Component
		        .buttonGroup()
		        .addButton(
		            Component.button(ButtonType.EXECUTE)
		                .actionListener(EL.get(CONTROLLER, "executeAction"))
		                .ve("disabled", EL.not(CONTROLLER, "selected"), Boolean.class))
		        .addButton(Component.button(ButtonType.CANCEL).actionListener(EL.get(CONTROLLER, "cancelAction"))))
		    .build();
	}

	/**
	 * The table sees the new filter only when getModel is next evaluated. A null value clears the
	 * filter, because getModel treats null and empty text alike.
	 */
	public void findChanged(ValueChangeEvent e) {
		searchText = e.getNewValue() == null ? null : String.valueOf(e.getNewValue());
	}

	/**
	 * Backs the negated "selected" binding that keeps the Execute button disabled until a row is
	 * selected.
	 */
	public boolean isSelected() {
		return selected != null;
	}

	public void executeAction(ActionEvent e) {
		try {
			// The context path is the factory id with "MA" appended, so factory id "copy" gives
			// "copyMA". The executor is registered under that name so the EL built from the item's
			// action resolves to it.
			String cp = String.format("%sMA", selected.getFactoryId());
			@SuppressWarnings("unchecked")
			IMenuActionExecutor<T, PanelPopup> executor = (IMenuActionExecutor<T, PanelPopup>) ComponentRegistry
			    .register(
			        cp,
			        Factory.getNamedInstance(IMenuActionExecutor.class, selected.getFactoryId()));
			executor.setDataSourceHandler(handler);
			executor.setViewSource(vs);
			executor.setContextPath(cp);
			// The selection is cast to MenuItemDescriptor because only that type supplies
			// getAction. Any other descriptor type throws, and the exception ends in the catch
			// below.
			MethodExpressionActionListener l = ContextUtil.createActionListener(
			    EL.get(cp, ((MenuItemDescriptor) selected).getAction()),
			    ActionEvent.class);
			// The action receives an event whose source is a new MenuItem built from the selected
			// descriptor's id.
			l.processAction(new ActionEvent(new MenuItem(selected.getId())));
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		this.close();
	}

	public void cancelAction(ActionEvent e) {
		this.close();
	}

	@Override
	public IPopupStyle getStyle() {
		return PopupStyle.DEFAULT;
	}

	@Override
	public String getId() {
		return "mpselector";
	}

	/**
	 * With non-empty text, the reused results list is cleared and refilled with the children whose
	 * label contains the text, ignoring case, and is then sorted. For example, "ex" keeps "Export"
	 * and "Next". With no text, the children list itself is returned.
	 */
	public List<BaseMenuDescriptor<?>> getModel() {
		if (searchText != null && !searchText.isEmpty()) {
			if (results == null) {
				results = Lists.newArrayList();
			}
			else {
				results.clear();
			}
			for (BaseMenuDescriptor<?> bd : this.container.getChildren()) {
				if (bd.getLabel().toLowerCase().contains(searchText.toLowerCase())) {
					results.add(bd);
				}
			}
			sortItems(results);
			return results;
		}
		return container.getChildren();
	}

	@Override
	public void rowSelectionChange(SelectionEvent e) {
		// The row index is resolved against results only while a filter is active and matched
		// something. Otherwise it is resolved against the full children list. A filter with no
		// matches therefore indexes the children, while getModel shows an empty table.
		if (e.isRowSelected()) {
			if (searchText != null && !searchText.isEmpty() && results != null && !results.isEmpty())
				selected = results.get(e.getSelectedRow());
			else
				selected = container.getChildren().get(e.getSelectedRow());
		}
		else {
			selected = null;
		}
	}

	/**
	 * Orders descriptors by their label, which is the value handed to AlphaComparator.
	 */
	static class AlphaMenuComparator<U extends BaseMenuDescriptor<?>> extends AlphaComparator<U> {
		@Override
		protected String getValue(U obj) {
			return obj.getLabel();
		}
	}

}
