package com.obviro.netview.app.discovery.wizard;

/**
 * Implemented by steps on the discovery wizard
 */
public interface IDiscoveryStep {

   /**
    * Called so a step can prepare itself for the way the wizard was launched.
    */
   void initialize(LaunchType launchType);

}
