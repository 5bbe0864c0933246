package com.htc.videowidget.videoview.utilities.subtitle;

/**
 * User caption settings. miCharacterEdge: 0 none, 1 outline, 2 drop shadow, 3 raised,
 * 4 depressed; miEdgeColor is the ARGB colour of the edge.
 */
public class CloseCaptionUISettingData {
    public int miCharacterEdge = 0;
    public int miEdgeColor = 0xFF000000;
}
