/*
 * Callback for updated alarm counts, disposable with the ICEfaces bean lifecycle.
 */
package com.obviro.netview.controllers.support;

import com.obviro.assure.domain.vo.AlarmCounts;
import com.icesoft.faces.context.DisposableBean;

import java.util.List;

public interface IAlarmChangeListener extends DisposableBean {
	public void onAlarmChange(List<AlarmCounts> alarmCounts);
}
