/*
 * Enum of five solution items, each holding an id, a display name and a fully qualified handler
 * class name as a string. The constructor swaps in a localized display name when the message
 * catalog has one and keeps the given English name otherwise; the three getters only return the
 * stored values.
 */
package com.obviro.netview.app.service.menu;

import com.obviro.netview.common.msg.MessageFactory;
import com.obviro.nvcore.msg.IMessages;

import org.apache.commons.lang.StringUtils;

public enum SolutionItem {

	SERVICE_SUBMIT("Solution::ServiceSubmit", "Submit Service",
			   "com.obviro.redcell.service.manager.commandhandler.ServiceSubmitHandler"), 
	SERVICE_REVIEW("Solution::ServiceReview", "Review Service",
			   "com.obviro.redcell.service.manager.commandhandler.ServiceReviewHandler"), 
	SERVICE_EDIT("Solution::ServiceEdit", "Edit Service",
			   "com.obviro.redcell.service.manager.commandhandler.ServiceEditHandler"), 	
	SERVICE_DEPLOY("Solution::ServiceDeploy", "Deploy Service",
	   "com.obviro.redcell.service.manager.commandhandler.ServiceDeployHandler"),
	SERVICE_DELETE("Solution::ServiceDelete", "Delete Service",
		   "com.obviro.redcell.service.manager.commandhandler.ServiceDeleteHandler");	
	
	String solutionId;
	String solutionName;
	String solutionCmd;
	IMessages msg = MessageFactory.load("localization.services_messages");
	
	/** This is used to localize messages */
	static final String MSG_CAT = "service.review.solutionitem.";	
	
	SolutionItem(String solutionId, String solutionName, String solutionCmd) {
		this.solutionId = solutionId;
		String localizedName = null;
		try {
			// The key suffix is the text after the last colon, so "Solution::ServiceSubmit" gives
			// the key "service.review.solutionitem.ServiceSubmit", with "Submit Service" as the
			// default.
			localizedName = msg.fetchWithDefault(MSG_CAT 
					+ solutionId.substring(solutionId.lastIndexOf(":") + 1), solutionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Covers both a lookup that threw, leaving localizedName null, and one that returned an
		// empty string.
		if (StringUtils.isNotEmpty(localizedName)) {
			this.solutionName = localizedName;
		} else {
			this.solutionName = solutionName;
		}
		this.solutionCmd = solutionCmd;
	}

	public String getSolutionId() {
		return solutionId;
	}

	public String getSolutionName() {
		return solutionName;
	}
	
	public String getSolutionCmd() {
		return solutionCmd;
	}
}
