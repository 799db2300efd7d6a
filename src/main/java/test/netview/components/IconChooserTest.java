/*
 * Shows an icon chooser offering six named icons, next to a label and a text that echo the chosen
 * name. The chooser and the echo both bind to the value property of this instance, which getView
 * registers under CID, so picking an icon stores its name for the echo to display. Icon image
 * paths are built by prefixing file names with the BP folder.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

@Test(name = "Icon Chooser")
public class IconChooserTest implements ITestView {
	final String CID = "iconChooseCntrl";
	final String BP = "/images/discovery/";
	/**
	 * Starts as "Failed", the name of the first icon added in getView.
	 */
	String value = "Failed";
	
	@Override
	public UIComponent getView() {
		ComponentRegistry.register(CID, this);
		
		return Component
				.panel()
				.size(400,400)
				.add(Component
						.form()
						.add(Component.panel().style().floating(FloatType.LEFT).end().add(Component
									.iconChooser("myChsr")
									.addIcon("Failed", wrap("failed.png"))
									.addIcon("Info", wrap("info.png"))
									.addIcon("Lock-Green", wrap("lock-check-green.png"))
									.addIcon("Lock-Red", wrap("lock-check-red.png"))
									.addIcon("Target", wrap("target.png"))
									.addIcon("Gear", wrap("gear.png"))
									.ve("value", EL.get(CID, "value"), String.class)))
						.add(Component.panel().styleCSS("float:left; width:200px; margin-left:10px;")
									.add(Component.label().value("Value: "))
									.add(Component.text().ve("value", EL.get(CID, "value"), String.class)))
				)
				.build();
	}
	
	/**
	 * Joins BP and the file name with no separator, so "info.png" becomes
	 * "/images/discovery/info.png"; BP therefore has to end in a slash.
	 */
	String wrap(String icon) {
		return BP.concat(icon);
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getDescription() {
		return "";
	}
}
