package com.seltarix.icm.nczyxy.util.feedback;

import java.util.ArrayList;

/**
 * The pictures chosen for a feedback report, shared by the feedback and album screens, and max,
 * the number of them the feedback screen has taken in so far.
 */
public class Bimp {

    public static int max = 0;

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<>();
}
