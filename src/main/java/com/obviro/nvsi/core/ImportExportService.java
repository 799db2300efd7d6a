package com.obviro.nvsi.core;

import com.obviro.nvsi.core.model.ImportExportResult;
import com.obviro.nvsi.core.model.ImportExportType;

import java.util.List;

/**
 * Imports entities of a type from a file and exports them to one.
 */
public interface ImportExportService
{
    /**
     * Imports from the file at url; the type says which entities are read and which formats apply.
     */
    ImportExportResult importFromURL(ImportExportType type, String url);

    /**
     * Exports the entities with the given oids (all of the type when empty); the result holds the
     * URL of the exported file.
     */
    ImportExportResult export(ImportExportType type, List<String> oids);
}
