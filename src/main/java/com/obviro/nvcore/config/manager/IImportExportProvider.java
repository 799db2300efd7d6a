package com.obviro.nvcore.config.manager;

/**
 * A menu executor that offers import and export of the entities it acts on.
 */
public interface IImportExportProvider {

	/** true when the selected entities can be exported */
	boolean isSelectedExportsEnabled();

	/** true when all entities can be exported */
	boolean isAllExportsEnabled();
}
