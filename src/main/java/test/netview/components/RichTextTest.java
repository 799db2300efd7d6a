/*
 * Shows a rich text editor below a radio group that picks the editor's toolbar mode, both bound
 * through EL to this instance. OPTIONS_FUNC turns every ToolbarMode into a radio item, using the
 * mode's toolbar name as both value and label. A radio choice is partially submitted to
 * setToolbarMode, the editor reads the mode back through getToolbarMode, and the editor's text
 * goes through valueText. The view is built once and cached, and the getters and setters print
 * trace lines.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.function.Functions;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.InputRichEditorBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.ifw.inputrichtext.ToolbarMode;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.VAlignType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

public class RichTextTest implements ITestView {

	private static final String CID = "richTextTestId";
	
	/**
	 * Cached view; getView builds it on the first call and returns the same component on every
	 * later call.
	 */
	private HtmlPanelGroup root;
	private ToolbarMode toolbarMode = ToolbarMode.DEFAULT;
	/**
	 * Starts empty, so the editor opens with no text.
	 */
	private String valueText = "";
	
	private static final ISelectItemFunction<ToolbarMode> OPTIONS_FUNC =
			new ISelectItemFunction<ToolbarMode>() {
		@Override
		public SelectItem apply(ToolbarMode from) {
			return new SelectItem(from.getToolbarName(), from.getToolbarName());
		}
	};
	
	@Override
	public UIComponent getView() {
		System.out.println("getView...");
		
		// Registration and building happen together on the first call only; later calls skip both.
		if (root == null) {
			ComponentRegistry.register(CID, this);
			
			root = (HtmlPanelGroup) Component.panel()
					.size(700, 700)
					.add(Component.form()
							.add(Component.panel()
									.style()
										.floating(FloatType.LEFT)
										.valign(VAlignType.MIDDLE)
										.width(600)
								.end()
								.add(Component.label()
										.value("Toolbar:")
										.style()
											.floating(FloatType.LEFT)
											.padding(Corner.RIGHT, 4)
										.end())
								.add(Component.radioSelect("tbmid")
										.ve("value", EL.get(CID, "toolbarMode"), String.class)
										.partialSubmit(true)
										.addItems(Functions.foreach(Lists.newArrayList(ToolbarMode.values()), OPTIONS_FUNC))))
							.add(Component.panel()
									.styleClass("clearfix"))
							.add(Component.panel()
									.styleClass("inputRichTextContainer")
									.size(650, 550)
									.add(Component.inputRichText("iceInpRchTxt")
											.retain()
											.ve("value", EL.get(CID, "valueText"), String.class)
											.ve("toolbar", EL.get(CID, "toolbarMode"), String.class))))
					.build();
		}
		
		return root;
	}

	public String getToolbarMode() {
		return toolbarMode.getToolbarName();
	}

	/**
	 * Upper-cases the submitted name before valueOf, so a name that differs from its constant only
	 * in case still resolves. Any other name makes valueOf throw IllegalArgumentException, and a
	 * null mode throws NullPointerException.
	 */
	public void setToolbarMode(String mode) {
		this.toolbarMode = ToolbarMode.valueOf(mode.toUpperCase());
	}

	public String getValueText() {
		System.out.println("getValueText....");
		return valueText;
	}

	public void setValueText(String valueText) {
		System.out.println("set value text..." + valueText);
		this.valueText = valueText;
	}
	

	@Override
	public String getDescription() {
		return "A rich text based editor which offers basic text, rich text and HTML based editing with toolbar modes";
	}
}
