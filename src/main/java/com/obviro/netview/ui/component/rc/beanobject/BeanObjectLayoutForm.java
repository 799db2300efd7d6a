/*
 * Builds a JSF view of a bean object from its layout: each section becomes a form and each tabset
 * a tab panel. In wizard mode, each section and each tab whose column count is zero becomes one
 * step; steps are shown one at a time beside a list of step titles. The built components bind back
 * to this object through EL on the accessor: tabMap decides which tabs render, and wizPanelVis,
 * wizPnlStyle and wizTxtStyle follow the current step. When the bean has contained or associated
 * types and the form is contained, the layout is placed in a General tab followed by one editor
 * tab per type. createFormView must run first, because it creates tabRenderedMap and tabsetComp,
 * which tab error and visibility handling read.
 */
package com.obviro.netview.ui.component.rc.beanobject;

import com.obviro.netview.common.AbstractELMap;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.layout.ILayoutContainer;
import com.obviro.transport.layout.ILayoutSection;
import com.obviro.transport.layout.ILayoutTab;
import com.obviro.transport.layout.ILayoutTabSet;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SplitPanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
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

public class BeanObjectLayoutForm extends ABeanObjectForm implements IBOEditController {
	
	private static final String PNL_STYLE_SELECTED = "wiz-pnl-select";

	private static final String PNL_STYLE_DISABLED = "wiz-pnl-disable";

	private static final String TXT_STYLE_SELECTED = "wiz-text-select";

	private static final String TXT_STYLE_DISABLED = "wiz-text-disable";
	
	/**
	 * Selected tab index, null until the first tab change; createFormView reapplies it so a
	 * rebuild keeps the user on the same tab.
	 */
	Integer tabIndex;
	PanelBuilder root;
	/**
	 * Visibility and attribute lists of the tabset built last, keyed by tab title; exposed to EL
	 * as tabMap.
	 */
	TabMap tabRenderedMap;
	/**
	 * Tab panel component of the tabset built last; if the layout has several tabsets, error
	 * marking reaches only this one.
	 */
	PanelTabSet tabsetComp;
	boolean isPopup;
	// used for mulitple containment items in view/edit mode.
	protected List<IBOEditHandler> containmentEditors;
	protected boolean isButtonsDisabled;
	boolean isContained;
	boolean isWizard;
	/**
	 * Wizard step shown now, from 0 up to wizardPanelSize - 1.
	 */
	private int wizardPanelIndex = 0;
	private int wizardPanelSize = 0;

	BeanObjectLayoutForm(String accessor, BeanObject model, boolean isPopup, boolean isContained) {
		super(accessor, model);
		this.isPopup = isPopup;
		this.isContained = isContained;
	}
	
	BeanObjectLayoutForm(String accessor, BeanObject model, boolean isPopup, boolean isContained, boolean isWizard) {
		super(accessor, model);
		this.isPopup = isPopup;
		this.isContained = isContained;
		this.isWizard = isWizard;
	}
	
	public static BeanObjectLayoutForm create(String accessor, BeanObject model, boolean isContained)	{
		return new BeanObjectLayoutForm(accessor, model, false, isContained);
	}
	
	public static BeanObjectLayoutForm create(String accessor, BeanObject model, boolean isPopup, boolean isContained)	{
		return new BeanObjectLayoutForm(accessor, model, isPopup, isContained);
	}
	
	public static BeanObjectLayoutForm create(String accessor, BeanObject model, boolean isPopup, boolean isContained, boolean isWizard)	{
		return new BeanObjectLayoutForm(accessor, model, isPopup, isContained, isWizard);
	}
	
