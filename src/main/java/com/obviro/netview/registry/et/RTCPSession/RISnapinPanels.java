/*
 * Registers six snap-in descriptors for the "RTCPSession" entity, called from Loader.register().
 * Three jitter, latency and packet-loss snap-ins go under SNAPIN_DEFINITION, and three detail
 * variants of the same metrics go under SNAPIN_SUMMARY_DEFINITION.
 */
package com.obviro.netview.registry.et.RTCPSession;

import com.obviro.netview.app.rtcp.snapin.SessionDtlJitterSnapIn;
import com.obviro.netview.app.rtcp.snapin.SessionDtlLatencySnapIn;
import com.obviro.netview.app.rtcp.snapin.SessionDtlPktLossSnapIn;
import com.obviro.netview.app.rtcp.snapin.SessionJitterSnapIn;
import com.obviro.netview.app.rtcp.snapin.SessionLatencySnapIn;
import com.obviro.netview.app.rtcp.snapin.SessionPacketLossSnapIn;
import com.obviro.nvcore.config.manager.snapin.SnapinDescriptor;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.rtcp.IRTCPDefs;

public class RISnapinPanels implements IRTCPDefs {

	/**
	 * Each descriptor pairs a string id with the snap-in class that renders it, so the id and
	 * class must be changed together.
	 */
	public static void register() {
		Registry.register(RegistryType.SNAPIN_DEFINITION, "RTCPSession", SnapinDescriptor.create("SessionSummaryJitterSnpId", 
				 SessionJitterSnapIn.class));
		Registry.register(RegistryType.SNAPIN_DEFINITION, "RTCPSession", SnapinDescriptor.create("SessionSummaryLatencySnpId", 
				 SessionLatencySnapIn.class));
			Registry.register(RegistryType.SNAPIN_DEFINITION, "RTCPSession", SnapinDescriptor.create("SessionSummaryPktLossSnpId",
					SessionPacketLossSnapIn.class));
			
		// These ids are the detail ("Dtl") snap-in classes, registered under the
		// summary-definition registry type.
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "RTCPSession", SnapinDescriptor.create(
				"SesDtlJitterSnap", SessionDtlJitterSnapIn.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "RTCPSession", SnapinDescriptor.create(
				"SesDtlLatencySnap", SessionDtlLatencySnapIn.class));
		Registry.register(RegistryType.SNAPIN_SUMMARY_DEFINITION, "RTCPSession", SnapinDescriptor.create(
				"SesDtlPktLossSnap",SessionDtlPktLossSnapIn.class));
	}
}
