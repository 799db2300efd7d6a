/*
 * Shows the MAC addresses learned on a port as a paged table. create keeps the handler and the
 * first selected entity, then loads the link service. It fills the model with that entity's
 * addresses and builds a panel around a table whose rows are bound by EL to getModel. refresh
 * repeats the load, re-reading the selection first.
 */
package com.obviro.netview.app.port.snapin;

import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.link.ILinkService;
import com.obviro.nvsi.inventory.link.MacAddress;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.ContextUtil;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;

public class PortMacAddressSummary extends AbstractEntitySummarySnapin {

	String accessor;
	BeanEntity entity;
	ILinkService service;
	IDataSourceHandler<List<BeanEntity>> handler;

	List<MacAddress> model;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType,
			IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.handler = handler;
		// Uses only the first selected entity; with no selection the entity stays unset and the
		// model stays null.
		if ((handler.getCurrentSelection() != null)
				&& (handler.getCurrentSelection().size() > 0))
			this.entity = handler.getCurrentSelection().get(0);

		// load services
		getService();
		//init datamodel
		initDataModel();

		// create JSF builders
		PanelBuilder root = Component.panel()
				.id("prtGcDiv")
				.style().widthPercent(100).end()
				.add(this.getTableView());
		return root.build();

	}

	/**
	 * The skin depends on whether the portlet id equals 23. The columns read the address,
	 * instanceId and updated properties of each MacAddress, and updated is rendered as a
	 * date-time.
	 */
	public UIComponent getTableView() {
		PanelBuilder tableRoot = Component.panel();
			BeanTableBuilder table = Component.table()
						.bean("prtMacTbl").retain()
						.style(ContextUtil.getPortletId() == 23 ? SkinType.DEFAULT_NOBORDER
										: SkinType.SIMPLE_CLEAN)
						.paginated(6)
						.modelEL(getEL("model"))
						.column("address", "Learned MAC Address")
						.column("instanceId", "ID", 25)
						.column("updated", "Last Observed",UserColumnFunctions.dateTimeColumn());
			tableRoot.add(table);

		
		return tableRoot.build();
	}

	private String getEL( String attribute ) {
        return EL.get( accessor, attribute );
    }


	@Override
	public void refresh() {
		initDataModel();
	}

	/**
	 * If the selection is now empty, the last known entity is reloaded rather than cleared. Any
	 * exception is printed and leaves the previous model unchanged.
	 */
	public void initDataModel() {
		try {
			if ((handler.getCurrentSelection() != null)
					&& (handler.getCurrentSelection().size() > 0))
				this.entity = handler.getCurrentSelection().get(0);
			if (this.entity != null) {
				model=getService().getMacAddresses(this.entity.getEntityID()).getModel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the context carries a domain id, the service is obtained with that domain's
	 * authentication. The result is cached, so a later change of context does not change the
	 * service.
	 */
	private ILinkService getService() {
		if (service == null) {
			if (context!=null && context.getDomainId()!=null) {
				IAuthentication auth = AdapterFactory.getAuthProvider()
						.getAuthentication(context.getDomainId().longValue());
				service = ServiceFactory.get(ILinkService.class, auth);
			} else {
				service = ServiceFactory.get(ILinkService.class);
			}
		}
		return service;
	}

	@Override
	public int getTitleMessageNumber() {
		return 2;
	}

	@Override
	public String getEntityType() {
		return "Port";
	}

	/**
	 * Read by the table through the EL path "model".
	 */
	public List<MacAddress> getModel() {
		return model;
	}

	public void setModel(List<MacAddress> model) {
		this.model = model;
	}

}
