/*
 * Holds the state shared by script type views: initialize stores the accessor, the new flag, the
 * ACLI model, the script model and the attribute label map, which subclasses then read while
 * building their UI. getData exposes the script model, and getModelEL builds expressions that
 * reach it through this view's "data" property.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.adaptivecli.model.ScriptDTO;
import com.obviro.web.component.util.EL;

import java.util.List;
import java.util.Map;

public class AScriptTypeView {
	boolean isNew = false;
	String			accessor;
	IMessages		msg	= MessageFactory.load("localization.acli_messages");
	ScriptDTO		model;
	ACLIDTO			acliModel;
	Map<String, List<String>> attrLblMap;
	static final String MSG_CAT_BASE = "acli.editor.script";
	static final String	MSG_CAT	= MSG_CAT_BASE + ".type";

	public void initialize(String accessor, boolean isNew, ACLIDTO acliModel, ScriptDTO model, Map<String, List<String>> attrLblMap) {
		this.accessor = accessor;
		this.isNew = isNew;
		this.acliModel = acliModel;
		this.model = model;
		this.attrLblMap = attrLblMap;

	}

	public ScriptDTO getData() {
		return model;
	}


	String getModelEL(String prop) {
		// For accessor "bean" and prop "scriptText" this yields "#{bean.data.scriptText}", which
		// by JSF bean naming resolves through getData().
		return String.format("#{%s.%s.%s}", accessor, "data", prop);
	}

	String getEL(String prop) {
		return EL.get(accessor, prop);
	}


}
