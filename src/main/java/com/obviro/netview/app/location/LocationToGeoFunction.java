/*
 * Turns a location entity into a GeoLocation by trying three sources in order: stored latitude and
 * longitude, then postal address lines, then nothing (null). With resolveGeo set, an address is
 * geocoded into coordinates; otherwise only its text is returned. create() without arguments
 * leaves geocoding off.
 */
package com.obviro.netview.app.location;

import com.obviro.nvcore.function.AbstractFunction;
import com.obviro.transport.beans.BeanEntity;
import com.obviro.web.component.maps.geo.GeoAddress;
import com.obviro.web.component.maps.geo.GeoLocation;
import com.obviro.web.component.maps.geo.Geocoder;

public class LocationToGeoFunction extends AbstractFunction<BeanEntity, GeoLocation> {

	boolean resolveGeo;
	
	private LocationToGeoFunction(boolean resolveGeo) {
		this.resolveGeo = resolveGeo;
	}
	
	public static LocationToGeoFunction create() {
		return new LocationToGeoFunction(false);
	}
	
	public static LocationToGeoFunction create(boolean resolveGeo) {
		return new LocationToGeoFunction(resolveGeo);
	}

    public GeoLocation apply(BeanEntity entity) {
    	Double latitude = (Double) entity.getTypedValue("RedCell.Config.Location_Latitude");
		Double longitude = (Double) entity.getTypedValue("RedCell.Config.Location_Longitude");
		// Zero in either coordinate counts as missing, so latitude 0.0 with longitude 10.0 falls
		// through to the address lines.
		if (latitude != null && longitude != null && latitude != 0 && longitude != 0) {
			GeoLocation geo = new GeoLocation();
			geo.setLatitude(latitude);
			geo.setLongitude(longitude);
			return geo;
		} else if (entity.hasValue("RedCell.Config.Location_PostalAddress1") ||
			entity.hasValue("RedCell.Config.Location_PostalAddress2") ||
			entity.hasValue("RedCell.Config.Location_PostalAddress3")) {
			GeoAddress address = GeoAddress.get(
				entity.getValue("RedCell.Config.Location_PostalAddress1"), 
				entity.getValue("RedCell.Config.Location_PostalAddress2"), 
				entity.getValue("RedCell.Config.Location_PostalAddress3")
			);
			// Without geocoding, the result carries only the address text and no coordinates.
			if (!resolveGeo) 
				return getGeo(address);
			try {
				return Geocoder.locate(address, false);
			} catch (Throwable t) {
				t.printStackTrace();
				return getGeo(address);
			}
		}
		return null;
    }
    
    private static GeoLocation getGeo(GeoAddress address) {
    	GeoLocation geo = new GeoLocation();
		// The encoded address becomes the formatted address; latitude and longitude stay unset.
		geo.setFormattedAddress(address.encode(false));
		return geo;
    }
}
