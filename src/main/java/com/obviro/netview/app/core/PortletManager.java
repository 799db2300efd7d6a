/*
 * Shows one entity type as a paginated, sortable summary table in a portlet, with a toolbar for
 * help, settings, refresh, search and a filter or context label. initialize loads the bean info,
 * data service and column set, and getView builds the component tree once and subscribes to
 * context changes. Rows move from initDynamicModel through the service into setDataModel and the
 * table builder, and the page reads them back through EL on the accessor name. In listening modes
 * onContextChange clears the table and hands reloading to ContextUpdateRunner on a worker thread,
 * which then requests a render. In broadcasting modes a row selection publishes the chosen
 * entity's ID as this portlet's context.
 */
package com.obviro.netview.app.core;

import com.obviro.netview.app.Portlets;
import com.obviro.netview.app.core.domain.ContextMode;
import com.obviro.netview.app.core.domain.EntitySettingsData;
import com.obviro.netview.app.core.domain.EntitySettingsPanel;
import com.obviro.netview.app.core.domain.IChildContextChangeListener;
import com.obviro.netview.app.core.domain.IManagedSettingsProvider;
import com.obviro.netview.common.EntityStateChangeManager;
import com.obviro.netview.common.IEntityStateChangeProvider;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.NVPortletDispatcher;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.controllers.support.PortletUtil;
import com.obviro.netview.messaging.ListenerFactory;
import com.obviro.netview.messaging.common.ContextChangePublisher;
import com.obviro.netview.messaging.common.ContextChangeSubscriber;
import com.obviro.netview.messaging.common.IContextChangeListener;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.service.async.AsyncRunnable;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.component.rc.filter.FilterUtil;
import com.obviro.netview.ui.component.tooltip.ITTDataSource;
import com.obviro.netview.ui.component.tooltip.IToolTipInfo;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.domain.EntityTableSorter;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.listeners.TableRefreshListener;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.manager.IFilterProvider;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.context.IContextService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterCriteriaBase;
import com.obviro.web.component.bars.BarGroup;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.StyleUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.async.render.RenderManager;
import com.icesoft.faces.async.render.Renderable;
import com.icesoft.faces.context.DisposableBean;
import com.icesoft.faces.context.effects.JavascriptContext;
import com.icesoft.faces.webapp.xmlhttp.PersistentFacesState;
import com.icesoft.faces.webapp.xmlhttp.RenderingException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Summary table portlet for an entity type, with optional context broadcasting
 * or listening, filtering and searching.
 * <p>
 * Pass the column definitions in the registry if you want portlets to get the
 * benefit of being able to show/hide columns.
 */
