package com.obviro.redcell.interfaces.common.coordinate;

import com.obviro.redcell.interfaces.common.coordinate.dto.ContainerLocation;
import com.obviro.redcell.interfaces.common.coordinate.dto.CoordinateDTO;
import com.obviro.redcell.interfaces.common.coordinate.exceptions.CoordinateException;

import java.util.List;

/**
 * Stores where entities are on the map.
 */
public interface ICoordinateService {

    /**
     * Looks up the coordinates of several entities in one call.
     */
    List<CoordinateDTO> findByEntityId(List<String> entityIds);

    /**
     * Every placed entity, with the severity of its worst alarm.
     */
    List<ContainerLocation> findAllWithState();

    /**
     * Stores the coordinate, replacing the one the entity had.
     */
    void updateCoordinate(CoordinateDTO coordinate) throws CoordinateException;

    /**
     * Removes the coordinate that the given CoordinateDTO names.
     */
    void deleteCoordinate(CoordinateDTO coordinate) throws CoordinateException;
}
