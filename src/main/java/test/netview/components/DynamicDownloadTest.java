package test.netview.components;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.DynamicResource;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.nvcore.listener.IResourceProvider;
import com.obviro.web.component.builders.core.OutputResourceBuilder;
import com.obviro.web.component.input.model.InputFileData;
import com.obviro.web.component.util.EL;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.faces.component.UIComponent;

@Test(name = "Dynamic Download")
public class DynamicDownloadTest implements ITestView, IResourceProvider
{
	static final String CID = "downloadCntrlTst";
	static final String FILENAME = "outputfile.txt";

	@Override
	public UIComponent getView()
	{
		// The EL bindings below all name CID, so this instance is registered under it before the
		// view is built.
		ComponentRegistry.register(CID, this);

		return Component.panel()
		.styleCSS("margin-top:10px;")
		.add(Component.form()
				.add(
						Component.fileDownload("testDownId")
						.label("Download a Generated Text File")
						.mimeType(OutputResourceBuilder.MimeTypes.TEXT)
						.ve("resource", EL.get(CID, "resource"),InputFileData.class)
						))
						
		.add(Component.form()
				.add(Component.panel()
						.styleCSS("margin-top:10px;")
						.add(Component.buttonGroup()
										
										.addDownloadButton(this,"dynDwnldBtn","Download in Memory Stream")
										)
		))
		.build();
	}

	/**
	 * Each call rewrites the file for FILENAME with fresh text. If writing fails, the error is
	 * printed and sent through Notify, and null is returned.
	 */
	public InputFileData getResource()
	{
		try
		{
			/** With this resource, we're actually generating the file to the local server disk
			 * 	and then downloading from the docroot/session wherever it was saved.  
			 * 	
			 * 	Generally to simply output "IN MEMORY" generated data - use the {@link DynamicResource} + IResourceProvider (see below) <br>
			 * 
			 */
		
			String filePath = InputFileData.pathForFile(FILENAME);
			File file = new File(filePath);

			org.apache.commons.io.FileUtils.writeStringToFile(file, getDynamicText());

			return new InputFileData(file,"WhateverIWant.txt");

		}
		catch (IOException e)
		{
			e.printStackTrace();
			Notify.getInstance().error(e.getMessage());
		}

		return null;
	}
	
	private String getDynamicText(){
		// The Date's toString makes the text differ on every call.
		return "This was generated on: " + new Date() + "...";
	}

	@Override
	public String getDescription()
	{
		return "Button 1: Creates a file on the fly and outputs it to the local webservers disk.  "
		+ "Button 2: Generates on the fly in memory and downloads to client";
	}

	/*
	 * This version outputs on demand and does not write to file on the server.
	 */
	public DynamicResource onResourceRequest(String resourceKey) throws Exception
	{
		// The millisecond timestamp gives each download its own name. resourceKey is not used.
		// getBytes() encodes with the platform's default charset.
		return new DynamicResource("AnyFileName-"+System.currentTimeMillis()+".txt",getDynamicText().getBytes());
	}

}
