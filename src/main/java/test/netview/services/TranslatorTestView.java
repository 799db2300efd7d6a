/*
 * Builds a test page that translates text through the TranslatorService. The page's input field,
 * language combo and output field bind through EL to this object's inputText, targetLang and
 * output, and the Translate button calls onTranslate. getView registers the instance under CID so
 * those expressions have an object to read and write. onTranslate turns the chosen language name
 * back into a LangType, stores the result in output, and reports any failure through Notify.
 */
package test.netview.services;

import com.obviro.common.binder.Factory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.TranslatorService;
import com.obviro.nva.portal.model.LangType;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import test.netview.AbstractTestView;

@Test(name = "Translator Service")
public class TranslatorTestView extends AbstractTestView {
	/**
	 * Shared key: the registration in getView and every EL.get call in this class must use the
	 * same value.
	 */
	private static final String CID = "TranslateSvcTest";
	private String inputText;
	private String targetLang;
	private String output;
	

	@Override
	public UIComponent getView() {
		// Registration happens on each getView call, before the components whose expressions refer
		// to CID are built.
		ComponentRegistry.register(CID, this);
		return 
				Component.panel()
					.size(700, 700)
					.add(Component.form().add(getComponent()))
					.add(Component.panel().styleCSS("width:700px; height:20px;"))
					.add(Component.form()
							.add(getBundleComponent()))
				.build();
	}
	
	@Override
	public UIComponent getComponent() {
		PanelBuilder root = Component.panel();
		
		root.add(
				Component
					.panelSection()
						.heading("Language Translation")
						.add(Component.panel().styleClass("clearfix")
							.add(Component.formLayout().hideHints(true)
								.column().widthPercent(100)
								.addField("Text to Translate",
										Component.inputText("langFromTxt").ve("value", EL.get(CID, "inputText"), String.class)
								)
								.addField("Target Language", Component.comboSelection("targetLang")
										.addItems(getLangItems()).ve("value", EL.get(CID, "targetLang"), String.class)
								)
								.addField(
										Component.text().ve("value", EL.get(CID, "output"), String.class),
										"outputTxtFld", "Output"
								)
								.end()
								.addButton(Component.button(ButtonType.EXECUTE)
									.title("Translate")
									.actionListener(EL.get(CID, "onTranslate"))
								)
							)
						)
		);
				
		return root.build();
	}

	public UIComponent getBundleComponent() {
		return null;
	}
	
	/**
	 * Reads inputText and targetLang as already written by the form's bindings, then replaces
	 * output, which the Output field shows.
	 */
	public void onTranslate(ActionEvent e) {
		try {
			// A null or unknown targetLang makes LangType.valueOf throw, so an empty combo ends in
			// the catch block rather than a call to the service.
			output = Factory.getInstance(TranslatorService.class).translate(LangType.valueOf(targetLang), inputText);
		} catch(Throwable t) {
			// Clears any earlier translation so an old result is not left showing beside the error
			// message.
			output = null;
			Notify.getInstance().error(t.getMessage());
			t.printStackTrace();
		}
		// Prints an empty string in place of null when the translation failed.
		System.out.printf("TRANSLATING: %s To %s, output: %s\n", inputText, targetLang, (output != null ? output : ""));
	}
	
	/**
	 * Each item's value is the enum name(), which onTranslate parses with valueOf, and its label
	 * is toString(); English is never offered.
	 */
	private List<SelectItem> getLangItems() {
		List<SelectItem> items = Lists.newArrayList();
		for(LangType l : LangType.values()) {
			if (l != LangType.English) {
				items.add(new SelectItem(l.name(), l.toString()));
			}
		}
		return items;
	}
	
	public String getInputText() {
		return inputText;
	}

	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public String getTargetLang() {
		return targetLang;
	}

	public void setTargetLang(String targetLang) {
		this.targetLang = targetLang;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

}
