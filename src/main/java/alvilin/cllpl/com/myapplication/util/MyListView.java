/*
 * Adds a non-selectable text header above the list, hidden until the rider pulls down from the
 * top. onTouchEvent tracks the pull from the press to the release. A release more than
 * PULL_THRESHOLD pixels below the press starts a refresh, and further pulls are blocked until the
 * owner calls onRefreshComplete.
 */
package alvilin.cllpl.com.myapplication.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from its top: past the threshold, letting go calls
 * the listener, and the header says so until onRefreshComplete.
 */
public class MyListView extends ListView {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL_THRESHOLD = 120;
    private final TextView header;
    private OnRefreshListener refreshListener;
    /**
     * Y of a press that began with the first row at the top, or -1 when the press began scrolled
     * down and must not pull.
     */
    private float startY = -1;
    private boolean refreshing;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 20, 0, 20);
        header.setText("下拉刷新");
        header.setVisibility(GONE);
        addHeaderView(header, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        header.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY >= 0 && !refreshing) {
                    header.setVisibility(VISIBLE);
                    header.setText(ev.getY() - startY > PULL_THRESHOLD ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (startY >= 0 && !refreshing) {
                    // A press at y 40 and a release at 200 give 160 > 120, so the listener runs.
                    // Releasing at 150 gives 110, which just hides the header. Without a listener
                    // the header is hidden as well.
                    if (ev.getY() - startY > PULL_THRESHOLD && refreshListener != null) {
                        refreshing = true;
                        header.setText("正在刷新...");
                        refreshListener.onRefresh();
                    } else {
                        header.setVisibility(GONE);
                    }
                }
                startY = -1;
                break;
        }
        // Every event still reaches ListView, so normal scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }
}
