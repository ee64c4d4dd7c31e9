package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Android support library's SwipeRefreshLayout, which the registries here do not
 * serve: a container whose content, pulled down while already at its top, calls onRefresh.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DISTANCIA_DP = 64;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float inicioY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Fires onRefresh mid-drag once a move passes 64 dp and draws no spinner; the support
     * library's layout shows an indicator and refreshes only on release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            inicioY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && ev.getY() - inicioY > DISTANCIA_DP * getResources().getDisplayMetrics().density
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1))) {
            setRefreshing(true);
            if (listener != null)
                listener.onRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }
}
