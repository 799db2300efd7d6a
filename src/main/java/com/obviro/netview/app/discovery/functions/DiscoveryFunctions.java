/*
 * Converts discovery data into JSF SelectItem entries and table rows for the discovery screens.
 * The outer function turns a list of DiscoveryAuthDTO into one row map per DTO, keyed by the
 * TABLE_* constants, with the DTO's list position stored as the row index. Most nested classes
 * adapt one source type to a SelectItem (value, label). SelectedInspectionDeviceItems instead
 * filters inspection rows. Each nested class is obtained from a static factory that returns a new
 * instance, and no class holds state.
 */
package com.obviro.netview.app.discovery.functions;

import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.inventory.discovery.DiscoveryAuthDTO;
import com.obviro.nvsi.inventory.discovery.InspectionResultType;
import com.obviro.nvsi.inventory.discovery.InspectionRowData;
import com.obviro.nvsi.inventory.discovery.SNMPTransDTO;
import com.obviro.redcell.interfaces.equipment.auth.dto.AuthenticationDTO;
import com.obviro.redcell.interfaces.equipment.discovery.NetworkAddressType;
import com.obviro.redcell.interfaces.equipment.discovery.OptionManageType;
import com.obviro.redcell.interfaces.equipment.discovery.OptionNameType;
import com.obviro.web.component.functions.ISelectItemFunction;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

public class DiscoveryFunctions extends AbstractFunction<List<DiscoveryAuthDTO>, List<Map<String, Comparable<?>>>> {
	/**
	 * The keys below name the columns of every row map that apply builds; TABLE_INDEX holds the
	 * row's position in the input list.
	 */
	public static final String TABLE_INDEX = "idx";
	public static final String TABLE_COL1 = "selectCol";
	public static final String TABLE_COL2 = "nameCol";
	public static final String TABLE_COL3 = "typeCol";
	public static final String TABLE_COL4 = "paramsCol";

	/**
	 * Each call returns a fresh instance; the function has no fields, so instances are
	 * interchangeable.
	 */
	public static DiscoveryFunctions get() {
		return new DiscoveryFunctions();
	}

	public static AuthenticationDTOItems authenticationDTOToItems() {
		return new AuthenticationDTOItems();
	}

	public static class AuthenticationDTOItems implements ISelectItemFunction<AuthenticationDTO> {
		@Override
		public SelectItem apply(AuthenticationDTO from) {
			// The value is the authentication oid; the label joins the auth type description and
			// the id with " - ".
			return new SelectItem(from.getOid(), from.getAuthType().getDescription() + " - " + from.getId());
		}
	}

	public static CommunicationProtocolItems communicationProtocolToItems() {
		return new CommunicationProtocolItems();
	}

	public static class CommunicationProtocolItems implements ISelectItemFunction<String> {
		@Override
		public SelectItem apply(String from) {
			// A protocol name serves as both the submitted value and the displayed label.
			return new SelectItem(from,from);
		}
	}
	public static NetworkAddressTypeItems networkTypeToItems() {
		return new NetworkAddressTypeItems();
	}
	public static class NetworkAddressTypeItems implements ISelectItemFunction<NetworkAddressType> {
		@Override
		public SelectItem apply(NetworkAddressType networkType) {
			// The value is the type code and the label is its description.
			return new SelectItem(networkType.type(),networkType.description());
		}
	}

	@Override
	public List<Map<String, Comparable<?>>> apply(List<DiscoveryAuthDTO> authDTOs) {
		List<Map<String, Comparable<?>>> dataModel = new ArrayList<>();
		DiscoveryAuthDTO authDTO;
		for (int i = 0; i < authDTOs.size(); i++) {
			authDTO = authDTOs.get(i);
			Map<String, Comparable<?>> item = Maps.newHashMap();
			// The index is the loop counter, so the DTO at position 2 gets idx 2 and can be found
			// again by position.
			item.put(TABLE_INDEX, i);
			item.put(TABLE_COL1, authDTO.isSelected());
			item.put(TABLE_COL2, authDTO.getAuthOid());
			item.put(TABLE_COL3, authDTO.getProtocolType().type());
			// Joins the three settings into one display string; timeout 5, retries 2 and port 161
			// give "Timeout: 5, Retries: 2, Port: 161".
			item.put(TABLE_COL4, "Timeout: " + authDTO.getTimeout() + ", Retries: " + authDTO.getRetries() + ", Port: " + authDTO.getPort());
			dataModel.add(item);
		}
		return dataModel;
	}

	public static OptionManageTypeItems manageTypeToItems() {
		return new OptionManageTypeItems();
	}

	public static class OptionManageTypeItems implements ISelectItemFunction<OptionManageType> {
		@Override
		public SelectItem apply(OptionManageType authType) {
			// The submitted value is the enum constant name, so it can be resolved back by name;
			// getType supplies the label.
			return new SelectItem(authType.name(), authType.getType());
		}
	}

	public static OptionNameTypeItems nameTypeToItems() {
		return new OptionNameTypeItems();
	}

	public static class OptionNameTypeItems implements ISelectItemFunction<OptionNameType> {
		@Override
		public SelectItem apply(OptionNameType authType) {
			return new SelectItem(authType.name(), authType.getDescription());
		}
	}

	public static SNMPTransItems snmpTransactionToItems() {
		return new SNMPTransItems();
	}

	public static class SNMPTransItems implements ISelectItemFunction<SNMPTransDTO> {
		@Override
		public SelectItem apply(SNMPTransDTO transaction) {
			String label = transaction.getDescription();
			// StringUtils.isEmpty is true for both null and "", so either case falls back to the
			// transaction name as the label.
			if (StringUtils.isEmpty(label)) {
				label = transaction.getName();
			}
			return new SelectItem(transaction.getSelectionID(), label);
		}
	}

	public static SelectedInspectionDeviceItems selectedInspectionDeviceItems() {
		return new SelectedInspectionDeviceItems();
	}

	public static class SelectedInspectionDeviceItems implements IFunction<List<InspectionRowData>, List<InspectionRowData>> {
		@Override
		public List<InspectionRowData> apply(List<InspectionRowData> from) {
			List<InspectionRowData> results = new ArrayList<>();
			for(InspectionRowData data : from) {
				// A row is kept only if discovery is allowed for it, it is marked to discover, and
				// its inspection result is one of the two ready states; all other rows are dropped
				// in input order.
				if(data.isAllowDiscovery() && data.isDiscover() && (data.getInspectionResultType() == InspectionResultType.READY_TO_DISCOVER
					|| data.getInspectionResultType() == InspectionResultType.READY_TO_DISCOVER_MISSING_OPTIONAL)) {
					results.add(data);
				}
			}
			return results;
		}
	}

	public static OptionManageDeviceTypeItems manageDeviceTypesToItems() {
		return new OptionManageDeviceTypeItems();
	}

	public static class OptionManageDeviceTypeItems implements ISelectItemFunction<Object> {
		@Override
		public SelectItem apply(Object entry) {
			// Precondition: every entry passed in must be a Map.Entry with String key and value;
			// any other object throws ClassCastException here.
			Map.Entry<String, String> e = (Map.Entry<String, String>) entry;
			return new SelectItem(e.getKey(), e.getValue());
		}
	}
}
