package com.obviro.assure.interfaces;

import java.util.List;

import com.obviro.assure.interfaces.model.AlarmStateDTO;

/**
 * The alarm state of entities, as the application server keeps it.
 */
public interface IAlarmService {

    /**
     * @return for each of the entities that has open alarms, the highest severity among them
     */
    List<AlarmStateDTO> findHighSevByOids(List<String> entityOids);
}
