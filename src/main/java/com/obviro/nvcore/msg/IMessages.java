package com.obviro.nvcore.msg;

import java.util.ResourceBundle;

/**
 * The texts of a message bundle. Keys of a category are {@code category.key}; arguments fill the
 * {@code {0}}, {@code {1}} ... placeholders of the text.
 */
public interface IMessages {

    /**
     * @return the text, or the key itself when the bundle has none
     */
    String get(String key);

    /**
     * Looks up category.key; for example ("menu", "open") looks up menu.open.
     */
    String get(String category, String key);

    /**
     * @return the text of the key made of the parts joined by dots, or that key when the bundle has
     *         none
     */
    String get(String key, Object[] parts);

    /**
     * The number is the key: ("err", 12) looks up err.12.
     */
    String get(String category, int msg);

    String get(String category, String key, String... args);

    /**
     * Like the category and key form, with the number as the key, so ("err", 12, "x") fills {0} of
     * err.12 with x.
     */
    String get(String category, int msg, String... args);

    /**
     * @return the text filled with the arguments, or null when the bundle has none
     */
    String fetch(String key, String... args);

    /**
     * @return the text, or the default when the bundle has none
     */
    String fetchWithDefault(String key, String defaultValue);

    /**
     * @return the bundle in the current locale (empty when there is no such bundle)
     */
    ResourceBundle getBundle();
}
