/*
 * Binds a list of Theme items to card views in a RecyclerView, showing each theme's image, name
 * and remark. Every card is passed to CardAdapterHelper once when it is created and again on each
 * bind, with its position and the total count. The constructor stores the caller's list reference
 * in place of the initial empty list, and getItemCount reads its size.
 */
package com.calvonex.smart.nhbwg.m.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calvonex.smart.nhbwg.m.R;
import com.calvonex.smart.nhbwg.m.base.AppConfigKt;
import com.calvonex.smart.nhbwg.m.bean.Theme;
import com.calvonex.smart.nhbwg.m.widget.cardgallery.CardAdapterHelper;

import java.util.ArrayList;
import java.util.List;

public class StudyAdapter extends RecyclerView.Adapter<StudyAdapter.ViewHolder> {

    private List<Theme> mList = new ArrayList<>();

    private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();

    public StudyAdapter(List<Theme> list) {
        mList = list;
    }

    @NonNull
    @Override
    public StudyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is inflated against the parent but not attached, so the RecyclerView's layout
        // params apply and the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_study_card_item, parent, false);
        mCardAdapterHelper.onCreateViewHolder(parent, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The helper gets the position and total count on every bind, so a recycled card is
        // adjusted again for its new place in the list.
        mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        // The image URL is the base URL plus the theme's image path, fitted inside the view, with
        // a rectangle placeholder shown until it loads.
        Glide.with(holder.itemView.getContext())
                .load(AppConfigKt.getBASE_URL_IMAGE()+mList.get(position).getExhibition_img())
                .apply(RequestOptions.fitCenterTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_def_recttangle))
                .into(holder.mImageView);
        holder.title.setText(mList.get(position).getExhibition_name());
        // A space is appended after the remark, and a null remark would display as "null " because
        // of string concatenation.
        holder.subTitle.setText(mList.get(position).getRemark() + " ");

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public final TextView title;
        public final TextView subTitle;
        public ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageView);
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subTitle);
        }
    }
}
