/*
 * Stand-in for MPAndroidChart's PieEntry (the library is not served by the registries): one slice
 * value, with only the members this app calls.
 */
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float value;

    /**
     * The label is taken for the library's signature; this stand-in draws no legend.
     */
    public PieEntry(float value, String label) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
