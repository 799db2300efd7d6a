/*
 * Builds a JSF filter editor that shows each top-level criterion of a Filter's criteria group as
 * one EntityFilterPanel row, with all rows joined by a single AND/OR operator. setValue turns a
 * Filter into panels, and outside design mode it sets hidden criteria aside instead of showing
 * them. refreshRoot rebuilds the retained root panel from that state. The action methods, bound
 * through EL expressions built on controllerName, change the panel list and either rebuild the
 * view or report to the listeners. filterApply and filterSave build a new criteria group from the
 * visible panels followed by the hidden criteria; getComponent creates bRoot, which the add and
 * delete actions rebuild.
 */
package com.obviro.netview.ui.component.rc.filter;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvFilterControl;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterGroupListener;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterListener;
import com.obviro.netview.ui.component.rc.filter.domain.IFilterTreeListener;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.el.IController;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaType;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * Acts as the EL controller for its own markup: every action and value binding it creates points
 * back to this instance under controllerName.
 */
public class AdvancedFilterView implements IAdvFilterControl, IController, IFilterTreeListener, ICustomComponent<UIComponent> {

	/**
	 * Message keys for labels and button titles are this prefix plus a suffix such as "save" or
	 * "reset".
	 */
	private static Log LOG = LogFactory.getLog(AdvancedFilterView.class);

	private static String MESSAGE_CAT = "filter.view.adv."; 

	BeanInfo entityInfo;

	ComboSelectBuilder bGroupOper;

	/**
	 * filter is the working value that apply and save replace with clones; origFilter is the value
	 * filterReset returns to, and it is set only by non-reset loads.
	 */
	Filter filter,  origFilter;
	/**
	 * Retained grid holding the row cells; refreshFilterPanels clears and refills it instead of
	 * recreating it, so its column count is fixed when it is first created.
	 */
	GridBuilder bFilters;
	IAdvanceFilterListener listener;
	IAdvanceFilterGroupListener groupListener;
	List<EntityFilterPanel> filterPanels;
	/**
	 * Criteria flagged hidden and set aside outside design mode; apply and save append them after
	 * the visible rows so they are kept without being editable.
	 */
	List<FilterCriteriaBase> hiddenCriteria;

	boolean isButtonsRendered = true;
	boolean isSaveRendered = false;
	boolean isApplyRendered = true;
	boolean isResetRendered = true;
	boolean isDesignMode = false;
	boolean isModifiable = true;
	boolean isPropertiesPanelOpen = false;

	boolean isGroupOperRendered = true;
	public boolean hideProperties;

	String filterName, filterDescription;
	boolean saveAs = false;

    /**
     * Number of hidden panels counted during the last refreshFilterPanels pass; the bracket and
     * operator heights subtract it from the panel count.
     */
    int hiddenCount;
    /**
     * Base for the ids passed to new EntityFilterPanels, in the range 1 to 10000; a panel's id is
     * this base plus its position, or plus 1000 for a blank default row.
     */
    int uniqueIdx;
    static final Random cntrlRandomizer = new Random();

	/**
	 * Prefix of the gear-button ids; showFilterProps parses the row index back out of the part
	 * after the underscore.
	 */
	final static String FILTERPROPS_ID_PREFIX = "FPConfig_";

	PanelBuilder bRoot;
	String controllerName;
	String groupOper;
	
	/**
	 * Registers itself in ComponentRegistry under the same name that every EL expression in this
	 * class is built on, so those expressions reach this instance.
	 */
	public AdvancedFilterView(String name, BeanInfo currentEntityInfo, boolean isDesignMode) {

		controllerName = name;
		this.entityInfo = currentEntityInfo;
		this.isDesignMode = isDesignMode;
        this.uniqueIdx = new Random().nextInt(10000) + 1;
		ComponentRegistry.register(name, this);

	}


	/**
	 * Both factories build the name prefix from "advfv", the current time in milliseconds and a
	 * random number from 0 to 11999, then apply EntityFunctions.uniqueId to the entity info; the
	 * only difference is the design-mode flag.
	 */
	public static AdvancedFilterView getInstance(BeanInfo currentEntityInfo) {

		String name = EntityFunctions.uniqueId().prefix("advfv" + System.currentTimeMillis() + cntrlRandomizer.nextInt(12000)).apply(currentEntityInfo);
		return new AdvancedFilterView(name, currentEntityInfo, false);
	}

