/*
 * Builds a color picker demo. The picker's value and readonly state are bound through
 * ComponentRegistry, under CID, to this instance's colorHex and readonly properties. A text output
 * echoes colorHex. A checkbox bound to the same readonly property submits partially, so ticking it
 * updates readonly, and the picker's readonly binding then reads the new value.
 */
package test.netview.colorpicker;

import static com.obviro.netview.ui.builder.Component.*;

import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;

@Test(name="Color Picker")
public class ColorPickerTest implements ITestView {
	static final String CID = "ColorPickerController";
	
	@Override
	public String getDescription() {
		return "Color Picker";
	}

	@Override
	public UIComponent getView() {
		// Registers this instance under CID, the name that every EL.get in the view uses to reach
		// colorHex and readonly.
		ComponentRegistry.register(CID, this);
		return panel()
			.add(form()
				.add( label().value("Pick a Color") )
				.add( colorPicker("cp1")
						.ve("value", EL.get(CID, "colorHex"), String.class)
						// Wire up Boolean 'readonly'
						.ve("readonly", EL.get(CID, "readonly"), Boolean.class)
					)
				.add( panel().add( text().ve("value", EL.get(CID, "colorHex"), String.class) ) )
				// 'readonly' checkbox
				.add( panel().add( label().value("Set readonly: ") ).add( 
							checkbox("ckb").ve("value", EL.get(CID, "readonly"), Boolean.class)
								.partialSubmit(true)
							) )
			).build();
	}

	/**
	 * Initial color that the picker and the text output show before anything is written back.
	 */
	private String colorHex = "#FFFF00";
	public String getColorHex() {
		return colorHex;
	}

	public void setColorHex(String colorHex) {
		this.colorHex = colorHex;
	}

	// allow setting ColorPicker readonly
	private boolean readonly;

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
}
