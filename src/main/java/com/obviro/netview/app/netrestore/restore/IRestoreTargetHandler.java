/*
 * RestoreView implements these callbacks to reload driver options for groups or equipment, or to
 * clear them.
 */
package com.obviro.netview.app.netrestore.restore;

import com.obviro.ddi.configure.model.RestoreTarget;

import java.util.List;

public interface IRestoreTargetHandler {
	void targetIsGroups();
	void targetIsEquipment(List<RestoreTarget> targetEquipment);
	void targetsAllRemoved();
}
