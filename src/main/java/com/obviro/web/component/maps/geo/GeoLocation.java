package com.obviro.web.component.maps.geo;

import java.io.Serializable;

/**
 * A place: its address as text and its coordinates (null while not located).
 */
public class GeoLocation implements Serializable {

	private static final long serialVersionUID = 3268915364094578402L;

	private String formattedAddress;
	/**
	 * The coordinates are boxed so that null can mean "not located". Unboxing a null into a double
	 * throws NullPointerException.
	 */
	private Double latitude;
	private Double longitude;

	/**
	 * This leaves the address and both coordinates null, the state of a place not yet located.
	 */
	public GeoLocation() {
	}

	public GeoLocation(String formattedAddress, Double latitude, Double longitude) {
		this.formattedAddress = formattedAddress;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "GeoLocation [formattedAddress=" + formattedAddress + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}
}
