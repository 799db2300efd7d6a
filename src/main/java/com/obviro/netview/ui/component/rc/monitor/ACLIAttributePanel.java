/*
 * Edits the adaptive CLI settings of a monitor: which AC_Config entity it uses, the input
 * parameters of that entity's task, and per-attribute metric settings. create registers the panel
 * under its EL name, and initialize loads the monitor's ACLIConfig and the matching ACLIDTO.
 * getComponent then builds the UI once: a selector, a parameters tab and an attribute table. Three
 * flags decide whether the shared popupPanel or the main tabs render. Each action swaps the popup
 * contents, toggles the editor controller's state and entity panel, and persists configModel
 * through the edit service.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectFormCreator;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableModelProvider;
import com.obviro.netview.ui.composite.table.domain.ReflectingBeanSorter;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.IAdaptiveCLIService;
import com.obviro.nvsi.adaptivecli.model.ACLIAttrExtraction;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.inventory.task.ITaskDataService;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.inventory.task.model.TaskDataParams;
import com.obviro.nvsi.monitor.IMonitorDefs;
import com.obviro.nvsi.monitor.model.ACLIAttribute;
import com.obviro.nvsi.monitor.model.ACLIConfig;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.attributes.IAttribute;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanAttribute;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterReferenceCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as the JSF controller reached through the EL name "monitorEditACLIAttrView", as the
 * listener for the AC_Config entity picker, and as the model provider of the attribute table.
 */
public class ACLIAttributePanel implements ICustomComponent<UIComponent>, IController, IMonitorEditPanel, IEntitySelectorListener, ITableModelProvider<ACLIAttribute> {

    static Log LOG = Logger.getLogger(ACLIAttributePanel.class);
	/**
	 * Schema attribute definitions of the current ACLI, keyed by attribute name; updateAttributes
	 * fills it and updateAttrPanel reads it to resolve each extraction.
	 */
	Map<String, BeanObject> attributeMap;
	/**
	 * Rows of the attribute table; updateAttrPanel also passes this list to
	 * configModel.setMetricParams before each save.
	 */
	List<ACLIAttribute> metricModel;
	/**
	 * Row being edited in the attribute popup; form fields bind to it through "currentMetric.*"
	 * expressions.
	 */
	ACLIAttribute currentMetric;
	IAdaptiveCLIService acliService;
	/**
	 * Loaded ACLI definition whose scripts drive the attribute rows; null until getACLI succeeds.
	 */
	ACLIDTO acliDTO;
	ITaskService taskService;

    private static final String CONTROLLER = "monitorEditACLIAttrView";
    private static final String VIEW_MSG_CAT = "view.monitor.acli.edit";
    private IMonitorEditController editorController;
    private PanelBuilder rootPanel;
    private IMessages msg;
    private Monitor model;
    private ACLIConfig configModel;
    /**
     * Task parameter model behind the parameter form; null means buildParametersPanelComponent
     * reloads it from the task definition.
     */
    private TaskDataParams cliModel;
    /**
     * Single container shared by the entity picker, the parameter editor and the attribute editor;
     * each action clears it before adding its own content.
     */
    private HtmlPanelGroup popupPanel;
    /**
     * Holds the read-only parameter view shown in the parameters tab; rebuilt after an ACLI change
     * or a parameter save.
     */
    private HtmlPanelGroup paramsPanel;
    private SummarySelection acliSelection;
    private EntitySelectionView.EntitySelectionViewBuilder eqEntitySelector;
    /**
     * Together with the next two flags, drives isPopupVisible, which switches rendering between
     * the tabs and popupPanel.
     */
    private boolean isAddingACLITarget;
    private boolean isEditingParameter;
    private boolean isEditingAttribute;
    private IMessages enumMsgs;
    private ITaskDataService service;
    /**
     * Replaced on every getParamsPanel call; buildParametersPanelComponent writes the form into
     * whichever instance is current.
     */
    private HtmlPanelGroup paramsRootPanel;
    private BeanObjectFormCreator beanObjEditor;
    /**
     * String form of the metric type bound to the combo box; saveAttrAction turns it back into the
     * enum with valueOf.
     */
    private String currentMetricType = IMonitorDefs.MetricType.GAUGE.toString();
    /**
     * Row index taken from the request in tableAction; saveAttrAction writes the edited metric
     * back at this position.
     */
    private int currentRowIndex;

