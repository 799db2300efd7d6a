/*
 * Builds and backs a form for editing traffic data retention settings. create registers a new
 * instance under a fixed controller ID and then calls initialize, which loads the current settings
 * and their upper limits from the traffic service. getComponent depends on that order, because the
 * spinners take their maximums from max and their labels from msg. Form fields bind through EL
 * expressions to properties of model, so edits land directly in the object that saveAction sends
 * to the service. The saving flag disables both buttons and shows a status while a save runs, and
 * both save and cancel end by asking the settings controller to close the panel.
 */
package com.obviro.netview.app.traffic.portlet;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.traffic.ITrafficService;
import com.obviro.nvsi.traffic.model.TARetentionDTO;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

public class TrafficSettingsPanel implements ICustomComponent<UIComponent>, IController {

	static Log LOG = Logger.getLogger(TrafficSettingsPanel.class);

    private static final String CONTROLLER_ID = "taSettingsPnlCtrlrz";
    /**
     * Format for field bindings: an attribute name such as maxDays1Min becomes model.maxDays1Min,
     * which is resolved against this controller through getModel.
     */
    private static final String ATTR_EL = "model.%s"; 
    private static final String VIEW_MSG_CAT = "view.retention.edit";
	private static final String FIELD_WIDTH = "width: 75px";

	IMessages msg;
	TARetentionDTO model;
	/**
	 * Second DTO returned by the service; its values are used only as the spinners' upper bounds,
	 * never saved.
	 */
	TARetentionDTO max;

	ITrafficService trafficService;
	private boolean saving;
	
	private ITrafficSettingsController settingsController;
	
	public static TrafficSettingsPanel create(ITrafficSettingsController settingsController)
	{
		try
		{
			// The registered object is cast back and initialized. Any exception here is logged and
			// the method falls through to return null.
			TrafficSettingsPanel view = (TrafficSettingsPanel) ComponentRegistry.register(CONTROLLER_ID, new TrafficSettingsPanel());
			view.initialize(settingsController);
			return view;
		}
		catch (Exception t)
		{
			LOG.error("Error", t);
		}

		// Reached only when registration or the cast throws. initialize catches its own errors, so
		// an instance with a null model can still be returned above.
		LOG.error("RetentionEditView.create returning null");

		return null;
	}
	
	public void cancelAction(ActionEvent e)
	{
		settingsController.closeSettingsPanel();
	}
	
	/**
	 * Builds the value binding for a model property, for example topNToKeep gives the EL for this
	 * controller with model.topNToKeep.
	 */
	public String getAttributeEL(String attributeName)
	{
		return EL.get(CONTROLLER_ID, String.format(ATTR_EL, attributeName));
	}
	
	@Override
	public UIComponent getComponent()
	{
		// Created before the try so the catch below has a fallback and the method always returns a
		// component.
		PanelBuilder rootPanel = Component.panel().id("retEditRoot").retain();
		
		try
		{
			PanelBuilder optionsPanel = Component.panel();
	
			// If initialize failed, max or msg is null and this chain throws; the catch then shows
			// an error label instead of the form. All spinners have a minimum of 1; maxRows steps
			// by 100.
			FormLayoutBuilder generalPanel = Component.formLayout()
           	.section(msg.get(VIEW_MSG_CAT,"general.title"))
            	.id("mtrGenPanel")
            .localization(msg, VIEW_MSG_CAT)
            	.highlight()
                .hideHints(true)
            .columnStyle(ColumnStyle.INLINE_LABELS_LEFT)
                .column()
                	.width(400)
               		.addField(Component.spinner("min1").styleCSS(FIELD_WIDTH).stepFactor(1).min(1).max(max.getMaxDays1Min()).ve("value",getAttributeEL("maxDays1Min"), Integer.class))
                	.addField(Component.spinner("min10").styleCSS(FIELD_WIDTH).stepFactor(1).min(1).max(max.getMaxDays10Min()).ve("value",getAttributeEL("maxDays10Min"), Integer.class))
               		.addField(Component.spinner("hourly").styleCSS(FIELD_WIDTH).stepFactor(1).min(1).max(max.getMaxDaysHourly()).ve("value",getAttributeEL("maxDaysHourly"), Integer.class))
                	.addField(Component.spinner("daily").styleCSS(FIELD_WIDTH).stepFactor(1).min(1).max(max.getMaxDaysDaily()).ve("value",getAttributeEL("maxDaysDaily"), Integer.class))
                	.addField(Component.spinner("weekly").styleCSS(FIELD_WIDTH).stepFactor(1).min(1).max(max.getMaxDaysWeekly()).ve("value",getAttributeEL("maxDaysWeekly"), Integer.class))
                	.addField(Component.spinner("endpoints").styleCSS(FIELD_WIDTH).stepFactor(1).min(1).max(max.getMaxDaysEndpoints()).ve("value",getAttributeEL("maxDaysEndpoints"), Integer.class))
               		.addField(Component.spinner("maxRows").styleCSS(FIELD_WIDTH).stepFactor(100).min(1).max(max.getMaxRowsPerTable()).ve("value",getAttributeEL("maxRowsPerTable"), Integer.class))
               		.addField(Component.inputText("topNToKeep").width(30).ve("value",getAttributeEL("topNToKeep"), Integer.class))
               		.addField(Component.checkbox("useCache").ve("value",getAttributeEL("useCache"), Boolean.class))
                	.end()
            ;
            
            PanelBuilder propsPanel = Component.panel().add(generalPanel);
            			
            optionsPanel.add(propsPanel);
            
    		rootPanel.add(optionsPanel);

        	rootPanel.add(getButtonPanel());
        }
        catch(Throwable t)
        {
    		LOG.error("Exception",t);
    		// Replaces the whole root, so the Save and Cancel buttons are not shown in the error
    		// case.
    		rootPanel = Component.panel().add(Component.label().error().value(t.getMessage()));
        }
		
		return rootPanel.build();
	}

