/*
 * Spinner adapter over a fixed list of identity types. The constructor turns each enum constant
 * into an IdentityType with a readable name and a numeric id, then adds them all to the
 * ArrayAdapter. Both the closed view and the dropdown show the name in black.
 */
package com.altefen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altefen.bean.IdentityType;

import java.util.ArrayList;

public class SpinIdentityTypeAdapter extends ArrayAdapter<IdentityType> {
    /**
     * The ids 1 to 5 follow declaration order, and those numbers are what setIdentityTypeID
     * receives.
     */
    enum identitytypes {
        NATIONAL_ID_CARD(1),
        DRIVERS_LICENCE(2),
        INTERNATIONAL_PASSPORT(3),
        STAFF_ID(4),
        Other(5);

        private int value;

        identitytypes(int customValue) {
            value = customValue;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Underscores become spaces: NATIONAL_ID_CARD shows as "NATIONAL ID CARD", while Other
            // stays "Other".
            return name().replace('_', ' ');
        }
    }

    /**
     * A public list of the same IdentityType objects handed to the adapter, in enum order.
     */
    public ArrayList<IdentityType> values = new ArrayList<>();

    public SpinIdentityTypeAdapter(Context context, int resource) {
        super(context, resource);

        for (identitytypes identityType : identitytypes.values()) {
            IdentityType tempVal = new IdentityType();
            tempVal.setIdentityTypeName(identityType.toString());
            tempVal.setIdentityTypeID(identityType.getValue());
            values.add(tempVal);
        }

        // The super constructor was given no items, so this call is what fills the adapter.
        addAll(values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(Color.BLACK);
        textView.setText(getItem(position).getIdentityTypeName());
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Calls super.getView rather than super.getDropDownView, so dropdown rows use the same
        // resource layout as the closed spinner.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(Color.BLACK);
        textView.setText(getItem(position).getIdentityTypeName());
        return textView;
    }
}
