/*
 * Shows a month's day rows in item_account views: the day, its order count with 单 and its income
 * with 元. For example, num "4" and money "36" read 4单 and 36元.
 */
package alvilin.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.javabean.MyAccountlsBean;

import java.util.List;

/** One row per day of the month: orders and income. */
public class MyAccountlsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list, held without copying.
     */
    private final List<MyAccountlsBean.Details> list;

    public MyAccountlsAdapter(Context context, List<MyAccountlsBean.Details> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused and all three fields are rewritten on each bind, so nothing
        // from an earlier day stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
        MyAccountlsBean.Details details = list.get(position);
        ((TextView) view.findViewById(R.id.day)).setText(details.day);
        ((TextView) view.findViewById(R.id.num)).setText(details.num + "单");
        ((TextView) view.findViewById(R.id.money)).setText(details.money + "元");
        return view;
    }
}
