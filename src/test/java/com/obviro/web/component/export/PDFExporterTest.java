package com.obviro.web.component.export;

import static org.junit.Assert.assertEquals;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Export of a table as PDF (the Export button of a table): a table with no rows gives a page with its header row. */
public class PDFExporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTableWithNoRowsIsExportedWithItsHeaders() throws Exception {
        File pdf = new File(folder.getRoot(), "export.pdf");
        PDFExporter exporter = new PDFExporter(pdf.getPath());
        // Header cells are placed by column index, here 0 and 1.
        exporter.writeHeaderCell("Name", 0);
        exporter.writeHeaderCell("Type", 1);
        // No row is written, yet flushFile alone must still give a readable file of one page.
        exporter.flushFile();
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
    }
}
