package com.obviro.netview.app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obviro.netview.app.discovery.functions.DiscoveryFunctions;
import com.obviro.netview.app.discovery.wizard.DiscoveryDataHandler;
import com.obviro.nvsi.inventory.discovery.DiscoveryDTO;
import com.obviro.nvsi.inventory.discovery.DiscoveryNetworkDTO;
import com.obviro.nvsi.inventory.discovery.InspectionResultType;
import com.obviro.nvsi.inventory.discovery.InspectionRowData;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A profile is inspected or executed only with a network to discover, and after an inspection only
 * the devices marked to discover and found ready go on to the licence check and the discovery.
 */
public class DiscoveryDataHandlerTest {

    @Test
    public void aProfileNeedsTheStartAddressOfItsFirstNetwork() {
        DiscoveryDTO profile = new DiscoveryDTO();
        // A profile with no network at all is refused.
        assertFalse(DiscoveryDataHandler.hasValidNetwork(profile));

        DiscoveryNetworkDTO network = new DiscoveryNetworkDTO();
        profile.addNetworkWKey(0L, network);
        // A network is not enough. Until it has a start address the profile is still refused.
        assertFalse(DiscoveryDataHandler.hasValidNetwork(profile));

        // A start address in CIDR form is enough for the first network.
        network.setStartAddress("192.0.2.0/28");
        assertTrue(DiscoveryDataHandler.hasValidNetwork(profile));
    }

    @Test
    public void onlyReadyDevicesMarkedToDiscoverAreSelected() {
        InspectionRowData ready = row("192.0.2.1", true, InspectionResultType.READY_TO_DISCOVER);
        // Ready with missing optional items still counts as ready.
        InspectionRowData missingOptional = row("192.0.2.2", true, InspectionResultType.READY_TO_DISCOVER_MISSING_OPTIONAL);
        InspectionRowData notMarked = row("192.0.2.3", false, InspectionResultType.READY_TO_DISCOVER);
        // A row with no inspection result is dropped even though it is marked to discover.
        InspectionRowData notReady = row("192.0.2.4", true, null);

        // The input puts the rows out of order on purpose. The selection keeps the input order and
        // only drops rows, so ready comes before missingOptional.
        List<InspectionRowData> selected = DiscoveryFunctions.selectedInspectionDeviceItems()
                .apply(Arrays.asList(ready, notMarked, missingOptional, notReady));

        assertEquals(Arrays.asList(ready, missingOptional), selected);
    }

    private static InspectionRowData row(String ip, boolean discover, InspectionResultType result) {
        InspectionRowData row = new InspectionRowData();
        row.setIpAddress(ip);
        row.setDiscover(discover);
        row.setInspectionResultType(result);
        return row;
    }
}
