package com.seltarix.icm.nczyxy.util.feedback;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that register here are finished together by the update dialogs (to quit or restart).
 */
public class PublicWay {

    public static List<Activity> activityList = new ArrayList<>();
}
