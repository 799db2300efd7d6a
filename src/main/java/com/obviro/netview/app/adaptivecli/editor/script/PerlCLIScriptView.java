/*
 * Perl script editor that adds a 25-pixel spacer above the inherited editor unless only the script
 * is shown. Attributes are inserted as Perl-style variables.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.ui.builder.Component;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.input.model.SyntaxMode;

import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Display Perl CLI script editor panel view
 */
public class PerlCLIScriptView extends BaseCLIScriptView {
	
	private final static String PERL_PREFIX = "$";
	
	public PerlCLIScriptView() {
		super( SyntaxMode.PERL );
	}

	@Override
	public UIComponent getComponent() {

		PanelBuilder editor = Component.panel()
							.add( !scriptOnly,Component.panel().style().height( 25 ).end() )
			.add( super.getComponent() );		
		return editor.build();
	}
	
	/**
	 * Each token gets a "$" prefix and the tokens are joined with no separator, so ["host","port"]
	 * inserts "$host$port".
	 */
	public void addAttributesToScript( boolean isRequired, List<String> tokens ) {
		StringBuilder script = new StringBuilder();
		for (String token : tokens) {
			script.append( PERL_PREFIX + token);
		}
		insertIntoScript(script.toString());			
	}


}
