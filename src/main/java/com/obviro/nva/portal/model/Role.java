package com.obviro.nva.portal.model;

import java.io.Serializable;

/**
 * A portal role. Roles are equal when their titles are equal.
 */
public class Role implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum Type {
		/** A role that applies across the whole portal. */
		REGULAR,
		/** A role that applies inside one site. */
		SITE,
		/** A role that applies inside one organization. */
		ORGANIZATION
	}

	/**
	 * Lookup keys that carry only a title; they have id 0 and type REGULAR.
	 */
	public static final Role ADMINISTRATOR = Role.get("Administrator");
	public static final Role SUPER_USER = Role.get("Super User");

	private long roleId;
	private String title;
	private String description;
	private Type type = Type.REGULAR;

	public Role() {
	}

	public Role(long roleId, String title, String description, Type type) {
		this.roleId = roleId;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/**
	 * A regular role that stands for the given title, for lookups in lists of roles.
	 */
	public static Role get(String title) {
		// The no-arg constructor leaves the type REGULAR and the id 0.
		Role role = new Role();
		role.title = title;
		return role;
	}

	public long getRoleId() {
		return roleId;
	}

	public void setRoleId(long roleId) {
		this.roleId = roleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Only the title counts, so roles with different ids or types but the same title are equal. A
	 * null title equals only another null title.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Role)) {
			return false;
		}
		String other = ((Role) o).title;
		return title == null ? other == null : title.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes the title alone, to match equals.
		return title == null ? 0 : title.hashCode();
	}

	@Override
	public String toString() {
		// Null when the title is unset.
		return title;
	}
}
