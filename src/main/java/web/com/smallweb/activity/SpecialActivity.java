/*
 * Shows a screen whose call button opens a chat with a fixed account through the messaging app's
 * mqqwpa URL scheme, and shows an install prompt if the launch fails.
 */
package web.com.smallweb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import web.com.smallweb.R;

public class SpecialActivity extends ActivityBase{
    private TextView special_tv_call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);

        special_tv_call=(TextView)findViewById(R.id.special_tv_call);
        initTitle("我要定制");
        special_tv_call.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                try {
                    String url="mqqwpa://im/chat?chat_type=wpa&uin=1234567890";//uin是发送过去的qq号码
                    // With no app registered for this scheme, startActivity throws
                    // ActivityNotFoundException, and the catch turns it into the install toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("请安装QQ");
                }
            }

        });
    }
}
