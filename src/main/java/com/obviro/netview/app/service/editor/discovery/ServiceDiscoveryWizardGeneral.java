/*
 * Shows the first wizard step, a form for the discovery's description, last run date and service
 * definition, with a tree of the chosen definition's hierarchy beneath it. Clicking the summary
 * field opens a single-select picker, filtered to the service definition oids that the discovery
 * service reports. selectionApplied writes the chosen oid into the model, updates the summary and
 * reloads the tree, and any closing event hides the picker. One flag switches between the picker
 * and the form. validate requires a service definition and then defers to the tree, which the
 * wizard also hands to its Targets steps.
 */
package com.obviro.netview.app.service.editor.discovery;

import com.obviro.netview.app.discovery.wizard.IDiscoveryDefs;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.component.core.SummarySelection;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.domain.IEntitySelectorListener;
import com.obviro.netview.ui.component.rc.core.event.EntitySelectionEvent;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.AlertType;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.sc.ISvcDiscService;
import com.obviro.nvsi.sc.model.ServiceDiscoveryData;
import com.obviro.transport.attributes.DataType;
import com.obviro.transport.beans.AttributeInfo;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.transport.filter.Filter;
import com.obviro.transport.filter.FilterConcatOperator;
import com.obviro.transport.filter.FilterCriteriaGroup;
import com.obviro.transport.filter.FilterCriteriaProperty;
import com.obviro.transport.filter.FilterOperator;
import com.obviro.transport.filter.FilterSetCriteria;
import com.obviro.transport.filter.FilterValueCriteria;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.layout.forms.InputType;
import com.obviro.web.component.style.Border;
import com.obviro.web.component.style.WebColor;
import com.obviro.web.component.style.domain.Corner;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang.StringUtils;

public class ServiceDiscoveryWizardGeneral extends AbstractWizardStep<ServiceDiscoveryData> implements IDiscoveryDefs, IEntitySelectorListener {
	private PanelBuilder rootPanel;
	private FormLayoutBuilder formPanel;
	private IMessages msg = MessageFactory.load("localization.services_messages");
	private ServiceDiscoveryData model;
	private String accessor;

	private SummarySelection serviceTypeSelection;
	private EntitySelectionView.EntitySelectionViewBuilder serviceTypeSelector;
	private boolean serviceTypeSelectorVisible;

	private PanelBuilder treePanel;
	private ServiceDiscoveryTree serviceTypeTree;

	private static final String VIEW_MSG_CAT = "servicedisc.wizard.general";

	/**
	 * Built during construction, so each instance calls the discovery service before create runs.
	 */
	private Filter serviceTypeFilter = createServiceTypeFilter();

	@Override
	public UIComponent create(String accessor, IWizardDataHandler<ServiceDiscoveryData> handler) {
		// The accessor is this step's EL path inside the wizard; getModelEL and the picker
		// bindings build on it.
		this.accessor = accessor;
		model = handler.getModel();
		try {
			serviceTypeSelector = Component.entitySelectionPanel("SC-ServiceDefinition").listener(this).multiSelect(false).usedInPopup(true).filter(serviceTypeFilter);

			// Clicking the summary calls onServiceTypeSelection through this EL action.
			serviceTypeSelection = new SummarySelection("serviceType", model.getServiceDefinitionId(), EL.get(this.accessor, "onServiceTypeSelection"), 30);
			serviceTypeSelection.setOID(model.getServiceDefinitionId());
			serviceTypeSelection.setRequired(true);

			formPanel = Component
					.formLayout()
					.id("discoverGeneral")
					.localization(msg, VIEW_MSG_CAT)
					.columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
					.column()
					.addField(Component.inputText("description").required(true).ve("value", getModelEL("description"), String.class))
					.addField(Component.dateSelect("runDate").showPopup().readonly(true).ve("value", getModelEL("lastRunDate"), Date.class))
					.addField(msg.get(VIEW_MSG_CAT, "servicedef"), null, serviceTypeSelection, InputType.SUMMARY_SELECTION).end();

			// The tree starts from the model's entity and its current service definition, which
			// can be empty for a new discovery.
			serviceTypeTree = ServiceDiscoveryTree.create(model.getEntityId(), model.getServiceDefinitionId(), null);

			treePanel = Component
					.panel()
					.add(Component.label().value(msg.get(VIEW_MSG_CAT, "servicehierarchy")).style().padding(Corner.LEFT, 5).end())
					.add(Component
							.panel()
							.style()
							.margin(Corner.LEFT, 10)
							.margin(Corner.RIGHT, 10)
							.margin(Corner.TOP, 5)
							.padding(0)
							.border(Border.SOLID)
							.bgColor(WebColor.WHITE)
							.end()
							.add(serviceTypeTree.getComponent()));

			rootPanel = Component
					.panel()
					.add(Component
							.panelSection()
							.heading(msg.get(VIEW_MSG_CAT, "title"))
							.add(Component
									.panel()
									.style()
									.height(475)
									.end()
									.add(Component
											.simplePopup("sdspPnl")
											.ve("rendered", EL.get(this.accessor, "serviceTypeSelectionVisible"), Boolean.class)
											.body(serviceTypeSelector))
									.add(Component
											.panel()
											.ve("rendered", EL.not(this.accessor, "selectionVisible"), Boolean.class)
											.add(formPanel)
											.add(treePanel))));
		} catch (Exception e) {
			// On any failure while building, the step renders only an error label with the
			// exception message, so create still returns a component.
			e.printStackTrace();
			rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
		}

		return rootPanel.build();
	}

