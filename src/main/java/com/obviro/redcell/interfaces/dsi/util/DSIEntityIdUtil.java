package com.obviro.redcell.interfaces.dsi.util;

/**
 * Entity ids of the data service, of the form "application:entity::id", e.g.
 * "Container:Container::12".
 */
public final class DSIEntityIdUtil {

    static final String ID_SEPARATOR = "::";

    private DSIEntityIdUtil() {
    }

    public static String createOid(String application, String entity, Number id) {
        // A null id is appended as the text "null".
        return application + ":" + entity + ID_SEPARATOR + id;
    }

    /**
     * @return the numeric id at the end of the oid
     * @throws NumberFormatException when the oid does not end in a number
     */
    public static int getIntIdFromOid(String oid) {
        int at = oid.lastIndexOf(ID_SEPARATOR);
        // With no separator the whole oid is parsed. An id above Integer.MAX_VALUE, which
        // createOid accepts, throws NumberFormatException here. A null oid throws
        // NullPointerException.
        return Integer.parseInt(at < 0 ? oid : oid.substring(at + ID_SEPARATOR.length()));
    }
}
