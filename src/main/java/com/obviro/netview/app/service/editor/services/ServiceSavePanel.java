/*
 * Shows the outcome of a failed save inside one panel and passes the user's answer back to the
 * ServiceTree it was built with. getComponent creates the root panel with a loading indicator; it
 * must run before any display method, because they all replace root's children. displayWarning and
 * displayDraftChoice rebuild the content from an NVSError. Their buttons call onConfirm,
 * onYesAction or onCancelAction, which map to proceedWithConfirmedSave, retrySaveInDraft or
 * cancelFailedSave on the tree. Confirm and draft retry switch back to the progress view first.
 */
package com.obviro.netview.app.service.editor.services;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.transport.error.NVSError;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

/**
 * Yields popup messages to the user when there are errors while saving.
 */
public class ServiceSavePanel implements ICustomComponent<UIComponent>  {

	/**
	 * Key under which this panel registers itself in ComponentRegistry; the EL action bindings on
	 * the buttons name the same key.
	 */
	private static final String CID = "ServiceSavePanel";
	
	/**
	 * Set only by getComponent; the display methods would fail with a null root if called before
	 * it.
	 */
	HtmlPanelGroup root;
	ServiceTree tree;
	IMessages msg;
	
	static final String MSGCAT = "service.editor";
	static final String MSGCAT_CONFIRM = "services.popup.input.confirm";
	
	public ServiceSavePanel(ServiceTree t) {
		tree = t;
		msg = MessageFactory.load("localization.services_messages");
	}
	
	@Override
	public UIComponent getComponent() {
		root = (HtmlPanelGroup)Component.panel().add(getProgressUI()).build();
		return root;
	}

	/**
	 * Text before the first colon becomes the heading and the rest goes into a read-only text
	 * area. For "Save failed: node X" the heading is "Save failed:" and the area holds " node X".
	 * User type 1 gets a red heading and only a Close button. Any other type gets a black
	 * localized warning heading plus Yes and Cancel buttons.
	 */
	public void displayWarning(NVSError error){
		// Registers before building the buttons so their EL bindings on CID resolve to this
		// instance.
		ComponentRegistry.register(CID, this);
		PanelBuilder errorPanel = Component.panel()
				.styleCSS("max-width:800px;");
				
		
		// With no colon, the whole message goes into an editable text area and no heading is
		// shown.
		if(error.getMessage().indexOf(":") > -1){
			if(error.getUserType() == 1 ){
				errorPanel.add(Component.text().h4()
						.color(WebColor.RED)
					.value(error.getMessage().substring(0,error.getMessage().indexOf(":")+1)));
			}else { 
				errorPanel.add(Component.text().h4()
						.color(WebColor.BLACK)
					.value(msg.get(MSGCAT_CONFIRM, "warningmsg")));}
			// The +1 skips the colon itself, so the remaining text keeps any leading space.
			String rawString = error.getMessage().substring(error.getMessage().indexOf(":")+1);
				errorPanel.add(Component.textarea()
					.styleCSS("width:580px;height:100px;background-color:white; color:black;font-size:1em;").readonly(true)
					.value(rawString));
		}else{
			errorPanel.add(Component.textarea().styleCSS("width:580px;height:100px;").value(error.getMessage()));
		}
		PanelBuilder main;
		// The same test picks the heading colour above; a non-1 user type can confirm the save,
		// while type 1 can only close.
		if(error.getUserType() != 1 ){
		 main = Component.panel()
			.add(errorPanel)
			.add(Component.text().h5()
					.value(msg.get(MSGCAT_CONFIRM, "warning")))
			.add(Component.buttonGroup()
					.addButton(Component.button(ButtonType.APPLY)
						.title(msg.get(MSGCAT_CONFIRM, "yes"))
						.id("sspyesId1")
						.actionListener(EL.get(CID, "onConfirm")))
					.addButton(Component.button(ButtonType.CANCEL)
						.id("sspCancId1")
						.actionListener(EL.get(CID, "onCancelAction"))));
		}
		else{
			 main = Component.panel()
					.add(errorPanel)
					.add(Component.buttonGroup()
							.addButton(Component.button(ButtonType.CLOSE)
								.id("sspCancId2")
								.actionListener(EL.get(CID, "onCancelAction"))));
		}
		
		// Replaces whatever root held, such as the loading indicator or an earlier message.
		root.getChildren().clear();
		root.getChildren().add(main.build());
	}
	
	/**
	 * Splits the message at the first colon as displayWarning does, but always uses a red heading.
	 * It then asks whether to save as draft; Yes calls onYesAction and Cancel calls
	 * onCancelAction.
	 */
	public void displayDraftChoice(NVSError error){
		ComponentRegistry.register(CID, this);
		PanelBuilder errorPanel = Component.panel()
			.styleCSS("max-width:800px;");
		
		if(error.getMessage().indexOf(":") > -1){
			errorPanel.add(Component.text().h4()
					.color(WebColor.RED)
				.value(error.getMessage().substring(0,error.getMessage().indexOf(":")+1)));
			String rawString = error.getMessage().substring(error.getMessage().indexOf(":")+1);
			errorPanel.add(Component.textarea()
				.styleCSS("width:580px;height:100px;background-color:white; color:black;font-size:1em;").readonly(true)
				.value(rawString));
		}else{
			errorPanel.add(Component.textarea().styleCSS("width:580px;height:100px;").value(error.getMessage()));
		}
			
		PanelBuilder main = Component.panel()
					.add(errorPanel)
					.add(Component.text().h5()
						.value(msg.get(MSGCAT_CONFIRM, "messageDraft")))
					.add(Component.buttonGroup()
						.addButton(Component.button(ButtonType.APPLY)
							.title(msg.get(MSGCAT_CONFIRM, "yes"))
							.id("sspyesId")
							.actionListener(EL.get(CID, "onYesAction")))
						.addButton(Component.button(ButtonType.CANCEL)
							.id("sspCancId")
							.actionListener(EL.get(CID, "onCancelAction"))));
		
		root.getChildren().clear();
		root.getChildren().add(main.build());
	}
	
	/**
	 * Swaps in the loading view before asking the tree to retry the save as a draft.
	 */
	public void onYesAction(ActionEvent evt){
		displayProgress();
		tree.retrySaveInDraft();
	}
	
	public void onConfirm(ActionEvent evt){
		displayProgress();
		tree.proceedWithConfirmedSave();
		
	}
	
	/**
	 * Leaves root as it is and only tells the tree to drop the failed save.
	 */
	public void onCancelAction(ActionEvent evt){
		tree.cancelFailedSave();
	}
	
	public void displayProgress() {
		root.getChildren().clear();
		root.getChildren().add(getProgressUI());	
	}
	
	/**
	 * Returns the progress UI component.
	 * @return a loading panel component
	 */
	private UIComponent getProgressUI() {
		// Loading panel labelled with message 13 of the service.editor category.
		return Component.panel()
			.loadingPanel(msg.get(MSGCAT, 13))
			.build();
	}
}
