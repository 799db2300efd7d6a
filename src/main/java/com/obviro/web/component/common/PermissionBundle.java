package com.obviro.web.component.common;

import com.obviro.nvcore.aop.Perm;

import java.io.Serializable;
import java.util.Arrays;

import javax.el.ValueExpression;

/**
 * The permissions that decide one attribute of a component ("rendered", "disabled"), with an optional
 * chained expression that is checked once the permissions pass. Bundles are equal when their attributes
 * are, so match(attribute) finds the bundle of an attribute in a list.
 */
public class PermissionBundle implements Serializable {

	private static final long serialVersionUID = 3587284630127456901L;

	private final String attribute;
	private final Perm[] permissions;
	/**
	 * Not part of equality, so setting a chain does not change how the bundle is found.
	 */
	private ValueExpression chain;

	private PermissionBundle(String attribute, Perm[] permissions) {
		this.attribute = attribute;
		this.permissions = permissions;
	}

	public static PermissionBundle get(String attribute, Perm... permissions) {
		return new PermissionBundle(attribute, permissions);
	}

	/**
	 * A bundle without permissions, only to look up the bundle of the given attribute.
	 */
	public static PermissionBundle match(String attribute) {
		// The permissions are null, so this bundle serves only as a key for equals and lookups.
		return new PermissionBundle(attribute, null);
	}

	public String getAttribute() {
		return attribute;
	}

	public Perm[] getPermissions() {
		// The stored array itself, not a copy; it is null for a bundle made by match.
		return permissions;
	}

	public void chain(ValueExpression chain) {
		this.chain = chain;
	}

	public boolean hasChain() {
		return chain != null;
	}

	public ValueExpression getChain() {
		return chain;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PermissionBundle))
			return false;
		PermissionBundle other = (PermissionBundle) obj;
		// Only the attribute counts, so a bundle made by match equals the full bundle.
		return attribute == null ? other.attribute == null : attribute.equals(other.attribute);
	}

	@Override
	public int hashCode() {
		return attribute == null ? 0 : attribute.hashCode();
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for the permissions of a match bundle.
		return "PermissionBundle [attribute=" + attribute + ", permissions=" + Arrays.toString(permissions) + "]";
	}
}
