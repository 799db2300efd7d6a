/*
 * Shows a form of five buttons that all call buttonAction, which tells them apart by component id.
 * Four ids come from AlertType constants and map to a matching Notify call. The Clear All button
 * instead runs a client-side Growl.clearAll() script through JavascriptContext.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.context.effects.JavascriptContext;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

@Test(name="Growl Alerts")
public class GrowlAlerts implements ITestView {

	private static final String CID = "growlAlrts";
	
	@Override
	public UIComponent getView() {
		ComponentRegistry.register(CID, this);
		
		return Component.form().add(Component.panel().hoverHighlightStyle().size(375,110)
			.add(Component.grid().cols(4).width(350).colStyle().width(60).height(40).onCols(0,1,2,3).forAllRows()
				.add(Component.button().id(AlertType.ERROR.toString()).actionListener(EL.get(CID,"buttonAction")).title("Error"))
				.add(Component.button().id(AlertType.WARN.toString()).actionListener(EL.get(CID,"buttonAction")).title("Warn"))
				.add(Component.button().id(AlertType.INFO.toString()).actionListener(EL.get(CID,"buttonAction")).title("Info"))
				.add(Component.button().id(AlertType.SUCCESS.toString()).actionListener(EL.get(CID,"buttonAction")).title("Success"))
				.add(Component.button().id("clearall").actionListener(EL.get(CID,"buttonAction")).title("Clear All"))))
			.build();
	}

	public void buttonAction(ActionEvent e){
		String id = e.getComponent().getId(); 
		// Any id containing clear takes this branch and returns early, so the AlertType lookup
		// below never sees it.
		if(id.indexOf("clear") > -1){
			JavascriptContext.addJavascriptCall(FacesContext.getCurrentInstance(), "Growl.clearAll();");
			return;
		}
		
		// Relies on each remaining id, upper-cased, naming an AlertType constant; any other id
		// makes valueOf throw IllegalArgumentException.
		AlertType type = AlertType.valueOf(id.toUpperCase());
		
		// There is no default branch, so an AlertType constant not listed here produces no alert.
		// INFO uses the general show call with a title, while the others use the per-level
		// shortcuts.
		switch(type){
			case ERROR: Notify.getInstance().error("This is an error message"); break;
			case WARN: Notify.getInstance().warn("This is an warning message"); break;
			case INFO: Notify.getInstance().show(type, "Did you know?", "This is a sample message"); break;
			case SUCCESS: Notify.getInstance().success("This is an success message"); break;
		}
	}


	
	@Override
	public String getDescription() {
		return "Demonstrates a few of the Growl Alert styles and Behaviours.  The API can be accessed via Notify.getInstance()";
	}


}
