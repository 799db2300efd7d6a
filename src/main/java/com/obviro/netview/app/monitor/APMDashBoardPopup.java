/*
 * Shows an APM dashboard for a list of entities inside an 800 by 600 popup. getBody configures a
 * new APMDashboard with the handler, copy flag and entity list, then initializes its charts and
 * wraps the resulting component in a panel that hides horizontal overflow. getTitle builds the
 * popup title from the entities and also serves as the dashboard's default view name.
 */
package com.obviro.netview.app.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.popup.AbstractPopupPanel;
import com.obviro.netview.ui.component.popup.IPopupStyle;
import com.obviro.netview.ui.component.popup.PopupStyle;
import com.obviro.netview.ui.component.rc.apm.chart.APMDashboard;
import com.obviro.nvcore.config.manager.IDataSourceHandler;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.OverFlowType;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Popup displaying an APM dashboard for the selected entities.
 * 
 */
public class APMDashBoardPopup extends AbstractPopupPanel {

	private static final long serialVersionUID = -5895470225533092002L;


	private List<BeanEntity> model;
	private IDataSourceHandler<List<BeanEntity>> handler;
	private static final String MSG_CAT="performance.dashboards";
	IMessages msg;
	
	boolean isCopy = false;
	
	public APMDashBoardPopup() {

	}

	public APMDashBoardPopup(List<BeanEntity> model) {
		this(model,false,null);
	}
	
	public APMDashBoardPopup(List<BeanEntity> model, boolean isCopy, IDataSourceHandler<List<BeanEntity>> handler) {
		this.model = model;
		this.isCopy = isCopy;
		this.handler = handler;
		msg = MessageFactory.loadByType("PMDashboardView");
	}

	@Override
	public String getId() {
		return "perfDashPop";
	}

	@Override
	public IPopupStyle getStyle() {
		return PopupStyle.BASIC_LIGHTBLUE;
	}

	@Override
	public UIComponent getBody() {
		
		APMDashboard dash = new APMDashboard();
		dash.setHandler(handler);
		dash.setCopy(isCopy);
		// The title computed below doubles as the default view name, so the model must be set and
		// non-empty before the body is built.
		dash.setDefaultViewName(getTitle());
		dash.selection(model);
		dash.setSize(800, 600);
		// Charts are initialized only after the handler, copy flag, selection and size have been
		// set.
		dash.initializeCharts();
		
		final UIComponent dashComp = dash.getComponent();
		if(dashComp == null){
			return null;
		}
		return Component.panel().style()
						.size(800, 600)
						.overflow()
							.X(OverFlowType.HIDDEN).end()
				.add(dashComp)
				.build();
	}

	@Override
	public UIComponent getTitleComponent() {
		return null;
	}

	@Override
	public String getIcon() {
		return null;
	}
	
	@Override
	public String getTitle() {
		
		// A single dashboard view entity is titled by its own name, wrapped in message 3 when
		// copying; any other single entity uses message 1 with its IP address.
		if(model.size()==1) {
			BeanEntity entity = model.get(0);
			if(entity.getEntityType().equals("PMDashboardView")) {
				if(isCopy) {
					return msg.get(MSG_CAT,3,new String[]{entity.getValue("com.obviro.broadscope.dashboard.DashboardView_Name")});
				} else {
					return entity.getValue("com.obviro.broadscope.dashboard.DashboardView_Name");
				}
			} else {
				return msg.get(MSG_CAT,1,new String[]{model.get(0).getValue("RedCell.Config.EquipmentManager_IPAddress")});
			}
		}
		
		BeanEntity entity = model.get(0);
		StringBuffer buf = new StringBuffer("");
		// Counts the entities beyond the first two. With five entities, the loop appends two
		// addresses, giving "a, b", and 3 is passed as the second message argument.
		int others = model.size() - 2;
		
		for(int i=0; i < model.size(); i++) {
			entity = model.get(i);
			buf.append(entity.getValue("RedCell.Config.EquipmentManager_IPAddress"));
			// With more than three entities, listing stops after the second address and before its
			// separator is appended.
			if(model.size() > 3 && i==1) {
        // *** don't add the ","
				break;
			}
			if(i < model.size() - 1) {
				buf.append(", ");
			}
		}
		if(others>0) {
			return msg.get(MSG_CAT,1,new String[]{buf.toString(),others+""});
		}
		return msg.get(MSG_CAT,1,new String[]{buf.toString()});
	}

}
