/*
 * Six remote-slide tuning values, read once from libPanBoxJNI when the interface initializes.
 * Because they come from method calls they are not compile-time constants and are never inlined
 * into callers. libPanBox inherits them by implementing the interface.
 */
package com.lornetec.motionbox.lib;

public interface libPanBoxConstants {
  public final static double REMOTESLIDE_CONSTANT_SPEED = libPanBoxJNI.REMOTESLIDE_CONSTANT_SPEED_get();
  public final static double REMOTESLIDE_CONSTANT_REFLEX = libPanBoxJNI.REMOTESLIDE_CONSTANT_REFLEX_get();
  public final static double REMOTESLIDE_CONSTANT_SMOOTH_REFLEX = libPanBoxJNI.REMOTESLIDE_CONSTANT_SMOOTH_REFLEX_get();
  public final static double REMOTESLIDE_PAN_CONSTANT_REFLEX = libPanBoxJNI.REMOTESLIDE_PAN_CONSTANT_REFLEX_get();
  public final static double REMOTESLIDE_TILT_CONSTANT_REFLEX = libPanBoxJNI.REMOTESLIDE_TILT_CONSTANT_REFLEX_get();
  public final static double REMOTESLIDE_SLAVE_CONSTANT_REFLEX = libPanBoxJNI.REMOTESLIDE_SLAVE_CONSTANT_REFLEX_get();
}
