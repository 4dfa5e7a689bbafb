package alvilin.cllpl.com.myapplication.adapter;

import android.content.Context;

import alvilin.cllpl.com.myapplication.javabean.AlreadyCompletedBean;

import java.util.List;

/** Rows of the unfinished orders: the completed rows, marked 未完成. */
public class AleradyweiAdapter extends AleradyyiAdapter {
    public AleradyweiAdapter(Context context, List<AlreadyCompletedBean.Order> list) {
        super(context, list, "未完成");
    }
}
