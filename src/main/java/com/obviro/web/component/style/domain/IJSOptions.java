/*
 * Options exposed both as a built string and as a Gson JsonObject.
 */
package com.obviro.web.component.style.domain;

import com.google.gson.JsonObject;

public interface IJSOptions {
    String build();

    JsonObject json();
}
