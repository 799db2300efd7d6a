package com.obviro.netview.app.netrestore.deploy;

import com.obviro.transport.beans.BeanEntity;

import java.util.Collection;
import java.util.List;

/**
 * Callbacks for image and target changes in the deploy view
 */

public interface IDeployImageDataHandler {

    /**
     * Handle image selection
     *
     * @param entity The selected image
     */
    public void imageSelected( BeanEntity entity );

    /**
     * Targets removed handler
     *
     * @param oids List of OIDs removed
     */
    public void targetsRemoved( List<String> oids );

    /**
     * Handler to be call when targets are all removed
     */
    public void targetsAllRemoved();

    /**
     * Handler when targets are added
     *
     * @param isEquipment True if the targets are equipment, false if they are groups
     * @param oids List of oids added
     */
    public void targetsAdded( boolean isEquipment, Collection<String> oids );
}
