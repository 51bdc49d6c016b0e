/*
 * Shows pictures full screen, one per page of a ViewPager. The list comes from the "photos"
 * string-list extra, and the pager opens on the "position" extra, or 0 when it is absent.
 * PhotoAdapter builds each page on demand as a fitted ImageView, chooses network or local loading
 * by the path's prefix, and removes pages the pager lets go.
 */
package web.com.smallweb.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import web.com.smallweb.R;
import web.com.smallweb.utils.ImageUtils;

/**
 * 全屏看图：“photos”里的网络地址或本地路径一页一张，左右滑动，从“position”那张开始
 */
public class BigPhotoMutiActivity extends ActivityBase {

    private ViewPager bigphoto_vp;
    private ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bigphoto);
        // photos must be present: getCount reads its size with no null check, so every caller has
        // to pass this extra.
        photos = getIntent().getStringArrayListExtra("photos");
        bigphoto_vp = (ViewPager) findViewById(R.id.bigphoto_vp);
        bigphoto_vp.setAdapter(new PhotoAdapter());
        // ViewPager clamps the index to the pages it has, so 5 with three photos opens the third.
        bigphoto_vp.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(BigPhotoMutiActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String photo = photos.get(position);
            // Any path starting with "http", https included, goes through the network loader;
            // anything else is loaded as a local file path.
            if (photo.startsWith("http")) {
                ImageUtils.loadNetPic(BigPhotoMutiActivity.this, imageView, photo);
            } else {
                ImageUtils.loadLocImage(BigPhotoMutiActivity.this, imageView, photo);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added, which isViewFromObject matches by
            // reference.
            container.removeView((View) object);
        }
    }
}
