/*
 * Builds a demo view with a color swatch of 24 preset colors laid out in six columns, plus a text
 * output. Both are bound by EL expressions to the colorHex property of an object that getView
 * places in the application map under CID. The swatch and the text share that value binding, so
 * the text shows whatever colorHex the swatch holds. getView must run before those expressions can
 * resolve CID.
 */
package test.netview.colorpicker;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.util.EL;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

@Test(name="Color Swatch")
public class ColorBoxTest implements ITestView {
	/**
	 * Key for the backing object in the application map. Every EL.get call in getView names it.
	 */
	static final String CID = "ColorBoxController";
	
	@Override
	public String getDescription() {
		return "Color Swatch";
	}

	@Override
	public UIComponent getView() {
		// The application map is shared by all sessions, so each getView call replaces whatever
		// object earlier views were bound to.
		Map<String, Object> appMap = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
		// The bindings below resolve through CID to this shared instance.
		appMap.put(CID, new ColorBoxTest()); // add to application context
		
		return panel()
			.add(form().add(label().value("Set Columns=6")).add(
				colorBox("cb1")
					.value("#000000")
					.color("#4FFF61", "#F3FF5E", "#78FFFF", "#C9FFE4", "#D52BFF", "#C925AB", "#B94F84", "#BFFF75", "#1C14FF", "#49BEE1",
								"#E3B567", "#999BBC", "#FFF32E", "#A1B2C3", "#7B3C8E", "#64B34C", "#3EFBAD", "#3769A2", "#CCCCCC", "#9BAF36",
								"#08AF2B", "#B4FE12", "#EED5EE", "#16F1AA")
					.columns(6)
					.ve("value", EL.get(CID, "colorHex"), String.class)
			)
			.add( panel().add( text().ve("value", EL.get(CID, "colorHex"), String.class) ) ) )
		.build();
	}
	
	/**
	 * Null until a value is written through the value binding.
	 */
	private String colorHex;
	public String getColorHex() {
		return colorHex;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}
	
}
