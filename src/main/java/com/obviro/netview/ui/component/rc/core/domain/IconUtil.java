package com.obviro.netview.ui.component.rc.core.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Translates icon names to image paths.
 * 
 */
public class IconUtil {

    /**
     * static map of imagery
     */
    private static Map<String, String> icons = new HashMap<String, String>();
    static {
        // Only this one icon name is translated. Any other name makes getIcon return null.
        icons.put("com.obviro.assure.alarm.Alarm15x15", "/images/events/event-4.gif");
    }

    /**
     * return an icon for the passed in image header name
     * 
     * @param currentIcon
     * @return the image path, or null if there is none
     */
    public static String getIcon(String currentIcon) {
        // The containsKey check is kept so that an unknown name gives null rather than relying on
        // the map's default.
        if (icons.containsKey(currentIcon)) {
            return icons.get(currentIcon);
        }
        return null;
    }

}
