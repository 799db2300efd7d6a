/*
 * Builds the network step of the discovery wizard. It reduces the profile's network map to one
 * include entry under key 0 and at most one exclude entry under key 1. It edits both entries in a
 * network panel, and the include entry's credentials in an authentication panel. initialize must
 * run before create so the launch type reaches both panels. validate pushes the auth panel's edits
 * into the model.
 */
package com.obviro.netview.app.discovery.wizard;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.rc.wizard.AbstractWizardStep;
import com.obviro.nvcore.config.manager.wizard.IWizardDataHandler;
import com.obviro.nvcore.config.manager.wizard.IWizardStep;
import com.obviro.nvcore.msg.IMessages;
import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryNetworkDTO;
import com.obviro.web.component.builders.core.PanelBuilder;

import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.MapUtils;

public class DiscoveryWizardNetwork extends AbstractWizardStep<DiscoveryDTO> implements IDiscoveryStep {

    private DiscoveryDTO model;
    private DiscoveryNetworkDTO networkDTO = null;
    private DiscoveryNetworkDTO excludeNetworkDTO = null;
    private DiscoveryNetworkPanel networkPanel;
    private DiscoveryAuthPanel authPanel; 
    private LaunchType launchType;

    private static final String VIEW_MSG_CAT  = "wizard.discovery.network";
    private IMessages msg = MessageFactory.load("localization.discovery_profile_messages");    

    @Override
    public UIComponent create(String accessor, IWizardDataHandler<DiscoveryDTO>handler) {
       
        this.model = handler.getModel();

        try {
            // The network panel is built first because createAuthPanel reads the include entry
            // that createNetworkPanel sets.
            networkPanel = createNetworkPanel();
            authPanel = createAuthPanel(handler);
            networkPanel.setLaunchType(launchType);
            authPanel.setLaunchType(launchType);
            return Component.panel().id("dwNetPanl")
                    .add (networkPanel.getComponent())
                    .add (authPanel.getComponent()).build();
        } catch( Exception e ) {
            // On failure, a panel with a plain "Exception" label is returned in place of the two
            // editors.
            e.printStackTrace();
            return Component.panel().id("dwNetPanl")
                    .add (Component.label().value("Exception")).build();
        }
    }

    private DiscoveryNetworkPanel createNetworkPanel() throws Exception {

        Map<Long, DiscoveryNetworkDTO> networks = model.getNetworks();

        // An entry counts as an exclude only when it is flagged and has a non-empty start address.
        // Every other entry is treated as an include. With several entries of one kind, the last
        // one iterated wins. The map is then cleared and rebuilt with fixed keys.
        if( MapUtils.isNotEmpty(networks)) {
            for(DiscoveryNetworkDTO d : networks.values()) {
                if( d.isExclude() && d.getStartAddress() != null && !d.getStartAddress().isEmpty() ) {
                    this.excludeNetworkDTO = d;
                } else {
                    this.networkDTO = d;
                }
            }
            model.getNetworks().clear();
        }

        // A profile with no include entry gets a new empty one, which is always added under key 0.
        if( this.networkDTO == null ) {
                this.networkDTO = new DiscoveryNetworkDTO();
                networkDTO.setExclude(false);
        }
        // re-add the include
        model.addNetworkWKey(0L, this.networkDTO);

        // A new exclude entry is only passed to the panel and is not added to the model. Only an
        // exclude found in the map is put back under key 1.
        if( this.excludeNetworkDTO == null ) {
                this.excludeNetworkDTO = new DiscoveryNetworkDTO();
                excludeNetworkDTO.setExclude(true);
        } else {
            // re-add the exclude
            model.addNetworkWKey(1L, this.excludeNetworkDTO);
        }
        return DiscoveryNetworkPanel.create(this.networkDTO, this.excludeNetworkDTO, model);
    }

    private DiscoveryAuthPanel createAuthPanel(IWizardDataHandler<DiscoveryDTO> handler) throws Exception {

        // Credentials are taken from the include entry only.
        List<DiscoveryAuthDTO>authDTOs = networkDTO.getAuths();
        DiscoveryAuthPanel authPanel = DiscoveryAuthPanel.create(authDTOs, handler);
        return authPanel;

    }

    @Override
    public Integer getStep() {
      return this.step;
    }

    @Override
    public String getTitle() {
      return msg.get(VIEW_MSG_CAT, "tab");
    }

    @Override
    public boolean validate() {
      // Copies the auth panel's edits into the model, then always reports success.
      this.authPanel.updateModel();
      return true;
    }

    @Override
    public void setStep(int stepIndex) {
      this.step = stepIndex;
    }

    @Override
    public int compareTo(IWizardStep<DiscoveryDTO> o) {
      return this.getStep().compareTo(o.getStep());
    }

    @Override
    public void initialize(LaunchType launchType) {
        this.launchType = launchType;
    }

}
