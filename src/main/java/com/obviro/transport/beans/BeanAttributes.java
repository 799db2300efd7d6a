package com.obviro.transport.beans;

/**
 * Helpers for attribute names.
 */
public final class BeanAttributes {

    private BeanAttributes() {
    }

    /**
     * The name with every character other than a letter, a digit or '_' replaced by '_', and an
     * '_' put in front of a leading digit, so that it can serve as a component id. Null stays null.
     */
    public static String toSafeName(String name) {
        if (name == null) {
            return null;
        }
        // The extra character leaves room for a leading '_'.
        StringBuilder sb = new StringBuilder(name.length() + 1);
        if (name.length() > 0 && Character.isDigit(name.charAt(0))) {
            // For example, "1st name" becomes "_1st_name".
            sb.append('_');
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Only ASCII letters and digits are kept, so 'é' becomes '_'.
            sb.append((c < 128 && Character.isLetterOrDigit(c)) || c == '_' ? c : '_');
        }
        return sb.toString();
    }
}
