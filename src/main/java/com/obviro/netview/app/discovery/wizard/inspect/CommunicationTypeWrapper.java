/*
 * Tracks the result of testing one communication type: whether a test is running, whether it
 * passed, whether it is required, and the auth identifier and protocol type that worked.
 * successOnAuth records a pass, and clear wipes that result but leaves the testing and required
 * flags as they are. getStateIcon and getStateMsg turn the flags into a display state. Testing
 * outranks success, and success outranks required.
 */
package com.obviro.netview.app.discovery.wizard.inspect;

import com.obviro.nvsi.inventory.auth.ProtocolType;
import com.obviro.redcell.interfaces.equipment.auth.CommunicationType;

import org.apache.commons.lang.StringUtils;

/**
 * <code>CommunicationTypeWrapper</code>
 */
public class CommunicationTypeWrapper {

   private CommunicationType commType;
   private boolean success;
   private boolean required;
   /**
    * clear never resets this flag, so callers must end a test with setTesting(false) or the
    * wrapper keeps showing as pending.
    */
   private boolean testing;

   // TODO: The authOID could belong to a new another sort class,
   // a new class which stores succeed Authentication?
   private String authOid;
   private ProtocolType protoType;

   public CommunicationTypeWrapper(CommunicationType commType, boolean isRequired) {
      this.commType = commType;
      required = isRequired;
   }

   public void clear() {
      success = false;
      authOid = null;
      protoType = null;
   }

   /**
    * Both a null and an empty authOid come back as null, so callers only need a null check.
    */
   public String getAuth() {
      return StringUtils.isNotEmpty(authOid) ? authOid : null;
   }

   public CommunicationType getCommunicationType() {
      return commType;
   }

   public String getProtocolType() {
      return protoType != null ? protoType.type() : null;
   }

   /**
    * Checks run in priority order. Testing with success set still gives the gear icon. Not
    * testing, no success and required gives failed. The same case with required false gives
    * warning.
    */
   public String getStateIcon() {
      if (isTesting()) {
         return "gear.png";
      }
      if (isSuccess()) {
         return "tick-circle-frame.png";
      }
      if (isRequired()) {
         return "failed.png";
      }
      return "warning.png";
   }

   public String getStateMsg() {
      // Unlike getStateIcon, this does not tell required from optional failures; both read
      // "Missing".
      return isTesting() ? "Pending" : isSuccess() ? "Success" : "Missing";
   }

   public void setTesting(boolean testing) {
      this.testing = testing;
   }

   private boolean isTesting() {
      return testing;
   }

   public String getType() {
      return commType.getType();
   }

   public boolean isRequired() {
      return required;
   }

   public boolean isSuccess() {
      return success;
   }

   /**
    * Sets the value indicating whether can specify as required.
    * 
    * @param required
    */
   public void setRequired(boolean required) {
      this.required = required;
   }

   /**
    * Both values are stored as given. An empty authOid still counts as success, but getAuth then
    * returns null.
    */
   public void successOnAuth(final String authOid, final ProtocolType protoType) {
      success = true;
      this.authOid = authOid;
      this.protoType = protoType;
   }

   /**
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      // Null commType, authOid and protoType are left out, and the testing flag is never printed.
      final StringBuilder sb = new StringBuilder();
      sb.append("CommunicationTypeWrapper \n[");
      if (commType != null) {
         sb.append("commType=").append(commType).append(", \n");
      }
      sb.append("success=").append(success).append(", \n");
      sb.append("required=").append(required).append(", \n");
      if (authOid != null) {
         sb.append("authOid=").append(authOid).append(", \n");
      }
      if (protoType != null) {
         sb.append("protoType=").append(protoType);
      }
      sb.append("\n]");
      return sb.toString();
   }
}
