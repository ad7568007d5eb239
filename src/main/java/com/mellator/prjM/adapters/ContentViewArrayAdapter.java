/*
 * Binds each ContentItem into a ContentView row and gives rows touch feedback. A touch down paints
 * the row in the highlight color; lift, cancel, click or long click paints it back. Because rows
 * are recycled, getView records which position each view currently shows. The click handlers read
 * that record to find the item they pass to the inherited listener dispatch. Pressed positions are
 * also kept, so a row that is rebound while pressed keeps its highlight.
 */
package com.mellator.prjM.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mellator.prjM.model.ContentItem;
import com.mellator.prjM.views.ContentView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ContentViewArrayAdapter<T> extends AnyViewArrayAdapter<T> {

    protected static final long WAIT_IN_MILLI_SECONDS = 2000L;
    /**
     * Converting milliseconds to milliseconds leaves the value at 2000.
     */
    protected static final Long LONG_DELAY =
            TimeUnit.MILLISECONDS.convert(WAIT_IN_MILLI_SECONDS, TimeUnit.MILLISECONDS);
    private static final String BG_HIGHLIGHT_COLOR = "#0000DD";
    private static final String BG_ROW_COLOR = "#000000";

    private boolean checkeredRows = true;
    /**
     * Positions that are currently pressed; getView checks this set so that a recycled view bound
     * to a pressed position is painted highlighted.
     */
    private final Set<Integer> highlighted = Collections.synchronizedSet(new HashSet<Integer>());
    private final int contentViewItemID;
    final LayoutInflater inflater = LayoutInflater.from(getContext());

    /**
     * Maps each inflated view to the position it last showed, and is updated on every getView,
     * because a recycled view can move, for example, from position 3 to position 17.
     */
    private final ConcurrentHashMap<View, Integer> positionsByView =
            new ConcurrentHashMap<View, Integer>();

    public ContentViewArrayAdapter(Context context, int contentViewItemID) {
        super(context, contentViewItemID);
        this.contentViewItemID = contentViewItemID;
    }

    public boolean isCheckeredRows() {
        return checkeredRows;
    }

    public void setCheckeredRows(boolean checkeredRows) {
        this.checkeredRows = checkeredRows;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        highlighted.clear();
        // Recorded positions mean nothing once the items are gone, so both records are emptied
        // together with the data.
        positionsByView.clear();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        if (ret == null) {
            // Listeners are attached only when a view is first inflated and recycled views keep
            // them, so each handler looks up the position when it fires instead of capturing it.
            ret = inflater.inflate(getContentViewItemID(), null, false);
            ret.setClickable(true);
            ret.setFocusable(true);
            ret.setLongClickable(true);
            ret.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View v) {

                    Integer position = getPosition(v);
                    if (position == null) {
                        // A view that getView never bound has no position, so the long click is
                        // reported as not handled.
                        return false;
                    }
                    unhighlight(v);
                    ContentViewArrayAdapter.this.onLongClick(getItem(position), position);
                    return true;
                }
            });
            ret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = getPosition(v);
                    if (position == null) {
                        return;
                    }
                    unhighlight(v);
                    ContentViewArrayAdapter.this.onClick(getItem(position), position);
                }

            });
            setOnTouchListener(ret);
        }
        // This must happen before painting and before any later touch on this view, because every
        // handler reads the position from this map.
        positionsByView.put(ret, position);
        if (highlighted.contains(position)) {
            setHighlighted(position, ret);
        } else {
            setDefault(position, ret);
        }
        return ret;
    }

    public int getContentViewItemID() {
        return contentViewItemID;
    }

    private void setOnTouchListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        actionDown(v);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        unhighlight(v);
                        break;

                }
                // Passing the event on to the view keeps the view's own click and long-click
                // detection working; the switch above only adds the color changes.
                return v.onTouchEvent(event);
            }

            private void actionDown(final View v) {
                Integer position = getPosition(v);
                if (position != null) {
                    highlighted.add(position);
                    setHighlighted(position, v);
                }
            }
        });
    }

    /**
     * Returns the position whose highlight was cleared, or null if the view has no recorded
     * position.
     */
    private Integer unhighlight(View v) {
        final Integer position = getPosition(v);
        if (position == null) {
            Log.w(getTag(), "touch position is null: view=" + v);
            return null;
        }
        highlighted.remove(position);
        setDefault(position, v);
        return position;
    }

    protected void setDefault(int position, View ret) {
        setContent(position, ret, BG_ROW_COLOR);
    }

    public Integer getPosition(View v) {
        if (positionsByView.containsKey(v)) {
            return positionsByView.get(v);
        }
        return null;
    }



    /**
     * The row view must be a ContentView, because the item is set through that cast; a null view
     * is logged and skipped.
     */
    protected void setContent(int position, View ret, String color) {
        if (ret == null) {
            Log.w(getTag(), "no view on call to setText( " + position + " , ...");
            return;
        }
        ret.setBackgroundColor(Color.parseColor(color));
        ((ContentView)ret).setContentItem(getItem(position));
    }

    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    protected void setHighlighted(int position, View ret) {
        setContent(position, ret, BG_HIGHLIGHT_COLOR);
        // Focus is requested only if the view does not already have it, so repeated touch downs do
        // not request it again.
        if (!ret.hasFocus()) {
            ret.requestFocus();
        }
    }

    @Override
    public synchronized void add(ContentItem<T> object) {
        super.add(object);
    }



}
