/*
 * Backs the Proscan section of the monitor editor. It shows a required policy combo box, stores
 * the chosen policy in a ProscanConfig, and turns that policy into the monitor's targets. The
 * static create registers the instance under a fixed EL name, then initialize loads the monitor
 * from the editor controller, fetches its ProscanConfig through the edit service and builds the
 * selector seeded with the current policy OID. A selection change reaches setPolicyOID through
 * policyChanged; it saves the config at once, rebuilds the targets from the policy and asks the
 * editor controller to refresh. Before a save, preSave rejects an empty policy, and updateMonitor
 * recomputes associations and targets from the stored OID.
 */
package com.obviro.netview.ui.component.rc.monitor;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.controllers.NVManager;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.netview.ui.util.ComponentRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.Logger;
import com.obviro.nvcore.el.IController;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.monitor.model.Monitor;
import com.obviro.nvsi.monitor.model.MonitorTarget;
import com.obviro.nvsi.monitor.model.ProscanConfig;
import com.obviro.nvsi.transport.BaseOutParams;
import com.obviro.nvsi.transport.SimpleModelParams;
import com.obviro.web.component.builders.core.EntityComboSelectBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.util.EL;
import com.google.common.collect.Lists;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.event.ValueChangeEvent;

import org.apache.commons.lang.StringUtils;

public class ProscanAttributePanel implements ICustomComponent<UIComponent>, IController, IMonitorEditPanel
{
    static Log                              LOG              = Logger.getLogger(ProscanAttributePanel.class);

    /**
     * EL name that create registers the panel under; getEL builds the onChange expression against
     * it, so it must match the registry key.
     */
    private static final String             CONTROLLER       = "monitorEditProscanAttrView";
    /**
     * Message category for every label and validation text read through msg.
     */
    private static final String             VIEW_MSG_CAT     = "view.monitor.proscan.edit";

    private IMonitorEditController          editorController;
    private PanelBuilder                    rootPanel;
    private IMessages                       msg;

    private Monitor                             model;
    private ProscanConfig                       configModel;

    /**
     * Built once in initialize and retained, so every getComponent call places the same selector
     * instance in the grid.
     */
    private EntityComboSelectBuilder policySelector;

    public static ProscanAttributePanel create(IMonitorEditController editorController)
    {
        // Registration comes before initialize, and initialize logs its own exceptions, so create
        // returns the registered instance even when setup fails.
        ProscanAttributePanel view = ComponentRegistry.register(CONTROLLER, new ProscanAttributePanel());
        view.initialize(editorController);
        return view;
    }

    public Monitor getModel()
    {
        return this.model;
    }

    public ProscanConfig getConfigModel()
    {
        return this.configModel;
    }

    /**
     * A null OID is mapped to an empty string, so both the combo value and the StringUtils.isEmpty
     * check in preSave treat an unset policy as empty.
     */
    public String getPolicyOID()
    {
        String policyOID = this.configModel.getProscanOID();
        return (null == policyOID) ? "" : policyOID;
    }

    public void setPolicyOID(String policyOID)
    {
        configModel.setProscanOID(policyOID);
        // The selected policy becomes the monitor's only generic entity association; a null
        // policyOID gives a one-element list holding null.
        model.setGenericEntityAssociations(Lists.newArrayList(new String[] { policyOID }));

        // The config is saved on each selection change, not at the editor's save; a failure is
        // only logged and the method carries on.
        BaseOutParams params = editorController.getEditService().updateProscanConfig(NVManager.getSessionId(), model.getOid(),
                configModel);
        if (!params.isSuccess())
        {
            ProscanAttributePanel.LOG.error(params.getResponse().getMessage());
        }

        // Each OID returned for the policy becomes one MonitorTarget with only its subject set;
        // three OIDs, for example, replace the targets with three new ones. On failure the
        // existing targets are left as they were.
        SimpleModelParams<String> simpleParams = editorController.getEditService().getProscanTargets(policyOID);
        if (simpleParams.isSuccess())
        {
            List<MonitorTarget> targets = Lists.newArrayList();
            for (String oid : simpleParams.getModel())
            {
                MonitorTarget target = new MonitorTarget();
                target.setSubjectOID(oid);
                targets.add(target);
            }
            model.setTargets(targets);
        }
        else
        {
            ProscanAttributePanel.LOG.error(simpleParams.getResponse().getMessage());
        }

        this.editorController.updatePanel();
    }

