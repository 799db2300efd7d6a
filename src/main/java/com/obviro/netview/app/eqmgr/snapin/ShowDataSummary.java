/*
 * Lists the show-data types that a device supports, for an equipment manager or for a Port or
 * Interface that names its equipment. Each row has an execute button that opens an asynchronous
 * popup, which fetches that type's data and renders it. The initialize method resolves owner and
 * oid, initDataModel queries the supported types with them, and getView binds the table to the
 * model through the accessor. The tableAction method selects the clicked type, and onShow hands
 * the owner/oid pair to a PopupView. The PopupView loads the data in initDataModel and then builds
 * a grid, a table or an empty panel.
 */
package com.obviro.netview.app.eqmgr.snapin;

import com.obviro.common.collections.Tuples;
import com.obviro.ddi.show.model.ShowData;
import com.obviro.ddi.show.model.ShowDataType;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.GenericPopupController;
import com.obviro.netview.common.view.GridPresenter;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.IAsyncComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.AsyncPopup;
import com.obviro.netview.ui.composite.table.builder.MapTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.snapin.IDetailsWidget;
import com.obviro.nvcore.config.manager.snapin.SnapinType;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.devicedriver.IShowDataService;
import com.obviro.nvsi.devicedriver.ShowParams;
import com.obviro.nvsi.inventory.context.IWebContext;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class ShowDataSummary implements IDetailsWidget {
	
	List<ShowDataType> model;
	
	String accessor;
	
	IShowDataService service;
	
	HtmlPanelGroup root;
	
	String oid;
	String subOid;
	String owner;
	ShowParams params;
	
	GenericPopupController<List<BeanEntity>> popupController;
	
	ShowDataType type;
	
	IMessages msg;
	
	BeanEntity entity;
	
	static final String MSG_CATEGORY = "view.resource.liveDetails";

	@Override
	public void initialize(String accessor, BeanInfo entityType, BeanEntity entity, IWebContext context) {
		this.accessor = accessor;
		this.entity = entity;
		msg = MessageFactory.loadByType(getEntityType());
		initParams(entity);
		// The service is assigned here, so initialize must run before initDataModel.
		service = ServiceFactory.get(IShowDataService.class);
	}
	
	private void initParams(BeanEntity entity){
		// An equipment manager supplies its own id and owner; a Port or Interface supplies only
		// the name of its equipment in oid. Any other type leaves oid and owner null.
		if(getEntityType().equals(entity.getEntityType())){
			oid = entity.getEntityID();
			owner = entity.getValue("RedCell.Config.EquipmentManager_Owner");
		}else if("Port".equals(entity.getEntityType())){
			oid = entity.getValue("RedCell.Config.Port_EntityName");
		}else if("Interface".equals(entity.getEntityType())){
			oid = entity.getValue("RedCell.Config.Interface_EntityName");
		}
		
		if(!getEntityType().equals(entity.getEntityType())){
			subOid = entity.getEntityID();
			if(oid != null){
				// The owner of a port or interface is read from the equipment looked up by oid; if
				// no equipment is found, owner stays null.
				BeanEntity eqm = ServiceFactory.get(IDSIService.class).getEntityByID(getEntityType(), 
						Lists.newArrayList("RedCell.Config.EquipmentManager_Owner"), oid);
				if(eqm != null){
					owner =  eqm.getValue("RedCell.Config.EquipmentManager_Owner");
				}
			}
		}
	}

	@Override
	public void initDataModel() {
		// Supported types depend on both the owner and the equipment oid resolved in initParams.
		model = service.getSupportTypes(owner, oid).getTypes();
	}

	@Override
	public UIComponent getView() {
		// The view is built only once and then reused; the table reads the model through EL, so a
		// later initDataModel shows up without a rebuild.
		if(root == null){
			root = (HtmlPanelGroup) Component.panel()
					.styleCSS("max-height:230px; overflow-y:auto;")
					.add(getPopupPanels())
					.add(Component.table().bean("showdataTbl").sort(false)
						.column("title", 
							msg.get(MSG_CATEGORY,"colName"), 
							UserColumnFunctions.textWithTooltip("description"))
						.column("id",
							"",
							UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"),UserColumnFunctions.TableCellButton.CellButton.EXECUTE),
							30)
						.modelEL(EL.get(accessor, "model")))
				.build();
		}
		return root;
	}
	
	public List<ShowDataType> getModel(){
		return model;
	}
	
	public void tableAction(ActionEvent e){
		int idx = UserColumnFunctions.TableCellButton.getIndex();
		// An index past the end of the model clears type and opens no popup.
		if (model != null && idx < model.size()) {
			type = model.get(idx);
			this.onShow(e);
		}else{
			type = null;
		}
	}
	
	@Override
	public boolean isWidgetBorderHidden() {
		return false;
	}

	public String getEntityType() {
		return "EquipmentManager";
	}

	
	public Tuples.T2<Integer, Integer> getPreferredSize() {
		return Tuples.t(2, 2);
	}
	
	public boolean isTypeSupported(SnapinType snapType){
		return true;
	}
	
	public void onShow(ActionEvent e){
		// Passes the owner and oid as a pair so that the popup can fetch data without a reference
		// back to this widget.
		this.getPopupController().display(new AsyncPopup(type.getTitle(), null, 
				new PopupView(msg, type, service, Tuples.t(owner, oid))));
	}
	
	@Override
	public String getTitle() {
		return msg.get(MSG_CATEGORY,"title");
	}
	
	public GenericPopupController<List<BeanEntity>> getPopupController(){
    	if(popupController == null){
    		popupController = GenericPopupController.<List<BeanEntity>>create("showDataPopCntrl",
    				null, true);
    	}
    	return popupController;
    }
    
    public UIComponent getPopupPanels(){
    	return this.getPopupController().getComponent();
    }
	
	/**
	 * Fetches one show-data type for a given owner and oid and renders it inside a popup; the
	 * popup reference has to be set before getComponent or onClose is called.
	 */
	public static class PopupView implements IAsyncComponent<UIComponent>, IPopupContext{
		
		ShowData data;
		ShowDataType type;
		IPopupPanel<?, ?> popup;
		IShowDataService service;
		static final String CID = "ssdpopviewId";
		Tuples.T2<String, String> ownerOid;
		String error;
		IMessages msg;
		
		PopupView(IMessages msg, ShowDataType type, 
				IShowDataService service, Tuples.T2<String, String> ownerOid){
			this.msg = msg;
			this.type = type;
			this.service = service;
			this.ownerOid = ownerOid;
			// The close button's EL uses CID, so the instance is registered as soon as it is
			// constructed.
			ComponentRegistry.register(CID, this);
		}

		@Override
		public void initDataModel() {
			try {
				// The pair holds the owner in e0 and the oid in e1. A reported error is kept
				// alongside any data, and a thrown failure is printed and leaves data null.
				ShowParams params = service.getData(ownerOid.e0, ownerOid.e1, type.getId());
				data = params.getData();
				if(params.hasError()){
					error = params.getError();
				}
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public String getLoadingText() {
			return "Loading " + type.getTitle();
		}

		@Override
		public UIComponent getComponent() {
			// An error takes priority over data: it is shown as an error, and missing data without
			// an error is shown as a warning. In both cases the popup closes and an empty panel is
			// returned.
			if(data == null || error != null){
				if(error != null){
					Notify.getInstance().error(error);
				}else{
					Notify.getInstance().warn(msg.get(MSG_CATEGORY,"noData"));
				}
				popup.close();
				return Component.panel().build();
			}
			// A single row is shown as label/value pairs; zero rows or several rows go to the
			// table.
			if(data.getValues().size() == 1){
				return getSingleGrid();
			}
			return getTable();
		}
		
		UIComponent getSingleGrid(){
			
			GridPresenter gp = GridPresenter.create();
			gp.labelWidth(GridPresenter.LabelStyle.WIDTH_120);
			Map<String, Comparable<?>> row = data.getValues().get(0);
			for(String label : data.getLabels()){
				gp.add(label, Component.text().value(row.get(label)));
			}
			return Component.panel()
					.styleCSS("min-width:500px;")
					.add(gp.getComponent())
					.add(getButton())
					.build();
		}
		
		UIComponent getTable(){
			MapTableBuilder table = Component.table()
					.map("sdpvtab")
					.style(SkinType.DEFAULT_NON_FIXED);
			
			for(String col : data.getLabels()){
				table.column(col, col);
			}
			// With no rows, the table is set to paginate by 4.
			if(data.getValues().size() == 0){
				table.paginated(4);
			}
			table.dataModel(data.getValues());
			
			// max-width grows for wide data; 12 labels give 750px and 10 give 650px, while width
			// stays at 650px.
			int width = data.getLabels().size() > 10 ? 750 : 650;
			
			return Component.panel()
					.add(Component.panel()
							.styleCSS(String.format("width:650px; max-width: %dpx;min-height:100px;max-height:600px;overflow:auto;", width))
							.add(table))
					.add(getButton())
					.build();
		}
		
		UIComponent getButton(){
			return Component.buttonGroup()
				.addCloseButton(EL.get(CID, "onClose"))
				.build();
		}
		
		public void onClose(ActionEvent e){
			popup.close();
		}

		@Override
		public void setPopupReference(IPopupPanel<?, ?> popup) {
			this.popup = popup;
		}
	}
	
	@Override
	public boolean isAuthorizedForUser(){
		if (entity != null && entity.hasAttribute("RedCell.Config.EquipmentManager_CapabilityMask")) {
            Long mask = (Long) entity.getTypedValue("RedCell.Config.EquipmentManager_CapabilityMask");
            if (mask != null) {
                // Authorization requires that bit 0x800000 is set in the capability mask. A mask
                // of 0x800001 passes and 0x000001 fails, and a missing or null mask denies access.
                long bit = 0x800000L;
                return (bit & mask) == bit;
            }
        }
		return false;
	}
}
