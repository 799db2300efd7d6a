/*
 * Builds and drives a JSF panel for editing a monitor's calculations. It has a paginated table
 * that maps attributes to codes, a table of calculations with edit and delete buttons, and a popup
 * that hosts a CalculationEditPanel. create registers the instance under the controller EL name,
 * and initialize takes the monitor model from the edit controller. getComponent then builds the UI
 * once and loads both tables. Changes go to the edit service, keyed by session id and monitor oid,
 * and are mirrored in calculationModel. editIndex is shared by addAction, editAction and
 * invokeAction and decides whether the popup adds a row or replaces one.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController.STATE;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.common.TimeDuration;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorCalculation;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class MonitorCalculationsPanel implements ICustomComponent<UIComponent>, IController, IActionController<MonitorCalculation>,ITableModelProvider<MonitorCalculation>{
	static Log LOG = Logger.getLogger(MonitorCalculationsPanel.class);
	/**
	 * Name the instance is registered under; all EL bindings such as tableAction, addAction and
	 * reassignAction resolve against it.
	 */
	private static final String CONTROLLER = "monitorEditCalculationsView";
	private static final String ATTR_EL = "model.%s";
	static final String VIEW_MSG_CAT = "view.monitor.calc.edit";
	
	private IMonitorEditController editorController;
	private PanelBuilder rootPanel;
	private IMessages msg;
	private Monitor model;
	
	/**
	 * Rows with keys "code" and "attribute"; cleared and refilled in place because codeTable was
	 * given this list reference.
	 */
	List<Map<String,Comparable<?>>> codeTableModel;
	/**
	 * Snapshot of the code rows taken during initTableModels; checkFormular drops rows whose
	 * attribute no longer appears in codeTableModel.
	 */
	List<Map<String,Comparable<?>>> initCodeTableModel;
	/**
	 * Each entry maps "name" to an attribute whose removal caused calculations to be deleted, kept
	 * without duplicate values.
	 */
	List<Map<String,String>> delModel;
	private SimplePopupBuilder popupPanel;
	private boolean popupPanelVisible = false;
	CalculationEditPanel editPanel;
	/**
	 * Backing list for calcTable and getDataModel; checkFormular returns this same list, so
	 * reassigning it keeps the table's reference valid.
	 */
	List<MonitorCalculation> calculationModel;
	/**
	 * -1 while the popup adds a new calculation, otherwise the row index being edited.
	 */
	private int editIndex;
	private String panelTitle;
	/**
	 * True only while initTableModels runs, switching updateTableModels into snapshot mode.
	 */
	private boolean initCheck = false;
	
	List<MonitorCalculation> deletedCalModel;
	
	@SuppressWarnings("unchecked")
	public static MonitorCalculationsPanel create(IMonitorEditController editorController){
		// The instance returned by the registry is the one initialized and handed back.
		MonitorCalculationsPanel view = (MonitorCalculationsPanel)ComponentRegistry.register(CONTROLLER, new MonitorCalculationsPanel());
		view.initialize(editorController);
		return view;
	}
	
	public Monitor getmodel(){
		return model;
	}
	
	public UIComponent getComponent(){
		// The builder is created once; later calls rebuild the component from the retained
		// builder, reusing the same models.
		if(rootPanel == null){
			try {
				// Popup visibility is bound through EL to popupPanelVisible, so the action methods
				// open and close it by flipping that flag.
				popupPanel = Component.simplePopup("MtrCalcPopPanId").ve("rendered", EL.get(getELName(), "popupPanelVisible"), Boolean.class);
				// Loads both table models and takes the initial code snapshot before the tables
				// are bound to the lists.
				initTableModels();
				
				MapTableBuilder codeTable = Component.table().map("codeTable").paginated(6)
					.column("code", msg.get(VIEW_MSG_CAT, "codetable.code"))
					.column("attribute", msg.get(VIEW_MSG_CAT, "codetable.attr"))
					.dataModel(codeTableModel);
					
				// The last column reuses the "name" property only as a cell key for the edit and
				// delete buttons, which post back to tableAction.
				BeanTableBuilder calcTable = Component.table().bean("calcTable").paginated(6)
	                    	.sortProvider(ReflectingBeanSorter.create(this), 0)
	                    			.column("name", msg.get(VIEW_MSG_CAT, "calctable.name"))
	                    			.column("type", msg.get(VIEW_MSG_CAT, "calctable.type"), new CalcTypeFunction())
	                    			.column("units", msg.get(VIEW_MSG_CAT, "calctable.units"))
	                    			.column("maxValue", msg.get(VIEW_MSG_CAT, "calctable.maxvalue"))
	                    			.column("formula", msg.get(VIEW_MSG_CAT, "calctable.formula"))
									.column("name", MessageFactory.get("tablecolumn.action"),
										UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"), CellButton.EDIT, CellButton.DELETE))
	                    			.model(calculationModel);
				
				rootPanel = Component.panel().retain()
						.style().height(510).margin(Corner.TOP, 7).margin(Corner.BOTTOM, 8).end()
						.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT,  "codetable.title")).items()
								.add(Component.button().titleButton(msg.get(VIEW_MSG_CAT, "reassign.button.title"), true, EL.get(CONTROLLER, "reassignAction"),null))
							.end()
							.add(codeTable))
					.add(Component.panel()
				.add(Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "calctable.title")).items()
								.add(Component.button(ButtonType.ADD)
										.actionListener(EL.get(CONTROLLER,  "addAction")))
								.add(Component.button().titleButton(msg.get(VIEW_MSG_CAT, "removeall.button.title"), true, EL.get(CONTROLLER, "removeAllAction"), null)
										.ve("disabled", EL.not(CONTROLLER, "disableRemoveAll"), Boolean.class))
							.end()
							.add(calcTable))
							.add(popupPanel));
			} catch (Throwable e) {
				// Any failure while building leaves a fallback panel showing the error message;
				// because rootPanel is now set, the build is not retried.
				rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
			}
		}
		return rootPanel.build();
	}

	public String getELName(){
		return CONTROLLER;
	}

    public String getEL(String attribute) { return EL.get(getELName(), attribute); }
	
	public void setPollingInterval(TimeDuration duration){
		// The duration is cast to int, so fractional or out-of-range values are truncated.
		model.setPollingInterval((int)duration.getDuration());
		model.setPollingIntervalUnits(duration.getUnit().intValue());
	}
	
	public String getAttributeEL(String attributeName){
		return EL.get(CONTROLLER, String.format(ATTR_EL, attributeName));
	}
	
	/**
	 * The service validates all calculations of the monitor; false plus an error notification
	 * stops the save.
	 */
	public boolean preSave(){
		BaseOutParams params = editorController.getEditService().validateCalculations(NVManager.getSessionId(), model.getOid());
	    if (params.hasError()){
	    	Notify.getInstance().error(
	            msg.get(VIEW_MSG_CAT, "error.validation"),
	            params.getResponse().getMessage());
	      return false;
	    }
	    return true;
	}
	
	
	/**
	 * Reassignment is attempted only after all calculations validate; on error the user is
	 * notified and nothing changes.
	 */
	public void reassignAction(ActionEvent event) {
	      
	      BaseOutParams params = editorController
            .getEditService()
            .validateCalculations(NVManager.getSessionId(),
                                  model.getOid());
	      if (params.hasError())
	      {
	        Notify.getInstance()
	              .error(msg.get(VIEW_MSG_CAT,
                               "error.validation"),
	                     params.getResponse()
                             .getMessage());
	        return;
	      }
	      showReassignConfirm();
	   
	}
	
	 /**
	  * The service reassigns codes, then reassignTableModels reloads both tables, calls
	  * reassignCodes once more and reports success.
	  */
	 public void doReassign(ActionEvent event)
	  {
		 BaseOutParams params = editorController
		            .getEditService()
		            .reassignCodes(NVManager.getSessionId(),
		                           model.getOid());
		      if (params.hasError())
		      {
		        Notify.getInstance()
		              .error(msg.get(VIEW_MSG_CAT,
	                               "error.reassign"),
		                     params.getResponse()
	                             .getMessage());
		        return;
		      }
		      reassignTableModels();
	  }
	
	/**
	 * The service creates the calculation before the popup opens, so editIndex -1 lets a later
	 * CANCEL remove it again.
	 */
	public void addAction(ActionEvent event){
		try {
			editIndex = -1;
			editPanel = CalculationEditPanel.create(this);
			MonitorCalculation calc = editorController.getEditService().newCalculation(NVManager.getSessionId(), model.getOid());
			editPanel.setModel(calc, true);
			panelTitle = msg.get(VIEW_MSG_CAT, "title.new");
			loadPopup();
			setPopupPanelVisible(true);
			// The editor stays disabled while the popup is open and is re-enabled by closeAction
			// or a completed invokeAction.
			editorController.setState(STATE.DISABLED);
		} catch (Throwable t) {
			LOG.error("Error adding calculation", t);
		}
	}
	
	/**
	 * Hides the popup and re-enables the editor without calling the service.
	 */
	public void closeAction(ActionEvent event){
		popupPanelVisible = false;
		editorController.setState(STATE.ENABLED);
	}
	
	/**
	 * Each calculation is removed through the service first; if one call throws, the local list is
	 * not cleared.
	 */
	public void removeAllAction(ActionEvent event){
		for(MonitorCalculation calc : calculationModel){
			editorController.getEditService().removeCalculation(NVManager.getSessionId(), model.getOid(), calc.getOID());
		}
		calculationModel.clear();
	}
	
	public boolean getDisableRemoveAll(){
		// Returns true when at least one calculation exists; the button binding negates it.
		try {
			return CollectionUtils.isNotEmpty(calculationModel);
		} catch(Exception e){
			LOG.error("Error removing all calculations", e);
		}
		return false;
	}
	
	public boolean isPopupPanelVisible() {return popupPanelVisible;	}

	public void setPopupPanelVisible(boolean popupPanelVisible) {this.popupPanelVisible = popupPanelVisible;	}

	/**
	 * Applies the popup's outcome; a validation error returns early, leaving the popup open and
	 * the editor disabled.
	 */
	public void invokeAction(ACTION action, MonitorCalculation calc) {
		try {
			switch(action){
				case CANCEL:
					// Only a calculation created by addAction is removed on cancel; cancelling an
					// edit leaves the list untouched.
					if(editIndex == -1){
						editorController.getEditService().removeCalculation(NVManager.getSessionId(), model.getOid(), calc.getOID());
					}
					break;
				case ADD:
					BaseOutParams params = editorController.getEditService().validateCalculation(NVManager.getSessionId(), model.getOid(), calc);
					if (params.hasError()){
						Notify.getInstance().error(
							msg.get(VIEW_MSG_CAT, "error.validation"),
							params.getResponse().getMessage());
						return;
						}
					// The service already holds the new calculation, so only the local list is
					// extended.
					calculationModel.add(calc);
					break;
				case UPDATE:
					BaseOutParams param = editorController.getEditService().validateCalculation(NVManager.getSessionId(), model.getOid(), calc);
					if (param.hasError()){
						Notify.getInstance().error(
								msg.get(VIEW_MSG_CAT, "error.validation"),
								param.getResponse().getMessage());
						return;
						}
					// Replaces the row chosen in editAction; this relies on editIndex still
					// pointing at that row.
					calculationModel.set(editIndex, calc);
					break;
			}
			// Reached after CANCEL or a successful ADD or UPDATE, and after any other action
			// value.
			setPopupPanelVisible(false);
			editorController.setState(STATE.ENABLED);
		} catch (Throwable t) {
			LOG.error("Error invoking action", t);
		}
	}
	
	@Override
    public String validateAction(ACTION action, MonitorCalculation model) { return null; }

	public void tableAction(ActionEvent e){
		try {
			  // For example actionId=DELETE and rowIndex=2 deletes the third row; an unknown name
			  // or a non-numeric index throws and is logged below.
			  CellButton buttonClicked =
				        CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			      int rowIndex =
				        Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			      switch (buttonClicked)
			      {
			        case EDIT :
			        	editAction(rowIndex);
			          break;
			        case DELETE :
			        	try{
				        	MonitorCalculation calc = calculationModel.get(rowIndex);
							editorController.getEditService().removeCalculation(NVManager.getSessionId(), model.getOid(), calc.getOID());
							// Local removal by index happens only after the service removal
							// succeeds; otherwise the message is shown and the row stays.
							calculationModel.remove(rowIndex);
			        	}catch(Exception ex){
			        		Notify.getInstance().error(ex.getMessage());
			        	}
			          break;
			      }
		}catch (Exception ex){
			LOG.error("Exception occured removing a row from the table:", ex);
		}
	}
	
	/**
	 * Loads an existing calculation into a fresh edit panel in non-new mode.
	 */
	private void editAction(int rowIndex) {
		try {
			editPanel = CalculationEditPanel.create(this);
			MonitorCalculation calc = calculationModel.get(rowIndex);
			panelTitle = msg.get(VIEW_MSG_CAT, "title.edit");
			editPanel.setModel(calc, false);
			loadPopup();
			// Set only after the popup loads, so a failure before this keeps the previous
			// editIndex.
			editIndex = rowIndex;
			setPopupPanelVisible(true);
			editorController.setState(STATE.DISABLED);
		} catch (Throwable t) {
			LOG.error("Error editing calculation", t);
		}
	}
	
	/**
	 * Requires getComponent to have created popupPanel and editPanel to be set; the body is
	 * rebuilt from the current edit panel.
	 */
	private void loadPopup(){
		popupPanel.header(null, null, panelTitle);
		popupPanel.body(editPanel.getComponent());
	}
	
	private void initialize(IMonitorEditController editorController){
		try {
			// Lists are created first so getComponent can bind tables to them even if the later
			// lookups fail.
			codeTableModel = Lists.newArrayList();
			calculationModel = Lists.newArrayList();

			msg = MessageFactory.loadByType("PMMonitor");
			this.editorController = editorController;
			model = this.editorController.getModel();
		} catch (Exception e) {
			LOG.error("Error initializing calculations panel", e);
		}
	}
	
	private void initTableModels(){
		try {
			// initCheck is reset normally because updateTableModels catches its own failures.
			initCheck = true;
			updateTableModels();
			initCheck = false;
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}
	
	
	private void showReassignConfirm()
	 {
	   // Runs the reassignment directly with a null event; no confirmation step happens.
	   doReassign(null);
	 }
	
	public void updatePanel(){
		updateTableModels();
	}
	
	/**
	 * Order: refill the code table, reload calculations, prune those whose formulas reference
	 * missing codes (skipped during init), then ask the service to reassign codes.
	 */
	private void updateTableModels() {
		try {
			if(initCheck || initCodeTableModel == null){
				// The snapshot and delModel are recreated on first use and on every initial load.
				initCodeTableModel = Lists.newArrayList();
				delModel = Lists.newArrayList();
			}
			codeTableModel.clear();
			Map<String,String> codeTableMap = editorController.getEditService().getCodeMap(NVManager.getSessionId(), model.getOid());
			for(Entry<String,String> entry : codeTableMap.entrySet()){
				Map<String,Comparable<?>> row = Maps.newHashMap();
				// The map value is the code and the key is the attribute; for example entry cpu→A
				// gives the row {code: A, attribute: cpu}.
				row.put("code", entry.getValue());
				row.put("attribute", entry.getKey());
				codeTableModel.add(row);
				if(initCheck)
					initCodeTableModel.add(row);
			}
			calculationModel.clear();
			SimpleModelParams<MonitorCalculation> params = editorController.getEditService().getCalculations(NVManager.getSessionId(), model.getOid());
			// On failure the calculation list stays empty and the code reassignment is skipped.
			if(! params.isSuccess()){
				LOG.error(params.getResponse().getMessage(), params.getResponse().getCause());
				return;
			}
			calculationModel.addAll(params.getModel());
			//checking formula
			if(LOG.isDebugEnabled()){
				LOG.debug("MonitorCalculationsPanel updateTableModels Checking formulas");
			}
			
			if (! initCheck)
				calculationModel = checkFormular(calculationModel);
			
			if(LOG.isDebugEnabled()){
				LOG.debug("MonitorCalculationsPanel updateTableModels reassigning codes");
			}
			BaseOutParams refreshParams = editorController.getEditService().reassignCodes(NVManager.getSessionId(), model.getOid());
			if(LOG.isDebugEnabled()){
				LOG.debug("MonitorCalculationsPanel done reassigning codes");
			}
			
			// Success is silent here; only a reassignment error is reported.
			if (! refreshParams.hasError())
		      {
				return;
		       
		      }
		      
		      Notify.getInstance()
		            .error(msg.get(VIEW_MSG_CAT,
	                             "error.reassign"),
		                   refreshParams.getResponse()
                              .getMessage());
			
		} catch (Throwable t) {
			LOG.error("Error", t);
			return;
		}
	}
	
	
	/**
	 * Same reload sequence as updateTableModels, but reports success to the user as well.
	 */
	private void reassignTableModels() {
		try {
			if(initCheck || initCodeTableModel == null){
				initCodeTableModel = Lists.newArrayList();
				delModel = Lists.newArrayList();
			}
			codeTableModel.clear();
			Map<String,String> codeTableMap = editorController.getEditService().getCodeMap(NVManager.getSessionId(), model.getOid());
			for(Entry<String,String> entry : codeTableMap.entrySet()){
				Map<String,Comparable<?>> row = Maps.newHashMap();
				row.put("code", entry.getValue());
				row.put("attribute", entry.getKey());
				codeTableModel.add(row);
				if(initCheck)
					initCodeTableModel.add(row);
				
			}
			calculationModel.clear();
			SimpleModelParams<MonitorCalculation> params = editorController.getEditService().getCalculations(NVManager.getSessionId(), model.getOid());
			if(params.isSuccess())
				calculationModel.addAll(params.getModel());
			else{
				LOG.error(params.getResponse().getMessage(), params.getResponse().getCause());
				return;
			}
			if(LOG.isDebugEnabled()){
				LOG.debug("MonitorCalculationsPanel updateTableModels Checking formulas");
			}
			
			if (! initCheck)
				calculationModel = checkFormular(calculationModel);
			
			if(LOG.isDebugEnabled()){
				LOG.debug("MonitorCalculationsPanel updateTableModels reassigning codes");
			}
			
			BaseOutParams refreshParams = editorController.getEditService().reassignCodes(NVManager.getSessionId(), model.getOid());
		
			if(LOG.isDebugEnabled()){
				LOG.debug("MonitorCalculationsPanel done reassigning codes");
			}
			
			if (refreshParams.hasError())
		      {
		        Notify.getInstance()
		              .error(msg.get(VIEW_MSG_CAT,
	                               "error.reassign"),
		                     refreshParams.getResponse()
                              .getMessage());
		        return;
		       
		      }
			else{
				Notify.getInstance().success(msg.get(VIEW_MSG_CAT, "success.reassign"));
			}
		} catch (Throwable t) {
			LOG.error("Error", t);
		}
	}
	
	
	/**
	 * Shows "Counter" when the type value is 0 and "Gauge" when it is 1; any other value renders
	 * no text.
	 */
	static class CalcTypeFunction extends ColumnFunctions.ColumnView{
		
		protected CalcTypeFunction() {
			super(1);
		}

		@Override
		public UIComponent apply(ColumnDescriptor col) {
			return Component.panel()
					.add(Component.text().ve("rendered", String.format("#{%s == 0}", getELValue(col, true)), Boolean.class).value("Counter"))
					.add(Component.text().ve("rendered", String.format("#{%s == 1}", getELValue(col, true)), Boolean.class).value("Gauge")).build();
		}
	}

	/**
	 * Validates calculations one by one and stops at the first error, reporting only that one.
	 */
	public boolean updateMonitor(){
		for(MonitorCalculation calc : calculationModel){
			BaseOutParams params = editorController.getEditService().validateCalculation(NVManager.getSessionId(), model.getOid(), calc);
			if (params.hasError()){
				Notify.getInstance().error(
					msg.get(VIEW_MSG_CAT, "error.validation"),
					params.getResponse().getMessage());
				return false;
				}
		}
		return true;
	}
	
	
	@Override
	public List<MonitorCalculation> getDataModel()
	{
	    // Returns the live list, so sorting and table updates act on the panel's own model.
	    return calculationModel;
	}
	
	/**
	 * Deletes, through the service and the passed list, every calculation whose formula uses a
	 * code absent from the code table, and returns the same list.
	 */
	private List<MonitorCalculation> checkFormular(List<MonitorCalculation> calModel){
		List<MonitorCalculation> calCopy = Lists.newArrayList();
		List<MonitorCalculation> calrm = Lists.newArrayList();
		// Iterates over a copy so removals are collected in calrm and applied to calModel at the
		// end.
		calCopy.addAll(calModel);
		List<String> codeList = Lists.newArrayList();
		List<String> attrList = Lists.newArrayList();
		String delValue = "";
		
		// Any key other than "code" is treated as the attribute.
		for(Map<String,Comparable<?>> code : codeTableModel){
			Iterator<String> it = code.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				if(key.equals("code")){
					String value = code.get(key).toString();
					codeList.add(value);
				}
				else{
					String value = code.get(key).toString();
					attrList.add(value);
				}
			}
		}
		List<Map<String,Comparable<?>>> initCopy = Lists.newArrayList();
		List<Map<String,Comparable<?>>> removeCopy = Lists.newArrayList();
		initCopy.addAll(initCodeTableModel);
		
		
		for(Map<String,Comparable<?>> initCode : initCopy){
			Iterator<String> it = initCode.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				if(key.equals("attribute")){
					String value = initCode.get(key).toString();
					// Snapshot rows whose attribute disappeared are dropped; delValue keeps only
					// the last such attribute.
					if(attrList.indexOf(value) == -1){
						removeCopy.add(initCode);
						delValue = value;
					}		
				}
			}
		}
		
		initCodeTableModel.removeAll(removeCopy);
		for(MonitorCalculation cal:calCopy){
			boolean del = false;
			String formula = cal.getFormula();
			// Each uppercase letter is matched on its own: for formula "A+B" with codes {A}, B is
			// missing, so the calculation is deleted.
			Pattern p = Pattern.compile("[\\p{Lu}]");
			Matcher m = p.matcher(formula);
			while (m.find()){
				if(codeList.indexOf(m.group()) == -1){
					del = true;
				}
			}
			if(del){
				boolean add = true;
				List<Map<String,String>> copydel = delModel;
				Map<String,String> adddel = Maps.newHashMap();
				for(Map<String,String> delm : copydel){
					// Skips recording an attribute already present as a value in delModel.
					if(delm.containsValue(delValue)) {
					    add = false;
					    break;
					}
				}
				if(add){
					adddel.put("name", delValue);
					delModel.add(adddel);
				}
				editorController.getEditService().removeCalculation(NVManager.getSessionId(), model.getOid(), cal.getOID());
			    calrm.add(cal);
			}
		}
		// Removal uses the calculations' equals, so each removed element matches an entry from
		// calrm.
		calModel.removeAll(calrm);
		return calModel;
	}
	
	
	
}