	@Override
	public String getELName() {
		return CONTROLLER_ID;
	}

	public TARetentionDTO getModel()
	{
		return model;
	}

	public ITrafficService getTrafficService()
	{
		// Looked up on first use and cached in the field for later calls.
		if ( trafficService == null )
		{
			trafficService = ServiceFactory.get(ITrafficService.class);
		}
		return trafficService;
	}
	
	public boolean isSaving()
	{
		return saving;
	}

	public void saveAction(ActionEvent event)
	{
		// Set first so the bound buttons are disabled and the saving status shows while the
		// service call runs.
		setSaving(true);

		try
		{
			ReturnParams saveParams = getTrafficService().saveRetentionSettings(model);
	
			if (saveParams.isSuccess())
			{
				Notify.getInstance().success(msg.fetch(VIEW_MSG_CAT+".save"));
			}
			else
			{
				// On an unsuccessful result the service's own response message is shown instead of
				// the localized success text.
				Notify.getInstance().error(saveParams.getResponse().getMessage());
			}
		}
		catch (Throwable t)
		{
			// A failed call is logged and an error notice is shown. The panel still closes below.
			LOG.error("Exception saving settings", t);
			Notify.getInstance().error(String.valueOf(t));
		}
	
		// Placed after the catch so the flag is cleared whether the save succeeded, failed or
		// threw.
		setSaving(false);
	
		settingsController.closeSettingsPanel();
	}

	public void setModel(TARetentionDTO model)
	{
		this.model = model;
	}

	public void setSaving(boolean saving)
	{
		this.saving = saving;
	}

	private ButtonGroupBuilder getButtonPanel()
	{
		// Both buttons and the status component bind to the same saving property, so they switch
		// together.
		return Component.buttonGroup()
    		.enabledTopBorderLine(false)
    		.addButton(ButtonType.SAVE,getEL("saveAction")).ve("disabled",getEL("saving"), Boolean.class).end()
    		.addButton(ButtonType.CANCEL,getEL("cancelAction")).ve("disabled",getEL("saving"), Boolean.class).end()
    		.addStatusComponent(getEL("saving"), MessageFactory.get("status.saving")).noLeftMargin(true)
    	;
	}


	private String getEL(String name) { return EL.get(CONTROLLER_ID, name); }

	private void initialize(ITrafficSettingsController settingsController)
	{
		try
		{
			this.settingsController = settingsController;

			// The result list carries the current settings at index 0 and the limits at index 1.
			// On failure both model and max stay null.
			SimpleModelParams<TARetentionDTO> ps  = getTrafficService().getRetentionSettings();
			if ( ps.isSuccess() )
			{
				this.model = ps.getModel().get(0);
				this.max = ps.getModel().get(1);
			}

			// If the service call throws, this line is skipped and msg also stays null.
			msg = MessageFactory.loadByType("TAEntityType");
		}
		catch (Throwable t)
		{
			LOG.error("Error initializing monitor edit view",t);
		}

	}

}
