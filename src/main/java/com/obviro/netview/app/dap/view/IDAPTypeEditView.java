package com.obviro.netview.app.dap.view;

import com.obviro.redcell.interfaces.dap.dto.IDAPParams;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.Map;

/**
 * Interface for controlling DAP instance edit views. All DAP edit views must
 * implement this interface to handle ad-hoc save/cancel actions per DAP type.
 * 
 */
public interface IDAPTypeEditView<T extends IDAPParams> {

	/**
	 * Initialize the view with appropriate model
	 */
	void initialize(String accessor, IDAPViewController stackController, boolean isNew, T modelP);

	/**
	 * Maps stacked panel ids to the panels shown for them, so a controller can switch to one by id
	 * through showPanel.
	 */
	Map<String, PanelBuilder> getEditPanels();
	
	boolean isViewClosed();
}
