/*
 * Shows a drop-down list of account strings under an anchor view. Each entry is masked for
 * display, while ClickListener.onListener receives the unmasked string. Each show() builds a new
 * ListView, adapter and PopupWindow from the current data, and shows nothing when the data is null
 * or empty. Tapping an item dismisses the popup, and the popup's dismiss listener routes each
 * close, including outside taps, to dismiss(), which then reports onDismiss.
 */
package com.welvitor.homecare.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvitor.homecare.R;

import java.util.List;

public class PopupWindowSearchList {

    public final View anchorView;
    public final Context context;
    public List<String> data;
    public ListView listView;
    public MyListAdapter adapter;
    public PopupWindow popupWindow;
    public final ClickListener clickListener;

    public PopupWindowSearchList(Context context, View anchorView, List<String> data, ClickListener clickListener) {
        this.context = context;
        setmData(data);
        this.anchorView = anchorView;
        this.clickListener = clickListener;
    }

    /**
     * The popup's own dismiss listener calls back into this method, which reports
     * ClickListener.onDismiss once per close.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (clickListener != null) {
            clickListener.onDismiss();
        }
    }

    public List<String> getmData() {
        return data;
    }

    public String hideName(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }else if (s.contains("@")){
            String localPart = s.substring(0, s.indexOf("@"));
            if (localPart.length() <= 1) {
                return "*" + s.substring(localPart.length());
            }else {
                if (localPart.length() <= 5) {
                    String masked = localPart.replaceAll("\\w{2}(\\w*)", "**$1");
                    return masked + s.substring(localPart.length());
                }
                String masked = localPart.replaceAll("(\\w{3})\\w+", "$1******");
                return masked + s.substring(localPart.length());
            }
        }else {
            // Stars the five digits after the first three in a run of three digits, five digits
            // and three word characters, as 13812345678 to 138*****678. Text without such a run is
            // returned unchanged.
            return s.replaceAll("(\\d{3})\\d{5}(\\w{3})", "$1*****$2");
        }
    }

    public void initPopWindow() {
        listView = new ListView(context);
        adapter = new MyListAdapter(context, getmData());
        listView.setAdapter(adapter);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The raw entry is read from the outer list, so the listener gets the full account
                // while the row shows the masked form.
                String account = getmData().get(position);
                if (clickListener != null) {
                    clickListener.onListener(account);
                }
                // This close triggers the dismiss listener below, which reports onDismiss.
                popupWindow.dismiss();
            }
        });
        // Popup width matches the anchor's current width, which is 0 until the anchor has been
        // laid out. Focusable lets the back key and outside taps close the popup.
        popupWindow = new PopupWindow(listView, anchorView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable background = ContextCompat.getDrawable(context, R.drawable.zte_bg_filter_down);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    public void setmData(List<String> value) {
        this.data = value;
    }

    public void show(List<String> value) {
        this.data = value;
        show();
    }

    public void show() {
        // Null or empty data shows nothing, not even an empty popup.
        if (data == null || data.isEmpty()) {
            return;
        }
        initPopWindow();
        if ((popupWindow != null) && (!popupWindow.isShowing())) {
            // Drops down 10 px below the anchor's bottom-left corner.
            popupWindow.showAsDropDown(anchorView, 0, 10);
        }
    }

    public interface ClickListener{
        void onListener(String account);
        void onDismiss();
    }

    /**
     * getItem and getItemId return placeholders, so clicks look up rows by position in the outer
     * list instead. Rows are masked through the outer hideName.
     */
    public class MyListAdapter extends BaseAdapter {

        public final Context context;
        public List<String> data;

        public MyListAdapter(Context context , List<String> data) {
            super();
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;
            // Recycled rows reuse the holder stored in their tag, which avoids another inflate and
            // lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.zte_popup_search_text_item, null);
                holder.popup_text = (TextView) view.findViewById(R.id.popup_text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.popup_text.setText(hideName(data.get(position)));
            return view;
        }

    }

    public final class ViewHolder {
        public TextView popup_text;
    }
}
