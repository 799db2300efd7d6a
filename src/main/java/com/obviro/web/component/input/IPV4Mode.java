/*
 * Selects whether InputIPV4 checks a plain address or also accepts a "/" CIDR suffix.
 */
package com.obviro.web.component.input;

public enum IPV4Mode {
  DEFAULT,
  WITH_CIDR;
}
