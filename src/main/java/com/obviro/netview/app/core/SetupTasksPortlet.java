/*
 * Builds a four-column grid of setup tasks, with one row per discovered SetupTaskPanel, and either
 * opens a task's editor in a popup or redirects to the task's page. initialize decides admin
 * status and loads messages. getView collects the panels, orders them by a fixed key list, builds
 * the grid once and caches it. applyTasks wires each row's status and edit link through EL bound
 * to this instance under gsptlt. editAction, getWrapperedPopup, applyAction and cancelAction share
 * currentPanel and currentPopup, so an edit must open a popup before apply or cancel acts on it.
 * The popup controller is created while the view is built, so getView must run before editAction.
 */
package com.obviro.netview.app.core;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.core.domain.AdvanceSetupTaskPanel;
import com.obviro.netview.app.core.domain.IHaveTutorialState;
import com.obviro.netview.app.core.domain.SetupInfoPanel;
import com.obviro.netview.app.core.domain.SetupTaskPage;
import com.obviro.netview.app.core.domain.SetupTaskPanel;
import com.obviro.netview.app.core.domain.SingletonSetupTaskPanel;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nva.portal.model.Role;
import com.obviro.nvcore.app.IPortletView;
import com.obviro.nvcore.config.portlet.PreferenceHook;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.synergy.dm.common.ITutorialTaskStateService;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class SetupTasksPortlet implements IPortletView {
	private static Log LOG = Logger.getLogger(SetupTasksPortlet.class);
    public static final String PV_KEY = "SetupTasks";
    public static final String MSG_CAT = "getting.started";
    private static final String CID = "gsptlt";
    private static final String PIDX = "panelIdx";
    List<SetupTaskPanel> panels;
    GenericPopupController pc;
    AsyncPopup currentPopup;
    SetupTaskPanel currentPanel;
    boolean isAdmin;
    IMessages msg;
    HtmlPanelGroup root;
    String friendlyUrl;
    int parentPortletId = 0;
    String friendlyURL = null;
    /**
     * Positions in this list fix the row order. A panel whose prefKey appears here takes that
     * index as its sort key; for example, mail.settings sorts at 2. All other panels follow from
     * 11 upward, in discovery order.
     */
    private static final List<String> orderedSetupTasks = Lists.newArrayList("supportassist.settings","dellwarranty.settings","mail.settings","fileserver.settings","osimage.settings","auth.tutorial.settings","discover.tutorial.settings","tfa.reg.tutorial.settings","performance.tutorial.settings","checkperl.settings","omesetup.settings");

    @Override
    public void initialize(String providerKey) throws Exception {
        // Administrators and super users see an edit link in each row; everyone else sees a
        // permission icon, chosen through isAdmin bound as gsptlt.admin.
        List<Role> roles = AdapterFactory.getUser().getRoles();
        isAdmin = roles.contains(Role.ADMINISTRATOR) || roles.contains(Role.SUPER_USER);
        msg = MessageFactory.loadAppBundle();
    }

	@Override
	public void initDataModel() {}


    @Override
	public UIComponent getView() {
    	// Registered on every call so that gsptlt.panels, gsptlt.admin and the action bindings
    	// resolve to this instance.
    	ComponentRegistry.register(CID, this);
    	// The tree is built only once per instance and later calls return the cached root, so
    	// panels are discovered and initialized only on the first call.
    	if(root == null) {
	        List<SetupTaskPanel> initpanels = Factory.getInstances(SetupTaskPanel.class);
	
	        Map<Integer,SetupTaskPanel> sortMap=Maps.newHashMap();
	       	// Unlisted panels get keys from the list size upward, so they never collide with the
	       	// listed positions 0 to 10.
	       	int overflowindex=orderedSetupTasks.size();
	        for(SetupTaskPanel pan:initpanels){
	        	int mapindex=assignIndex(pan);
	        	if(mapindex>=0){
	        		sortMap.put(mapindex, pan);
	        	}else{
	        		sortMap.put(overflowindex,pan);
	        		overflowindex++;
	        	}
	        }
	        //assign and add objects from sorted list, so they get a predictable order
	        this.panels=Lists.newArrayList(sortMap.values());
	        GridBuilder grid;
	        PanelBuilder panel;
	        panel =  Component.panel();
	        // The four columns are row number, icon with description, completion status, and the
	        // edit link or permission icon, at 10, 40, 25 and 15 percent width; the header row is
	        // blue.
	        grid = Component.grid().cols(4).colClasses("nvmsGridCol", "nvmsGridCol", "nvmsGridCol")
	                .rowStyle().bgColor(WebColor.GMAIL_BLUE).on(0)
	                .colStyle().height(25).onCols(0, 1, 2, 3)
	                .forAllRows()
	                .colStyle().widthPercent(10).on(0)
	                .colStyle().widthPercent(40).on(1)
	                .colStyle().widthPercent(25).on(2)
	                .colStyle().widthPercent(15).on(3)
	                .widthPercent(100);
	        
	        grid.add(Component.label().value(msg.get("getting.started.column", 3)))
	                .add(Component.label().value(msg.get("getting.started", "table.header1")))
	                .add(Component.label().value(msg.get("getting.started", "table.header2")))
	                .add(Component.label().value(msg.get("getting.started", "table.header3")));
	        // Row indices start at 0 for the EL paths, while the visible row number is idx + 1.
	        int idx =0;
	        applyTasks(grid, idx, false);
	
	        // The edit links are JSF command links, which must sit inside a form; the popup host
	        // shares that form.
	        panel.add(Component.panel().styleClass("portletOuterBrd").styleCSS("padding:8px; width:100%; margin-left:-8px;")
	                .add(Component.form()
	                        .add(getPopup())
	                        .add(grid)));
	        root=(HtmlPanelGroup)panel.build();
        }
        return root;
    }
    


    /**
     * Shows a done icon and text when panels[index].configured is true, and a to-do icon and text
     * otherwise. index must equal the panel's position in panels, or the EL reads another panel's
     * state.
     */
    private UIComponent getPanelStatus(int index) {
        PanelBuilder panel;
        panel = Component.panel()
                .add(Component.image().imagePath(msg.get("view.attribute.icon.true")).ve("rendered", EL.listValue("gsptlt.panels", index, "configured"), Boolean.class).textRight())
                .add(Component.image().imagePath(msg.get("view.attribute.icon.false")).ve("rendered", EL.notListValue("gsptlt.panels", index, "configured"), Boolean.class).textRight())
                .add(Component.text().value(msg.get("getting.started", "complete.title")).ve("rendered", EL.listValue("gsptlt.panels", index, "configured"), Boolean.class))
                .add(Component.text().value(msg.get("getting.started", "todo.title")).ve("rendered", EL.notListValue("gsptlt.panels", index, "configured"), Boolean.class));
        return panel.build();
    }

    public void editAction(ActionEvent e) {
        // The row index comes from the panelIdx parameter that each edit link carries; parseInt
        // throws if the parameter is absent or not a number.
        int index = Integer.parseInt(FacesUtils.getRequestParameter(PIDX));
        
        //page tasks redirect instead of opening a popup
        if(panels.get(index) instanceof SetupTaskPage){
        	((SetupTaskPage)panels.get(index)).redirect();
        	return;
        }
        
        // A null popup means the panel produced no view, so nothing is displayed.
        AsyncPopup p = getWrapperedPopup(index);
        if(p != null) {
            pc.display(p);
        }
    }

    private AsyncPopup getWrapperedPopup(int index) {
    	// currentPanel is set before any branch, so applyAction later calls apply on the panel
    	// that was last opened.
    	currentPanel = panels.get(index);
    	// Singleton panels supply their own editor and get no apply or cancel buttons.
    	if(currentPanel instanceof SingletonSetupTaskPanel) {
    		return new AsyncPopup(currentPanel.getTitle(), currentPanel.getIcon(), ((SingletonSetupTaskPanel) currentPanel).getEditor());
    	}

    	else if (currentPanel instanceof SetupInfoPanel) {
    		// Info panels are shown as they are, with no button group.
    		currentPopup = new AsyncPopup(currentPanel.getTitle(), currentPanel.getIcon(), currentPanel);
    		return currentPopup;
    	}
    	
        ButtonGroupBuilder bg;
        // The apply and cancel buttons call back into applyAction and cancelAction on this
        // instance through its registered key.
        bg = Component.buttonGroup()
                .addApplyButton(EL.get(CID, "applyAction"))
                .addCancelButton(EL.get(CID, "cancelAction"));
        try {
            // Advanced panels may add their own buttons to the same group before it is rendered.
            if(currentPanel instanceof AdvanceSetupTaskPanel){
                ((AdvanceSetupTaskPanel) currentPanel).appendButtons(bg);
            }
            UIComponent cpComponent = currentPanel.getComponent();
            // if view is not successfully generated do not pop up anything
            if (cpComponent == null) {
                return null;
            }
            
            // SetupTaskWithButtons stacks the panel's view above the button group.
            currentPopup = new AsyncPopup(currentPanel.getTitle(), 
            		currentPanel.getIcon(), 
            		new SetupTaskWithButtons(bg, cpComponent));
            
            return currentPopup;
        } catch (Throwable t) {
            // Any failure while building the view is printed and yields null, so editAction
            // displays nothing.
            t.printStackTrace();
        }
        return null;
    }

    public void applyAction(ActionEvent e) {
        // When apply returns false, for example because input was rejected, the popup stays open;
        // only a true result closes it and clears currentPopup.
        if(currentPanel.apply()) {
            pc.close(currentPopup);
            currentPopup = null;
        }
    }

    public void cancelAction(ActionEvent e) {
        pc.close(currentPopup);
        currentPopup = null;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public List<SetupTaskPanel> getPanels() {
        return panels;
    }

    /**
     * Creates the shared popup controller on first use; editAction, applyAction and cancelAction
     * depend on pc, which exists only after getView has called this.
     */
    private UIComponent getPopup() {
        if(pc == null) {
            pc = GenericPopupController.create("gsppc", null);
        }
        return pc.getComponent();
    }

    @Override
    public boolean supportsMultiDomain() {
        return true;
    }

    @Override
    public PreferenceHook getPreferences() {
        return null;
    }

	@Override
	public boolean isAsyncPreferred() {
		return false;
	}


    /**
     * Initializes each panel with its EL path and adds one grid row per panel; a panel that throws
     * is logged and skipped, but idx still advances past it.
     */
    private void applyTasks(GridBuilder grid, int idx, boolean tutorial) {
    	ITutorialTaskStateService service = Factory.getInstance(ITutorialTaskStateService.class);
        for(SetupTaskPanel<?> p: panels) {
        	try {
        		boolean isPage = isPage(p);
	            // Each panel receives its own EL path, for example gsptlt.panels[2] for the third
	            // panel, which matches its index in panels and in getPanelStatus.
	            p.initialize(String.format("%s.panels[%d]", CID, idx));
	            // Panels that carry tutorial state have that state saved under their prefKey
	            // whenever the rows are built.
	            if(isPage) {
	            	service.save(p.getPrefKey(), false, true);
	            }
	            PanelBuilder panel = Component.panel();
	            PanelBuilder panel0 = Component.panel();
	            panel0.add(Component.label().value(String.format("%s.", idx + 1)).noLineHeight());
	            panel.add(Component.image().imagePath(p.getIcon()).textRight())
	                    .add(Component.label().value(p.getDescription()).noLineHeight());
	            // The last cell holds two panels with opposite rendered conditions on admin, so
	            // exactly one shows: the edit link carrying panelIdx, or the permission icon.
	            grid.add(panel0)
	            	.add(panel)
	                .add(getPanelStatus(idx))
	                    .add(Component.panel().ve("rendered", EL.get(CID, "admin"), Boolean.class).add(Component.link().id("gsptltedit" + idx)
	                            .action(EL.get(CID, "editAction")).paramValue(PIDX, idx).add(Component.label().noLineHeight()
	                                    .value(MessageFactory.get("button.edit", 1)).styleClass("txtEdit"))))
	                    .add(Component.panel().ve("rendered", EL.not(CID, "admin"), Boolean.class).add(Component.image().imagePath(msg.get("getting.started", "permission.icon"))
	                            .textRight().alt(msg.get("getting.started", "permission.title"))));
        	} catch(Exception e) {
        		LOG.error("Unable to add task panel " + p.getTitle());
        		LOG.error("Exception", e);
        	} finally {
        		// Advanced for every panel, even one that throws, so idx stays its position in panels.
        		idx++;
        	}
        }
    }
    
    /**
     * Returns the panel's position in orderedSetupTasks, or -1 when its prefKey is not listed; for
     * example, discover.tutorial.settings gives 6.
     */
    private int assignIndex(SetupTaskPanel p){
    	//does this object contain the prefkey of any of the items in this list?
    	//if so, return the index. If not, return a -1
    	if(orderedSetupTasks.contains(p.getPrefKey())){
    		return orderedSetupTasks.lastIndexOf(p.getPrefKey());
    	}
    	return -1;
    }
    
    /**
     * Panels that implement IHaveTutorialState count as pages for the save step in applyTasks.
     */
    private boolean isPage(SetupTaskPanel p) {
    	return p instanceof IHaveTutorialState;
    }
    
    /**
     * Popup content for ordinary panels: the panel's view with the button group beneath it,
     * rebuilt into a new panel on each call to getComponent.
     */
    private class SetupTaskWithButtons implements IAsyncComponent<UIComponent> {
    	ButtonGroupBuilder bg;
    	UIComponent panel;
    	
    	public SetupTaskWithButtons(ButtonGroupBuilder bg, UIComponent panel) {
    		this.bg = bg;
    		this.panel = panel;
    	}

		@Override
		public void initDataModel() {	
		}

		@Override
		public UIComponent getComponent() {
			return Component.panel().add(panel).add(bg).build();
		}

		@Override
		public String getLoadingText() {
			return null;
		}
    }
}
