// Stand-in for ListViewAnimations' AlphaInAnimationAdapter (obfuscated: a(AbsListView) = setAbsListView): a decorator whose rows fade in (300 ms) the first time they appear in the list.
package com.haarman.listviewanimations.b.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.haarman.listviewanimations.BaseAdapterDecorator;

public class a_2 extends BaseAdapterDecorator {
    private static final long ANIMATION_MILLIS = 300;

    private AbsListView listView;
    private int lastAnimatedPosition = -1;

    public a_2(BaseAdapter adapter) {
        super(adapter);
    }

    /** setAbsListView: the list whose rows are animated. */
    public void a(AbsListView listView) {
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
