/*
 * Builds chart data for one or more metric lines as a list of point maps, one map per polled time.
 * Each map holds the time under "dt" and each metric's value under a generated key such as "msv1".
 * addLine merges points with the same timestamp into one map through a time index that shares its
 * map objects with the list. getModel sorts the list lazily with SeriesComparator, and any later
 * addLine marks it unsorted again. A running maximum of every value added is kept for threshold
 * drawing.
 */
package com.obviro.netview.app.rtcp.model;

import com.obviro.netview.app.performance.model.SeriesComparator;
import com.obviro.nvsi.performance.KPIPoint;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RTCPSeries implements Serializable {

    private static final long serialVersionUID = 2396909215892715489L;

    public static final String KEY_TIME_POLLED = "dt";

    //-- Keys for the performance chart series
    static final String EQ_SERIES_VALUE = "esv";
    static final String METRIC_SERIES_VALUE = "msv";
    static final String PREFIX_CHAR = ":";

    //-- The list of series points, one map per polled time
    boolean sorted;
    private List<Map<String,Comparable<?> >>model;
    /**
     * Maps in both directions: metric name to generated key, and generated key back to metric
     * name.
     */
    private Map<String,String> keyModel;

    /**
     * Holds the same map objects as model, indexed by polled time, so a value written through this
     * map also appears in the list.
     */
    private Map<Date, Map<String,Comparable<?>>> refModel;

    //-- Keys for the series model
    private int metricIdx;
    /**
     * Starts at 0.0, so negative values never raise it.
     */
    private double maxValue;

    /**
     * Leaves model null, so getModel returns null until the first addLine.
     */
    public RTCPSeries() {
        this.keyModel = Maps.newHashMap();
    }

    /**
     * Creates the series and registers the given metric names with the key model.
     *
     * @param mids the metric names, may be null
     */
    public RTCPSeries( List<String> mids ) {
        // With null names the key model stays null until verifyModel creates it on the first
        // addLine.
        if( mids != null ) {
            this.keyModel = Maps.newHashMap();

            //-- Register all of our known metrics with the key model
            for( String mid : mids ) {
                // Duplicate names each take a new key, and the later key replaces the name's
                // mapping.
                this.addRawKey( mid );
            }
        }
    }

    public void addMetricName( String metricName) {
        if( ! this.keyModel.containsKey( metricName)) {
            this.addRawKey( metricName);
        }
    }

    public void addLine( String seriesName, List<KPIPoint> series ) {
        // Creates any missing maps and clears the sorted flag, so the next getModel sorts again.
        this.verifyModel();
        for( KPIPoint point : series ) {
            Date time = point.getTimePolled();
            double value = point.getValue().doubleValue();
            // Example: Jitter registered as msv1, points (t1, 3.0) and (t2, 5.0) give [{dt:t1,
            // msv1:3.0}, {dt:t2, msv1:5.0}] and a maximum of 5.0. A second line at t1 adds its key
            // to the first map instead of making a new row.
            if( this.refModel.containsKey( time )) {
                //-- This key already exists in our model
                this.refModel.get( time ).put( this.getModelKey( seriesName ), value );
            }
            else{
                Map<String,Comparable<?>>pt = Maps.newHashMap();
                pt.put( KEY_TIME_POLLED, time );
                pt.put( this.getModelKey( seriesName ), value );
                this.refModel.put( time, pt );
                this.model.add( pt );
            }
            if( value > this.maxValue ) {
                this.maxValue = value;
            }
        }

    }
    public double getMaxValue() {
        return this.maxValue;
    }
    public String getModelPolledKey() {
        return KEY_TIME_POLLED;
    }
    public String getModelKey( String metric ) {
        return getKey( metric);
    }

    /**
     * Returns the model, sorting it first if it has changed since the last call.
     *
     * @return the series model, or null if no line was added
     */
    public List<Map<String,Comparable<?>>> getModel() {
        if( (! this.sorted) && (this.model != null)) {
            Collections.sort( model, new SeriesComparator() );
            sorted = true;
        }
        return this.model;
    }

    /**
     * Registers an unknown name as a side effect, so lookups such as toString(metricId) can add
     * keys.
     */
    String getKey( String value ) {

        if( this.keyModel.containsKey( value )) {
            return this.keyModel.get( value );
        }

        return this.addRawKey( value);

    }
    String addRawKey( String value) {
        String key;
        // The counter is pre-incremented, so the first key is "msv1", then "msv2", and so on.
        key = METRIC_SERIES_VALUE + (++metricIdx );
        this.updateKeyModel( key, value );

        return key;
    }

    void updateKeyModel( String key, String value ) {

        this.keyModel.put( value, key );
        this.keyModel.put( key, value );

    }
    void verifyModel() {
        //-- Verify our primary map is initialized
        if( this.model == null ) {
            this.model = Lists.newArrayList();
        }
        if( this.keyModel == null ) {
            this.keyModel = Maps.newHashMap();
        }
        if( this.refModel == null ) {
            this.refModel = Maps.newHashMap();
        }

        if( sorted ) {
            sorted = false;
        }
    }


    @Override
    public String toString() {
        return "RTCPSeries [\nModel=" + this.model + "]";
    }

    public String toString( String metricId ) {
        StringBuilder b = new StringBuilder();
        b.append( "RTCPSeries [\n" );
        List<Map<String, Comparable<?>>> model = this.getModel();
        if( model != null ) {
            for( Map<String,Comparable<?>> map : model ) {
                b.append( "\nPOLLED: " + map.get( this.getModelPolledKey() ) + "\n" );

                for( String k : map.keySet() ) {
                    // Keeps the entries whose key contains the metric's generated key.
                    if( k.indexOf( this.getKey( metricId )) > -1  ) {
                        b.append( k + "=" + map.get( k ) + "\n" );
                    }
                }
            }
        }
        else {
            b.append( "Model is null\n" );
        }
        b.append( "]\n" );

        b.append( this.keyModel );
        return b.toString();
    }



}