	public static AdvancedFilterView getInstance(BeanInfo currentEntityInfo, boolean isDesignMode) {

		String name = EntityFunctions.uniqueId().prefix("advfv" + System.currentTimeMillis() + cntrlRandomizer.nextInt(12000)).apply(currentEntityInfo);
		return new AdvancedFilterView(name, currentEntityInfo, isDesignMode);
	}

	@Override
	public String getELName() {
		return controllerName;
	}


	/**
	 * Holds a single listener, so each call replaces the one set before it.
	 */
	public void addListener(IAdvanceFilterListener listener) {
		this.listener = listener;
	}


	public void addListener(IAdvanceFilterGroupListener listener) {
		this.groupListener = listener;
	}

	public String getGroupOper() {
		return groupOper;
	}


	public void setGroupOper(String groupOper) {
		this.groupOper = groupOper;
	}


	public String getFilterName() {
		return filterName;
	}


	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}


	public String getFilterDescription() {
		return filterDescription;
	}


	public void setFilterDescription(String filterDescription) {
		this.filterDescription = filterDescription;
	}


	public List<EntityFilterPanel> getFilterPanels() {
		return filterPanels;
	}



	public void setFilterPanels(List<EntityFilterPanel> filterPanels) {
		this.filterPanels = filterPanels;
	}
	

	public void setValue(Filter filter) {
		setValue(filter, false);
	}
	
	/**
	 * isReset keeps origFilter unchanged, so repeated resets keep returning to the first loaded
	 * filter; when the criteria root is not a group, group stays null and the existing panels are
	 * kept.
	 */
	public void setValue(Filter filter, boolean isReset) {

		if (!isReset)
			this.origFilter = filter;

		FilterCriteriaGroup group = null;

		if (filter != null && filter.getFilterCriteria() instanceof FilterCriteriaGroup)
			group = (FilterCriteriaGroup) filter.getFilterCriteria();

		setValue(filter, group);
	}


	/**
	 * Replaces the panel list with one row per non-group child of filterGroup; nested groups are
	 * ignored. With a null filter nothing changes, and with a null group only the name,
	 * description and hidden list are reset.
	 */
	public void setValue(Filter filter, FilterCriteriaGroup filterGroup) {

		if (filter == null)
			return;

		this.filter = filter;

		this.filterDescription = filter.getDescription();
		this.filterName = filter.getName();

		// The hidden list is emptied before every load, so hidden criteria from an earlier filter
		// never carry over.
		if (hiddenCriteria == null)
			hiddenCriteria = Lists.newArrayList();
		else
			this.hiddenCriteria.clear();

		if (filterGroup != null) {

			FilterCriteriaGroup group = filterGroup;

			// Stored as the enum name, e.g. "OR"; apply and save later read it back
			// case-insensitively.
			this.groupOper = group.getOperator().name();

			if (group.getCriteriaList() != null) {

                if (filterPanels == null) filterPanels = new ArrayList<EntityFilterPanel>();
                else filterPanels.clear();

                // fpIdx counts only visible panels, so ids stay consecutive. For example, criteria
                // [a, hidden b, c] outside design mode give ids uniqueIdx+0 and uniqueIdx+1.
                int fpIdx = 0;
				for (int i = 0; i < group.getCriteriaList().size(); i++) {

					FilterCriteriaBase b = group.getCriteriaList().get(i);

					// nested groups are skipped
					if (b instanceof FilterCriteriaGroup)
						continue;
					else {

						if (b.isHidden() && !isDesignMode)
							hiddenCriteria.add(b);
						else {
                            EntityFilterPanel fp = new EntityFilterPanel(entityInfo, uniqueIdx + fpIdx, !isDesignMode);

                            // In design mode the panel gets the properties configuration;
                            // otherwise the criterion's filter properties are applied instead.
                            if (isDesignMode) {
								fp.setPropertiesConfig(isDesignMode);
							} else {
                                fp.setApplyFilterProperties(true);
                            }

                            fp.setCriteria(b);
							filterPanels.add(fp);
                            fpIdx ++;
						}
					}
				}
			}
		}

		// Rebuilds only after getComponent has created the root; before that the new state is
		// simply picked up on the first render.
		if (bRoot != null)
			refreshRoot();

	}

	public Filter getValue() {
		return filter;
	}



	/**
	 * Clears the rows first, then either rebuilds an empty view, where refreshFilterPanels adds
	 * one blank row, or reloads origFilter (or filter if none was loaded) and tells the listener
	 * with MODIFIED.
	 */
	public void filterReset(ActionEvent event) {

		if (filterPanels != null)
			filterPanels.clear();

		if (origFilter == null && filter == null)
			refreshRoot();
		else {
			setValue(origFilter != null ? origFilter : filter, true);

            if (listener != null) {
                listener.filterApplied(new AdvanceFilterEvent(filter, AdvanceFilterEvent.Type.MODIFIED));
            }
		}

	}


	public void filterApply(ActionEvent event) {
		filterApply();
	}

	/**
	 * Starts from a metadata clone of the current filter. If the user does not own it or it has
	 * never been stored, it is renamed to the localized default name and its OID is cleared, and
	 * the event type is NEW; its owner is left unchanged here. Any failure is logged and shown to
	 * the user as a notification.
	 */
	public void filterApply() {

        try {
            String owner = NVContext.getCurrent().getAuthentication().getUser();
            boolean isNew = false;

            filter = cloneFilter(filter);
            if (!owner.equals(filter.getOwner()) || filter.getFilterOID() == null) {
                filter.setName(MessageFactory.get(MESSAGE_CAT + "userfilter"));
                filter.setFilterOID(null);
                isNew = true;
            }

            FilterCriteriaGroup group = new FilterCriteriaGroup();

            // Falls back to the combo's submitted value when no operator was bound; String.valueOf
            // turns a null submission into "null".
            if (groupOper == null)
                groupOper = String.valueOf(bGroupOper.getRetainedInput().getSubmittedValue());

            // Any value containing "or" in lower case means OR, and everything else means AND. For
            // example, "OR" becomes "or" and gives OR, while "AND" or "null" gives AND.
            group.setOperator(groupOper.toLowerCase().indexOf("or") > -1 ? FilterConcatOperator.OR : FilterConcatOperator.AND);

            filter.setFilterCriteria(group);

            if (filterPanels != null) {

                // Visible rows come first in the order shown, followed by the hidden criteria;
                // rows whose getCriteria returns null are skipped.
                for (EntityFilterPanel fp : filterPanels) {

                    FilterCriteriaBase base = fp.getCriteria();
                    if (base != null) {
                        group.addFilter(base);
                    }
                }

            }

            if (hiddenCriteria != null && hiddenCriteria.size() > 0) {

                for (FilterCriteriaBase base : hiddenCriteria) {
                    if (base != null) {
                        group.addFilter(base);
                    }
                }
            }

            // The listener gets the whole filter and the group listener gets only the new group,
            // both with the same NEW or MODIFIED type.
            if (listener != null) {
                listener.filterApplied(new AdvanceFilterEvent(filter, isNew ? AdvanceFilterEvent.Type.NEW : AdvanceFilterEvent.Type.MODIFIED));
            }

            if (groupListener != null)
                groupListener.filterGroupApplied(group, isNew ? AdvanceFilterEvent.Type.NEW : AdvanceFilterEvent.Type.MODIFIED);

        } catch (Throwable t) {
            LOG.error("----------------> action APPLY error: " + t);
            t.printStackTrace();
            Notify.getInstance().error("The filter could not be applied: " + t);
        }

	}

	public void showSaveAs(ActionEvent event) {
		saveAs = true;
	}


	public void hideSaveAs(ActionEvent event) {
		saveAs = false;
	}


	public void filterSave(ActionEvent event) {
		filterSave(false);
	}


	public void filterSaveAs(ActionEvent event) {
		filterSave(true);
		saveAs = false;
	}


	/**
	 * Builds the saved filter from the name and description fields, which the save-as dialog
	 * inputs bind to. On save-as, or when the current user is not the owner, the OID is cleared
	 * and the user becomes the owner, so the listener stores a new filter instead of changing
	 * someone else's.
	 */
	public void filterSave(boolean isSaveAs) {

		Filter newFilter = cloneFilter(filter);
		String owner = NVContext.getCurrent().getAuthentication().getUser();

		newFilter.setName(filterName);
		newFilter.setDescription(filterDescription);

		if (isSaveAs || (owner != null && !owner.equals(newFilter.getOwner()))) {
			newFilter.setFilterOID(null);
			newFilter.setOwner(owner);
		}

		FilterCriteriaGroup group = new FilterCriteriaGroup();

		if (groupOper == null)
			groupOper = String.valueOf(bGroupOper.getRetainedInput().getSubmittedValue());

		group.setOperator(groupOper.toLowerCase().indexOf("or") > -1 ? FilterConcatOperator.OR : FilterConcatOperator.AND);

		newFilter.setFilterCriteria(group);

		if (filterPanels != null) {

			for (EntityFilterPanel fp : filterPanels) {

				FilterCriteriaBase base = fp.getCriteria();
				if (base != null) {
					group.addFilter(base);
				}
			}

		}

		if (hiddenCriteria != null && hiddenCriteria.size() > 0) {

			for (FilterCriteriaBase base : hiddenCriteria) {
				if (base != null) {
					group.addFilter(base);
				}
			}
		}


		if (listener != null) {

			// The event carries a method expression pointing at filterSaved on this controller,
			// along with the previous and the new filter.
			FilterChangeEvent event = new FilterChangeEvent(this, EL.get(controllerName, "filterSaved"));
			event.newFilter(filter);
			event.newFilter(newFilter);
			if (listener != null)
				listener.filterSaved(event);
		}
		
		// After the listener has run, the saved copy becomes the working filter, so later applies
		// and saves start from it.
		filter = newFilter;
	}
	
	
	/**
	 * Same as filterSave(boolean), except the given group is used as the criteria unchanged and
	 * the panel rows and hidden criteria are not read.
	 */
	public void filterSave(FilterCriteriaGroup groupCriteria, boolean isSaveAs) {
		
		Filter newFilter = cloneFilter(filter);
		String owner = NVContext.getCurrent().getAuthentication().getUser();

		newFilter.setName(filterName);
		newFilter.setDescription(filterDescription);

		if (isSaveAs || (owner != null && !owner.equals(newFilter.getOwner()))) {
			newFilter.setFilterOID(null);
			newFilter.setOwner(owner);
		}
		
		newFilter.setFilterCriteria(groupCriteria);

		if (listener != null) {

			FilterChangeEvent event = new FilterChangeEvent(
					this,
					EL.get(controllerName, "filterSaved"));
			event.newFilter(filter);
			event.newFilter(newFilter);
			
			if (listener != null)
				listener.filterSaved(event);
		}
		
		filter = newFilter;
	}
	
	
	/**
	 * Copies the identity, ordering and property settings of a filter but not its criteria; every
	 * caller sets new criteria on the clone afterwards.
	 */
	private Filter cloneFilter(Filter filter) {

		Filter fClone = new Filter();

		fClone.setEntityType(filter.getEntityType());
		fClone.setFilterKey(filter.getFilterKey());
		fClone.setName(filter.getName());
		fClone.setDescription(filter.getDescription());
		fClone.setProperties(filter.getProperties());
		fClone.setDefaultFilter(filter.isDefaultFilter());
		fClone.setOwner(filter.getOwner());
		fClone.setFilterOID(filter.getFilterOID());
		fClone.setDefaultFilter(filter.isDefaultFilter());
		fClone.setOrderBy(filter.getOrderBy());
		fClone.setOrderByProperties(filter.getOrderByProperties());
		fClone.setOrderDescending(filter.isOrderDescending());

		return fClone;
	}


	/**
	 * New rows get uniqueIdx plus the current list size as their id; any open properties panel is
	 * closed before the root is rebuilt.
	 */
	public void filterAdd(ActionEvent event) {
		try {
			EntityFilterPanel efp = new EntityFilterPanel(entityInfo, uniqueIdx + filterPanels.size(), !isDesignMode);
			efp.setPropertiesConfig(isDesignMode);
			filterPanels.add(efp);

			closePropertiesPanel();
			refreshRoot();
		} catch (Exception e) {
			LOG.error("----------------> action ADD error: " + filterPanels.size());
			e.printStackTrace();
		}

	}

	/**
	 * The clicked gear id, such as "FPConfig_3", gives row index 3. Clicking the gear of the row
	 * whose panel is already open closes it and returns, so the gear works as a toggle.
	 */
	public void showFilterProps(ActionEvent event) {
		try {
			String id = event.getComponent().getId();
			int fpIdx = Integer.parseInt(id.substring(id.indexOf("_") + 1));
			EntityFilterPanel efp = filterPanels.get(fpIdx);
			
			if (isPropertiesPanelOpen) {
				int closedId = closePropertiesPanel();
				if (closedId == fpIdx)
					return;
			}

			isPropertiesPanelOpen = true;
			efp.showPropertiesPanel(isPropertiesPanelOpen);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The "id" request parameter is the row index attached to each row's delete link. An index
	 * past the end is ignored, but the root is still rebuilt; uniqueIdx is drawn again afterwards,
	 * so rows added later get fresh ids.
	 */
	public void filterDelete(ActionEvent event) {

		String value = FacesUtils.getRequestParameter("id");
		if (value != null) {
			int index = Integer.valueOf(value);
			if (filterPanels.size() > index) {
				filterPanels.remove(index);
			}
			refreshRoot();
		}
		uniqueIdx = new Random().nextInt(10000) + 1;		
	}


	/**
	 * The root is created and retained only once, and its placeholder message is cleared right
	 * away by refreshRoot. Each call wraps that same root in a new padded container.
	 */
	@Override
	public UIComponent getComponent() {

		if (bRoot == null) {
			bRoot = Component.panel()
					.styleClass("afRoot clearfix")
					.add(Component.message("fsdffsdfs"))
					.retain();
		}

		refreshRoot();

		PanelBuilder b = Component.panel()
				.style()
				.padding(new int[]{4, 0})
				.end()
				.styleClass("afContainer")
				.add(Component.panel().add(bRoot));

		return b.build();
	}


	public void buttonsRendered(boolean isButtonsRendered) {
		this.isButtonsRendered = isButtonsRendered;
	}


	/**
	 * Rebuilds the root in a fixed order: the operator select, then the bracketed rows, then the
	 * button bar. The operator select appears only when the view is modifiable and either in
	 * design mode or loaded with no hidden criteria, so a view never loaded gets no select outside
	 * design mode.
	 */
	private void refreshRoot() {

		bRoot.clear();

		if (isModifiable && (isDesignMode() || (hiddenCriteria != null && hiddenCriteria.size() == 0)))
			bRoot.add(createGroupSelect());

		bRoot.add(getFilterView());

		if (isButtonsRendered) {

			PanelBuilder savePanel = null;
			PanelBuilder filterNamePanel = null;

			// The save area is built only when saving is enabled. The plain save link shows only
			// for the current owner, and the name and description overlay shows while saveAs is
			// true, which showSaveAs and hideSaveAs switch.
			if (isSaveRendered) {

				savePanel = Component.panel()
						.styleClass("afSave")
						.style()
							.floating(FloatType.LEFT)
							.padding(new int[]{5, 0, 0, 0})
							.width(50)
							.margin(new int[]{0, -2, 0, 0})
							.end()
						.add(Component.link()
								.style()
									.floating(FloatType.LEFT)
									.end()
								.action(EL.get(controllerName, "filterSave"))
								.ve("rendered", EL.get(controllerName, "currentOwner"), Boolean.class)
								.immediate(true)
								.partialSubmit(true)
								.add(Component.text()
										.value(MessageFactory.get(MESSAGE_CAT + "save")))
										)
								.add(Component.link()
										.style()
											.floating(FloatType.LEFT)
											.end()
										.action(EL.get(controllerName, "showSaveAs"))
										.immediate(true)
										.partialSubmit(true)
										.add(Component.text()
												.value(MessageFactory.get(MESSAGE_CAT + "saveas")))
												);

				PanelBuilder input = Component.panel()
						.style()
							.size(255, 44)
							.margin(new int[]{-5, 5, 5, 5})
							.end()
							.add(Component.label()
									.style()
										.margin(new int[]{2, 0, 2, 0})
										.lineHeight(200)
										.height(20)
										.floating(FloatType.LEFT)
										.end()
									.value(MessageFactory.get(MESSAGE_CAT + "name"))
									.bold()
									.color(WebColor.BLACK)
									)
							.add(Component.inputText(genId("fltName"))
									.style()
										.margin(new int[]{2, 0, 2, 0})
										.floating(FloatType.RIGHT)
										.end()
									.ve("value", EL.get(controllerName, "filterName"), String.class)
									)
							.add(Component.label()
									.style()
										.margin(new int[]{2, 0, 2, 0})
										.lineHeight(200)
										.height(20)
										.floating(FloatType.LEFT)
										.end()
									.value(MessageFactory.get(MESSAGE_CAT + "description"))
									.bold()
									.color(WebColor.BLACK)
									)
							.add(Component.inputText(genId("fltDesc"))
									.style()
										.floating(FloatType.RIGHT)
										.margin(new int[]{2, 0, 2, 0})
										.end()
									.ve("value", EL.get(controllerName, "filterDescription"), String.class)
									);

				filterNamePanel = Component.panel()
						.id(genId("fNEditPnl"))
						.retain()
						.styleCSS("position:absolute; z-index:30001; ")
						.overlayStyle()
							.style()
								.margin(new int[]{-5, 0, 0, 5})
								.padding(new int[]{5})
								.end()
						.ve("rendered", EL.get(controllerName, "saveAs"), Boolean.class)
						.add(input)
						.add(Component.buttonGroup()
								.addSaveButton(EL.get(controllerName, "filterSaveAs"))
								.addCancelButton(EL.get(controllerName, "hideSaveAs"))
								);
			}


			// The style class ends in the boolean's text, giving "afBtnGrpSavetrue" or
			// "afBtnGrpSavefalse". The apply button is titled "go" when the operator select is
			// shown and "apply" otherwise, and reset is immediate so it skips validation of the
			// edited rows.
			bRoot.add(Component.panel()
					.styleClass("afBtnGrp afBtnGrpSave" + isSaveRendered)
					.add(isApplyRendered,
							Component.button(ButtonType.APPLY)
							.id(null)
							.title(isGroupOperRendered
									? MessageFactory.get(MESSAGE_CAT + "go")
									: MessageFactory.get(MESSAGE_CAT + "apply"))
							.actionListener(EL.get(controllerName, "filterApply")))
					.add(isResetRendered,
							Component.button(ButtonType.RESET)
							.id(null)
							.title(MessageFactory.get(MESSAGE_CAT + "reset"))
							.immediate(true)
							.actionListener(EL.get(controllerName, "filterReset")))
					)
					.add(isSaveRendered,
							Component.panel()
							.style()
								.floating(FloatType.LEFT)
								.end()
							.add(Component.panel()
									.styleClass("bracket bracketBorders")
									.style().height(43).end()
									.add(Component.text().html().value("&nbsp;"))
									)
							.add(savePanel)
							.add(filterNamePanel)
							.add(Component.panel()
									.styleClass("bracket bracketBordersRight")
									.style().height(43).end()
									.add(Component.text().html().value("&nbsp;"))
									)
							);

		}

		bRoot.build();
	}


	/**
	 * Prefixes the instance name so that input and panel ids do not clash when several views share
	 * a page.
	 */
	private String genId(String name) {
		return controllerName.concat(name);
	}


	/**
	 * Both brackets grow with the number of visible rows plus one, for example (3 - 0 + 1) * 21.5
	 * = 86 pixels for three rows with none hidden.
	 */
	private PanelBuilder getFilterView() {

		refreshFilterPanels();

		PanelBuilder filterView = Component.panel()
				.style()
				.floating(FloatType.LEFT)
				.end()
				.add(Component.panel()
						.styleClass("bracket bracketBorders")
						.style()
						.height((int)((filterPanels.size()-hiddenCount+1)* 21.5))
						.end()
						.add(Component.text()
								.html()
								.value("&nbsp;")))

						.add(Component.panel().styleClass("afFilterChildren").add(bFilters))

						.add(Component.panel()						
								.styleClass("bracket bracketBordersRight")
								.style()
								.height((int)((filterPanels.size()-hiddenCount+1)* 21.5))
								.end()
								.add(Component.text()
										.html()
										.value("&nbsp;")))
										;

		return filterView;
	}


	private void refreshFilterPanels() {

		// Design mode uses three cells per row (delete or placeholder, panel, gear), or two when
		// the gear is hidden. A non-modifiable view uses one, because the first cell is only added
		// when the view is modifiable.
		int gridCols = 2; // default
		
		if (isDesignMode) {
			gridCols = 3;
			
			if (hideProperties) 
				gridCols = 2;

		} else if (!isModifiable) {		
			gridCols = 1;		
		}

		if (bFilters == null)
			bFilters = Component.grid()
			.cols(gridCols)
			.retain();
		else {
			bFilters.clear();
			hiddenCount = 0;
		}

		// Guarantees at least one editable row: a missing or empty list gets a blank panel with id
		// uniqueIdx+1000.
		if (filterPanels == null) {
			filterPanels = new ArrayList<EntityFilterPanel>();
			filterPanels.add(new EntityFilterPanel(entityInfo, uniqueIdx + 1000, !isDesignMode));
		}
		else if (filterPanels.size() - hiddenCount == 0) {
			filterPanels.add(new EntityFilterPanel(entityInfo, uniqueIdx + 1000, !isDesignMode));
		}

		for (int i = 0; i < filterPanels.size(); i++) {

			EntityFilterPanel fp = filterPanels.get(i);
			fp.showLabel(false);
			// The EL index must match the row's position in filterPanels, so the grid is rebuilt
			// after every change to the list.
			fp.setRenderedExpression(EL.not(controllerName, "filterPanels[" + i + "].hidden"));

			if (fp.isHidden() && !isDesignMode)
				hiddenCount++;

			// Only rows after the first get a delete link carrying their index; the first row gets
			// an empty placeholder so the columns still line up.
			if (i > 0) {
				bFilters.add(isModifiable, Component.link()
						.ve("rendered", EL.not(controllerName, "filterPanels[" + i + "].hidden"), Boolean.class)
						.action(EL.get(controllerName, "filterDelete"))
						.immediate(true)
						.partialSubmit(true)
						.styleClass("close")
						.paramValue("id", Integer.valueOf(i)));

			} else
				bFilters.add(isModifiable, Component.panel()
						.ve("rendered", EL.not(controllerName, "filterPanels[" + i + "].hidden"), Boolean.class)												
						.styleClass("restrict")
						.add(Component.text()));		

			bFilters.add(fp.getComponent());

			if (isDesignMode && !hideProperties) {
				bFilters.add(Component.button()
						.id(FILTERPROPS_ID_PREFIX + i)
						.actionListener(EL.get(controllerName, "showFilterProps"))
						.immediate(true)
						.partialSubmit(true)
						.imagePath("/images/buttons/gear-configure.png"));
			}
		}

		// The trailing add link and the empty panel fill the last grid row.
		bFilters.add(isModifiable, Component.link()
				.action(EL.get(controllerName, "filterAdd"))
				.immediate(true)
				.partialSubmit(true)
				.styleClass("open"));

		bFilters.add(Component.panel());
	}


	/**
	 * Recreates the operator combo on each rebuild, bound to groupOper. It is placed vertically
	 * from the row count of the last refreshFilterPanels pass, because getFilterView runs after
	 * this: two visible rows give height 54 and a top offset of 27 - 12 = 15 pixels, and no list
	 * gives 36 and 6.
	 */
	private UIComponent createGroupSelect() {

		int height = filterPanels == null ? 36 : (filterPanels.size() - hiddenCount + 1) * 18;

		int center = height/2 - 12;

		bGroupOper = Component.comboSelection(genId("afGrpOper"))
				.addItem(FilterConcatOperator.AND, FilterConcatOperator.AND.toString().toLowerCase())
				.addItem(FilterConcatOperator.OR, FilterConcatOperator.OR.toString().toLowerCase())				
				.ve("value", this, "groupOper", String.class)
				.retain()
				.partialSubmit(true)
				.style()
				.width(60)
				.end();

		if (groupOper != null)
			bGroupOper.value(groupOper);

		// vertical offset of the operator select, never negative
		PanelBuilder b = Component.panel()
				.styleCSS(String.format("width:62px; float:left; position:relative; top:%dpx;", center < 0 ? 0 : center))
				.add(isGroupOperRendered, bGroupOper);
		
		return b.build();
	}


	/**
	 * True when no filter is loaded; otherwise it compares the filter owner with the authenticated
	 * user. The save link's rendered binding reads this.
	 */
	public boolean isCurrentOwner() {

		boolean isOwner = true;
		Filter f = getValue();

		if (f != null && !f.getOwner().equals(NVContext.getCurrent().getAuthentication().getUser())) {
			isOwner = false;
		}

		return isOwner;
	}


	public boolean isSaveAs() {
		return saveAs;
	}


	public void setSaveAs(boolean saveAs) {
		this.saveAs = saveAs;
	}


	public boolean isSaveRendered() {
		return isSaveRendered;
	}


	public void setSaveRendered(boolean isSaveRendered) {
		this.isSaveRendered = isSaveRendered;
	}


	public boolean isApplyRendered() {
		return isApplyRendered;
	}


	public void setApplyRendered(boolean isApplyRendered) {
		this.isApplyRendered = isApplyRendered;
	}


	public boolean isResetRendered() {
		return isResetRendered;
	}


	public void setResetRendered(boolean isResetRendered) {
		this.isResetRendered = isResetRendered;
	}


	public boolean isGroupOperRendered() {
		return isGroupOperRendered;
	}


	public void setGroupOperRendered(boolean isGroupOperRendered) {
		this.isGroupOperRendered = isGroupOperRendered;
	}


	public void setDesignMode(boolean isDesignMode) {
		this.isDesignMode = isDesignMode;
	}


	public boolean isDesignMode() {
		return isDesignMode;
	}


	/**
	 * In design mode a request for a non-modifiable view is refused with a console warning, and
	 * the flag stays unchanged.
	 */
	public void setModifiable(boolean isModifiable) {

		if (isDesignMode && !isModifiable) {
			System.out.println("Warning: AdvancedFilterView - cannot use setModifiable(false) when filter view is in design mode.");
		} else
			this.isModifiable = isModifiable;
	}


	public boolean isModifiable() {
		return isModifiable;
	}


	/**
	 * Returns the index of the first row whose properties panel was open and is now closed, or -1
	 * when not in design mode, nothing is marked open, or no row reports an open panel.
	 */
	private int closePropertiesPanel() {

		if (isDesignMode && isPropertiesPanelOpen) {
			for (int i = 0; i < filterPanels.size(); i++) {
				if (filterPanels.get(i).isPropertiesPanelOpen()) {
					filterPanels.get(i).showPropertiesPanel(false);
					isPropertiesPanelOpen = false;
					return i;
				}
			}
		}

		return -1;
	}
	
	
	/**
	 * Loads the selected tree group into the rows only when it has at least one direct non-group
	 * criterion. The working filter stays the same and origFilter is not changed, so a reset still
	 * returns to the original root group.
	 */
	@Override
	public void filterNodeSelected(FilterTreeNode filterNode) {	
		if (filterNode.getType() == FilterCriteriaType.GROUP_CRITERIA) {
			List<FilterCriteriaBase> criteriaList = ((FilterCriteriaGroup)filterNode.getCriteria()).getCriteriaList();
			boolean hasDirectCriteria = false;		
			if (CollectionUtils.isNotEmpty(criteriaList)) {
				for (FilterCriteriaBase criteria : criteriaList) {
					if (!(criteria instanceof FilterCriteriaGroup))
						hasDirectCriteria = true;
				}
			}
			if (hasDirectCriteria) {
				setValue(filter, (FilterCriteriaGroup)filterNode.getCriteria());
			}
		}
	}	
	
	
}
