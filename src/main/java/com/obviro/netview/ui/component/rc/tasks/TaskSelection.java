/*
 * Builds a JSF panel where the user picks a task definition, either from a preset list of common
 * tasks or from a keyword search run asynchronously through the task service, and reports each
 * selection change to one listener. TaskSelectionBuilder configures one instance, then addTask or
 * editTask fills the panel through configurePanel: search widgets when adding, only the edited
 * task's name when editing. Page components reach this object through EL expressions under the
 * name "taskSelectorComponent" and read render flags derived from searchType and
 * isSearchingForActivities. A keyword search sets a busy flag, and serviceAction later fills the
 * result combo and preselects the entry whose label sorts first.
 */
package com.obviro.netview.ui.component.rc.tasks;

import com.obviro.common.binder.Factory;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.netview.app.discovery.functions.TaskToSelectItemsFunction;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.service.IServiceCallback;
import com.obviro.netview.service.IServiceEvent;
import com.obviro.netview.service.ServiceExecutor;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.rc.tasks.domain.ITaskSelectionControl;
import com.obviro.netview.ui.component.rc.tasks.domain.ITaskSelectionListener;
import com.obviro.netview.ui.data.IFormDataConverter;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.task.ITaskService;
import com.obviro.nvsi.inventory.task.model.TaskSchemaAttribute;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.collections.CollectionUtils;

/**
 * This class supports a panel that allows a user to either pick a task from a list of most common, or search by text to
 * find the desired task. The caller provides a list of most common tasks. When adding, editingActivity is null; when
 * editing, it holds the task definition oid being edited.
 */
