package com.obviro.netview.app.dap.view;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;
import com.obviro.web.component.builders.core.PanelBuilder;

/**
 * Interface for controlling DAP instance edit views. All DAP edit views must
 * implement this interface to handle ad-hoc save/cancel actions per DAP type.
 * 
 */
public interface IDAPTypeView<T extends IDAPParams> {

	/**
	 * Initialize the view with appropriate model
	 */
	void initialize(String accessor, boolean isNew, T modelP);

	/**
	 * Returns the current model
	 */
	T getData();

	/**
	 * Returns the panel representing the edit view/form
	 */
	PanelBuilder getPanel();
}
