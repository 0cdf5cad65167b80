package com.talleto.iot.camera.device.sound.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Drop-down selection list shown in a PopupWindow under an anchor view. Picking a row marks it in the
 * adapter, optionally writes its display value into a TextView, and reports the row's
 * {@link #setSelectName(String) select key} value, its {@link #setShowName(String) show key} value
 * and its position to the {@link OnListCkickListence}.
 */
public class DropDownMenu {

    private static final int ITEM_NUM = 6;          // rows visible when the menu size is limited
    private static final int SHADOW_COLOR = 0x66000000;

    private final Context context;
    private final OnListCkickListence listener;
    private PopupWindow popupWindow;
    private boolean showShadow = true;
    private String showName;
    private String selectName;

    public static DropDownMenu getInstance(Context context, OnListCkickListence listener) {
        return new DropDownMenu(context, listener);
    }

    private DropDownMenu(Context context, OnListCkickListence listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Dim the screen below the list; a tap on the dimmed area closes the menu. */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    /** Item field displayed in {@code modifyText} and passed as the listener's value. */
    public void setShowName(String showName) {
        this.showName = showName;
    }

    /** Item field passed as the listener's code. */
    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    /**
     * Shows (or, if already open, closes) the list.
     *
     * @param layout     the list panel; its first ListView is used, or one is added to it
     * @param item       a row view, measured to size the list when {@code menuSize} is true
     * @param dropView   the view the list drops down from
     * @param modifyText receives the picked row's display value; may be null
     * @param type       which filter this is (kept for the caller's bookkeeping)
     * @param menuSize   limit the list to {@value #ITEM_NUM} rows' height
     */
    public void showSelectList(Activity activity, int screenWidth, int screenHeight, final Madapter adapter,
                               View layout, View item, final View dropView, final TextView modifyText,
                               String type, boolean menuSize) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        if (activity == null || activity.isFinishing() || adapter == null) return;
        if (layout.getParent() instanceof ViewGroup) ((ViewGroup) layout.getParent()).removeView(layout);

        ListView list = findListView(layout);
        if (list == null) {
            list = new ListView(context);
            if (layout instanceof ViewGroup) {
                ((ViewGroup) layout).addView(list, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                layout = list;
            }
        }
        if (layout.getBackground() == null) layout.setBackgroundColor(Color.WHITE);
        layout.setClickable(true);   // taps on the panel itself must not reach the shadow

        FrameLayout container = new FrameLayout(context);
        container.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (menuSize && item != null && adapter.getCount() > ITEM_NUM) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            item.measure(unspecified, unspecified);
            list.getLayoutParams().height = ITEM_NUM * item.getMeasuredHeight();
        } else {
            list.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        list.setAdapter(adapter);

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (showShadow) {
            int[] location = new int[2];
            dropView.getLocationOnScreen(location);
            height = Math.max(0, screenHeight - location[1] - dropView.getHeight());
            container.setBackgroundColor(SHADOW_COLOR);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        popupWindow = new PopupWindow(container, screenWidth, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                String value = adapter.getShowKey(position, showName);
                if (modifyText != null) modifyText.setText(value);
                popupWindow.dismiss();
                if (listener != null) {
                    listener.search(adapter.getShowKey(position, selectName), value, position);
                    listener.changeSelectPanel(adapter, dropView);
                }
            }
        });
        popupWindow.showAsDropDown(dropView);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public interface OnListCkickListence {
        /** A row was picked: its select-key value, its show-key value and its position. */
        void search(String code, String value, int itemPosition);

        /** Called after a pick with the adapter and the anchor view, to restyle them. */
        void changeSelectPanel(Madapter adapter, View view);
    }
}
