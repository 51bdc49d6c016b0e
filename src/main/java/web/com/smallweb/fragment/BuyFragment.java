/*
 * Tab fragment with no behaviour of its own beyond what FragmentBase supplies.
 */
package web.com.smallweb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class BuyFragment extends FragmentBase {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
