/*
 * Shows a paginated preview of the EquipmentManager entities that a dynamic group's filter would
 * match. getComponent picks the columns, records their attribute names and builds the table.
 * preview then sends the group's filter to the DSI service, requesting exactly those attributes,
 * and loads the results into the table. getComponent must run before preview, which uses the table
 * and attribute list it creates. The class also acts as a sort provider that returns the current
 * result list.
 */
package com.obviro.netview.app.equipmentgroup;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.domain.ITableSortProvider;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.contexts.ViewContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.equipmentgroup.model.EquipmentGroupData;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.transport.filter.Filter;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class DynamicGroupPreviewPanel implements ICustomComponent<UIComponent>, ITableSortProvider<BeanEntity> {

	private static final String VIEW_MSG_CAT = "edit.equipmentgroup";
	private FormLayoutBuilder formPanel1;
	private IMessages msg = MessageFactory.loadByType("RC_EquipmentGroup");
	private IDSIService service;
	private EntityTableBuilder table;
	private List<String> attributes;
	private List<BeanEntity> model;

	public DynamicGroupPreviewPanel() {
	}

	/**
	 * Both arguments are ignored; this behaves like the no-argument constructor.
	 */
	public DynamicGroupPreviewPanel(String accessor, EquipmentGroupData model) {
		this();
	}

	@Override
	public UIComponent getComponent() {
		try {
			BeanInfo entity = NVManager.getInstance().getBeanInfo("EquipmentManager");
			List<ColumnDescriptor> columns = getColumns(entity);
			// The column attribute names are kept so that preview requests only the attributes the
			// table shows.
			initAttributeList(columns);
			table = Component.table()
					.entity("groupDynamicPreviewTable", entity)
					.paginated(17)
					.toolTipsDisabled(true)
					.columns(columns);

			PanelSectionBuilder comp = Component.panelSection()
					.heading(msg.get(VIEW_MSG_CAT, "preview.title"))
					.style().height(545).end()
					.add(table);


			return comp.build();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private void initAttributeList(List<ColumnDescriptor> columns) {
		attributes = new ArrayList<String>();
		for (ColumnDescriptor col : columns) {
			attributes.add(col.getAttrName());
		}
	}

	public void setInputMessages(Map<String, String> msgMap) {
		if (formPanel1 != null) {
			formPanel1.setInputMessages(msgMap);
		}
	}

	public void preview(EquipmentGroupData group) {
		// The entity type is set on the group's own filter object, so the caller's filter keeps
		// that change.
		Filter filter = group.getDynamicData().getFilter();
		filter.setEntityType("EquipmentManager");
		ReturnParams result =getService().get(-1, attributes, filter);

		// On a null or failed result, the earlier list is emptied in place rather than replaced,
		// so the table shows no rows; if no earlier preview succeeded, model is still null and
		// null is passed to the table.
		if ((result != null) && result.isSuccess()) {
			model = result.getResults();
			table.dataModel(model);
		}
		else {
			if (model != null) {
				model.clear();
			}
			table.dataModel(model);
		}
	}

	private IDSIService getService() {
		if (service==null)
			service = ServiceFactory.get(IDSIService.class);
		return service;
	}

	/**
	 * Columns come from the first non-empty registry view among SELECTION, SUMMARY and FULL. If
	 * all three are empty, one column is made per name in the bean's default view. If that is null
	 * or empty too, the last registry result is returned.
	 */
	private List<ColumnDescriptor> getColumns(BeanInfo entityInfo) {
		List<ColumnDescriptor> defColumns = Registry.getColumns(entityInfo.getEntityType(), ViewContext.SELECTION);

		if (CollectionUtils.isEmpty(defColumns)) {
			defColumns = Registry.getColumns(entityInfo.getEntityType(), ViewContext.SUMMARY);

			if (CollectionUtils.isEmpty(defColumns)) {
				defColumns = Registry.getColumns(entityInfo.getEntityType(), ViewContext.FULL);

				if (CollectionUtils.isEmpty(defColumns)) {
					String[] defView = entityInfo.getDefaultView();
					if ((defView!=null) && (defView.length>0)) {
						defColumns = new ArrayList<ColumnDescriptor>();
						for (String attrName: defView) {
							defColumns.add(ColumnDescriptor.create(attrName));
						}
					}
				}
				else if (defColumns.size()>5) {
					// FULL columns are trimmed only when there are more than five: 8 columns
					// become the first 4, while exactly 5 are kept as they are.
					defColumns = defColumns.subList(0, 4);
				}
			}
		}

		return defColumns;
	}

	@Override
	public  List<BeanEntity> currentModelFor(int sortProviderId) {
		return model;
	}

	@Override
	public  Comparable<?>  valueFor(BeanEntity bean, String columnName) {
		return null;
	}

}
