// Stand-in for ListViewAnimations' AlphaInAnimationAdapter: a decorator whose rows fade in (300 ms) the first time they appear in the list.
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.haarman.listviewanimations.BaseAdapterDecorator;

public class AlphaInAnimationAdapter extends BaseAdapterDecorator {
    private static final long ANIMATION_MILLIS = 300;

    private AbsListView listView;
    private int lastAnimatedPosition = -1;

    public AlphaInAnimationAdapter(BaseAdapter adapter) {
        super(adapter);
    }

    /** The list whose rows are animated. */
    public void setAbsListView(AbsListView listView) {
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        if (listView != null && position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            view.animate().cancel();
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(ANIMATION_MILLIS);
        }
        return view;
    }
}
