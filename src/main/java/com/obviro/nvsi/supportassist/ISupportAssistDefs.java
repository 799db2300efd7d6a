package com.obviro.nvsi.supportassist;

/**
 * Shared definitions of the support integration.
 */
public interface ISupportAssistDefs
{
    /**
     * How the support team may contact the customer.
     */
    enum ContactMethodType
    {
        /**
         * getName gives "Email" or "Phone"; name() still gives EMAIL or PHONE.
         */
        EMAIL("Email"), PHONE("Phone");

        private final String name;

        ContactMethodType(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }
}
