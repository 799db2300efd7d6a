/*
 * Builds the mediation control panel: a tab set with mediation servers in the first tab and
 * partitions in the second, plus one shared popup controller. initialize must run first. It
 * registers this view as controller MedCpCtrlrz, picks the first system domain when the context
 * has none, loads the messages and builds both panels with the inner action controllers. getView
 * builds the tab set those controllers reach by child index, so it must run before any panel
 * action. Editing in one tab disables the other tab; finishing re-enables it, and saves reload the
 * other panel's data.
 */
package com.obviro.netview.app.mediation.view;

import com.obviro.common.binder.Inject;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.Preferences;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.popup.PopupController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.ServerDomain;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.config.manager.IPCViewSource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.redcell.interfaces.mediation.dto.MediationServerDTO;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.popup.PanelPopup;
import com.obviro.web.component.layout.tabset.PanelTab;
import com.obviro.web.component.layout.tabset.PanelTabSet;

import java.util.List;

import javax.faces.component.UIComponent;

public class MediationControlPanelView implements IPortletView,
		IDataSourceHandler<List<BeanEntity>>,
		IPCViewSource<List<BeanEntity>, PanelPopup> {

	public static final String PV_KEY = "MedServer";
	public static final String CONTROLLER = "MedCpCtrlrz";

	private PopupController pc;

	private MedServerPanel medServers;
	private PartitionPanel partitions;

	private IMessages msg;
	private static final String MSGCAT = "med.control";
	
	/**
	 * Injected, and called only in initialize to list system domains when the context has no
	 * domain.
	 */
	@Inject
	IAuthProvider provider;
	/** The tab view that holds all the views. */
	protected PanelTabSet tabSet;

	public void initialize(String accessor) throws Exception {

		
		// Register controller
		ComponentRegistry.register(CONTROLLER, this);

		// if this view comes up first then it will need a domain,
		// for now just grab the first domain
		if(!NVContext.getCurrent().hasDomainSet()){
			System.out.println("no domain set");
		    List<ServerDomain> domains = provider.getSystemDomains();
		    // The same first domain id becomes both the context instance id and the default domain
		    // preference. With a null or empty list nothing is set and initialization continues.
		    if(domains != null && domains.size()>0){
		        NVContext.getCurrent().setInstanceId(domains.get(0).getDomainId());
		        Preferences.getInstance().setDefaultDomain(domains.get(0).getDomainId());
		    }
		}
		
		msg = MessageFactory.load("localization.mediation_messages");
		// Each panel gets its action controller and this view as its data-source handler. The
		// controllers read tabSet, which stays null until getView runs.
		medServers = new MedServerPanel(new MedServerActionController(), this);
	    partitions = new PartitionPanel(new PartitionActionController(), this);
	}

	public UIComponent getPopup() {
		// The controller is created on the first call and reused afterwards; getPopupController
		// returns null until then.
		if (this.pc == null) {
			pc = PopupController.create("rcMedPup", this);
		}
		return pc.getComponent();
	}

	public PopupController getPopupController() {
		return pc;
	}

	 public void initDataModel() {
        // Reloads both panels, so initialize must already have created them.
        medServers.initDataModel();
        partitions.initDataModel();
	}

	public UIComponent getView() {
		// Tab order is fixed: index 0 holds servers and index 1 holds partitions, and the action
		// controllers toggle tabs by exactly these indices. Each call builds a new tab set and
		// replaces the field.
		tabSet = (PanelTabSet) Component
				.tabset()
				.tabsTop()
				.add(Component.tab().label(msg.get(MSGCAT, "tab1"))
						.add(medServers.getComponent()))
				.add(Component.tab().label(msg.get(MSGCAT, "tab2"))
						.add(partitions.getComponent())).build();

		// The popup sits in the same form as the tab set, consistent with rendersForm returning
		// true.
		UIComponent viewComponent = Component
				.panel()
				.add(Component.form().add(
						this.getPopup())
						.add(tabSet)).build();

    
		return viewComponent;
	}

	public boolean supportsMultiDomain() {
		return false;
	}

	public PreferenceHook getPreferences() {
		return null;
	}

	public Filter getFilter() {
		return null;
	}

	public List<ColumnDescriptor> getColumnDefinitions() {
		return null;
	}

	public List<BeanEntity> getCurrentSelection() {
		return null;
	}

	public String getParentTypeKey() {
		return PV_KEY;
	}

	/**
	 * refresh and updateView do nothing; data is reloaded only through initDataModel and the
	 * action controllers.
	 */
	public void refresh() {
	}

	public boolean rendersForm() {
		return true;
	}

	public void updateView() {
	}

	public class MedServerActionController implements
			IActionController<MediationServerDTO> {

		public void invokeAction(ACTION action, MediationServerDTO model) {
			PanelTab partitionTab;

			// UPDATE and ADD share one branch: partitions are reloaded, then the partition tab is
			// enabled again.
			switch (action) {
			case UPDATE:
			case ADD:
				partitions.initDataModel();

				// enable partition tab
				partitionTab = (PanelTab) tabSet.getChildren().get(1);
				partitionTab.setDisabled(false);

				break;
			// While a server is being edited, the partition tab at index 1 is disabled; every
			// other action re-enables it.
			case EDITING:
				// disable partition tab
				partitionTab = (PanelTab) tabSet.getChildren().get(1);
				partitionTab.setDisabled(true);

				break;
			default:
				// enable partition tab
			    partitionTab = (PanelTab) tabSet.getChildren().get(1);
				partitionTab.setDisabled(false);
				break;
			}
		}

		public String validateAction(ACTION action, MediationServerDTO model) {
			// Returns an empty string for every action and model.
			return "";
		}

	}
	
    public class PartitionActionController implements IActionController<PartitionDTO> {
	    
        @Override
	public void invokeAction(ACTION action, PartitionDTO model)
	{
        	PanelTab medTab;

        	// Four actions share the reload branch: UPDATE, ADD, CANCEL and REMOVE all reload
        	// servers and enable the server tab at index 0.
        	switch (action) {
        	case UPDATE:
        	case ADD:
	   		case CANCEL:
	   		case REMOVE:
        		medServers.initDataModel();

        		// enable tab
        		medTab = (PanelTab) tabSet.getChildren().get(0);
				medTab.setDisabled(false);

        		break;
        	// While a partition is being edited, the server tab is disabled.
        	case EDITING:
				// disable tab
				medTab = (PanelTab) tabSet.getChildren().get(0);
				medTab.setDisabled(true);

				break;
        	default:
				// Enable tab
				medTab = (PanelTab) tabSet.getChildren().get(0);
				medTab.setDisabled(false);
				break;
	   		 }
	}

	@Override
	public String validateAction(ACTION action, PartitionDTO model)
	{
		return "";
	}

    }

	/**
	 * The three alert methods have empty bodies, so alerts sent to this handler produce no output.
	 */
	public void alert(AlertType alertType, String title, String message) {
		
	}

	public void alert(String icon, String title, String message,
			boolean displayGrowl) {
		
	}

	public void alertGrowl(AlertType alertType, String title, String message) {
		
	}

	public void close(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
		// close and display both delegate to pc, which exists only after getPopup, and getView
		// calls getPopup.
		this.pc.close(popup);
		
	}

	@Override
	public void display(IPopupPanel<List<BeanEntity>, PanelPopup> popup) {
		this.pc.display(popup);
		
	}

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}

}
