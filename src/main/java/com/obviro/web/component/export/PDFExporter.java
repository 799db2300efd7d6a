/*
 * Writes exported table data to a PDF file with iText, as an output handler for the data exporter.
 * The constructor opens a letter-size document on the target file: portrait for name-value pairs,
 * landscape for a grid. writeHeaderCell collects header texts. Cell (0,0) triggers createPDF,
 * which writes an optional title and date and starts the table. Later cells fill the table row by
 * row, newTablePage moves to a fresh page, and flushFile adds the last table and closes the
 * document. Headers must all be written before cell (0,0), since newTable reads them at that
 * point.
 */
package com.obviro.web.component.export;

import com.obviro.web.component.util.FileUtils;
import com.obviro.web.component.util.LocaleUtil;
import com.google.common.collect.Lists;
import com.icesoft.faces.component.dataexporter.OutputTypeHandler;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

public class PDFExporter extends OutputTypeHandler {
	/**
	 * Header texts in call order; when non-empty, their count sets the number of table columns.
	 */
	List<String> headers;
	/**
	 * Used as the column count only when no headers were collected, so it must be set before cell
	 * (0,0) in that case.
	 */
	int columnCount;
	Document document;
	public static final Font MAIN_FONT = new Font(Font.TIMES_ROMAN, 11);
	public static final Font HEADER_FONT = new Font(Font.TIMES_ROMAN, 11, Font.BOLD);
	public static final Font TITLE_FONT = new Font(Font.TIMES_ROMAN, 14, Font.BOLD);
	public static final Font NVP_FONT = new Font(Font.TIMES_ROMAN, 14);
	public static final Font NVP_HEADER_FONT = new Font(Font.TIMES_ROMAN, 14, Font.BOLD);
	/**
	 * Table currently being filled; null until createPDF or newTable runs.
	 */
	PdfPTable pdfTable;
	IDataExportSource<?> exportHandler;
	/**
	 * Name-value-pair layout: portrait page, borderless cells, and a bold first column.
	 */
	boolean asNVP;

	public PDFExporter() {
		// The default path comes from FileUtils with ".pdf" appended.
		this(FileUtils.getPathWithoutExtension() + ".pdf");
	}

	public PDFExporter(String filePath) {
		this(filePath, null);
	}

	public PDFExporter(String filePath, IDataExportSource<?> exportHandler) {
		this(filePath, exportHandler, false);
	}

	public PDFExporter(String filePath, IDataExportSource<?> exportHandler, boolean asNVP) {
		super(filePath);
		this.asNVP = asNVP;
		this.exportHandler = exportHandler;
		headers = Lists.newArrayList();
		try {
			document = asNVP ? new Document(PageSize.LETTER) : new Document(PageSize.LETTER.rotate());
			// The writer must be attached before open so that everything added to the document
			// reaches the file.
			PdfWriter.getInstance(document, new FileOutputStream(super.getFile()));
			// mimeType is inherited from OutputTypeHandler and tells the exporter what kind of
			// file it produced.
			mimeType = "application/pdf";
			document.open();

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void flushFile() {
		try {
			// This adds the last table built since createPDF or newTablePage. If no cell was ever
			// written, the title and header-only table are built here first.
			if (pdfTable == null) {
				createPDF();
			}
			document.add(pdfTable);
			document.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public void closeFile() {
		document.close();
	}

	public void newTablePage() {
		try {
			// The current table is added before the page break, so its cells stay on the current
			// page; createPDF must already have run, or pdfTable is null.
			document.add(pdfTable);
			document.newPage();
			newTable();

		} catch (DocumentException e) {
			e.printStackTrace();
		}

	}

	public void newTable() {
		// Three headers give a three-column table, and the table wraps to a new row after every
		// three cells; with no headers, columnCount is used instead.
		pdfTable = new PdfPTable(headers != null && !headers.isEmpty() ? headers.size() : columnCount);
		pdfTable.setWidthPercentage(100f);
		if (headers != null) {
			// The headers form the first row of every new table, so each page created by
			// newTablePage repeats them.
			for (String header : headers)
				pdfTable.addCell(new Paragraph(header, HEADER_FONT));
		}

	}

	public void createPDF() {
		if (exportHandler != null) {
			Paragraph title = new Paragraph();
			title.setAlignment(Element.ALIGN_CENTER);
			title.add(new Paragraph(exportHandler.getExportDocumentTitle(), TITLE_FONT));
			// The export date is formatted through LocaleUtil, below the title.
			title.add(new Paragraph(LocaleUtil.formatDate(new Date()), MAIN_FONT));
			title.setSpacingAfter(15f);
			try {
				document.add(title);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		newTable();
	}

	public void writeCell(Object output, int col, int row) {
		// The title and first table are built only once, so callers must begin writing at column
		// 0, row 0.
		if (col == 0 && row == 0) {
			createPDF();
		}
		if (asNVP) {
			PdfPCell cell = null;
			// In name-value mode, column 0 holds the name and gets the bold font.
			if (col == 0) {
				cell = new PdfPCell(new Paragraph(String.valueOf(output), NVP_HEADER_FONT));
			} else {
				cell = new PdfPCell(new Paragraph(String.valueOf(output), NVP_FONT));
			}
			cell.setBorder(PdfPCell.NO_BORDER);
			pdfTable.addCell(cell);
		} else
			pdfTable.addCell(new Paragraph(String.valueOf(output), MAIN_FONT));

	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void writeHeaderCell(String text, int col) {
		// The col argument does not affect placement; headers keep the order in which they were
		// written.
		headers.add(text);

	}

}
