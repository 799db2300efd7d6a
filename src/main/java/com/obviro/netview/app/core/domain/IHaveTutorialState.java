/*
 * Empty marker interface, extended by SetupTaskPage.
 */
package com.obviro.netview.app.core.domain;

public interface IHaveTutorialState {

}
