/*
 * Renders the deploy OS image options as a titled section around a retained panel that holds one
 * child: either a placeholder text or a form layout for the current FormPresentation. getComponent
 * creates the panel once and refills it on every call. setPresentationSettings swaps the
 * presentation, removes its form title, caps the attributes per column and refills the panel only
 * if the panel already exists.
 */
package com.obviro.netview.app.netrestore.deploy;

import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class DeployGeneralOptions implements ICustomComponent<UIComponent> {
		
	private static final String VIEW_MSG_CAT = "deploy.osImage.options";
	private IMessages msg;
	private String accessor;	
	private HtmlPanelGroup rootPanel;
	private FormPresentation fPrezo;
		
	
	public DeployGeneralOptions(){
		msg = MessageFactory.loadByType("NR_Archive");
	}
	public DeployGeneralOptions(String accessor,FormPresentation presentation){
		this();	
		this.accessor = accessor;
		this.fPrezo = presentation;
	}
	
	public UIComponent getComponent() {
		
		// Make our member holder (lazy & retained)
		if (rootPanel == null) {
			// The panel is created once so that later setPresentationSettings calls refill this
			// same panel rather than building a new one.
			rootPanel = (HtmlPanelGroup) Component.panel().styleClass("clearfix").retain().build();
		}
		
		refreshPresentation();
		
		//Build our container section with the main panel
		return Component.panelSection()
		.heading(msg.get(VIEW_MSG_CAT,"title"))
		.add(rootPanel)
		.build();
		
	}

		
	private void refreshPresentation(){
		
		// Clearing first leaves the panel with exactly one child, whichever branch runs below.
		if (rootPanel != null  && rootPanel.getChildren() != null) { 
			rootPanel.getChildren().clear();
		}
		if(getPresentationSettings() == null){
			rootPanel.getChildren().add(Component.text().value("No Available Options.").build());
		}
		else
		{
			
			// The form's fields bind through EL to the presentationSettings property reached from
			// the accessor expression, so edits are read and written through
			// getPresentationSettings and setPresentationSettings.
			rootPanel.getChildren().add(Component.formLayout(getPresentationSettings(),EL.chain(accessor,"presentationSettings"))
					.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
					.hideHints(true)
					.title(null)
					.highlight(false)
					.build());
				
		}
		

	}
			
	public String getIcon() {
		return "/images/buttons/gear-configure.png";
	}
	public FormPresentation getPresentationSettings() {
		return fPrezo;
	}
	public void setPresentationSettings(FormPresentation settings) {
		this.fPrezo = settings;
		if (fPrezo != null) {
			// disable the title
			fPrezo.setFormTitle(null);
		}
		// This runs even when the new presentation is null, and adjustColumns then does nothing.
		adjustColumns();
		// Before the first getComponent call there is no panel, so the refresh is left to
		// getComponent.
		if(rootPanel != null){
			refreshPresentation();
		}
	}
	private void adjustColumns(){
		
		//if our form is non-null and we have attributes
		if(fPrezo != null && CollectionUtils.isNotEmpty(fPrezo.getElements())){
			//the number of fields we're gonna show.
			int attrCount = fPrezo.getElements().size();
					// With more than five elements, such as 7, the per-column cap is set to 5.
					// With five or fewer, the presentation keeps whatever cap it already had.
					if(attrCount > 5){
						//make two columns for sure, more if we happen to have enough attributes :)
						fPrezo.setMaxAttributesPerColumn(5);					
					}		
			
		}		
	}

}
