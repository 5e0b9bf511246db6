package com.brivozo.core.engine.acoustics;

/** The safety status independently of the user's configured default. */
public enum FeatureAvailability { AVAILABLE, MEASUREMENT_REQUIRED, EXPERIMENTAL, DEFERRED }
