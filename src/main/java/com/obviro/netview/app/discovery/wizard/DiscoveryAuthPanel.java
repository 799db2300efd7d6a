/*
 * Wizard step that lets the user build an ordered list of authentication entries for a discovery
 * profile. getComponent builds a paginated table bound to the models list, two buttons that open
 * an editor, and a popup shown only while authPanelVisible is true. The buttons and the row
 * buttons fill the popup with a new-style or add-style editor panel, and that editor calls back
 * into invokeAction. invokeAction validates the entry, then appends it or replaces the edited row
 * in models and hides the popup. create registers the instance under the controller name, so the
 * EL expressions built here reach this same object.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 * One object serves as the UI component, the EL controller, the popup editor's action target and
 * the table's sort provider, all over the same models list.
 */
public class DiscoveryAuthPanel implements ICustomComponent<UIComponent>, 
		IController, IActionController<DiscoveryAuthDTO>, ITableSortProvider<DiscoveryAuthDTO>{

	private static final String VIEW_MSG_CAT = "wizard.discovery.network";

	private static final String CONTROLLER = "ControllerAuthPanel";
	
	/**
	 * Assigned only in getComponent, and its header and body are replaced on every new, add or
	 * edit action, so those actions need getComponent to have run first.
	 */
	private SimplePopupBuilder authPanel;
	
	private IMessages msg;
	
	private boolean authPanelVisible;
	
	/**
	 * Same list reference the caller passed to create; deletes, moves, adds and replacements all
	 * happen in place, so the caller sees them.
	 */
	private List<DiscoveryAuthDTO> models;
	
	private BeanTableBuilder table;
	
	private IWizardDataHandler<DiscoveryDTO> handler;
	
	/**
	 * Heading prefix, "4. " unless setLaunchType switches it to "2. " for a quick launch; it must
	 * be set before getComponent, which reads it.
	 */
	private String titleNumber="4. ";
	
	/**
	 * Incremented by each new or add action, so each entry created by this panel gets a distinct
	 * index.
	 */
	private int authHashCodeIndex=0;

	private IAuthenticationService service;
	
	/**
	 * Row of the last table action; an UPDATE in invokeAction writes back to this index, so it
	 * must still point at the edited row when the editor saves.
	 */
	private int editingIndex;
	
	public static DiscoveryAuthPanel create(
			List<DiscoveryAuthDTO> models,
			IWizardDataHandler<DiscoveryDTO> handler) {
		DiscoveryAuthPanel view = (DiscoveryAuthPanel) ComponentRegistry.register(CONTROLLER, new DiscoveryAuthPanel());
		view.initialize(models, handler);		
		return view;
	}
	
	private void initialize(List<DiscoveryAuthDTO> models, IWizardDataHandler<DiscoveryDTO> handler){
		msg = MessageFactory.load("localization.discovery_profile_messages");
		this.models=models;
		this.handler=handler;
	}
	
	public boolean isAuthPanelVisible() {
		return authPanelVisible;
	}
	
	@Override
	public UIComponent getComponent() {
		try{
			// The authOid property is bound twice: once as the summary name column and once as the
			// column of edit, delete, up and down buttons that post to tableAction.
			table = Component.table()
					.bean("discAuthTable")
		            .column("selected", null, UserColumnFunctions.checkboxColumn(), 25)
		            .column("authOid", msg.get(VIEW_MSG_CAT, "nameCol"), UserColumnFunctions.summary(true, "authModel.id"))
		            .column("protocolType", msg.get(VIEW_MSG_CAT, "typeCol"))
		            .column("propSummary", msg.get(VIEW_MSG_CAT, "paramsCol"))
		            
		            .column("authOid", MessageFactory.get("tablecolumn.actions"), 
							UserColumnFunctions.cellButtons(
		            			EL.get(CONTROLLER, "tableAction"), 
		            			CellButton.EDIT,
		            			CellButton.DELETE,
		            			CellButton.UP,
		            			CellButton.DOWN), 
		            85)
		            
					.modelEL(EL.get(CONTROLLER, "model"))
		            .paginated(10)
		            .style(SkinType.DEFAULT);
			
			// The popup renders only while authPanelVisible is true, so setting that flag is how
			// the actions open and close it.
			authPanel = Component.simplePopup("discAuthPnlPPId")
					.ve("rendered", this, "authPanelVisible", Boolean.class);

			return Component.panel()
					.add(authPanel)
					
					.add(Component.panelSection()
						.heading(titleNumber + msg.get(VIEW_MSG_CAT, "mid.title"))
						.items()
							.add(Component.button()
								.title(msg.get(VIEW_MSG_CAT, "mid.title.new"))
								.actionListener(EL.get(CONTROLLER, "newAuthAction")))
						.add(Component.button()
							.title(msg.get(VIEW_MSG_CAT, "mid.title.add"))
							.actionListener(EL.get(CONTROLLER, "addAuthAction")))
						.end()
					)
					.add(table)
					.build();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only when building failed: the stack trace is printed and a panel holding just a
		// label is returned.
		return Component.panel()
				.add(Component.label().value("Exception")).build();
	}
	
	public void tableAction(ActionEvent e) {
		// The button name and row index come from request parameters. An unknown name makes
		// valueOf throw, and a non-numeric index makes parseInt throw.
		CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
		editingIndex  = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
		
		switch (buttonClicked) {
			case DELETE: {
				models.remove(editingIndex);
				break;
			}
			case EDIT: {
				authPanelVisible = true;
				try {
		            // The editor works on a clone, so the listed entry stays unchanged until an
		            // UPDATE writes the clone back with set; a cancel simply drops it.
		            DiscoveryAuthDTO model = (DiscoveryAuthDTO) models.get(editingIndex).clone();
					authPanel.header(EL.get(getELName(), "onPopupClose"), null,
							model.isNew() ? 
									msg.get(VIEW_MSG_CAT, "auth.title0") : 
									msg.get(VIEW_MSG_CAT, "auth.title2"));
		            
		            // The entry's new flag picks the editor type, matching the choice made by
		            // newAuthAction and addAuthAction when the entry was created.
		            if(model.isNew()){
		            	authPanel.body(
		        				DiscoveryAuthNewEditPanel
		        				.create(ACTION.UPDATE, model, this)
		        				.getComponent());
		            }else{
		            	authPanel.body(
		        				DiscoveryAuthAddEditPanel
		        				.create(ACTION.UPDATE, model, this)
		        				.getComponent());
		            }
						} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			}
			case UP: {
				// Moves the row one place up, for example [A,B,C] at index 2: removing C leaves
				// [A,B], and inserting at 1 gives [A,C,B]; the first row is left alone.
				if (editingIndex > 0) {
					DiscoveryAuthDTO authDTO = models.remove(editingIndex);
					models.add(editingIndex - 1, authDTO);
				}
				break;
			}
			case DOWN: {
				// Moves the row one place down, for example [A,B,C] at index 0: removing A leaves
				// [B,C], and inserting at 1 gives [B,A,C]; the last row is left alone.
				if (editingIndex < models.size() - 1) {
					DiscoveryAuthDTO authDTO = models.remove(editingIndex);
					models.add(editingIndex + 1, authDTO);
				}
				break;
			}
			default:
				break;
		}
	}

	public List<DiscoveryAuthDTO> getModel() {
		return models;
	}
	
	public void updateModel(){
		
	}
	
	/**
	 * Creates an entry flagged new with the auth.title0 heading, whereas addAuthAction creates one
	 * flagged not new with auth.title1; both open the popup in ADD mode.
	 */
	public void newAuthAction(ActionEvent e) {
        final DiscoveryAuthDTO model = new DiscoveryAuthDTO();
        model.setHashCodeIndx(authHashCodeIndex++);
        model.setNew(true);
        authPanel.header(EL.get(getELName(), "onPopupClose"), null,msg.get(VIEW_MSG_CAT, "auth.title0"));
        authPanel.body(DiscoveryAuthNewEditPanel.create(ACTION.ADD, model, this).getComponent());
        this.authPanelVisible = true;
    }
	
	public void addAuthAction(ActionEvent e) {
		final DiscoveryAuthDTO model = new DiscoveryAuthDTO();
		model.setHashCodeIndx(authHashCodeIndex++);
		model.setNew(false);
		authPanel.header(EL.get(getELName(), "onPopupClose"), null,msg.get(VIEW_MSG_CAT, "auth.title1"));
		authPanel.body(DiscoveryAuthAddEditPanel.create(ACTION.ADD, model, this).getComponent());
		this.authPanelVisible = true;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}

	@Override
	public void invokeAction(ACTION action, DiscoveryAuthDTO model) {
		switch (action) {
			case ADD: {
				// The name check applies only to new entries; on a duplicate it warns and returns
				// while the popup stays open, so the user can correct the entry.
				if (model.isNew() && !validateAuthName(model)){
					Notify.getInstance().show(AlertType.WARN, 
							msg.get(VIEW_MSG_CAT, "auth.duplicate.title"), 
							msg.fetch("wizard.discovery.network.auth.duplicate", ""+model.getAuthModel().getId()), 10);
					return;
				}
				
				if(validateAuth(model)){
					authPanelVisible = false;
					models.add(model);
				}else{
					Notify.getInstance().show(AlertType.WARN, 
							msg.get(VIEW_MSG_CAT, "auth.invalidParams.title"), 
							msg.get(VIEW_MSG_CAT, "auth.invalidParams"), 10);
				}
				break;
			}
			case UPDATE: {
				if(validateAuth(model)){
					authPanelVisible = false;
					// Replaces the row chosen by the last EDIT rather than appending.
					models.set(editingIndex, model);
				}else{
					Notify.getInstance().show(AlertType.WARN, 
							msg.get(VIEW_MSG_CAT, "auth.invalidParams.title"), 
							msg.get(VIEW_MSG_CAT, "auth.invalidParams"), 10);
				}
				break;
			}
			case CANCEL: {
				authPanelVisible = false;
				break;
			}
			default: {
				System.out.println("Unknown Action: " + action);
				break;
			}
		}

	}

	@Override
	public String validateAction(ACTION action, DiscoveryAuthDTO model) {
		// Returns null when the entry passes or the action is CANCEL, and a message otherwise.
		String error = null;
		switch (action) {
	        case ADD: 
	        case UPDATE: {
				if(!validateAuth(model)){
					error = "Invalid auth: Authentication already added for this Protocol and Port.";
				}
	            break;
	        }
	        case CANCEL: {
	        	break;
	        }
	        default: {
	            System.out.println("Unknown Action: " + action);
	            break;
	        }
		}
	   return error;
	}
	
	public void onPopupClose(ActionEvent e) {
		authPanelVisible = false;
	}
	
	/**
	 * Fails when another new entry in models has the same auth id, or when the authentication
	 * service reports that id as already in use.
	 */
	private boolean validateAuthName(DiscoveryAuthDTO auth){
		String authId= auth.getAuthModel().getId();
		
		if(CollectionUtils.isNotEmpty(models)){
			for(DiscoveryAuthDTO currentAuth : models){
				if(currentAuth.isNew()){
					if(currentAuth.getAuthModel().getId().equals(auth.getAuthModel().getId())){
						return false;
					}
				}
			}
		}
		
		boolean isAuthInUser = getService().isAuthIdInUse(true, authId, null, 0);
		return !isAuthInUser;
	}
	
	/**
	 * New entries always pass. An existing entry is rejected when a different, non-new entry
	 * shares its authOid, communication type, protocol type and port. For example, with equal oid,
	 * types and port 161 it is rejected, but with port 162 it is accepted.
	 */
	private boolean validateAuth(DiscoveryAuthDTO auth){
		if(auth.isNew()){
			return true;
		}
		
		for(DiscoveryAuthDTO currentAuth : models){
			boolean isTheSameAuth = auth.equals(currentAuth);					
			if(isTheSameAuth || currentAuth.isNew()){
				continue;
			}
			
			boolean isTheSameAuthAndSettings = currentAuth.getAuthOid().equals(auth.getAuthOid()) 
					&&currentAuth.getCommunicationType()==auth.getCommunicationType() 
					&& currentAuth.getProtocolType()==auth.getProtocolType()
					&& currentAuth.getPort()==auth.getPort();
			
			if(isTheSameAuthAndSettings){
				return false;
			}
		}
		
		return true;
	}

	@Override
	public List<DiscoveryAuthDTO> currentModelFor(int sortProviderId) {
		return getModel();
	}

	@Override
	public Comparable<?> valueFor(DiscoveryAuthDTO bean, String columnName) {
		// Only the protocolType column gets a sort value from here; every other column gets null.
		if("protocolType".equals(columnName))
			return bean.getProtocolType();
		
		return null;
	}
	
	public void setLaunchType(LaunchType launchType){
		if(launchType==LaunchType.QUICK){
			titleNumber="2. ";
		}
	}
	
	/**
	 * The service is looked up once, on first use, and then cached.
	 */
	private IAuthenticationService getService() {
		if (service == null)
			service = ServiceFactory.get(IAuthenticationService.class);
		return service;
	}

}