	/**
	 * Stores the new index, then, when the bean is editable, runs error processing again for every
	 * attribute on the newly shown tab. The tab is found by label, which must equal its layout
	 * title to match tabRenderedMap.
	 */
	public void onTabChange(TabChangeEvent e) {
		this.tabIndex = e.getNewTabIndex();		
		if (!model.isReadOnly() && tabRenderedMap!= null) {
			PanelTabSet tabset = (PanelTabSet) e.getComponent();
			PanelTab tab = (PanelTab) tabset.getChildren().get(tabIndex);
			if (tabRenderedMap.attrs.containsKey(tab.getLabel())) {
				for (String attr: tabRenderedMap.attrs.get(tab.getLabel())) {
					if (model.hasAttribute(attr)) {
						processError(model.getAttribute(attr), null);
					}					
				}
			}
		}
	}

	/**
	 * Called from super to handle error tab indicators
	 */
	protected void attributeErrorOnLayout(List<String> errorAttrs) {
		// Holds each tab title that has at least one failing attribute; once a title is marked,
		// later attributes skip it.
		Map<String, Boolean> tabStates = Maps.newHashMap();
		for (String errorAttr: errorAttrs) {
			for (String tabTitle: tabRenderedMap.attrs.keySet()) {					
				if (tabStates.containsKey(tabTitle)) { continue; }
				if (tabRenderedMap.attrs.get(tabTitle).contains(errorAttr)) {
					tabStates.put(tabTitle, true);
				}
			}
		}
		// Sets or clears the error flag on every tab, so a tab with no failing attribute left
		// loses its flag.
		for(UIComponent tc: tabsetComp.getChildren()) {
			((PanelTab)tc).setError(tabStates.containsKey(((PanelTab)tc).getLabel()));
		}
	}

	@Override
	protected boolean isExtendErrorHandling() {
		// True only after a non-wizard tabset was built, which is when tab error marking has a
		// component to work on.
		return (tabsetComp != null) ? true : false;
	}
	
	protected void refresh() {
		createFormView();
	}

