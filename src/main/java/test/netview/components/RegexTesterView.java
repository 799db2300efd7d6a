/*
 * Places the shared regex tester view inside a headed panel section so it can appear as a test
 * page. getView registers the instance and wraps the output of getComponent in a form, while
 * getComponent alone builds the section without a form.
 */
package test.netview.components;

import com.obviro.netview.common.view.RegexTester;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.component.UIComponent;

import test.netview.AbstractTestView;

@Test(name = "Regex Tester")
public class RegexTesterView extends AbstractTestView {
	final String CID = "regextesterview";

	@Override
	public UIComponent getView() {
		// Registration happens here only, so calling getComponent on its own does not register the
		// instance.
		ComponentRegistry.register(CID, this);

		return Component.panel()
				.add(Component.form()
						.add(getComponent()))
				.build();
	}

	@Override
	public String getDescription() {		
		return "";
	}

	@Override
	public UIComponent getComponent() {
		PanelBuilder root = Component.panel();
		root.add(Component
				.panelSection()
				.heading("Regular Expression Tester")
				.add(Component
						.panel()
						.styleClass("clearfix")
						.add(RegexTester.createView()
								.getComponent()))
				
				);
	
		return root.build();
	}

}
