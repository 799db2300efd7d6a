package com.obviro.netview.ui.component.details;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.PortletManager;
import com.obviro.netview.app.core.domain.CellContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.rc.tooltip.EntityToolTipInfo;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.synergy.dm.equip.details.IWidgetDefinitionService;
import com.obviro.synergy.dm.equip.details.model.EntityWidgetConfig;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.context.effects.JavascriptContext;

import java.util.Locale;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class provides a configurable version of a details portlet leveraging the Entity Details configuration system.<br>
 * By default, it is configured to display a contained table of the entity, whose fields correspond to the configured attributes.
 * <p>
 * In order to customize this portlet, override the following methods:
 * 
 * {@link #useFilter()} <br>
 * {@link #getFilter()} <br>
 * {@link #isUseContextWithFilter()}<br>
 * {@link #getTitle()}<br>
 * {@link #isWidgetBorderHidden()}
 */
public class EntityDetailsWidget extends AbstractDetailsWidget implements ITTDataSource<EntityToolTipInfo>, ISearchListener {

	PortletManager portletMgr;
	EntityWidgetConfig cfg;
	IMessages appMsg;
	static final String MSGCAT = "entitydetails.widget.title.entity.";

	@Override
	protected void initialize() {
		// Grab widget configuration, if one exists
		IWidgetDefinitionService ws = Factory.getInstance(IWidgetDefinitionService.class);
		appMsg = MessageFactory.loadAppBundle();
		cfg = ws.findEntity(entityType.getEntityType(), EntityFunctions.ENTITY_TO_COMMONTYPE.apply(entity));
		portletMgr = new PortletManager(entityType.getEntityType(), this, EL.chain(accessor, "portletMgr"));
		portletMgr.setContainedMode(Boolean.TRUE);
		// Columns are restricted only when the config lists attributes; otherwise every column of
		// the entity type is shown.
		if (cfg != null && CollectionUtils.isNotEmpty(cfg.getAttributes())) {
			portletMgr.setIncludeColumnsOnly(cfg.getAttributes().toArray(new String[] {}));
		}
		// Exceptions from initialization are only printed, so the rest of the setup still runs on
		// a manager that may not be initialized.
		try {
			if (useFilter()) {
				// The context is passed only when the subclass asks for it and one exists; without
				// a filter it is always passed, even when null.
				if (isUseContextWithFilter() && context != null)
					portletMgr.initialize(EL.chain(accessor, "portletMgr"), context);
				else
					portletMgr.initialize(EL.chain(accessor, "portletMgr"));
				// The filter is set after initialize, so it is applied to the manager initialize
				// has just set up.
				portletMgr.setFilter(getFilter());
			} else {
				portletMgr.initialize(EL.chain(accessor, "portletMgr"), context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// configure portlet manager
		portletMgr.setParentHasForm(true);
		portletMgr.setHideOptions(true);
		portletMgr.setIgnoreContextUpdates(true);
		portletMgr.setSkinType(SkinType.DEFAULT_NOBORDER);
		// Values of zero or less keep the manager defaults. Only a missing config caps the entries
		// at 100; a config with maxResults of 0 leaves no cap set here.
		if (cfg != null) {
			if (cfg.getDisplayRows() > 0)
				portletMgr.setItemsPerPage(cfg.getDisplayRows());
			if (cfg.getMaxResults() > 0)
				portletMgr.setMaxEntries(Integer.valueOf(cfg.getMaxResults()));
		} else {
			// use defaults, configuration sparse, or unavailable
			portletMgr.setMaxEntries(Integer.valueOf(100));
		}

	}

	@Override
	public void initDataModel() {
		portletMgr.initDataModel();
		// The column sizing script is queued after the data model is rebuilt so it sizes the new
		// columns; refreshWidget does the same.
		JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), "Dorado.InitializeColumnSizing();");
	}

	@Override
	public UIComponent getView() {
		// With more than 10 entries and no filter the table pages, so add a search toolbar
		HtmlPanelGroup pmv=(HtmlPanelGroup)portletMgr.getView();
		
		// Only an unfiltered table longer than 10 rows gets the search toolbar; with a filter the
		// view is returned unchanged. With a config that sets displayRows, the page size becomes
		// displayRows minus one (10 shows 9 rows, 1 gives 0); otherwise it is 9.
		if (!useFilter() && portletMgr.getDataModel() != null && portletMgr.getDataModel().size() > 10) {
			if(cfg!=null && cfg.getDisplayRows() > 0)
				portletMgr.setItemsPerPage(cfg.getDisplayRows()-1);
			else
				portletMgr.setItemsPerPage(9);
			
			// The min-height is appended directly to any existing style, so that style must
			// already end with a semicolon for the result to stay valid CSS.
			if(pmv.getStyle()!=null){
				pmv.setStyle(pmv.getStyle()+"min-height:290px;");
			}else{
				pmv.setStyle("min-height:290px;");
			}
			
			PanelBuilder view = Component.panel().add(pmv);
			TableToolbar tb = TableToolbar.create(EntityFunctions.uniqueId().prefix("TS").apply(entityType.getEntityType())).isSearchLink(true)
					.addSearch(this);
			tb.setParentRoot(pmv);
			view.add(Component.panel().styleClass("pnlDetailsEntityTabSrch").add(
					Component.panel().styleCSS("margin-left:5px;").add(tb.getComponent())));

			return view.build();
		}

		return pmv;
	}

	public PortletManager getPortletMgr() {
		return portletMgr;
	}

	@Override
	public EntityToolTipInfo getToolTipValue(String componentId, Object contextValue) {
		// Any failure to parse the context, a row outside the data model, or a row that is not a
		// BeanEntity gives no tooltip instead of an error.
		CellContext cc = CellContext.parseContext(String.valueOf(contextValue));
		try {
			if (cc == null)
				return null;

			// have entity can build tooltip and return
			BeanEntity hoveredEntity = portletMgr.getDataModel().get(cc.getRow());
			return new EntityToolTipInfo(entityType, hoveredEntity, null, EntityToolTipInfo.HeaderStyle.NONE);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean isWidgetBorderHidden() {
		return false; // so you see the title
	}

	/**
	 * Returns whether or not the details portlet should use a filter instead of the provided entity.
	 * 
	 * @return whether or not a filter should be used instead of the entity
	 */
	public boolean useFilter() {
		return false;
	}

	/**
	 * Should return a valid filter that is usable by the entity being detailed.
	 * 
	 * @return a valid filter to embed in the details portlet
	 */
	public Filter getFilter() {
		return null;
	}

	@Override
	public String getTitle() {
		// The configured name is the fallback text for a message key built from the lower-cased
		// entity type. English locale keeps the key the same under any default locale.
		if (cfg != null && StringUtils.isNotBlank(cfg.getName())) {
			String defaultTitle = cfg.getName();

			return appMsg.fetchWithDefault(MSGCAT + entityType.getEntityType().toLowerCase(Locale.ENGLISH), defaultTitle);
		}
		return super.getTitle();
	}

	@Override
	public boolean isAuthorizedForUser() {
		// Access is denied only when an entity permission exists and lacks execute; a missing type
		// or missing permission allows access.
		if (entityType != null && PermissionManager.hasEntityPermission(entityType.getEntityType())) {
			FunctionalPerm perm = PermissionManager.getEntityPermission(entityType.getEntityType());

			if (perm != null && !perm.hasExecute())
				return Boolean.FALSE;
		}

		return true;
	}

	@Override
	public void searchAction(String search) {
		// The null check covers calls made before initialize has created the manager.
		if (portletMgr != null) {
			// Server side search used in details portlet.
			portletMgr.doSearchAction(search,Boolean.TRUE);
		}
	}

	@Override
	public void searchClearAction() {
		if (portletMgr != null) {
			portletMgr.searchClearAction();
		}
	}

	public void refreshWidget() {
		if (portletMgr != null) {
			portletMgr.refreshDataModel();
		}
		JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), "Dorado.InitializeColumnSizing();");
	}

}
