/*
 * Gives list adapters their shared parts: it keeps the context and the list, answers the count and
 * each item from that list, and uses the position as the id, leaving getView to subclasses.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表adapter的基类：保存context和数据list，条目数和条目取自list，子类只写getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected Context context;
    protected List list;

    public MyBaseAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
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
}
