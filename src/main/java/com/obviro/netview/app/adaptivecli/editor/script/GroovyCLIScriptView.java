/*
 * Groovy script editor: the inherited editor with Groovy syntax highlighting and no additions.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.web.component.input.model.SyntaxMode;

/** 
 *  Display Groovy Script Editor Panel
 * */
public class GroovyCLIScriptView extends BaseCLIScriptView {
	
	public GroovyCLIScriptView() {
		super( SyntaxMode.GROOVY );
	}

}
