/*
 * Declares no members, so implementing it only tags a class with this type.
 */
package com.obviro.web.component.builders.base;

public interface IFormLayoutTrustee {
}
