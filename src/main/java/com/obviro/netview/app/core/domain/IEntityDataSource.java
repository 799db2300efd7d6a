/*
 * Supplies a list of entity beans, given a maximum count argument.
 */
package com.obviro.netview.app.core.domain;

import com.obviro.transport.beans.BeanEntity;

import java.util.List;

public interface IEntityDataSource {

	List<BeanEntity> getData(int max);
}
