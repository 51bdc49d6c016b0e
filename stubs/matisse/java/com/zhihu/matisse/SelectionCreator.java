// Stand-in for com.zhihu.matisse.SelectionCreator of the Matisse picture picker (not served by
// any registry here): the chain that configures a pick and starts it. The configuring calls keep
// their values; forResult opens the system's picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

public final class SelectionCreator {

    private final Activity activity;
    private final Set<MimeType> mime_types;
    private boolean countable;
    private int max_selectable = 1;
    private int orientation;
    private float thumbnail_scale;
    private int theme_id;
    private boolean capture;
    private CaptureStrategy capture_strategy;
    private GlideEngine image_engine;

    SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
        this.activity = activity;
        this.mime_types = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.max_selectable = maxSelectable;
        Matisse.max_selectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        this.thumbnail_scale = scale;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        this.theme_id = themeId;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.capture_strategy = captureStrategy;
        return this;
    }

    public SelectionCreator imageEngine(GlideEngine imageEngine) {
        this.image_engine = imageEngine;
        return this;
    }

    /**
     * Opens the system's picker for images (several when more than one may be chosen); its answer
     * comes to the Activity's onActivityResult with requestCode.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (max_selectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