	/**
	 * Rebuilds the whole view into the kept root panel. Wizard steps are numbered in layout order
	 * over sections and plain tabs together, so step n binds to wizPanelVis[n] and wizPnlStyle[n].
	 */
	protected UIComponent createFormView() {
		PanelBuilder sidePanel = null;
		try {
						
			// The root panel is kept across calls, so a rebuild clears it and the input cache in
			// place instead of creating a new one.
			if (root == null) {
				if (isWizard)
					root = Component.panel().styleCSS("min-height:230px")
							.retain();
				else
					root = Component.panel().retain();
			} else {
				root.clear();
				formCache.clear();
			}

			boolean hasContainmentitems = (MapUtils.isNotEmpty(model
					.getContainmentInfo()) || MapUtils.isNotEmpty(model
					.getAssociatesInfo()));

			// In wizard mode, the side panel collects one title entry per step, keyed by the same
			// index as the step body.
			if (isWizard)
				sidePanel = Component.panel().style().widthPercent(100).end();

			// Runs across sections and tabsets alike, so with a section followed by a two-tab
			// tabset the steps get indexes 0, 1 and 2.
			int wizardIndex = 0;
			for (ILayoutContainer lc : model.getLayout().getContainers()) {
				switch (lc.getType()) {
				case SECTION: {
					ILayoutSection section = lc.getAsType();
					if (isWizard) {

						// A wizard step body has no form title; its title appears only in the side
						// panel.
						root.add(Component.panel().style().margin(10, 5, 5, 5)
								.end()
								.ve("rendered",
										EL.map(EL.chain(accessor, "wizPanelVis"),
												wizardIndex), Boolean.class)
								.add(populateAttributes(standardForm(null),
										section.getAttributes(), null)));

						if (sidePanel != null) {
							sidePanel
									.add(Component
											.panel()
											.style()
											.widthPercent(95)
											.end()
											.ve("styleClass",
													EL.map(EL.chain(accessor,
															"wizPnlStyle"), wizardIndex),
													String.class)
											.add(Component
													.text()
													.ve("styleClass",
															EL.map(EL.chain(accessor,
																	"wizTxtStyle"),
																			wizardIndex),
															String.class)
													.style().widthPercent(100)
													.end()
													.value(section.getTitle())));
						}

						wizardPanelSize++;
						wizardIndex++;
					} else {
						root.add(populateAttributes(
								standardForm(section.getTitle()),
								section.getAttributes(), null));
					}
					break;
				}
				case TABSET: {
					ILayoutTabSet ts = lc.getAsType();

					if (isWizard) {
						for (ILayoutTab t : ts.getTabs()) {

							// Only tabs with a zero column count become wizard steps; column-based
							// tabs are left out of the wizard.
							if (t.getColumnCount() == 0) {
								
								root.add(Component.panel().style().margin(10, 5, 5, 5)
										.end()
										.ve("rendered",
												EL.map(EL.chain(accessor, "wizPanelVis"),
														wizardIndex),Boolean.class)
												.add(populateAttributes(standardForm(null), t.getAttributes(), null)));
								
								 wizardPanelSize++;
								
								if (sidePanel != null) {
									sidePanel
											.add(Component
													.panel()
													.style()
													.widthPercent(95)
													.end()
													.ve("styleClass",
															EL.map(EL.chain(accessor,
																	"wizPnlStyle"),
																			wizardIndex),
															String.class)
													.add(Component
															.text()
															.value(t.getTitle())
															.ve("styleClass",
																	EL.map(EL.chain(accessor,
																			"wizTxtStyle"),
																					wizardIndex),
																	String.class)));
								}
								wizardIndex++;
							}
						}
					} else {
						// For a popup with a titled tabset, a unique style class is derived from
						// the title with the entity type and an underscore as prefix.
						String styleClass = isPopup
								&& (ts.getTitle() != null) ? EntityFunctions
								.<String> uniqueId().prefix(
										model.getEntityType() + "_").apply(
										ts.getTitle()) : null;
						// Tab changes skip validation when the bean is read-only or the tabset
						// asks to bypass it.
						TabSetBuilder tabset = Component.tabset()
								.immediate(
										model.isReadOnly()
												|| ts.isBypassValidationOnChange())
								.tabChangeListener(
										EL.get(accessor, "onTabChange"));
						// set the tabset's selected panel, if necessary
						if (tabIndex != null)
							tabset.selected(tabIndex);

						int maxAttrs = 0;

						// Built before the tabs, because each tab's rendered flag is read from it
						// through tabMap.
						tabRenderedMap = new TabMap(ts, model);
						for (ILayoutTab t : ts.getTabs()) {
							if (t.getColumnCount() == 0) {
								maxAttrs = Math.max(maxAttrs, t.getAttributes()
										.size());
								tabset.add(Component
										.tab()
										.label(t.getTitle())
										.ve("rendered",
												EL.map(EL.chain(accessor,
														"tabMap"),
														t.getTitle()),
												Boolean.class)
										.add(populateAttributes(
												standardForm(null),
												t.getAttributes(), null)));
							} else {
								FormLayoutBuilder form = standardForm(null);
								// Splits the width evenly by integer division, so three columns
								// get 33 percent each.
								int perc = 100 / t.getColumnCount();
								int attrs = 0;
								// Each populateAttributes call adds one column to the same form,
								// so the columns sit side by side.
								for (Integer idx : t.getColumns()) {
									attrs += t.getAttributesForColumn(idx)
											.size();
									populateAttributes(form,
											t.getAttributesForColumn(idx), perc);
								}
								// A column-based tab counts all its columns' attributes together
								// toward the height estimate.
								maxAttrs = Math.max(maxAttrs, attrs);
								tabset.add(Component
										.tab()
										.ve("rendered",
												EL.map(EL.chain(accessor,
														"tabMap"),
														t.getTitle()),
												Boolean.class)
										.label(t.getTitle()).add(form));
							}
						}
						tabsetComp = (PanelTabSet) tabset.build();
						PanelBuilder tabRoot = Component.panel().styleClass(
								"clearfix");
						tabRoot.add(tabsetComp);

						// Without the popup class, a tabset whose largest tab has between 1 and 15
						// attributes gets a minimum height of 28px per attribute plus 45px; for
						// example, 10 attributes give 325px.
						if (styleClass != null) {
							tabRoot.styleClass(styleClass);
						} else if ((maxAttrs > 0) && (maxAttrs < 16)) {
							tabRoot.styleCSS(String
									.format("min-height:%dpx;", maxAttrs * 28 + 45));
						}

						if (ts.getTitle() != null) {
							root.add(Component.panelSection()
									.heading(ts.getTitle()).add(tabRoot));
						} else {
							root.add(tabRoot);
						}
					}
					break;
				}
				}
			}
			// Wraps the layout in an outer tabset: the built layout goes into a General tab, and
			// the containment editors follow it.
			if (hasContainmentitems && isContained && !isWizard) {
				// add containment tab
				TabSetBuilder theTabset = Component.tabset();
				createFormContainmentView(theTabset, root);
				return theTabset.build();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}		
		
		// The side panel of step titles goes in the first pane and the step bodies in the second.
		if (isWizard && sidePanel != null) {
			SplitPanelBuilder split = Component.panelSplit().vertical()
					.position(100);
			split.position(25).first(sidePanel.build());
			return split.second(root.build()).build();
		}

		return root.build();
	}

	/**
	 * Each editor's accessor points to its own slot in containmentEditors, and idx continues from
	 * contained types into associated types so the slots line up. Contained editors are refreshed
	 * after their tab is added; associate editors are not refreshed here.
	 */
	public void createFormContainmentView(TabSetBuilder rootTabset,
			PanelBuilder root) {
		rootTabset.add(Component.tab().label("General").add(root));
		int idx = 0;
		containmentEditors = Lists.newArrayList();
		IMessages cmsg = MessageFactory.load("localization.icon_overrides");
		if (MapUtils.isNotEmpty(model.getContainmentInfo())) {
			// The list is created anew on each call, so the accessor indexes match editor
			// positions.
			if (containmentEditors == null) {
				containmentEditors = Lists.newArrayList();
			}
			for (ContainmentInfo ci : model.getContainmentInfo().values()) {
				BeanInfo bi = NVManager.getInstance().getBeanInfo(
						ci.entityType);
				String accessorCurrent = String.format("%s.containmentEditors[%d]", accessor, idx);
				BeanObjectContainedEditor boce = new BeanObjectContainedEditor(
						accessorCurrent, ci,
						model, bi);
				boce.setEditController(this);
				containmentEditors.add(boce);
				rootTabset.add(Component
						.tab()
						.label(cmsg.fetchWithDefault("summary.name"
								+ "." + bi.getEntityType().toLowerCase(),
								bi.getName())).add(boce.getComponent()));
				boce.refresh();
				idx++;
			}
		}
		if (MapUtils.isNotEmpty(model.getAssociatesInfo())) {
			if (containmentEditors == null) {
				containmentEditors = Lists.newArrayList();
			}
			for (ContainmentInfo ci : model.getAssociatesInfo().values()) {
				BeanInfo bi = NVManager.getInstance().getBeanInfo(
						ci.entityType);
				BeanObjectAssociateEditor boce = new BeanObjectAssociateEditor(
						String.format("%s.containmentEditors[%d]", accessor,
								idx), ci, model, bi);
				boce.setEditController(this);
				containmentEditors.add(boce);
				rootTabset.add(Component
						.tab()
						.label(cmsg.fetchWithDefault("summary.name"
								+ "." + bi.getEntityType().toLowerCase(),
								bi.getName())).add(boce.getComponent()));
				idx++;
			}
		}
	}

	public Map<String, Boolean> getTabMap() {
		return tabRenderedMap;		
	}

	/**
	 * Ties inputs to this form and formCache, which is why createFormView clears the cache on a
	 * rebuild.
	 */
	private FormLayoutBuilder standardForm(String title) {
		return Component.formLayout().hideHints(true)
				.styleClass(isPopup ? "editorFrm" : null).retainInputs(this, formCache)
				.title(title);
	}

	
	/**
	 * Adds one column holding the given attributes in order. Attributes the bean does not have are
	 * skipped, and a null width leaves the column's default width.
	 */
	private FormLayoutBuilder populateAttributes(FormLayoutBuilder form, List<String> attributes, Integer columnWidthPercent) {
		FormLayoutBuilder.FormColumnBuilder col = form.column();
		if (columnWidthPercent != null) {
			col.widthPercent(columnWidthPercent);
		}
		for (String attrname : attributes) {
			if (!model.hasAttribute(attrname)) {
				continue;
			}
			IAttribute attribute = model.getAttribute(attrname);
			createOrRefreshElements(attribute, col, null);
		}
		col.end();
		return form;
	}
	
	@Override
	public void onBeanObjectChange(BeanObject obj,
			Map<String, IAttribute> changedAttrs) {
		// Recomputes tab visibility after the base handling, so a tab hides or shows as its
		// attributes change.
		super.onBeanObjectChange(obj, changedAttrs);
		if (tabRenderedMap != null) {
			tabRenderedMap.refresh(this.model);
		}
	}

	/**
	 * EL map from tab title to whether the tab renders; a title with no recorded state renders.
	 */
	static class TabMap extends AbstractELMap<String, Boolean> {
		Map<String, Boolean> state = Maps.newHashMap();
		Map<String, List<String>> attrs;

		TabMap(ILayoutTabSet ts, BeanObject model) {
			initAttrs(ts);
			refresh(model);
		}

		/**
		 * Column-based tabs merge the attributes of all their columns into one list per title.
		 */
		private void initAttrs(ILayoutTabSet ts) {
			attrs = Maps.newHashMap();
			for (ILayoutTab t : ts.getTabs()) {
				if (t.getColumnCount() == 0) {
					attrs.put(t.getTitle(), t.getAttributes());
				} else {
					List<String> ta = Lists.newArrayList();
					for (Integer idx : t.getColumns()) {
						ta.addAll(t.getAttributesForColumn(idx));
					}
					attrs.put(t.getTitle(), ta);
				}
			}
		}

		@Override
		public Boolean get(Object key) {
			return state.containsKey(key) ? state.get(key) : true;
		}

		/**
		 * A tab stays visible while at least one of its attributes exists on the bean and is
		 * visible. For example, a tab with three attributes, two missing and one hidden, counts
		 * down to 0 and is hidden. A null bean leaves the previous state unchanged.
		 */
		void refresh(BeanObject model) {
			if (model != null) {
				for (String tab : attrs.keySet()) {
					int cc = attrs.get(tab).size();
					for (String attribute : attrs.get(tab)) {
						if (!(model.hasAttribute(attribute) && model.getAttribute(attribute).isVisible())) {
							--cc;
						}
					}
					state.put(tab, cc > 0);
				}
			}
		}
	}

	@Override
	public void setButtonsDisabled(boolean isButtonsDisabled) {
		this.isButtonsDisabled = isButtonsDisabled;
	}

	public boolean isButtonsDisabled() {
		return isButtonsDisabled;
	}

	public List<IBOEditHandler> getContainmentEditors() {
		return containmentEditors;
	}

	public void setContainmentEditors(List<IBOEditHandler> containmentEditors) {
		this.containmentEditors = containmentEditors;
	}

	public boolean isWizardNextDisabled() {
		// Also true when no steps were built, because 0 >= -1.
		return wizardPanelIndex >= (wizardPanelSize - 1);
	}

	public boolean isWizardPrevDisabled() {
		return wizardPanelIndex == 0;
	}

	/**
	 * Keeps the step within 0 to wizardPanelSize - 1; with three steps, Next stops at index 2.
	 */
	public void wizardNext() {
		if (wizardPanelIndex < (wizardPanelSize -1))
			wizardPanelIndex++;
	}

	public void wizardPrev() {
		if (wizardPanelIndex > 0)
			wizardPanelIndex--;
	}

	/**
	 * Bound through EL as wizPanelVis, wizPnlStyle and wizTxtStyle, each keyed by a step's index:
	 * whether the step is shown, and its panel's and title's style class.
	 */
	public Map<Integer, Boolean> getWizPanelVis() {
		return new WizardStepMap<Boolean>(Boolean.TRUE, Boolean.FALSE);
	}

	public Map<Integer, String> getWizPnlStyle() {
		return new WizardStepMap<String>(PNL_STYLE_SELECTED, PNL_STYLE_DISABLED);
	}

	public Map<Integer, String> getWizTxtStyle() {
		return new WizardStepMap<String>(TXT_STYLE_SELECTED, TXT_STYLE_DISABLED);
	}

	/**
	 * A step's value by its index: the first value for the step shown now, the second for the others.
	 */
	class WizardStepMap<V> extends AbstractELMap<Integer, V> {
		final V current;
		final V other;

		WizardStepMap(V current, V other) {
			this.current = current;
			this.other = other;
		}

		@Override
		public V get(Object key) {
			return ((Number) key).intValue() == wizardPanelIndex ? current : other;
		}
	}

	/**
	 * Fixed getters for steps 0 to 9 that give the same results as the step maps for those
	 * indexes.
	 */
	public boolean isWizPanelVis0() {
		return wizardPanelIndex == 0;
	}
	
	public boolean isWizPanelVis1() {
		return wizardPanelIndex == 1;
	}
	
	public boolean isWizPanelVis2() {
		return wizardPanelIndex == 2;
	}
	
	public boolean isWizPanelVis3() {
		return wizardPanelIndex == 3;
	}
	
	public boolean isWizPanelVis4() {
		return wizardPanelIndex == 4;
	}
	
	public boolean isWizPanelVis5() {
		return wizardPanelIndex == 5;
	}
	
	public boolean isWizPanelVis6() {
		return wizardPanelIndex == 6;
	}
	
	public boolean isWizPanelVis7() {
		return wizardPanelIndex == 7;
	}
	
	public boolean isWizPanelVis8() {
		return wizardPanelIndex == 8;
	}
	
	public boolean isWizPanelVis9() {
		return wizardPanelIndex == 9;
	}
	
	/**
	 * Panel style for steps 0 to 9: the selected class for the current step, the disabled class
	 * otherwise.
	 */
	public String getwizPnlStyle0() {
		return wizardPanelIndex == 0 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle1() {
		return wizardPanelIndex == 1 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle2() {
		return wizardPanelIndex == 2 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle3() {
		return wizardPanelIndex == 3 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle4() {
		return wizardPanelIndex == 4 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle5() {
		return wizardPanelIndex == 5 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle6() {
		return wizardPanelIndex == 6 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle7() {
		return wizardPanelIndex == 7 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle8() {
		return wizardPanelIndex == 8 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	public String getwizPnlStyle9() {
		return wizardPanelIndex == 9 ? PNL_STYLE_SELECTED : PNL_STYLE_DISABLED;
	}
	
	/**
	 * Title text style for steps 0 to 9, following the same rule as the panel styles.
	 */
	public String getwizTxtStyle0() {
		return wizardPanelIndex == 0 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle1() {
		return wizardPanelIndex == 1 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle2() {
		return wizardPanelIndex == 2 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle3() {
		return wizardPanelIndex == 3 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle4() {
		return wizardPanelIndex == 4 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle5() {
		return wizardPanelIndex == 5 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle6() {
		return wizardPanelIndex == 6 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle7() {
		return wizardPanelIndex == 7 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle8() {
		return wizardPanelIndex == 8 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
	
	public String getwizTxtStyle9() {
		return wizardPanelIndex == 9 ? TXT_STYLE_SELECTED : TXT_STYLE_DISABLED;
	}
}
