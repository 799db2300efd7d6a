/*
 * Builds a tabbed page of code editors. Six are filled from sample files under the webapp's
 * /test/editor/ folder, five of them with a language syntax mode, and a seventh tab holds an
 * insert test. The editor on that tab is kept in the editor field, so the Insert Text button's
 * onInsert handler can put a token at its cursor. fetchFile reads each sample during getView; on
 * any failure it shows an error notification and returns placeholder text instead.
 */
package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.input.InputEditor;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.util.CoreUtils;

import java.io.File;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.io.FileUtils;

@Test(name = "Editor - Text/File")
public class FileEditorTest implements ITestView
{
	static final String CID = "tfEditorTest";

	/**
	 * Reassigned on every getView call, so onInsert acts on the editor from the most recently
	 * built view.
	 */
	InputEditor editor;

	@Override
	public UIComponent getView()
	{
		ComponentRegistry.register(CID, this);
		
		// Just to reference for insertion API test
		editor = (InputEditor)Component.inputEditor().size(675, 200).value("").build();
		
		return Component.panel().styleCSS("margin-top:10px;")
				.add(Component.form().add(Component.panel().add(Component.tabset()
						.add(Component.tab().label("CLI/Text")	// For each tab, we load a file from resources
							.add(Component.inputEditor().size(675, 200).value(fetchFile("configfile.txt"))))
						.add(Component.tab().label("XML")
							.add(Component.inputEditor().size(675, 200)
							.langSyntax(SyntaxMode.XML).value(fetchFile("samplexml.txt"))))
						.add(Component.tab().label("JAVA")
							.add(Component.inputEditor().size(675, 200)
							.langSyntax(SyntaxMode.JAVA).value(fetchFile("javafile.txt"))))
						.add(Component.tab().label("C")
						.add(Component.inputEditor().size(675, 200)
							.langSyntax(SyntaxMode.C).value(fetchFile("cfile.txt"))))
						.add(Component.tab().label("PERL")
						.add(Component.inputEditor().size(675, 200)
						.langSyntax(SyntaxMode.PERL).value(fetchFile("perltest.txt"))))
						.add(Component.tab().label("DIFF")
						.add(Component.inputEditor().size(675, 200)
						.langSyntax(SyntaxMode.DIFF).value(fetchFile("diff.txt"))))
						.add(Component.tab().label("INSERT TEST")
						.add(Component.panel().add(editor)
							.add(Component.buttonGroup().addButton(Component.button().imageButton(
							ButtonImageType.PLUS, "Insert Text", false, EL.get(CID, "onInsert")))) 
							)
					))
					.add(Component.buttonGroup().addSaveButton(EL.get(CID, "onSave")))
				)).build();
	}

	public void onInsert(ActionEvent e)
	{
		editor.insertAtCursor("<<TOKEN>>");
	}

	public void onSave(ActionEvent e)
	{
	}

	public String fetchFile(String file)
	{
		try
		{
			// The name is resolved to a filesystem path under /test/editor/ in the webapp and read
			// with commons-io, using the platform default charset.
			return FileUtils
					.readFileToString(new File(CoreUtils.getRealPath(FacesContext.getCurrentInstance(), "/test/editor/" + file)));
		}
		catch (Throwable t)
		{
			// Throwable is caught, so any failure while resolving or reading still leaves the
			// editor with a value.
			Notify.getInstance().error("Error loading sample data: " + t.getMessage());
		}

		// Placeholder text that becomes the editor's content when loading failed.
		return "Error loading document: " + file;
	}

	@Override
	public String getDescription()
	{
		return "Demonstrates a simple Text/Config File based Editor";
	}
}
