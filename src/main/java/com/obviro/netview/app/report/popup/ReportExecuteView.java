/*
 * Runs a report task for the first target entity, either executing the report or, for the
 * historical type, fetching a report URL. initialize looks up the report bridge and filter
 * services and registers this view as its own task view provider. initModel loads the report
 * model, its template and, when the model names a filter id, the saved filter. That filter decides
 * both isHidden and the panel built by getFilterPanel. execute turns the loaded task's attributes
 * into a name-to-value map, saves the task, reads any edited filter back from the panel, packs
 * everything into a ReportActivityInfo and keeps the returned params, whose token getJobId
 * exposes.
 */
package com.obviro.netview.app.report.popup;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.DefaultTaskExecutionView;
import com.obviro.netview.ui.component.rc.filter.AdvancedFilterView;
import com.obviro.netview.ui.component.rc.filter.domain.IAdvanceFilterListener;
import com.obviro.netview.ui.component.rc.filter.event.AdvanceFilterEvent;
import com.obviro.netview.ui.component.rc.filter.event.FilterChangeEvent;
import com.obviro.netview.ui.component.rc.tasks.ITaskViewProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.report.IReportBridgeService;
import com.obviro.nvsi.report.ReportActivityInfo;
import com.obviro.nvsi.report.ReportParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.reports.api.model.ReportDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.attributes.type.CodedValueAttribute;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaType;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ReportExecuteView extends DefaultTaskExecutionView
	implements ITaskViewProvider, IAdvanceFilterListener {

        /**
         * REPORT goes through executeReportWithInput; any other value, including null, marks the
         * info historical and calls getReportURLWithInput instead.
         */
        public enum ReportType {
            REPORT, HISTORICAL
        };

	private final IMessages msg = MessageFactory.load("localization.report_messages");

	private static final String MSG_CAT = "report.editor";

	private IReportBridgeService reportService;

	private IFilterService filterService;

	/**
	 * Result of the last successful execute call; it stays null until a service call returns, and
	 * getJobId reads its token.
	 */
	private ReturnParams executeResults;

	private ReportType type;

	private ReportDTO model;

	private TemplateDTO template;

	/**
	 * Set by initModel or a caller; execute replaces it with the panel's value when a panel
	 * exists, and transformToReportInfo copies it into the request.
	 */
	private Filter filter;

	/**
	 * Built only by getFilterPanel; while it is null, execute sends the stored filter unchanged.
	 */
	AdvancedFilterView filterView;

	public ReportType getType() {
            return type;
        }

        public void setType( ReportType type ) {
            this.type = type;
        }

        public ReportDTO getModel() {
            return model;
        }

        public void setModel( ReportDTO model ) {
            this.model = model;
        }

        public TemplateDTO getTemplate() {
            return template;
        }

        public void setTemplate( TemplateDTO template ) {
            this.template = template;
        }

        public Filter getFilter() {
            return filter;
        }

        public void setFilter( Filter filter ) {
            this.filter = filter;
        }

	/**
	 * isSchedule both shows the schedule controls and places them inline.
	 */
	public ReportExecuteView( List<BeanEntity> targets,
		BeanEntity entityTask,
		ReportType type,
		boolean isSchedule ) {
		super( targets, entityTask );
		super.setScheduleVisible( isSchedule );
		super.setInlineSchedule(isSchedule);
		initialize(type);
	}

	public ReportExecuteView( List<BeanEntity> targets,
		BeanEntity entityTask,
		ReportType type ) {
		super( targets, entityTask );
		initialize(type);
	}

	/**
	 * Shared by both constructors; the services must be set here because initModel and execute use
	 * them without null checks.
	 */
	private void initialize( ReportType type ) {

		this.type = type;
		reportService = ServiceFactory.get( IReportBridgeService.class );
		filterService = ServiceFactory.get( IFilterService.class );
		setTaskViewProvider( this );
	}

	@Override
	public void execute( ActionEvent event ) {
		// collect the inputs
		Map<String, Comparable<?>> input = Maps.newHashMap();
		// SET values become an AttributeListValue, CODED_VALUE values are replaced by the key
		// whose label equals the value, and anything else is put in as is.
		for ( IAttribute attribute : loadedTask.getModel().getAttributes()
			.values() ) {
			if ( attribute.getType() == DataType.SET ) {
				AttributeListValue alv = new AttributeListValue();
				alv.addAll( (Collection) attribute.getValue() );
				((Map) input).put( attribute.getName(), alv );

			} else if ( attribute.getType() == DataType.CODED_VALUE ) {
				// get oid of selected value
				Map<String, String> validValues = ((CodedValueAttribute) attribute)
					.getValidValuesMap();
				// Example: valid values {"7" -> "Weekly"} with value "Weekly" puts "7" under the
				// attribute name; if no label matches, the attribute is left out, and if several
				// match, the last key in iteration order wins.
				for ( String key : validValues.keySet() ) {
					if ( validValues.get( key ).equals( attribute.getValue() ) ) {
						// use oid, no need to transfer label
						input.put( attribute.getName(), key );
					}
				}

			} else {
				// Requires the value to be Comparable; this runs before the try block, so a
				// failing cast is not caught there.
				input.put( attribute.getName(), (Comparable<?>) attribute.getValue() );
			}
		}

		try {
			// The task is saved before running; targets.get(0) needs at least one target, and an
			// empty list throws into the catch below.
			saveTask();
			String targetOid = targets.get(0).getEntityID();

			// filterApply pushes pending edits into the view so getValue returns them.
			if ( filterView != null ) {
				filterView.filterApply();
				filter = filterView.getValue();
			}

			// transformToReportInfo reads the filter field, so the field must be updated first.
			ReportActivityInfo reportInfo = transformToReportInfo(targetOid, input);

			if ( type == ReportType.REPORT )
				executeResults = reportService.executeReportWithInput(targetOid, reportInfo);
			else {
				reportInfo.setHistorical(true);
				executeResults = reportService.getReportURLWithInput(targetOid, reportInfo);
			}
                    // Reached only when the service call did not throw.
                    executedTask();

		} catch ( Throwable t ) {
			// Any Throwable, service errors included, is reported by its message; executeResults
			// keeps its previous value.
			t.printStackTrace();
			Notify.getInstance().error(t.getMessage());
		}
	}

        @Override
        public String getJobId () {
            // Null before the first successful execute.
            if (executeResults != null) {
                return executeResults.getToken();
            }
            return null;
        }

        /**
         * Copies only the known keys that are present. Example: a ReportType value of "2" gives
         * setReportType(2), while a non-numeric string throws NumberFormatException, caught in
         * execute. Email and export lists are copied only when non-empty, and the Boolean casts
         * expect Boolean attribute values.
         */
        private ReportActivityInfo transformToReportInfo(String target, Map<String, Comparable<?>> input) {
            ReportActivityInfo info = new ReportActivityInfo();
            info.setTarget( target );
            if ( input.get("RP-ReportTaskPoperties_EmailAddresses")!=null && CollectionUtils.isNotEmpty((AttributeListValue)input.get("RP-ReportTaskPoperties_EmailAddresses")) ){
                info.setEmailAddresses( (AttributeListValue) input.get("RP-ReportTaskPoperties_EmailAddresses") );
            }
            if ( input.get("RP-ReportTaskPoperties_ExportDirectories")!=null && CollectionUtils.isNotEmpty((AttributeListValue)input.get("RP-ReportTaskPoperties_ExportDirectories")) ){
                info.setExportDirectories( (AttributeListValue) input.get("RP-ReportTaskPoperties_ExportDirectories") );
            }
            if ( input.get("RP-ReportTaskPoperties_ReportType")!=null )
                info.setReportType( Integer.parseInt((String)input.get("RP-ReportTaskPoperties_ReportType")) );
            if ( input.get("RP-ReportTaskPoperties_Overwrite")!=null )
                info.setOverwrite( (Boolean) input.get("RP-ReportTaskPoperties_Overwrite") );
            if ( input.get("RP-ReportTaskPoperties_Save")!=null )
                info.setSaveToDB( (Boolean) input.get("RP-ReportTaskPoperties_Save") );
            if ( input.get("RP-ReportTaskPoperties_Notify")!=null )
                info.setNotify( (Boolean) input.get("RP-ReportTaskPoperties_Notify") );
            if ( filter != null ) info.setFilter( filter );

            return info;
        }

        @Override
	public boolean isAllowSaveSchedule() {
		return true;
	}

	/**
	 * Returns null when there is no filter. Otherwise each call builds a new AdvancedFilterView
	 * and replaces filterView; apply and reset are hidden because execute applies the filter
	 * itself.
	 */
	private UIComponent getFilterPanel() {
            if (filter == null)
                return null;

            // The bean info for the filter's entity type describes the fields the view can show.
            BeanInfo entityInfo = NVManager.getInstance().getBeanInfo(filter.getEntityType());
            filterView = AdvancedFilterView.getInstance(entityInfo);
            filterView.setValue(filter);
            filterView.setFilterName(filter.getName());
            filterView.addListener(this);
            filterView.setApplyRendered(false);
            filterView.setResetRendered(false);

            return Component.panelSection().heading(filter.getName())
                .add(Component.panel().add(filterView.getComponent())).build();
	}

        @Override
        public UIComponent getViewComponent () {
            return getFilterPanel();
        }

	@Override
	public String getTitle() {
		return msg.get(MSG_CAT, "tab.filter.title");
	}

	@Override
	public void initModel() {
		// Only the first target is used; if the call fails, model, template and filter keep their
		// previous values.
		if ( targets != null && targets.size() > 0 ) {
			ReportParams<ReportDTO, TemplateDTO> params = reportService
				.getReportDTOForEdit(targets.get(0).getEntityID());
			if ( params.isSuccess() ) {
				model = params.getModel();
				template = params.getInfo();
				// A null or empty filter id leaves the filter field as it was.
				if ( model.getFilterId() != null && model.getFilterId().length() > 0 )
					filter = filterService.getFilterByOid( model.getFilterId() );
			}
		}
	}

	@Override
	public boolean isHidden() {
            // With no filter there is nothing to show, so the view counts as hidden.
            if (filter == null)
                return true;

            boolean hidden = false;
            FilterCriteriaBase fcb = filter.getFilterCriteria();

            hidden = isFilterHidden(fcb);

            return hidden;
	}

        /**
         * Null counts as hidden. A leaf is hidden only by its own flag. A group is visible as soon
         * as one direct child is not hidden; otherwise it is hidden only if every child is hidden
         * when checked recursively, so an empty group counts as not hidden.
         */
        public boolean isFilterHidden(FilterCriteriaBase fcb) {
            if (fcb == null) return true;
            // check if leaf filterCriteria is hidden or GroupCriteria with hiddenFilters
            boolean isGroup = fcb.getType() == FilterCriteriaType.GROUP_CRITERIA;
            boolean hidden = false;
            if (isGroup || fcb.isHidden()) {
                // - if it's a group -  check if subcriteria of the group is hidden
                if (isGroup) {
                    FilterCriteriaGroup fcg = (FilterCriteriaGroup) fcb;
                    // a visible sub criteria makes the group visible; hidden only if every branch is hidden
                    for (FilterCriteriaBase base:fcg.getCriteriaList()) {
                        // A child whose own flag is false ends the check at once, even when it is
                        // a group. Example: a group of leaves A and B, both flagged hidden,
                        // recurses into each, gets true twice and returns true.
                        if (!base.isHidden()) return false;
                        hidden = isFilterHidden(base);
                        if (!hidden) return false;
                    }
                }
                // - if it's not a group - check hidden field
                else {
                    hidden = fcb.isHidden();
                    return hidden;
                }
            // if it's not a group and is not hidden - then it's criteria with no hiddenFilters
            } else {
                return false;
            }
            // Reached only for groups: true once every child checked hidden, false for an empty
            // group because hidden starts false.
            return hidden;
        }

        /**
         * Both listener callbacks are empty; the filter is read from the view only when execute
         * runs.
         */
        @Override
        public void filterApplied (AdvanceFilterEvent event) {
        }

        @Override
        public void filterSaved (FilterChangeEvent event) {
        }

}
