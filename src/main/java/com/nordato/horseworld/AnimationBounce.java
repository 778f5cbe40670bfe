/*
 * Maps animation time to a cosine wave whose swing decays toward 1, giving a bounce.
 */
package com.nordato.horseworld;

import android.view.animation.Interpolator;

public class AnimationBounce implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public AnimationBounce(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        // At time 0 this gives 1 - 1*1 = 0.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
