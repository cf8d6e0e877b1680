/*
 * Finds the activity's two counter TextViews in a view tree, assigns them to its fields and clears
 * them again on unbind. The one-argument constructor searches the window's decor view. unbind may
 * run only once: it nulls target, so a second call throws IllegalStateException.
 */
package com.zalvero.realmerit.maen.plugin.image.photoview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvero.realmerit.maen.R;

public class PhotoViewActivity_ViewBinding implements Unbinder {
    private PhotoViewActivity target;

    public PhotoViewActivity_ViewBinding(PhotoViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PhotoViewActivity_ViewBinding(PhotoViewActivity target, View source) {
        this.target = target;

        // The quoted field description is used in ButterKnife's error if the view is missing or of
        // another type.
        target.indexTv = Utils.findRequiredViewAsType(source, R.id.tv_photo_view_current, "field 'indexTv'", TextView.class);
        target.totalTv = Utils.findRequiredViewAsType(source, R.id.tv_photo_view_total, "field 'totalTv'", TextView.class);
    }

    @Override
    public void unbind() {
        PhotoViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind fails at the check above.
        this.target = null;

        target.indexTv = null;
        target.totalTv = null;
    }
}
