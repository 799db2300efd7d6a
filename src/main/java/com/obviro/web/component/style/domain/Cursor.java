/*
 * Maps each cursor constant to a cursor declaration built from its lowercased name, with
 * underscores turned into hyphens, e.g. E_RESIZE gives cursor:e-resize;.
 */
package com.obviro.web.component.style.domain;

/**
 * Enum class holding the types of cursors.
 *
 */
public enum Cursor implements IWebStyle {

    AUTO, CROSSHAIR,DEFAULT, E_RESIZE, HELP, MOVE, N_RESIZE, NE_RESIZE, NW_RESIZE,
    POINTER, PROGRESS, S_RESIZE, SE_RESIZE, SW_RESIZE, TEXT, W_RESIZE, WAIT, INHERIT;

    @Override
    public String asStyle() {
        String cursor = this.toString().toLowerCase();
        if (cursor.indexOf("_") > -1) {
            cursor = cursor.replace("_", "-");
        }
        return String.format("cursor:%s;", cursor);
    }
}
