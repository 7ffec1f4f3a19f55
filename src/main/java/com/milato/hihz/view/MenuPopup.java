/*
 * Shows one settings item's options as a full-width list in a focusable popup. It reports the
 * tapped option's index to a listener, then closes.
 */
package com.milato.hihz.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.milato.hihz.SettingsFragment;

public class MenuPopup extends PopupWindow {

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(SettingsFragment.MenuItem item, int index);
    }

    private OnMenuItemSelectedListener listener;

    public MenuPopup(Context context, final SettingsFragment.MenuItem item) {
        // Passing true makes the popup focusable, so it takes key events such as back; the height
        // wraps the list of options.
        super(new ListView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ListView listView = (ListView) getContentView();
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, item.options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it may be set after construction; with none
                // set, a tap only closes the popup. The index is the option's position in
                // item.options.
                if (listener != null) {
                    listener.onMenuItemSelected(item, position);
                }
                dismiss();
            }
        });
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }
}
