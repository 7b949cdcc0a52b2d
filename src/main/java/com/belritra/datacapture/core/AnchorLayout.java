/*
 * Holds fixed, ordered groups of Anchor values. Two base arrays list the left and center anchors
 * and the right anchors. Two more arrays pick entries from them by index.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.common.geometry.Anchor;

/**
 * INTERNAL USE ONLY. Provides some commonly used Anchor combinations.
 */
public final class AnchorLayout implements CoreMarker {

    private static final Anchor[] gridAnchors = new Anchor[]{
            Anchor.TOP_LEFT,
            Anchor.TOP_CENTER,
            Anchor.CENTER_LEFT,
            Anchor.CENTER,
            Anchor.BOTTOM_LEFT,
            Anchor.BOTTOM_CENTER
    };

    private static final Anchor[] rightAnchors = new Anchor[]{
            Anchor.TOP_RIGHT,
            Anchor.CENTER_RIGHT,
            Anchor.BOTTOM_RIGHT
    };

    /**
     * Static fields initialize in declaration order, so the two base arrays are already filled
     * when this is built. It reads TOP_RIGHT, TOP_CENTER, TOP_LEFT, from right to left.
     */
    private static final Anchor[] topAnchors = new Anchor[]{
            rightAnchors[0],
            gridAnchors[1],
            gridAnchors[0],
    };

    /**
     * Goes row by row, left to right: CENTER_LEFT, CENTER, CENTER_RIGHT, then the three bottom
     * anchors. Reordering either base array changes this result.
     */
    private static final Anchor[] middleAndBottomAnchors = new Anchor[]{
            gridAnchors[2],
            gridAnchors[3],
            rightAnchors[1],
            gridAnchors[4],
            gridAnchors[5],
            rightAnchors[2],
    };

}