    @Override
    public UIComponent getComponent()
    {
        // The builder tree is made once; later calls build the UI component again from the cached
        // builder.
        if (this.rootPanel == null)
        {
            try
            {
                // A fixed-height titled section holding a two-column grid: the policy label in the
                // first cell, the shared selector in the second.
                PanelSectionBuilder attrPanel = Component.panelSection().heading(msg.get(VIEW_MSG_CAT, "title")).add(
                        Component.panel().style().height(200).end()
                                .add(Component.grid().cols(2)
                                        .add(Component.text().h5().value(msg.get(VIEW_MSG_CAT, "policy")))
                                                .add(policySelector)));

                rootPanel = Component.panel().retain().add(attrPanel);
            }
            catch (Throwable e)
            {
                // Any failure while building shows in place as an error label carrying the
                // exception message.
                rootPanel = Component.panel().add(Component.label().error().value(e.getMessage()));
            }
        }
        return rootPanel.build();
    }

    @Override
    public String getELName()
    {
        return CONTROLLER;
    }

    public String getEL(String attribute)
    {
        return EL.get(getELName(), attribute);
    }

    public void policyChanged(ValueChangeEvent e)
    {
        // Reached through the selector's onChange binding; the new value is cast to String and
        // must be a policy OID.
        this.setPolicyOID((String) e.getNewValue());
    }

    // /////////////////////////////////////////////////////////////////////////
    // private methods
    // /////////////////////////////////////////////////////////////////////////
    private void initialize(IMonitorEditController editorController)
    {
        try
        {
            // If this or any later step throws, the rest of initialize is skipped and only a log
            // entry remains.
            msg = MessageFactory.loadByType("PMMonitor");
            this.editorController = editorController;
            this.model = this.editorController.getModel();
            // Must run before the selector is built, because getPolicyOID reads the config loaded
            // here.
            updateModel();

            // Offers only CMCompliancePolicy entities, marks the field required and binds changes
            // to policyChanged.
            this.policySelector = Component.comboEntitySelection("proscanPolicy").width(400).required(true)
                    .entityType("CMCompliancePolicy").value(getPolicyOID()).onChange(getEL("policyChanged"), true)
                    .retain();
        }
        catch (Throwable e)
        {
            LOG.error("Error initializing proscan attribute panel", e);
        }
    }

    private void updateModel()
    {
        try
        {
            SimpleModelParams<ProscanConfig> params = editorController.getEditService()
                    .getProscanConfig(NVManager.getSessionId(), model.getOid());
            if (params.isSuccess())
            {
                // Only the first config returned for the monitor is used.
                this.configModel = params.getModel().get(0);
            }
            else
            {
                ProscanAttributePanel.LOG.error(params.getResponse().getMessage(),
                        params.getResponse().getCause());
            }
        }
        catch (Throwable t)
        {
            ProscanAttributePanel.LOG.error("Error", t);
        }
    }

    @Override
    public boolean preSave()
    {
        // Returning false stops the save after a validation notice that no policy is set.
        if (StringUtils.isEmpty(getPolicyOID()))
        {
            Notify.getInstance().error(msg.get(VIEW_MSG_CAT, "error.validation"),
                    msg.get(VIEW_MSG_CAT, "noPolicy"));
            return false;
        }
        return true;
    }

    @Override
    public boolean updateMonitor()
    {
        // Repeats the association and target rebuild of setPolicyOID without saving the config,
        // and returns true even when the target lookup fails.
        String policyOID = this.configModel.getProscanOID();
        this.model.setGenericEntityAssociations(Lists.newArrayList(new String[] { policyOID }));
        SimpleModelParams<String> simpleParams = this.editorController.getEditService().getProscanTargets(policyOID);
        if (simpleParams.isSuccess())
        {
            List<MonitorTarget> targets = Lists.newArrayList();
            for (String oid : simpleParams.getModel())
            {
                MonitorTarget target = new MonitorTarget();
                target.setSubjectOID(oid);
                targets.add(target);
            }
            this.model.setTargets(targets);
        }
        else
        {
            ProscanAttributePanel.LOG.error(simpleParams.getResponse().getMessage());
        }

        return true;
    }

    @Override
    public void updatePanel()
    {
    }

}
