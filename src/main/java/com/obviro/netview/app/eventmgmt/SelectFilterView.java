/*
 * Builds a popup in which the user picks one of their saved EM_Alarm filters and confirms, which
 * passes the chosen filter OID to the listener's clearGroupOfAlarmsSelected. getComponent
 * registers this object under CID, loads the user's filters into select items, and binds the
 * controls through EL expressions to this object's getters and handlers. The chosen filter is
 * tracked in selectedFilterOID. The executing flag disables both buttons once a run starts.
 */
package com.obviro.netview.app.eventmgmt;

import com.obviro.netview.common.NVContext;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.alarms.ISelectFilterListener;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.filter.IFilterService;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

public class SelectFilterView implements IAsyncComponent<UIComponent>{

	private static final String CID = "SelectFilterView";
	private static final String MSG_CAT = "view.alarm.clearGroup";
	private static final int POPUP_WIDTH = 350;
	private static final int POPUP_HEIGHT = 120;
	private static final String warningImage = "/images/job/warning-shield.png";
	
	/**
	 * Options for the select box, rebuilt on every getComponent call with each filter's OID as
	 * value and its name as label.
	 */
	private List<SelectItem> filterItems;
	private ISelectFilterListener listener;
	private IMessages msg;
	private String selectedFilterOID;
	/**
	 * Set when Execute runs. While it is true, both buttons are disabled and the status component
	 * bound to it is shown.
	 */
	private boolean executing = false;
	
	/**
	 * Instances come only from getInstance. The listener may be null, in which case Execute and
	 * Close do nothing.
	 */
	private SelectFilterView(ISelectFilterListener listener){
		this.listener = listener;
        this.msg = MessageFactory.loadByType("EM_Alarm");
	}
	
	public static SelectFilterView getInstance(ISelectFilterListener listener){
		return new SelectFilterView(listener);
	}
	
	@Override
	public UIComponent getComponent() {

		// The EL bindings below all use CID as their base name, which is the name registered here.
		ComponentRegistry.register(CID, this);
		
        // Each build starts with no selection, so Execute stays disabled until the user picks a
        // filter.
        selectedFilterOID = null;
		IFilterService filterService = ServiceFactory.get(IFilterService.class);
		SimpleModelParams<Filter> modelParams = filterService.findByUserAndType(NVContext.getCurrent().getAuthentication().getUser(), "EM_Alarm");
		List<Filter> filters = modelParams.getModel();
        filterItems = new ArrayList<SelectItem>();
        for (Filter filter : filters)
        {
            filterItems.add(new SelectItem(filter.getFilterOID(), filter.getName()));
        }


		PanelBuilder mainPanel = Component.panel();
		
		mainPanel
			.add(
				Component.panel()
				.size(POPUP_WIDTH, POPUP_HEIGHT)
				.add(
					Component.label()
						.addColon()
						.value(msg.get(MSG_CAT, "filter"))
				)
				.add(
						Component.selectOne("filterOID")
							.required(true)
							.ve("value", getAttributeEL("filterOID"), String.class)
							.onChange(getAttributeEL("filterOIDChanged"), true)
							.elList(getAttributeEL("filterItems"))
					)				
			)
			.add(
				Component.panel()
				.add(
					Component.image()
						.imagePath(warningImage)
						.style().margin(5, 5, 0, 5).end()
				)					
				.add(
					Component.text()
						.value(msg.get(MSG_CAT, "warning"))
				)
			)
			.add(
				Component.buttonGroup()
				.addButton(
					Component.button(ButtonType.EXECUTE)	
						.actionListener(EL.get(CID, "onExecute"))
						.ve("disabled", EL.get(CID, "executeDisabled"), Boolean.class)
				)
				.addButton(
					Component.button(ButtonType.CLOSE)
						.actionListener(EL.get(CID, "onCancel"))
						.ve("disabled", EL.get(CID, "executing"), Boolean.class)
				)
				.addStatusComponent(EL.get(CID, "executing"), msg.get(MSG_CAT, "executing"))
			)
			.build();
		
		return mainPanel.build();
	}
	
	/**
	 * The select's onChange handler; this, not the value setter, records the user's choice.
	 */
	public void filterOIDChanged(ValueChangeEvent e){
		selectedFilterOID = (String) e.getNewValue();
	}
	
	/**
	 * Ignores the value written back through the select's value binding, since the choice is taken
	 * from filterOIDChanged.
	 */
	public void setFilterOID(String filterOID){}
	
	public String getFilterOID(){
		return selectedFilterOID;
	}
	
	/**
	 * For example, a picked filter with no run started gives false, so Execute is enabled; no
	 * pick, or a run in progress, gives true.
	 */
	public boolean isExecuteDisabled(){
		return selectedFilterOID == null || executing;
	}
	
	public List<SelectItem> getFilterItems(){
		return filterItems;
	}
	
	/**
	 * Cancelling is refused while a run is in progress, so the listener never hears both a
	 * selection and a cancellation from the same run.
	 */
	public void onCancel(ActionEvent e){
		if (!executing && listener != null) listener.clearGroupOfAlarmsCancelled();
	}
	
	public void onExecute(ActionEvent ev) {
        try
        {
            if (listener == null) {
            	return;
            }
            // The guard makes execution happen once per instance. executing is reset here only
            // when the listener throws, so that Close and Execute can be used again.
            if (!executing) {
            	executing = true;
            	if (selectedFilterOID != null) {
            		listener.clearGroupOfAlarmsSelected(selectedFilterOID);
            	}
                
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            executing = false;
            Notify.getInstance().error(ex.getMessage());
        }
	}
	
	public boolean isExecuting(){
		return executing;
	}
	
	/**
	 * Builds an EL expression for a property or method of this object, under the same base name
	 * used for registration.
	 */
	public String getAttributeEL(String attribute){
		return EL.get(getELName(), attribute);
	}
	
	public String getELName(){
		return CID;
	}
	@Override
	public void initDataModel() {
		
	}

	@Override
	public String getLoadingText() {
		return null;
	}
}
