/*
 * Declares one callback that takes a map of selected attributes to refresh schema attributes.
 */
package com.obviro.netview.app.adaptivecli.editor;

import java.util.Map;

public interface IACLIEditorController {
	void refreshSchemaAttributes(Map<String, String> selectedAttributes);
}
