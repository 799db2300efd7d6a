/*
 * Builds a JSF panel that lists attribute-extraction rules in a paginated table and lets the user
 * add, edit, delete or clear them, with adding and editing done in a popup. The view registers
 * itself under its accessor, so the EL expressions built from that name send button and table
 * events back to tableAction, onAddExtraction, onRemoveExtractions and onPopupClose. getComponent
 * must run before any of those handlers, because it creates the popup builder they fill in. The
 * popup panel is given this view as its action controller, and invokeAction appends newly added
 * items and hides the popup. setAttributes should be called before setModel so that setModel can
 * resolve display names from the entity type.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.common.view.columns.UserColumnFunctions.TableCellButton.CellButton;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.skins.SkinType;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.model.ACLIAttrExtraction;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.definitions.EntityType;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.obviro.web.component.util.FacesUtils;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.collections.CollectionUtils;

public class ScriptAttrExtractionView implements IController,
		ICustomComponent<UIComponent>, 
		IActionController<ACLIAttrExtraction> {
	
	/**
	 * List behind the table; tableAction, onRemoveExtractions and invokeAction change this same
	 * list in place, so setModel must supply it before those run.
	 */
	private List<ACLIAttrExtraction> model;
	private IMessages msg = MessageFactory.load("localization.acli_messages");
	private String accessor;
	private EntityType entityType;
	
	//boolean display model for popup prompt
	private SimplePopupBuilder extractionPopup;
	/**
	 * Drives the popup's rendered attribute through isExtractionPopupVisible; add and edit set it
	 * true, while onPopupClose and invokeAction set it false.
	 */
	private boolean extractionPopupVisible;
	
	/**
	 * Parse algorithm codes stored on each ACLIAttrExtraction; getParseName turns them into the
	 * labels below.
	 */
	static final int PARSE_EXTRACT = 0, PARSE_MATCH = 1;
	
	static final String PARSE_EXTRACT_NAME = "Extract";
	static final String PARSE_MATCH_NAME = "Match";
	
	static final String MSG_CAT = "acli.editor.script.extract";
	
	ScriptAttrExtractionView() {
		
	}

	/**
	 * Create a ScriptAttrExtractionView with the specified accessor. 
	 * ScriptAttrExtractionView will register itself with {@link ComponentRegistry}
	 * 
	 * @param accessor - EL name under which this view is registered and referenced
	 */
	public ScriptAttrExtractionView(String accessor) {
		this();
		this.accessor = accessor;
		// Registration lets every EL.get(accessor, ...) expression built below resolve to this
		// instance.
		ComponentRegistry.register(this.accessor, this);
	}
	
 

	public UIComponent getComponent() {
		// The popup builder is kept in a field because tableAction and onAddExtraction later set
		// its header and body; each call here replaces it.
		extractionPopup = Component.simplePopup("extractionPopupId")
				.ve("rendered", this, "extractionPopupVisible", Boolean.class);
		
		return
		Component.panel()
			.add(extractionPopup)
			.add(Component.panelSection()
					.heading(msg.get(MSG_CAT, "title")) 
					.items()
						.add(getButtons())
					.end()
					.add(Component.panel()
							.add(buildExtractionsTable())
						)
				)
		.build();
	}
	
	
	//template table
	private BeanTableBuilder buildExtractionsTable() {
		// tableAction uses the posted rowIndex directly as a model index, and sorting is off so
		// the rows stay in the model's order.
		return Component.table()
				.bean("modelsTable")
				.style(SkinType.DEFAULT)
				.paginated(13)
				.sort(false)
				.column("attributeDisplayName", msg.get(MSG_CAT, "attributeName"))
				.column("parseAlgorithmName", msg.get(MSG_CAT, "parseAlgorithm"))
				.column("parseRegEx", msg.get(MSG_CAT, "parseRegEx"))
				.column("attributeName", MessageFactory.get("tablecolumn.action"),
						UserColumnFunctions.cellButtons(EL.get(accessor, "tableAction"), 
								CellButton.EDIT, 
								CellButton.DELETE), 50)
				.model(model);
	}
	 
	
	//button group offers add and delete functions
	private ButtonGroupBuilder getButtons() {
		return Component.buttonGroup()
				.addButton(Component.button()
						.image(ButtonImageType.PLUS)
						.title(msg.get(MSG_CAT, "add"))
						.actionListener(EL.get(accessor, "onAddExtraction"))
						.ve("disabled", this, "addDisabled", Boolean.class)
				)
				.addButton(Component.button()
						.image(ButtonImageType.MINUS)
						.title(msg.get(MSG_CAT, "remove"))
						.actionListener(EL.get(accessor, "onRemoveExtractions"))
						.ve("disabled", this, "removeAllDisabled", Boolean.class)
				);
	} 
	  
	//table handler for ACLIExtractrion model
	public void tableAction(ActionEvent e) {
		try {
			// A missing or unknown actionId, or a non-numeric rowIndex, throws here and is
			// reported by the outer catch.
			CellButton buttonClicked = CellButton.valueOf(FacesUtils.getRequestParameter("actionId"));
			int rowIndex = Integer.parseInt(FacesUtils.getRequestParameter("rowIndex"));
			switch(buttonClicked) {
				case EDIT:
					 
					extractionPopup.header(EL.get(this.getELName(), "onPopupClose"), 
							null, 
							msg.get(MSG_CAT, "editTitle"));
					// Edit passes the list element itself, so changes made in the panel apply
					// directly to the model, and invokeAction does not add it again for UPDATE.
					extractionPopup.body(ExtractionAddPanel.createView(ACTION.UPDATE, entityType, model.get(rowIndex), this)
							.getComponent());
					extractionPopupVisible = true;
					break;
				case DELETE:
					try {
						// An out-of-range index throws and is reported by the inner catch; the
						// null check only covers a null element stored in the list.
						ACLIAttrExtraction entityObj = model.remove(rowIndex);
						if (entityObj == null) Notify.getInstance().error("Unable to delete item due to internal model error. Please try again.");
						
					} catch (Exception ex) {
						Notify.getInstance().error(ex.getMessage());
					}
					break;
			
			}
 		} catch(Exception ex) {
 			Notify.getInstance().error(ex.getMessage());
 			ex.printStackTrace();
 		}
	}
	  
	//opens the popup to add a new ACLIAttrExtraction to the model
	@SuppressWarnings("unchecked")
	public void onAddExtraction(ActionEvent e) {
		try {
			ACLIAttrExtraction newExtraction = new ACLIAttrExtraction();
			
			//by default, use first attr/oinstance as values
			BeanObject bObject = (BeanObject) entityType.getAttributesAsList().get(0); 
			// The first attribute of the entity type is the default; an empty attribute list makes
			// get(0) throw, which the catch reports.
			newExtraction.setAttributeName(bObject.getValue("RCDSI-AttributeDefinition_AttrName"));
			//"Extract" by default
			newExtraction.setParseAlgorithm(PARSE_EXTRACT);
			
			extractionPopup.header(EL.get(this.getELName(), "onPopupClose"), 
					null,
					msg.get(MSG_CAT, "addTitle"));
			
			extractionPopup.body(ExtractionAddPanel.createView(ACTION.ADD, entityType, newExtraction, this)
					.getComponent());
			// The popup appears on the next render, through isExtractionPopupVisible.
			extractionPopupVisible = true;
		} catch(Exception ex) {
			Notify.getInstance().error(ex.getMessage());
			ex.printStackTrace();
		}
	}
	  
	//removes all ACLIAttrExtractions from the model (clears the table)
	public void onRemoveExtractions(ActionEvent e) {
		// Clears the shared list in place, so anything holding the list passed to setModel sees it
		// emptied.
		model.clear();
	}
	
	public void onPopupClose(ActionEvent e) {
		extractionPopupVisible = false;
	}
	
	public boolean isExtractionPopupVisible() {
		return extractionPopupVisible;
	}

	public boolean isAddDisabled() {
		// Add is disabled only when an entity type is set and has no attributes; when no entity
		// type is set the button stays enabled.
		if (
				(entityType != null) 
				&& (CollectionUtils.isEmpty(entityType.getAttributesAsList()))
			)
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}

	public boolean isRemoveAllDisabled() {
		// True for a null or empty model, which disables the remove-all button.
		if (CollectionUtils.isEmpty(model))
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}

	  
	
	/**
	 * @return the accessor
	 */
	public String getELName() {
		return accessor;
	}

	public List<ACLIAttrExtraction> getModel() {
		return model;
	}

	public boolean isValid() {
		return true;
	}

	public void setModel(List<ACLIAttrExtraction> model) {
		try {
			// Names are filled in only when the list is non-empty and the entity type is already
			// set. Each item is looked up by its attribute name, and items with no matching
			// attribute keep their current display fields. If an exception occurs, it is printed
			// and this.model is left unchanged, because the assignment comes after the loop.
			if (
					(CollectionUtils.isNotEmpty(model))
					&& (this.entityType != null)
				) {
				BeanObject modelAttr;
				for (ACLIAttrExtraction item: model) {
					modelAttr = (BeanObject)entityType.getAttributes().get(item.getAttributeName());
					if (modelAttr != null) {
						item.setAttributeDisplayName(modelAttr.getValue("RCDSI-AttributeDefinition_Label"));
						item.setParseAlgorithmName(getParseName(item.getParseAlgorithm()));
					}
				}
			}
			this.model = model;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setAttributes(EntityType entityType) {
		this.entityType = entityType;
	}
	 
	public void invokeAction(ACTION action, ACLIAttrExtraction item) {
		// Only ADD appends; for UPDATE the edited element is already in the list.
		if (action == ACTION.ADD) {
			model.add(item);
		}
		//in the case of an edit, the model item itself was passed to the popup and is already updated
		
		extractionPopupVisible = false;
	}

	
	/**
	 * Always returns null, which callers read as success.
	 */
	public String validateAction(ACTION action, ACLIAttrExtraction item) {
		return null;
		//NB: null == success, anything else is a failure
	}
	
	/**
	 * For example, 0 gives "Extract", 1 gives "Match", and any other code, such as 2, gives an
	 * empty string.
	 */
	static String getParseName(int parseAlgorithm) {
		if (parseAlgorithm == PARSE_EXTRACT) return PARSE_EXTRACT_NAME;
		else if (parseAlgorithm == PARSE_MATCH) return PARSE_MATCH_NAME;
		else return "";
	}
}
