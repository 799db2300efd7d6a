package com.obviro.transport.beans;

import java.io.Serializable;

/**
 * Identifies an edit session that the application server holds for an entity being edited; the
 * web tier only passes it back to the server.
 */
public interface IEditKey extends Serializable {
}
