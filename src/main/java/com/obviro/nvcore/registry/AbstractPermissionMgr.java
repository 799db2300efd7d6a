package com.obviro.nvcore.registry;

/**
 * Base of the permission manager: the users' permissions are kept in the registry
 * ({@link RegistryType#PERMISSIONS}) under the pair of user id and domain id ("<user id>/<domain id>").
 */
public abstract class AbstractPermissionMgr {

    /**
     * Drops the kept permissions of the user in the domain, so they are fetched again.
     */
    protected static void removePermissions(long userId, long domainId) {
        Registry.remove(RegistryType.PERMISSIONS, userId + "/" + domainId);
    }
}
