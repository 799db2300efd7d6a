// Stand-in for the application server's coordinate service (ICoordinateService): where entities of the stand-in's store are placed on the map.
package com.obviro.standin.appserver;

import com.obviro.redcell.interfaces.common.coordinate.exceptions.CoordinateException;
import com.obviro.redcell.interfaces.common.coordinate.ICoordinateService;
import com.obviro.redcell.interfaces.common.coordinate.dto.ContainerLocation;
import com.obviro.redcell.interfaces.common.coordinate.dto.CoordinateDTO;
import com.obviro.transport.beans.BeanEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The coordinates stored for entities, one per entity. An entity that is no longer in
 * {@link StandInInventory} is left out of the answers. A placed entity's severity is the highest of
 * its open alarms (a container's: of its members'), 0 (cleared) when there are none. The container
 * service answers the places of a container's hierarchy from these.
 */
public class StandInCoordinateService implements ICoordinateService
{
    private final StandInInventory store;
    private final StandInContainerService containers;
    private final Map<String, CoordinateDTO> coordinates = new LinkedHashMap<String, CoordinateDTO>();

    StandInCoordinateService(StandInInventory store, StandInContainerService containers)
    {
        this.store = store;
        this.containers = containers;
        containers.setCoordinates(this);
    }

    public synchronized List<CoordinateDTO> findByEntityId(List<String> entityIds)
    {
        List<CoordinateDTO> found = new ArrayList<CoordinateDTO>();
        for (String id : entityIds != null ? entityIds : new ArrayList<String>())
        {
            CoordinateDTO c = coordinates.get(id);
            if (c != null && store.get(id) != null)
                found.add(copy(c, new CoordinateDTO()));
        }
        return found;
    }

    public synchronized List<ContainerLocation> findAllWithState()
    {
        return withState(coordinates.keySet());
    }

    /**
     * The placed entities of the oids, with their state.
     */
    synchronized List<ContainerLocation> withState(Collection<String> oids)
    {
        List<ContainerLocation> all = new ArrayList<ContainerLocation>();
        for (String oid : oids)
        {
            CoordinateDTO c = coordinates.get(oid);
            BeanEntity e = c != null ? store.get(c.getEntityId()) : null;
            if (e == null)
                continue;
            ContainerLocation l = (ContainerLocation) copy(c, new ContainerLocation());
            l.setEntityType(e.getEntityType());
            l.setDisplayName(store.nameOf(e));
            Set<String> owners = containers.allMembers(e.getEntityID());
            l.setSeverity(Math.max(0, StandInAlarmStateService.severity(store,
                owners.isEmpty() ? Collections.singleton(e.getEntityID()) : owners)));
            all.add(l);
        }
        return all;
    }

    public synchronized void updateCoordinate(CoordinateDTO coordinate) throws CoordinateException
    {
        check(coordinate);
        coordinates.put(coordinate.getEntityId(), copy(coordinate, new CoordinateDTO()));
    }

    public synchronized void deleteCoordinate(CoordinateDTO coordinate) throws CoordinateException
    {
        if (coordinate == null || coordinates.remove(coordinate.getEntityId()) == null)
            throw new CoordinateException("No coordinate is stored for " + (coordinate != null ? coordinate.getEntityId() : null));
    }

    private void check(CoordinateDTO c) throws CoordinateException
    {
        if (c == null || c.getEntityId() == null || store.get(c.getEntityId()) == null)
            throw new CoordinateException("There is no entity " + (c != null ? c.getEntityId() : null));
        if (Math.abs(c.getLatitude()) > 90 || Math.abs(c.getLongitude()) > 180)
            throw new CoordinateException("No place on earth is at " + c.getLatitude() + ", " + c.getLongitude());
    }

    private static CoordinateDTO copy(CoordinateDTO from, CoordinateDTO to)
    {
        to.setEntityId(from.getEntityId());
        to.setLatitude(from.getLatitude());
        to.setLongitude(from.getLongitude());
        return to;
    }
}
