// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, which no registry here serves):
// the chart's description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
