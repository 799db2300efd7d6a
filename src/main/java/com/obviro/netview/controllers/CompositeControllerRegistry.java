/*
 * Keeps composite input components by id and returns the EL path that reaches each one through
 * this controller's EL name. For example, register("x", c) returns
 * "compContrllrz.controllers['x']". The map is created on the first registration, and registering
 * the same id again replaces the earlier component.
 */
package com.obviro.netview.controllers;

import com.obviro.nvcore.el.IController;
import com.obviro.web.component.composite.UIInputComposite;
import com.google.common.collect.Maps;

import java.util.Map;

public class CompositeControllerRegistry implements IController {

	public static final String COMP_CONTROLLER_ID = "compContrllrz";
	Map<String, UIInputComposite<?, ?>> controllers;
	
	public String register(String id, UIInputComposite<?, ?> input) {
		if ( controllers == null ) {
			controllers = Maps.newHashMap();
		}
		controllers.put(id, input);
		return getELName(id);
	}
	
	public Map<String, UIInputComposite<?, ?>> getControllers() {
		return controllers;
	}

	public void setControllers(Map<String, UIInputComposite<?, ?>> controllers) {
		this.controllers = controllers;
	}

	public String getELName(String id) {
		return String.format("%s.%s['%s']", getELName(), "controllers", id) ;
	}
	
	@Override
	public String getELName() {
		return COMP_CONTROLLER_ID;
	}	
}
