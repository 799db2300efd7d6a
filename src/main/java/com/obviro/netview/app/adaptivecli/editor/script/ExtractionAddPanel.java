/*
 * Popup form for adding or editing one attribute extraction rule. The user picks a schema
 * attribute, a parse algorithm and a regular expression, and each is bound through EL directly
 * onto the ACLIAttrExtraction entry held by the panel. createView registers the instance under its
 * controller name before initialize stores the action, entity type, entry and callback, so EL
 * lookups resolve to this object. A tool button opens a nested regex tester popup, which reports
 * back through invokeAction. Apply and Cancel then pass the entry to the caller's controller, with
 * the original action or with CANCEL.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.common.view.RegexTester;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.editor.IActionController;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.model.ACLIAttrExtraction;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.definitions.EntityType;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

public class ExtractionAddPanel implements ICustomComponent< UIComponent >, IController, IActionController< String > {

	/**
	 * Registry name under which EL expressions reach this instance; every binding in the form is
	 * built from getELName, which returns it.
	 */
	final static String CONTROLLER = "valueExtractionAddPanel";
	final static String MSG_CAT = "acli.editor.script.extract";
	
	private IMessages msg;
	private PanelBuilder rootPanel;
	private ACTION action;
	private IActionController<ACLIAttrExtraction> actionController;
	private SimplePopupBuilder pp;
	private EntityType entityType;
	private ACLIAttrExtraction extractionEntry;
	/**
	 * Drives the rendered flag of the regex tester popup. onTesterLaunch sets it, and onPopupClose
	 * or invokeAction clears it.
	 */
	private boolean regexPanelVisible;

	public static ExtractionAddPanel createView(ACTION action, EntityType entityType, 
			ACLIAttrExtraction extractionEntry, IActionController<ACLIAttrExtraction> actionController) {
		// Registration happens before initialize, so the registry already holds this instance when
		// the form is later built and bound.
		ExtractionAddPanel view = ComponentRegistry.register(CONTROLLER, new ExtractionAddPanel());
		view.initialize(action, entityType, extractionEntry, actionController);
		return view;
	}

	private void initialize( ACTION action, EntityType entityType, ACLIAttrExtraction extractionEntry, 
			IActionController<ACLIAttrExtraction> actionController) {
		// If loading the message bundle throws, the remaining fields stay null and the stack trace
		// is only printed.
		try {
			msg = MessageFactory.load( "localization.acli_messages");
			this.actionController = actionController;
			this.action = action;
			this.entityType = entityType;
			this.extractionEntry = extractionEntry;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public UIComponent getComponent() {

		// The builder is created once and cached; later calls only build the component tree again
		// from the same builder.
		if( rootPanel == null ) {
			try {
				//popup panel for regex settings
				pp = Component.simplePopup("rxAttrExtractTestPanId").ve("rendered", this, "regexPanelVisible", Boolean.class);	
		
				// The first combo lists the entity type's attributes. Parse algorithm 0 means
				// Extract and 1 means Match, which are the same codes onTesterLaunch maps to the
				// tester's algorithms.
				rootPanel = Component.panel()
					.add( pp )
					.add( Component.panelSection()
							.heading( msg.get( MSG_CAT, "popupSectionTitle" ) )
							.style().width( 500 ).end()
							.items()
							.add( getToolButtons() )
							.end()
							.add( Component.formLayout()
									.columnStyle( ColumnStyle.INLINE_LABELS_LEFT )
									.localization( msg, MSG_CAT  )
									.hideHints( true )
									.column()
										.addField( Component.comboSelection( "attributeName" ).required( true )
												.ve( "value", EL.get( getELName(), "attributeName" ), String.class )
												.items( entityType.getAttributesAsList(), new AttributeSelectItemFunction() ) 
										)
										.addField( Component.comboSelection("parseAlgorithm")
												.ve("value", EL.get( getELName(), "parseAlgorithm" ), Integer.class)
												.addItem(0, "Extract")
												.addItem(1, "Match")
										)
										.addField( Component.inputText("parseRegEx")
												.ve("value", EL.get( getELName(), "parseRegEx" ), String.class )
										)										
									.end()
							)
							.add( Component.panel().styleClass("clearfix"))
					)
					;
				rootPanel.add( getButtonPanel());
			} catch (Throwable e) {
				e.printStackTrace();
				// Any failure during building, including an Error, is shown as an error label in
				// place of the form. This fallback panel is cached like a normal one.
				rootPanel = Component.panel().add( Component.label().error().value( e.getMessage() ) );
			}
		}
		return rootPanel.build();
	}
		
	private ButtonGroupBuilder getToolButtons() {
		return Component.buttonGroup()
				.addButton( Component.button()
						.imagePath( RegexTester.getIcon() )
						.actionListener( EL.get( getELName(), "onTesterLaunch" )));		
	}	
	
	private UIComponent getButtonPanel() {
		return Component.panel()
						.style().margin( Corner.LEFT, 5 ).margin( Corner.RIGHT, 5 ).margin( Corner.TOP, 10 ).margin( Corner.BOTTOM, 0 ).end()
						.add( Component.buttonGroup()
										.addButton( ButtonType.APPLY, getAttributeEL( "applySettings" ) )
										.end()
										.addButton( ButtonType.CANCEL, getAttributeEL( "cancelSettings" ))
										.end() )
						.build();	
	}	
	
	public String getELName() {
		return CONTROLLER;
	}
	
	public String getAttributeEL( String attribute ) {
		return EL.get( getELName(), attribute );
	}	
	
	public String getAttributeELNot( String operationName) {
		return EL.not( getELName(), operationName ); 
	}

	public boolean isRegexPanelVisible() {
		return regexPanelVisible;
	}

	public String getAttributeName() {
		return extractionEntry.getAttributeName();
	}

	public void setAttributeName(String attributeName) {
		this.extractionEntry.setAttributeName(attributeName);
	}

	public Integer getParseAlgorithm() {
		return extractionEntry.getParseAlgorithm();
	}

	public void setParseAlgorithm(Integer parseAlgorithm) {
		this.extractionEntry.setParseAlgorithm(parseAlgorithm);
	}
	
	public String getParseRegEx() {
		return extractionEntry.getParseRegEx();
	}

	public void setParseRegEx(String parseRegEx) {
		this.extractionEntry.setParseRegEx(parseRegEx);
	}
	
	public void onTesterLaunch( ActionEvent e ) {
		try {
			UIComponent regExButton = e.getComponent();
			if( regExButton != null ) {
				// Header and body are replaced on every launch, so the tester starts from the
				// entry's current regex. Passing this panel as controller lets the tester's result
				// come back through invokeAction. A parse algorithm of 0 opens the tester in
				// Extraction mode, and any other value opens it in PartialMatch mode.
				pp.header( EL.get( getELName(), "onPopupClose" ), null, RegexTester.getPopupTitle() );
				pp.body( RegexTester.createView( ACTION.ADD, extractionEntry.getParseRegEx(), ExtractionAddPanel.this, "RCSRegEx", 
						getParseAlgorithm() == 0 ? RegexTester.RegexParseAlgorithm.Extraction : RegexTester.RegexParseAlgorithm.PartialMatch ).getComponent() );
	    		// The flag is set only after header and body are in place; if either step throws,
	    		// the popup stays hidden.
	    		regexPanelVisible = true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}	
	
	public void onPopupClose( ActionEvent e ) {
		regexPanelVisible = false;
	}
	
	public void applySettings( ActionEvent e ) {
		// The attribute bean is looked up by the selected name. When it is found, its label
		// becomes the entry's display name; otherwise the display name is left unchanged.
		BeanObject modelAttr = (BeanObject) entityType.getAttributes().get( getAttributeName() );
		if( modelAttr != null ) {
			extractionEntry.setAttributeDisplayName( modelAttr.getValue("RCDSI-AttributeDefinition_Label"));
		}
		// The numeric algorithm code is translated to its name through ScriptAttrExtractionView.
		extractionEntry.setParseAlgorithmName( ScriptAttrExtractionView.getParseName( getParseAlgorithm() ) );
		// The caller receives the same action this panel was created with, together with the
		// edited entry.
		actionController.invokeAction( action, extractionEntry );		
	}
	
	public void cancelSettings( ActionEvent e ) {
		// Edits already written into the entry through the bindings are not undone here; the
		// caller gets that same entry with CANCEL.
		actionController.invokeAction( ACTION.CANCEL, extractionEntry );
	}	
	
	/**
	 *  Select Items for Attribute Extraction Dropdown
	 */
	class AttributeSelectItemFunction implements ISelectItemFunction<BeanObject> {	
		@Override
		public SelectItem apply( BeanObject from ) {
			// The attribute's name is the item value stored in the entry, and its label is the
			// text the drop-down shows.
			String attrName = from.getValue( "RCDSI-AttributeDefinition_AttrName" );
			String label	= from.getValue( "RCDSI-AttributeDefinition_Label" );
			return new SelectItem( attrName, label );						
		}
	}
	
	@Override
	public void invokeAction( ACTION action, String regex ) {
		// Callback from the regex tester: only ADD copies the tested regex into the entry, and any
		// other action discards it. In both cases the tester popup is hidden.
		if( action == ACTION.ADD ) {
			extractionEntry.setParseRegEx(regex);
		}
		regexPanelVisible = false;
	}

	@Override
	public String validateAction( ACTION action, String model ) {
		return null;
	}
	
}
