/*
 * Feeds a paging RecyclerView with one page per entry in photoUrls. Each page is inflated from
 * item_photo_view and filled by Glide when it is bound. The list is held as passed in, so the item
 * count and the binding follow its contents at that moment.
 */
package com.zalvero.realmerit.maen.plugin.image.photoview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvero.realmerit.maen.R;

import java.util.ArrayList;

/**
 * 图片浏览的每一页，本地路径或网址都交给Glide加载
 */
public class ImagePagerAdapter extends RecyclerView.Adapter<ImagePagerAdapter.PhotoHolder> {
    private final Context context;
    private final ArrayList<String> photoUrls;

    public ImagePagerAdapter(Context context, ArrayList<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_photo_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        // into() on a recycled view replaces that view's earlier Glide request, so an old load
        // does not land on a reused page.
        Glide.with(context).load(photoUrls.get(position)).into(holder.photoIv);
    }

    @Override
    public int getItemCount() {
        return photoUrls.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photoIv;

        PhotoHolder(View itemView) {
            super(itemView);
            // The root of the inflated layout must itself be an ImageView, or this cast fails.
            photoIv = (ImageView) itemView;
        }
    }
}
