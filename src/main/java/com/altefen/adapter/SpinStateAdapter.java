/*
 * Builds a spinner adapter whose items are State beans made from the nested enum. The beans are
 * sorted by display name and then loaded into the ArrayAdapter. getItemId returns each state's
 * numeric value, so a selection yields the state's ID rather than its position. The closed view
 * comes from the layout passed to the constructor, while each dropdown row is inflated from a
 * separate row layout.
 */
package com.altefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altefen.R;
import com.altefen.bean.State;

import java.util.ArrayList;
import java.util.Collections;

public class SpinStateAdapter extends ArrayAdapter<State> {

    LayoutInflater inflater;
    /**
     * Sorted copy of the states that getCount and getItemId read, while getItem and getView read
     * the ArrayAdapter's own list filled by addAll; the two lists must stay the same size and
     * order.
     */
    public ArrayList<State> values;

    public SpinStateAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        inflater = LayoutInflater.from(context);

        values = new ArrayList<State>();
        for (states state : states.values()) {
            State s = new State();
            // The enum's toString swaps underscores for spaces, so Akwa_Ibom becomes "Akwa Ibom",
            // and that form is both sorted on and shown.
            s.setStateName(state.toString());
            s.setStateID(state.value);
            values.add(s);
        }

        // Sorting before addAll keeps positions in values and in the adapter aligned; Abia (30)
        // sorts first, so position 0 reports ID 30.
        Collections.sort(values,(State s1, State s2) ->s1.getStateName().compareTo(s2.getStateName()));

        addAll(values);
    }


    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the state's own number, not the list position.
        return values.get(position).getStateID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // super.getView inflates the textViewResourceId layout, and the cast needs that layout's
        // root to be a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getStateName());

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        TextView view = (TextView) inflater.inflate(R.layout.generic_spinner_dropdown_row,parent,false);

        view.setText(getItem(position).getStateName());

        return view;
    }


    /**
     * IDs are given explicitly and skip 16 and 29, so an enum's ordinal does not equal its ID;
     * read value instead.
     */
    enum states {
        Kano(1),
        Lagos(2),
        Kaduna(3),
        Katsina(4),
        Oyo(5),
        Rivers(6),
        Bauchi(7),
        Jigawa(8),
        Benue(9),
        Anambra(10),
        Borno(11),
        Delta(12),
        Niger(13),
        Imo(14),
        Akwa_Ibom(15),

        Ogun(17),
        Sokoto(18),
        Ondo(19),
        Osun(20),
        Kogi(21),
        Zamfara(22),
        Enugu(23),
        Kebbi(24),
        Edo(25),
        Plateau(26),
        Adamawa(27),
        Cross_River(28),

        Abia(30),
        Ekiti(31),
        Kwara(32),
        Gombe(33),
        Yobe(34),
        Taraba(35),
        Ebonyi(36),
        Nasarawa(37),
        Bayelsa(38),
        FCT(39)
        ;


        private int value;

        private states(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name().replace('_', ' ');
        }
    }
}
