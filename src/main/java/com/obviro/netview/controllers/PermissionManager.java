/*
 * Decides whether the current user holds the permissions a UI element asks for, and caches each
 * user's functional permissions in the registry. isAuthorized, reached through the EL expressions
 * that getExpression returns, passes when any listed Perm matches a held permission and action,
 * then defers to an optional chained expression. Permission lists are fetched from IAdhocDB once
 * per user/domain key and kept under PERMISSIONS until expire removes them. Entity types map to
 * permission names under PERMISSION_MAPPING, and getEntityPermission uses that mapping to find the
 * user's entry.
 */
package com.obviro.netview.controllers;

import com.obviro.common.binder.Factory;
import com.obviro.netview.common.NVContext;
import com.obviro.netview.service.ServiceFactory;
import com.obviro.nva.auth.IAuthentication;
import com.obviro.nva.portal.log.Log;
import com.obviro.nva.portal.log.LogFactory;
import com.obviro.nva.portlet.IPortletUser;
import com.obviro.nvcore.aop.Perm;
import com.obviro.nvcore.config.Scope;
import com.obviro.nvcore.config.annotations.Controller;
import com.obviro.nvcore.registry.AbstractPermissionMgr;
import com.obviro.nvcore.registry.Registry;
import com.obviro.nvcore.registry.RegistryType;
import com.obviro.nvsi.core.IAdhocDB;
import com.obviro.nvsi.transport.FunctionalPerm;
import com.obviro.web.component.common.PermissionBundle;

import java.util.List;

import javax.faces.context.FacesContext;

@Controller(name = "permissionManager", scope = Scope.APPLICATION, startup = true)
public class PermissionManager extends AbstractPermissionMgr {
    /**
     * Both expressions call this controller, registered as permissionManager, through EL.
     */
    public static final String EXPRESSION = String.format("#{%s.isAuthorized}", "permissionManager");
    public static final String NOT_EXPRESSION = String.format("#{%s.isNotAuthorized}", "permissionManager");
    private static final Log LOG = LogFactory.getLog(PermissionManager.class);

    public static String getExpression(String attribute) {
        // A "disabled" attribute gets the negated check, so a missing permission disables the
        // component; any other attribute, for example "rendered", gets the plain check.
        if ("disabled".equals(attribute)) {
            return NOT_EXPRESSION;
        }
        return EXPRESSION;
    }

    public boolean isNotAuthorized(PermissionBundle permissions) {
        return !isAuthorized(permissions);
    }

    public boolean isAuthorized(PermissionBundle permissions) {
        // A value of -1 means the context holds no user, so the portlet user's id is used instead.
        long userId = NVManager.getCurrentUserID();
        try {
            if (userId == -1) {
                userId = Factory.getInstance(IPortletUser.class).getUserId();
            }
            List<FunctionalPerm> fp = getFunctionalPerm(userId);
            if (fp == null) {
                LOG.debug("Functional Permissions null for unknown reason: UserId is : " + userId);
            }
            Boolean permSuccess = Boolean.FALSE;
            // A null Perm array counts as empty. The loop stops at the first Perm whose named
            // functional permission is in the user's list and whose action set contains that
            // Perm's action.
            for (Perm p : permissions.getPermissions() != null ? permissions.getPermissions() : new Perm[0]) {
                if (fp != null && fp.contains(FunctionalPerm.get(p.getName()))) {
                    int idx = fp.indexOf(FunctionalPerm.get(p.getName()));
                    FunctionalPerm f = fp.get(idx);
                    if (f.getPermissions().contains(p.getPermission())) {
                        permSuccess = Boolean.TRUE;
                        break;
                    }
                }
            }
            // Denies only when at least one Perm was listed and none matched. For example,
            // requiring A:READ passes for a user holding A with READ and WRITE, while an empty
            // list goes straight to the chain check.
            if (permissions.getPermissions() != null && permissions.getPermissions().length > 0 && !permSuccess.booleanValue()) {
                return false;
            }
            if (permissions.hasChain()) {
                // The chained EL value decides the result; any failure while evaluating it, such
                // as a null result, is caught below and denies.
                return ((Boolean) permissions.getChain().getValue(FacesContext.getCurrentInstance().getELContext())).booleanValue();
            }
            return true;
        } catch (Throwable t) {
            // Any exception, including a missing portlet user or a failed permission fetch, is
            // logged and denies access.
            LOG.error(t.getMessage(), t);
            return false;
        }
    }

