/*
 * Inflates one fixed launcher layout and nothing else: it keeps no state, sets no listeners and
 * binds no data, so all of its content comes from XML.
 */
package com.seltarix.icm.nczyxy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltarix.icm.nczyxy.R;

/**
 * 不显示引导图界面
 */
public class LauncherNoGuideFragment extends Fragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_launcher_noguide, container, false);
    }
}
