/*
 * Edits an EquipmentManager bean object and delays loading its data until it is known what to
 * load. With an oid, getComponent loads the object and shows the inherited editor. Without one, it
 * shows an equipment model selector. Choosing a model builds create parameters carrying that
 * model's ClassIdentifier, loads the data and swaps the editor into root. Before the editor is
 * shown, associations other than RC-Authentication are removed.
 */
package com.obviro.netview.app.eqmgr.view;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.beanobject.BeanObjectEditor;
import com.obviro.netview.ui.component.rc.core.EquipmentModelSelector;
import com.obviro.netview.ui.component.rc.core.domain.IEquipmentModelSelectionListener;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IBOCreateParams;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;
import com.obviro.nvsi.transport.model.ContainmentInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.MapUtils;

public class EqpMgrEditor extends BeanObjectEditor implements IEquipmentModelSelectionListener {
	
	/**
	 * Null means create mode, which starts with the model selector.
	 */
	String oid;
	protected HtmlPanelGroup root;
	
	protected EqpMgrEditor(String oid, IBOCreateParams params, IDataSourceHandler<List<BeanEntity>> handler) {
		super("EquipmentManager", oid, params, handler);
		this.oid = oid;
	}
	
	public static EqpMgrEditor create(IDataSourceHandler<List<BeanEntity>> handler) {
		return new EqpMgrEditor(null, null, handler);
	}
	
	public static EqpMgrEditor create(String oid, IDataSourceHandler<List<BeanEntity>> handler) {
		return new EqpMgrEditor(oid, null, handler);
	}
	
	@Override
	public void initDataModel() {
		// overriding so we can do logic in getComponent
	}
	
	/**
	 * Lets callers run the inherited load explicitly, since initDataModel is overridden to do
	 * nothing.
	 */
	public void initDataWithTarget() {
		super.initDataModel();
	}
	
	@Override
	public UIComponent getComponent() {
		// In create mode nothing is loaded here; loading waits for selectionApplied.
		if (oid == null) {
			EquipmentModelSelector selector = new EquipmentModelSelector();
			selector.addListener(this);
			
			root = (HtmlPanelGroup) Component.panel()
				.add(Component.panel().add(Component.text().h4().value(MessageFactory.load("localization.eqmgr_messages").get("eqmgr.action.new", 2))).styleCSS("margin-bottom:8px;"))
				.add(selector.getComponent())
			.build();
				
			return root;
		}
		
		super.initDataModel();
		return super.getComponent();
	}
	
	
	// override so we can filter out other entity types
	@Override
	protected UIComponent getEditor() {
		// Entries are removed through the iterator, which avoids a
		// ConcurrentModificationException. The removal changes the model's own map, so it lasts
		// for this model.
		if (model != null && MapUtils.isNotEmpty(model.getAssociatesInfo())) {
			Iterator<ContainmentInfo> it = model.getAssociatesInfo().values().iterator();
			while (it.hasNext()) {
				ContainmentInfo c = it.next();
				
				if (!"RC-Authentication".equals(c.entityType)) {
					it.remove();
				}
			}
		}
		
		return super.getEditor();
	}

	@Override
	public void selectionApplied(ClassIdentifierDTO selection) {
		Map<String, Serializable> vals = Maps.newHashMap();
		vals.put("ClassIdentifier", selection.getOid());
		// Replaces any previous params, so the load below creates an object of the chosen model
		// class.
		this.params = BasicBOCreateParams.create();
		this.params.setInitValues(vals);
		
		super.initDataModel();
		
		// root exists only after getComponent ran in create mode, which is what shows the selector
		// that calls this method.
		root.getChildren().clear();
		root.getChildren().add(getEditor());
		
		// Re-centers the popup because the selector has just been swapped for the larger editor.
		this.popup.resetToCenterPosition();
	}

	@Override
	public void selectionCanceled() {
		// Cancelling the model choice closes the whole popup, since there is nothing to edit yet.
		if (popup != null) popup.close();
	}

}
