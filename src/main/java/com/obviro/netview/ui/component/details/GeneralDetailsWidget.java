/*
 * Builds the general-details panel for one entity. initialize masks protected attribute values
 * and, for equipment managers, works out the user's edit and cut-through permissions.
 * initDataModel then chooses the attribute categories, from a session-cached bean layout or from a
 * widget configuration, refetches the entity with the attributes it needs and drops non-viewable
 * ones. getView turns the categories into label/value grids, with an optional toolbar above them.
 * Fields carry state between these steps, so initialize must come before initDataModel, and
 * initDataModel before getView and getTitle; refresh reruns the last two in that order.
 */
package com.obviro.netview.ui.component.details;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.EntityPDFView;
import com.obviro.netview.app.core.cpanel.CustomAttributeCPView;
import com.obviro.netview.app.eqmgr.EqMgrActionImpl;
import com.obviro.netview.common.DataSourceDelegate;
import com.obviro.netview.common.IDataSourceDelegateProvider;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.function.EntityFunctions;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.controllers.PermissionManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.manager.menu.IMenuActionExecutor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.nvsi.inventory.dsi.DSIEntityInfo;
import com.obviro.nvsi.inventory.dsi.ICustomAttributeService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.equipment.IResourceService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.redcell.interfaces.dsi.annotations.AccessType;
import com.obviro.synergy.dm.equip.details.IWidgetDefinitionService;
import com.obviro.synergy.dm.equip.details.model.CategorizedAttributes;
import com.obviro.synergy.dm.equip.details.model.GeneralWidgetConfig;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.property.AttributeProperty;
import com.obviro.transport.layout.ILayout;
import com.obviro.transport.layout.ILayoutContainer;
import com.obviro.transport.layout.ILayoutTab;
import com.obviro.transport.layout.LayoutSection;
import com.obviro.transport.layout.LayoutTabSet;
import com.obviro.web.component.bars.ItemDivider;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.ext.HtmlPanelGrid;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.terminal.TerminalPortletUtils;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.JavaScriptUtil;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class GeneralDetailsWidget extends AbstractDetailsWidget implements IDataSourceDelegateProvider {

	private static final Log LOG = LogFactory.getLog(GeneralDetailsWidget.class);

	/**
	 * Attribute names to fetch, and to show when there is no multi-category layout; custom
	 * attribute names and the domain attribute are appended later, and null makes buildGrid show
	 * every non-empty attribute.
	 */
	List<String> attrOverrides;
	/**
	 * Enabled custom attribute names for the widget's type; null when the type is unsupported or
	 * has none, which suppresses the custom attributes panel.
	 */
	protected List<String> customAttributes;
	/**
	 * Titled attribute groups; more than one switches getView to headed sub-panels and makes
	 * getTitle return null.
	 */
	List<CategorizedAttributes> categories;
	boolean isEqpMgr;
	/**
	 * Set only when the user may execute cut-through; while null, no management protocols are
	 * looked up and no protocol buttons appear.
	 */
	IResourceService rs;
	/**
	 * Management protocols found for the entity; a non-empty set forces the equipment toolbar.
	 */
	Set<ProtocolType> types;
	protected DataSourceDelegate delegate;
	protected IMenuActionExecutor<List<BeanEntity>, PanelPopup> menuImpl;
	protected HtmlPanelGroup root;
	protected IAuthentication auth;
	/**
	 * Write permission on managed-object configuration; adds the edit button and also forces the
	 * equipment toolbar.
	 */
	boolean hasEdit;
	IMessages msg;
	/**
	 * Prefix of the title message key; getTitle appends the lower-cased entity type, e.g.
	 * "details.widget.title.entity.port".
	 */
	static final String MSGCAT = "details.widget.title.entity.";
	/**
	 * When true, category headings show the category name as given; when false, the name is passed
	 * to a message lookup.
	 */
	boolean categoriesFromLayout = true;

	@Override
	protected void initialize() {
		dsi();
		Set<String> remove = new HashSet<>();
		Map<String, BeanAttribute> attMap = entity.getAttributes();
		for (Map.Entry<String, BeanAttribute> entry : attMap.entrySet()) {
			// Any attribute whose metadata has the MASKED bit in its properties has its value
			// overwritten in place, before anything can render it.
			AttributeInfo attribute = entityType.getAttribute(entry.getKey());
			if (attribute != null && (attribute.getProperties() & AccessType.MASKED.value()) != 0) {
				entry.getValue().setValue("******");
			}
		}
		for (String key : remove) {
			attMap.remove(key);
		}
		this.msg = MessageFactory.loadAppBundle();
		isEqpMgr = "EquipmentManager".equals(entityType.getEntityType());
		if (isEqpMgr) {
			auth = AdapterFactory.getAuthProvider()
					.getAuthentication(NVContext.getCurrent().getInstanceId());
			// Without this permission the edit button is left out and the toolbar depends on
			// protocols alone.
			hasEdit = PermissionManager.hasPermission(auth, "RCCore:ConfigureManagedObjects",
					FunctionalPerm.Permission.WRITE);
			if (PermissionManager.hasPermission(auth, "RCCore:AnyCutThru",
					FunctionalPerm.Permission.EXECUTE))
				rs = ServiceFactory.get(IResourceService.class);
		}
	}

	/**
	 * Besides returning the configuration, this adds the chart libraries and netview.js to the
	 * current Faces page.
	 */
	protected GeneralWidgetConfig getWidgetConfig() {
		IWidgetDefinitionService ws = Factory
				.getInstance(IWidgetDefinitionService.class);
		JavaScriptUtil.includeYUILibs(FacesContext.getCurrentInstance(), JavaScriptUtil.CHART_LIBS);
		JavaScriptUtil.includeLib(FacesContext.getCurrentInstance(), "/js/min/netview.js");
		GeneralWidgetConfig cfg;
		// Port, Interface and SLM-ComputerSystem configurations are keyed by reference type and
		// all others by common type; the third test reads the entity's own type, not the widget's.
		if (entityType.getEntityType().equals("Port")
				|| entityType.getEntityType().equals("Interface")
				|| entity.getEntityType().equals("SLM-ComputerSystem"))
			cfg = ws.findGeneral(entityType.getEntityType(),
					EntityFunctions.ENTITY_TO_REFTYPE.apply(entity));
		else
			cfg = ws.findGeneral(entityType.getEntityType(),
					EntityFunctions.ENTITY_TO_COMMONTYPE.apply(entity));
		return cfg;
	}

	protected void initCustomAttributes() {
		// any supported entity type gets its enabled custom attributes
		if (CustomAttributeCPView.isEntitySupported(entityType.getEntityType())) {
			customAttributes = ServiceFactory
					.get(ICustomAttributeService.class)
					.enabledAttributeNamesForEntityType(entityType.getEntityType());
			// An empty list is turned into null so later null checks mean there is no custom
			// panel.
			if (CollectionUtils.isEmpty(customAttributes))
				customAttributes = null;
		}
	}

	@Override
	public void initDataModel() {
		GeneralWidgetConfig cfg = getWidgetConfig();
		boolean fetched = false;
		categories = getBeanLayout(entityType.getEntityType());
		// For Equipment and Contact, a found layout wins and the configuration is ignored. For
		// other types, a configuration that lists attributes replaces the layout categories and
		// sets attrOverrides. Otherwise the layout categories stay and attrOverrides stays null.
		if ((entityType.getEntityType().equals("Equipment")
				|| entityType.getEntityType().equals("Contact"))
				&& categories != null) {
			categoriesFromLayout = true;
		} else if (cfg != null && CollectionUtils.isNotEmpty(cfg.getAllAttributes())) {
			attrOverrides = cfg.getAllAttributes();
			categories = cfg.getCategories();
		}
		// Custom attributes are skipped for equipment with a layout because they
		// are assumed to be included in the layout.
		if (!entityType.getEntityType().equals("Equipment")
				|| categories == null) {
			initCustomAttributes();
		}
		if (!entityType.getEntityType().equals(entity.getEntityType())) {
			if (attrOverrides == null) {
				// the widget's entity type differs from the entity's own type,
				// so fetch all attributes of the widget's type
				attrOverrides = Lists.newArrayList(entityType.getAttributes().keySet());
			}
			// Looks up the widget's type through the context; the first match replaces the entity,
			// and if there is none the original entity is kept. Either way fetched is set, so no
			// fetch by ID follows.
			List<BeanEntity> entities = this.dsi().getEntitysByContext(context,
					entityType.getEntityType(), attrOverrides);
			fetched = true;
			if (CollectionUtils.isNotEmpty(entities)) {
				entity = entities.get(0);
			}
		}
		// With MSP on, a domain entity and domain id 0, the domain attribute is added once so it
		// is fetched; getView later moves it within the first category.
		if (attrOverrides != null && NVManager.isMSPEnabled() && entityType.isDomainEntity()
				&& NVManager.getDomainId() == 0
				&& !attrOverrides.contains(entityType.getDomainAttributeName())) {
			attrOverrides.add(entityType.getDomainAttributeName());
		}
		if (attrOverrides != null) {
			if (customAttributes != null) {
				// Appending the custom names here lets the single fetch below load them, which is
				// why getView only fetches custom values itself when attrOverrides is null.
				attrOverrides.addAll(customAttributes);
			}
			// When an adhoc PDF view is registered for the entity's type, the whole bean is
			// fetched by ID without an attribute list and the first result replaces the entity.
			if (Registry.isRegistered(RegistryType.ADHOC,
					EntityPDFView.keyFor(entity.getEntityType()))) {
				ReturnParams params = this.dsi().getBeanObjects(entity.getEntityType(),
						Lists.newArrayList(entity.getEntityID()));
				entity = params.getResults().get(0);
				fetched = true;
			}
			if (!fetched) {
				@SuppressWarnings("unchecked")
				List<String> columnDeps = (List<String>) Registry.getValue(
						RegistryType.COLUMN_DEPENDENCY, entityType.getEntityType());
				if (columnDeps != null) {
					// The registry hands out a copy of the dependency list, so the overrides extend
					// this call's copy only.
					columnDeps.addAll(attrOverrides);
				}

				// Fetches with the registered column dependencies plus the overrides when
				// dependencies exist, otherwise with the overrides alone.
				entity = this.dsi().getEntityByID(entityType.getEntityType(),
						(columnDeps != null) ? columnDeps : attrOverrides, entity.getEntityID());
			}
		}
		if (rs != null) {
			types = rs.findManagementInterfaces(entity.getEntityID());
		}
		// Attributes flagged NOT_VIEWABLE are removed from every category's list in place;
		// attributes without metadata are kept.
		if (categories != null) {
			for (CategorizedAttributes cat : categories) {
				Set<String> remove = new HashSet<>();
				for (String att : cat.getAttributes()) {
					if (entityType.getAttribute(att) != null
							&& entityType.getAttribute(att).isPropertySet(AttributeProperty.NOT_VIEWABLE))
						remove.add(att);
				}
				cat.getAttributes().removeAll(remove);
			}
		}
	}

	/**
	 * Derives categories from the layout of a blank bean created for the type and caches them per
	 * session under "CustomLayout_" plus the type. A failed createEntity leaves the layout null,
	 * so null is returned. Empty or null results are not cached, so later calls retry. auth is
	 * null here unless initialize set it for an equipment manager.
	 */
	public List<CategorizedAttributes> getBeanLayout(String entityType) {
		String key = "CustomLayout_" + entityType;
		List<CategorizedAttributes> attrs = (List<CategorizedAttributes>) Registry
				.getScopedValue(Scope.SESSION, key);
		if (attrs != null) {
			return attrs;
		}

		try {
			ILayout layout = null;
			IDSIWriteService svc = ServiceFactory.get(IDSIWriteService.class, auth);
			if (svc != null && entityType != null) {
				try {
					BeanObject b = svc.createEntity(entityType);
					if (b != null) {
						layout = b.getLayout();
					}
				} catch (Exception e) {
				}
			}
			if (layout == null) {
				return null;
			}
			attrs = convertToCategories(layout);

			// The health category uses the alarm attributes and is placed after every layout
			// category.
			if (DSIEntityInfo.supportsAlarmInformation(entityType)) {
				attrs.add(CategorizedAttributes.create(
						MessageFactory.loadAppBundle()
								.get("details.widget.section.cat.health"),
						DSIEntityInfo.getAlarmAttributes()));
			}

			if (attrs == null || attrs.size() <= 0) {
				return null;
			}

			Registry.setScopedValue(Scope.SESSION, key, attrs);
			return attrs;
		} catch (Throwable t) {
			// Any other failure is logged and ends in the null return below.
			LOG.error("Critical error retreiving bean for: " + entityType + ":: " + t.getMessage(),
					t);
		}
		return null;
	}

	/**
	 * Walks only the top-level containers, in order; the recursion below keeps nested sections
	 * after their parent. A null layout gives an empty list.
	 */
	private List<CategorizedAttributes> convertToCategories(ILayout layout) {
		List<CategorizedAttributes> attrs = new ArrayList<CategorizedAttributes>();

		if (layout != null) {
			for (ILayoutContainer lc : layout.getContainers()) {
				addAttributesFromContainer(attrs, lc);
			}
		}
		return attrs;
	}

	/**
	 * A section that holds attributes becomes one category titled by the section, and its children
	 * then recurse in order. Each tab of a tabset becomes one category and tabs do not recurse.
	 * Other container types add nothing.
	 */
	private void addAttributesFromContainer(List<CategorizedAttributes> categories,
			ILayoutContainer lc) {
		if (lc == null) {
			return;
		}
		if (lc.getType() == ILayoutContainer.Type.SECTION) {
			LayoutSection section = (LayoutSection) lc;
			if (section.isAttributeContainer()) {
				CategorizedAttributes cat = new CategorizedAttributes(section.getTitle(),
						section.getAttributes());
				categories.add(cat);
			}
			if (section.getContainers() != null && section.getContainers().size() > 0) {
				for (ILayoutContainer childContainer : section.getContainers()) {
					addAttributesFromContainer(categories, childContainer);
				}
			}
		} else if (lc.getType() == ILayoutContainer.Type.TABSET) {
			LayoutTabSet tabSet = (LayoutTabSet) lc;
			CategorizedAttributes cat = null;
			List<String> attr;
			for (ILayoutTab tab : tabSet.getTabs()) {
				attr = Lists.newArrayList();
				// Column-ordered attributes are joined column by column, e.g. columns [1, 2]
				// holding [a, b] and [c] give [a, b, c]; a tab without columns uses its plain
				// attribute list.
				if (tab.getColumns() != null && !tab.getColumns().isEmpty()) {
					for (Integer i : tab.getColumns()) {
						attr.addAll(tab.getAttributesForColumn(i));
					}
				} else {
					attr.addAll(tab.getAttributes());
				}
				cat = new CategorizedAttributes(tab.getTitle(), attr);
				categories.add(cat);
			}

		}
	}

	@Override
	public UIComponent getView() {

		PanelBuilder gridRoot = Component.panel();
		// Equipment-manager panels drop the widget border, so the grid gets its own border class
		// and padding.
		if (isWidgetBorderHidden()) {
			gridRoot.styleClass("gridDetsBorderCol2");
			gridRoot.styleCSS("padding: 3px 7px 12px 7px;");
		}
		IMessages msgs = MessageFactory.loadAppBundle();

		// With zero or one category, the categories are ignored and a single grid shows
		// attrOverrides, or every non-empty attribute when that is null.
		if (categories != null && categories.size() > 1) {
			if (NVManager.isMSPEnabled() && entityType.isDomainEntity() && NVManager.getDomainId()==0
					&& entityType.getEntityType().contentEquals("EquipmentManager" )|| entityType.getEntityType().contentEquals("SLM-ComputerSystem")) {
				// Removing and then re-adding puts the domain attribute last in the first category
				// when it appeared at most once.
				categories.get(0).getAttributes().remove(entityType.getDomainAttributeName());
				if (!categories.get(0).getAttributes().contains(entityType.getDomainAttributeName())) {
					categories.get(0).getAttributes().add(entityType.getDomainAttributeName());
				}
			}
			for (CategorizedAttributes ca : categories) {
				// A category without a title gets its grid without a heading.
				if (ca.getCategory() == null) {
					gridRoot.add(buildGrid(ca));
					continue;
				}
				gridRoot.add(Component.panel()
						.add(Component.text().headingSub().styleClass("pnlDetailsGenCatHead")
								.value(!categoriesFromLayout
										? msgs.get("details.widget.section.cat", ca.getCategory())
										: ca.getCategory()))
						.add(buildGrid(ca)));
			}
		}
		else {
			gridRoot.add(buildGrid(null));
		}
		if (customAttributes != null) {
			// we are going to create a special custom attributes panel,
			// but first we need to grab the custom attributes from the server if we
			// had not fetched it already
			CategorizedAttributes ca = new CategorizedAttributes(customAttributes);
			// The category's entity type equals the widget's, so buildGrid reads these values from
			// the main entity.
			ca.setCategory("customattr");
			ca.setCategoryEntityType(entityType.getEntityType());
			// Only needed when attrOverrides is null; otherwise initDataModel already loaded the
			// custom names. Fetched values are merged into the entity's attribute map.
			if (attrOverrides == null) {
				BeanEntity customs = this.dsi().getEntityByID(entityType.getEntityType(),
						customAttributes, entity.getEntityID());
				if (customs != null)
					entity.getAttributes().putAll(customs.getAttributes());
			}
			gridRoot.add(Component.panel()
					.add(Component.text().headingSub().styleClass("pnlDetailsGenCatHead")
							.value(msgs.get("details.widget.section.cat", "customattr")))
					.add(buildGrid(ca)));
		}
		// The same root instance is reused across refreshes: its children are replaced, so a
		// component already in the page tree is updated in place.
		if (root == null)
			root = (HtmlPanelGroup) Component.panel().build();
		else
			root.getChildren().clear();
		// Protocols or edit rights select the equipment toolbar; otherwise the subclass hook
		// decides, and a null result adds no toolbar.
		if (CollectionUtils.isNotEmpty(types) || hasEdit)
			root.getChildren().add(getEquipmentToolbar());
		else {
			UIComponent tb = getExtendedToolbar();
			if (tb != null)
				root.getChildren().add(tb);
		}
		root.getChildren().add(gridRoot.build());
		return root;
	}

	protected UIComponent getExtendedToolbar() {
		return null;
	}

	/**
	 * Wraps this widget in a data-source delegate and wires an equipment-manager action handler to
	 * it. The handler's context path is the accessor chained with "menuImpl", which resolves
	 * through getMenuImpl. The terminal button binds to launchTerminal2 on this widget, and the
	 * other buttons bind to handler methods. The delegate's component is placed before the toolbar
	 * panel.
	 */
	private UIComponent getEquipmentToolbar() {
		IMessages msg = MessageFactory.load("localization.eqmgr_messages");
		
		delegate = DataSourceDelegate.create(this);
		
		menuImpl = (IMenuActionExecutor) Factory.getInstance(EqMgrActionImpl.class);

		String menuAccessor = EL.chain(accessor, "menuImpl");
		menuImpl.setContextPath(menuAccessor);
		menuImpl.setDataSourceHandler(delegate);
		menuImpl.setViewSource(delegate);
		ItemDivider divider = new ItemDivider();
		divider.setStyle("display:inline-block;");
		
		PanelBuilder buttons = Component.panel().styleCSS("display:inline-block;");
		
		// Protocol buttons appear only when protocols were looked up and the handler allows
		// cut-through; each add with a condition includes its button only if the protocol set has
		// that protocol.
		if (types != null && ((EqMgrActionImpl) menuImpl).isShowCutThru()) {
			buttons.add(ProtocolType.hasCLI(types),
					Component.button()
							.imageButton(msg.get("menu.eqmgr", 109),
									true, EL.get(accessor, "launchTerminal2"), null)
							.title(msg.get("menu.eqmgr.tooltip", 109))
							.styleCSS("margin-left: 5px;"))
					.add(ProtocolType.hasSNMP(types),
							Component.button()
									.imageButton(msg.get("menu.eqmgr", 108),
											true, EL.get(menuAccessor, "launchMib"), null)
									.title(msg.get("menu.eqmgr.tooltip", 108))
									.styleCSS("margin-left: 5px;"))
					.add(ProtocolType.hasHTTP(types),
							Component.button()
									.imageButton(msg.get("menu.eqmgr", 122), true,
											EL.get(menuAccessor, "launchHTTP"), null)
									.title(msg.get("menu.eqmgr.tooltip", 122))
									.styleCSS("margin-left: 5px;"))
					.add(ProtocolType.hasICMP(types),
							Component.button()
									.imageButton(msg.get("menu.eqmgr", 121), true,
											EL.get(menuAccessor, "launchPing"), null)
									.title(msg.get("menu.eqmgr.tooltip", 121))
									.styleCSS("margin-left: 5px;"));
			// The divider separates protocol buttons from the edit button, so it is added only
			// when both are present.
			if (hasEdit)
				buttons.add(divider);
		}
		if (hasEdit)
			buttons.add(Component.button()
					.imageButton(msg.get("menu.eqmgr", 111), true,
							EL.get(menuAccessor, "editGeneral"), null)
					.title(msg.get("menu.eqmgr.tooltip", 111))
					.styleCSS("margin-left: 5px;"));

		return Component.panel().styleCSS("margin-top: -3px;")
				.add(delegate.getComponent())
				.add(Component.panel()
						.styleCSS("width:99.8%;padding: 5px 0px 0px 0px; background-color:#eee; border-radius:5px;margin-bottom:5px;border: 1px solid #cbcbcb;")
						.add(Component.panel()
								.add(Component.label()
										.value(MessageFactory.get("details.widget.toolbar"))
										.styleCSS(
												"line-height:5px;font-size:1.2em; vertical-align:top;"))
								.styleCSS("display:inline-block;margin-left:5px;")).add(buttons)
						.<UIComponent>build()).build();
	}

	/**
	 * Action listener bound to the CLI button; opens a terminal for the current entity.
	 */
	public void launchTerminal2(ActionEvent event) {
		entity.getEntityType();
		TerminalPortletUtils.launchTerminal(entity);
	}

	public IMenuActionExecutor<List<BeanEntity>, PanelPopup> getMenuImpl() {
		return menuImpl;
	}

	/**
	 * A null category falls back to attrOverrides; if that is null too, every attribute of the
	 * entity is shown and empty values are skipped. A category of another entity type is shown
	 * from a bean of that type fetched with the same entity ID, using that type's bean info.
	 */
	private UIComponent buildGrid(CategorizedAttributes ca) {
		List<String> attributes = ca != null ? ca.getAttributes() : attrOverrides;
		GridPresenter grid = GridPresenter.create().labelWidth(GridPresenter.LabelStyle.AUTO);
		if (attributes != null) {
			if (ca != null && ca.getCategoryEntityType() != null
					&& !ca.getCategoryEntityType().equals(entityType.getEntityType())) {
				grid.add((this.dsi().getBeanObj(ca.getCategoryEntityType(),
						entity.getEntityID())).getResults().get(0),
						NVManager.getInstance().getBeanInfo(ca.getCategoryEntityType()),
						attributes);
			} else {
				grid.add(entity, entityType, attributes);
			}

		} else {
			grid.policy(GridPresenter.Policy.SKIP_EMPTY_VALUES);
			grid.add(entity, entityType);
		}
		HtmlPanelGrid g = (HtmlPanelGrid) grid.build();
		g.setStyleClass("pnlDetailsGenTabl");
		return g;
	}

	/**
	 * Returns null with several categories, since each one has its own heading. Otherwise it looks
	 * up MSGCAT plus the type lower-cased in Locale.ENGLISH so the key does not depend on the
	 * user's locale. For type Port named Port, the key is "details.widget.title.entity.port" and
	 * the default is "Port Details".
	 */
	@Override
	public String getTitle() {
		if (categories != null && categories.size() > 1) {
			return null;
		}
		String defaultTitle = entityType.getName() + " Details";
		return msg.fetchWithDefault(
				MSGCAT + entityType.getEntityType().toLowerCase(Locale.ENGLISH), defaultTitle);
	}

	@Override
	public boolean isWidgetBorderHidden() {
		return isEqpMgr;
	}

	@Override
	public List<BeanEntity> getCurrentSelection_2() {
		if (entity != null)
			return Lists.newArrayList(entity);
		return null;
	}

	@Override
	public void refresh() {
		initDataModel();
		getView();
	}

	@Override
	public String getDelegatedEntityType() {
		return entity.getEntityType();
	}

	@Override
	public boolean isAuthorizedForUser() {
		return true;
	}
}
