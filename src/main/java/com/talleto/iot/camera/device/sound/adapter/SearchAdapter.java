/*
 * Backs a drop-down list of Dic items. Each row is a plain TextView built in code, with size and
 * padding in dp. getShowKey reads a named field of any item by reflection, walking up its class
 * chain. That lets DropDownMenu pull a row's display value and code by field name alone. Changing
 * the selection or the image redraws the list at once.
 */
package com.talleto.iot.camera.device.sound.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talleto.iot.camera.bean.Dic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the drop-down filter list ({@link DropDownMenu}): one line per {@link Dic}, showing its name;
 * the selected row is drawn in the accent colour (with the image set by {@link #setSelectImage(int)}).
 */
public class SearchAdapter extends Madapter {

    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFF1E75DB;

    private final Context context;
    private List<Dic> items = new ArrayList<>();
    /**
     * -1 means no row is selected, so every row starts in COLOR_NORMAL.
     */
    private int selectedPosition = -1;
    private int selectImage;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Dic> items) {
        // A null list is replaced with an empty one so later calls never dereference null; a
        // non-null list is kept by reference.
        this.items = items != null ? items : new ArrayList<Dic>();
        notifyDataSetChanged();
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
        // convertView is reused only when it is a TextView; any other recycled view is dropped and
        // a new row is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : newRow();
        // An item with no "name" field, or a null one, shows an empty row.
        view.setText(getShowKey(position, "name"));
        boolean selected = position == selectedPosition;
        view.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        // Passing 0 clears any image left over on a recycled row.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? selectImage : 0, 0);
        return view;
    }

    private TextView newRow() {
        // dp values are scaled by the screen density; at density 2.0, for example, a row is 88 px
        // tall with 32 px padding on each side.
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        return view;
    }

    @Override
    public List<?> getItems() {
        return items;
    }

    @Override
    public void setSelectedPosition(int choosePosition) {
        selectedPosition = choosePosition;
        notifyDataSetChanged();
    }

    /** The value of field {@code key} ("code", "name") of the item at {@code position}, "" if absent. */
    @Override
    public String getShowKey(int position, String key) {
        if (key == null || position < 0 || position >= items.size()) return "";
        Object item = items.get(position);
        // The search starts at the item's runtime class and stops before Object, so the nearest
        // class that declares the name wins.
        for (Class<?> c = item.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(key);
                field.setAccessible(true);
                Object value = field.get(item);
                // A null value becomes "", and anything else goes through String.valueOf; for
                // example, an Integer 5 gives "5".
                return value == null ? "" : String.valueOf(value);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure ends the search with "" and does not try the superclasses.
                return "";
            }
        }
        // Reached when no class in the chain declares the field.
        return "";
    }

    /** Drawable resource shown at the end of the selected row; 0 for none. */
    @Override
    public void setSelectImage(int index) {
        // Stores a drawable resource id; getView uses it only for the selected row.
        selectImage = index;
        notifyDataSetChanged();
    }
}
