package com.obviro.nvcore.extensions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the bean classes a {@link SoapService} returns, so they can be mapped.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SoapBeanResult {

    /**
     * The bean classes that the annotated service's operations return.
     */
    Class<?>[] mappings();
}
