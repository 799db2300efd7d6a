/*
 * Holds one table row value of type T; a plain record is never a parent and shows only a spacer
 * image.
 */
package com.obviro.web.component.ifw.ext.models;

public class TableRecord<T> {
    
	static final String IMAGE_DIR = "/css/css-images/";
    static final String EXPAND_IMAGE = "tree_nav_top_open_no_siblings.gif";
    static final String CLOSE_IMAGE = "tree_nav_top_close_no_siblings.gif";

    T data;

    public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
	
	public boolean isParent(){
		return false;
	}
	
	public String getExpandContractImage(){
		// Groups override this to give an expand or close image; plain rows get the spacer so the
		// cells line up.
		return "/css/css-images/spacer.png";
	}
	
}
