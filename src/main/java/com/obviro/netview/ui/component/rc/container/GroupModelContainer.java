package com.obviro.netview.ui.component.rc.container;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * A group of members that share a value (their entity type, vendor or common type), which is the
 * group's id. Groups are equal when their ids are, so a list of groups can be searched by id.
 */
public class GroupModelContainer<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	/**
	 * Handed out directly by getMembers, so callers can add to it too; members play no part in
	 * equals or hashCode.
	 */
	private final List<T> members = Lists.newArrayList();

	public GroupModelContainer(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<T> getMembers() {
		return members;
	}

	public void add(T member) {
		members.add(member);
	}

	@Override
	public int hashCode() {
		// Only the id counts, so a group stays findable while its members change; a null id hashes
		// to 0 and equals only another null id.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so a subclass group never equals a plain one with the
		// same id.
		if (obj == null || obj.getClass() != getClass())
			return false;
		GroupModelContainer<?> other = (GroupModelContainer<?>) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
}
