/*
 * Shows the outcome of a task across its targets: a paged table of targets with a status icon on
 * the left, and a read-only text area on the right holding the selected target's result text. The
 * constructor splits the results into successes and failures, sorts each by the target name from
 * the NVManager summary, and builds the table. getComponent then lays out the view. The table rows
 * and the text area read getModel and getResult through EL bindings on the instance registered
 * under CID. The failures checkbox, the toolbar search and row selection switch which list is
 * shown and what currentResult holds.
 */
package com.obviro.netview.ui.component.popup.panels;

import com.obviro.netview.app.tasks.ITaskResultHandler;
import com.obviro.netview.common.sort.AlphaComparator;
import com.obviro.netview.common.view.BoolState;
import com.obviro.netview.common.view.columns.UserColumnFunctions;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.pagination.ISearchListener;
import com.obviro.netview.ui.composite.table.TableToolbar;
import com.obviro.netview.ui.composite.table.builder.BeanTableBuilder;
import com.obviro.netview.ui.composite.table.listeners.RowSelectionListener;
import com.obviro.netview.ui.composite.table.listeners.SelectionEvent;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.redcell.interfaces.common.action.dto.ActionExecResult;
import com.obviro.transport.beans.BeanSummary;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.style.domain.FloatType;
import com.obviro.web.component.style.domain.TextAlign;
import com.obviro.web.component.style.domain.WhiteSpace;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.collections.CollectionUtils;

/**
 *
 * Panel used to display a task result
 */

public class TaskResultPanel implements ICustomComponent<UIComponent>, RowSelectionListener, ISearchListener {
    /**
     * Name under which this instance is registered, and from which every EL binding in the view is
     * built with EL.get, so those expressions resolve to this object.
     */
    static final String CID = "TaskResPnlView";

    Map<String, ActionExecResult> results;
    /**
     * model holds every result, successes first and then failures; failureModel holds only the
     * failures; the two search lists hold the matches found by deviceSearch, one with all matches
     * and one with failing matches only.
     */
    List<ActionExecResult> model, failureModel, searchModel, searchFailureModel;
    String currentResult;
    /**
     * canSearch marks that a non-empty search is in force; together with showFailure it picks
     * which of the four lists getModel returns.
     */
    boolean isInitial, showFailure, canSearch, hasFailures;
    Map<String, BeanSummary> summary;

    ITaskResultHandler resultHandler;

    private BeanTableBuilder _baseResultTable;

    public TaskResultPanel(Map<String, ActionExecResult> results) {
        init(results, resultHandler);
    }

    public TaskResultPanel(Map<String, ActionExecResult> results, ITaskResultHandler resultHandler) {
        init(results, resultHandler);
    }

    private void init(Map<String, ActionExecResult> results, ITaskResultHandler resultHandler) {
        // The EL expressions built in getComponent with EL.get(CID, ...) resolve against this
        // registration.
        ComponentRegistry.register(CID, this);
        this.results = results;
        this.resultHandler = resultHandler;
        initModel();
    }

    private void initModel() {

        // With null results nothing below runs, so the lists, the summary and the table stay
        // unset.
        if (results != null) {

            // Target summaries keyed by target oid; sorting and searching look up target names
            // here.
            summary = NVManager.getInstance().getSummary();

            List<ActionExecResult> temp = Lists.newArrayList(results.values());

            model = Lists.newArrayList();
            failureModel = Lists.newArrayList();
            searchModel = Lists.newArrayList();
            searchFailureModel = Lists.newArrayList();

            showFailure = false;
            canSearch = false;
            hasFailures = false;

            // The table shows 19 rows per page, allows one selected row, reports selection to
            // rowSelectionChange and starts with the first row selected; its rows are bound later
            // to getModel in displayResultTable.
            _baseResultTable = Component.table()
                    .bean("tgtResultTblId")
                    .style()
                    .padding(Corner.LEFT, 4)
                    .padding(Corner.RIGHT, 4).end()
                    .paginated(19)
                    .sort(false)
                    .multiSelection(false)
                    .rowSelectListener(this)
                    .retain()
                    .column(ColumnDescriptor.create("success", true)
                            .titleOverride(" ", "Status")
                            .view(UserColumnFunctions.boolIconState(BoolState.TRUE_FALSE)).width(30))
                    .column("targetOid", "Target Name", UserColumnFunctions.summary("targetOid").textOnly())
                    .selectFirstRow();

            // Splits on isSuccess; for example, three results with one failure give model two
            // entries and failureModel one.
            if (CollectionUtils.isNotEmpty(temp)) {

                for (ActionExecResult result : temp) {
                    if (!result.isSuccess()) {
                        failureModel.add(result);
                    } else {
                        model.add(result);
                    }
                }

                if (!failureModel.isEmpty()) {
                    hasFailures = true;
                }

                // Sorted before the failures are appended, so successes and failures are each in
                // name order and are never interleaved.
                sort(model);

                // Failures are appended after the successes
                if (hasFailures) {
                    sort(failureModel);
                    model.addAll(failureModel);
                }

                if (showFailure) {
                    currentResult = failureModel.get(0).getResult();
                } else {
                    // The text area starts on the first row, matching the table's selectFirstRow.
                    currentResult = model.get(0).getResult();
                }
            }
        }
    }

