/*
 * Screens register with addActivity on the one shared instance, and exit finishes those still open
 * and then empties the list.
 */
package com.seltarix.icm.nczyxy.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The screens of one card operation; exit() closes them all. */
public class ExitApplication {
    private static final ExitApplication instance = new ExitApplication();
    private final List<Activity> activities = new ArrayList<>();

    public static ExitApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Each add first drops screens already finishing, so closed screens are not kept until the
        // next exit.
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) it.remove();
        }
        activities.add(activity);
    }

    public void exit() {
        for (Activity a : activities) {
            // Screens already finishing are skipped so that finish is not called on them again.
            if (!a.isFinishing()) a.finish();
        }
        activities.clear();
    }
}
