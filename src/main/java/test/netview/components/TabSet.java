/*
 * Builds a tab set with four tabs: a single-image upload with a preview, a multi-file upload
 * queue, two links that highlight the one last clicked, and radio and text inputs in editable and
 * read-only pairs. getView registers this instance as tabDemo, which is the name used both through
 * CID and in the literal EL strings. fileAction keeps the URL of the first queued upload for
 * getImage to feed to the preview. Link clicks set selectedText, and the two style-class getters
 * derive the highlight from it.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.input.events.FileActionEvent;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.style.domain.ClearType;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

@Test(name = "TabSet Panel")
public class TabSet implements ITestView {
	static final String CID = "tabDemo";

	/**
	 * Passed alongside the radio testing tab in the tabset's add call; nothing changes it from
	 * true.
	 */
	boolean isTest = true;
	String url;
	/**
	 * Index of the last clicked link, 0 or 1. It starts at 0, so Link 1 shows as selected before
	 * any click.
	 */
	int selectedText;

	@Override
	public String getDescription() {
		return "A basic TabSet Panel demo";
	}

	@Override
	public UIComponent getView() {
		ComponentRegistry.register(CID, this);
		PanelBuilder pb = Component.panel().size(600, 500);
		pb.add(Component.form().add(

				Component.tabset().tabsTop().add(Component.tab().label("Upload Single Test").add(Component.panel().add(Component.fileUpload("iftest").autoStart(true)
						.multipleFiles(false).buttonLabel("Select an Image").fileTypes(InputFileUpload.FileTypes.IMAGES).actionListener("#{tabDemo.fileAction}")).add(
						Component.panel().style().clear(ClearType.BOTH).margin(new int[] { 15, 10 }).floating(FloatType.LEFT).end().add(
								Component.image().ve("value", "#{tabDemo.image}", String.class).style().size(40, 40).end()))))

				.add(Component.tab().label("Multi File Queue").add(Component.fileUpload("iftest1").multipleFiles(true).actionListener("#{tabDemo.fileActionMulti}")))
				
				.add(Component.tab().label("Text Testing").add(getTabTextContent()))
				
				.add(isTest, Component.tab().label("Testing Radios").add(getAdhocTesting()))
				
				));
		return pb.build();
	}

	/**
	 * Only a non-empty queue updates url, which takes the first entry, so an event with an empty
	 * queue keeps the previous image.
	 */
	public void fileAction(FileActionEvent e) {
		System.out.println("fileAction = " + e.getType() + "," + e.getCurrentQueue().size());
		if (e.getCurrentQueue().size() > 0) {
			url = e.getCurrentQueue().get(0).getURL();
		}
	}

	public void fileActionMulti(FileActionEvent e) {
		System.out.println("fileActionMulti = " + e.getType() + "," + e.getCurrentQueue().size());
	}

	/**
	 * Falls back to a placeholder image until the first upload sets url, so the preview binding
	 * never receives null.
	 */
	public String getImage() {
		if (url == null) {
			return "/images/clear.gif";
		} else {
			return url;
		}
	}

	private UIComponent getTabTextContent() {
		PanelBuilder pb = Component.panel().styleCSS("width:300px;");
		pb.add(Component.label().value("Selection:"));
		pb.add(Component.link().action(EL.get(CID, "onLinkOne")).add(Component.text().id("link1Text").value("Link 1").ve("styleClass", EL.get(CID, "link1StyleClass"), String.class)));
		pb.add(Component.text().value("|"));
		pb.add(Component.link().action(EL.get(CID, "onLinkTwo")).add(Component.text().id("link2Text").value("Link 2").ve("styleClass", EL.get(CID, "link2StyleClass"), String.class)));
		
		return pb.build();
	}

	public void onLinkOne(ActionEvent e) {
		selectedText = 0;
	}

	public void onLinkTwo(ActionEvent e) {
		selectedText = 1;
	}

	public String getLink1StyleClass() {
		return getLinkStyleClass(0);
	}

	public String getLink2StyleClass() {
		return getLinkStyleClass(1);
	}

	/**
	 * With selectedText at 1, index 0 yields "titleLink" and index 1 yields "titleLink selected".
	 */
	private String getLinkStyleClass(int idx) {
		if (selectedText == idx) {
			return "titleLink selected";
		} else {
			return "titleLink";
		}
	}


	
	/**
	 * The second radio group and the second text input are read-only, each placed next to an
	 * editable twin; each label targets its input through forComponent.
	 */
	private UIComponent getAdhocTesting() {
		return Component
				.panel()
				.add(Component.radioSelect("test").addItems("enabled1", "enabled2"))
				.add(Component.radioSelect("test1").addItems("disabled1", "disabled2").readonly(true))
				.add(Component.label().forComponent("test2").value("Enabled: "))
				.add(Component.inputText("test2"))
				.add(Component.label().forComponent("test3").value("Disabled: "))
				.add(Component.inputText("test3").readonly(true))
				.build();
	}
	
}
