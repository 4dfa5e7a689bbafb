/*
 * Binds completed-order rows from an order list into item_already views and writes the same status
 * label on every row. That label is 已完成 by default, or whatever a subclass passes to the protected
 * constructor, as AleradyweiAdapter does.
 */
package alvilin.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.javabean.AlreadyCompletedBean;

import java.util.List;

/** Rows of the completed orders. */
public class AleradyyiAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlreadyCompletedBean.Order> list;
    /**
     * Label shown in every row's status field, fixed per adapter.
     */
    private final String status;

    public AleradyyiAdapter(Context context, List<AlreadyCompletedBean.Order> list) {
        this(context, list, "已完成");
    }

    protected AleradyyiAdapter(Context context, List<AlreadyCompletedBean.Order> list, String status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    @Override
    public int getCount() {
        // A null list shows as empty rather than failing.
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
        // Recycled rows are reused, and every field below is written on each bind, so no text from
        // a previous order survives.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_already, parent, false);
        // Each row shows the order's price behind a ¥ sign, so price "12.5" reads ¥12.5.
        AlreadyCompletedBean.Order order = list.get(position);
        ((TextView) view.findViewById(R.id.order_number)).setText(order.order_number);
        ((TextView) view.findViewById(R.id.status)).setText(status);
        ((TextView) view.findViewById(R.id.shop_name)).setText(order.shop_name);
        ((TextView) view.findViewById(R.id.address)).setText(order.address);
        ((TextView) view.findViewById(R.id.price)).setText("¥" + order.price);
        ((TextView) view.findViewById(R.id.add_time)).setText(order.add_time);
        return view;
    }
}
