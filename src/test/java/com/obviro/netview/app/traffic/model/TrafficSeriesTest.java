package com.obviro.netview.app.traffic.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obviro.netflow.api.model.TAObjectDTO;
import com.obviro.netflow.api.model.TAPointDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TrafficSeriesTest {

    private static TAObjectDTO object(String name, long[] times, double[] values) {
        List<TAPointDTO> points = new ArrayList<TAPointDTO>();
        for (int i = 0; i < times.length; i++) {
            TAPointDTO point = new TAPointDTO();
            point.setTime(new Date(times[i]));
            point.setValue(values[i]);
            points.add(point);
        }
        TAObjectDTO object = new TAObjectDTO();
        object.setDisplayName(name);
        object.setSeries(points);
        return object;
    }

    @Test
    public void pointsOfTwoObjectsAtTheSameTimeShareOneRowInTimeOrder() {
        TrafficSeries series = new TrafficSeries();
        // the line of each report row of a traffic chart, as the detail portlet adds them
        series.addLine(object("http", new long[] { 3000L, 1000L }, new double[] { 30d, 10d }), "http");
        series.addLine(object("ssh", new long[] { 3000L, 2000L }, new double[] { 5d, 70d }), "ssh");

        List<Map<String, Comparable<?>>> model = series.getModel();
        // The distinct times 1000, 2000 and 3000 give three rows, with the shared 3000 in one row.
        assertEquals(3, model.size());
        assertEquals(new Date(1000L), model.get(0).get(TrafficSeries.KEY_TIME_POLLED));
        assertEquals(new Date(2000L), model.get(1).get(TrafficSeries.KEY_TIME_POLLED));
        // At 2000 http has no point, so its key is absent rather than holding zero.
        assertFalse(model.get(1).containsKey(series.getModelKey("http")));
        Map<String, Comparable<?>> last = model.get(2);
        assertEquals(30d, last.get(series.getModelKey("http")));
        assertEquals(5d, last.get(series.getModelKey("ssh")));
        // The maximum is taken over every line: ssh's 70 at time 2000.
        assertEquals(70d, series.getMaxValue(), 0d);
    }
}
