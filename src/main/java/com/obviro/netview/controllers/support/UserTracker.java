/*
 * Identifies a user for set and map lookups, optionally holding a weak reference to that user's
 * PushWorker. Equality and hashing use only userId, so a tracker made by lookup matches one made
 * by create for the same user.
 */
package com.obviro.netview.controllers.support;

import com.obviro.netview.controllers.PushWorker;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class UserTracker implements Serializable  {
	
	private static final long serialVersionUID = 2209451059680450809L;
	
	public final long userId;
	/**
	 * Computed once at construction from userId; for userId 5 it is 31 * 1 + (5 ^ 0) = 36.
	 */
	final int hashCode;
	
	/**
	 * Weak and transient: getWorker returns null once the worker is collected, and after this
	 * tracker is deserialized.
	 */
	private transient WeakReference<PushWorker> reference;
							   	
	private UserTracker(long userId) {
		this.userId = userId;
		this.hashCode = generateHashCode();
	}
	
	private UserTracker(long userId, PushWorker worker) {
		this.userId = userId;
		this.reference = new WeakReference<PushWorker>(worker);
		this.hashCode = generateHashCode();
	}
	
	//create a tracker not containing a PushWorker reference, use for comparison operations
	public static UserTracker lookup(long userId) {
		return new UserTracker(userId);
	}
	
	//create a tracker with a PushWorker reference
	public static UserTracker create(long userId, PushWorker worker) {
		return new UserTracker(userId, worker);
	}
	
	public long getUserId() {
		return userId;
	}
	
	public PushWorker getWorker() {
		if(reference != null) {
			return reference.get();
		}
		return null;
	}
	
	private int generateHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (userId ^ (userId >>> 32));
		return result;
	}

	@Override
	public int hashCode() {
		return this.hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		UserTracker other = (UserTracker) obj;
		if (userId != other.userId)
			return false;
		return true;
	}
}
