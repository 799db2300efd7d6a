/*
 * UI component that holds two file URLs and a diff URL for a file-comparison view. Its renderer
 * type is set to its own component type string. file1 and file2 come from a locally set value, or
 * else from a value expression of the same name, and they survive saveState and restoreState.
 * diffURL is kept only on the instance.
 */
package com.obviro.web.component.diff;

import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;

public class FileDiff
extends UIComponentBase  {
	public static final String COMPONENT_TYPE = "com.obviro.faces.FileDiff";
	
	public static final String COMPONENT_FAMILY = "javax.faces.FileDiff";
	
	String file1;
	String file1contents;
	String file2;
	String file2contents;
	String diffURL;
	
	/**
	 * Any renderer for this component has to be registered under the COMPONENT_TYPE string.
	 */
	public FileDiff() {
		setRendererType(COMPONENT_TYPE);
	}
	public String getFile1() {
		// A locally set value takes priority over the "file1" expression. With neither present,
		// the getter returns "" rather than null.
		if(file1 != null){
			return file1;
		}
		ValueExpression ve = getValueExpression("file1"); //$NON-NLS-1$
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) :""; //$NON-NLS-1$
	}
	public void setFile1(String file) {		
		this.file1 = file;
	}
	
	
	public String getFile2() {
		if(file2 != null){
			return file2;
		}
		ValueExpression ve = getValueExpression("file2"); //$NON-NLS-1$
		return ve != null ? (String) ve.getValue(getFacesContext().getELContext()) :""; //$NON-NLS-1$
	}
	public void setFile2(String file) {
		this.file2 = file;
	}
	
	@Override
	public String getFamily(){
		return COMPONENT_FAMILY;
		
	}

	@Override
	public Object saveState(FacesContext facesContext) {       
       // The slot layout is 0 for superclass state, 1 for file1 and 2 for file2. restoreState
       // reads the same indexes, so the two methods have to change together.
       Object values[] = new Object[3];  
       values[0] = super.saveState(facesContext);  
       values[1] = file1;
       values[2] = file2;
       return (values);  
    }

	@Override
	public void restoreState(FacesContext facesContext, Object state) {
		Object values[] = (Object[]) state;  
		super.restoreState(facesContext, values[0]);  
	    file1 = (String) values[1];  
	    file2 = (String) values[2];
	}
	
	/**
	 * diffURL is not written by saveState, so a value set here is not carried through saved state.
	 */
	public void setDiffURL(String url) {
		diffURL = url;
	}
	
	public String getDiffURL(){
		return diffURL;
	}
}
