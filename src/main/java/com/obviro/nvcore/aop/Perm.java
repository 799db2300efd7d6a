package com.obviro.nvcore.aop;

import com.obviro.nvsi.transport.FunctionalPerm;

import java.io.Serializable;

/**
 * One permission a component or menu item asks for: a functional permission name and the action on
 * it, e.g. {@code Perm.EXECUTE("RCCore:Topology")}.
 */
public class Perm implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final FunctionalPerm.Permission permission;

    public Perm(String name, FunctionalPerm.Permission permission) {
        this.name = name;
        this.permission = permission;
    }

    /**
     * One factory per action, so callers name the action in the call, as in Perm.READ(name).
     */
    public static Perm READ(String name) {
        return new Perm(name, FunctionalPerm.Permission.READ);
    }

    public static Perm WRITE(String name) {
        return new Perm(name, FunctionalPerm.Permission.WRITE);
    }

    public static Perm ADD(String name) {
        return new Perm(name, FunctionalPerm.Permission.ADD);
    }

    public static Perm DELETE(String name) {
        return new Perm(name, FunctionalPerm.Permission.DELETE);
    }

    public static Perm EXECUTE(String name) {
        return new Perm(name, FunctionalPerm.Permission.EXECUTE);
    }

    public String getName() {
        return name;
    }

    public FunctionalPerm.Permission getPermission() {
        return permission;
    }

    @Override
    public String toString() {
        // Name, then action, with a colon between. The name may itself hold colons, as in
        // RCCore:Topology.
        return name + ":" + permission;
    }
}
