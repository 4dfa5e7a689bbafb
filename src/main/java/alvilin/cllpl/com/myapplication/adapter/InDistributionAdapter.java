/*
 * Binds orders in delivery into item_indistribution rows: shop name with shop address, delivery
 * address with phone, price behind ¥, and time. A row whose order has a voice note shows the yuyin
 * icon. Tapping that row asks the shared Player to play the note found at the image root plus the
 * note's path.
 */
package alvilin.cllpl.com.myapplication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alvilin.cllpl.com.myapplication.R;
import alvilin.cllpl.com.myapplication.javabean.InDistributionBean;
import alvilin.cllpl.com.myapplication.util.ActivityUtil;
import alvilin.cllpl.com.myapplication.util.Player;

import java.util.List;

/** Rows of the orders in delivery; tapping a row with a voice note plays it. */
public class InDistributionAdapter extends BaseAdapter {
    private final Context context;
    private final List<InDistributionBean> list;
    /**
     * One player for the whole list, handed in by the caller.
     */
    private final Player player;

    public InDistributionAdapter(Context context, List<InDistributionBean> list, Player player) {
        this.context = context;
        this.list = list;
        this.player = player;
    }

    @Override
    public int getCount() {
        return list.size();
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
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_indistribution, parent, false);
        InDistributionBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.order_number)).setText(bean.order_number);
        ((TextView) view.findViewById(R.id.shop_name)).setText(bean.shop_name + "  " + bean.shop_address);
        ((TextView) view.findViewById(R.id.address)).setText(bean.address + "  " + bean.mobile);
        ((TextView) view.findViewById(R.id.price)).setText("¥" + bean.price);
        ((TextView) view.findViewById(R.id.add_time)).setText(bean.add_time);
        // Visibility and the click listener are both set on every bind because rows are recycled.
        // Without resetting them to GONE and null, a reused row would keep another order's icon
        // and play that order's note.
        boolean hasVoice = !TextUtils.isEmpty(bean.yuyin);
        view.findViewById(R.id.yuyin).setVisibility(hasVoice ? View.VISIBLE : View.GONE);
        // A yuyin of "a.mp3" plays from getImageRoot() + "a.mp3".
        view.setOnClickListener(hasVoice ? v -> player.playUrl(ActivityUtil.getImageRoot() + bean.yuyin) : null);
        return view;
    }
}