    private void sort(List<ActionExecResult> list) {
        Collections.sort(list, new AlphaComparator<ActionExecResult>() {
            @Override
            protected String getValue(ActionExecResult obj) {

                // The comparator gets a success-flag prefix plus the target name, so a success
                // named edge-2 compares as 0edge-2. Each list passed in holds only successes or
                // only failures, so the prefix is the same across the list and the order follows
                // the name.
                String name = summary.get(obj.getTargetOid()).getName();

                return obj.isSuccess() ? "0" + name
                        : "1" + name;
            }
        });
    }

    // Build UI Component
    @Override
    @SuppressWarnings("unchecked")
    public UIComponent getComponent() {

        UIComponent textArea;

        // The top bar holds the failures-only checkbox, bound to showFailures, and the search
        // toolbar with this panel as its search listener. Below it, the table takes the left 30%
        // and the result text area the right 69%.
        PanelBuilder root = Component
                .panel()
                .styleCSS("min-width:700px; width:100%;")
                .add(Component.panel()
                        .style()
                        .height(20)
                        .whitespace(WhiteSpace.NORMAL)
                        .end()
                        .add(Component.panel()
                                .style()
                                .textAlign(TextAlign.LEFT)
                                .padding(new int[]{5})
                                .end()
                                .add(Component.panel()
                                        .style()
                                        .textAlign(TextAlign.LEFT)
                                        .padding(new int[]{0, 0,
                                                10})
                                        .end()
                                        .add(Component
                                                .label()
                                                .value("Only Show Failures")))
                                .add(Component.checkbox("sHonerR")
                                        .onChange(EL.get(CID, "showFailures"))))
                        .add(TableToolbar.create("ttbCSSearch")
                                .isSearchLink(true)
                                .addSearch(this)
                                .getComponent()))
                .add(Component.panel()
                        .style()
                        .height(500).end()
                        .add(Component.panel()
                                .style()
                                .floating(FloatType.LEFT)
                                .widthPercent(30)
                                .padding(new int[]{40, 0,
                                        0, 0})
                                .height(550).end()
                                .add(displayResultTable()))
                        .add(Component.panel()
                                .style()
                                .floating(FloatType.RIGHT)
                                .widthPercent(69)
                                .padding(new int[]{40, 0,
                                        0, 0})
                                .end()
                                .add(textArea = Component
                                        .textarea()
                                        .styleCSS(
                                                "width:99%; height:523px;color:black;font-family:monospace; font-size:12px;overflow:auto;")
                                        .resizble(false)
                                        .ve("value",
                                                EL.get(CID, "result"),
                                                String.class)
                                        .build())));

        // Marks the built text area read-only through its attribute map, so the result text can be
        // viewed but not edited.
        textArea.getAttributes().put("readonly", true);

        return root.build();
    }

    /**
     * Model takes into account search and failures boolean type.
     *
     * @return
     */
    public List<ActionExecResult> getModel() {
        // The table's row indexes are looked up in this list, so it must return the list the table
        // is showing. A search with failures only gives searchFailureModel, a search alone gives
        // searchModel, failures alone give failureModel, and otherwise the full model is returned.
        if (canSearch) {
            if (showFailure) {
                return searchFailureModel;
            } else {
                return searchModel;
            }
        } else {
            if (showFailure) {
                return failureModel;
            }
        }

        return model;
    }

