/*
 * Schedule-editor panel that collects a required description and, when an existing schedule is
 * edited, lists the DAP entities whose schedule oid matches. initialize registers the controller
 * under "DAPScheduleParamsPanel" and, for edits, queries IDSIService into entityList, which
 * getComponent reads when it builds the table, so initialize must run before the component is
 * built for the table to show those rows. loadData and saveData move the description between the
 * editor and this panel, and saveData refuses an empty value.
 */
package com.obviro.netview.app.dap.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.rc.schedule.AbstractSchedulerParamsView;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.lang.StringUtils;

public class DAPScheduleView extends AbstractSchedulerParamsView<String> implements IController {
	
	private String description;
	
	private static final String MSG_CAT = "dap.scheduler.editor.fields";
	
	private static final String CONTROLLER = "DAPScheduleParamsPanel";
	
	private IMessages msg = MessageFactory.load("localization.dap_messages");
	
	private List<BeanEntity> entityList;
	
	private static final String infoImage = "/images/job/info.png";

	public DAPScheduleView() {}

	/**
	 * The description input binds to the description property, and the table takes entityList as
	 * it stands when this method runs.
	 */
	public UIComponent getComponent() {
		
		PanelBuilder c = Component
			.panel()
			  .style().end()
			   .add(Component
                .panelSection()
          		.heading(msg.get(MSG_CAT + ".title"))
                     .add(Component
                          .panel()
                          .styleClass("clearfix")
                             .add(Component
                                .formLayout()
                                .id("DescriptionPanel")
                                .localization(msg, MSG_CAT) 
                                .columnStyle(ColumnStyle.TOP_ALIGNED_HINT_BOTTOM)
                                .column()
                                 .widthPercent(100)
                                 .addField(Component.inputText("description").required(true).partialSubmit(true).immediate(true).ve("value", this, "description", String.class))
                          )
                     )
                     .add(Component.panel().style()
                        .margin(10,10,0,0)
                        .height(20)
                        .end()
                        .add(Component.grid().cols(2)
                          .add(Component.image().imagePath(infoImage).style().margin(0,10,0,5).end())
                          .add(Component.text().value(msg.get(MSG_CAT + ".info")))
                        )
                     )                          
               ).add(Component
                		.panelSection()
                		.heading(msg.get(MSG_CAT + ".dap.items"))
                			.add(Component
                				   .panel()
                				   .styleClass("clearfix")
             					   .style().padding(5,5,5,5).end()
             					   	.add(Component.table()
             					   			.entity("scheduledDapTable", NVManager.getInstance().getBeanInfo("DAP"))
             					   			.dataModel(entityList)
             					   			.style(SkinType.DEFAULT)
             					   			.columns("com.obviro.redcell.dap.DBAgingPolicy_Name", "com.obviro.redcell.dap.DBAgingPolicy_Description", "com.obviro.redcell.dap.DBAgingPolicy_Enabled", "com.obviro.redcell.dap.DBAgingPolicy_DAPType") 
             					   			.paginated(10)
             					   	)
							)
			          );
		
		return c.build();
	}

	public void setDescription(String val) { description = val; }
	
	public String getDescription() { return description; }

	/**
	 * Only isEdit and scheduleOid are used; a new schedule leaves entityList null.
	 */
	public void initialize(boolean isEdit, String scheduleOid, String accessor, IEditorStateController editorController) {
		
		ComponentRegistry.register(CONTROLLER, this);
		
		if (isEdit) {
			loadDAPInstancesForSchedule(scheduleOid);
		}
	}
	
	private void loadDAPInstancesForSchedule(String scheduleOid) {
		
		IDSIService service = ServiceFactory.get(IDSIService.class);
		
		// Matches entities of type "DAP" whose schedule-oid attribute EQUALS the given oid.
		Filter filter = new Filter();
		
		filter.setEntityType("DAP");
		
		FilterValueCriteria<String> criteria = new FilterValueCriteria<String>();                     
		criteria.setAttribute(NVManager.getInstance().getBeanInfo("DAP").getAttribute("com.obviro.redcell.dap.DBAgingPolicy_ScheduleOid"));
		criteria.setOperator(FilterOperator.EQUAL);                             
		criteria.setValue(scheduleOid); 
		
		filter.setFilterCriteria(criteria);
		
		ReturnParams result = service.getEntitiesFromFilter(-1, filter);
		
		// On failure entityList keeps its previous value and no error is shown.
		if (result.isSuccess()) {
			entityList = result.getResults();
		}
	}
	
	/**
	 * The editor's model is just the description string.
	 */
	public void loadData(String model) { description = model; }
	
	/**
	 * StringUtils.isEmpty treats both null and "" as missing, but a string of spaces passes;
	 * returning null signals that nothing was saved.
	 */
	public String saveData() {
		
		if (StringUtils.isEmpty(description)) {
			
			Notify.getInstance().error("Missing Description"
					, "Description is a required field. Please enter a unique description and try again.");
			
			return null;
		}
		
		return description;
	}

	public String getELName() {
		
		return CONTROLLER;
	}
}
