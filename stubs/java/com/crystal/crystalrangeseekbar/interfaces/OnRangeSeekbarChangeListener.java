// Stand-in for the range seek bar listener (library not served by any registry): told the two thumb values.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
