/*
 * Builds an editor for a script's error handling: a continue-on-error checkbox bound to the script
 * object, and a card series in which each card edits one error pattern with its regex, error type,
 * line-checking option and line count. The card series grows and shrinks the model list through
 * onAddCardItem and onRemoveCardItem. lineOptionChanged keeps each pattern's noLinesToCheck
 * consistent with the option chosen in its combo. Each card's tool button opens a regex tester
 * popup for that card's pattern; the tester receives this view as its controller, and invokeAction
 * writes an accepted regex back into that pattern. getComponent must run before the handlers,
 * because it creates the popup builder.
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
import com.obviro.nvsi.adaptivecli.model.ACLIErrorPattern;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.composite.ICardInputSeriesListener;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.lang.StringUtils;

public class ScriptErrorConditionView implements IController,
										IActionController<String>,
										ICardInputSeriesListener,
										ICustomComponent<UIComponent>{
	
	private List<ACLIErrorPattern> model;
	/**
	 * The script whose continueOnError flag the checkbox binds to through this accessor's
	 * dataModel property; setDataModel must supply it before rendering.
	 */
	private ScriptDTO dataModel;
	private IMessages msg = MessageFactory.load("localization.acli_messages");
	//provides way of linking back to EL bean that built this view
	private String accessor;
	
	private SimplePopupBuilder pp;
	//boolean display model for popup prompt
	private boolean popupPanelVisible;
	// scoped current pattern for manipulation in popup
	private ACLIErrorPattern currentPattern;
	
	static final String MSG_CAT = "acli.editor.script.error"; 
	  
	ScriptErrorConditionView() {
		
	}

	/**
	 * Create a ScriptErrorConditionView with the specified accessor. 
	 * ScriptErrorConditionView will register itself with {@link ComponentRegistry}
	 * 
	 * @param accessor
	 */
	public ScriptErrorConditionView(String accessor) {
		this();
		this.accessor = accessor;
		ComponentRegistry.register(this.accessor, this);
	}

	/**
	 * @return UIComponent
	 */
	public UIComponent getComponent() {
		
		// Kept in a field so that onTesterLaunch can set its header and body later.
		pp = Component.simplePopup("rxTestPanId")
				.ve("rendered", this, "popupPanelVisible", Boolean.class);
		
		// The option codes in the lineChecking combo (0 disabled, -1 unlimited, 1 specified) are
		// the values that lineOptionChanged and onAddCardItem store.
		return 
		Component.panel()
			.add(pp)
			.add(Component.formLayout()
					.localization(msg, MSG_CAT)
					.section(msg.get(MSG_CAT, "continueOnErrorSection"))
					.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
					.column()
						.addField(Component.checkbox("continueOnError")
								.partialSubmit(true)
								.ve("value", EL.get(accessor, "dataModel.continueOnError"), Boolean.class)
							)
					.end()
				)
			.add(
					Component.cardSeries("errorConditionSeries", this)
							.scrollHeight(300)
							.modelVE(EL.get(getELName(), "model"))
							.addItemText(msg.get(MSG_CAT, "add"))
							.add(Component.panelSection()
									.heading(msg.get(MSG_CAT, "title"))
									.style()
										.width(500)
									.end()
									.items()
										.add(getToolButtons())
									.end()
									.add(Component.formLayout()
												.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
												.localization(msg, MSG_CAT)
												.hideHints(true)
												.highlight(false) //no rollovers
												.column()
												.addField(Component.inputText("errorPattern")
														.required(true)
														.partialSubmit(true)
														.ve("value", EL.get("item", "errorPattern"), String.class)
													)
												.addField(Component.comboSelection("errorType")
														.partialSubmit(true)
														.ve("value", EL.get("item", "errorType"), Integer.class)
														.addItem(Integer.valueOf(0), "Error")
														.addItem(Integer.valueOf(1), "Warning")
														.addItem(Integer.valueOf(2), "Ignore")
												)
												.addField(Component.comboSelection("lineChecking")
														.partialSubmit(true)
														.ve("value", EL.get("item", "lineCheckOption"), Integer.class)
														.onChange(EL.get(accessor, "lineOptionChanged"))
														.addItem(Integer.valueOf(0), "Disabled (Skip error condition)")
														.addItem(Integer.valueOf(-1), "Unlimited")
														.addItem(Integer.valueOf(1), "Specified number of lines")
													)
												.addField(Component.spinner("noLinesToCheck")
														.style()
															.width(20)
														.end()
														.value(Integer.valueOf(1))
														.stepFactor(Integer.valueOf(1))
														.min(Integer.valueOf(1))
														.max(Integer.valueOf(100))
														.partialSubmit(true)
														.ve("value", EL.get("item", "noLinesToCheck"), String.class)
														.ve("rendered", EL.get("item", "lineEntryEnabled"), Boolean.class)
													)	
										    .end()
									)
									.add(Component.panel()
											.styleClass("clearfix")
									)
							)
				)
		.build()
		;
	}

	// invoked by popup submit
	@SuppressWarnings("unchecked")
	public void invokeAction(ACTION action, String regex) {
		// The popup is hidden for every action; only ADD with a non-empty regex replaces the error
		// pattern.
		popupPanelVisible = false;
		if ((action == ACTION.ADD) && (StringUtils.isNotEmpty(regex))) {
			// currentPattern is the card chosen in onTesterLaunch, or the card most recently added
			// by onAddCardItem.
			currentPattern.setErrorPattern(regex);
		}
	}


	public String validateAction(ACTION action, String model) {
		//no validation necessary here
		return null;
		//NB: null == success, anything else is a failure
	}
	
	//regex test tool
	private ButtonGroupBuilder getToolButtons() {
		return Component.buttonGroup()
				.addButton(Component.button()
						.imagePath(RegexTester.getIcon())
						.actionListener(EL.get(accessor, "onTesterLaunch"))
					);
	}
	

	// template button listener for test tool
	public void onTesterLaunch(ActionEvent e) {
		try {
			//acquire button click index 
			UIComponent regExButton = e.getComponent();
			if (regExButton != null) {
				// Any failure in parsing the index throws here and is only printed by the catch
				// below.
				int seriesIndex = getCardSeriesModelIndex(regExButton);
						
				// An index past the end of the list opens nothing.
				if (seriesIndex < model.size()) {
					currentPattern = model.get(seriesIndex);
					pp.header(EL.get(getELName(), "onPopupClose"), 
							null, 
							RegexTester.getPopupTitle());
					//inject error pattern as default pattern
					pp.body(RegexTester.createView(ACTION.ADD, 
							(currentPattern != null) ? currentPattern.getErrorPattern() : null, 
							this, 
							"RCSRegEx")
								.getComponent());
					// The popup is shown on the next render, through isPopupPanelVisible.
					popupPanelVisible = true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs when a card's line-check combo changes, and finds that card from the combo's client id.
	 */
	public void lineOptionChanged(ValueChangeEvent e) {
		if (e.getNewValue() != null) {
			Integer optionVal = (Integer)e.getNewValue();
			UIComponent component = e.getComponent();
			if (component != null) {
				int seriesIndex = getCardSeriesModelIndex(component);
				if (seriesIndex < model.size()) {
					ACLIErrorPattern editItem = model.get(seriesIndex);
					// Example: changing from Unlimited (-1 lines) to Specified sets the count to
					// 1, while an existing count such as 5 is kept. Values other than -1, 0 and 1
					// leave the count as it is.
					switch (optionVal) {
						case -1: editItem.setNoLinesToCheck(-1);
								break;
						case 0: editItem.setNoLinesToCheck(0);
								break;
						case 1: if ((editItem.getNoLinesToCheck() == 0) || (editItem.getNoLinesToCheck() == -1))
									editItem.setNoLinesToCheck(1);
								break;
					}
				}
			}
		}
	}
	
	//acquire correct index from component's event (ValueChangeEvent or ActionEvent)
	private int getCardSeriesModelIndex(UIComponent component) {
		// Example: client id "f:errorConditionSeries:3:lineChecking" with component id
		// "lineChecking" is cut before ":lineChecking" to "f:errorConditionSeries:3", and the part
		// after the last colon gives index 3. If the id is missing, substring throws.
		String fullButtonId = component.getClientId(FacesContext.getCurrentInstance()),
				cardSeriesId =  fullButtonId.substring(0, fullButtonId.indexOf((":" + component.getId()))) ;
		int seriesIndex = Integer.valueOf(cardSeriesId.substring(cardSeriesId.lastIndexOf(":")+1));
		return seriesIndex;
	}

	public void onPopupClose(ActionEvent e) {
		popupPanelVisible = false;
	}
	  
	public boolean isPopupPanelVisible() {
		return popupPanelVisible;
	}
 
	/**
	 * @return the accessor
	 */
	public String getELName() {
		return accessor;
	}

	public List<ACLIErrorPattern> getModel() {
		return model;
	}

	public boolean isValid() {
		//nothing to validate
		return true;
	}

	/*
	 * @see com.obviro.web.component.composite.ICardInputSeriesListener#onAddCardItem(java.lang.String)
	 */
	public void onAddCardItem(String cardInputId) {
		ACLIErrorPattern ep = new ACLIErrorPattern();
		// A new card starts as Unlimited with a count of -1, the same pair lineOptionChanged
		// stores for option -1.
		ep.setLineCheckOption(-1);
		ep.setNoLinesToCheck(-1);
		// The new card also becomes the target of invokeAction until the tester is launched on
		// another card.
		currentPattern = ep;
		model.add(ep);
	}

	/*
	 * @see com.obviro.web.component.composite.ICardInputSeriesListener#onRemoveCardItem(java.lang.String, int)
	 */
	public void onRemoveCardItem(String cardInputId, int index) {
		// Indexes at or past the end are ignored rather than thrown.
		if (model.size() > index)
			model.remove(index);
	}

	public void setModel(List<ACLIErrorPattern> inputSources) {
		// The list is stored as given and then changed in place by the add and remove callbacks.
		this.model = inputSources;
	}

	public ScriptDTO getDataModel() {
		return dataModel;
	}

	public void setDataModel(ScriptDTO dataModel) {
		// Bound by the continue-on-error checkbox through EL, so it must be set before the form
		// renders or submits.
		this.dataModel = dataModel;
	}
	
}
