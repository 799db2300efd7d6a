package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

/**
 * View for editing the script of a given script type.
 *
 * @param <T> script data type
 * @param <A> model bean type
 */
public interface IScriptTypeView<T extends ScriptDTO, A extends ACLIDTO> {
	/**
	 * Initialize the view based on the passed parameters. Not all parameters need to be defined.
	 * @param oid target oid
	 * @param editable whether the input fields are editable
	 * @param acliDTO current model bean
	 * @param data script data (can be null)
	 * @param schemaAttributes map of OIDs to attribute list
	 */
	void initialize(String oid, boolean editable, A acliDTO, T data, Map<String, List<String>> schemaAttributes);
	
	/**
	 * Accessor for current data object
	 */
	T getData();

	/**
	 * Build and return the view
	 */
	UIComponent getComponent();
	
	/**
	 * Refresh model attributes of the current ACLIDTO bean.
	 * @param schemaAttributes map of OIDs to attribute list
	 */
	void refreshSchemaAttributes(Map<String, List<String>> schemaAttributes);
}
