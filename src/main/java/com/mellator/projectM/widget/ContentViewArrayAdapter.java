/*
 * Inflates each list row as a ContentView, binds the item at that position into it and paints its
 * background, and turns touches on rows into highlight changes and click callbacks. getView
 * records which position each row view currently shows in a view-to-position map. The touch, click
 * and long-click listeners read that map to find the item, so a view not yet bound, or dropped by
 * clear(), is ignored. Pressed positions are kept in a set so a highlight survives the row being
 * rebound while scrolling; release, cancel, click or long click clear it.
 */
package com.mellator.projectM.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mellator.projectM.model.ContentItem;
import com.mellator.projectM.views.ContentView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class ContentViewArrayAdapter<T> extends AnyViewArrayAdapter<T> {


    private static final String BG_ROW_COLOR = "#0F0F0F";
    private static final String BG_ROW_COLOR_2 = "#1F1F1F";
    private static final String BG_HIGHLIGH_COLOR = "#F55948";

    final LayoutInflater inflater;
    private final int contentViewItemID;

    /**
     * Keyed by view, not position: each call to getView puts a recycled view again with its new
     * position, so the entry names what the view shows now.
     */
    private final ConcurrentHashMap<View, Integer> positionsByView;

    protected static final long WAIT_IN_MILLI_SECONDS = 2000;
    protected static final Long LONG_DELAY = TimeUnit.MILLISECONDS.convert(WAIT_IN_MILLI_SECONDS,TimeUnit.MILLISECONDS);


    public ContentViewArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.highlighted= Collections.synchronizedSet(new HashSet<Integer>());
        this.positionsByView=new ConcurrentHashMap<View ,Integer>();
        this.inflater = LayoutInflater.from(getContext());
        this.contentViewItemID=textViewResourceId;
    }

    public boolean isCheckeredRows() {
        return checkeredRows;
    }

    public void setCheckeredRows(boolean val) {
        this.checkeredRows = val;
    }

    private boolean checkeredRows=true;
    /**
     * Positions currently pressed; getView reads this set to choose the highlight colour over the
     * default one.
     */
    private final Set<Integer> highlighted;

    @Override
    public synchronized void clear(){
        super.clear();
        highlighted.clear();
        // Emptying the map too means listeners on old row views find no position, so they neither
        // highlight nor call the hooks until getView binds them again.
        this.positionsByView.clear();
    }

    @Override
    public synchronized void add(ContentItem<T> tContentItem) {
        super.add(tContentItem);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        //Use cache if possible
        if (convertView != null) {
            rowView=convertView;
        } else {
            // Listeners are attached only to freshly inflated views; a recycled convertView
            // already carries them, and they look the position up in the map rather than capturing
            // it.
            rowView = this.inflater.inflate(getContentViewItemID(), null, false);
            rowView.setClickable(true);
            rowView.setFocusable(true);
            rowView.setLongClickable(true);
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean actioned;
                    Integer positionOfLongClick = getPosition(v);
                    // Returning false leaves the long press unconsumed when the view has no mapped
                    // position.
                    if (positionOfLongClick==null) actioned=false;
                    else {
                        // The highlight set on ACTION_DOWN is removed first, so the row is back in
                        // its default colours before the hook runs.
                        unhighlight(v);
                        ContentViewArrayAdapter.this.onLongClick(getItem(positionOfLongClick), positionOfLongClick);
                        actioned=true;
                    }
                    return actioned;
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer positionOfClick = getPosition(v);
                    if (positionOfClick != null) {
                        unhighlight(v);
                        ContentViewArrayAdapter.this.onClick(getItem(positionOfClick), positionOfClick);
                    }
                }
            });

            setOnTouchListener(rowView);


        }
        positionsByView.put(rowView,position);

        // Rebinding a still-pressed position repaints it highlighted; any other position gets its
        // plain or checkered colour.
        if (highlighted.contains(position)) {
            setHighlighted(position, rowView);
        } else {
            setDefault(position, rowView);
        }


        return rowView;
    }

    public int getContentViewItemID() {
        return this.contentViewItemID;
    }


    private void setOnTouchListener(View rowView){
        rowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action=event.getAction();
                switch (action){
                    case MotionEvent.ACTION_DOWN:
                        actionDown(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        unhighlight(v);
                }
                // This listener only recolours; passing the event on to the view's own handling is
                // what lets the click and long-click listeners fire.
                return v.onTouchEvent(event);
            }

            private void actionDown(View v) {
                Integer touchPosition = getPosition(v);
                // A view with no mapped position is left as it is.
                if (touchPosition != null) {
                    // Added to the set so that, if this row is rebound before release, getView
                    // keeps it highlighted.
                    highlighted.add(touchPosition);
                    setHighlighted(touchPosition, v);
                }
            }


        });

    }

    private Integer unhighlight(View v) {
        Integer touchPosition = getPosition(v);
        if (touchPosition == null) {
            Log.w(getTag(), "touch position is null: view=" + v);
        } else {
            highlighted.remove(touchPosition);
            setDefault(touchPosition, v);
        }
        return touchPosition;
    }

    /**
     * With checkered rows, even positions get the first colour and odd ones the second, e.g. 0 and
     * 2 share one and 1 and 3 the other; otherwise every row gets the first.
     */
    protected void setDefault(int position, View view) {
        String colorToUse= isCheckeredRows() ?
                (position % 2 == 0 ? BG_ROW_COLOR : BG_ROW_COLOR_2) : BG_ROW_COLOR;

        setContent(position, view, colorToUse);
    }

    /**
     * Null means the view was never bound by getView, or the map was cleared since.
     */
    public Integer getPosition(View v) {
        Integer positionOfClick=null;
        if (this.positionsByView.containsKey(v)) {
            positionOfClick = this.positionsByView.get(v);
        }
        return positionOfClick;
    }

    /**
     * The inflated row must be a ContentView, since it is cast and given the item at this
     * position; a null view is only logged.
     */
    protected void setContent(int position, View rowView,  String backgroundColor) {
        if(rowView==null) {
            Log.w(getTag(), "no view on call to setText( " + position + " , ...");
        } else {
            rowView.setBackgroundColor(Color.parseColor(backgroundColor));
            @SuppressWarnings("unchecked")
            ContentView<T> contentView=(ContentView<T>) rowView;
            ContentItem<T> contentItem = getItem(position);
            contentView.setContentItem(contentItem);

        }
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Focus is requested only when the row lacks it.
     */
    protected void setHighlighted(int position, View rowView) {
        setContent(position, rowView, BG_HIGHLIGH_COLOR);
        if (! rowView.hasFocus()) {
            rowView.requestFocus();
        }
    }



}
