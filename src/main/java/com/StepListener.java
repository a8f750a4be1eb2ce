/*
 * Receives a script's mark when StepSequencer finds all of its conditions satisfied.
 */
package com;

public interface StepListener {

    public void onStep(int mark);
}
