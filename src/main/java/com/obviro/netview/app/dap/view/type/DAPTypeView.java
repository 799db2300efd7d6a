package com.obviro.netview.app.dap.view.type;

import com.obviro.netview.app.dap.view.IDAPTypeEditView;
import com.obviro.netview.app.dap.view.IDAPViewController;
import com.obviro.nvsi.inventory.dap.model.type.AbstractDAPParams;

/**
 * Handles panel editing operations for multi-panel views that use a stack, requires the view controller 
 * @param <T>
 */
public abstract class DAPTypeView<T extends AbstractDAPParams> extends BaseTypeView<T> implements IDAPTypeEditView<T> {
	/**
	 * Set only by the four-argument initialize; subclasses use it to show their stacked panels.
	 */
	IDAPViewController viewController;
	/**
	 * Subclasses set this to ask that their panel be closed.
	 */
	boolean viewClosed;
	
	/**
	 * Initializes this view, with the DAP type being worked, the view controller and whether is add or edit  
	 */	
	@Override
	public abstract void initialize(String accessor, IDAPViewController stackController, boolean isNew, T dapModelDTO);
}