public class TaskSelection implements IServiceCallback, ITaskSelectionControl, ICustomComponent<UIComponent>,
		IController {
	/**
	 * Orders select items by their label, ignoring case.
	 */
	class CompareSelectItems implements Comparator<SelectItem> {
		@Override
		public int compare(SelectItem o1, SelectItem o2) {
			// Compares labels with compareToIgnoreCase, so "alpha" sorts before "Beta".
			return (o1.getLabel().compareToIgnoreCase(o2.getLabel()));
		}
	}

	private enum EditState {
		NEW, EDIT
	}

	private enum SearchType {
		MOST_COMMON, KEYWORD
	}

	/**
	 * Each builder creates its own TaskSelection, and the constructor registers it under the name
	 * every EL binding here uses. Call commonTasks and addEmptySelection before addTask or
	 * editTask, because those two build the most-common combo from whatever settings exist at that
	 * moment.
	 */
	public static class TaskSelectionBuilder implements IBaseBuilder {
		// The selection component being configured
		TaskSelection reference = new TaskSelection();

		@Override
		public <T extends UIComponent> T build() {
			return (T) reference.getComponent();
		}

		public TaskSelectionBuilder listener(ITaskSelectionListener listener) {
			reference.addListener(listener);
			return this;
		}

		public TaskSelectionBuilder commonTasks(List<String> commonTaskDefOids) {
			reference.setCommonTasks(commonTaskDefOids);
			return this;
		}

		public TaskSelectionBuilder addTask() {
			reference.addTask();
			return this;
		}

		public TaskSelectionBuilder addEmptySelection() {
			reference.addEmptySelection = true;
			return this;
		}

		public TaskSelectionBuilder editTask(String task) {
			reference.editTask(task);
			return this;
		}

		public TaskSelectionBuilder targetTypes(List<String> targetTypes) {
			reference.setTargetTypes(targetTypes);
			return this;
		}
	}

	/**
	 * Bound to the keyword input field and passed to the task service as the name to search for.
	 */
	private String activitySearchString = "";
	/**
	 * When true, the keyword panel shows the result combo; when false, it shows the text input and
	 * search button.
	 */
	private boolean isSearchingForActivities;
	private ITaskService taskService;
	private HtmlPanelGroup taskEditPanel;
	private EditState taskEditState;
	private ComboSelectBuilder keywordSearchCombo;
	private boolean isServiceCallInProgress;
	/**
	 * The keyword selection and the most-common selection are kept apart so that switching tabs
	 * can restore and re-announce each one's earlier choice.
	 */
	private String selectedTaskOidOnKeywordSearch;
	private String selectedTaskOidOnMostCommon;
	private List<String> commonActivityOids = Lists.newArrayList();
	private FormPresentation fp;
	private String title;
	private ITaskSelectionListener selectionListener;
	private String editingActivity;
	private List<String> activityTargetTypes;
	private SearchType searchType;
	private ComboSelectBuilder csb;
	private boolean addEmptySelection;

	/**
	 * Shared blank entry with a null value. It is appended to combos when addEmptySelection is set
	 * so the user can choose nothing.
	 */
	private final SelectItem emptySelection = new SelectItem(null, "");
	private IMessages msg;
	private static final String VIEW_MSGCAT = "view.action.selection";
	private static final String MSGCAT = "msg.action.search";

	TaskSelection() {
		// Registration makes the EL expressions in the built components resolve to this instance.
		ComponentRegistry.register("taskSelectorComponent", this);

		// Load this up so that we can use it later in the component setting
		msg = MessageFactory.load("localization.rctask");
	}

	public void setTargetTypes(List<String> targetTypes) {
		activityTargetTypes = targetTypes;
	}

	@Override
	public void addListener(ITaskSelectionListener listener) {
		selectionListener = listener;
	}

	/**
	 * This is a new activity, go add it
	 */
	@Override
	public void addTask() {
		// searchType is kept if it was already set, so a repeated addTask stays on the tab the
		// user chose; editTask instead always resets it to MOST_COMMON.
		taskEditState = EditState.NEW;

		if (searchType == null) {
			searchType = SearchType.MOST_COMMON;
		}
		editingActivity = null;

		configurePanel();
	}

	// The task definition oid that the caller wishes to edit.
	@Override
	public void editTask(String taskDefOid) {
		taskEditState = EditState.EDIT;
		searchType = SearchType.MOST_COMMON;
		editingActivity = taskDefOid;
		configurePanel();
	}

	/**
	 * Replaces the panel's whole content, so each addTask or editTask call rebuilds it from the
	 * current state.
	 */
	private void configurePanel() {
		if (taskEditPanel == null) {
			getComponent();
		}

		taskEditPanel.getChildren().clear();
		taskEditPanel.getChildren().add(getTaskEditPanel());
	}

	public String getActivitySearchString() {
		return activitySearchString;
	}

	@Override
	public UIComponent getComponent() {
		if (taskEditPanel == null) {
			taskEditPanel = (HtmlPanelGroup) Component.panel().build();
		}

		return taskEditPanel;
	}

	@Override
	public String getELName() {
		return "taskSelectorComponent";
	}

	/**
	 * Sorts the list in place by label and returns the first value. When the blank entry was
	 * added, its empty label sorts first and the result is null.
	 */
	private String getFirstSelectItem(List<SelectItem> selectItems) {
		if (CollectionUtils.isNotEmpty(selectItems)) {
			Collections.sort(selectItems, new CompareSelectItems());
			return (String) selectItems.get(0).getValue();
		}

		return null;
	}

	public FormPresentation getFormPresentation() {
		return fp;
	}

	public List<TaskSchemaAttribute> getInputAttributes() {
		// Converts the current form presentation with the converter registered for
		// TaskSchemaAttribute, so setFormPresentation must come first.
		return (List<TaskSchemaAttribute>) Factory.getNamedInstance(IFormDataConverter.class, TaskSchemaAttribute.class).toData().apply(fp);
	}

	public String getKeywordComboSelected() {
		return selectedTaskOidOnKeywordSearch;
	}

	public String getMostCommonComboValue() {
		return selectedTaskOidOnMostCommon;
	}

	private UIComponent getSearchPanelForTypeKeywords() {

		// The keyword combo is created once and reused across rebuilds, because
		// searchForActivities and serviceAction clear and refill this same builder.
		if (keywordSearchCombo == null) {
			keywordSearchCombo =
					Component.comboSelection("keywordSearchResult").autoSort().immediate(true)
							.partialSubmit(true)
							.ve("value", EL.get("taskSelectorComponent", "keywordComboSelected"), String.class)
							.retain().style().width(250).end();
		}
		// Two inner panels with opposite "rendered" bindings on showKeywordSearchPanel: the input
		// field with a magnifier button before a search, and the result combo with a new-search
		// button after it.
		return Component
				.panel()
				.style()
				.width(300)
				.end()
				.add(Component
						.panel()
						.ve("rendered",
								EL.not("taskSelectorComponent", "showKeywordSearchPanel"), Boolean.class)
						.add(Component
								.grid()
								.cols(3)
								.colStyle().width(250).onCols(0).forAllRows()
								.colStyle().width(5).onCols(1).forAllRows()
								.colStyle().width(25).onCols(2).forAllRows()
								.add(Component
										.inputText("keywordSearch")
										.style().width(250).end()
										.immediate(true)
										.partialSubmit(true)
										.actionListener(
												EL.get("taskSelectorComponent", "searchForActivities"))
										.ve("value",
												EL.get("taskSelectorComponent", "activitySearchString"), String.class)
										.style().padding(5, 0, 0, 5).end())
								.add(ButtonBuilder.addBorder(Component
										.button()
										.imageButton("/css/css-images/paging/magnifier.png", true,
												EL.get("taskSelectorComponent", "searchForActivities"),
												"padding: 3px 0px 3px 0px;")
										.add(Component.image().vertAlignMiddle()
												.imagePath("/css/css-images/paging/magnifier.png"))
										.title(msg.get(VIEW_MSGCAT, "search.tooltip"))
										.style().padding(2).end()
										.build()))))
				.add(Component
						.panel()
						.ve("rendered", EL.get("taskSelectorComponent", "showKeywordSearchPanel"), Boolean.class)
						.add(Component
								.grid()
								.cols(3)
								.colStyle().width(250).onCols(0).forAllRows()
								.colStyle().width(5).onCols(1).forAllRows()
								.colStyle().width(25).onCols(2).forAllRows()
								.add(keywordSearchCombo).add(
										ButtonBuilder.addBorder(Component.button()
												.imageButton("/images/contextmenu/funnel--pencil.png", true,
														EL.get("taskSelectorComponent", "searchAgainForActivities"),
														"padding: 3px 0px 3px 0px;")
												.add(Component.image().vertAlignMiddle()
														.imagePath("/images/contextmenu/funnel--pencil.png"))
												.title(msg.get(VIEW_MSGCAT, "newSearch.tooltip")).style().padding(2)
												.end()
												.build()))))
				.build();
	}

	/**
	 * The full component for searching by common tasks
	 */
	private UIComponent getSearchPanelForTypeMostCommon() {
		// Unlike the keyword combo, this one is recreated on every build, so its items are the
		// contents of commonActivityOids at that moment.
		csb =
				Component.comboSelection("mostCommonSelection").autoSort().immediate(true)
						.partialSubmit(true)
						.ve("value", EL.get("taskSelectorComponent", "mostCommonComboValue"), String.class)
						.style().width(300).end().retain();

		csb.addItems(Functions.foreach(commonActivityOids, new TaskToSelectItemsFunction()));

		if (addEmptySelection) {
			csb.addItem(emptySelection);
		}

		return Component
				.panel()
				.style()
				.width(300)
				.end()
				.add(csb)
				.build();
	}

	/**
	 * Shows two links, most common and keyword. Each fires the matching search-type action and
	 * gets its style class from the methods below.
	 */
	private UIComponent getSearchTypePanel() {
		return Component
				.panel()
				.style()
				.padding(Corner.LEFT, 50)
				.end()
				.add(Component
						.grid()
						.cols(5)
						.add(Component
								.text()
								.value("(" + msg.get(VIEW_MSGCAT, "find"))
								.style()
								.padding(0, 0, 0, 10)
								.end())
						.add(Component
								.link()
								.id("mostCommonLink")
								.action(EL.get("taskSelectorComponent", "searchByMostCommon"))
								.style()
								.padding(0, 0, 0, 4)
								.end()
								.ve("styleClass",
										EL.get("taskSelectorComponent", "styleClassForMostCommonLink"), String.class)
								.add(Component.text().value(msg.get(VIEW_MSGCAT, "find.common"))))
						.add(Component.text().value("|")
								.style()
								.padding(0, 0, 0, 4)
								.end())
						.add(Component
								.link()
								.id("keywordLink")
								.action(EL.get("taskSelectorComponent", "searchByKeyword"))
								.style()
								.padding(0, 0, 0, 4)
								.end()
								.ve("styleClass",
										EL.get("taskSelectorComponent", "styleClassForKeywordSearchLink"), String.class)
								.add(Component.text().value(msg.get(VIEW_MSGCAT, "find.keyword"))))
						.add(Component.text().value(" )")))
				.build();
	}

	/**
	 * Both search panels are always built; the searchType-based render flags decide which one the
	 * page shows.
	 */
	private UIComponent getSearchWidgetPanel() {
		return Component
				.panel()
				.add(Component
						.panel()
						.ve("rendered", EL.get("taskSelectorComponent", "rendermostcommonPanel"),
								Boolean.class)
						.add(getSearchPanelForTypeMostCommon()))
				.add(Component
						.panel()
						.ve("rendered", EL.get("taskSelectorComponent", "renderkeywordPanel"),
								Boolean.class)
						.add(getSearchPanelForTypeKeywords()))
				.build();
	}

	public String getStyleClassForKeywordSearchLink() {
		// The link for the tab that is not active gets "txtEdit" and the active one gets no class.
		return (searchType == SearchType.MOST_COMMON ? "txtEdit" : "");
	}

	public String getStyleClassForMostCommonLink() {
		return (searchType == SearchType.KEYWORD ? "txtEdit" : "");
	}

	/**
	 * isEdit decides between the search panel used when adding and a header naming the task being
	 * edited.
	 */
	private UIComponent getTaskEditPanel() {
		try {
			return Component
					.panel()
					.style()
					.padding(5)
					.end()
					.add(Component.label().largefont().value(title))
					.add(!isEdit(), getTaskSearchPanel())
					.add(isEdit(), getTaskHeaderPanel())
					.build();
		} catch (Exception e) {
			// Any build failure prints the stack trace and yields null instead of a panel.
			e.printStackTrace();
			return null;
		}
	}

	private UIComponent getTaskHeaderPanel() {
		// Looks up the edited task's display name in the manager's summary, using editingActivity
		// as the key.
		return Component
				.panel()
				.style()
				.height(28)
				.padding(Corner.LEFT, 5)
				.end()
				.add(Component.label().value(
						NVManager.getInstance().getSummary().get(editingActivity).getName()))
				.build();
	}

	private UIComponent getTaskSearchPanel() {
		return Component
				.panel()
				.style()
				.height(28)
				.padding(Corner.LEFT, 5)
				.end()
				.add(Component
						.grid()
						.cols(2)
						.colStyle()
						.width(300)
						.onCols(0)
						.forAllRows()
						.colStyle()
						.width(450)
						.onCols(1)
						.forAllRows()
						.add(getSearchWidgetPanel())
						.add(getSearchTypePanel()))
				.build();
	}

	private ITaskService getTaskService() {
		if (taskService == null) {
			taskService = ServiceFactory.get(ITaskService.class);
		}

		return taskService;
	}

	private boolean isEdit() {
		return taskEditState == EditState.EDIT;
	}

	public boolean isRenderkeywordPanel() {
		return searchType == SearchType.KEYWORD;
	}

	public boolean isRendermostcommonPanel() {
		return searchType == SearchType.MOST_COMMON;
	}

	public boolean isServiceCallInProgress() {
		return isServiceCallInProgress;
	}

	public boolean isShowKeywordSearchPanel() {
		return isSearchingForActivities;
	}

	/**
	 * Goes back to the text input view, forgets the keyword selection and tells the listener
	 * nothing is selected.
	 */
	public void searchAgainForActivities(ActionEvent e) {
		isSearchingForActivities = false;
		selectedTaskOidOnKeywordSearch = null;
		selectionListener.selectionCleared();
	}

	/**
	 * Runs only on a real tab change. With an empty entry available the keyword selection is reset
	 * and cleared; otherwise the earlier keyword choice is nulled and set again so the listener is
	 * told about it once more.
	 */
	public void searchByKeyword(ActionEvent e) {
		if (searchType != SearchType.KEYWORD) {
			searchType = SearchType.KEYWORD;
			if (addEmptySelection) {
				selectedTaskOidOnKeywordSearch = null;
				keywordSearchCombo.build();
				selectionListener.selectionCleared();
			} else if (selectedTaskOidOnKeywordSearch != null) {
				// Nulling the field first makes setKeywordComboSelected see a change, so it
				// notifies the listener.
				String temp = selectedTaskOidOnKeywordSearch;
				selectedTaskOidOnKeywordSearch = null;
				setKeywordComboSelected(temp);
			}
		}
	}

	/**
	 * Mirror of searchByKeyword for the most-common tab, using csb and
	 * selectedTaskOidOnMostCommon.
	 */
	public void searchByMostCommon(ActionEvent e) {
		if (searchType != SearchType.MOST_COMMON) {
			searchType = SearchType.MOST_COMMON;
			if (addEmptySelection) {
				selectedTaskOidOnMostCommon = null;
				csb.build();
				selectionListener.selectionCleared();
			} else if (selectedTaskOidOnMostCommon != null) {
				String temp = selectedTaskOidOnMostCommon;
				selectedTaskOidOnMostCommon = null;
				setMostCommonComboSelected(temp);
			}
		}
	}

	/**
	 * Switches the panel to the result combo at once and empties old results before the
	 * asynchronous call. The "SEARCH_FOR_ACTIVITIES" tag comes back as the event's user object in
	 * serviceAction.
	 */
	public void searchForActivities(ActionEvent e) {
		isSearchingForActivities = true;
		keywordSearchCombo.clear().build();
		isServiceCallInProgress = true;
		ServiceExecutor.runAsync(getTaskService(), this, "SEARCH_FOR_ACTIVITIES").getActivitiesByName(
				activitySearchString, activityTargetTypes);
	}

	@Override
	public void serviceAction(IServiceEvent event) {
		try {
			// The user object is the tag passed to ServiceExecutor.runAsync, and it tells which
			// call finished.
			String type = (String) event.getUserObject();

			if (type.equals("SEARCH_FOR_ACTIVITIES")) {
				isServiceCallInProgress = false;
				List<String> activityOIDs = (List<String>) event.getResult();

				// With no matches the user is warned and the view returns to the text input so
				// another search can be typed.
				if (CollectionUtils.isEmpty(activityOIDs)) {
					Notify.getInstance().warn(msg.get(MSGCAT, "empty.title"), msg.get(MSGCAT, "empty"));
					isSearchingForActivities = false;
				} else {
					List<SelectItem> selectItems =
							Functions.foreach(activityOIDs, new TaskToSelectItemsFunction());

					// The blank entry is added only when at least one real item exists.
					if (!selectItems.isEmpty()) {
						if (addEmptySelection) {
							selectItems.add(emptySelection);
						}
					}

					// The combo was cleared in searchForActivities, so it holds only this search's
					// results.
					keywordSearchCombo.addItems(selectItems).build();

					// Preselect the first entry in sorted order
					String firstTaskDefOidInList = getFirstSelectItem(selectItems);

					if (firstTaskDefOidInList != null) {
						setKeywordComboSelected(firstTaskDefOidInList);
					}
				}
			}
		} catch (Exception e) {
			// Failures in the callback are only printed and do not reach the caller.
			e.printStackTrace();
		}
	}

	public void setActivitySearchString(String searchString) {
		activitySearchString = searchString;
	}

	public void setFormPresentation(FormPresentation fp) {
		this.fp = fp;
	}

	public void setKeywordComboSelected(String taskDefOid) {
		// The listener is notified only when the value changes. Setting the same oid twice fires
		// once, and setting null over a stored oid stores null and reports null.
		if (selectedTaskOidOnKeywordSearch == null || !selectedTaskOidOnKeywordSearch.equals(taskDefOid)) {
			// Save for later
			selectedTaskOidOnKeywordSearch = taskDefOid;
			selectionListener.selectionApplied(taskDefOid);
		}
	}

	public void setMostCommonComboSelected(String taskDefOid) {
		// Same change check as setKeywordComboSelected, applied to the most-common selection.
		if (selectedTaskOidOnMostCommon == null || !selectedTaskOidOnMostCommon.equals(taskDefOid)) {
			selectedTaskOidOnMostCommon = taskDefOid;
			selectionListener.selectionApplied(taskDefOid);
		}
	}

	// Setter for the most common combo's value binding
	public void setMostCommonComboValue(String taskDefOid) {
		// The JSF value binding writes here, so a user's pick goes through the change check and
		// the listener.
		setMostCommonComboSelected(taskDefOid);
	}

	@Override
	public void setCommonTasks(List<String> commonTaskOIDs) {
		// Null or empty input is ignored. Otherwise the oids are appended to the existing list
		// without removing duplicates, and they take effect the next time the most-common combo is
		// built.
		if (CollectionUtils.isNotEmpty(commonTaskOIDs)) {
			commonActivityOids.addAll(commonTaskOIDs);
		}
	}
}
