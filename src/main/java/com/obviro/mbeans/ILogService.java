package com.obviro.mbeans;

import java.util.List;

import com.obviro.mbeans.model.LogCategory;
import com.obviro.mbeans.model.LogLevel;

/**
 * The log categories of the application server cluster.
 */
public interface ILogService {

    /**
     * @return every category, also those whose level is OFF
     */
    List<LogCategory> findAllCategories();

    /**
     * @return the categories whose level is not OFF
     */
    List<LogCategory> findVisibleCategories();

    /**
     * @return the categories whose name contains the text; those whose level is OFF only when
     *         {@code includeOff} is true
     */
    List<LogCategory> searchCategories(String text, boolean includeOff);

    /**
     * Sets the level of the category, creating it if need be, on every server of the cluster.
     */
    void setLevelOnCluster(String category, LogLevel level);
}
