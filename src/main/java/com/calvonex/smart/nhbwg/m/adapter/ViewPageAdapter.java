/*
 * Pages through a list of Theme exhibitions, one page per theme, showing its image and remark.
 * Tapping the image opens ExhibitionDetailActivity for that theme's exhibition id. Data arrives
 * through setThems, which turns null into an empty list and calls notifyDataSetChanged so the
 * pager asks getCount again. Each page View serves as its own key, and destroyItem just removes
 * it.
 */
package com.calvonex.smart.nhbwg.m.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvonex.smart.nhbwg.m.R;
import com.calvonex.smart.nhbwg.m.base.AppConfigKt;
import com.calvonex.smart.nhbwg.m.bean.Theme;
import com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall.ExhibitionDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ViewPageAdapter extends PagerAdapter {
    private Activity mActivity;
    /**
     * Null until setThems is first called; getCount returns 0 in that state, so instantiateItem is
     * not reached.
     */
    private List<Theme> thems;
    public void setThems(List<Theme> them){
        // Null becomes an empty list, so after the first call thems is never null.
        this.thems=them==null?new ArrayList<>():them;
        notifyDataSetChanged();
    }
    public ViewPageAdapter(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        if (thems==null){
            return 0;
        }else {
            return thems.size();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        // Declared final so the click listener below keeps the theme of this page.
        final Theme theme =thems.get(position);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.vp_exhibitionhall, null);
        ImageView bg_pic = view.findViewById(R.id.img_exhibition_bg_);
        bg_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ExhibitionDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen reads the id from the extras under the key "exhibitionID".
                bundle.putInt("exhibitionID",theme.getExhibition_id());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
        // The image URL is the base URL followed by the theme's image path.
        Glide.with(mActivity).load(AppConfigKt.getBASE_URL_IMAGE() + theme.getExhibition_img())
                .into(bg_pic);
        ((TextView) view.findViewById(R.id.tv_exhibition_in)).setText(theme.getRemark());
        // The page must be attached here for the pager to show it, and destroyItem removes this
        // same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
