/*
 * Displays a title and a block of text passed in as the "title" and "content" intent extras, with
 * the text scrollable inside its own TextView.
 */
package web.com.smallweb.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import web.com.smallweb.R;

public class PrivateActivity extends ActivityBase {

    private String content, title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        initTitle(title);
        TextView private_tv = (TextView) findViewById(R.id.private_tv);
        private_tv.setText(content);
        // Lets the TextView scroll text that is longer than its height without a surrounding
        // ScrollView.
        private_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
