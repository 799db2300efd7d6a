/*
 * Drop-in portlet that shows one saved traffic context view, extending the detail portlet.
 * initialize reads the stored view OID from user preferences and the read permission, then
 * delegates to the superclass. initDataModel resolves that OID to an entity through the DSI
 * service and loads the view's context, chart type and report type. When the portlet is maximized
 * the superclass view is used. When minimized, a cached root panel shows either a selection prompt
 * or a compact chart view, and picking a view in a popup rewrites the preference, reloads the
 * context and swaps root's children. Navigation keeps the contextData and reportSettings stacks at
 * the same depth, with navHomeIndex marking the depth that counts as home.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.netflow.api.model.TAContextDTO;
import com.obviro.netflow.api.model.TAContextDataDTO;
import com.obviro.netflow.api.model.TAViewConfigDTO;
import com.obviro.netflow.business.TAContextValue;
import com.obviro.netflow.business.TASummaryType;
import com.obviro.netview.app.core.domain.IDropinPortletView;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.error.NVSError;
import com.obviro.transport.error.NVSErrorType;
import com.obviro.web.component.bars.events.NavigationEvent;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class TrafficViewPortlet extends TrafficDetailPortlet implements IDropinPortletView, IEntitySelectorListener
{

	static Log LOG = Logger.getLogger(TrafficViewPortlet.class);

	public boolean isAdmin = true;

	public static final String TA_VIEW_BINDING_KEY = "TAViewPortlet";
	public static final String PREF_KEY = "pref.ta.snapshot";
	private String dataOID;
	private boolean minimized;
	NVSError error;
	BeanEntity contextViewEntity;
	IDSIService dsi;
	HtmlPanelGroup root;
	
	boolean hasReadPermission = false;
	private String navHomeLabel;
	private int navHomeIndex;
	
	@Override
	public void initialize(String accessor) throws Exception
	{
		summaryType = TASummaryType.ExporterEqMgr;
		dsi = ServiceFactory.get(IDSIService.class);
		minimized = !(ContextUtil.isPortletMaximized());
		Preferences prefs = Preferences.getInstance();
		
		// Null when nothing is stored. initDataModel then leaves contextViewEntity null, so
		// isSelectionView stays true.
		dataOID = prefs.getValue(PREF_KEY, null);
		hasReadPermission = PermissionManager.hasPermission("TA:ConfigureTrafficFlowViews",FunctionalPerm.Permission.READ);

		super.initialize(accessor);
	}
	
	@Override
	public boolean isSelectionView()
	{
		return contextViewEntity == null;
	}

	@Override
	public UIComponent getView()
	{
		if  (ContextUtil.isPortletMaximized())
		{
			return super.getView();
		}
		else
		{
			// Built once and cached. Later selections replace its children instead of rebuilding
			// it, while the popup form is rebuilt on each call.
			if ( root == null )
			{
				root=(HtmlPanelGroup)Component.panel().add(contextViewEntity == null ? getMinimizedSelectionView() : getMinimizedTrafficView()).build();
			}
		}

		updateTitle();

		return Component.panel()
				.add(Component.form()
						.add(getPopup())
		)
		.add(root)
		
		.build();
	}

	@Override
	public boolean hasReadPermission()
	{
		return hasReadPermission;
	}

	@Override
	public void initDataModel()
	{
		if ( dataOID != null )
		{
			// Resolution failures are kept in error rather than thrown; contextViewEntity stays
			// null and the block below is skipped.
			updateContextViewEntity(dataOID);
		}

		if ( contextViewEntity != null )
		{
			String viewOID = contextViewEntity.getEntityID();
			TAViewConfigDTO view = getTrafficService().getTrafficView(viewOID);
			loadedView = view.getViewName();
			TAContextDTO contextDTO = view.getContext();
			chartType = getChartType(view.getCurrentView().getChartType());
			updateContextData(contextDTO,chartType);
			defaultReportType = getRptType(contextDTO.getLimitType(), contextDTO.getLimit());
			rptTypeChanged();
		}
		super.initDataModel();
	}

	@Override
	public boolean isSnapAllowed() {
		return hasReadPermission;
	}

	@Override
	public boolean isSearchAllowed() {
		return false;
	}

	public void selectViewAction(ActionEvent e)
	{
		// When minimized, a single-select entity popup is shown with the current view preselected.
		// When maximized, the superclass handles selection.
		if ( minimized )
		{
			pc.display(new GenericPopup(msg.get("traffic.view.portlet", 4),
					(String) null,
					Component.entitySelectionPanel("TAContextView")
					.hideOverlayFloatPanel(true)
					.multiSelect(false)
					.currentSelection(contextViewEntity != null ? Lists.newArrayList(contextViewEntity.getEntityID()) : null)
					.listener(this)
					.<UIComponent>build()));
		}
		else
		{
			super.selectviewAction(e);
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event)
	{
		// The popup closes even for an empty selection, which leaves the current view unchanged.
		pc.close(null);
		if ( event.getSelection() != null && event.getSelection().size() > 0 )
		{
			contextViewEntity = event.getSelection().get(0);

			try
			{
				Preferences prefs = Preferences.getInstance();
				prefs.setValue(PREF_KEY, contextViewEntity.getEntityID());
				prefs.store();
				
				String viewOID = contextViewEntity.getEntityID();
				TAViewConfigDTO view = getTrafficService().getTrafficView(viewOID);
				loadedView = view.getViewName();
				TAContextDTO contextDTO = view.getContext();
				chartType = getChartType(view.getCurrentView().getChartType());
				updateContextData(contextDTO,chartType);
				defaultReportType = getRptType(contextDTO.getLimitType(), contextDTO.getLimit());
				rptTypeChanged();
			}
			catch(Throwable t1)
			{
				// Covers failures in storing the preference and in loading the view alike. The
				// view is still switched below.
				Notify.getInstance().error("Error storing preference:",t1.getMessage());
			}

			// root must already exist, which holds once getView has run in the minimized path.
			root.getChildren().clear();
			root.getChildren().add(getMinimizedTrafficView());
			refreshAction(null);
			updateTitle();
		}
	}

	@Override
	protected boolean isSettingsEnabled() {
		return false;
	}

	@Override
	protected void updateNavigation(TAContextDTO contextDTO) {

		// Each entry is pushed with a matching Bytes report settings entry so the two stacks stay
		// equally deep. navHomeIndex starts at the current depth and is incremented once per
		// entry. For example, depth 2 plus three entries gives 5. Names of entries that have a
		// context value are joined into the home label, such as A -> B, and entries without one
		// are skipped.
		final List<TAContextDataDTO> myContextData = contextDTO.getContextData();

		navComp.clear();
		navHomeLabel = "";
		navHomeIndex = contextData.size();
		for ( TAContextDataDTO dataDTO : myContextData )
		{
			contextData.push(dataDTO);
			queryAttrName = "Bytes";
			ReportSettings settings = new ReportSettings(chartType, timeRange, rptType, queryAttrName);
			reportSettings.push(settings);	
			TAContextValue val = dataDTO.getContextValue();
			navHomeIndex++;
			if ( val != null )
			{
				if ( navHomeLabel.length() == 0 )
				{
					navHomeLabel = val.getName();
				}
				else
				{
					navHomeLabel += " -> " + val.getName();
				}
			}

		}

	}

	@Override
	public String getNavHomeLabel() {
		// Falls back to the superclass label when no context entry had a name.
		if ( StringUtils.isNotEmpty(navHomeLabel) )
		{
			return navHomeLabel;
		}

		return super.getNavHomeLabel();
	}

	@Override
	public void onNavigation(NavigationEvent e)
	{
		String id = null;
		TAContextDataDTO dto = null;
		ReportSettings settings = null;

		if ( e.isHome() )
		{
			// Pops down to the home depth. dto and settings end up holding the last popped entry:
			// from depth 5 with a home index of 3, two entries are popped and the fourth one is
			// kept.
			while(contextData.size() > navHomeIndex )
			{
				dto = contextData.pop();
				settings = reportSettings.pop();
			}		
		}
		else
		{
			id= (String)e.getSelection().getId();

			TAContextDataDTO top = contextData.peek();
			// Pops until the top entry's name matches the selected crumb id, or until peek returns
			// null. Entries without a context value never match.
			while(top != null && (top.getContextValue() == null || ! top.getContextValue().getName().equals(id)) )
			{
				dto = contextData.pop();
				top = contextData.peek();
				settings = reportSettings.pop();
			}
		}

		// When nothing was popped, for example because the target is already on top, only an error
		// is logged and no refresh happens.
		if ( dto != null && settings != null  )
		{				

			showPoints = true;
			setEntityType(dto.getContextKey());

			if (entityCombo.getRetainedInput() != null)
			{
				entityCombo.getRetainedInput().setValue(entityType);
			}

			chartType = settings.chartType;
			timeRange= settings.timeRange;
			// The report type is reset to the view's default rather than taken from the popped
			// settings.
			rptType = defaultReportType;
			refreshEntityTypeCombo(entityType, false);
			queryAttrName = settings.queryAttrName;

			refreshAction(null);
		}
		else
		{
			LOG.error("no context found for id: " + id);
		}
	}

	private UIComponent getMinimizedSelectionView()
	{
		boolean isError = error != null;
		// Message index 0 is used when resolving the stored view failed and 1 otherwise. The
		// Select button is added only for users with read permission.
		String text = (isError ? msg.get("traffic.view.portlet", 0) : msg.get("traffic.view.portlet", 1)) + " ";

		if ( ! hasReadPermission )
		{
			return Component.panel()
					.add(Component.label().largefont().value(text).error(isError))
					.build();
		}
		else
		{
			return Component.panel()
					.add(Component.label().largefont().value(text).error(isError))
					.add(Component.button(ButtonType.SELECT)
							.actionListener(EL.get(accessor, "selectViewAction"))
					)
					.build();
		}
	}

	private UIComponent getMinimizedTrafficView()
	{

		return Component.panelSection()
				.headingVE(getEL("title"))
				.items()
				.add(getChartTypeDropdown())
				.add(getTimeframeButton(accessor, true))
				.add(getDefaultReportTypeDropdown())
				.add(getSnapshotDropdown())
				.add(getExportDropdown())
				.end()
				.add(Component.panel()
						.style()
							.height(45) // fixed height for the breadcrumb bar
						.end()
						.add(navComp)
				)
				.add(Component.panel()
						.add(getOptionsPanel())
						.add(popupPanel)
				)
				.add(buildSummaryPanel())
				.build();
	}

	private void updateContextViewEntity(String viewOID)
	{
		try
		{
			// An error response is stored in error. An empty result leaves both error and
			// contextViewEntity unchanged, and a thrown exception becomes a GET_FAILED error.
			ReturnParams params =  dsi.getEntitiesByID("TAContextView", null, Lists.newArrayList(viewOID));
			if ( params.hasError() )
			{
				error = params.getResponse();
			}
			else if ( params.getResults() != null && params.getResults().size() > 0)
			{
				contextViewEntity = params.getResults().get(0);
			}
		}
		catch(Throwable t)
		{
			error = NVSError.create(NVSErrorType.GET_FAILED, t.getMessage());
		}
	}

	@Override
	public void viewSelected(String viewOID) {
		try
		{
			// The preference is stored and the entity resolved before the superclass loads the
			// view. Any exception is logged, not rethrown.
			Preferences prefs = Preferences.getInstance();
			prefs.setValue(PREF_KEY, viewOID);
			prefs.store();

			updateContextViewEntity(viewOID);

			super.viewSelected(viewOID);
		}
		catch(Exception e)
		{
			LOG.error("Error selecting view: " + viewOID,e);
		}
	}

}
