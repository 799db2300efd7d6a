/*
 * Builds the wizard step that lists network services by category, with one collapsible panel per
 * category and a selectable service table in each. create loads the localized messages, keeps the
 * data handler, and puts the category panels under a heading inside a fixed 838 by 505 panel. Each
 * table gets the same handler, so row selections flow back into the wizard data.
 */
package com.obviro.netview.app.configure.wizard;

import com.obviro.netview.app.configure.wizard.component.ServiceTable;
import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.configure.model.ConfigurationData;
import com.obviro.nvsi.configure.model.ServiceCategory;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelCollapsibleBuilder;

import java.util.List;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

public class ConfigureWizardServices extends AbstractWizardStep<ConfigurationData> implements IConfigureStep {
	private PanelBuilder rootPanel;
	private IMessages msg;
	private static final String MSG_CATEGORY = "wizard.service";
    private ConfigureWizardDataHandler<ConfigurationData>  handler;
	
    public ConfigureWizardServices() {
	}
    
	@Override
	public UIComponent create(String accessor, final IWizardDataHandler<ConfigurationData> handler) {
		msg = MessageFactory.load("localization.discrete_config_messages");
		// The cast requires callers to pass a ConfigureWizardDataHandler; any other handler type
		// throws ClassCastException here. The field must be set before getTablePanels runs,
		// because each table receives it.
		this.handler = (ConfigureWizardDataHandler<ConfigurationData>) handler;
		ConfigurationData model = handler.getModel();
		PanelBuilder tablesPanel = getTablePanels(model.getCategories());
		try {
			rootPanel = Component.panel().add(
					Component.panel().hoverHighlightStyle().add(
					Component
					.panel()
					.size(838, 505)
					.add(Component
							.text()
							.h3()
							.value(msg.get(MSG_CATEGORY, "title"))
							)
					.add(tablesPanel)));
		} catch (Exception e) {
			// If the build throws, the step still returns a component: a panel whose error label
			// shows the exception message.
			e.printStackTrace();
			rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
		}		
		return rootPanel.build();
	}
	
	private PanelBuilder getTablePanels(List<ServiceCategory> categories) {
		PanelBuilder panel = Component.panel();
		// A null or empty category list yields an empty panel rather than an error.
		if (CollectionUtils.isNotEmpty(categories)) {
			for(ServiceCategory category : categories) {
				ServiceTable table = new ServiceTable(category);
				table.setDataHandler(handler);
				// The panel id replaces spaces in the category name with underscores, so "Web
				// Servers" becomes "panelWeb_Servers".
				panel.add(
					Component.panelCollapsible()
						.title(category.getCategoryName())
						.id("panel" + category.getCategoryName().replaceAll(" ", "_"))
						.add(table.getTable())
				);
			}
		}
		return panel;		
	}
	
	@Override
	public Integer getStep() {
		return step;
	}

	@Override
	public String getTitle() {
		return "Service";
	}

	@Override
	public void initialize() {
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public void setStep(int stepIndex) {
		this.step = stepIndex;
	}

	@Override
	public int compareTo(IWizardStep<ConfigurationData> o) {
		// Steps sort by ascending step number, so step 2 comes before step 3.
		return this.getStep().compareTo(o.getStep());
	}

}