    /**
     * Registration comes before initialize, and the instance returned by the registry is the one
     * initialized and handed back.
     */
    public static ACLIAttributePanel create(final IMonitorEditController editorController) {
        ACLIAttributePanel view = (ACLIAttributePanel) ComponentRegistry.register(CONTROLLER, new ACLIAttributePanel());
        view.initialize(editorController);
        return view;
    }

    public Monitor getModel() {
        return model;
    }
	
	public ACLIConfig getConfigModel() {
		return configModel;
	}

	/**
	 * Maps an unset OID to "", so preSave can test for a missing ACLI with a single emptiness
	 * check.
	 */
	public String getAcliOID() {
    	String acliOID = configModel.getACLIOID();
    	
    	return acliOID == null ? "" : acliOID;
    }

    /**
     * Builds the UI only while rootPanel is null, so later calls rebuild from the cached builder.
     * Order matters: updateAttributes must fill attributeMap before updateAttrPanel resolves
     * extractions, and the read-only parameter view is built before the tabs that contain it.
     */
    public UIComponent getComponent() {
        if (rootPanel == null) {
            try {
                if (popupPanel == null) {
                    popupPanel = (HtmlPanelGroup) Component.panel().add(Component.panel()).retain().build();
                }
                
                updateAttributes();
                
                paramsPanel = (HtmlPanelGroup) Component.panel().add(getParamsPanel(true)).retain().build();

                // Besides rebuilding the table rows, this saves the config, so opening the panel
                // persists the merged metric settings.
                updateAttrPanel();

				acliSelection = new SummarySelection("acliSelection", null, EL.get(getELName(), "onACLISelection"), 40);
                // Preselects the ACLI already stored in the config, if any.
                if(StringUtils.isNotEmpty(configModel.getACLIOID()))
                	acliSelection.setOID(configModel.getACLIOID());

                // Wraps the read-only parameters with a pencil button that opens the editable
                // parameter form through editAction.
                PanelBuilder paramsHolder = Component
                        .panel()
                        .add(Component
                                .panel()
                                .add(Component.button().style().floating(FloatType.RIGHT).end()
                                        .imagePath("/images/application/document--pencil.png")
                                        .title(msg.get(VIEW_MSG_CAT, 1))
                                        .actionListener(EL.get(getELName(), "editAction")))
                        )
                        .add(paramsPanel);
				
                // The selector and tabs render only while no popup is open, and popupPanel renders
                // only while one is, so the two areas never show together.
                PanelSectionBuilder attrPanel = Component.panelSection()
                        .heading(msg.get(VIEW_MSG_CAT, "title"))
                        .add(Component.panel()
                                .ve("rendered", EL.not(getELName(), "popupVisible"), Boolean.class)
                        .add(Component.panel()
                                        .add(Component.grid().cols(2)
                                                .add(Component.label().addColon().value(msg.get(VIEW_MSG_CAT, "type.acli.label")))
                                                .add(acliSelection))))
                        .add(Component.panel()
                                .add(Component.tabset()
                                        .tabsTop()
                                        .selected(0)
                                        .add(Component.tab()
                                                .label(msg.get(VIEW_MSG_CAT, "tab.param"))
                                                .add(paramsHolder))
                                        .add(Component.tab()
                                                .label(msg.get(VIEW_MSG_CAT, "tab.attr"))
                                                .add(getTablePanel()))))
						.add(Component.panel()
                        .ve("rendered", EL.get(getELName(), "popupVisible"), Boolean.class)
                        .add(popupPanel));
	
                rootPanel = Component.panel()
                        .retain()
                        .add(attrPanel);
            } catch (Throwable e) {
                // On any failure the panel shows the error text as a label; that fallback is
                // cached and returned on later calls.
                e.printStackTrace();
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }

        return rootPanel.build();
    }
	
	/**
	 * True while any of the three popup modes is active.
	 */
	public boolean isPopupVisible() {
		return isAddingACLITarget || isEditingAttribute || isEditingParameter;
	}

	public String getELName() {
		return CONTROLLER;
	}

	/**
	 * Stops the save and shows a validation error when no ACLI has been chosen.
	 */
	public boolean preSave() {
		if (StringUtils.isEmpty(getAcliOID())) {
			Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "error.validation"),
          	  		msg.get(VIEW_MSG_CAT, "noPolicy"));
			return false;
		}

