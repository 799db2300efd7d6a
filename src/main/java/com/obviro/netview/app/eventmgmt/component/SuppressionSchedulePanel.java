/*
 * Supplies the parameter view for a scheduled alarm suppression: a form for description and
 * duration, plus a paged table of target entities that can be extended through a popup entity
 * selector. initialize must run first, because it supplies accessor, the EL root for every
 * binding, and the editor controller; loadData must run before saveData so that model is set.
 * Targets start from a request-scoped list, are replaced from the model's entity ids in loadData,
 * grow in selectionApplied, shrink in onTableAction and are written back as oids in saveData.
 * getComponent creates table and entitySelector, which the action handlers need. The editor is
 * disabled while the selector is open and re-enabled by a closing selection event.
 */
package com.obviro.netview.app.eventmgmt.component;

import com.obviro.assure.interfaces.model.SuppressionScheduleData;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.schedule.AbstractSchedulerParamsView;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.common.TimeUnit;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.TimeRangeBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;

import java.util.EnumSet;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class SuppressionSchedulePanel extends AbstractSchedulerParamsView<SuppressionScheduleData> implements
			IEntitySelectorListener
{

	/**
	{desc} Scheduled Alarm Suppression dialog component
	{/desc}
	 */
	public static final String MSG_CAT = "suppression.schedule";
	/**{desc} Selected entities for suppression {/desc}*/
	public static final String REQ_SEL_CONTEXT = "suppression.targets";

	private EntitySelectionView.EntitySelectionViewBuilder entitySelector;
	private IEditorStateController editor;
	private SuppressionScheduleData model;
	private List<BeanEntity> targets;
	private EntityTableBuilder table;
	private IMessages msg = MessageFactory.loadByType("EM_Alarm");
	/**
	 * EL root given by initialize; every binding built here depends on it.
	 */
	private String accessor;
	/**
	 * Switches rendering between the selector popup and the target section.
	 */
	private boolean targetSelectVisible;
	private SimplePopupBuilder pp;

	public SuppressionSchedulePanel()
	{
		// Unchecked cast of a request-scoped value that may be null; later code checks for null
		// before use.
		targets = (List<BeanEntity>) Registry.getScopedValue(Scope.REQUEST, REQ_SEL_CONTEXT);
	}

	@Override
	public UIComponent getComponent()
	{
		return Component.panel()
			.style().height(550).end()
			.add(getOptionPanel())
			.add(getTargetPanel())
			.build();
	}

	private FormLayoutBuilder getOptionPanel()
	{
		FormLayoutBuilder opts = Component.formLayout()
			.title(msg.get(MSG_CAT, 0))
			.localization(msg, MSG_CAT)
			.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
			.column()
				.addField(Component.inputText("description")
					.focus()
					.ve("value", EL.get(accessor, "model.description"), String.class)
					.required(true)
					.partialSubmit(true))
				.addField(Component.timeRange("duration")
					.ve("value", EL.get(accessor, "duration"), TimeDuration.class)
					.units(EnumSet.of(TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS)))
			.end();

		return opts;
	}

	private PanelBuilder getTargetPanel()
	{
		// Keeps a reference so the handlers can push the changed targets list back through
		// dataModel.
		table = Component.table()
			.entity("ssenttab", NVManager.getInstance().getBeanInfo("EquipmentManager"))
			.column("entityID", msg.get(MSG_CAT, "resource"),
				UserColumnFunctions.summary())
			.column(ColumnDescriptor.create("entityID").noTitle().width(40)
				.view(UserColumnFunctions.cellButtons(
					EL.get(accessor, "onTableAction"), UserColumnFunctions.TableCellButton.CellButton.DELETE)))
				.dataModel(targets)
				.paginated(6);

		// Preselects the model's entity ids when present; without a loaded model it opens with no
		// selection.
		entitySelector = Component.entitySelectionPanel(Lists
			.newArrayList("EquipmentManager", "Port", "Interface"))
			.currentSelection(model != null && model.getEntityIds() != null ?
				model.getEntityIds() : null)
			.multiSelect(true)
			.usedInPopup(true)
			.listener(this);

		// Rendered only while selectionVisible is true, and the target section uses its negation,
		// so exactly one of the two shows.
		pp = Component.simplePopup(
			"suppressSelectorPopup")
			.ve("rendered", EL.get(accessor, "selectionVisible"), Boolean.class)
			.body(entitySelector);

		return Component.panel()
			.add(pp)
			.add(Component.panel()
				.ve("rendered", EL.not(accessor, "selectionVisible"), Boolean.class)
				.add(Component.panelSection()
					.heading(msg.get(MSG_CAT, 1))
					.items().add(Component.button(ButtonType.ADD)
						.actionListener(EL.get(accessor, "onAddTarget")))
						.end()
					.add(table)));
	}

	public void onTableAction(ActionEvent e)
	{
		// parseInt throws if rowIndex is missing or not numeric; an index at or beyond the size is
		// ignored, for example rowIndex 3 with three targets.
		int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		if(targets != null && targets.size() > rowIndex)
		{
			targets.remove(rowIndex);
			table.dataModel(targets);
		}
	}

	public void onAddTarget(ActionEvent e)
	{
		targetSelectVisible = true;
		// Seeds the selector with the oids of existing targets so they appear as already chosen.
		if(CollectionUtils.isNotEmpty(targets))
			entitySelector.currentSelection(Functions.foreach(targets, EntityFunctions.toOid()));

		entitySelector.loadModel();
		// Stays disabled until selectionApplied receives a closing event.
		editor.setState(IEditorStateController.STATE.DISABLED);
	}

	public boolean isSelectionVisible()
	{
		return targetSelectVisible;
	}

	@Override
	public void initialize(boolean isEdit, String scheduleOid, String accessor,
		IEditorStateController editorController)
	{
		this.accessor = accessor;
		editor = editorController;
	}

	@Override
	public void loadData(SuppressionScheduleData model)
	{
		// A null model yields fresh empty data and leaves targets as they were.
		if(model != null)
		{
			this.model = model;
			if(model.getEntityIds() != null && model.getEntityIds().size() > 0)
			{
				// Replaces targets with a mutable copy of the looked-up entities, so remove and
				// addAll work on it.
				targets = Lists.newArrayList(ServiceFactory.get(IDSIService.class)
					.getEntitiesByID("Equipment", null, model.getEntityIds()).getResults());
			}
		}
		else
		{
			this.model = new SuppressionScheduleData();
		}
	}

	@Override
	public SuppressionScheduleData saveData()
	{
		// Checks description before targets, so at most one error is shown; null tells the caller
		// the save failed.
		if(StringUtils.isEmpty(model.getDescription()))
		{
			Notify.getInstance().error(msg.get(MSG_CAT, 3));
			return null;
		}
		if(CollectionUtils.isEmpty(targets))
		{
			Notify.getInstance().error(msg.get(MSG_CAT, 2));
			return null;
		}

		// Apply targets
		model.setEntityIds(Functions.foreach(targets, EntityFunctions.toOid()));
		// Entity ids are overwritten with the oids of the current table contents.
		return model;
	}

	public SuppressionScheduleData getModel()
	{
		return model;
	}

	public void setModel(SuppressionScheduleData model)
	{
		this.model = model;
	}

	public TimeDuration getDuration()
	{
		// Rebuilds the duration from the stored value and the type's viewValue; with no model or
		// type it falls back to one hour.
		if(model != null && model.getDurationType() != null)
			return TimeDuration.create(model.getDurationValue(), TimeUnit
				.fromIntValue(model.getDurationType().viewValue));

		return TimeDuration.create(1L, TimeUnit.HOURS);
	}

	public void setDuration(TimeDuration duration)
	{
		if(model != null)
		{
			// Goes through a string, so a value outside int range throws NumberFormatException;
			// the type is looked up by the unit's toString, and valueOf throws if no constant
			// matches; with no model the value is dropped.
			model.setDurationValue(Integer.valueOf(duration.getDuration() + ""));
			model.setDurationType(SuppressionScheduleData.DurationType.valueOf(duration.getUnit()
				.toString()));
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event)
	{
		// Created lazily because the request-scoped list can be absent.
		if(targets == null)
			targets = Lists.newArrayList();

		// Only single or multi select events with a selection add entities; other event types add
		// nothing.
		if((event.getType() == EntitySelectionEvent.Type.SELECT_MULTI ||
			event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE)
			&& event.getSelection() != null)
		{
			targets.addAll(event.getSelection());
		}
		// A closing event hides the popup, refreshes the table and re-enables the editor; a select
		// event that also closes does both steps.
		if(event.getType().isClosingAction())
		{
			targetSelectVisible = false;
			table.dataModel(targets);
			editor.setState(IEditorStateController.STATE.ENABLED);
		}
	}
}
