/*
 * Tests target handling of the deploy editor against the StandInServer: an image saved for the
 * SNMP Switch type is deployed to a router and a switch and only the switch comes out valid, a
 * configlet accepts the router it is given, and a rebuilt targets view holds one table. resource
 * creates named equipment with a class identifier, and pending tells whether a target's status
 * lookup has finished.
 */
package com.obviro.netview.app.netrestore.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.ddi.deploy.model.TargetStatus;
import com.obviro.netview.app.osimage.OSImageGeneral;
import com.obviro.netview.service.StandInServer;
import com.obviro.nvsi.inventory.dsi.BasicBOCreateParams;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.nvsi.inventory.dsi.IDSIWriteService;
import com.obviro.nvsi.netrestore.IDeployType;
import com.obviro.nvsi.netrestore.IOSImage;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.nvsi.transport.model.BeanObject;
import com.obviro.transport.beans.BeanEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.model.SelectItem;

import org.junit.Rule;
import org.junit.Test;

/**
 * An image made for a driver and image type offered by the image form deploys to the resources
 * of that driver and model: added as targets, only those are valid.
 */
public class DeployImageTargetsTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Creates an EquipmentManager entity with its ClassIdentifier given at creation and its name
     * set afterwards; the write service is set on the object before save is called. Returns the
     * new entity's id.
     */
    private String resource(String name, String classIdentifier) {
        IDSIWriteService write = server.service(IDSIWriteService.class);
        BasicBOCreateParams params = BasicBOCreateParams.create();
        params.setInitValues(Collections.<String, Serializable>singletonMap("ClassIdentifier", classIdentifier));
        BeanObject resource = write.createEntity("EquipmentManager", params);
        resource.setWriteService(write);
        resource.getAttribute("RedCell.Config.EquipmentManager_Name").setValue(name);
        resource.save();
        return resource.getEntityID();
    }

    @Test
    public void onlyResourcesOfTheImagesDriverAndModelAreValidTargets() throws InterruptedException {
        String router = resource("r1", "ClassIdentifier::Generic/Router/SNMP Router");
        String aSwitch = resource("s1", "ClassIdentifier::Generic/Switch/SNMP Switch");

        OSImageData image = new OSImageData();
        image.setDeployType(IDeployType.IMAGE);
        List<String> types = new ArrayList<String>();
        // Labels of the image types the form offers for an image deploy type; exactly these three
        // must appear, in this order.
        for (SelectItem type : new OSImageGeneral("image", image, null).getCurrentImageTypes())
            types.add(type.getLabel());
        assertEquals(Arrays.asList("SNMP Router", "SNMP Server", "SNMP Switch"), types);

        IOSImage images = server.service(IOSImage.class);
        image.setImageName("SwitchOS");
        image.setVersion("2.0");
        // The image is bound to the first firmware driver's owner code and to the switch type,
        // which matches the class identifier of the switch made above.
        image.setDriverId(images.getFirmwareDrivers().get(0).getOwnerCode());
        image.setImageType("SNMP Switch");
        image.setLocalImageFileNames(Arrays.asList("switch-2.0.bin"));
        String oid = images.saveOSImage(image, null).getEntityId();
        // The saved image is read back as an NR_Archive entity, which DeployGeneral takes as its
        // subject.
        BeanEntity entity = server.service(IDSIService.class).getBeanObj("NR_Archive", oid).getResults().get(0);

        List<DeployTarget> targets = new ArrayList<DeployTarget>();
        DeployGeneral deploy = new DeployGeneral(IDeployType.IMAGE, "deploy", DeployContext.NONE, entity, null, targets, null, null);
        // Both resources are added as targets; DeployGeneral fills the list passed to it, which
        // the test then reads.
        deploy.targetsAdded(true, Arrays.asList(router, aSwitch));
        // the statuses come from a background lookup that first marks every target pending
        for (int i = 0; i < 100 && (pending(targets.get(0)) || pending(targets.get(1))); i++)
            Thread.sleep(50);
        // The wait above gives up after 100 rounds of 50 ms, five seconds in all, so a lookup
        // still pending then makes the assertions fail.
        List<String> valid = new ArrayList<String>();
        for (DeployTarget target : targets) {
            if (target.getStatus().isValid())
                valid.add(target.getEntityID());
        }
        assertEquals(2, targets.size());
        // Both targets are kept, but only the switch, whose class identifier ends in the image's
        // type, may be valid.
        assertEquals(Arrays.asList(aSwitch), valid);
    }

    @Test
    public void aConfigletDeploysToTheResourcesItIsGiven() {
        String router = resource("r2", "ClassIdentifier::Generic/Router/SNMP Router");

        OSImageData configlet = new OSImageData();
        configlet.setDeployType(IDeployType.CONFIGLET);
        configlet.setImageName("Banner");
        configlet.setVersion("1.0");
        // The configlet is saved with only a name and version, without a driver or image type.
        String oid = server.service(IOSImage.class).saveOSImage(configlet, null).getEntityId();
        BeanEntity entity = server.service(IDSIService.class).getBeanObj("NR_Archive", oid).getResults().get(0);

        List<DeployTarget> targets = new ArrayList<DeployTarget>();
        DeployGeneral deploy = new DeployGeneral(IDeployType.CONFIGLET, "deploy", DeployContext.NONE, entity, null, targets, null, null);
        deploy.targetsAdded(true, Arrays.asList(router));
        assertEquals(1, targets.size());
        // validateOnExecute must accept the configlet with its one router target.
        assertTrue(deploy.validateOnExecute());
    }

    @Test
    public void aRebuiltTargetsViewShowsOneTable() {
        DeployGeneralTargets view = new DeployGeneralTargets("targets", IDeployType.IMAGE, new ArrayList<DeployTarget>(), null, null);
        // The first build is discarded; after the second exactly one table must remain.
        view.getComponent();
        assertEquals(1, tables(view.getComponent()));
    }

    /**
     * Counts UIData components through children only; facets are not searched.
     */
    private static int tables(UIComponent component) {
        int tables = component instanceof UIData ? 1 : 0;
        for (UIComponent child : component.getChildren())
            tables += tables(child);
        return tables;
    }

    /**
     * A target counts as pending while its status carries the same support title as
     * TargetStatus.pending().
     */
    private static boolean pending(DeployTarget target) {
        return TargetStatus.pending().getSupportTitle().equals(target.getStatus().getSupportTitle());
    }
}
