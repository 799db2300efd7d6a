package com.obviro.nvcore.app;

import java.io.Serializable;

/**
 * What a branding adds to the product; kept in the registry (see
 * {@code Registry.getBrandingInfo()}).
 */
public class BrandingInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The user a branding creates in the stand-alone domain.
     */
    public static class SuperUser implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * These fields are public and final, so a super user cannot change after it is made.
         */
        public final long userId;
        public final String screenName;
        public final String password;

        public SuperUser(long userId, String screenName, String password) {
            this.userId = userId;
            this.screenName = screenName;
            this.password = password;
        }
    }

    /**
     * Null when the branding creates no user; check hasSuperUser before reading it.
     */
    private SuperUser superUser;

    public boolean hasSuperUser() {
        return superUser != null;
    }

    public SuperUser getSuperUser() {
        return superUser;
    }

    public void setSuperUser(SuperUser superUser) {
        this.superUser = superUser;
    }
}
