/*
 * Sets up the generic bean-object editor for service entities: columns split automatically,
 * contained objects are skipped unless a caller opts out, and the main area stretches to full
 * width. Static factories cover opening by type and id, creating with parameters, and wrapping an
 * already loaded BeanObject. refresh and setDataModel then swap the edited object and attach the
 * editor's service as its write service.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.ui.component.rc.beanobject.ABeanObjectForm;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.BeanEntity;

import java.util.List;

public class ServiceObjectEditor extends BeanObjectEditor{
	static final String MAIN_STYLE = "min-width:100%;";
	
	ServiceObjectEditor(
			String entityType, String oid, 
			IBOCreateParams params, 
			IDataSourceHandler<List<BeanEntity>> svc,
			int mode,
			boolean isSkippedContain) {

		super(entityType, oid, params, svc, mode);
		
		autoSplitColumns = true;
		
		// Only the factory that takes a skip flag can leave contained objects in; all the others
		// pass true.
		if(isSkippedContain){
			//skip contains
			skipContained();
		}
	}
	
	public static ServiceObjectEditor create(String entityType, String oid){		
		return new ServiceObjectEditor(entityType, oid, null, null, 0, true);
	}
	
	public static ServiceObjectEditor create(String entityType, String oid, IBOCreateParams params){
		return new ServiceObjectEditor(entityType, oid, params, null, 0, true);
	}
	
	public static ServiceObjectEditor create(){
		return new ServiceObjectEditor(null, null, null, null, 0, true);
	}
	
	public static ServiceObjectEditor create(BeanObject model){
		return create(model, 0);
	}
	
	/**
	 * setDataModel takes the type and id from the model itself, so none are passed to the
	 * constructor.
	 */
	public static ServiceObjectEditor create(BeanObject model, int mode){
		ServiceObjectEditor se = new ServiceObjectEditor(null, null, null, null, mode, true);
		se.setDataModel(model);
		return se;
	}
	
	public static ServiceObjectEditor create(BeanObject model, int mode, boolean skipContaine){
		ServiceObjectEditor se = new ServiceObjectEditor(null, null, null, null, mode, skipContaine);
		se.setDataModel(model);
		return se;
	}
	
	public static ServiceObjectEditor create(String entityType, IBOCreateParams params, int mode){
		return new ServiceObjectEditor(entityType, null, params, null, mode, true);
	}
	
	@Override
	protected String getMainStyle(){
		return MAIN_STYLE;
	}
	
	public void refresh(String entityType, String oid, IBOCreateParams params){
		this.params = params;
		setTypeOID(entityType, oid);
		// The type and id are read back through the getters after setTypeOID. The fetched object
		// gets the write service before it reaches the form, which must be an ABeanObjectForm.
		model = service.editEntityWithOptions(getEntityType(), getOID(), params);
		model.setWriteService(service);
		((ABeanObjectForm)form).setModel(model);
	}
	
	public void setDataModel(BeanObject model){
		// model must be non-null; its entity type and id replace the editor's current ones.
		setTypeOID(model.getEntityType(), model.getEntityID());
		this.model = model;
		this.model.setWriteService(service);
	}
	
	public BeanObject getModel(){
		return model;
	}
	
	@Override
	public void initDataModel(){
		super.initDataModel();
	}
}
