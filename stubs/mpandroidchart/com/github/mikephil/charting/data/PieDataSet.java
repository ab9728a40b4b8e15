/*
 * Stand-in for MPAndroidChart's PieDataSet (the library is not served by the registries): the
 * entries of a pie with their slice colours and value text colour.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private List<Integer> colors = new ArrayList<>();
    private int valueTextColor = Color.BLACK;

    /**
     * The label is the legend title in the library; this stand-in draws no legend.
     */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /**
     * Colours repeat when there are more entries than colours, as in the library.
     */
    public int getColor(int index) {
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
