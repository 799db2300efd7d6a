/*
 * Fixes each wizard step's number, 1 to 5, which LaunchType.showStep matches.
 */
package com.obviro.netview.app.discovery.wizard;

public enum StepType {

  GENERAL(1),
  NETWORK(2),
  ACTIVITIES(3),
  INSPECT(4),
  RESULT(5);

  private int step;

  StepType(int step){
    this.step = step;
  }

  public int getStep(){
    return this.step;
  }

}
