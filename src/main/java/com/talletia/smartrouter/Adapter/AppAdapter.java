/*
 * Shows one page of a paged menu grid. The constructor copies only the slice of menu items that
 * belongs to the given page, at most columnCount times rowCount (six) entries, and installs a
 * selector drawable on the grid. getView inflates or reuses a cell and sizes it to the grid's
 * current height divided by rowCount. It then binds the item's icon and name, and the icon's
 * enabled state follows the shared enable flag. dip2px and px2dip are standalone density
 * conversions.
 */
package com.talletia.smartrouter.Adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.smartrouter.util.ZMenuItem;
import com.welvitor.homecare.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends BaseAdapter {
    /**
     * Holds only this page's items, in source order. getCount, getItem and getView all index into
     * this list, not the full menu list.
     */
    public final List<ZMenuItem> items;

    public final int columnCount = 3;//一页3列
    public final int rowCount = 2;//2行
    public final Context context;

    /**
     * Applied to every cell's icon each time getView runs, so a change reaches only cells bound
     * after it.
     */
    public boolean enable;
    public GridView m_GridView;

    public class MenuItemHolder {
        public String name;
        public int imageResId;
    }

    // page从0开始
    public AppAdapter(Context context, ArrayList<ZMenuItem> objects, int page, GridView GridView) {
        this.context = context;
        items = new ArrayList<>();
        // Page slice bounds: for page 2 with 3 columns and 2 rows, startIndex is 12 and endIndex
        // is 18, so items 12 to 17 are copied.
        int startIndex = page * columnCount * rowCount;
        int endIndex = startIndex + columnCount * rowCount;
        // Also stops at the end of the source list, so the last page may hold fewer than six items
        // and a page past the end gives an empty adapter.
        while (startIndex < objects.size() && startIndex < endIndex) {
            MenuItemHolder item = new MenuItemHolder();
            item.name = objects.get(startIndex).getName();
            item.imageResId = objects.get(startIndex).getImageResId();
            items.add(objects.get(startIndex));
            startIndex++;
        }
        m_GridView = GridView;
        StateListDrawable objectsSelector = new StateListDrawable();
        // The negated state_pressed entry matches whenever the cell is not pressed, so
        // grid_selector is drawn in that state and no drawable is given for the pressed state.
        objectsSelector.addState(new int[]{-android.R.attr.state_pressed},
                this.context.getResources().getDrawable(R.drawable.grid_selector));
        m_GridView.setSelector(objectsSelector);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        MenuItemHolder holder;
        // A recycled view already carries a MenuItemHolder in its tag from an earlier inflate, so
        // only the holder's fields are refreshed for the new position.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_item, null);
            holder = new MenuItemHolder();
            holder.name = items.get(position).getName();
            holder.imageResId = items.get(position).getImageResId();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MenuItemHolder) view.getTag();
            holder.name = items.get(position).getName();
            holder.imageResId = items.get(position).getImageResId();
        }
        // The height is read at bind time: a 600 px grid gives 300 px cells. Before the grid is
        // laid out its height is 0, and so is the cell's.
        int height = m_GridView.getHeight() / rowCount;
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        ImageView imageView = (ImageView) view.findViewById(R.id.sudokuItemImageView);
        TextView textView = (TextView) view.findViewById(R.id.sudokuItemTextView);
        imageView.setImageResource(holder.imageResId);
        textView.setText(holder.name);
        imageView.setEnabled(enable);
        return view;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 10 dp at density
        // 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 is about 10.18, and 10.18 + 0.5
        // casts to 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
