/*
 * Drop-in portlet view initialized from an accessor and parameters instead of an entity.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.web.component.util.PARAM;

public interface IDropinPortletNoEntityView {
		
	void initialize(String accessor, PARAM param) throws Exception;
		
}
