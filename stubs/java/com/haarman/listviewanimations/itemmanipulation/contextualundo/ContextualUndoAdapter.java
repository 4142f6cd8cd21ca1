// Stand-in for ListViewAnimations' ContextualUndoAdapter: a horizontal swipe turns a row into the undo row; the undo button brings it back; after the auto-delete time, or when another row is swiped, the callback deletes it.
package com.haarman.listviewanimations.itemmanipulation.contextualundo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.haarman.listviewanimations.BaseAdapterDecorator;

public class ContextualUndoAdapter extends BaseAdapterDecorator {

    public interface DeleteItemCallback {
        void deleteItem(int position);
    }

    private static final long NONE = Long.MIN_VALUE;

    private final int undoLayoutId;
    private final int undoActionId;
    private final int autoDeleteMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoDelete = new Runnable() {
        @Override
        public void run() {
            deletePending();
        }
    };
    private AbsListView listView;
    private DeleteItemCallback deleteItemCallback;
    // Item id of the row that shows the undo row, or NONE.
    private long removedId = NONE;

    public ContextualUndoAdapter(BaseAdapter adapter, int undoLayoutId, int undoActionId, int autoDeleteMillis) {
        super(adapter);
        this.undoLayoutId = undoLayoutId;
        this.undoActionId = undoActionId;
        this.autoDeleteMillis = autoDeleteMillis;
    }

    /** Rows of this list can be swiped. */
    public void setAbsListView(AbsListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(new SwipeTouchListener(listView.getContext()));
    }

    public void setDeleteItemCallback(DeleteItemCallback callback) {
        this.deleteItemCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(parent.getContext());
        row.setContent(adapter.getView(position, row.content, parent));
        row.showUndo(adapter.getItemId(position) == removedId);
        return row;
    }

    private int positionOf(long itemId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                return i;
            }
        }
        return -1;
    }

    private void swipedAway(int position) {
        long itemId = adapter.getItemId(position);
        if (removedId != NONE && removedId != itemId) {
            deletePending();
        }
        removedId = itemId;
        handler.removeCallbacks(autoDelete);
        handler.postDelayed(autoDelete, autoDeleteMillis);
        notifyDataSetChanged();
    }

    private void undo() {
        removedId = NONE;
        handler.removeCallbacks(autoDelete);
        notifyDataSetChanged();
    }

    private void deletePending() {
        if (removedId == NONE) {
            return;
        }
        int position = positionOf(removedId);
        removedId = NONE;
        handler.removeCallbacks(autoDelete);
        if (position >= 0 && deleteItemCallback != null) {
            // The callback runs at once, without collapsing the row first. The library animates
            // the row's height to zero before it calls deleteItem.
            deleteItemCallback.deleteItem(position);
        }
        notifyDataSetChanged();
    }

    /** A list row: the wrapped adapter's view, or the undo row in its place. */
    private class RowView extends FrameLayout {
        View content;
        View undoView;

        RowView(Context context) {
            super(context);
        }

        void setContent(View view) {
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view);
            }
        }

        void showUndo(boolean undo) {
            if (undo && undoView == null) {
                undoView = LayoutInflater.from(getContext()).inflate(undoLayoutId, this, false);
                undoView.findViewById(undoActionId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        undo();
                    }
                });
                addView(undoView);
            }
            if (undoView != null) {
                undoView.setVisibility(undo ? VISIBLE : GONE);
            }
            content.setVisibility(undo ? GONE : VISIBLE);
            setTranslationX(0f);
            setAlpha(1f);
        }

        boolean isShowingUndo() {
            return undoView != null && undoView.getVisibility() == VISIBLE;
        }
    }

    /** Follows a horizontal drag on a row; past half the list's width the row is swiped away. */
    private class SwipeTouchListener implements View.OnTouchListener {
        private final int touchSlop;
        private RowView downView;
        private int downPosition;
        private float downX;
        private float downY;
        private boolean swiping;

        SwipeTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downView = rowAt((int) ev.getX(), (int) ev.getY());
                    swiping = false;
                    if (downView != null) {
                        downX = ev.getX();
                        downY = ev.getY();
                        downPosition = listView.getPositionForView(downView);
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (downView == null) {
                        return false;
                    }
                    float dx = ev.getX() - downX;
                    if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        swiping = true;
                        listView.requestDisallowInterceptTouchEvent(true);
                        // The list drops its own press and scroll handling of this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (swiping) {
                        downView.setTranslationX(dx);
                        downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(dx) / listView.getWidth())));
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean wasSwiping = swiping;
                    if (downView != null && swiping) {
                        // A row swiped far enough snaps back at once and shows the undo row in its
                        // place. The library instead animates the row sliding out and fading
                        // before it shows the undo view.
                        downView.setTranslationX(0f);
                        downView.setAlpha(1f);
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP
                                && Math.abs(ev.getX() - downX) > listView.getWidth() / 2f
                                && downPosition != AbsListView.INVALID_POSITION) {
                            swipedAway(downPosition);
                        }
                    }
                    downView = null;
                    swiping = false;
                    return wasSwiping;
                default:
                    return false;
            }
        }

        private RowView rowAt(int x, int y) {
            android.graphics.Rect rect = new android.graphics.Rect();
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                child.getHitRect(rect);
                if (rect.contains(x, y) && child instanceof RowView && !((RowView) child).isShowingUndo()) {
                    return (RowView) child;
                }
            }
            return null;
        }
    }
}
