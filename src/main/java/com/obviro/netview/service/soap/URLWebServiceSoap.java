/*
 * Static SOAP operations: one builds a Details portlet link for the entity found at an IP address,
 * another lists the tab names of the equipment details view. The link path checks the IP and
 * requires stored credentials for the current user. It then looks up the entity through the
 * external DSI service with the first credential. The query carries the user's auto-login token
 * and the credential's instance id. Each expected failure returns an error response instead of
 * throwing.
 */
package com.obviro.netview.service.soap;

import com.obviro.common.binder.Factory;
import com.obviro.netview.app.Portlets;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.AdapterFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.auth.LRUtil;
import com.obviro.nva.portal.events.TokenAutoLoginRegistry;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nvcore.extensions.SoapBeanResult;
import com.obviro.nvcore.extensions.SoapService;
import com.obviro.nvcore.function.Functions;
import com.obviro.nvcore.function.IFunction;
import com.obviro.nvsi.inventory.dsi.IDSIService;
import com.obviro.synergy.dm.equip.details.IDetailsViewService;
import com.obviro.synergy.dm.equip.details.model.DetailsTab;
import com.obviro.synergy.dm.equip.details.model.DetailsView;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.util.PARAM;
import com.google.common.net.InetAddresses;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * SOAP services that build links to the Details portlet.
 */
@SoapService
@SoapBeanResult(mappings = { URLSoapResponse.class, SoapResponse.class })
public class URLWebServiceSoap {

	private static final Log LOG = LogFactory.getLog(URLWebServiceSoap.class);

	// Maps a tab to its name; it holds no state, so one shared instance serves every call.
	private static final IFunction<DetailsTab, String> TAB_TO_ID = new IFunction<DetailsTab, String>() {
		@Override
		public String apply(DetailsTab t) {
			return t.getName();
		}
	};

	public static URLSoapResponse getDetailsURLForIP(String ipAddress) {
		return getDetailsURLForIPAndSelectedTab(ipAddress, null);
	}

	/**
	 * Builds the Details portlet URL for the entity with the given IP address.
	 * 
	 * @param ipAddress
	 *            - IP address of the entity.
	 * @param tabId
	 *            - tab to select; "general" when missing or shorter than two
	 *            characters.
	 * @return the URL, or an error response.
	 */
	public static URLSoapResponse getDetailsURLForIPAndSelectedTab(
			String ipAddress, String tabId) {

		// Checks run in order: an invalid IP gives INVALID_PARAMS, missing credentials give
		// FAILURE, and no entity gives NOT_FOUND.
		if (!isValidIP(ipAddress)) {
			return new URLSoapResponse(ErrorType.INVALID_PARAMS,
					"IP Address is not valid");
		}

		long userId = LRUtil.getCurrentUserId();

		if (!AdapterFactory.getAuthProvider().hasAuthentication(userId)) {
			return new URLSoapResponse(ErrorType.FAILURE,
					"Unable to find credentials for UserId: " + userId);
		}

		// grab first authentication one.
		IAuthentication auth = AdapterFactory.getAuthProvider()
				.getAuthenticationForUser(userId).get(0);

		// Lookup errors are logged and turned into null, so they surface as NOT_FOUND.
		BeanEntity entity = getEntityForIP(auth, ipAddress);

		if (entity == null) {
			return new URLSoapResponse(ErrorType.NOT_FOUND,
					"Entity was not found using IP Address: " + ipAddress);
		}

		// The portlet id string must parse as an int, or NumberFormatException escapes.
		int portletId = Integer.parseInt(Portlets.DETAILS.getPortletId());
		String token = TokenAutoLoginRegistry.tokenForUserId(userId);
		// Tab example: null or "x" becomes "general", while "ab" is kept as given.
		String query = PARAM.concatParams(PARAM.create("mpid", portletId),
				PARAM.create("nvp", Boolean.TRUE),
				PARAM.create("eType", entity.getEntityType()),
				PARAM.create("oid", entity.getEntityID()),
				PARAM.create("tab",
						(tabId == null || tabId.length() < 2 ? "general"
								: tabId)), PARAM.create("authToken", token),
				PARAM.create("domain", auth.getInstanceId()));

		String midURL = Portlets.DETAILS.getResolvedId()
				+ "?p_p_lifecycle=0&p_p_state=maximized&p_p_col_id=column-1&p_p_col_count=2";

		// The full link is the portal's default layout URL, then the fixed portlet path, then the
		// query.
		String url = AdapterFactory.getPortal().getDefaultLayoutURL(true)
				+ midURL + query;

		if (LOG.isDebugEnabled()) {
			// The URL contains the login token, so only its fixed part is logged.
			LOG.debug("Returning URL : " + midURL + " for entity "
					+ entity.getEntityID());
		}

		return new URLSoapResponse(url);
	}

	/**
	 * Returns the tab names of the equipment details view.
	 * 
	 * @return Unique Identifier for the tab.
	 */
	public static String[] getTopLevelDetailsTabIdentifiers() {
		// The view is found under "EquipmentManager" with a null second argument, and each of its
		// tabs is mapped to its name.
		IDetailsViewService detailsViewer = Factory
				.getInstance(IDetailsViewService.class);

		final DetailsView view = detailsViewer.find("EquipmentManager",
				null);

		final List<String> tabs = Functions.foreach(view.getTabs(),
				TAB_TO_ID);

		return tabs.toArray(new String[0]);
	}

	private static BeanEntity getEntityForIP(IAuthentication auth,
			String ipAddress) {
		try {
			return ServiceFactory.getForExternalService(IDSIService.class,
					auth).getEntityByIP(ipAddress);
		} catch (Throwable t) {
			LOG.error(t.getMessage(), t);
			return null;
		}
	}

	private static boolean isValidIP(String ipAddress) {

		if (StringUtils.isEmpty(ipAddress)) {
			return Boolean.FALSE;
		}

		try {
			return InetAddresses.forString(ipAddress) != null;
		} catch (Throwable t) {
			return Boolean.FALSE;
		}
	}

}