public class PortletManager extends AbstractPortletManager implements
		IManagedSettingsProvider, TableRefreshListener,
		IContextChangeListener, RowSelectionListener, ISearchListener,
		IFilterProvider, IEntityStateChangeProvider, DisposableBean, Renderable {

	protected static final Log log = LogFactory.getLog(PortletManager.class);

	/**
	 * EL bean name used when no accessor is given; the two-argument constructor registers the
	 * instance in ComponentRegistry under this name.
	 */
	private static final String DEFAULT_ACCESSOR = "portMgr";
	private static int REFRESH_DELAY = 100;
	/**
	 * Read once at class load; getView turns on multi-selection for every entity type when this is
	 * set and disableGlobalMultiSelect is not.
	 */
	private static boolean isGlobalMultiSelect = Registry.isRegistered(RegistryType.ADHOC,
	        "RC-GlobalSummaryMultiSelect");
    /**
     * Read once at class load from the adapter properties, false when the property is absent.
     */
    private static boolean disableGlobalMultiSelect =
            AdapterFactory.getProperties().getAsBoolean("disable.global.multiselect", Boolean.FALSE);
	/**
	 * Loaded by initialize; while it or its entity type is null, getView returns the
	 * product-not-found component. onContextChange reloads it when the domain changes.
	 */
	protected BeanInfo entity;
	IDSIService service;
	protected List<String> attributes;
	List<String> includeOnly;
	/**
	 * Passed at construction; chooses the default context mode and is the key used to load the
	 * bean info.
	 */
	String entityId; // for initialization!!!
	private HtmlPanelGroup rootPanel;
	protected EntityTableBuilder builder;
	/**
	 * Rows shown by the table. setDataModel never stores null, but the field is null until the
	 * first load, and getDataModel loads it lazily in that case.
	 */
	protected List<BeanEntity> model;
	List<ColumnDescriptor> columns;
	/**
	 * Every EL binding built here goes through this name, so the page must expose this instance
	 * under the same name.
	 */
	String accessor = DEFAULT_ACCESSOR;
	IWebContext webContext;
	String renderMe;
	ITTDataSource<? extends IToolTipInfo> ttSource;
	protected Filter filter;
	/**
	 * Set while a server-side search is active; getFilter returns it ahead of every other filter.
	 */
	protected Filter searchFilter;
	String summaryColumn;
	protected long domainId;
	IAuthProvider provider;
	IContextService ctxService;
	/**
	 * Created by setContextBroadcast(true), which also sets the broadcast flag that
	 * rowSelectionChange checks before using it.
	 */
	IWebContext webBroadcastContext;
	/**
	 * Zero means unset, and getMaxItems then stores and returns 25. Context-driven loads raise it
	 * to 200, and Allocation in contained mode starts at 40.
	 */
	int maxEntries;
	/**
	 * Created on the first getRowFetchView and reused on later calls.
	 */
	TableToolbar ttb;
	/**
	 * Null until hasContainerOnPage first runs, then cached for the life of the instance.
	 */
	Boolean hasContainer;
	IChildContextChangeListener cclistener;
	SkinType skin = SkinType.DEFAULT_LIGHT_BLUE_NB;
	/**
	 * Only set when portlet state change is supported; isAutoRefresh is true exactly when it is
	 * non-null.
	 */
	EntityStateChangeManager stateChange;
	/**
	 * Notified after every refreshDataModel.
	 */
	TableRefreshListener parentRefreshListener;
	/**
	 * Listener registered in getView; dispose removes it from the publisher.
	 */
	ContextChangeSubscriber subscription;
	/**
	 * Non-null while a client-side text search is shown; getDataModel returns it instead of model.
	 */
	List<BeanEntity> searchResultTempModel;

	static final String MSGCAT_TOOLTIP = "manager.toolbar.tooltip.";
	static final String MSGCAT_CONTEXT = "manager.toolbar.context";
	/**
	 * The labels below are read from the bundle once per instance, when it is constructed.
	 */
	private IMessages msg = MessageFactory.loadAppBundle();
	private String CONTEXT_LABEL = msg.get(MSGCAT_CONTEXT, "context");
	private String NO_CONTEXT_LABEL = msg.get(MSGCAT_CONTEXT, "nocontext");
	private String CONTEXT_PROCESSING_LABEL = msg.get(MSGCAT_CONTEXT, "processing");
	private String FILTER_LABEL = msg.get(MSGCAT_CONTEXT, "filter");
	private String NO_FILTER_LABEL = msg.get(MSGCAT_CONTEXT, "nofilter");
	// If there is a dynamic filter value, need to rebuild the filter when the user select a different filter.
    private FilterCriteriaBase criteriaWDynamicValue = null;
    /**
     * Used with criteriaWDynamicValue in initDynamicModel, only when the current filter has no
     * OID.
     */
    private IDSIService.DynamicCriteriaKeys dynamicKey = null;
    /**
     * When true, initDynamicModel skips the context gating, and the filter summary is shown even
     * with a container portlet on the page.
     */
    protected boolean localDisableContext;

	/**
	 * Recomputed each time the toolbar is built in getRowFetchView.
	 */
	private boolean showFilter = Boolean.TRUE;
	/**
	 * Set by onContextChange before the background reload and cleared by ContextUpdateRunner; it
	 * switches the context label to the processing text and shows the loading image.
	 */
	private boolean isContextUpdate = false;
	/**
	 * Name of the context entity shown in the context label; emptied on each context change and
	 * filled in by ContextUpdateRunner.
	 */
	private String summary;
	/**
	 * Captured on the request thread in initialize and returned by getState, so RenderManager can
	 * render this instance from a background thread.
	 */
	private PersistentFacesState pfs;
	private IAuthentication auth;
	private boolean canSort = true;

	public PortletManager(String entityId) {
		this(entityId, null);
	}

	/**
	 * Registers under DEFAULT_ACCESSOR rather than a caller-chosen name. The context mode is
	 * settled here, before initialize runs.
	 */
	public PortletManager(String entityId,
			ITTDataSource<? extends IToolTipInfo> ttSource) {
		this.ttSource = ttSource;
		this.entityId = entityId;
		initializeContextMode();
		ComponentRegistry.register(DEFAULT_ACCESSOR, this);
	}

	/**
	 * Does not register in ComponentRegistry. Authentication is captured now, so
	 * isSettingsEditable can be used before initialize; of the two initialize overloads only the
	 * one taking a web context captures it again.
	 */
	public PortletManager(String entityId,
			ITTDataSource<? extends IToolTipInfo> ttSource, String accessor) {
		this.accessor = accessor;
		this.ttSource = ttSource;
		this.entityId = entityId;
		initializeContextMode();
		auth = NVContext.getCurrent().getAuthentication();
		// Adds an extra stylesheet only for the "RC_Printer" entity ID.
		if ("RC_Printer".equals(entityId)) {
			StyleUtil.addCSSLib("/css/rc_printer.css");
		}
	}

	/**
	 * Unlike initialize(String), leaves includeOnly and maxEntries alone, so getMaxItems falls
	 * back to 25 unless they are set elsewhere. If the context has no domain ID, domainId keeps
	 * its previous value, which is 0 on a new instance.
	 */
	public void initialize(String accessor, IWebContext webContext)
			throws Exception {
		List<String> dependencies = (List<String>) Registry.getValue(RegistryType.COLUMN_DEPENDENCY,
				entityId);
		entity = NVManager.getInstance().getBeanInfo(entityId, dependencies);
		this.webContext = webContext;
		pfs = PersistentFacesState.getInstance();
		auth = NVContext.getCurrent().getAuthentication();
		if (webContext != null) {
			if (webContext.getDomainId() != null) {
				domainId = webContext.getDomainId();
				// The service has to exist before ServiceFactory.updateContext can bind it to the
				// context; it is created with the authentication for the domain just assigned.
				getService();
				service = ServiceFactory.updateContext(service, webContext);
			}
		} else {
			domainId = NVContext.getCurrent().getInstanceId();
		}
		// Does nothing when the service already exists, including the one bound to the context
		// above.
		getService();
		// Runs last because getColumns reads entity, includeOnly and the preferred widths, and
		// fills attributes as a side effect.
		columns = getColumns();
	}

	public String getEntityType() {
		return entityId;
	}

	/**
	 * Uses the current instance as the domain. Preferred columns apply only when
	 * setIncludeColumnsOnly was not called first.
	 */
	public void initialize(String accessor) throws Exception {
		List<String> dependencies = (List<String>) Registry.getValue(RegistryType.COLUMN_DEPENDENCY,
				entityId);
		entity = NVManager.getInstance().getBeanInfo(entityId, dependencies);
		domainId = NVContext.getCurrent().getInstanceId();
		pfs = PersistentFacesState.getInstance();
		getService();
		if (includeOnly == null) {
			includeOnly = this.getPreferredColumns();
		}
		columns = getColumns();
		// Allocation portlets in contained mode are capped at 40 rows; all others use the stored
		// default maximum.
		if (entity.getEntityType().contentEquals("Allocation")
				&& isContainedMode())
			maxEntries = 40;
		else
			maxEntries = getDefaultMaxItems();
	}

	/**
	 * Read only when getView builds the table, so set it before the first getView.
	 */
	public void setSkinType(SkinType skin) {
		this.skin = skin;
	}

	public void registerRefreshListener(TableRefreshListener parentRefreshListener) {
		this.parentRefreshListener = parentRefreshListener;
	}

	public void registerFilterCriteriaWDynamicValue(FilterCriteriaBase criteriaWDynamicValue) {
        this.criteriaWDynamicValue = criteriaWDynamicValue;
	}

	/**
	 * Checked by getView both to decide whether to build its own form and how to lay out the root
	 * panel, so it must be set before the first build.
	 */
	public void setParentHasForm(boolean parentHasForm) {
		set(parentHasForm, PARENT_HAS_FORM);
	}

	public void setSummaryColumn(String title) {
		this.summaryColumn = title;
	}

	/**
	 * Must be called before initialize for getColumns to honour it. A non-null list also makes
	 * getView add every resolved column instead of only the first ten.
	 */
	public void setIncludeColumnsOnly(String... columns) {
		includeOnly = Lists.newArrayList(columns);
	}

    public void setDynamicKey(IDSIService.DynamicCriteriaKeys dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

	/**
	 * It is preferred to do all of your initialization in the initialize()
	 * method and then override getView() and do your actual component
	 * construction.
	 */
	@SuppressWarnings("unchecked")
	public UIComponent getView() {
		// Without bean info no table can be built, so the dispatcher's error component is shown
		// instead.
		if (entity == null || entity.getEntityType() == null) {

			return NVPortletDispatcher.getProductNotFoundError();
		}

		// The tree is built once and reused; it is rebuilt only when no root exists or the root
		// has lost all its children.
		if (rootPanel == null || rootPanel.getChildCount() == 0) {
		    // A form is only created when the parent page does not supply one; its ID is the
		    // entity's unique ID followed by "Form".
		    BasicBuilder form =
		        !isTrue(PARENT_HAS_FORM) ? Component.form().id(
		                EntityFunctions.uniqueId().apply(entity) + "Form") : null;
			boolean multiSelect = false;
			// The global flag applies to all types unless the property disables it; otherwise
			// multi-selection depends on a per-type registry entry.
			if (isGlobalMultiSelect && !disableGlobalMultiSelect)
				multiSelect = true;
			else {
				multiSelect = Registry.isRegistered(RegistryType.MINIMIZED_SUPPORTS_MULTISELECTION,
						entity.getEntityType());
			}
			if (log.isDebugEnabled()) {
			    log.debug("isGlobalMultiSelect = "+isGlobalMultiSelect+
			            " disableGlobalMultiSelect = "+disableGlobalMultiSelect);
				log.debug("entity type = "+entity.getEntityType()+
						" multiSelect = "+multiSelect);
			}
			// A separate form for popups, added to the root as a sibling before the main form, and
			// only when this class builds its own form.
			UIComponent popupForm = form != null ? Component.form().build() : null;
			// This instance is both the filter provider and the refresh listener of the table; the
			// page size comes from the stored preference and the row cap from maxEntries.
			builder = Component.table()
					.entity(EntityFunctions.uniqueId().prefix("pmstt").apply(entity),
							entity.getEntityType(), entity).style(skin)
					.paginated(getItemsPerPage(), true).maxItems(maxEntries)
					.addTooltip(ttSource).addFilterProvider(this)
					.popupForm(popupForm).shrinkToSize(Boolean.TRUE)
					.multiSelection(multiSelect)
					.refreshListener(this)
					.sort(canSort);
			postTableInitHook(builder);
			if (summaryColumn != null)
				builder.columnSummary(summaryColumn);
			boolean isPrinters = entity.getEntityType().equals("RC_Printer");
			// Without includeOnly only the first ten columns are shown; with 14 registry columns,
			// indexes 0 to 9 are added. When includeOnly is set, every column getColumns resolved
			// is added.
			for (int i = 0; i < columns.size(); i++) {
				if (i < 10 || includeOnly != null) {
					builder.column(columns.get(i));
				}
			}
			// The table reads its rows through the accessor's dataModel property, so getDataModel
			// runs during rendering.
			builder.dataModelEL(EL.get(accessor,"dataModel"));
			// Row clicks are only listened to in modes that broadcast a context.
			if (hasContextBroadcast()) {
				builder.rowSelectListener(this);
			}

			// Runs before getRowFetchView below, so isAutoRefresh already sees the state change
			// manager when the toolbar is built.
			if (EntityStateChangeManager.isPortletStateChangeSupported()) {
				stateChange = EntityStateChangeManager.create(this, entity.getEntityType());
			}

			if (isTrue(PARENT_HAS_FORM)) {
				// addContextBroadcaster contributes no component; it is called for its side effect
				// of turning broadcasting on.
				rootPanel = (HtmlPanelGroup) Component.panel()
						.add(builder).add(addContextBroadcaster()).build();
			} else {
				if (form != null) {
					rootPanel = (HtmlPanelGroup) Component.panel().build();
					PanelBuilder p = Component.panel();
					// The toolbar gets the new root panel as its parent root.
					UIComponent rf = getRowFetchView(rootPanel);
					if (!this.isTrue(HIDE_OPTIONS)) {
						p.styleClass("portletOuterBrd");
					}
					p.add(rf).add(builder)
							.add(addContextBroadcaster());
					form.add(p);
					rootPanel.getChildren().add(popupForm);
					rootPanel.getChildren().add(form.build());
					boolean showHints = NVManager.portalHintsEnabled();
					if (!this.isTrue(HIDE_OPTIONS) && showHints) {
						//by default we allow ability to hide portlet hints
						rootPanel.getChildren()
								.add(Component
										.text()
										.value(MessageFactory
												.get("portlet.context.hint"))
										.styleCSS(
												"margin-left: 15px; "
														+ "color: #696969;")
										.build());
					}
				}
			}
		}
		// Subscribes for this entity type and domain unless context events are ignored or the mode
		// is NOCONTEXT.
		if (!isTrue(IGNORE_CONTEXT_EVENTS) && getContextMode() != ContextMode.NOCONTEXT) {
			// register a subscription for context changes to entityType.
			subscription = ListenerFactory.getInstance()
					.registerContextChange(this, entity.getEntityType(),
							this.domainId);
		}
		return rootPanel;
	}

	protected void postTableInitHook(EntityTableBuilder builder) {
		// do nothing
	}

	/**
	 * NOCONTEXT and BROADCAST are never context driven. Other modes are only when events are not
	 * ignored and either a container portlet is on the page or a listen type is configured; LISTEN
	 * with neither gives false.
	 */
	protected boolean isContextDriven() {
		if (getContextMode() == ContextMode.NOCONTEXT
				|| getContextMode() == ContextMode.BROADCAST
				) {
			return Boolean.FALSE;
		}

		if (!isTrue(IGNORE_CONTEXT_EVENTS)) {
			if (this.hasContainerOnPage()
					|| StringUtils.isNotEmpty(getEntityTypeToListenFor())) {
				return Boolean.TRUE;
			}
		}

		return Boolean.FALSE;
	}

	public PanelBuilder getWrapper() {
	  return Component.panel().styleClass("portletOuterBrd")
	      .add(getRowFetchView());
	}

	/**
	 * Override getRowFetch view if you want to add additional behavior to the panel bar.
	 * If you do this, you need to do the following parts of the control over which you wish
	 * to retain:
	 * 	1. have an outer div with a class and should probably include tooltips.
	 * 	2. make sure options, filter info and refresh buttons are ALL members of the root form.
	 * @return a new panel bar with all the default buttons plus your additions
	 */
	public UIComponent getRowFetchView() {
		return getRowFetchView(null);
	}

	/**
	 * Auto refresh depends on stateChange, which getView creates, so calling this before getView
	 * leaves the auto-refresh icon out.
	 */
	public UIComponent getRowFetchView(HtmlPanelGroup parentRoot) {

		    return getRowFetchView(parentRoot, isAutoRefresh());
	}

    public UIComponent getRowFetchView(HtmlPanelGroup parentRoot, boolean isAutoRefreshEnabled)
    {

        if (isOptionsHidden())
            return null;
        boolean isVerbose = Registry.isPortletThemeToolBarVerbose();
        // The toolbar registers this instance as its search listener, so searchAction and
        // searchClearAction are called from its search control.
        if (ttb == null) {
            ttb = TableToolbar.create(EntityFunctions.uniqueId().prefix("pme").apply(entity));
            ttb.addSearch(this).isSearchLink(Boolean.TRUE);
        }
        ttb.setParentRoot(parentRoot);
        // A container portlet on the page hides the filter summary unless context is disabled
        // locally, and an unnamed filter is never shown. getFilter may load the default filter
        // through the filter service here.
        showFilter = (!hasContainerOnPage() || localDisableContext)
                && getFilter() != null && getFilter().getName() != null;
        UIComponent helpComp =
                isVerbose ? NVHelpUtil.helpLinkComponent(Boolean.TRUE) : NVHelpUtil
                        .helpButtonComponent(Boolean.TRUE);
        PanelBarBuilder pb =
                Component
                        .panelBar()
                        .styleClass("portletPanelBar")
                        .itemGroup()
                        .add(helpComp)
                        .divider(helpComp != null && isVerbose)
                        .add(getSettingsLink())
                        .divider(isVerbose)
                        .add(getRefreshButton(isVerbose))
                        .divider()
                        .add(ttb.getComponent(null, "tabSearchSumDiv2"))
                        .add(showFilter ? getFilterSummary() : null).end();

        boolean contextDriven = isContextDriven();

        addRefreshItemGroup(pb, contextDriven, isAutoRefreshEnabled);
        return pb.build();
    }

    /**
     * @param pb  The panel bar we are adding controls to
     */
    protected void addRefreshItemGroup(PanelBarBuilder pb, boolean contextDriven, boolean isAutoRefreshEnabled)
    {
        // The right-hand group is added only when at least one of its three parts has content; the
        // default null icon list adds nothing.
        List<UIComponent> modeIcons = getPortletModeIcons();
        if (contextDriven || isAutoRefreshEnabled || CollectionUtils.isNotEmpty(modeIcons)) {
            
            ((PanelBarBuilder.ItemGroup) pb.itemGroup()
                    .orientation(BarGroup.Orientation.RIGHT))
                    .add(contextDriven ? getCurrentContextView()
                            : null)
                    .add(isAutoRefreshEnabled ? getAutoRefreshIcon() : null)
                    .addAll(modeIcons).end();
        }
    }
    
	public boolean isContextUpdate() {
		return isContextUpdate;
	}

	public void setContextUpdate(boolean isContextUpdate) {
		this.isContextUpdate = isContextUpdate;
	}

	/**
	 * returns list of component that may be included in the portlet mode list
	 */
	protected List<UIComponent> getPortletModeIcons() {
		return null;
	}
	
	public UIComponent getAutoRefreshIcon() {
	  return Component.image().vertAlignMiddle().imagePath("/images/application/clock-history.png")
	      .alt(msg.get("manager.toolbar.context","autorefresh")).build();
	}

	/**
	 * The label is bound to currentContextLabel, and the loading image is rendered only while
	 * contextUpdate is true.
	 */
	public UIComponent getCurrentContextView() {
      return
          Component.panel().styleClass("context-container")
            .add(Component.panel().styleClass("context-container-inner")
                .add(Component.text().ve("value", EL.get(accessor, "currentContextLabel"), String.class)
                    .nospan().html()))
            .add(Component.panel().styleClass("context-container-progress")
                .add(Component.image().loadingImage().style().size(100, 20).padding(5,50,5,100).end()
                    .ve("rendered",EL.get(accessor,"contextUpdate"), Boolean.class))
                ).build();
	}

   public UIComponent getFilterSummary() {
      // Rendered through isShowFilter, which also hides the summary while a search is active.
      PanelBuilder div = Component.panel().ve("rendered",EL.get(accessor,"showFilter"),Boolean.class)
              .styleCSS("display: inline-block; vertical-align: middle; white-space: nowrap; line-height: 22px;");
      return div
            .add(
                Component.panel().styleClass("filter-container-inner")
                .add(Component.text().ve("value", EL.get(accessor, "currentFilterLabel"), String.class)
                    .nospan().html())).build();
   }
   
   protected boolean isAutoRefresh() {
     return (stateChange!=null);
   }

	/**
	 * Returns HTML, which the bound text component renders as markup.
	 */
	public String getCurrentFilterLabel() {
		if (getFilter() == null) {
			return "<b>" + FILTER_LABEL + "</b> " + NO_FILTER_LABEL;
		}
		return "<b>" + FILTER_LABEL + "</b> " + getFilter().getName();
	}

	/**
	 * The processing text wins while a background update runs; after that the summary appears only
	 * if the context has an ID.
	 */
	public String getCurrentContextLabel() {
		if (isContextUpdate) {
			return "<b>" + CONTEXT_PROCESSING_LABEL + "</b>";
		}
		if (getCurrentWebContext() != null
		        && getCurrentWebContext().getId() != null) {
			return "<b>" + CONTEXT_LABEL + "</b> "+summary;
		}
		return "<b>" + CONTEXT_LABEL + "</b> "
				+ NO_CONTEXT_LABEL;
	}

	protected IWebContext getCurrentWebContext() {
		return webContext;
	}

	/**
	 * The verbose style uses a link with an action and the compact style a button with an action
	 * listener; both call refresh and are disabled while data is processing.
	 */
	public UIComponent getRefreshButton(boolean isVerbose) {
		if (isVerbose) {
			return Component.link().action(EL.get(accessor, "refresh"))
					.ve("disabled", EL.get(accessor, "dataProcessing"), Boolean.class)
					.add(Component.image().styleClass("toolbarimg").imagePath("/images/toolbar/refresh_16.png"))
					.add(Component.text().styleClass("tbarTxt").value(msg.get(MSGCAT_TOOLTIP + "refresh")))
					.build();
		}
		return Component.button().image(ButtonImageType.REFRESH ,
				msg.get(MSGCAT_TOOLTIP + "refresh")).actionListener(EL.get(accessor, "refresh"))
				.ve("disabled", EL.get(accessor, "dataProcessing"), Boolean.class)
				.build();
	}

	/**
	 * Only the compact button is hidden through settingsEditable, so onTableSettings checks the
	 * permission again.
	 */
	public UIComponent getSettingsLink() {
		if (Registry.isPortletThemeToolBarVerbose()) {
			return Component.link().action(EL.get(accessor,"onTableSettings"))
					.add(Component.text().styleClass("tbarTxt").value(msg.get(MSGCAT_TOOLTIP + "settings"))).build();
		}
		return Component.button().image(ButtonImageType.WRENCH, msg
				.get(MSGCAT_TOOLTIP + "settings")).actionListener(
				EL.get(accessor,"onTableSettings")).ve("visible", EL.get(
				accessor, "settingsEditable"), Boolean.class).build();
	}

	/**
	 * Any failure, including the missing permission, is reported through Notify with the
	 * exception's message instead of being thrown. The popup receives the column widths as the
	 * user last resized them.
	 */
	public void onTableSettings(ActionEvent e) {
		try {
			if (!isSettingsEditable()) {
				throw new Exception(msg.get(MSGCAT_CONTEXT,"cantEditEntitySettings"));
			}
			builder.getPopupController().display(
					new AsyncPopup(

							msg.get("entitysettings.popup.title"), null,
							new EntitySettingsPanel(this, entity, builder.getColumnWidthsReSized())));

		} catch (Throwable t) {
			Notify.getInstance().error(t.getMessage());
		}
	}

	/**
	 * Uses the authentication captured by the constructor or initialize.
	 */
	public boolean isSettingsEditable() {
		return PermissionManager.hasPermission(auth, "RCCore:ChangePortletSettings",
				FunctionalPerm.Permission.EXECUTE);
	}

	public boolean isSearchVisible() {
		return isExpanded();
	}

	public void expand(ActionEvent e) {
		toggle(OPTIONS_EXPANDED);
	}

	/**
	 * While the flag is set, initDynamicModel takes the order from the table's sort column, and
	 * the refresh buttons are disabled through their EL bindings.
	 */
	public void refresh(ActionEvent e) {
		// flag data processing while the data model is refreshed
		set(Boolean.TRUE, DATA_PROCESSING);
		refreshDataModel();
		set(Boolean.FALSE, DATA_PROCESSING);
	}

	/**
	 * Writes the default back to the field, so later reads also see 25.
	 */
	@Override
	public int getMaxItems() {
	    // default to 25 entries when no maximum has been set
		if (maxEntries == 0) {
			maxEntries = 25;
		}
		return maxEntries;
	}

	public void setMaxEntries(Integer maxEntries) {
		setMaxEntries(maxEntries, Boolean.TRUE);
	}

	/**
	 * Reloads only when the value changes, refresh is true and the table exists. With 25 stored,
	 * (50, true) stores 50 and reloads; (50, false) only stores it.
	 */
	public void setMaxEntries(Integer maxEntries, boolean refresh) {
		if (this.maxEntries != maxEntries && refresh) {
			this.maxEntries = maxEntries;
			if (builder != null) {
				initDataModel();
				builder.dataModel(model);
			}
		} else
			this.maxEntries = maxEntries;
	}


	/**
	 * Turns broadcasting on as a side effect and always returns null, so callers add no component.
	 */
	private UIComponent addContextBroadcaster() {
		if (!isTrue(IGNORE_CONTEXT_EVENTS) && hasContextBroadcast()) {
			setContextBroadcast(Boolean.TRUE);
		}
		return null;
	}

	/**
	 * True for every mode except NOCONTEXT and LISTEN, which includes DEFAULT and BROADCAST.
	 */
	protected boolean hasContextBroadcast() {
		return getContextMode() == ContextMode.NOCONTEXT ? false : getContextMode() != ContextMode.LISTEN;
	}

	/**
	 * turns on context broadcasting using the entityType as the context type
	 * (not generic context broadcast) and the portletId as the context id.
	 */
	public void setContextBroadcast(boolean contextBroadcast) {
	    set(contextBroadcast, CONTEXT_BROADCAST);
		if (contextBroadcast) {
			if (ctxService == null) {
				ctxService = ServiceFactory.get(IContextService.class);
			}
			if (webBroadcastContext == null) {
				webBroadcastContext = ctxService.registerContext(
						(entity != null) ? entity.getEntityType() : "Container",
						String.valueOf(NVContext.getCurrent().getPortletId()));
				webBroadcastContext.setDomainId(domainId);
			}
		} else if (webBroadcastContext != null) {
			webBroadcastContext = null;
			ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent()
					.getUserId(), this.domainId);
		}
	}

	/**
	 * Looks to see if hierarchical or map view are on the page, in which case
	 * you can assume that containership is in context.
	 */
	public boolean hasContainerOnPage() {
		// Checked only once; a change to the page's portlets is not seen afterwards.
		if (hasContainer == null) {
			PortalService ps = AdapterFactory.getPortal();
			hasContainer = ps.isPortletOnCurrentPage(Portlets.HIERARCHICAL_VIEW.getPortletId())
					|| ps.isPortletOnCurrentPage(Portlets.MAP_CONTEXT.getPortletId());
			// Fallback check by portlet ID: "2_SYNVIS" present and "1_SYNVIS" absent.
			if (!hasContainer) {
				// legacy portlets in a 2 column view
				hasContainer = ps.isPortletOnCurrentPage("2_SYNVIS")
						&& !ps.isPortletOnCurrentPage("1_SYNVIS");
			}
		}
		return hasContainer;
	}

	public void setContextChangeListener(
			IChildContextChangeListener cclistener) {
		this.cclistener = cclistener;
	}

	public void onContextChange(IWebContext context) {
		// This portlet is NOT context driven
		if (!isContextDriven()) {
			return;
		}

		// Ignores contexts sent by its own entity type, so a portlet does not react to its own
		// broadcast.
		if (context != null && context.isSenderMyself(entity.getEntityType())) {
			return;
		}

		if (hasContainerOnPage() || StringUtils.isNotEmpty(getEntityTypeToListenFor())) {
			// With a container on the page every event is handled; otherwise only those
			// contextChangeInScope accepts.
			boolean respondToContextChange = contextChangeInScope(context);

			if (hasContainerOnPage() || respondToContextChange) {
				// A null context, no previous context or a new domain reloads the bean info and
				// drops the explicit filter. Moving from domain 3 to 5 resets it; a second context
				// in domain 3 keeps the filter.
				if (context == null|| (webContext == null || !Objects.equals(webContext.getDomainId(), context.getDomainId()))) {
					entity = NVManager.getInstance().getBeanInfo(entityId);
					filter=null;
				}
				webContext = context;

				// Wipe this out just in case we must do an asynch update to fill in.
                summary = "";

				// Clears selection and rows so old rows are not shown while the new context loads.
				if (builder != null && builder.selectionManager() != null) {
					builder.selectionManager().clear();
					setDataModel(null);
				}
				// A context with an ID is reloaded in the background by ContextUpdateRunner;
				// otherwise the table stays empty and an empty selection is broadcast.
				if (webContext != null && StringUtils.isNotEmpty(webContext.getId())) {
					setContextUpdate(true);
					ContextUpdateRunner runnable = new ContextUpdateRunner(context, this);

					NVThreadService.asyncSubmit(runnable);
				} else {
					rowSelectionChange(null);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void initDataModel() {
		if (builder != null) {
			initDynamicModel();
		}
	}

	@SuppressWarnings("unchecked")
	protected void initDynamicModel() {
		// Context gating applies only to context-driven portlets that have not disabled context
		// locally or ignored its events.
		if (isContextDriven() && !localDisableContext && !isTrue(IGNORE_CONTEXT_EVENTS) && getContextMode() != ContextMode.NOCONTEXT) {

			// With a container but no context yet, returns without touching the model, so the
			// table keeps whatever it shows.
			if (hasContainerOnPage() && webContext == null) {
				return;
			}
			// Context loads raise the cap to 200 and keep it there for later non-context loads.
			this.maxEntries = 200;
			if (builder != null) {
			    // clear the rows while waiting for the context data
				setDataModel(null);
			}

			// Without a context the table is left empty.
			if (webContext == null) {
				return;
			}
		}
		if (builder != null && builder.getDefaultSortHandler() != null) {
			Filter filter = getFilter();
			EntityTableSorter sorter = builder.getDefaultSortHandler();
			ReturnParams ret;
			// Needs both attributes and a filter for a filtered query; otherwise all entities of
			// the type are fetched. Every query passes getMaxItems() - 1 as its limit, so a cap of
			// 25 passes 24.
			if (attributes != null && filter != null) {
				// use the table's sort column when refreshing or when the filter has no order
				if ((isDataProcessing() || StringUtils.isEmpty(filter.getOrderBy()))
						&& StringUtils.isNotEmpty(sorter.getSortColumnName())) {
					filter.setOrderBy(sorter.getSortColumnName());
					filter.setOrderDescending(sorter.isDescending());
				}
                // A saved filter OID takes precedence, then a dynamic criteria key, then the plain
                // filtered query.
                if (filter.getFilterOID() != null) {
                    ret = getService().getSortedFromFilterOID(this.getMaxItems() - 1, attributes,
                            filter.getFilterOID(), filter.getOrderBy(), filter.isOrderDescending());
                } else if (dynamicKey != null) {
                    ret = getService().getWithDynamicCriteriaValue(this.getMaxItems() - 1, attributes, 
                            filter, dynamicKey, criteriaWDynamicValue);
                } else {
                    ret = getService().get(this.getMaxItems() - 1, attributes, filter);
                }
			} else {
				// fetch entities of this type
				ret = getService().getEntitiesFromType(
						this.getMaxItems() - 1, entity.getEntityType());
			}
			setDataModel(ret.getResults());
		}
	}

	/**
	 * May still return null when initDynamicModel returns before fetching, for example when there
	 * is no builder or no default sort handler.
	 */
	public List<BeanEntity> getDataModel() {
		/*
		 * If we are searching we want to use our temp model as the starting
		 * point otherwise default to model.
		 */
		if (searchResultTempModel != null) {
			return searchResultTempModel;
		}

		if (model == null) {
			initDynamicModel();
		}
		return model;
	}

	/*
	 * Always return the current model, the model used to determine what is
	 * currently being sorted.
	 */
	public List<BeanEntity> getCurrentDataModel() {
		return model;
	}

	/**
	 * Dereferences builder, so it may only be called after getView has created the table.
	 */
	public void setDataModel(List<BeanEntity> newModel) {
		model = newModel == null ? Lists.<BeanEntity> newArrayList() : newModel;
		this.builder.dataModel(model);
	}

	/**
	 * Sets the filter and refreshes the data model.
	 */
	public void updateFilter(Filter filter) {
		setFilter(filter);
		refreshDataModel();
	}

	/**
	 * Owners persist column choice, widths, caps, context mode, listen type and default filter;
	 * other users persist nothing and only the page size is applied. The values are then applied
	 * to this instance either way.
	 */
	public void onSettingsChanged(EntitySettingsData data) {
		// owners get persistent settings, everyone else only transient ones
		if (isOwner()) {
			boolean shownColsChanged = false;
			// isEqualCollection ignores order, so a reorder is caught through its own flag.
			if (!CollectionUtils.isEqualCollection(columns, data.getColumns())
					|| data.isColumnsReOrdered()) {
				setPreferredColumns(Functions.foreach(data.getColumns(),
						EntityFunctions.COLUMN_TO_ATTRNAME, Boolean.TRUE));
				shownColsChanged = true;
			}
			// Widths are stored when columns were resized or when the shown set changed.
			if (data.isColumnsReSized() || shownColsChanged) {
				setPreferredColumnWidths(PortletUtil.getColWidthPixelsMap(data));
			}
			setDefaultMaxItems(data.getMaxItems());
			setItemsPerPage(data.getItemsPerPage());
			setContextMode(data.getContextMode());
			setEntityTypeToListenFor(data.getEntityTypeToListenFor());
			if (data.getFilter() != null && data.getFilter().getFilterOID() != null) {
				setDefaultFilter(data.getFilter().getFilterOID()); //sets preferred filter
			}

			storePrefs();
		} else {
			setItemsPerPage(data.getItemsPerPage());
		}
		if (data.getFilter() != null) {
			setFilter(data.getFilter());
		}
		maxEntries = data.getMaxItems();
		columns = data.getColumns();
		includeOnly = Functions.foreach(columns,
				EntityFunctions.COLUMN_TO_ATTRNAME, Boolean.TRUE);
		@SuppressWarnings("unchecked")
		List<String> dependencies = (List<String>) Registry.getValue(
				RegistryType.COLUMN_DEPENDENCY, entity.getEntityType());
		attributes = includeOnly;
		if (CollectionUtils.isNotEmpty(dependencies)) {
			attributes.addAll(dependencies);
		}
		// The table takes the new columns and cap before the refresh reloads rows with the new
		// attributes.
		builder.changeColumns(columns);
		builder.changeMaxItems(this.maxEntries);
		//have to force a refresh, we may have changed filter or context so in any of these cases get the data
		//model must be notified
		refreshDataModel();
	}

	/**
	 * Clearing the explicit filter makes getFilter fall back to the default OID or the entity's
	 * filters. Unlike refreshDataModel, rows are reloaded without being emptied first and the
	 * parent listener is not notified.
	 */
	public void resetFilter() {
		filter = null;
		initDynamicModel();
	}

	/**
	 * Order of precedence: search filter, explicit filter, stored default OID, the entity's
	 * default filter, then the entity's first filter. Only a filter found by OID is cached; when
	 * nothing else applies the entity must define at least one filter, or next() throws
	 * NoSuchElementException.
	 */
	public Filter getFilter() {
		if (searchFilter != null) {
			return searchFilter;
		}
		if (filter != null) {
			return filter;
		}
		String filterOID = this.getDefaultFilterOID();
		if (filterOID != null) {
			IFilterService filterService = ServiceFactory
					.get(IFilterService.class);
			Filter userFilter = filterService.getFilterByOid(filterOID);
			if (userFilter != null) {
				filter = userFilter;
				return filter;
			}
		}
		for (Filter f : entity.getFilters().values()) {
			if (f.isDefaultFilter()) {
				return f;
			}
		}
		return entity.getFilters().values().iterator().next();
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * Whether to ignore context change events.
	 * 
	 * @param ignoreContextEvents
	 */
	public void setIgnoreContextUpdates(boolean ignoreContextEvents) {
		set(ignoreContextEvents, IGNORE_CONTEXT_EVENTS);
	}

	/**
	 * Installs an existing root, which getView then returns for as long as it has children.
	 */
	public void setMinimized(HtmlPanelGroup root) {
		rootPanel = root;
	}

	/**
	 * Starts from the registry's summary columns. With includeOnly it also looks up the full
	 * column set, merged with generic columns, and picks columns in includeOnly order, summary
	 * first; unknown names are dropped. For includeOnly [a, b, x], with a in summary and b in the
	 * full set, the result is [a, b]. It also fills attributes with the fetched attribute names
	 * plus registered dependencies.
	 */
	private List<ColumnDescriptor> getColumns() {
		// summary columns for now
		List<ColumnDescriptor> cols = Registry.getColumns(entity.getEntityType(),
				ViewContext.SUMMARY);
		Map<String, Integer> columnWidths = getPreferredColumnWidths();
		@SuppressWarnings("unchecked")
		List<String> dependencies = (List<String>) Registry.getValue(RegistryType.COLUMN_DEPENDENCY,
				entity.getEntityType());
		if (CollectionUtils.isNotEmpty(includeOnly)) {
			// full set of columns, used for included columns that are not summary columns
			List<ColumnDescriptor> supportCols = Registry.getColumns(entity.getEntityType(), ViewContext.FULL);
			// Handle null columns or empty
			if (CollectionUtils.isEmpty(supportCols)) {
				supportCols = Registry.getColumnsAppGeneric(entity
						.getEntityType(), includeOnly);
				// in this case, we don't want to be operating on the same list for our loop below
				if (cols == null) {
					cols = supportCols;
					supportCols = null;
				}
			} else {
				// append columns and add additional columns
				List<ColumnDescriptor> additional = Registry.getColumnsAppGeneric(entity
						.getEntityType(), includeOnly);
				Iterator<ColumnDescriptor> additionalIter;
				if( CollectionUtils.isNotEmpty(additional) ) {
					additionalIter = additional.iterator();
					while(additionalIter.hasNext()) {

						ColumnDescriptor cd = additionalIter.next();
						// Removing and re-adding moves the generic descriptor to the end, in place
						// of an equal one from the full set.
						int idx = supportCols.indexOf(cd);
						if(idx > -1) {
							supportCols.remove(idx);
						}
						supportCols.add(cd);
					}
				}
			}

			if (cols != null) {
				List<ColumnDescriptor> retCols = Lists.newArrayList();
				ColumnDescriptor col;
				ColumnDescriptor key;
				for (String includeCol : includeOnly) {
					// The created descriptor is only a lookup key; contains and indexOf rely on
					// ColumnDescriptor equality.
					key = ColumnDescriptor.create(includeCol);
					col = null;
					if (cols.contains(key)) {
						col = cols.get(cols.indexOf(key));
					} else if (supportCols != null && supportCols.contains(key)) {
						col = supportCols.get(supportCols.indexOf(key));
					}
					if (col != null) {
						retCols.add(col);
					}
				}
				// With dependencies a new list is built so includeOnly is not extended; without
				// them attributes shares the includeOnly list.
				if (dependencies != null) {
					this.attributes = new ArrayList<String>();
					this.attributes.addAll(includeOnly);
					this.attributes.addAll(dependencies);
				}else{
				    this.attributes = includeOnly;
				}
				applyColumnwidths(retCols, columnWidths);
				return retCols;
			}
		}
		if (cols != null) {

			// attributes is only rebuilt here when dependencies exist, and includeOnly becomes the
			// non-computed attribute names. Without dependencies attributes keeps its old value,
			// which may be null and make initDynamicModel fetch all entities of the type.
			if (dependencies != null) {
				this.attributes = new ArrayList<String>();
				for (ColumnDescriptor cd : cols) {
					if (!cd.isComputed()) {
						this.attributes.add(cd.getAttrName());
					}
				}
				includeOnly = Lists.newArrayList(this.attributes);
				this.attributes.addAll(dependencies);
			}
			applyColumnwidths(cols, columnWidths);
			return cols;
		}
		// run default
		if (this.includeOnly != null && this.includeOnly.size() > 0) {
			cols = Registry.getColumnsAppGeneric(entity.getEntityType(),
					includeOnly);
		} else {
			cols = Registry.getColumnsAppGeneric(entity.getEntityType());
		}
		if (cols != null) {
			this.attributes = new ArrayList<String>();
			for (ColumnDescriptor cd : cols) {
				if (!cd.isComputed()) {
					this.attributes.add(cd.getAttrName());
				}
			}
			if (dependencies != null) {
				this.attributes.addAll(dependencies);
			}
			applyColumnwidths(cols, columnWidths);
		}
		return cols;
	}

	/**
	 * Widths are keyed by attribute name and set on the descriptors in place; columns without a
	 * stored width keep theirs.
	 */
	private void applyColumnwidths(List<ColumnDescriptor> cols,
			Map<String, Integer> columnWidths) {
		// apply saved cell widths to columns
		if (MapUtils.isNotEmpty(columnWidths)) {
			Integer width = null;
			for (ColumnDescriptor col : cols) {
				width = columnWidths.get(col.getAttrName());
				if (width != null) {
					col.width(width);
				}
			}
		}
	}

	/**
	 * The service is created once with the authentication for the domainId current at that time;
	 * setDisableContext clears it so the next call creates a new one.
	 */
	public IDSIService getService() {
		if (provider == null) {
			provider = AdapterFactory.getAuthProvider();
		}
		if (service == null) {
			service = ServiceFactory.get(IDSIService.class,
					provider.getAuthentication(this.domainId));
		}
		return service;
	}

	public boolean supportsMultiDomain() {
		return false;
	}

	/**
	 * Empties and reloads the rows, tells the parent listener, then queues a script call to set up
	 * column sizing again. FacesContext.getCurrentInstance() is used, so this expects a request
	 * thread.
	 */
	public void refreshDataModel() {
		setDataModel(null);
		initDataModel();
		if (parentRefreshListener != null) {
			parentRefreshListener.refreshDataModel();
		}
		JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(),
				"Dorado.InitializeColumnSizing();");
	}

	public PreferenceHook getPreferences() {
		return null;
	}

	/**
	 * Publishes the selected row's entity ID, or no ID when there is no valid selection. With ten
	 * rows, index 10 or -1 publishes a null ID.
	 */
	public void rowSelectionChange(SelectionEvent e) {
		if (isContextBroadcast() && hasContextBroadcast()) {
			if (ctxService == null) {
				ctxService = ServiceFactory.get(IContextService.class);
			}
			webBroadcastContext.setEntityType(this.entity.getEntityType());
			webBroadcastContext.setSenderType(this.entity.getEntityType());
            if (e != null && e.getSelectedRow() > -1 && e.getSelectedRow() < model.size()) {
				BeanEntity entity = model.get(e.getSelectedRow());
				webBroadcastContext.setId(entity.getEntityID());
			} else {
				webBroadcastContext.setId(null);
			}
			ctxService.updateContext(webBroadcastContext);

			ContextChangePublisher.getInstance().publish(webBroadcastContext,
					NVContext.getCurrent().getUserId(), this.domainId);
		}
	}

	/**
	 * Publishes a null context for this user and domain, which clears listeners without changing
	 * webBroadcastContext.
	 */
	public void clearSelection() {
		ContextChangePublisher.getInstance().publish(null, NVContext.getCurrent()
				.getUserId(), this.domainId);
	}

	/**
	 * Calls doSearchAction with bypassContextcheck set to false as the
	 * default behavior which means context check will occur. When a portlet should
     * override it and not perform the context check then use the other
	 * doSearchAction.
	 * 
	 * @param search the search text
	 */
    public void searchAction(String search) {
        doSearchAction(search, Boolean.FALSE);
    }

    /**
     * Server-side search runs when there is no context or the check is bypassed and FilterUtil
     * builds a filter; otherwise the current model is filtered in memory on the lowercased text.
     */
    public void doSearchAction(String search, boolean bypassContextCheck) {
        searchResultTempModel = null;
        rowSelectionChange(null);

        if (webContext == null || bypassContextCheck) {
            Filter f = FilterUtil.createSearchFilter(entity, Functions.foreach(columns,
                    EntityFunctions.COLUMN_TO_ATTRNAME), search);
            if (f != null) {
                searchFilter = f;
                refreshDataModel();
                return;
            }
        }
        searchResultTempModel = EntityFunctions.filterText(model, search
                .toLowerCase());
        builder.dataModel(searchResultTempModel);
    }

	/**
	 * A refresh runs only when a server-side search filter was in use; a client-side search just
	 * drops its temporary model.
	 */
	public void searchClearAction() {
		searchResultTempModel = null;
        if (searchFilter != null) {
            searchFilter = null;
            refreshDataModel();
            rowSelectionChange(null);
        }
	}

	/**
	 * Updates the live paginator when the table exists, as well as the stored preference.
	 */
	public void setItemsPerPage(int itemsPerPage) {
	    if (builder != null) {
	        builder.getPaginator().setTableRows(itemsPerPage);
	    }
		super.setItemsPerPage(itemsPerPage);
	}

	public List<ColumnDescriptor> getColumnDefinitions() {
		return columns;
	}

	public List<String> getStateChangeAttributes() {
		return attributes;
	}

	/**
	 * Removes the context subscription and disposes the state change manager.
	 */
	public void dispose() throws Exception {
		log.debug("PortletManager dispose()");
		if (subscription != null) {
			ContextChangePublisher.getInstance().removeListener(subscription);
			subscription = null;
		}
		if (stateChange != null) {
			stateChange.dispose();
		}
	}

	/**
	 * Returns true only for the "SC_Service" and "EquipmentManager" entity IDs.
	 */
	@Override
	public boolean isAsyncPreferred() {
		if (entityId != null
				&& ("SC_Service".equals(entityId) || "EquipmentManager"
						.equals(entityId))) {
			return true;
		} else
			return false;
	}

	public boolean isDisableContext() {
		return localDisableContext;
	}

	/**
	 * The service is recreated through ServiceFactory.get, so any context bound earlier with
	 * updateContext no longer applies to it.
	 */
	public void setDisableContext(boolean disableContext) {
		this.localDisableContext = disableContext;
		service = null;
		getService();
	}

	/*
	 * The filter summary is hidden while the user is searching.
	 */
	public boolean isShowFilter() {
		// The filter summary is also hidden while the toolbar reports an active search.
		return showFilter && (ttb == null || !ttb.isSearching());
	}

	public void setShowFilter(boolean showFilter) {
		this.showFilter = showFilter;
	}

	/**
	 * Disposes on garbage collection; exceptions from dispose are ignored.
	 */
	public void finalize() {
		log.debug("finalizing PortletManager");
		try {
			dispose();
		} catch (Exception e) {

		}
	}

	/**
	 * A null context is in scope only when the registry's context-listener entry for this type is
	 * "*"; otherwise the context's entity type must equal the listen type, and a null type is
	 * never in scope.
	 */
	private boolean contextChangeInScope(IWebContext context) {
		if (context == null) {
			return "*".equals(Registry.getValue(
					RegistryType.CONTEXT_LISTENER, entity.getEntityType()));
		} else {
			String entityTypeToListenFor = getEntityTypeToListenFor();
			return context.getEntityType() != null ? context.getEntityType()
					.equals(getEntityTypeToListenFor()) : false;
		}
	}

	/**
	 * Sets the default context mode for known entity types.
	 */
	private void initializeContextMode() {
		// Only replaces DEFAULT. Three types broadcast; three listen when their partner portlet is
		// on the page and are NOCONTEXT otherwise, with the listen type set either way; all others
		// become NOCONTEXT. The switch on a String needs a non-null entityId.
		if (getContextMode() == ContextMode.DEFAULT ) {

			switch (entityId) {
				case "EquipmentManager":
				case "SC-Customer":
				case "Vlan":
					setContextMode(ContextMode.BROADCAST);
					break;
				case "Port":
					setContextMode(AdapterFactory.getPortal().isPortletOnCurrentPage(
					            Portlets.MANAGED_RESOURCES.getPortletId()) ?
					            ContextMode.LISTEN : ContextMode.NOCONTEXT);
					setEntityTypeToListenFor("EquipmentManager");
					break;
				case "SC-WorkOrder":
					setContextMode(AdapterFactory.getPortal().isPortletOnCurrentPage(
							Portlets.CUSTOMERS.getPortletId()) ?
							ContextMode.LISTEN : ContextMode.NOCONTEXT);
					setEntityTypeToListenFor("SC-Customer");
					break;
				case "VlanMembership":
					setContextMode(AdapterFactory.getPortal().isPortletOnCurrentPage(
							Portlets.VLANS.getPortletId()) ?
							ContextMode.LISTEN : ContextMode.NOCONTEXT);
					setEntityTypeToListenFor("Vlan");
					break;
				default:
					setContextMode(ContextMode.NOCONTEXT);
	                break;
			}

			if (isOwner()) {
				storePrefs();
			}
		}
	}

	/**
	 * Dereferences builder, so it needs the table to exist.
	 */
	public void setSummary(String summary) {
		builder.selectionManager().clear();
		this.summary = summary;
	}

	/**
	 * Reloads the data for a new context in the background and then requests a
	 * render so the context update label gets updated.
	 */
	public static class ContextUpdateRunner extends AsyncRunnable {

		PortletManager pm;
		IWebContext context;

		public ContextUpdateRunner(IWebContext context, PortletManager pm) {
		  this.pm=pm;
			this.context=context;
		}

		public void render() {
			RenderManager rm = RenderManager.getInstance();
			// Passes the manager as the Renderable; its getState provides the faces state captured
			// in initialize.
			rm.requestRender(pm);
		}
		@Override
		protected void execute() {
			if(pm.searchResultTempModel != null){
				pm.ttb.searchToggleAction(null);
			}
			//portlets that use multiple listeners
			//(e.g. want messages from all containers currently sometimes send messages with an empty entity type as well, lets discard those)
			if(StringUtils.isNotEmpty(pm.getEntityTypeToListenFor()) || (context != null && context.getSenderType() == null)){
				// The service is bound to the new context before initDataModel, so the query runs
				// in that context.
				pm.service = ServiceFactory.updateContext(pm.service, pm.webContext);
				pm.initDataModel();
				// Looks the name up by the current context's ID in the summary map.
				pm.summary = NVManager.getInstance().getSummary().
						get(pm.getCurrentWebContext().getId()).getName();
				if (pm.cclistener != null) {
					pm.cclistener.contextChanged(context);
				}
				pm.rowSelectionChange(null);
			}
			// Cleared whether or not the reload ran, so the label leaves the processing state.
			pm.setContextUpdate(false);
		}
	}

	public PersistentFacesState getState() {
		return this.pfs;
	}

	/**
	 * Rendering failures are only logged.
	 */
	public void renderingException(RenderingException exception) {
		log.error("Rendering exception: ", exception);
	}

	/**
	 * Reports "Container" only when a container portlet is on the page, and null otherwise.
	 */
	public String[] getSupportedBroadcasters() {
		if (hasContainerOnPage()) {
			// get legacy containers only.
			return new String[] { "Container" };
		}
		return null;
	}

	/**
	 * Read when getView builds the table, so it has to be set before the first getView.
	 */
	public void setSort(boolean canSort) {
		this.canSort = canSort;
	}
}
