/*
 * Lists the entries of teses, where an empty string shows an add icon and any other string is a
 * title and a description joined by @sep@. Every getView call inflates a new row, toggles the
 * container and the add icon, and splits the string into the two text views.
 */
package web.com.smallweb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import web.com.smallweb.R;

public class CompanyTeseAdapter extends BaseAdapter{

    private Context context;
    private List<String> teses;

    public CompanyTeseAdapter(Context context, List<String> teses) {
        this.context = context;
        this.teses = teses;
    }

    @Override
    public int getCount() {
        return teses.size();
    }

    @Override
    public Object getItem(int i) {
        return teses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // Rows are inflated fresh each time rather than recycled, so the visibility set below
        // always starts from the layout's defaults.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_company_tese, null);

        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.company_iv_tese_container);
        ImageView addImage = (ImageView) itemView.findViewById(R.id.company_iv_tese_add);

        if(TextUtils.isEmpty(teses.get(i))) {
            container.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
            addImage.setVisibility(View.GONE);
            // Example: "Fast@sep@Same-day service" gives the title "Fast" and the info "Same-day
            // service". Limit -1 keeps an empty description after a trailing marker.
            String[] info = teses.get(i).split("@sep@", -1);
            ((TextView)itemView.findViewById(R.id.company_tv_tese_title)).setText(info[0]);
            ((TextView)itemView.findViewById(R.id.company_tv_tese_info)).setText(info[1]);
        }

        return itemView;
    }
}
