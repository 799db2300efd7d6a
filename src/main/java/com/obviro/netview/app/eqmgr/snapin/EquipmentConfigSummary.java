/*
 * Shows a paginated, multi-select table of NR_Config records fetched from the INetRestore service
 * for the first selected entity. create stores the handler and selection, resolves the service and
 * loads the NR_Config bean info before building the view. getView creates the table and fills it
 * right away, so both must already be set. refresh re-reads the selection and refills the same
 * table, and hasData loads on demand.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.common.binder.Factory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.snapin.generic.AbstractEntitySummarySnapin;
import com.obviro.netview.ui.composite.table.builder.EntityTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.nva.auth.IAuthProvider;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.netrestore.IConfigFileDefs;
import com.obviro.nvsi.netrestore.INetRestore;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class EquipmentConfigSummary extends AbstractEntitySummarySnapin {
	private static final String TABLE_ID = "topConfigSumTbl";
	String accessor;
	BeanInfo entityTypeNRBackup;
	BeanEntity entity;
	INetRestore service;
	/**
	 * Passed as the first argument to getConfigs together with the entity id.
	 */
	Integer topCount = 10;
	EntityTableBuilder table;
	List<BeanEntity> data;
	PanelBuilder bRoot;
	IDataSourceHandler<List<BeanEntity>> handler;

	@Override
	public UIComponent create(String accessor, BeanInfo entityType,IDataSourceHandler<List<BeanEntity>> handler) {
		this.accessor = accessor;
		this.handler = handler;
		if(handler.getCurrentSelection()!=null && handler.getCurrentSelection().size()>0){
			entity = handler.getCurrentSelection().get(0);
		}
		initService();
		// Must come before getView, which hands this bean info to the table builder.
		entityTypeNRBackup = NVManager.getInstance().getBeanInfo("NR_Config" ,IConfigFileDefs.NR_CONFIG_ATTRIBUTES);
		return Component.panel().id("eqCSDiv").style().widthPercent(100).end().add(getView()).build();
	}

	@Override
	public void refresh() {
		if(handler.getCurrentSelection()!=null && handler.getCurrentSelection().size()>0){
			entity = handler.getCurrentSelection().get(0);
		}
		updateDataModel();
	}

	/**
	 * Does nothing without an entity. The table field is only set by getView, so a refresh before
	 * create would fail here.
	 */
	private void updateDataModel() {
		if (entity != null) {
			data = service.getConfigs(topCount, entity.getEntityID());
			table.dataModel(data);
		}
	}

	@Override
	public boolean hasData() {
		// With no entity selected the snapin still reports data, so it is shown, with the table
		// left empty.
		if (entity != null) {
			// data is null before the first load, and it stays null if the service returns null,
			// in which case the load is retried on the next call.
			if (data == null) {
				updateDataModel();
			}
			return CollectionUtils.isNotEmpty(data);
		}
		else {
			return true;
		}
	}

	private void initService(){
		// Uses the domain's authentication when the context has a domain id, otherwise the service
		// without credentials.
		if(context!=null && context.getDomainId()!=null){
			IAuthentication auth = Factory.getInstance(IAuthProvider.class).getAuthentication(context.getDomainId());
			service = ServiceFactory.get(INetRestore.class, auth);
		}else{
			service = ServiceFactory.get(INetRestore.class);
		}
	}

	@SuppressWarnings("unused")
	public UIComponent getView(){
		bRoot = Component.panel().sizePercent(100, 100);
		table = Component.table()
				.entity(TABLE_ID, "NR_Config", entityTypeNRBackup)
				.style(SkinType.DEFAULT_NOBORDER)
				.paginated(6)
				.multiSelection()
				.columns(IConfigFileDefs.NR_CONFIG_ATTRIBUTES);

		updateDataModel();

		bRoot.add(Component.panel().id("cfgSumTableDiv")
				.add(table));

		return bRoot.build();
	}

	@Override
	public int getTitleMessageNumber() {
		return 0;
	}

	@Override
	public String getEntityType() {
		return "NR_Config";
	}

}
