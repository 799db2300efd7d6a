/*
 * Kinds of pagination a table view can use.
 */
package com.obviro.netview.ui.component.pagination;

public enum PaginatorType {	PAGING, PAGING_CUSTOM, SCROLL, NONE };
