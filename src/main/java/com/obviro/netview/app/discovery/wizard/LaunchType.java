package com.obviro.netview.app.discovery.wizard;

import java.util.EnumSet;

/**
 * Used to control which panels are shown for various methods of launching
 * the wizard.
 */
public enum LaunchType {

   /**
    * EDIT shows every step from GENERAL to RESULT, using declaration order in StepType.
    */
   EDIT (EnumSet.range(StepType.GENERAL, StepType.RESULT)),
   QUICK(EnumSet.of   (StepType.NETWORK, StepType.RESULT)),
   INSPECT(EnumSet.of (StepType.INSPECT, StepType.RESULT));

   // Subset of the StepType constants that should be shown
   EnumSet<StepType> displaySteps;

   /**
    * Constructor
    * @param shownPanels The steps to show for this launch type
    */
   LaunchType(EnumSet<StepType> shownPanels) {
      this.displaySteps = shownPanels;
   }

   /**
    * Checks whether a step is shown for this launch type
    * @param step The step number (StepType constant) to test
    * @return true if show-step is included in this launch-type
    */
   boolean showStep(int step) {
      // Compares against StepType numbers starting at 1, not ordinal positions; an unknown number
      // gives false.
      for(StepType stepType : displaySteps) {
         if (stepType.getStep() == step) return true;
      }
      return false;
   }

}
