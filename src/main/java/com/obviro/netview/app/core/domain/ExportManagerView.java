/*
 * Drives a popup that exports a table source to PDF, Excel or CSV in the background and then
 * serves the file for download. createPopup builds the view, which registers itself under CID so
 * the EL bindings in getComponent resolve to this instance. onGenerate picks a file name and
 * output handler from the chosen type and sets exporting, then submits the view to
 * NVThreadService. renderView writes headers and rows into the handler and flips exporting and
 * generated, which switches the buttons. onResourceRequest streams the written file back under the
 * user-facing name.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVThreadService;
import com.obviro.netview.service.async.IAsyncView;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.popup.IPopupContext;
import com.obviro.netview.ui.component.popup.panels.GenericPopup;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.DynamicResource;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.config.popup.IPopupPanel;
import com.obviro.nvcore.listener.IResourceProvider;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.export.IDataExportSource;
import com.obviro.web.component.export.PDFExporter;
import com.obviro.web.component.input.ButtonImageType;
import com.obviro.web.component.util.EL;
import com.icesoft.faces.component.dataexporter.CSVOutputHandler;
import com.icesoft.faces.component.dataexporter.ExcelOutputHandler;
import com.icesoft.faces.component.dataexporter.OutputTypeHandler;
import com.icesoft.faces.util.CoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.io.IOUtils;

public class ExportManagerView  implements ICustomComponent<UIComponent>, IPopupContext, IAsyncView<Boolean>, IResourceProvider  {

	private final Log LOG = LogFactory.getLog( ExportManagerView.class );
	
	/**
	 * Message category for every label and title in this popup.
	 */
	final static String MSG_CAT = "manager.export";
	/**
	 * Key the constructor registers this view under; every EL.get(CID, ...) expression in the UI
	 * refers to it.
	 */
	final static String CID = "exportMgrViewCtrl";

	public static enum Type {
		PDF, EXCEL, CSV
	}
	
	IPopupPanel<?,?> popup;
	IDataExportSource<Object> exportController;
	IMessages msg;
	/**
	 * Defaults to PDF, so generating without touching the radio select produces a PDF.
	 */
	Type type = Type.PDF;	
	/**
	 * Drives which button is shown: Generate while false, Download once renderView sets it.
	 */
	boolean generated;
	/**
	 * True from onGenerate until renderView finishes; disables Generate and shows the status text
	 * meanwhile.
	 */
	boolean exporting;
	/**
	 * Holds the handler created by onGenerate; renderView writes into it and onResourceRequest
	 * reads its file.
	 */
	OutputTypeHandler handler;
	String fileNamePrefix;
	String filename;	
		
	private ExportManagerView(IDataExportSource<?> exportController, String fileNamePrefix) {
		this.exportController = (IDataExportSource<Object>) exportController;
		msg = MessageFactory.loadAppBundle();
		this.fileNamePrefix = fileNamePrefix;		
		// Registering here makes the EL bindings in getComponent resolve to this instance.
		ComponentRegistry.register(CID, this);
	}
	
	public static <T> GenericPopup createPopup(IDataExportSource<T> exportController, String fileNamePrefix) {
		return new GenericPopup(MessageFactory.get(MSG_CAT, "title"), null, new ExportManagerView(exportController, fileNamePrefix));
	}	

	/**
	 * The radio item values match the Type constant names, which lets setType convert them with
	 * Type.valueOf.
	 */
	@Override
	public UIComponent getComponent() {
		return Component
				.panel()
				.size(500,-1)
				.add(Component					
						.formLayout()
						.section(msg.get(MSG_CAT, "type"))
						.hideHints(true)
						.column()
						.addField(Component.radioSelect("expRadType")
								.addItem("PDF", "PDF")
								.addItem("EXCEL", "Excel")
								.addItem("CSV", "CSV")															
								.ve("value", EL.get(CID, "type"), String.class).partialSubmit(true))
						.end()
				)
				.add(
					Component.buttonGroup()					
							.addButton(
								Component.button()
								.imageButton(ButtonImageType.GEAR, msg.get(MSG_CAT, "generate"), true, EL.get(CID, "onGenerate"))
								.partialSubmit(true)
								.ve("disabled", EL.get(CID, "exporting"), Boolean.class)
								.ve("rendered", EL.not(CID, "generated"), Boolean.class)
							)
							.addButton(
								Component.button().downloadButton(this,  "exportMgrVwDwn", msg.get(MSG_CAT, "download"))
								.immediate(true)
								.partialSubmit(true)
								.toggleStateOnSubmit(false)
								.ve("rendered", EL.get(CID, "generated"), Boolean.class)
							)							
							.addCloseButton(EL.get(CID, "onClose"))							
							.addStatusComponent(EL.get(CID, "exporting"), msg.get(MSG_CAT, "exporting"))
				)
				.build();
	}
	
	/**
	 * A null value is ignored and keeps the previous type; any name other than PDF, EXCEL or CSV
	 * makes valueOf throw.
	 */
	public void setType(String type) {
		if(type != null) 
			this.type = Type.valueOf(type);
	}
	
	public String getType() {
		return type.toString();
	}
	
	public boolean isExporting() {
		return exporting;
	}
	
	
	public boolean isGenerated() {
		return generated;
	}
	
	/**
	 * Choosing the type fixes both names: with prefix hosts and PDF selected, filename becomes
	 * hosts_<millis>.pdf, while the file on disk is export/export_<millis>.pdf. The two take
	 * separate timestamps, so the numbers can differ; only filename reaches the user.
	 */
	public void onGenerate(ActionEvent e) {
		exporting = true;
		FacesContext fc = FacesContext.getCurrentInstance();
		if(type == Type.PDF) {	
			filename = fileNamePrefix+"_" + new Date().getTime() + ".pdf";
			handler = new PDFExporter(getOutputPath(fc) + ".pdf", exportController);
		}
		else if(type == Type.CSV){			
			filename = fileNamePrefix+"_" + new Date().getTime() + ".csv";
			handler = new CSVOutputHandler(getOutputPath(fc) + ".csv");
		} else {
			filename = fileNamePrefix+"_" + new Date().getTime() + ".xls";
			handler = new ExcelOutputHandler(getOutputPath(fc) + ".xls", fc, exportController.getExportDocumentTitle());
		}
			
		// The file is written in renderView, not here.
		NVThreadService.asyncSubmit(this, true) ;
	}
	
	public void onDownload(ActionEvent e) {
			
	}
	
	
	public void onClose(ActionEvent e) {
		popup.close();		
	}
	
	
	@Override
	public void setPopupReference(IPopupPanel<?,?> popup) {
		this.popup  = popup;
	}

	@Override
	public void onAsyncExecute(Boolean notUsed){
		// short pause before the view is rendered
		try {
			// Pauses 400 ms before the rows are written.
			Thread.sleep(400);
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void renderView(Boolean notUsed){
		try {			
			// Only visible, non-computed columns are written, and colIndex counts only those. With
			// A visible, B hidden, C computed and D visible, A goes to index 0 and D to index 1,
			// with no gaps.
			List<ColumnDescriptor> columns = exportController.getExportColumns();
			int colIndex = 0;
			for(ColumnDescriptor c : columns) {
				if(c.isVisible()) {
					if(!c.isComputed()) {						
						handler.writeHeaderCell(exportController.getExportHeaderName(c), colIndex);			   
						colIndex++;
					}
				}
			}
								
			int rowIndex = 0;
			List<Object> rows = exportController.getExportModel();
			for(Object o : rows) {
				colIndex = 0;				
				for(ColumnDescriptor c :  columns) {
					if(c.isVisible()) {
						if(!c.isComputed()) {							
							Comparable<?> val = exportController.getExportValue(c.getAttrName(), o);
							if(val == null)
								val = "";	// print in any case
							handler.writeCell(val, colIndex, rowIndex);								
							colIndex++;
						}
					}
				}
				rowIndex++;
			}	
			handler.flushFile();			
		} catch(Exception e) {
			// Failures are logged and swallowed, so the flags below still change and the UI leaves
			// the exporting state.
			LOG.error("renderToHandler()", e);
		}
		exporting = false;
		generated = true;
	}
	

	/**
	 * Creates the export directory under the web application's real path if it is missing, and
	 * returns a timestamped path without extension for onGenerate to complete.
	 */
	private String getOutputPath(FacesContext fc) {
		String path = CoreUtils.getRealPath(fc, "/export");
		File exportDir = new File(path);
		if(!exportDir.exists())
			exportDir.mkdirs();
		
		String pathWithoutExt = path + "/export_" + new Date().getTime();
		return pathWithoutExt;
	}	
	
	/**
	 * Throws before anything has been generated; otherwise reads the whole file into memory and
	 * pairs it with filename.
	 */
	public DynamicResource onResourceRequest(String resourceKey) throws Exception {
		if(handler == null || handler.getFile() == null)
			throw new Exception("File was not found or has been deleted.");
		
		try (FileInputStream in = new FileInputStream(handler.getFile())) {
			return new DynamicResource(filename, IOUtils.toByteArray(in));
		}
	}
	
}
