/*
 * Builds a JSF edit form for a bean object from its layout definition. Each section becomes a
 * titled form, and each tab set becomes a tab panel whose tabs hold one or more columns of
 * attribute inputs. createFormView, which refresh also runs, rebuilds into the same retained
 * panels and clears the shared input cache. When the model has containment or associate info and
 * the form is contained, it also adds the containment view. TabMap records for each tab title
 * whether any of its attributes exists and is visible, and tabs read it through getTabMap by EL to
 * decide whether to render. onTabChange remembers the chosen tab so the next rebuild selects it
 * again.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.layout.ILayoutContainer;
import com.obviro.transport.layout.ILayoutSection;
import com.obviro.transport.layout.ILayoutTab;
import com.obviro.transport.layout.ILayoutTabSet;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.MapUtils;

public class BeanObjectTreeLayoutForm extends ABeanObjectTreeForm implements
		IBOTreeEditController<BeanTreeNode> {
	private static Log log4j = Logger.getLogger(BeanObjectTreeLayoutForm.class);
	
	/**
	 * Index of the last selected tab, set by onTabChange; while it is null, a rebuilt tab set
	 * keeps its default selection.
	 */
	Integer tabIndex;
	PanelBuilder root;
	UIComponent formPanel;
	/**
	 * Replaced for each TABSET container during a build, so with several tab sets only the last
	 * one's visibility map remains; it is null until a tab set has been built.
	 */
	TabMap tabRenderedMap;
	PanelTabSet tabsetComp;
	boolean isPopup, isContained;
	BeanObjectTreeLayoutForm(String id, BeanTreeNode myTreeNode,
			PanelStackBuilder stack, String accessor, BeanObject model,
			IBOTreeEditController<BeanTreeNode> controller, boolean isPopup,
			boolean isContained, boolean isNew,
			IBOTreeEditHandler<BeanTreeNode> editHandler, ContainmentInfo cInfo) {
		super(id, accessor, model, myTreeNode, stack, controller, isNew,
				editHandler, cInfo);
		this.isPopup = isPopup;
		this.isContained = isContained;
	}

	/**
	 * Factory for the non-popup case: isPopup is always passed as false, so forms made here never
	 * get the "editorFrm" class or the generated tab-set style class.
	 */
	public static BeanObjectTreeLayoutForm create(String id,
			BeanTreeNode myTreeNode, PanelStackBuilder stack, String accessor,
			BeanObject model, IBOTreeEditController<BeanTreeNode> controller,
			boolean isContained, boolean isNew,
			IBOTreeEditHandler<BeanTreeNode> editHandler, ContainmentInfo cInfo) {
		return new BeanObjectTreeLayoutForm(id, myTreeNode, stack, accessor,
				model, controller, false, isContained, isNew, editHandler,
				cInfo);
	}

	/**
	 * Bound as the tab change listener of every tab set through EL on the accessor, so the stored
	 * index survives the next createFormView.
	 */
	public void onTabChange(TabChangeEvent e) {
		tabIndex = e.getNewTabIndex();
		// Only editable models re-check errors, and the null check covers a change event arriving
		// before any tab set was built.
		if (!model.isReadOnly()) {
			if (tabRenderedMap != null) {
				PanelTabSet tabset = (PanelTabSet) e.getComponent();
				PanelTab tab = (PanelTab) tabset.getChildren().get(tabIndex);
				// Tabs are matched to their attribute lists by label, which is the tab title used
				// as the TabMap key.
				if (tabRenderedMap.attrs.containsKey(tab.getLabel())) {
					for (String attr : tabRenderedMap.attrs.get(tab.getLabel())) {
						if (model.hasAttribute(attr)) {
							processError(model.getAttribute(attr), null);
						}
					}
				}
			}
		}
	}

	protected void attributeErrorOnLayout(List<String> errorAttrs) {
	}

	protected boolean isExtendErrorHandling() {
		return false;
	}

	@Override
	protected void refresh() {
		createFormView();
	}

	protected UIComponent createFormView() {

		try {
			// formPanel and root are created once and emptied on later calls, so refreshes reuse
			// the same component instances.
			if (formPanel == null) {
				formPanel = Component.panel().retain().build();
			} else {
				formPanel.getChildren().clear();
			}

			if (root == null) {
				root = Component.panel().retain();
			} else {
				root.clear();
				// formCache is handed to every form by standardForm; clearing it together with
				// root drops inputs retained from the previous build.
				formCache.clear();
			}
			// Computed before the layout loop; at the end it decides whether the containment view
			// is added.
			boolean hasContainmentitems = MapUtils.isNotEmpty(model
					.getContainmentInfo())
					|| MapUtils.isNotEmpty(model.getAssociatesInfo());
			for (ILayoutContainer lc : model.getLayout().getContainers()) {
				switch (lc.getType()) {
				case SECTION:
					ILayoutSection section = ((ILayoutSection) lc
							.getAsType());
					// A section with no title gets the heading "General Details".
					root.add(populateAttributes(
							this.standardForm(section.getTitle() != null ? section
									.getTitle() : "General Details"),
							section.getAttributes(), null));
					break;
				case TABSET:
					ILayoutTabSet ts = ((ILayoutTabSet) lc.getAsType());
					// Only a popup form with a titled tab set gets a generated style class, built
					// from the tab-set title with the entity type and "_" as prefix.
					String styleClass = isPopup
							&& ts.getTitle() != null ? EntityFunctions
							.uniqueId().prefix(model.getEntityType() + "_")
							.apply(ts.getTitle()) : null;
					// The tab set is immediate when the model is read-only or the tab set is
					// flagged to bypass validation on change.
					TabSetBuilder tabset = Component
							.tabset()
							.immediate(
									model.isReadOnly()
											|| ts.isBypassValidationOnChange())
							.tabChangeListener(
									EL.get(accessor, "onTabChange"));
					if (tabIndex != null) {
						tabset.selected(tabIndex);
					}
					FormLayoutBuilder form;
					int attrs, perc, maxAttrs = 0;
					tabRenderedMap = new TabMap(ts, model);
					for (ILayoutTab t : ts.getTabs()) {
						// A column count of 0 puts all of the tab's attributes into one column
						// with no width setting.
						if (t.getColumnCount() == 0) {
							maxAttrs = Math.max(maxAttrs, t.getAttributes()
									.size());
							tabset.add(Component
									.tab()
									.label(t.getTitle())
									.ve("rendered",
											EL.map(EL.chain(accessor, "tabMap"),
													t.getTitle()), Boolean.class)
									.add(populateAttributes(
											standardForm(null),
											t.getAttributes(), null)));
						} else {
							form = standardForm(null);
							// Integer division gives each column an equal share; for example, 3
							// columns get 33 percent each.
							perc = 100 / t.getColumnCount();
							attrs = 0;
							for (Integer idx : t.getColumns()) {
								attrs += t.getAttributesForColumn(idx).size();
								populateAttributes(form,
										t.getAttributesForColumn(idx), perc);
							}
							// maxAttrs counts the attributes the layout names, including ones the
							// model lacks and populateAttributes skips.
							maxAttrs = Math.max(maxAttrs, attrs);
							tabset.add(Component
									.tab()
									.ve("rendered",
											EL.map(EL.chain(accessor, "tabMap"),
													t.getTitle()), Boolean.class)
									.label(t.getTitle()).add(form));
						}

					}
					tabsetComp = (PanelTabSet) tabset.build();
					PanelBuilder tabRoot = Component.panel().styleClass("clearfix")
							.add(tabsetComp);
					if (styleClass != null) {
						tabRoot.styleClass(styleClass);
					} else if (maxAttrs > 0 && maxAttrs < 16) {
						tabRoot.styleCSS(String.format("min-height:%dpx;",
								28 * maxAttrs + 25 + 20));
					}
					if (ts.getTitle() != null) {
						root.add(Component.panelSection().heading(ts.getTitle())
								.add(tabRoot));
					} else {
						root.add(tabRoot);
					}
					break;
				}
			}

			// A contained form with containment items builds the containment view first, adds root
			// without the 100 percent width and returns early.
			if (hasContainmentitems && this.isContained) {
				this.createFormContainmentView();
				formPanel.getChildren().add(root.build());
				return formPanel;
			}

		}catch (Throwable t) {
			t.printStackTrace();
		}

		formPanel
				.getChildren()
				.add(root.style().widthPercent(100).end()
						.build());
		return formPanel;
	}

	/**
	 * Exposed as a Map so that EL lookups of tabMap[title] resolve through TabMap.get.
	 */
	public Map<String, Boolean> getTabMap() {
		return tabRenderedMap;
	}

	/**
	 * Every form shares formCache through retainInputs, and popup forms get the "editorFrm" style
	 * class.
	 */
	private FormLayoutBuilder standardForm(String title) {
		return Component
				.formLayout()
				.hideHints(true)
				.styleClass(isPopup ? "editorFrm" : null)
				.retainInputs(this, formCache)
				.title(title);
	}

	/**
	 * Adds one column and silently skips attribute names the model does not have. It returns the
	 * same builder, so a multi-column tab can keep adding columns to one form.
	 */
	private FormLayoutBuilder populateAttributes(FormLayoutBuilder form,
			List<String> attributes, Integer columnWidthPercent) {
		FormLayoutBuilder.FormColumnBuilder col = form.column();
		if (columnWidthPercent != null) {
			col.widthPercent(columnWidthPercent);
		}
		IAttribute a;
		for (String attrname : attributes) {
			if (!model.hasAttribute(attrname))
				continue;
			a = model.getAttribute(attrname);
			createOrRefreshElements(a, col, null);
		}
		col.end();
		return form;
	}
	
	@Override
	public void onBeanObjectChange(BeanObject obj,
			Map<String, IAttribute> changedAttrs) {
		super.onBeanObjectChange(obj, changedAttrs);
	}

	/**
	 * EL-readable map from tab title to a rendered flag, computed from which of the tab's
	 * attributes the model has and shows.
	 */
	static class TabMap extends AbstractELMap<String, Boolean> {
		Map<String, Boolean> state = Maps.newHashMap();
		Map<String, List<String>> attrs;

		TabMap(ILayoutTabSet ts, BeanObject model) {
			initAttrs(ts);
			refresh(model);
		}

		/**
		 * A multi-column tab's columns are flattened in column order into one list. A tab that
		 * repeats an earlier title overwrites that entry.
		 */
		private void initAttrs(ILayoutTabSet ts) {
			attrs = Maps.newHashMap();
			List<String> ta;
			for (ILayoutTab t : ts.getTabs()) {
				if (t.getColumnCount() == 0) {
					attrs.put(t.getTitle(), t.getAttributes());
				} else {
					ta = Lists.newArrayList();
					for (Integer idx : t.getColumns()) {
						ta.addAll(t.getAttributesForColumn(idx));
					}
					attrs.put(t.getTitle(), ta);
				}

			}
		}

		@Override
		public Boolean get(Object key) {
			// Titles with no stored state yield true, so a tab renders unless refresh marked it
			// hidden.
			return state.containsKey(key) ? state.get(key) : true;
		}

		/**
		 * Example: a tab listing [a, b], where a is missing and b is invisible, counts down from 2
		 * to 0 and is stored as false. A null model leaves the state unchanged.
		 */
		void refresh(BeanObject model) {
			if (model != null) {
				int cc;
				for (String tab : attrs.keySet()) {
					cc = attrs.get(tab).size();
					for (String attribute : attrs.get(tab)) {
						if (!model.hasAttribute(attribute)
								|| !model.getAttribute(attribute).isVisible()) {
							cc--;
						}
					}
					state.put(tab, cc > 0);
				}
			}
		}
	}

	/**
	 * Stores the flag in the inherited field and forwards it to the controller, so both report the
	 * same state.
	 */
	public void setButtonsDisabled(boolean isButtonsDisabled) {
		this.isButtonsDisabled = isButtonsDisabled;
		controller.setButtonsDisabled(isButtonsDisabled);

	}

	public boolean isButtonsDisabled() {
		return isButtonsDisabled;
	}

	/**
	 * Containment editors live on the controller; this form only delegates both the getter and the
	 * setter.
	 */
	@Override
	public Map<String, IBOTreeEditHandler<BeanTreeNode>> getContainmentEditors() {
		return controller.getContainmentEditors();
	}

	@Override
	public void setContainmentEditors(
			Map<String, IBOTreeEditHandler<BeanTreeNode>> containmentEditors) {
		controller.setContainmentEditors(containmentEditors);
	}
}
