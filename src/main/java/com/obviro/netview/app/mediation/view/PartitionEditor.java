package com.obviro.netview.app.mediation.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.mediation.IMediationService;
import com.obviro.nvsi.transport.ValidationResultType;
import com.obviro.redcell.interfaces.mediation.dto.PartitionDTO;
import com.obviro.transport.beans.AttributeListValue;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.EditableListBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.validator.ValidationResponse;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Partition Editor used when partition information is required.
 */
public class PartitionEditor implements ICustomComponent<UIComponent>,  
		                                IController {

	private static final String TABLE_MSG_CAT = "partition.view.edit.table";
	private static final String CONTROLLER="MedPartitionEdtrCtr";
	
	private PartitionDTO partition;
	
	// accessor string used by the EL value expressions of the builders
	private String accessor;

	private AttributeListValue rtEntries;
	private EditableListBuilder routingEntriesList;
	
	private IMessages msg;
	
	boolean required;
	
	private String prefix;
	
	private IMediationService service;

  public PartitionEditor(String accessor,String prefix,PartitionDTO partition,IMediationService service,boolean required) {
	 this.accessor=accessor;
	 this.prefix=prefix;
	 this.partition = partition;
	 this.service = service;
	 this.required=required;
	 msg = MessageFactory.load("localization.mediation_messages");
		
	// register the creation of the partition editor with the 
	// component registry to be used with EL expressions.
	ComponentRegistry.register(CONTROLLER, this);
	}
  
  /**
   * The partition is handed to the constructor and then again to initialize, so the domain default
   * and the routing entries are applied before any component is built.
   */
  public static PartitionEditor create(String accessor,PartitionDTO partition,String prefix,IMediationService service,boolean required) {
  	PartitionEditor view = new PartitionEditor(accessor,prefix,partition,service,required);
  	view.initialize(partition);
  	return view;
  }
  
	public void initialize(PartitionDTO partition) {
  	
  	this.partition = partition;
  	
  	// The same rtEntries instance is reused across calls, so a list builder that already holds it
  	// sees the new content.
  	if (rtEntries==null) {
  		rtEntries = new AttributeListValue();
  	} else { 
  		rtEntries.clear();
  	}
  		
  	// populate the editor from the given partition.
  	if (partition != null) {
  		
      // Use the default domain when the partition has none. 
  	  if (partition.getDomain() == null || partition.getDomain().length()<=0) {
  	  	
  	  	// This only fills in a domain that is null or empty, and it writes into the given
  	  	// partition. If the message key gives null, the domain is left as it was.
  	  	String domain = msg.get("partition.view.edit.domain.default");
  	  	if (domain!=null) {
  	  		partition.setDomain(domain);
  	  	}
  	  }
  	  
    	// Copy the routing entries of the partition into the
  	  // routing entries list. 
  		if (partition.getRoutingEntries() !=null) {
  			// rtEntries was emptied above, so after a re-initialize the list holds only this
  			// partition's routing entries, with none left over from an earlier one.
  			rtEntries.addAll(partition.getRoutingEntries());
  		}
  		
  		// update the list input with the new list of routing entries 
  		// from the partition.
  		if(routingEntriesList!=null) {
  			// The list builder exists only after getComponent has run. Before that the value is
  			// passed to it through rtEntries when it is built.
  			routingEntriesList.getRetainedInput().setValue(rtEntries);
  		}
  	}
  }
	
  
	@Override
	public UIComponent getComponent() {

		// create the panel builder 
		PanelBuilder editPanelBuilder = Component.panel()
  	.style()
  		.padding(5,5,5,5)
  	.end();
		
		// create the routing entries editable list
		// that allows the user to add entries to the partition 
		routingEntriesList = Component.editableList(prefix+"RoutingEntries")
		.required(required)
		.add(
			Component.ipAddressV6V4(prefix+"REIPFld")
			  .subnet(true)
			  .retain()
		)
		.value(rtEntries);

		// create form layout builder with a single column
		// containing text edits for name, description and domain and
		// the list of routing entries.
		FormLayoutBuilder partitionColumnBuilder = Component.formLayout()
			  .id(prefix+"mpEdtPanel")
			  .hideHints(true)
			  .localization(msg, TABLE_MSG_CAT)
			  .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
			  .column()
			    .widthPercent(70)
			      .addField(
			    		  (AbstractInputBuilder<?>) Component.inputText(prefix+"Name")
			      			 .required(required)
			      			    .ve("value", EL.get(accessor, "partition.name"), String.class)
			      			    .validate()
			      				  .callback(this, "partitionIdValidator"))
			      				  
						 .addField(
										(AbstractInputBuilder<?>) Component.inputText(prefix+"Description")
										  .ve("value", EL.get(accessor, "partition.description"), String.class)) 

						.addField(
								(AbstractInputBuilder<?>) Component.inputText(prefix+"Domain")
								  .readonly(true)
								    .ve("value", EL.get(accessor, "partition.domain"), String.class))
								    
		        .addField(
		        	
					     routingEntriesList
						)
				.end();

				    
				     
		// add the column to the panel builder
		editPanelBuilder.add(partitionColumnBuilder);

		// return the complete panel builder.
		return editPanelBuilder.build();

	};
	
	
	/**
   * Validates partition id
   * 
   * @param component
   * @param value
   * 
   * @return ValidationResponse
   */
  public ValidationResponse partitionIdValidator(UIComponent component, Object value) {
 	
  	// Validation is skipped and reported as success when the value, the service or the partition
  	// is missing, and also for an empty name.
  	if (value != null && getService()!=null && partition!=null) {
      String name= String.valueOf(value);
      if (name.length()>0) {
	      String origVal = partition.getName();
	      // The uniqueness check reads the name from the partition itself, so the candidate name
	      // is set first. On a clash the old name is put back, and on success the new name stays
	      // on the partition.
	      partition.setName(name);
  			boolean isIdInUse = (ValidationResultType.SUCCESS != getService().isPartitionUnique(partition).getResult());
  			
  			if (isIdInUse) {
  				partition.setName(origVal);
  				return ValidationResponse.failed("Name "+ name + " is already in use. Please select a unique id.");	
  			}
      }
		} 
		return ValidationResponse.success();
  }
	
	/**
	 * @return the partition
	 */
	public PartitionDTO getPartition() {
		return partition;
	}

	/**
	 * @param partition the partition to set
	 */
	public void setPartition(PartitionDTO partition) {
		this.partition = partition;
	}

	public String getAccessor() {
		return accessor;
	}

	public void setAccessor(String paccessor) {
		this.accessor = paccessor;
	}
	
	/**
	 * This writes the routing entries from the editable list back into the partition and returns
	 * that same partition object. The partition must not be null when rtEntries is set.
	 */
	public PartitionDTO getResult() {
	
		// reset the partition routing entries 
		// from the result of the editable list.
		List<String> updatedEntries = Lists.newArrayList();

		if (rtEntries!=null) {
			for (@SuppressWarnings("rawtypes") Comparable ip : rtEntries){
				// Every entry of the list is cast to String, so an entry of any other type throws
				// ClassCastException.
				updatedEntries.add((String)ip);
			}
			// If rtEntries is null, the partition's routing entries are left unchanged.
			partition.setRoutingEntries(updatedEntries);
		}
		
		// return the new partition
		return partition;
	}

	@Override
	public String getELName() {
		return CONTROLLER;
	}
	
	public void setService(IMediationService service) {
		this.service = service;
	}
	
	public IMediationService getService() {
		return service;
	}
}
