/*
 * Builds and drives a tabbed editor for one container model, registered under a fixed
 * expression-language name, with general, membership and authorization tabs plus an optional
 * visualizer drop-in tab. The create methods re-initialize whichever instance the registry
 * returns, loading the model and filling lookup caches of portal users, Redcell users, groups and
 * parent containers; the panels read these caches through the getters. getComponent must run
 * before addListener, selectionChanged, newContainer or setEditingMode, because it creates the
 * panels those calls forward to. Tree events replace the model and pass it to each panel, then to
 * the registered listeners. Save and cancel close the popup and refresh the parent data source.
 */
package com.obviro.netview.ui.component.rc.container;

import com.obviro.common.binder.Factory;
import com.obviro.common.binder.Key;
import com.obviro.core.security.PermittedAction;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.portal.PortalService;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portal.model.Role;
import com.obviro.nva.portlet.IAuthPortletUser;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.ContainerDTO;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.usermgmt.IUserService;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.redcell.container.ContainerAccessType;
import com.obviro.redcell.container.dto.ContainerNode;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.layout.tabset.TabChangeEvent;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ContainerEditView implements
ICustomComponent<UIComponent>,
IController, 
IPopupContext,
IContainerEditController,
IEditorTreeListener{

  static Log LOG = LogFactory.getLog(ContainerEditView.class);
  /**
   * Both the registry key in create and the first part of every expression built by getAttributeEL
   * and getAttributeELNot, so the tab bindings resolve back to this controller.
   */
  static final String CONTROLLER = "containerEditView";
  static final String VIEW_MSG_CAT = "view.container.edit";

  private IMessages   msg;  
  private IContainerClientService service;   
  private IPopupPanel<?,?>  popup;
  private TabSetBuilder tabSet;

  private ContainerDTO containerData;

  private boolean isSaved = false;
  private IDataSourceHandler<List<BeanEntity>> parentHandler;
  private boolean         saving;
  private boolean         editorDisabled;

  private ContainerGeneralPanel    generalPanel; 
  private ContainerMembershipPanel membershipPanel; 
  private ContainerAuthPanel       authPanel; 
  /**
   * Access type seen the last time the authorization tab was refreshed; tabChanged compares
   * against it so that tab is rebuilt only after the type has changed.
   */
  private ContainerAccessType      prevAccessType;     

  // Cached lists and maps
  private Map<String, String>   portalToRedcellUsers;
  /**
   * Tree maps keep the portal-to-Redcell maps sorted by key, while the other caches are hash maps
   * with no order.
   */
  private Map<String, String>   redcellToPortalUsers;
  private Map<String, String>   portalToRedcellGroups;
  private Map<String, String>   portalScreenToFullNames;

  /**
   * Redcell user name to OID, the inverse of the OID-keyed map that the user service returns.
   */
  private Map<String, String>   redcellUserOids;
  private Map<String, String>   redcellGroupOids;
  /**
   * OIDs of both users and groups mapped to display names, so one lookup resolves either kind of
   * member.
   */
  private Map<String, String>   userGroupOidsToName;  
  /**
   * OID to name for the container summaries fetched with a limit argument of 50.
   */
  private Map<String, String>   parentItems;
  
  private Map<String, IAuthPortletUser>  userScreenNametoPortalUser;

  private List<IEditorPanelListener> panelListeners;

  private String loginUserId;
  private String ownerName;

  private IEditorStateController editorController;
  
  private boolean standAloneMode = false;
  private boolean authPanelHidden = false;
  private boolean hasAuthConfigPermission = false;
  
  private ContainerNode  topNode;

  private boolean editingMode;
  
  private IContainerVisualizerDropIn visualizerDropin;

  @SuppressWarnings("unchecked")
  public static ContainerEditView create(String containerOid, 
      IEditorStateController editorController,
      IDataSourceHandler<List<BeanEntity>> parentHandler) {
    // Whatever instance comes back, initialize resets its model, controller, handler and caches,
    // so earlier state on a reused instance is replaced.
    ContainerEditView view = (ContainerEditView)  ComponentRegistry.registerOrGet(
        CONTROLLER, new ContainerEditView());
    view.initialize(containerOid, editorController, parentHandler);
    return view;
  }

  
  @SuppressWarnings("unchecked")
  public static ContainerEditView create(ContainerDTO containerData,
      IEditorStateController editorController,
      IDataSourceHandler<List<BeanEntity>> parentHandler) {
    ContainerEditView view = (ContainerEditView)  ComponentRegistry.registerOrGet(
        CONTROLLER, new ContainerEditView());
    view.initialize(containerData, editorController, parentHandler);
    return view;
  }


  private void initialize(String containerOid, 
      IEditorStateController stateController, 
      IDataSourceHandler<List<BeanEntity>> parentHandler){        
    // On a fresh instance the service field is still null here, so getService creates it lazily
    // before the model is fetched.
    containerData = getService().getContainer(containerOid);
    initialize(containerData, stateController, parentHandler);
  }


  private void initialize(ContainerDTO containerData,
      IEditorStateController stateController,
      IDataSourceHandler<List<BeanEntity>> parentHandler) {
    // Any exception in the body is printed and swallowed, so a failure part way through leaves the
    // later caches null or unchanged and callers are not told.
    try {
      this.editorController = stateController;
      this.parentHandler = parentHandler;

      this.editingMode = false;
      
      msg         = MessageFactory.loadByType("Container");
      service    = getService();

      //setup the model
      this.containerData = containerData;
      LOG.debug(containerData);
      
      // Snapshot of the access type at load time; authPanelHidden set here is provisional, since
      // getComponent recomputes it from the permission check alone.
      prevAccessType = containerData.getAccessType();
      authPanelHidden = (containerData.getAccessType() == 
          ContainerAccessType.PRIVATE);

      //setup Login and Caches
      IPortletUser currentUser = Factory.getInstance(IPortletUser.class);
      LOG.debug("Current User: " + currentUser.getFullName());
      //get the list of portal users for this domain
      IAuthProvider provider = Factory.getInstance(IAuthProvider.class);
      List<IAuthPortletUser> users = provider.getUsersForDomain(
          NVContext.getCurrent().getInstanceId());

      // Every cache is recreated on each initialize, so nothing carries over from an earlier
      // container or domain.
      this.portalToRedcellUsers     = Maps.newTreeMap();
      this.redcellToPortalUsers     = Maps.newTreeMap();
      this.portalToRedcellGroups    = Maps.newTreeMap();
      this.portalScreenToFullNames  = Maps.newHashMap();
      this.redcellUserOids          = Maps.newHashMap();
      this.redcellGroupOids         = Maps.newHashMap();
      this.userGroupOidsToName      = Maps.newHashMap();
      this.parentItems              = Maps.newHashMap();
      this.userScreenNametoPortalUser  = Maps.newHashMap();
      
      try {
        // The drop-in is created only when a binding for it exists; if its initialize throws, the
        // field keeps the instance and its tab is still added later.
        if ( Factory.getBindings().containsKey(Key.get(IContainerVisualizerDropIn.class)) ) {   
          visualizerDropin = Factory.getInstance(IContainerVisualizerDropIn.class);
          visualizerDropin.initialize(this);
        }
      } catch (Throwable t) {
        // the drop-in is optional; failures are only logged
        t.printStackTrace();
      }

      // With duplicate screen names or Redcell logins, the last user processed overwrites the
      // earlier entries.
      for(IAuthPortletUser portletUser: users) {
        this.portalToRedcellUsers.put(portletUser.getScreenName(), 
            portletUser.getRedcellLogin());
        this.redcellToPortalUsers.put(portletUser.getRedcellLogin(),
            portletUser.getScreenName());
        this.portalScreenToFullNames.put(portletUser.getScreenName(), 
            portletUser.getFullName());
        userScreenNametoPortalUser.put(portletUser.getScreenName(), portletUser);
        // loginUserId is taken from the domain user whose id equals the current user's; if none
        // matches, it is never assigned here.
        if ( portletUser.getUserId() == currentUser.getUserId() ){
          this.loginUserId = portletUser.getRedcellLogin();
        }

      }
      System.out.println("hello!");

      //get the redcell users
      long start = System.currentTimeMillis();
      // The returned map is keyed by OID with user names as values; it is stored inverted for name
      // lookups, and a null result leaves both maps empty.
      Map<String, String> rcUserIds = ServiceFactory.get(IUserService.class).getAllUsersIds();
      if (rcUserIds != null)  {
        for (Map.Entry<String, String> u: rcUserIds.entrySet()) {
          this.redcellUserOids.put(u.getValue(), u.getKey());
          this.userGroupOidsToName.put(u.getKey(), u.getValue());
        }
      }
      if ( LOG.isDebugEnabled() )
        LOG.debug("getAllUsersIds total millis : " + (System.currentTimeMillis() - start));


      Map<String, BeanSummary> results = ServiceFactory.get(IDSIService.class).
          getAllSummaries("RC-Role", -1);


      for (BeanSummary summary : results.values()){
        userGroupOidsToName.put(summary.getOid(), summary.getName());
        redcellGroupOids.put(summary.getName(), summary.getOid());
      }

      // The ALL pseudo-group is added in both directions so panels can resolve it exactly like a
      // real Redcell role.
      userGroupOidsToName.put("com.obviro.oware.core.usermanagement.OWRole::AllGroup", "ALL");
      redcellGroupOids.put("ALL", "com.obviro.oware.core.usermanagement.OWRole::AllGroup");

      results = ServiceFactory.get(IDSIService.class).getAllSummaries("Container", 50);
      for (BeanSummary summary : results.values()){
        parentItems.put(summary.getOid(), summary.getName());
      }

    
      //get the users portal roles
      List<Role> portalRoles = currentUser.isAdmin() ? 
          Factory.getInstance(PortalService.class).getSystemRoles() : 
            currentUser.getRoles();
      for (Role role : portalRoles) {
        if ( role.getType() == Role.Type.REGULAR )
          this.portalToRedcellGroups.put(role.getTitle(), role.getTitle());
      }

      this.portalToRedcellGroups.put("ALL", "ALL");
    } catch (Exception e ) {
      e.printStackTrace();
    }

  }

  /**
   * The tab order fixes the indexes: general is 0, membership 1 and authorization 2, the index
   * tabChanged tests for; the drop-in tab, when present, comes last.
   */
  public UIComponent getComponent(){
    tabSet = Component.tabset()
        .tabsTop()
        .immediate(false)
        .selected(0)
        .retain();        

    // The general panel must exist before the permission check, because ownerName comes from it
    // and the check compares the current user's screen name against it.
    generalPanel = ContainerGeneralPanel.create(this);
    ownerName = generalPanel.getOwnerName();
    hasAuthConfigPermission = this.isAuthorizedToConfigureAuths();
    authPanelHidden = !hasAuthConfigPermission;
    TabBuilder builder = Component.tab()
        .label(msg.get(VIEW_MSG_CAT,"tab1"))
        .add(generalPanel.getComponent());
    // Every tab's disabled flag is bound to isEditorDisabled, so setState(DISABLED) locks all tabs
    // at once.
    tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));

    membershipPanel = ContainerMembershipPanel.create(this);
    builder = Component.tab()
        .label(msg.get(VIEW_MSG_CAT,"tab2"))
        .add(membershipPanel.getComponent());
    tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));

    authPanel = ContainerAuthPanel.create(this);
    builder = Component.tab()
        .label(msg.get(VIEW_MSG_CAT,"tab3"))
        .add(authPanel.getComponent());
    // The authorization tab is rendered only while authPanelHidden is false; updatePanel changes
    // that flag after a model switch.
    tabSet.add(builder
        .ve("disabled", getAttributeEL("editorDisabled"), Boolean.class)
        .ve("rendered", getAttributeELNot("authPanelHidden"), Boolean.class));

    if ( visualizerDropin != null ) {
      builder = Component.tab()
          .label(msg.get(VIEW_MSG_CAT,"tab4"))
          .add(visualizerDropin.getComponent());
       tabSet.add(builder.ve("disabled", getAttributeEL("editorDisabled"), Boolean.class));
    }    
    
    tabSet.tabChangeListener(getAttributeEL("tabChanged"));

    PanelBuilder pb = Component.panel()
        .style().height(480).end();
    pb.add(tabSet);

    return pb.build();
  }

  /**
   * Switching to the authorization tab rebuilds it only if the model's access type differs from
   * the last one seen, then records the new type.
   */
  public void tabChanged(TabChangeEvent e){
    switch (e.getNewTabIndex())
    {
    case 2: //auth panel
      if ( prevAccessType != containerData.getAccessType() ){
        authPanel.updatePanel();
        prevAccessType = containerData.getAccessType();
      }
      break;
    default:
      break;
    }
  }

  public String getELName(){
    return CONTROLLER;
  }

  /**
   * Duplicates are ignored in this view's list, but the listener is forwarded to generalPanel on
   * every call; the list is created here, so selectionChanged and newContainer need at least one
   * prior call.
   */
  public void addListener(IEditorPanelListener panelListener){
    if ( panelListeners == null ) {
      panelListeners = Lists.newArrayList();
    }
    if ( !panelListeners.contains(panelListener) ) {
      panelListeners.add(panelListener);
    }
    generalPanel.addListener(panelListener);
  }

  public void removeListener(IEditorPanelListener panelListener) {
    if ( panelListeners != null && panelListeners.contains(panelListener) ) {
      panelListeners.remove(panelListener);
    }
  }

  public String getAttributeEL(String attribute){
    return EL.get(getELName(), attribute);
  }

  public String getAttributeELNot(String attribute){
    return EL.not(getELName(), attribute);
  }

  /**
   * Reference used by close; without it, closing only refreshes the parent handler.
   */
  public void setPopupReference(IPopupPanel<?,?> popup){
    this.popup = popup;
  }

  public void saveContainer(ActionEvent event)
  {
    // TODO Apply any changes from the general and other panels.
    if ( LOG.isDebugEnabled() )
      LOG.debug("SaveContainer()\n" + containerData);
    
    try
    {

      // The service's result decides success; when it fails, its response message is shown as the
      // error.
      ModificationParams saveParams = getService().saveContainer( containerData);

      // isSaved follows the last save attempt; an exception clears it and shows an error
      // notification.
      isSaved = saveParams.isSuccess();
      if ( saveParams.isSuccess() )
      {
        Notify.getInstance().success( msg.fetch( "view.container.edit.save", 
            new String[]{containerData.getName()} ) );
        
        // Only in stand-alone mode does a successful save close the popup and refresh the parent.
        if ( standAloneMode ) close();
      }
      else
      {
        Notify.getInstance().error( 
            saveParams.getResponse().getMessage() );
      }    
    }
    catch( Exception e )
    {
      e.printStackTrace();
      isSaved = false;
      // String.valueOf turns an exception with no message into the text "null" instead of failing
      // inside the error path.
      Notify.getInstance().error( String.valueOf( e.getMessage() ) );
    }
  }

  public void cancelContainer(ActionEvent e){
    // Cancelling is ignored while the saving flag is set; otherwise the saved flag is cleared so
    // callers see the edit as not saved.
    if ( !saving ) {
      isSaved = false;
      close();
    }
  }

  public boolean hasSavedSuccessfully(){
    return isSaved;
  }

  private void close()
  {
    // The popup closes first, then the parent data source is refreshed so its list reflects any
    // change; each step is skipped when its reference is null.
    if ( popup != null ) popup.close();

    if ( parentHandler != null )
    {
      parentHandler.refresh();
    }
  }

  public boolean isEditorDisabled() {
    return editorDisabled;
  }

  public boolean isAuthPanelHidden() {
    return authPanelHidden;
  }

  /**
   * The local flag feeds the tab disabled bindings; the state is also passed on to the editor
   * state controller, which must have been set by initialize.
   */
  public void setState(IEditorStateController.STATE state) {
    editorDisabled = (state == IEditorStateController.STATE.DISABLED);     
    editorController.setState(state);
  }

  @Override
  public ContainerDTO getModel() {
    return containerData;
  }
  
  @Override
  public void updatePanel() {
   // PRIVATE containers always hide the tab; any other access type hides it unless the permission
   // found in getComponent was granted, for example a non-PRIVATE container with no permission
   // stays hidden.
   authPanelHidden = 
         (containerData.getAccessType() == ContainerAccessType.PRIVATE);
   if (!authPanelHidden) {       
       authPanelHidden = !hasAuthConfigPermission;
   }
  }  

  /**
   * The owner is always authorized; otherwise the portal screen name is mapped to a Redcell login,
   * whose functional permissions must contain the configure-authorization entry with the EXECUTE
   * bit set in its mask. Any exception on the way is printed and yields false.
   */
  boolean isAuthorizedToConfigureAuths () {
    IPortletUser currentUser;
    try {
      currentUser = Factory.getInstance(IPortletUser.class);

      if (currentUser.getScreenName().equals(ownerName)) {
        return Boolean.TRUE;
      }
      
      String redcellUser = 
          this.getPortalToRedcellUsersMap().get(currentUser.getScreenName());
      
      List<FunctionalPerm> funcPerms = 
          ServiceFactory.get(IUserService.class).getPermissions(redcellUser);
      
      FunctionalPerm configPerm = 
          FunctionalPerm.get("RCCore:ConfigureContainerAuthorization");
      if (funcPerms.contains(configPerm)) {
        FunctionalPerm funcPerm = funcPerms.get(funcPerms.indexOf(configPerm)) ;
        // Example: a mask that includes the EXECUTE flag ANDs to a non-zero value and grants
        // access; a mask without that bit ANDs to zero and falls through to false.
        if ((funcPerm.getMask() & FunctionalPerm.Permission.EXECUTE.flag()) != 0) {
          return Boolean.TRUE;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
   
    return Boolean.FALSE;
  }
 
  public String getRedcellLogin() {
    return loginUserId;
  }

  /**
   * This and the map getters below return the cache fields themselves, so changes made by a caller
   * are seen by every panel until the next initialize.
   */
  public Map<String, String> getPortalToRedcellUsersMap(){
    return portalToRedcellUsers;
  }
  
  public Map<String, String> getRedcellToPortalUsersMap(){
    return redcellToPortalUsers;
  }

  public Map<String, String> getPortalToRedcellGroupsMap(){
    return portalToRedcellGroups;
  }

  public Map<String, String> getPortalScreenNamesMap(){
    return portalScreenToFullNames;
  }

  public Map<String, String> getRedcellUserOids(){
    return redcellUserOids;
  }

  public Map<String, String> getRedcellGroupOids(){
    return redcellGroupOids;
  }

  public Map<String, String> getUserGroupOidToNameMap() {
    return userGroupOidsToName;
  }

  public Map<String, String> getParentItems(){
    return parentItems;
  }
  
  /**
   * The model is reloaded from the service and marked unmodified, then each panel, the drop-in and
   * the listeners are told in turn; updatePanel last recomputes tab visibility for the new access
   * type.
   */
  public void selectionChanged(String selectionOid) {
    if ( LOG.isDebugEnabled() )
      LOG.debug("selectionChanged() : " + selectionOid);
    containerData = service.getContainer(selectionOid);
    containerData.setModified(false); //freshly loaded, so not modified
    generalPanel.selectionChanged(selectionOid);
    membershipPanel.selectionChanged(selectionOid);
    authPanel.selectionChanged(selectionOid);
    if (visualizerDropin != null) {
      visualizerDropin.selectionChanged(selectionOid);
    }
    for(IEditorPanelListener listener : panelListeners) {
      listener.editingContainer(containerData, true);
    }
    this.updatePanel();
  }

  /**
   * Unlike selectionChanged, the given model is used as passed, without a reload or a reset of its
   * modified flag, and the first tab is selected afterwards.
   */
  public void newContainer(ContainerDTO containerData) {
    if ( LOG.isDebugEnabled() )
      LOG.debug("newContainer()");
    this.containerData = containerData;
    
    generalPanel.newContainer(containerData);
    membershipPanel.newContainer(containerData);
    authPanel.newContainer(containerData);
    if (visualizerDropin != null) {
      visualizerDropin.newContainer(containerData);
    }
    for(IEditorPanelListener listener : panelListeners) {
      listener.editingContainer(containerData, true);
    }
    this.updatePanel();
    tabSet.selected(0);
  }

  /**
   * Only logs; the view's model and panels are left as they were.
   */
  public void containerDelete(String containerOid) {
    if ( LOG.isDebugEnabled() )
      LOG.debug("containerDelete()");
  }

  /**
   * Checks the action against the current model, so the answer follows whichever container was
   * last selected or created.
   */
  public boolean isActionPermitted(PermittedAction permAction) {
    return ContainerAuthHelper.getInstance().isActionAuthorized(
        containerData, permAction);
  }

  public boolean addOwnerAuthListEntry(Integer containerId, String userId) {
    // The authorization panel is cast to the controller interface, so it must implement it or this
    // call throws ClassCastException.
    IContainerEditController authController = (IContainerEditController) this.authPanel;
    if (authController.addOwnerAuthListEntry(containerId, userId)) {
      //clear caches to force refreshes from the server
      ContainerAuthHelper.getInstance().clearAuthCaches();
      return true;
    }
    return false;
  }

  @Override
  public ContainerNode getTopNode() {
    return topNode;
  }

  void setTopNode(ContainerNode topNode) {
    this.topNode = topNode;
  }

  @Override
  public void setEditingMode(boolean editingMode) {
    // Panels and the drop-in are notified only on an actual change; setting the same mode again
    // does nothing.
    if (this.editingMode !=  editingMode) {
      this.editingMode = editingMode;
      this.generalPanel.editingModeChanged();
      this.membershipPanel.editingModeChanged();
      this.authPanel.editingModeChanged();
      if (this.visualizerDropin != null) {
        this.visualizerDropin.editingModeChanged();
      }
    }
  }

  @Override
  public boolean isEditingMode() {
    return this.editingMode;
  }
  
  /**
   * Switches the service to the given domain (0 clears the impersonation) and,
   * if the domain differs from the model's, stores it in the model and clears
   * the static members.
   */
  @Override
  public void domainChanged(long domainId) {
    // Impersonate user to assign the new domain to the EditView service properly
    if (domainId == 0) {
      // The service must be fetched again after the impersonation changes, because getService
      // keeps returning the instance it already holds.
      ServiceFactory.clearDomainImpersonation();
    }
    else {
      ServiceFactory.impersonateDomain(domainId);
    }
    // Reload service with mimicked user
    service = ServiceFactory.get(IContainerClientService.class);


    // Example: a model in domain 5 receiving 7 is moved to 7, its static members are removed and
    // the membership panel refreshes; receiving 5 again only re-fetches the service.
    if (domainId != this.getModel().getDomainId()) {
      if ( LOG.isDebugEnabled() ) {
        LOG.debug("Domain Changed from: " +
            this.getModel().getDomainId() + " to " + domainId);
      }
      this.getModel().setDomainId(domainId);
      // When domain changes, clear the chosen statics and refresh the membership panel
      membershipPanel.removeAllStaticMembersAction(null);
      membershipPanel.editingModeChanged();
    } 
  }


  @Override
  public IContainerClientService getService() {
    // Lazy creation lets initialize by OID use the service before the second initialize assigns
    // the field.
    if ( service == null ) {
      service = ServiceFactory.get( IContainerClientService.class );
    }
    return service; 
  }
  

  public Map<String, IAuthPortletUser> getUserSreenNamePortalUser() {
    return userScreenNametoPortalUser;
  }

  
}
