/*
 * Lists the supported map providers. It also holds, as static strings, the settings keys for
 * provider type, application id, application token and default latitude and longitude, plus script
 * URLs for two of the providers.
 */
package com.obviro.web.component.maps.vo;

public enum MapProvider {
    GOOGLE,
    YAHOO,
    NOKIA;    
    
    public static String SETTINGS_KEY_MAP_TYPE = "map.provider.type";
    
    public static String SETTINGS_KEY_APP_ID = "map.provider.appId";
    
    public static String SETTINGS_KEY_APP_TOKEN = "map.provider.appToken";
    
    public static String SETTINGS_KEY_DEFAULT_LATITUDE = "map.provider.latitude";
    
    public static String SETTINGS_KEY_DEFAULT_LONGITUDE = "map.provider.longitude";
    
    //Javascript url:
    public static String NOKIA_JAVASCRIPT = "http://api.maps.nokia.com/2.2.3/jsl.js?with=all";
    
    public static String GOOGLE_JAVASCRIPT = "http://maps.googleapis.com/maps/api/js?v=3";
}
