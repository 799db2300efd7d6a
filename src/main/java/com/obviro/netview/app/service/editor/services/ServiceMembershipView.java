/*
 * Shows the members of one service membership as a paged, sortable table of member entities, with
 * a summary panel beneath it that renders details for whichever row is selected. setModel fetches
 * the member data (attributes, bean info and rows) for a membership tree node. It must run before
 * getComponent, because the table's columns and sort are built from that data. getComponent
 * creates the summary snap-in, which rowSelectionChange later points at the chosen member's
 * service id and refreshes. Nodes of any other type clear the data, so no table is built for them.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.app.service.snapin.ServiceViewSnap;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvsi.inventory.context.WebContext;
import com.obviro.nvsi.sc.ISCService;
import com.obviro.nvsi.sc.model.ServiceData;
import com.obviro.nvsi.sc.model.ServiceTreeNode;
import com.obviro.nvsi.transport.exception.NVServiceException;
import com.obviro.redcell.service.adaptive.api.model.ServiceMembershipNode;
import com.obviro.redcell.service.adaptive.api.model.ServiceNode;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

public class ServiceMembershipView implements ICustomComponent<UIComponent>, RowSelectionListener {
	public static final String ATTR_SERVICE_OID = "SCMemberService_ServiceOID";
	
	List<ServiceNode> model;
	ServiceViewSnap sv;
	
	String accessor;
	
	
	String name;
	
	ServiceData sd;
	
	ServiceMembershipView(String accessor){
		this.accessor = accessor;
	}
	
	public static ServiceMembershipView create(String accessor){
		return new ServiceMembershipView(accessor);
	}
	
	public void setModel(ServiceTreeNode node){
		// Only membership nodes carry member data; for any other type the fetched data is cleared
		// and name keeps its previous value.
		if(node.getType() != ServiceTreeNode.Type.MEMBERSHIP){
			model = null;
			sd = null;
			return ;
		}
		
		try {
			// Member data is looked up by the parent service's id plus the membership name. A
			// failure is reported to the user through Notify instead of being thrown, and name is
			// still set below.
			sd = ServiceFactory.get(ISCService.class).fetchMemberData(node.parent().getId(), node.membership().getName());
		} catch (NVServiceException nse) {
			Notify.getInstance().error(nse.getMessage());
		}
		
		// For membership nodes the node data must be a ServiceMembershipNode, or this cast fails.
		name = ((ServiceMembershipNode) node.getData()).getName();
	}
	
	public List<ServiceNode> getModel(){
		return model;
	}
	
	public List<BeanEntity> getDataModel(){
		if(sd != null){
			return sd.data;
		}
		return null;
	}
	
	public String getName(){
		return name;
	}

	@Override
	public UIComponent getComponent() {
		// A new snap-in is created on every build, and it replaces the one that rowSelectionChange
		// updates.
		sv = new ServiceViewSnap();
		sv.skinType = SkinType.DEFAULT;
		
		return
		Component.panel()
			.add(getEntityTable())
			.add(
				Component.panel().styleClass("etMrgTop10")
					.add(
						Component.panelSection().heading("Summary")
							.add(
								Component.panel().styleClass("etMbrSumPan")
									.add(sv.create(EL.chain(accessor, "serviceView"), null, null))
							)
					)
			)
			.build()
		;
	}
	
	private UIComponent getEntityTable(){
		if(sd == null){
			return null;
		}
		// Each attribute of the member data becomes one column, converted using the member bean
		// info.
		List<ColumnDescriptor> columns = Functions.foreach(
				sd.attributes, 
				new ColumnFunctions.AttributeToColumn(sd.beanInfo),
				true
			);
		// boolean columns get a special width
		for(ColumnDescriptor cd : columns){
			// Columns whose attribute is absent from the bean info keep their default width.
			if(sd.beanInfo.hasAttribute(cd.getAttrName())){
				if(sd.beanInfo.getAttribute(cd.getAttrName()).getDataType() == DataType.BOOL){
					cd.width(-2);
				}
			}
		}
			
		// Shows six rows per page. The data-model expression is built from accessor and
		// "dataModel", naming the property that getDataModel serves from the fetched rows.
		EntityTableBuilder table = 
				Component.table()
					.entity("svrMemBeanTbl", sd.beanInfo)
					.columns(columns)
					.dataModelEL(EL.get(accessor, "dataModel"))
					.paginated(6)
					.sort(true)
					.rowSelectListener(this)
					;
		
		// The default sort handler is adjusted only after the table is built. sd.attributes needs
		// at least one entry, since its first entry becomes the initial sort column.
		UIComponent tc = table.build();
		
		// sort ascending by the first attribute
		table.getDefaultSortHandler().resetSortColumnName(sd.attributes.get(0));
		table.getDefaultSortHandler().setDescending(false);
		return tc;
	}
	
	public ServiceViewSnap getServiceView(){
		return sv;
	}
	
	@Override
	public void rowSelectionChange(SelectionEvent e) {
		// A selected row of -1 means nothing is selected, so the summary keeps its current
		// content.
		if(e.getSelectedRow() == -1){
			return;
		}
		
		WebContext wc = new WebContext("");
		// The selected index is looked up in getDataModel, and that member's ATTR_SERVICE_OID
		// value becomes the context id; for example, row 2 reads the third entity's service OID.
		// sv is only set by getComponent, so this relies on the component having been built.
		wc.setId(getDataModel().get(e.getSelectedRow()).getValue(ATTR_SERVICE_OID));
		sv.setContext(wc);
		sv.refresh();
	}
}
