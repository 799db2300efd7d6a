/*
 * Extends the base script editor with two delimiter drop-downs, one for required and one for
 * optional attributes, stored on the inherited model as AttrDelType values. The form binds each
 * combo through EL to the string getters and setters here, which convert between enum names and
 * the model's enum fields. When attributes are added, addAttributesToScript wraps every token in
 * the delimiter chosen for its kind and passes the joined text to the inherited insertIntoScript.
 */
package com.obviro.netview.app.adaptivecli.editor.script;

import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.adaptivecli.model.AttrDelType;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.obviro.web.component.input.model.SyntaxMode;
import com.obviro.web.component.layout.forms.ColumnStyle;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.model.SelectItem;

/** 
 *  Display Embedded CLI script editor panel view
 *  This View has the features to set attribute delimiters
 * */
public class EmbeddedCLIScriptView extends BaseCLIScriptView {

	public EmbeddedCLIScriptView() {
		super( SyntaxMode.TEXT );
	}
	
	@Override
	public UIComponent getComponent() {
		// A 60-pixel header panel holds the delimiter form above the inherited editor panel. Both
		// combos list every AttrDelType value, keyed by enum name and labelled by its description.
		PanelBuilder editor = Component.panel()
				
				
				.add( Component.panel().style().height( 60 ).end()
								.add( Component.formLayout().id( "embCLIForm" ).hideHints( true )
										.localization(msg, "acli.editor.script.type"  )
										//insert delimiters
										.columnStyle( ColumnStyle.TOP_ALIGNED_LABELS ).column().widthPercent( 55 )								
												.addField( Component.comboSelection( "reqattrDel" ).required( true )
													.ve( "value", getEL( "reqattrDel" ), String.class ).items( AttrDelType.values(), new AttrDelTypeItemFunction() ) )
										.end().column().widthPercent( 40 )
												.addField( Component.comboSelection( "optattrDel" ).required( true )
													.ve( "value", getEL( "optattrDel" ), String.class ).items( AttrDelType.values(), new AttrDelTypeItemFunction() ) )
										.end()
				)).add( super.getComponent() );		
		
		return editor.build();

	}
	
	/**
     * Sets the required attribute delimeter.
     */
    public void setReqattrDel( String value ) {
        // The combo submits the enum name, so valueOf maps it back to the constant; a string that
        // names no constant makes valueOf throw IllegalArgumentException.
        model.setReqAttrDel( AttrDelType.valueOf( value ) );
    }

    /**
     * Gets the required attribute delimiter.
     */
    public String getReqattrDel() {
        // Returns the enum name so the combo can match it against the item keys built by
        // AttrDelTypeItemFunction.
        return model.getReqAttrDel().name();
    }
    
    /**
     * Sets the optional attribute delimeter.
     */
    public void setOptattrDel( String value ) {
        model.setOptAttrDel( AttrDelType.valueOf( value ) );
    }

    /**
     * Gets the optional attribute delimiter.
     */
    public String getOptattrDel() {
        return model.getOptAttrDel().name();
    }      
    
   
    class AttrDelTypeItemFunction implements ISelectItemFunction<AttrDelType> {	
		@Override
		public SelectItem apply( AttrDelType from ) {
					return new SelectItem( from.name(), from.descr() );			
		}
	}
    
    /**
     * Wraps an attribute name in the chosen delimiter
     */    
    class AttrDelTypeInsertFunction implements IFunction<String, String> {
      
		private AttrDelType type;
		
		AttrDelTypeInsertFunction(AttrDelType type) {
			this.type = type;
		}
		
		final public String apply(String from) {
			// Paired delimiters enclose the name, while single-character ones only prefix it: with
			// CURLY_BRACKETS "ip" becomes "{ip}", and with DOLLAR it becomes "$ip".
			switch(type) {
										
				case ANGLE_BRACKETS:
					return "<" + from + ">";
				
				case AT:
					return "@" + from;
							
				case CURLY_BRACKETS:
					return "{" + from + "}";
								
				case DOLLAR:
					return "$" + from;
				
				case PARENTHESIS:
					return "(" + from + ")";
				
				case PERCENT:
					return "%" + from;
				
				case POUND:
					return "#" + from;
						
				case SQUARE_BRACKETS:
					return "[" + from + "]";
						
			}
			return null;				
		}
	}
    
    /**
     * The delimiter depends on isRequired, and tokens are joined with no separator. Required
     * tokens ["a","b"] under ANGLE_BRACKETS are inserted as the single text "<a><b>".
     */
    public void addAttributesToScript( boolean isRequired, List<String> tokens ) {
		StringBuilder script = new StringBuilder();
		AttrDelTypeInsertFunction function = new AttrDelTypeInsertFunction(isRequired ? 
				model.getReqAttrDel() : model.getOptAttrDel());
		for (String token : tokens) {
			script.append(function.apply(token));
		}
		insertIntoScript(script.toString());		
	}		
}