		return true;
	}

	/**
	 * Returns false when the update fails; the failure is logged.
	 */
	public boolean updateMonitor() {
	  BaseOutParams params = editorController
              .getEditService()
              .updateACLIConfig(NVManager.getSessionId(),
							model.getOid(),
							configModel);
      if (!params.isSuccess())
          LOG.error(params.getResponse().getMessage());

      return params.isSuccess();
	}
	
	/**
	 * Replaces the popup contents with a single-select AC_Config picker limited by
	 * getDefaultACLIFilter and hides the editor's entity panel; selectionApplied closes the popup
	 * again.
	 */
	public void onACLISelection(ActionEvent e) {
        if(popupPanel != null && popupPanel.getChildren() != null) {
            popupPanel.getChildren().clear();
        }
        eqEntitySelector =
                Component.entitySelectionPanel("AC_Config").listener(this)
						.multiSelect(false)
                        .filter(getDefaultACLIFilter());

        popupPanel.getChildren().add(eqEntitySelector.build());
        editorController.setEntityPanelVisible(false);
        isAddingACLITarget = true;
    }
	
	/**
	 * Does nothing while the parameter editor is already open, so repeated clicks do not stack
	 * forms. Otherwise it disables the editor and fills the popup with the writable parameter form
	 * plus Save and Cancel buttons.
	 */
	public void editAction(ActionEvent e) {
		if(!isEditingParameter) {
	        if(popupPanel != null && popupPanel.getChildren() != null) {
	            popupPanel.getChildren().clear();
	        }
	         
		    editorController.setEntityPanelVisible(false);
	        editorController.setState(IEditorStateController.STATE.DISABLED);
	        isEditingParameter = true;
	        cliModel = null;		//Load again (will allow for editing)
	        popupPanel.getChildren().add(getParamsPanel(false).build());
		}
	}
	
	/**
	 * Called after a new ACLI is chosen: drops the cached task model and rebuilds the read-only
	 * tab from the new task definition.
	 */
	public void cliChanged() {
        cliModel = null;
        paramsPanel.getChildren().clear();
        paramsPanel.getChildren().add(getParamsPanel(true).build());
    }
    
    /**
     * Closes the parameter editor and re-enables the editor; the read-only view and cliModel are
     * left as they are.
     */
    public void cancelAction(ActionEvent e) {
    	isEditingParameter = false;
    	editorController.setEntityPanelVisible(true);
    	editorController.setState(IEditorStateController.STATE.ENABLED);
    }
    
	/**
	 * Copies every attribute of cliModel into a BeanAttribute list, stores it as the config's
	 * input params and saves. A failure here is only logged: the popup still closes and the
	 * read-only view is rebuilt from the retained cliModel.
	 */
	public void saveAction(ActionEvent evt) {
		try {
			Map<String, IAttribute> attrMap = cliModel.getAttributes().getAttributes();
			List<BeanAttribute> cliAttrs = Lists.newArrayList();

			for (IAttribute attr : attrMap.values()) {
				// BeanAttribute takes a Comparable value, so a value of another type throws here
				// and lands in the catch below.
				cliAttrs.add(new BeanAttribute(attr.getName(), attr.getType(), (Comparable) attr.getValue()));
			}

			configModel.setInputParams(cliAttrs);
			saveModel();
		} catch(Exception e) {
			LOG.error("Error saving input parameters", e);
		}
		
		isEditingParameter = false;
    	editorController.setEntityPanelVisible(true);
        editorController.setState(IEditorStateController.STATE.ENABLED);
        paramsPanel.getChildren().clear();
        paramsPanel.getChildren().add(getParamsPanel(true).build());
	}
	
	public void saveAttrAction(ActionEvent e) {
        // valueOf throws for a string that is not a MetricType constant name; the combo offers
        // only constant names.
        currentMetric.setMetricType(IMonitorDefs.MetricType.valueOf(getCurrentMetricType()));
        // Puts the edited metric back at the row it came from before the whole list is assigned to
        // the config and saved.
        metricModel.set(currentRowIndex, currentMetric);
		configModel.setMetricParams(metricModel);
        saveModel();
        isEditingAttribute = false;
        editorController.setEntityPanelVisible(true);
		editorController.setState(IEditorStateController.STATE.ENABLED);
    }
	
    public void cancelAttrAction(ActionEvent e) {
        isEditingAttribute = false;
        editorController.setState(IEditorStateController.STATE.ENABLED);
        editorController.setEntityPanelVisible(true);
    }
    
    /**
     * Only a single selection of an AC_Config entity changes the ACLI; a closing event of any kind
     * hides the popup.
     */
    public void selectionApplied(EntitySelectionEvent event) {
        try {
            if(StringUtils.isNotEmpty(event.getEntityType()) && event.getEntityType().equals("AC_Config")) {
	            if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE) {
                    // The picker is single-select, so the first entry is the chosen entity.
                    BeanEntity bean = event.getSelection().get(0);
	                if(bean != null) {
                        String acOid = bean.getEntityID();
		                acliSelection.setOID(acOid);
		                configModel.setACLIOID(acOid);
		                // Cleared first so a failed load leaves no earlier ACLI behind;
		                // updateAttrPanel then empties the metric rows.
		                acliDTO = null;
		                getACLI(acOid);
		                updateAttributes();
		                updateAttrPanel();
						cliChanged();
		            }
                }
            }

            if (event.getType().isClosingAction()) {
                editorController.setEntityPanelVisible(true);
                isAddingACLITarget = false;
            }
        } catch(Exception e) {
            LOG.error("Exception:",  e);
        }
    }

	public void setMetricModel(List<ACLIAttribute> metricModel) {
		this.metricModel = metricModel;
	}

	public List<ACLIAttribute> getMetricModel() {
		return this.metricModel;
	}

	public ACLIAttribute getCurrentMetric() {
		return currentMetric;
	}

	/**
	 * Looks up a localized name for the metric's data type. The key is the lowercased runtime
	 * class name of the value, a dot, and the lowercased constant; for INT that is "<lowercased
	 * class name>.int". Returns "" when there is no metric, no type or no message.
	 */
	public String getMetricLabel() {
		if(currentMetric != null) {
			final DataType dt = currentMetric.getAttrType();
			if (dt != null) {
				final String msgID = dt.getClass().getName().toLowerCase() + "." + dt.toString().toLowerCase();
				if (getEnumMsgs().fetch(msgID) != null) {
					return getEnumMsgs().fetch(msgID);
				}
			}
		}

		return "";
	}
    
    public BeanObjectFormCreator getBeanObjEditor() {
        return beanObjEditor;
    }
	
    /**
     * Reads the clicked button name and row index from request parameters; only EDIT is handled. A
     * bad index or unknown button name is caught and only logged.
     */
    public void tableAction(ActionEvent e) {
        try {
            UserColumnFunctions.TableCellButton.CellButton buttonClicked =
                    UserColumnFunctions.TableCellButton.CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
            currentRowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));

            switch(buttonClicked) {
                case EDIT:
                	if(popupPanel != null && popupPanel.getChildren() != null) {
			            popupPanel.getChildren().clear();
			        }
		            
                	currentMetric = metricModel.get(currentRowIndex);
                	// Seeds the combo with the row's current type so the editor opens showing it.
                	setCurrentMetricType(currentMetric.getMetricType().toString());
                	editorController.setEntityPanelVisible(false);
					popupPanel.getChildren().add(getAttrEditPanel().build());
                	editorController.setEntityPanelVisible(false);
                    editorController.setState(IEditorStateController.STATE.DISABLED);
                    isEditingAttribute = true;
                    break;
            }
        } catch (Exception ex) {
            LOG.error("Exception occured removing a row from the table:" + ex.getMessage());
        }
    }

    public void setCurrentMetricType(String type) {
        currentMetricType = type;
    }

    public String getCurrentMetricType() {
        return currentMetricType;
    }

    /**
     * Loads the enum message bundle on each call and keeps the latest copy in enumMsgs.
     */
    IMessages getEnumMsgs() {
        enumMsgs = MessageFactory.load("localization.enum_messages");
        return enumMsgs;
    }

    /**
     * Expects getParamsPanel to have just created paramsRootPanel. When cliModel is null it loads
     * the AC_Config entity, reads its task definition OID and takes the first action data model.
     * Saved input values are then applied by attribute name, and the form is added only when the
     * task has parameters.
     */
    private void buildParametersPanelComponent(boolean isReadOnly) {
        if(configModel != null && configModel.getACLIOID() != null) {
            if(cliModel == null) {
                BeanEntity acli = editorController.getDSIService().getEntityByID("AC_Config", null, configModel.getACLIOID());
                if(acli != null) {
                    String taskID = acli.getAttribute("AC_Config_TaskDefOID").getValue();
                    SimpleModelParams<TaskDataParams> params = getService().createActionData(taskID);
                    cliModel = params.getModel().get(0);
                }
            }

            //Load values from configuration parameters
            Map<String, String> vals = getValueMap(configModel.getInputParams());
            if ((vals != null) && !vals.isEmpty() && cliModel != null) {
                // cliModel is still null here if the ACLI entity was not found, so the values are
                // applied only when it was loaded.
                Map<String, IAttribute> attrMap = cliModel.getAttributes().getAttributes();

                for (IAttribute attr : attrMap.values()) {
                    String val = vals.get(attr.getName());
                    if (val != null) {
                        attr.setValue(val);
                    }
                }
            }

            paramsRootPanel.getChildren().clear();

            if (cliModel != null && cliModel.hasParams()) {
                // Read-only mode is set on the shared attribute set, so the same cliModel switches
                // between the tab view and the editor.
                cliModel.getAttributes().setIsReadOnlyView(isReadOnly);
                cliModel.getAttributes().setWriteService(ServiceFactory.get(IDSIWriteService.class));
                // The form binds through this controller's beanObjEditor getter, and each rebuild
                // replaces that editor.
                beanObjEditor = BeanObjectFormCreator
                        .create(EL.chain(CONTROLLER, "beanObjEditor"), cliModel.getAttributes());
                paramsRootPanel.getChildren().add(Component.panel().add(beanObjEditor.getComponent()).build());
            }
        }
    }
    
    /**
     * Loads the ACLI definition for the given OID; a null OID does nothing. On failure the user is
     * notified and acliDTO keeps its current value.
     */
    private void getACLI(String acliID) {
		if(acliID != null) {
		    try {
		        SimpleModelParams<ACLIDTO> results =
		                getACLIService().getAdaptiveCLI(NVManager.getSessionId(), acliID);
		        if(results.isSuccess()) {
		            acliDTO = results.getModel().get(0);
		        } else {
		            Notify.getInstance().error("Unable to load instance data: " + results.getResponse().getMessage());
		        }
		    } catch(Throwable e) {
		        Notify.getInstance().error("Exception: " + e.getMessage());
		        e.printStackTrace();
		    }
		}
	}
	
	/**
	 * Fetched from ServiceFactory on first use and reused afterwards.
	 */
	private IAdaptiveCLIService getACLIService() {
        if(acliService == null) {
            acliService = ServiceFactory.get(IAdaptiveCLIService.class);
        }
        return acliService;
    }
    
    private PanelBuilder getAttrButtonPanel() {
        return Component.panel()
                .add(Component.buttonGroup()
                		.enabledTopBorderLine(false)
                        .addButton(ButtonType.SAVE, EL.get(getELName(), "saveAttrAction")).end()
                        .addButton(ButtonType.CANCEL, EL.get(getELName(), "cancelAttrAction")).end()
                        .noLeftMargin(true));
    }
	
	/**
	 * Builds the attribute editor. The combo lists every MetricType except UNDEFINED and
	 * RAW_SYSUPTIME, labelled with keys built as in getMetricLabel. Name and data type are
	 * read-only, while the enabled checkbox writes straight into currentMetric.
	 */
	private PanelBuilder getAttrEditPanel() {
        ComboSelectBuilder combo = Component.comboSelection("metrictype").retain()
                .ve("value", getEL("currentMetricType"), String.class).partialSubmit(true);

        for (final IMonitorDefs.MetricType mt : IMonitorDefs.MetricType.values()) {
            if (mt != IMonitorDefs.MetricType.UNDEFINED && mt != IMonitorDefs.MetricType.RAW_SYSUPTIME) {
                String msgID = mt.getClass().getName().toLowerCase() + "." + mt.toString().toLowerCase();
                combo.addItem(mt.toString(), getEnumMsgs().fetch(msgID));
            }
        }


        return Component.panel()
                .add(Component.formLayout().width(400)
                        .id("editAttrLayout")
                        .localization(msg, VIEW_MSG_CAT)
                        .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                        .hideHints(true)
                        .column().widthPercent(100)
                        .addField(Component.inputText("name").readonly(true)
                                .ve("value", getAttributeEL("displayName"), String.class))
                        .addField(Component.inputText("attrtype").readonly(true)
                                .ve("value", getEL("metricLabel"), String.class))
                        .addField(Component.checkbox("enabled")
                        		.ve("value", getAttributeEL("enabled"), Boolean.class))
                        .addField(combo)
                        .end())
                        .add(getAttrButtonPanel());
    }

    /**
     * For example, "enabled" yields the expression for "currentMetric.enabled" on this controller.
     */
    private String getAttributeEL(final String attributeName) {
        return EL.get(CONTROLLER, String.format("currentMetric.%s", attributeName));
    }
    
    private PanelBuilder getButtonPanel() {
        return Component.panel()
                .add(Component.buttonGroup()
                		.enabledTopBorderLine(false)
                        .addButton(ButtonType.SAVE, EL.get(getELName(), "saveAction")).end()
                        .addButton(ButtonType.CANCEL, EL.get(getELName(), "cancelAction")).end()
                        .noLeftMargin(true));
    }
	
	/**
	 * Builds the AC_Config picker filter: an AND group of a name CONTAINS criterion with empty
	 * text and a criterion marked HIDDEN that requires AC_Config_SchemaOID to be specified.
	 */
	private Filter getDefaultACLIFilter() {
		BeanInfo entity = NVManager.getInstance().getBeanInfo("AC_Config");
		Filter filter = new Filter("AC_Config");
		
        FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);

		FilterValueCriteria<String> ageCriteria = new FilterValueCriteria<String>(
                entity.getAttributes().get("AC_Config_Name"), FilterOperator.CONTAINS, "");
		group.addFilter(ageCriteria);
		
        FilterReferenceCriteria<String> hiddenSchema = new FilterReferenceCriteria<String>();
        hiddenSchema.setAttribute(entity.getAttributes().get("AC_Config_SchemaOID"));
        hiddenSchema.setOperator(FilterOperator.SPECIFIED);
        hiddenSchema.setProperty(FilterCriteriaProperty.HIDDEN);
        group.addFilter(hiddenSchema);

        filter.setFilterCriteria(group);
		
		return filter;
	}

	private String getEL(String attribute) {
        return EL.get(getELName(), attribute);
    }
	
	/**
	 * A fresh paramsRootPanel must exist before buildParametersPanelComponent fills it. The
	 * read-only view scrolls at a fixed 300px height; the edit view scrolls up to 520px and adds
	 * Save and Cancel buttons.
	 */
	private PanelBuilder getParamsPanel(boolean readOnly) {
        paramsRootPanel = (HtmlPanelGroup) Component.panel().build();

        buildParametersPanelComponent(readOnly);

		PanelBuilder panel;
		if(readOnly) {
            panel = Component.panel()
                    .styleCSS("overflow-y:auto; height:300px;")
                    .add(paramsRootPanel);
        } else {
            panel = Component.panel()
                    .add(Component.panel()
                            .styleCSS("overflow-y:auto; max-height:520px;")
                            .add(paramsRootPanel))
                            .add(getButtonPanel());
        }

        return panel;
	}
    
    private ITaskDataService getService() {
        if(service == null) {
            service = ServiceFactory.get(ITaskDataService.class);
        }
        return service;
    }
	
	/**
	 * Rendered only while no popup is open. Shows five rows per page, sorted by name by default,
	 * and ends with an EDIT button column routed to tableAction.
	 */
	private PanelBuilder getTablePanel() {
        return Component.panel()
                .ve("rendered", EL.not(getELName(), "popupVisible"), Boolean.class)
                .add(Component.table().bean("attrTable")
                        .sortProvider(ReflectingBeanSorter.<ACLIAttribute>create(this), 0)
                        .defaultSortColumn("name")
                        .column("displayName", msg.get(VIEW_MSG_CAT, "name"))
                        .column("attrType", msg.get(VIEW_MSG_CAT, "attrtype"), UserColumnFunctions.enumToStringColumn())
                        .column("enabled", msg.get(VIEW_MSG_CAT, "enabled"))
                        .column("metricType", msg.get(VIEW_MSG_CAT,"metrictype"), UserColumnFunctions.enumToStringColumn())
                        .column("name", MessageFactory.get("tablecolumn.action"),
                                UserColumnFunctions.cellButtons(EL.get(CONTROLLER, "tableAction"),
                                        UserColumnFunctions.TableCellButton.CellButton.EDIT),
                                50)
                        .modelEL(getEL("metricModel"))
                        .paginated(5)
                        .style(SkinType.DEFAULT));
    }
	
	/**
	 * Builds a name-to-value map of the saved input params; a repeated name keeps the later value,
	 * and an empty list yields an empty map, so no values are applied.
	 */
	private Map<String, String> getValueMap(List<BeanAttribute> attrList) {
		Map<String, String> retMap = Maps.newHashMap();
		
		for (BeanAttribute attr : attrList) {
			retMap.put(attr.getName(), attr.getValue());
		}
		
		return retMap;
	}

    /**
     * Order matters: messages and the controller must be set before updateModel, and metricModel
     * must exist before updateAttrPanel clears it. Failures are only logged, leaving the panel
     * partly set up.
     */
    private void initialize(final IMonitorEditController editorController) {

        try {
            msg = MessageFactory.loadByType("PMMonitor");
            this.editorController = editorController;
            model = this.editorController.getModel();
            metricModel = Lists.newArrayList();
            updateModel();
        } catch (Throwable t) {
            LOG.error("Error initializing ACLI attribute panel", t);
        }
    }
	
	/**
	 * Saves configModel, logs a failed response, and asks the editor controller to refresh its
	 * panel whether or not the save succeeded.
	 */
	private void saveModel() {
        BaseOutParams params = editorController
                .getEditService()
                .updateACLIConfig(NVManager.getSessionId(),
						model.getOid(),
						configModel);
        if (!params.isSuccess())
            LOG.error(params.getResponse().getMessage());
        editorController.updatePanel();
    }
	
	/**
	 * Replaces attributeMap only when an ACLI is loaded; otherwise the previous map stays.
	 */
	private void updateAttributes() {
        if (acliDTO != null) {
            attributeMap = Maps.newHashMap();
            attributeMap.putAll(acliDTO.getSchemaModel().getAttributes());
        }
    }
	
	/**
	 * Rebuilds the table rows from the ACLI's script extractions, keeping saved settings for names
	 * seen before. For example, saved A (COUNTER, enabled) and B, with extractions A and C, give
	 * rows A unchanged and C as a new disabled GAUGE; B is dropped. The result is saved.
	 */
	private void updateAttrPanel() {
		// Saved metrics are indexed before metricModel is cleared, because the config's metric
		// list was last set from metricModel.
		Map<String, ACLIAttribute> oldMetrics = Maps.newHashMap();
		
		for (ACLIAttribute metric : configModel.getMetricParams()) {
			oldMetrics.put(metric.getName(), metric);
		}

        metricModel.clear();
		if (acliDTO != null) {
            List<ScriptDTO> scripts = acliDTO.getScripts();

            for (ScriptDTO script : scripts) {
                List<ACLIAttrExtraction> extractions = script.getExtractions();

                for (ACLIAttrExtraction extraction : extractions) {
                    // Every extracted attribute name is expected to have a definition in
                    // attributeMap.
                    BeanObject attr = attributeMap.get(extraction.getAttributeName());
                    String attrName = attr.getValue("RCDSI-AttributeDefinition_AttrName");
                    String label = attr.getValue("RCDSI-AttributeDefinition_Label");

                    ACLIAttribute metricAttr = oldMetrics.get(extraction.getAttributeName());
                    // A new row ends up disabled with type GAUGE, because the later
                    // setEnabled(false) overrides the first call.
                    if (metricAttr == null) {
                        metricAttr = new ACLIAttribute();
                        metricAttr.setEnabled(true);
                        metricAttr.setName(attrName);
                        metricAttr.setMetricType(IMonitorDefs.MetricType.GAUGE);
                        metricAttr.setEnabled(false);
                    }

                    // Display name and data type are always refreshed from the schema, even for
                    // rows kept from saved settings.
                    metricAttr.setDisplayName(label);
                    metricAttr.setAttrType(getDataType(attr));
                    metricModel.add(metricAttr);
                }
            }
        }

        configModel.setMetricParams(metricModel);
		saveModel();
    }
	
	/**
	 * Fetches the monitor's ACLI config and loads its ACLI definition. On a failed response
	 * configModel stays unset and the error is logged.
	 */
	private void updateModel() {
        try {
        	
            SimpleModelParams<ACLIConfig> params =  editorController
                    .getEditService()
                    .getACLIConfig(NVManager.getSessionId(), model.getOid());

            if(params.isSuccess()) {
            	configModel = params.getModel().get(0);

                if (configModel != null)
					getACLI(configModel.getACLIOID());
            } else {
                LOG.error(params.getResponse().getMessage(), params.getResponse().getCause());
            }
        } catch (final Throwable t) {
            LOG.error("Error", t);
        }
    }

    /**
     * Upper-cases the schema's data type text and renames two spellings to match DataType
     * constants; for example, "Integer" becomes "INTEGER", then INT, and "ip address" becomes IP.
     * Any other text must already match a constant name, or valueOf throws
     * IllegalArgumentException.
     */
    private DataType getDataType(final BeanObject attr) {
        String s = attr.getValue("RCDSI-AttributeDefinition_DataType").toUpperCase();
        if(s.equals("INTEGER")) s = "INT";
        else if(s.equals("IP ADDRESS")) s = "IP";
        DataType dataType = DataType.valueOf(s);

        return dataType;
    }

    @Override
    public List<ACLIAttribute> getDataModel() {
        return metricModel;
    }

    @Override
    public void updatePanel() {

    }
}
