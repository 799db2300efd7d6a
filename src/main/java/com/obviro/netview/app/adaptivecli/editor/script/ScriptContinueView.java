/*
 * Builds a scrollable card series in which each card edits one continue pattern: the regex, the
 * answer, a send-newline flag and a maximum occurrence count, all bound through the series' "item"
 * variable. The card series calls onAddCardItem and onRemoveCardItem, which grow and shrink the
 * model list in place. Each card's tool button calls onTesterLaunch, which works out the card's
 * index from the button's client id, remembers that pattern in currentPattern and opens a regex
 * tester popup. The tester receives this view as its action controller, and invokeAction writes an
 * accepted regex into currentPattern. getComponent must run first, because it creates the popup
 * builder.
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
import com.obviro.nvsi.adaptivecli.model.ACLIContinuePattern;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.composite.ICardInputSeriesListener;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class ScriptContinueView implements IController,
										IActionController<String>,
										ICardInputSeriesListener,
										ICustomComponent<UIComponent>{
	
	/**
	 * Patterns shown by the card series; setModel must supply the list before cards are added or
	 * removed.
	 */
	private List<ACLIContinuePattern> model;
	private IMessages msg = MessageFactory.load("localization.acli_messages");
	//provides way of linking back to EL bean that built this view
	private String accessor;
	
	/**
	 * Created in getComponent and filled by onTesterLaunch each time the tester opens.
	 */
	private SimplePopupBuilder pp;
	//boolean display model for popup prompt
	private boolean popupPanelVisible;
	// inline model for continue from popup
	private ACLIContinuePattern currentPattern;
	
	static final String MSG_CAT = "acli.editor.script.continue"; 
	  
	ScriptContinueView() {
		
	}

	/**
	 * Create a ScriptContinueView with the specified accessor. 
	 * ScriptContinueView will register itself with {@link ComponentRegistry}
	 * 
	 * @param accessor
	 */
	public ScriptContinueView(String accessor) {
		this();
		this.accessor = accessor;
		// Registration lets the EL expressions for the model, the tester button and the popup
		// close resolve to this instance.
		ComponentRegistry.register(this.accessor, this);
	}

	/**
	 * @return UIComponent
	 */
	public UIComponent getComponent() {
		
		pp = Component.simplePopup("rxContinueTestPanId")
				.ve("rendered", this, "popupPanelVisible", Boolean.class);
		
		return 
		Component.panel()
				.add(pp)
				.add(
						Component.cardSeries("continueSeries", this)
							.scrollHeight(400)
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
												.column()
													.addField(Component.inputText("continuePattern")
															.partialSubmit(true)
															.required(true)
															.ve("value", EL.get("item", "continuePattern"), String.class)
														)
													.addField(Component.inputText("answer")
															.partialSubmit(true)
															.ve("value", EL.get("item", "answer"), String.class)
														)
													.addField(Component.checkbox("sendNewLine")
															.partialSubmit(true) 
															.ve("value", EL.get("item", "sendNewLine"), Boolean.class)
														)
													.addField(Component.inputText("maxOccurs")
															.partialSubmit(true) 
															.ve("value", EL.get("item", "maxOccurs"), Integer.class)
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
		// The popup is hidden for every action; the pattern is only overwritten for ADD with a
		// non-empty regex, so a null or empty result keeps the old one.
		popupPanelVisible = false;
		if ((action == ACTION.ADD) && (StringUtils.isNotEmpty(regex))) {
			// currentPattern is the card chosen in onTesterLaunch, or the card most recently added
			// by onAddCardItem.
			currentPattern.setContinuePattern(regex);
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
				// Example: client id "f:continueSeries:2:b" with component id "b" gives
				// cardSeriesId "f:continueSeries:2". If ":b" is not found, indexOf returns -1 and
				// substring throws, which the catch below handles.
				String fullButtonId = regExButton.getClientId(FacesContext.getCurrentInstance()),
						cardSeriesId =  fullButtonId.substring(0, fullButtonId.indexOf((":" + regExButton.getId()))) ;
				// The text after the last colon is the card's row index, here 2; non-numeric text
				// throws NumberFormatException.
				int seriesIndex = Integer.valueOf(cardSeriesId.substring(cardSeriesId.lastIndexOf(":")+1));
				// An index past the end of the list does nothing, so no popup opens.
				if (seriesIndex < model.size()) {
					currentPattern = model.get(seriesIndex);
					
					pp.header(EL.get(getELName(), "onPopupClose"), 
							null, 
							RegexTester.getPopupTitle());
					//inject continue pattern as default pattern
					pp.body(RegexTester.createView(ACTION.ADD, 
							(currentPattern != null) ? currentPattern.getContinuePattern() : null, 
							this, 
							"RCSRegEx")
								.getComponent());
					// The popup is shown on the next render, through isPopupPanelVisible.
					popupPanelVisible = true;
				}
			}
		} catch (Exception e1) {
			// Failures are only printed; the popup stays hidden.
			e1.printStackTrace();
		}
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

	public List<ACLIContinuePattern> getModel() {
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
		ACLIContinuePattern cp = new ACLIContinuePattern();
		// The new card also becomes the target of invokeAction until the tester is launched on
		// another card.
		currentPattern = cp;
		
		model.add(cp);
	}

	/*
	 * @see com.obviro.web.component.composite.ICardInputSeriesListener#onRemoveCardItem(java.lang.String, int)
	 */
	public void onRemoveCardItem(String cardInputId, int index) {
		// Indexes at or past the end are ignored rather than thrown.
		if (model.size() > index)
			model.remove(index);
	}

	public void setModel(List<ACLIContinuePattern> inputSources) {
		// The list is stored as given and then changed in place by the add and remove callbacks.
		this.model = inputSources;
	}

	 
}
