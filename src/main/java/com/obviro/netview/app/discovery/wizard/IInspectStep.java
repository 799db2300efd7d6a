/*
 * Declares the start and abort calls for an inspection step.
 */
package com.obviro.netview.app.discovery.wizard;

public interface IInspectStep {

  void startInspection();

  void abortInspection();

}
