package com.obviro.redcell.netrestore.interfaces;

import com.obviro.redcell.netrestore.interfaces.dto.LabelData;
import com.obviro.redcell.netrestore.interfaces.dto.LabelItemData;

import java.util.List;

/**
 * Labels and the saved device configurations they are put on; a configuration is given by the
 * device, the file name and its version.
 */
public interface ILabelService {

    /**
     * labelOids throughout are LabelData oids, not LabelItemData oids. deleteDeviceLabelItems
     * takes no file name or version, so it reaches every saved configuration of the device.
     */
    LabelData createLabel(String name, String description);

    /**
     * @return the label with exactly that name, or null
     */
    LabelData getLabelByName(String name);

    /**
     * The labels put on the configuration.
     */
    List<LabelItemData> getDeviceLabelItems(String deviceOid, String fileName, Integer version);

    /**
     * Puts the labels on the configuration.
     */
    void assignLabels(List<String> labelOids, String deviceOid, String fileName, Integer version);

    /**
     * Takes the labels off the device's configurations.
     */
    void deleteDeviceLabelItems(List<String> labelOids, String deviceOid);
}
