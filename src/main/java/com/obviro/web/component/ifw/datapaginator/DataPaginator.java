/*
 * Subclasses the ICEfaces data paginator, adding and overriding nothing.
 */
package com.obviro.web.component.ifw.datapaginator;

public class DataPaginator extends com.icesoft.faces.component.datapaginator.DataPaginator {

}
