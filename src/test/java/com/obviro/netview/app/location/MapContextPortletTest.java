package com.obviro.netview.app.location;

import static org.junit.Assert.assertEquals;

import com.obviro.netview.service.StandInServer;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvsi.container.IContainerClientService;
import com.obviro.nvsi.inventory.context.WebContext;
import com.obviro.redcell.container.ContainerAccessType;
import com.obviro.redcell.interfaces.common.coordinate.ICoordinateService;
import com.obviro.redcell.interfaces.common.coordinate.dto.ContainerLocation;
import com.obviro.redcell.interfaces.common.coordinate.dto.CoordinateDTO;
import com.obviro.web.component.maps.vo.MapMarker;
import com.obviro.web.component.maps.UIMap;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

/**
 * A container chosen as the context puts the located containers of its hierarchy on the map, and
 * no others; a click on a marker names the marker's own entity.
 */
public class MapContextPortletTest {

    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Creates a shared container under the parent (null for a top-level one) and places it at the
     * given latitude and longitude 8.5; its entity id has the same form as the context's id.
     */
    private Integer container(String name, Integer parent, double latitude) throws Exception {
        IContainerClientService containers = server.service(IContainerClientService.class);
        Integer id = containers.saveContainer(containers.createContainer(name, parent, ContainerAccessType.SHARED)).getId();
        CoordinateDTO place = new CoordinateDTO();
        place.setEntityId("Container:Container::" + id);
        place.setLatitude(latitude);
        place.setLongitude(8.5);
        server.service(ICoordinateService.class).updateCoordinate(place);
        return id;
    }

    @Test
    public void containerContextShowsTheLocatedContainersOfItsHierarchy() throws Exception {
        Integer site = container("Site A", null, 47.1);
        container("Floor 1", site, 47.2);
        // Site B is located but outside Site A's hierarchy, so it must not appear.
        container("Site B", null, 40.0);

        MapContextPortlet portlet = new MapContextPortlet();
        // The map is set directly; coords, model and clickReference are likewise read as fields.
        portlet.map = (UIMap) Component.map().asPortalPreferred("mapTest").build();
        WebContext context = new WebContext();
        context.setEntityType("Container");
        context.setId("Container:Container::" + site);
        portlet.onContextChange(context);

        HashSet<String> names = new HashSet<String>();
        for (ContainerLocation place : portlet.coords)
            names.add(place.getDisplayName());
        assertEquals(new HashSet<String>(Arrays.asList("Site A", "Floor 1")), names);
        // One marker per located container of the hierarchy: 2.
        assertEquals(2, portlet.model.size());
    }

    @Test
    public void aClickOnAMarkerNamesItsOwnEntity() {
        MapContextPortlet portlet = new MapContextPortlet();
        portlet.map = (UIMap) Component.map().asPortalPreferred("mapClickTest").build();
        // Container 1 appears twice, so each marker's click reference must still name that
        // marker's own entity.
        portlet.coords = Arrays.asList(place("Container:Container::1"), place("Container:Container::2"),
            place("Container:Container::1"), place("Container:Container::3"));
        portlet.refreshMarkers();

        for (MapMarker marker : portlet.model.values())
            assertEquals(marker.getEntityId(), portlet.clickReference.get(marker.getId()));
    }

    private static ContainerLocation place(String entityId) {
        ContainerLocation place = new ContainerLocation();
        place.setEntityId(entityId);
        place.setEntityType("Container");
        place.setDisplayName(entityId);
        return place;
    }
}
