package com.obviro.nvsi.netrestore;

import com.obviro.ddi.deploy.model.DeployTarget;
import com.obviro.ddi.deploy.model.TargetStatus;
import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.nvsi.adaptivecli.model.ACLIDTO;
import com.obviro.nvsi.netrestore.model.FirmwareDriverData;
import com.obviro.nvsi.netrestore.model.OSImageData;
import com.obviro.nvsi.netrestore.model.OSImageParams;
import com.obviro.nvsi.transport.ModificationParams;
import com.obviro.nvsi.transport.ReturnParams;
import com.obviro.transport.beans.BeanEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * OS images and configlets, and what their deploy needs: drivers, targets, options and status.
 */
public interface IOSImage
{
    /**
     * Loads a saved image by oid; newOSImage gives an unsaved one.
     */
    OSImageParams getOSImage(String oid);

    /**
     * A new, unsaved image or configlet.
     */
    OSImageParams newOSImage(boolean configlet);

    /**
     * A new, unsaved configlet made from a configuration file.
     */
    OSImageParams promoteToOSImage(BeanEntity configFile);

    /**
     * Saves an image, or a configlet with its script.
     */
    ModificationParams saveOSImage(OSImageData image, ACLIDTO acli);

    /**
     * Takes isNew and oid alongside the name, as OSImageData.isNew() is true just when oid is
     * null.
     */
    boolean isNameInUse(boolean isNew, String name, String oid);

    /**
     * Deletes several images in one call, with one result for all of them.
     */
    ReturnParams delete(List<String> oids);

    boolean hasValidOSImages();

    /**
     * The files of an image, one map per file with its FILE_NAME and FILE_SIZE.
     */
    List<Map<String, Comparable<?>>> getOSImageFileData(String oid);

    List<FirmwareDriverData> getFirmwareDrivers();

    /**
     * The firmware suppliers by how firmware is got from them; each by its oid with its name.
     */
    Map<INetRestoreDefs.FirmwareSupplierType, Map<String, String>> getFirmwareSuppliers();

    ReturnParams downloadFirmwareFromSupplier(String supplierOid);

    /**
     * Narrowed by driver and image type, like the options and status calls.
     */
    List<DeployTarget> getDeployTargetsForEquipment(String driverId, String imageType, Collection<String> equipmentOids);

    /**
     * Takes no driver or image type, unlike the equipment form above.
     */
    List<DeployTarget> getDeployTargetsForGroups(Collection<String> groupOids);

    /**
     * The options the driver offers for deploying the image type to the targets, keeping the
     * values of the current options.
     */
    FormPresentation getFirmwareDriverOptions(String driverId, String imageType, List<DeployTarget> targets,
        FormPresentation current);

    /**
     * The deploy status of each target, by oid.
     */
    Map<String, TargetStatus> getTargetStatus(String driverId, String imageType, List<String> equipmentOids,
        List<String> groupOids);
}
