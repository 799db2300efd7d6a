/*
 * Callbacks to edit or delete a dashboard component, identified by its row index.
 */
package com.obviro.netview.ui.component.rc.apm.dashboard;

interface IDashboardCustomView {

    void editComponent(int row);

    void deleteComponent(int row);
}
