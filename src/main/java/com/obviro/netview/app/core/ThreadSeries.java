/*
 * Keeps a bounded, time-ordered series of samples for charting, each one a map from dt to the poll
 * time and from msv1 to the value. Points are appended in call order, and the oldest is dropped
 * once the count passes maxPoints.
 */
package com.obviro.netview.app.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ThreadSeries implements Serializable {
    private static final long serialVersionUID = 7422312616409115579L;
    public static final String KEY_TIME_POLLED = "dt";
    public static final String KEY_VALUE = "msv1";
    private List<Map<String, Comparable<?>>> model;
    private int maxPoints = 300;
    
    public ThreadSeries(int maxPoints){
    	model = Lists.newArrayList();
    	this.maxPoints = maxPoints;
    }
    
    public void clearModel(){
    	model.clear();
    }
    
    /**
     * A null time adds nothing. With maxPoints at 300, the 301st point removes the first, so the
     * list holds 300 again.
     */
    public void add(Date timePolled, double value) {
        if(timePolled == null) {
            return;
        }
        
        Map<String, Comparable<?>> point = Maps.newHashMap();
        point.put(KEY_TIME_POLLED, timePolled);
        point.put(getModelKey(), value);
        model.add(point);
        
        //cap the number of points kept, dropping the oldest
        if (model.size() > maxPoints){
        	model.remove(0);
        }
    }

    public String getModelPolledKey() {
    	return KEY_TIME_POLLED;
    }
    
    public String getModelKey() {
        return KEY_VALUE;
    }

    /**
     * Returns the live list, so callers see later adds and clears.
     */
    public List<Map<String, Comparable<?>>> getModel() {
        return model;
    }
}
