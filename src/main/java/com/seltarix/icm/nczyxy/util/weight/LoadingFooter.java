package com.seltarix.icm.nczyxy.util.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

/**
 * The last row of a paged RecyclerView list (see RecyclerViewStateUtils): empty in Normal, a
 * spinner while Loading, "no more data" at TheEnd, and a retry hint after a NetWorkError.
 */
public class LoadingFooter extends FrameLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private final View content;
    private final View progress;
    private final TextView text;
    private State state = State.Normal;

    public LoadingFooter(Context context) {
        super(context);
        content = LayoutInflater.from(context).inflate(R.layout.loading_footer, this, false);
        progress = content.findViewById(R.id.loading_progress);
        text = (TextView) content.findViewById(R.id.loading_text);
        addView(content);
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        content.setVisibility(state == State.Normal ? GONE : VISIBLE);
        progress.setVisibility(state == State.Loading ? VISIBLE : GONE);
        text.setText(state == State.Loading ? R.string.widget_loading
                : state == State.TheEnd ? R.string.widget_no_more : R.string.widget_network_error);
    }
}
