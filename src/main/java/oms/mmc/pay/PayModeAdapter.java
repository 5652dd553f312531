/*
 * Adapter for a single-choice list of payment methods: each row shows a name and a radio button,
 * and the row at selected is the checked one. It also acts as the list's item-click listener,
 * which has to be set on the list separately. A click moves the selection, redraws the rows and
 * passes the new index to the optional OnModeSelectedListener.
 */
package oms.mmc.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import oms.mmc.R;

/**
 * 支付方式列表，单选
 */
public class PayModeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final LayoutInflater inflater;
    private final List<MMCPayOnLineParams> items;
    /**
     * Starts at 0, so the first method shows as checked before any tap.
     */
    private int selected = 0;
    private OnModeSelectedListener listener;

    public PayModeAdapter(Context context, List<MMCPayOnLineParams> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public MMCPayOnLineParams getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the text and the checked state are set on every call; without
        // setChecked a reused row would keep an old selection.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.com_velviria_pay_mode_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.com_velviria_pay_mode_name)).setText(getItem(position).payName);
        ((RadioButton) view.findViewById(R.id.com_velviria_pay_mode_check)).setChecked(position == selected);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = position;
        // Redraws every row so the previously checked button clears.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onModeSelected(position);
        }
    }

    public interface OnModeSelectedListener {
        void onModeSelected(int index);
    }
}
