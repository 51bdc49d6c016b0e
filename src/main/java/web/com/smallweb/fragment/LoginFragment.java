/*
 * Inflates the login prompt layout and starts LoginActivity each time its login text is tapped;
 * the fragment keeps no state of its own.
 */
package web.com.smallweb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import web.com.smallweb.R;
import web.com.smallweb.activity.LoginActivity;

public class LoginFragment extends FragmentBase {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_login,null);
        TextView login_tv_login= (TextView) view.findViewById(R.id.login_tv_login);
        login_tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the host activity as the context, so this works only while the fragment is
                // attached.
                Intent intent=new Intent(getActivity(),LoginActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
