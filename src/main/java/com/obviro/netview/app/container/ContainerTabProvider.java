/*
 * Builds the detail tab for a Container context, with one details widget per member entity type
 * laid out in a grid. initialize stores the accessor, entity and context. initDataModel then asks
 * the container tree service for member types, orders them, creates a widget for each, and builds
 * the panel that getView returns. getView returns null until initDataModel has run.
 */
package com.obviro.netview.app.container;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.details.EntityDetailsWidget;
import com.obviro.netview.ui.component.rc.core.LayoutStyle;
import com.obviro.netview.ui.component.rc.core.LayoutUtils;
import com.obviro.nvcore.config.manager.snapin.IDetailsTabProvider;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.container.IContainerTreeService;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.redcell.interfaces.dsi.util.DSIEntityIdUtil;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class ContainerTabProvider implements IDetailsTabProvider {
	
	IMessages msg;
	String accessor;
	BeanInfo entityType;
	BeanEntity entity;
	IWebContext context;
	IContainerTreeService ctService;
	List<String> memberTypes;
	List<IDetailsWidget> entityWidgets;
	List<String> contextEntities; 
	HtmlPanelGroup viewPanel;

	@Override
	public void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		msg = MessageFactory.loadByType("Container");
		this.accessor=accessor;
		this.entityType = entityType;
		this.entity = entity;
		this.context = context;
	}

	@Override
	public void initDataModel() {
		//build the context tab dynamically - only show tab for Container context - One sub tab for each member type
		try {
			// With no context, or a context that is not a Container, no widgets are made and the
			// panel shows the no-members label.
			if(context!=null && context.getEntityType().equals("Container")){
				contextEntities = Lists.newArrayList();
				ctService = ServiceFactory.get(IContainerTreeService.class);
				// The member-type query uses the integer id taken from the context's object id.
				memberTypes = ctService.getMemberEntityTypes(DSIEntityIdUtil.getIntIdFromOid(context.getId()));
				if(CollectionUtils.isNotEmpty(memberTypes)){
					// EquipmentManager, Port and Interface go first in that order, then the
					// remaining types in service order without repeats. For example, [Card, Port,
					// EquipmentManager] becomes [EquipmentManager, Port, Card].
					if(memberTypes.contains("EquipmentManager"))
						contextEntities.add("EquipmentManager");
					if(memberTypes.contains("Port"))
						contextEntities.add("Port");
					if(memberTypes.contains("Interface"))
						contextEntities.add("Interface");
					for(String type : memberTypes){
						if(!contextEntities.contains(type))
							contextEntities.add(type);
					}
				}
				if(!contextEntities.isEmpty()){
					entityWidgets = Lists.newArrayList();
					for(String entityType : contextEntities){
						IDetailsWidget detailsWidget = new EntityDetailsWidget();	
						// Each widget's accessor ends in entityWidgets[i], where i is the index it
						// is about to get in the list. The expression therefore resolves back to
						// this same widget through getEntityWidgets.
						detailsWidget.initialize(EL.chain(accessor, 
													String.format("entityWidgets[%d]", entityWidgets.size())),
												NVManager.getInstance().getBeanInfo(entityType), 
												entity, 
												context);
						entityWidgets.add(detailsWidget);
					}
				}
			}
			
			// Runs for every context, so a non-Container context still gets a view panel.
			buildViewPanel();
		} catch (Exception e) {
			// A failure is only printed; if it happens before buildViewPanel, viewPanel keeps its
			// previous value.
			e.printStackTrace();
		}
	}
	
	public List<IDetailsWidget> getEntityWidgets(){
		return entityWidgets;
	}
	
	void buildViewPanel() {
		viewPanel = (HtmlPanelGroup) Component.panel().styleCSS("width:100%; table-layout:fixed;").build();
		if (CollectionUtils.isNotEmpty(contextEntities)) {
			GridBuilder grid = Component.grid()
					.styleCSS("width:100%; table-layout:fixed;" +
							"border-spacing:10px; border-style:none; border-collapse:separate;")
					.styleClass("gridTop gridDetsBorder");
			// The column count and grid sizing come from the layout chosen by the number of
			// widgets.
			LayoutStyle layout = LayoutStyle.resolve(getLayoutStyle().value());
			grid.cols(layout.getColCount());
			LayoutUtils.setGridForLayout(grid, layout, LayoutUtils.getLayoutDimensions(layout
					, getEntityWidgets().size()).e0);

			for (IDetailsWidget widget : entityWidgets) {
				PanelBuilder wrapper = Component.panel().styleCSS("margin-right:8px;margin-bottom:4px;margin-left:8px;")
						.add(Component.text().value(widget.getTitle()).heading());
				wrapper.add(widget.getView());

				HtmlPanelGroup pgroup = (HtmlPanelGroup) wrapper.build();
				grid.add(pgroup);
			}
			viewPanel.getChildren().add(grid.build());
		} else {
			viewPanel.getChildren().add(Component.panel()
					.add(Component.label()
							.value(msg.get("container.noMembers")))
								.build());
		}
	}

	@Override
	public UIComponent getView() {
		return viewPanel;
	}

	@Override
	public boolean isAuthorizedForUser() {
		return true;
	}

	private LayoutStyle getLayoutStyle() {
		if (CollectionUtils.isNotEmpty(entityWidgets)) {
			int numWidgets = entityWidgets.size();
			// Two or more widgets use the C25050 layout; zero or one use C1.
			if (numWidgets > 1) {
				return LayoutStyle.C25050;
			}
		}
		return LayoutStyle.C1;
	}
}
