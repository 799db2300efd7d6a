/*
 * Shows a template's chosen attributes in a table sorted by ordinal, and lets the user move rows
 * up or down or edit one row's display properties in a popup. The panel registers itself under
 * CID, so the table's cell buttons, the popup's rendered flag and the edit panel reach it through
 * EL. An EDIT click clones the row's properties into selectedProps, builds a new edit panel, shows
 * the popup and disables the editor. The edit panel then calls invokeAction, which stores the
 * edited properties at selectedIndex, hides the popup and re-enables the editor. getComponent must
 * run before any EDIT click, because only getComponent creates the popup builder.
 */
package com.obviro.netview.app.report.editor;

import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.component.editor.IEditorStateController;
import com.obviro.netview.ui.component.editor.IEditorStateController.STATE;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.reports.api.model.TemplateAttributeDTO;
import com.obviro.reports.api.model.TemplateAttributePropertiesDTO;
import com.obviro.reports.api.model.TemplateDTO;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Panel of the Template Editor, is where the chosen attributes in the inventory layout
 * are selected for display. 
 */
public class TemplateAttributePropertiesPanel implements ICustomComponent<UIComponent>, IController, IActionController<TemplateAttributePropertiesDTO> {
	
	/**
	 * Key under which the constructor registers this panel, and the base of every EL expression
	 * built here. The constructor registers with the same literal, so the two must stay equal.
	 */
	public static final String CID = "taPropPnlz";
	private static final String MSG_CAT_ATTR = "template.editor.attribute.table";
	private static final String MSG_CAT_PROPS = "template.editor.attribute.prop";
	private TemplateDTO template;
	private String templateEntityType;
	private BeanInfo entityInfo;
	private IMessages msg;
	/**
	 * Table model, kept in ordinal order; the row indexes sent by the cell buttons and held in
	 * selectedIndex are positions in this list.
	 */
	private List<TemplateAttributeDTO> selectedAtttributes;
	
	/**
	 * An Integer so that null can mean no row is chosen; getSelectedIndex unboxes it, so call it
	 * only after a row has been chosen.
	 */
	private Integer selectedIndex;
	/**
	 * Working copy shown in the popup, so the row's own properties change only when invokeAction
	 * stores the edited data.
	 */
	private TemplateAttributePropertiesDTO selectedProps;
	private HtmlPanelGroup tablePanel;
	private Map<String,List<AttributeInfo>> entityTypeAttributeMap;
	private IDSIService dsiService;
	private TemplateAttributePropertiesEditPanel editPanel;
	private boolean popupPanelVisible;
	private SimplePopupBuilder pp;
	private IEditorStateController editorController;
	
	public static TemplateAttributePropertiesPanel create(TemplateDTO template, IDSIService dsiService, IMessages msg, IEditorStateController editorController) {
		return new TemplateAttributePropertiesPanel(template,dsiService,msg,editorController);
	}
	
	/**
	 * If the template is null or no bean info is found for its entity type, initSelectedAttributes
	 * is skipped and selectedAtttributes stays null until refreshTable or its setter fills it.
	 */
	TemplateAttributePropertiesPanel(TemplateDTO template, IDSIService dsiService, IMessages msg, IEditorStateController editorController) {
		this.template = template;
		this.msg = msg;
		this.dsiService = dsiService;
		this.editorController = editorController;
		
		ComponentRegistry.register("taPropPnlz", this);
		if (template != null) {
			this.templateEntityType = template.getEntityType();
			this.entityInfo = NVManager.getInstance().getBeanInfo(templateEntityType);
			if (entityInfo != null) initSelectedAttributes();
		}
		selectedProps = new TemplateAttributePropertiesDTO();
		selectedProps.setCalcType(0);
	}

