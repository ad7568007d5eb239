/*
 * Fills a navigation drawer list from DrawerModel entries, inflating a group layout for headers
 * and an item layout for everything else. Item rows also show a counter. When an item row is
 * selected, its title, icon and counter take the accent color against a dark background.
 */
package com.mellator.prjM.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellator.prjM.R;
import com.mellator.prjM.model.DrawerModel;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<DrawerModel> {

    private final Context context;
    private final ArrayList<DrawerModel> modelsArrayList;

    public DrawerAdapter(Context context, ArrayList<DrawerModel> modelsArrayList) {

        super(context, R.layout.drawer_item, modelsArrayList);
        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    /**
     * Reads the list passed to the constructor; a position outside that list throws.
     */
    public DrawerModel getDrawerModel(int position) {
        return modelsArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        DrawerModel m = modelsArrayList.get(position);
        // convertView is never reused: each call inflates a fresh row, choosing the layout by item
        // type.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater

        View rowView = inflater.inflate(m.getItemType() == DrawerModel.ItemType.HEADER ? R.layout.drawer_group : R.layout.drawer_item, parent, false);


        // 3. Get icon,title & counter views from the rowView
        TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
        titleView.setText(m.getTitle());
        ImageView imgView = (ImageView) rowView.findViewById(R.id.item_icon);
        // An icon of -1 hides the image view and sets no resource.
        if (m.getIcon() == -1) {
            imgView.setVisibility(View.GONE);
        } else {
            imgView.setImageResource(m.getIcon());
        }

        // The model's listener is attached to the icon only, not to the whole row.
        if (m.getListener() != null) {
            imgView.setOnClickListener(m.getListener());
        }
        // Header layouts are not searched for item_counter, so only item rows set a counter and
        // apply the selection colors.
        if (m.getItemType() != DrawerModel.ItemType.HEADER) {
            TextView counterView = (TextView) rowView
                    .findViewById(R.id.item_counter);
            counterView.setText(m.getCounter());

            if (m.getSelected()) {
                titleView.setTextColor(context.getResources().getColor(R.color.accent));
                imgView.setColorFilter(context.getResources().getColor(R.color.accent));
                counterView.setTextColor(context.getResources().getColor(R.color.accent));
                rowView.setBackgroundColor(Color.parseColor("#212121"));
            }
        }

        // 4. return rowView
        return rowView;
    }
}