    private static List<FunctionalPerm> getFunctionalPerm(long userId) {
        long domainId;
        NVContext context = NVContext.getCurrent();
        if (context != null) {
            domainId = context.getInstanceId();
        } else {
            domainId = -1;
        }
        // The cache key is the pair of user id and domain id; without a context the domain is -1.
        if (Registry.isRegistered(RegistryType.PERMISSIONS, userId + "/" + domainId)) {
            return (List) Registry.getValue(RegistryType.PERMISSIONS, userId + "/" + domainId);
        }
        // On a cache miss the service is fetched without an authentication, and the returned list
        // is stored under the user/domain key before it is returned.
        IAdhocDB service = ServiceFactory.get(IAdhocDB.class);
        List<FunctionalPerm> perms = service.getRCPermissions(userId);
        Registry.register(RegistryType.PERMISSIONS, userId + "/" + domainId, perms);
        return perms;
    }

    /**
     * Maps the entity type to a permission name, then returns the current user's matching entry.
     * It returns null when the type is unmapped or the user lacks that permission, and it needs a
     * current NVContext.
     */
    public static FunctionalPerm getEntityPermission(String entityType) {
        if (hasEntityPermission(entityType)) {
            FunctionalPerm perm = FunctionalPerm.get((String) Registry.getValue(RegistryType.PERMISSION_MAPPING, entityType));
            List<FunctionalPerm> perms = getPermissions();
            if (perms != null && perms.contains(perm)) {
                return perms.get(perms.indexOf(perm));
            }
        }
        return null;
    }

    /**
     * Like the one-argument form, but uses the list cached or fetched for the given
     * authentication's user and instance.
     */
    public static FunctionalPerm getEntityPermission(String entityType, IAuthentication auth) {
        if (hasEntityPermission(entityType)) {
            FunctionalPerm perm = FunctionalPerm.get((String) Registry.getValue(RegistryType.PERMISSION_MAPPING, entityType));
            List<FunctionalPerm> perms = getPermissions(auth);
            if (perms != null && perms.contains(perm)) {
                return perms.get(perms.indexOf(perm));
            }
        }
        return null;
    }

    public static boolean hasEntityPermission(String entityType) {
        return Registry.isRegistered(RegistryType.PERMISSION_MAPPING, entityType);
    }

    public static void registerEntityToPerm(String permission, String entityType) {
        Registry.register(RegistryType.PERMISSION_MAPPING, entityType, permission);
    }

    public static List<FunctionalPerm> getPermissions() {
        // Reads the user id from the current NVContext, which must be present here, while
        // getFunctionalPerm still reads the domain from the context itself.
        return getPermissions(NVContext.getCurrent().getUserId());
    }

    public static void expire(long userId, long domainId) {
        // Uses the same user/domain pair that both fetch paths use as their cache key, so the next
        // lookup for that pair queries the service again.
        removePermissions(userId, domainId);
    }

    public static List<FunctionalPerm> getPermissions(long userId) {
        return getFunctionalPerm(userId);
    }

    public static List<FunctionalPerm> getPermissions(IAuthentication auth) {
        // Uses the same pair key as getFunctionalPerm, so both paths share cache entries.
        if (Registry.isRegistered(RegistryType.PERMISSIONS, auth.getUserId() + "/" + auth.getInstanceId())) {
            return (List) Registry.getValue(RegistryType.PERMISSIONS, auth.getUserId() + "/" + auth.getInstanceId());
        }
        // Unlike the context path, the service here is obtained for the given authentication.
        IAdhocDB service = ServiceFactory.get(IAdhocDB.class, auth);
        List<FunctionalPerm> perms = service.getRCPermissions(auth.getUserId());
        Registry.register(RegistryType.PERMISSIONS, auth.getUserId() + "/" + auth.getInstanceId(), perms);
        return perms;
    }

    public static boolean hasPermission(String funcPermName, FunctionalPerm.Permission permAction) {
        // A null authentication makes the check use the current context's user and domain.
        return hasPermission(null, funcPermName, permAction);
    }

    public static boolean hasPermission(IAuthentication auth, String funcPermName, FunctionalPerm.Permission permAction) {
        try {
            // A null list or a missing context throws inside the try, and the catch turns it into
            // false. For example, asking for "A" with WRITE when the user holds A with only READ
            // returns false.
            List<FunctionalPerm> fPerms = auth == null ? getPermissions() : getPermissions(auth);
            if (!fPerms.contains(FunctionalPerm.get(funcPermName))) {
                return false;
            }
            FunctionalPerm fperm = fPerms.get(fPerms.indexOf(FunctionalPerm.get(funcPermName)));
            if (fperm == null || !fperm.getPermissions().contains(permAction)) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            LOG.error(t.getMessage(), t);
            return false;
        }
    }
}
