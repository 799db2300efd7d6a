/*
 * Builds a demo form with an iPhone-style password input limited to 20 characters, a Confirm
 * button, and a text that echoes the entered value. The input and the echo both bind through EL to
 * the password property of this instance, so after a submit the echo shows the value that was
 * stored.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.IPasswordBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

@Test(name = "iPassword")
public class IPasswordTest implements ITestView {
	static final String CID = "IPasswordController";
	String password = "mypassword";

	public IPasswordTest() {
	}

	@Override
	public String getDescription() {
		return "iPhone-style Password Field";
	}

	@Override
	public UIComponent getView() {
		// Registers this instance under CID so that the EL bindings built below resolve to its
		// password getter and setter.
		ComponentRegistry.register(CID, this);

		return Component
				.panel()
				.add(Component
						.form()
						.add(Component.label().value("Max Length = 20"))
						.add(Component.iPassword("ipwd").maxLength(20).ve("value", EL.get(CID, "password"), String.class))
						.add(Component.button().title("Confirm").styleCSS("height: 23px; width: 60px"))
						.add(Component.panel().add(Component.label().value("Your password is: ")).add(Component.text().ve("value", EL.get(CID, "password"), String.class))))
				.build();
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
