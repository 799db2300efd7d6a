/*
 * Shows a 900 by 600 panel with a vector map of the USA whose targets come from markers in an XML
 * file of the web application. getView calls getMockObjects, whose first call runs initDataModel
 * to read the markers with XStream, then wraps each one as a MapLocation with the shared LOGO
 * image and a resolved severity. Load errors go to Notify instead of propagating.
 */
package test.netview.charts;

import static com.obviro.netview.ui.builder.Component.*;
import static com.google.common.collect.Lists.newArrayList;

import com.obviro.netview.app.eventmgmt.AlarmSeverity;
import com.obviro.netview.ui.component.core.Notify;
import com.obviro.nvcore.app.ITestView;
import com.obviro.nvcore.config.annotations.Test;
import com.obviro.web.component.maps.vector.config.MapTypes;
import com.obviro.web.component.maps.vector.domain.IMapObject;
import com.obviro.web.component.maps.vector.domain.MapLocation;
import com.obviro.web.component.maps.vo.MapMarker;
import com.icesoft.faces.util.CoreUtils;
import com.thoughtworks.xstream.XStream;

import java.io.FileInputStream;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

@Test(name="Visual Map")
public class MapTest implements ITestView {
	
	final static String LOGO = "/netview/images/dorado.gif";

	/**
	 * Null until a load succeeds; getMockObjects uses that null as its "load needed" test, so
	 * after a failed load the next call tries again.
	 */
	List<MapMarker> markers;
	List<IMapObject> forMap;
	
	public UIComponent getView() {
		return
				panel()
				.size(900,600)
					.add(
						mapChartVectorDemo("mapTest")
							.title("Example Corp - Locations and Status")
							.loadMap(MapTypes.USA)
							.addTargets(getMockObjects())
					)
				.build();
	}
	
	private void initDataModel() {
		try {
			
			XStream xs = new XStream();
			
			xs.aliasType("MapMarker", MapMarker.class);
			// XStream 1.4.18 and later read only the types they are allowed to.
			xs.allowTypes(new Class[] { MapMarker.class });
			
			// The path is resolved through the current FacesContext, so this needs an active JSF
			// request; the cast checks only that the root is a List, not the element type.
			markers = (List<MapMarker>)xs.fromXML(new FileInputStream(CoreUtils.getRealPath(FacesContext.getCurrentInstance(), "/test/mapdemo.xml")));
			
		} catch (Throwable e) {
			// Catching Throwable covers a missing file, bad XML and a rejected type alike; markers
			// then stays null.
			Notify.getInstance().error("Error loading demo data: " + e.getMessage());
		}
	}
	
	public String getDescription() {
		return "";
	}


	public List<IMapObject> getMockObjects() {
		
		if (markers == null) {
			initDataModel();
			// A fresh list on each load attempt, so a failed load returns an empty list rather
			// than null.
			forMap = newArrayList();
			
			// demo data may have failed to load
			if (markers != null) {
				for (MapMarker marker : markers) {
					forMap.add(
							MapLocation.create(marker.getTitle(), marker.getLongitude(), marker.getLatitude(), LOGO, "", AlarmSeverity.resolve(marker.getSeverity()))
						);
				}
			}
		}
		
		return forMap;
	}
}