	/**
	 * Copies the template's attribute values into a new list and sorts it by ordinal, for example
	 * ordinals 3, 1, 2 become rows 1, 2, 3. The list holds the same DTO objects as the template,
	 * so ordinal and property changes made through the table reach the template. If an exception
	 * is thrown, it is printed and the list keeps its previous value.
	 */
	public void initSelectedAttributes() {
		try {
			if (template.getAttributes() != null && template.getAttributes().size()>0) {
				selectedAtttributes = Lists.newArrayList(template.getAttributes().values());
				Collections.sort(selectedAtttributes, new AttributeComparator());
			} else {
				selectedAtttributes = Lists.newArrayList();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public UIComponent getComponent() {
		editPanel = new TemplateAttributePropertiesEditPanel(template,msg);
		// The popup renders from popupPanelVisible through EL, so setPopupPanelVisible takes
		// effect on the next render.
		pp = Component.simplePopup("rptTemplateAttrPropPopupPanId")
				.ve("rendered", EL.get(CID, "popupPanelVisible"), Boolean.class);
		pp.body(editPanel.getComponent());
		
		PanelBuilder root = Component.panel()
				.add(Component.panelSection()
						.heading(msg.get("template.editor","section.inventory.layout"))
						.add(Component.panel()
								.styleCSS("overflow : auto; ")
								.style()
									.height(360)
								.end()
								.add(pp)
								.add(getAttributeTable())));
		   
		return root.build();
	}
	
	/**
	 * Rebuilds the list from the template and swaps a fresh table into the tablePanel already in
	 * the view; ordinals changed by UP and DOWN survive because the list is sorted again by them.
	 */
	public void refreshTable() {
		initSelectedAttributes();
		getAttributeTable();  
	}
	
	private UIComponent getAttributeTable(){
		javax.faces.component.UIComponent table;
		
		// The actions column sends actionId and rowIndex as request parameters to onTableAction
		// through EL.
		BeanTableBuilder tbl= Component.table()
				.bean("tmpAtrTblz")
				.partialSubmit(true)
				.column("name", msg.get(MSG_CAT_ATTR,"name"))
				.column("properties.fontSize", msg.get(MSG_CAT_ATTR,"properties.fontSize"), 60)
				.column("properties.columnWidth", msg.get(MSG_CAT_ATTR,"properties.columnWidth"), 60)
				.column("properties.horizontalAlign", msg.get(MSG_CAT_ATTR,"properties.horizontalAlign"), new HAlignColumn(msg), 60)
				.column("properties.sortPriority", msg.get(MSG_CAT_ATTR,"properties.sortPriority"), 80)
				.column("properties.groupBy", msg.get(MSG_CAT_ATTR,"properties.groupBy"), UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE),60)
				.column("properties.columnText", msg.get(MSG_CAT_ATTR,"properties.columnText"))
				.column("id", msg.get(MSG_CAT_ATTR,"actions"),UserColumnFunctions.cellButtons(EL.get(getELName(),"onTableAction"), CellButton.EDIT,CellButton.UP,CellButton.DOWN),60)
				.model(selectedAtttributes)
				.style(SkinType.DEFAULT);
		
		// The first call builds tablePanel; later calls replace only its children, so the instance
		// that getComponent placed in the view shows the new table.
		if (tablePanel == null) {
			tablePanel = (HtmlPanelGroup) Component.panel()
					.style()
						.padding(5)
					.end()
					.add(tbl)
					.build();
		} else {
			tablePanel.getChildren().clear(); 
			tablePanel.getChildren().add(tbl.build());
		}
		table = tablePanel;
		
		return table;
	}
	@Override
	public String getELName() {
		return CID;
	}

	/**
	 * Builds the EL expression for a property of this component.
	 * @param property property name
	 * @return the EL expression
	 */
	public String getModelEL(String property) {
		return EL.get(CID, property);
	}
	
	/**
	 * Nests the property under selectedProps before wrapping it with CID, so fields bound this way
	 * edit the working copy.
	 */
	public String getSelectedEL(String property) {
		String el =  getModelEL(EL.chain("selectedProps", property));
		return el;
	}
	
	public TemplateDTO getTemplate() {
		return template;
	}

	public void setTemplate(TemplateDTO template) {
		this.template = template;
	}

	public String getTemplateEntityType() {
		return templateEntityType;
	}

	public void setTemplateEntityType(String templateEntityType) {
		this.templateEntityType = templateEntityType;
	}

	public List<TemplateAttributeDTO> getSelectedAtttributes() {
		return selectedAtttributes;
	}

	public void setSelectedAtttributes(
			List<TemplateAttributeDTO> selectedAtttributes) {
		this.selectedAtttributes = selectedAtttributes;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public TemplateAttributePropertiesDTO getSelectedProps() {
		return selectedProps;
	}

	public void setSelectedProps(TemplateAttributePropertiesDTO selectedProps) {
		this.selectedProps = selectedProps;
	}
	
	public void setSelectedIndex(Integer selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void onTableAction(ActionEvent e){
		
		try {
			// An unknown actionId or a missing or non-numeric rowIndex throws here; the catch at
			// the end shows the message as an error notification.
			CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			
			switch (buttonClicked) {
			case EDIT:
				// selectedIndex must be set before isNumericAttribute runs below, because that
				// method reads the row at selectedIndex.
				selectedIndex = rowIndex;
				if (selectedIndex != null) {
					// selectedIndex was just set from the int rowIndex, so it is never null here;
					// a row whose properties are null gets new properties with calcType 0, which the
					// edit panel then shows.
					TemplateAttributePropertiesDTO selectedPropsOrig = selectedAtttributes.get(selectedIndex).getProperties();
					if (selectedPropsOrig != null) {
						selectedProps = selectedPropsOrig.clone();
					} else {
						selectedProps = new TemplateAttributePropertiesDTO();
						selectedProps.setCalcType(0);
					}
				}				
				// The new edit panel must exist before loadPopup, which puts its component in the
				// popup body; the editor stays disabled until invokeAction runs.
				editPanel = TemplateAttributePropertiesEditPanel.create(this, template,msg,selectedAtttributes.get(selectedIndex).getName(),isNumericAttribute());
				loadPopup();
				editPanel.setSelectedProps(selectedProps);
				setPopupPanelVisible(true);
				editorController.setState(STATE.DISABLED);
				break;
			// Swaps the row with the one above and trades their ordinals. For example, with
			// ordinals 1, 2, 3 and rowIndex 2, the row above goes from 2 to 3 and the moved row
			// from 3 to 2 and is inserted at index 1, so the list stays sorted. Row 0 is ignored.
			case UP:
				if (rowIndex > 0) {
					TemplateAttributeDTO dtoIncrease = selectedAtttributes.get(rowIndex -1);
					TemplateAttributeDTO dtoDecrease = selectedAtttributes.remove(rowIndex);
					dtoDecrease.setOrdinal(dtoDecrease.getOrdinal() - 1);
					dtoIncrease.setOrdinal(dtoIncrease.getOrdinal() + 1);
					selectedAtttributes.add(rowIndex-1, dtoDecrease);
				}
				break;
			case DOWN:
				// Mirror of UP: swaps the row with the one below and trades ordinals; the last row
				// is ignored.
				if (rowIndex < selectedAtttributes.size() - 1) {
					TemplateAttributeDTO dtoDecrease = selectedAtttributes.get(rowIndex +1);
					TemplateAttributeDTO dtoIncrease = selectedAtttributes.remove(rowIndex);
					dtoDecrease.setOrdinal(dtoDecrease.getOrdinal() - 1);
					dtoIncrease.setOrdinal(dtoIncrease.getOrdinal() + 1);
					selectedAtttributes.add(rowIndex+1, dtoIncrease);
				}
				break;
				
			default:
				break;
			}		
		}catch (Exception ex) {
			Notify.getInstance().error("Exception: ", ex.getMessage());
		}
		
	}
	
	/**
	 * Looks up the selected row's attribute name in the entity's attributes. DECIMAL, DOUBLE,
	 * FLOAT, INT and LONG count as numeric; an unknown name, a null selectedIndex or a missing
	 * entityInfo gives false.
	 */
	public boolean isNumericAttribute() {
		if (selectedIndex != null && entityInfo != null) {
			initReferenceEntityAttributes();
			
			String attributeName = selectedAtttributes.get(selectedIndex).getAttributeName();
			AttributeInfo attrInfo = entityInfo.getAttributes().get(attributeName);
			
			if (attrInfo != null) {
				DataType dt = attrInfo.getDataType();
				if( dt == DataType.DECIMAL || dt == DataType.DOUBLE || dt == DataType.FLOAT ||
						dt == DataType.INT || dt == DataType.LONG) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reloads entityInfo when it or its entity type is missing. When the stored entity type
	 * differs from the template's, it fetches the related-entity attributes and adds the entity's
	 * own viewable attributes under its type; otherwise the map is emptied. After an exception the
	 * map is at least non-null.
	 */
	private void initReferenceEntityAttributes() {
		try {
			if (entityInfo == null || entityInfo.getEntityType() == null) {
				entityInfo = NVManager.getInstance().getBeanInfo(template.getEntityType());
				templateEntityType = entityInfo.getEntityType();
			}
			
			if (templateEntityType != null && !templateEntityType.equals(template.getEntityType())) {
				entityTypeAttributeMap = dsiService.getRelatedEntityAttributes(templateEntityType,false);
				List<AttributeInfo> currentAttributes = Lists.newArrayList();
				for(AttributeInfo attr : entityInfo.getViewableAttributes().values()) {
					currentAttributes.add(attr);
				}
				entityTypeAttributeMap.put(templateEntityType, currentAttributes);
			} else {
				entityTypeAttributeMap = Maps.newHashMap();
			}	
				
		} catch(Exception e) {
			e.printStackTrace();
			if (entityTypeAttributeMap == null) entityTypeAttributeMap = Maps.newHashMap();
		}
		
	}
	


	/**
	 * Returns null for every action and every data value.
	 */
	@Override
	public String validateAction(ACTION action,
			TemplateAttributePropertiesDTO pccData) {
		
		return null;
	}

	@Override
	public void invokeAction(ACTION action,
			TemplateAttributePropertiesDTO editedData) {
		try {
			// Only UPDATE stores the edited properties, at selectedIndex; every action that gets
			// past the switch hides the popup and re-enables the editor.
			switch(action) {
			case UPDATE:
				selectedAtttributes.get(selectedIndex).setProperties(editedData);
				break;
			}
			setPopupPanelVisible(false);
			editorController.setState(STATE.ENABLED);
			
		} catch (Throwable t) {
			t.printStackTrace();
			
		}
		
	}

	public void setPopupPanelVisible(boolean popupPanelVisible) {
		this.popupPanelVisible = popupPanelVisible;
	}

	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}

	/**
	 * Orders attributes by ordinal, ascending.
	 */
	public class AttributeComparator implements Comparator<TemplateAttributeDTO> {

		@Override
		public int compare(TemplateAttributeDTO o1, TemplateAttributeDTO o2) {
			return Integer.valueOf(o1.getOrdinal()).compareTo(Integer.valueOf(o2.getOrdinal()));
		}
		
	}
	
	/**
	 * Sets the popup title from the properties message category and replaces the body with the
	 * current edit panel; pp must already exist from getComponent.
	 */
	private void loadPopup() {

		String panelTitle = msg.get(MSG_CAT_PROPS, "title");
		pp.header(null, null, panelTitle);
		pp.body(editPanel.getComponent());
	}
	
	/**
	 * Shows a horizontal-alignment cell as text looked up through msgb for type RPReportTemplate,
	 * keyed by the cell's own value.
	 */
	static class HAlignColumn extends ColumnFunctions.ColumnView{
		
		IMessages msg;
		
		protected HAlignColumn(IMessages msg) {
			super(0);
			this.msg = msg;
		}
		
		@Override
		public UIComponent apply(ColumnDescriptor col) {
			
			// The cell value's EL is placed inside the brackets, so each row looks up its own
			// alignment value.
			String txtEL = String.format("#{msgb.forType['%s'][%s]}","RPReportTemplate",getELValue(col, true));
			 return Component.panel().add(Component.text().ve("value", txtEL, String.class)).build();
		}
	}
	
}
