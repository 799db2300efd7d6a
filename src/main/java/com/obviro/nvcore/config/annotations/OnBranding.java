package com.obviro.nvcore.config.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a branding ({@code IActionRunner}); the default one runs only when no other is present.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OnBranding {

    /**
     * A default branding is skipped whenever a non-default one is present.
     */
    boolean isDefault() default false;
}
