/*
 * Snap-in listing the equipment linked to one authentication entry. create always uses the
 * equipment manager's entity type, ignoring the one passed in. It builds a seven-row paginated
 * table with IP address, hostname and a summarised vendor column, and fills it at once when a
 * context is already set. refresh finds the authentication OID and loads its targets from the
 * authentication service into the table, clearing the table when nothing is found.
 */
package com.obviro.netview.app.auth.snapin;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractSnapinWidget;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.auth.IAuthenticationService;
import com.obviro.nvsi.inventory.task.IActionDefs;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.util.ContextUtil;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class AuthEquipmentSnapin extends AbstractSnapinWidget implements IActionDefs {

	public static final String SNAP_ID = "AuthEqpSnpId";
	public static final String TABLE_ID = "AuthEqpTableId";
	public static final String MSG_CAT = "snapin.auth.equip";

	private EntityTableBuilder bTable;
	private IAuthenticationService service;
	private BeanInfo entityType;
	private IDataSourceHandler<List<BeanEntity>> handler;

	// lifecycle ////////////////////////////////////////////
	public AuthEquipmentSnapin() {

	}

	@Override
	public UIComponent create(String accessor, BeanInfo entityType, IDataSourceHandler<List<BeanEntity>> handler) {
		this.entityType = NVManager.getInstance().getBeanInfo("EquipmentManager");
		this.handler = handler;

		bTable = Component.table().entity(TABLE_ID, this.entityType)
				.style(ContextUtil.getPortletId() == 23
						? SkinType.DEFAULT_NOBORDER
						: SkinType.SIMPLE_CLEAN)
				.paginated(7).columnSummary().column("RedCell.Config.EquipmentManager_IPAddress")
				.column("RedCell.Config.EquipmentManager_Hostname").column("RedCell.Config.EquipmentManager_Vendor", "Vendor",
						UserColumnFunctions.summary("RedCell.Config.EquipmentManager_Vendor"));

		if (context != null) {
			refresh();
		}

		return Component.panel().add(Component.panel().add(bTable)).build();
	}

	// behavior ////////////////////////////////////////////////////////
	@Override
	public String getTitle() {
		return MessageFactory.get("details.widget.associatedequipment");
	}

	@Override
	public void refresh() {
		// A set context lets the load go ahead even when several entities are selected. Without a
		// context, exactly one selected entity is required.
		if (this.context != null
				|| (CollectionUtils.isNotEmpty(handler.getCurrentSelection()) && handler.getCurrentSelection().size() < 2)) {
			String entity = getOidFromSelection();

			if (StringUtils.isNotEmpty(entity)) {

				SimpleModelParams<BeanEntity> data = getService().getAuthenticationTargets(entity);

				// A null or failed result falls through to clearing the table, so rows from an
				// earlier entry are not left showing.
				if (data != null && data.isSuccess()) {
					bTable.dataModel(data.getModel());
					return;
				}
			}
		}

		bTable.dataModel((List<BeanEntity>) null);
	}

	protected IAuthenticationService getService() {
		if (service == null) {
			service = ServiceFactory.get(IAuthenticationService.class);
		}
		return service;
	}

	private String getOidFromSelection() {
		// The first selected entity takes priority over the context. The context's ID is used only
		// when nothing is selected and the context has a key.
		if (CollectionUtils.isNotEmpty(handler.getCurrentSelection())) {
			return handler.getCurrentSelection().get(0).getEntityID();
		} else if (context != null && context.getContextKey() != null) {
			return context.getId();
		}

		return null;
	}
}