    /**
     * Searches the result model for targets containing the search string.
     *
     * @param searchString
     */
    public void deviceSearch(String searchString) {

        // Both search lists are rebuilt from scratch on each call. The selection is cleared
        // because row indexes will then refer to a different list.
        searchModel.clear();
        searchFailureModel.clear();

        _baseResultTable.selectionManager().clear();

        if (searchString != null && !searchString.isEmpty()) {

            // Searches the full list of successes and failures, and also copies each failing match
            // into searchFailureModel, so the failures checkbox still works during a search.
            List<ActionExecResult> searchList = this.model;

            String name = "";

            for (ActionExecResult result : searchList) {
                name = summary.get(result.getTargetOid()).getName();
                // Case-insensitive substring match on the target name: searching rtr matches
                // Core-RTR1.
                if (name.toLowerCase().contains(searchString.toLowerCase())) {
                    searchModel.add(result);

                    if (!result.isSuccess()) {
                        searchFailureModel.add(result);
                    }

                }
            }

            canSearch = true;
            // This shows the first match of the list the table shows.
            List<ActionExecResult> shown = showFailure ? searchFailureModel : searchModel;
            // When nothing matches, the text area shows an empty string instead of calling get(0)
            // on an empty list.
            currentResult = shown.isEmpty() ? "" : shown.get(0).getResult();
        } else {
            // A null or empty search string acts like clearing the search and goes back to the
            // unfiltered lists.
            canSearch = false;
            if (showFailure) {
                currentResult = failureModel.isEmpty() ? "" : failureModel.get(0).getResult();
            } else {
                // An empty model, when there were no results at all, leaves the text area blank.
                currentResult = model.isEmpty() ? "" : model.get(0).getResult();
            }
        }
        // Selecting the first row again keeps the table in step with currentResult, which was just
        // set from the first entry of the list being shown.
        _baseResultTable.selectionManager().selectFirstRow();
    }

    /**
     * Hide success and show only failures
     */
    @SuppressWarnings("unchecked")
    public void showFailures(ValueChangeEvent e) {

        boolean temp = (Boolean) e.getNewValue();

        // Acts only on a real change, so an event carrying the current value leaves the selection
        // alone.
        if (temp != showFailure) {

            _baseResultTable.selectionManager().clear();

            showFailure = temp;

            // During a search the text is not recomputed here; it is set from the first entry of
            // the newly shown list only when no search is active.
            if (showFailure) {
                if (!canSearch) {
                    currentResult = failureModel.isEmpty() ? "" : failureModel.get(0).getResult();
                }
            } else {
                if (!canSearch) {
                    currentResult = model.get(0).getResult();
                }
            }

            _baseResultTable.selectionManager().selectFirstRow();
        }
    }

    // -------------------------------------------------------------------
    // View helper Funcs
    // --------------------------------------------------------------------

    /**
     * Provide the result of the currently selected target
     */
    public String getResult() {
        return currentResult;
    }

    public void setResult(String result) {
    }

    /**
     * Helper method to let the view know which target was selected.
     */
    @Override
    public void rowSelectionChange(SelectionEvent e) {

        // Cleared first, so that a deselection, a multiple selection or a failed lookup leaves the
        // text area empty instead of showing the previous target.
        currentResult = "";

        try {

            if (e.isRowSelected() && !e.isMultipleSelection()) {
                // The selected row index refers to whatever getModel currently returns, which is
                // why every switch of list clears and reselects rows.
                ActionExecResult res = getModel().get(e.getSelectedRow());
                if (res != null) {
                    currentResult = res.getResult();
                }
            }
        } catch (Throwable t) {
            // Any error, such as an index outside the shown list, is reported through Notify
            // instead of propagating.
            Notify.getInstance().error("Exception showing target results: " + t.getMessage());
        }
    }

    private BeanTableBuilder displayResultTable() {
        // Binds the table rows to getModel through EL, so each render reads whichever list is
        // current.
        return _baseResultTable.modelEL(EL.get(CID, "model"));

    }

    @Override
    public void searchAction(String search) {
        deviceSearch(search);
    }

    @Override
    public void searchClearAction() {
        // Unlike deviceSearch with an empty string, this leaves the search lists and the table
        // selection untouched; it only resets the flag and the text.
        canSearch = false;
        if (showFailure) {
            currentResult = failureModel.isEmpty() ? "" : failureModel.get(0).getResult();
        } else {
            currentResult = model.get(0).getResult();
        }
    }
}