	/**
	 * Same flag as isSelectionVisible; one getter drives the popup and the other the form.
	 */
	public boolean isServiceTypeSelectionVisible() {
		return serviceTypeSelectorVisible;
	}

	public boolean isSelectionVisible() {
		return serviceTypeSelectorVisible;
	}

	public ServiceDiscoveryData getModel() {
		return model;
	}

	@Override
	public Integer getStep() {
		return step;
	}

	@Override
	public String getTitle() {
		return msg.get(VIEW_MSG_CAT, "tab");
	}

	@Override
	public boolean validate() {
		// Without a definition id the user gets a warning and the tree is not checked; otherwise
		// the tree decides against the model.
		boolean validType = StringUtils.isNotEmpty(model.getServiceDefinitionId());

		if (!validType) {
			Notify.getInstance().show(AlertType.WARN, msg.get(VIEW_MSG_CAT, "validate.no.servicetype.title"), msg.get(VIEW_MSG_CAT, "validate.no.servicetype.msg"), 7);
		} else {
			validType = serviceTypeTree.validate(model);
			if (!validType) {
				Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "validate.no.serviceselection"));
			}
		}

		return validType;
	}

	@Override
	public void setStep(int stepIndex) {
		this.step = stepIndex;
	}

	@Override
	public int compareTo(IWizardStep<ServiceDiscoveryData> o) {
		return getStep().compareTo(o.getStep());
	}

	private String getModelEL(String prop) {
		// For "description" this gives #{<accessor>.model.description}, which reads through
		// getModel().
		return String.format("#{%s.%s.%s}", accessor, "model", prop);
	}

	/**
	 * Package-private so that the wizard can pass this tree to the Targets steps.
	 */
	ServiceDiscoveryTree getServiceDiscoveryTree() {
		return serviceTypeTree;
	}

	private Filter createServiceTypeFilter() {
		Filter filter = new Filter();

		try {
			ISvcDiscService service = ServiceFactory.get(ISvcDiscService.class);
			List<String> oidList = service.getDiscServiceTypeOids();

			filter.setEntityType("SC-ServiceDefinition");

			FilterCriteriaGroup group = new FilterCriteriaGroup(FilterConcatOperator.AND);
			group.addFilter(new FilterValueCriteria("SC-ServiceDefinition_DisplayName", FilterOperator.CONTAINS, ""));

			AttributeInfo attrInfo = new AttributeInfo();
			attrInfo.setAttrName("OWOID");
			attrInfo.setName("OWOID");
			attrInfo.setType(DataType.OWOID.value());
			// Restricts the picker to the oids that the service returns, with duplicates collapsed
			// by the set.
			FilterSetCriteria eventCriteria = new FilterSetCriteria(attrInfo, FilterOperator.IN, Sets.newHashSet(oidList));
			eventCriteria.setProperty(FilterCriteriaProperty.HIDDEN);

			group.getCriteriaList().add(eventCriteria);

			filter.setFilterCriteria(group);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return filter;
	}

	public void onServiceTypeSelection(ActionEvent e) {
		showSubjectSelection(true, "SC-ServiceDefinition");
	}

	void showSubjectSelection(boolean isVisible, String entityType) {
		this.serviceTypeSelectorVisible = isVisible;
		// Reloads the picker's data each time it opens.
		if (isVisible) {
			serviceTypeSelector.loadModel();
		}
	}

	@Override
	public void selectionApplied(EntitySelectionEvent event) {
		// Only a single selection with at least one entry changes the model, and the first entry
		// is used.
		if (event.getType() == EntitySelectionEvent.Type.SELECT_SINGLE && event.getSelection() != null && event.getSelection().size() > 0) {
			String oid = event.getSelection().get(0).getEntityID();
			model.setServiceDefinitionId(oid);
			serviceTypeSelection.setOID(oid);
			serviceTypeTree.showModelFor(oid);
		}
		// Any closing event hides the picker, whether or not a selection was made.
		if (event.getType().isClosingAction()) {
			serviceTypeSelectorVisible = false;
		}
	}
}
