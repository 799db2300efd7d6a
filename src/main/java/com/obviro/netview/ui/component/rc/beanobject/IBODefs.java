/*
 * Shared constants for save status: a message key plus image paths for saving and error.
 */
package com.obviro.netview.ui.component.rc.beanobject;

public interface IBODefs {
	String MSG_SAVING_STATUS = "status.saving" ;
	String IMG_SAVING_STATUS = "/css/css-images/loading2.gif" ;
	String IMG_ERROR_STATUS = "/css/css-images/validationerror.png" ;
}
