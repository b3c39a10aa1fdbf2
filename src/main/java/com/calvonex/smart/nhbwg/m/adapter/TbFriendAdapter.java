/*
 * Shows a list of TbUser friends as cards with a circular avatar, nickname, an "ID:" label and a
 * message icon that reflects the friend's read flag. Tapping the message icon opens
 * ChatRoomActivity with the friend's nickname, user number and avatar path, then switches the icon
 * to the plain state. Tapping the location icon opens TbLocationActivity with the nickname and
 * user number. CardAdapterHelper adjusts each card when it is created and again on each bind, and
 * the list given to the constructor is the one that is read.
 */
package com.calvonex.smart.nhbwg.m.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calvonex.smart.nhbwg.m.R;
import com.calvonex.smart.nhbwg.m.base.AppConfigKt;
import com.calvonex.smart.nhbwg.m.bean.TbUser;
import com.calvonex.smart.nhbwg.m.ui.ac.ChatRoomActivity;
import com.calvonex.smart.nhbwg.m.ui.ac.TbLocationActivity;
import com.calvonex.smart.nhbwg.m.widget.cardgallery.CardAdapterHelper;

import java.util.ArrayList;
import java.util.List;

public class TbFriendAdapter extends RecyclerView.Adapter<TbFriendAdapter.ViewHolder> {
    private List<TbUser> mList = new ArrayList<>();
    private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();

    public TbFriendAdapter(List<TbUser> list) {
        mList = list;
    }

    @NonNull
    @Override
    public TbFriendAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tb_friend_list_item, parent, false);
        // The helper sees the parent and card view once, before the holder wraps the view.
        mCardAdapterHelper.onCreateViewHolder(parent, view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
        holder.nameTx.setText(mList.get(position).getNickname());
        // The user number is shown after a fixed prefix, so a number of 1024 displays as
        // "ID:1024".
        holder.idTx.setText("ID:" + mList.get(position).getUser_number());
        // The avatar is cropped to a circle, with the login image shown as a placeholder while
        // loading.
        Glide.with(holder.itemView.getContext())
                .load(AppConfigKt.getBASE_URL_IMAGE() + mList.get(position).getAvatar())
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_login_top))
                .into(holder.avatar);

        // An is_read value of 1 selects the new-message icon and any other value selects the plain
        // one. Both branches set an image, so a recycled holder never keeps the icon from its
        // previous item.
        if (mList.get(position).is_read() == 1) {
            holder.msgIv.setImageResource(R.drawable.ic_tb_item_msg_new);
        } else {
            holder.msgIv.setImageResource(R.drawable.ic_tb_item_msg);
        }

        // Both listeners are set again on every bind, replacing the old ones, and each reads the
        // list at the position captured in this bind.
        holder.msgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extra keys come from the target activity's companion, so sender and receiver use
                // the same names.
                Intent intent = new Intent(holder.itemView.getContext(), ChatRoomActivity.class);
                intent.putExtra(ChatRoomActivity.Companion.getFRIEND_NAME(), mList.get(position).getNickname());
                intent.putExtra(ChatRoomActivity.Companion.getFRIEND_UID(), mList.get(position).getUser_number());
                intent.putExtra(ChatRoomActivity.Companion.getAVATAR_FRIEND(), mList.get(position).getAvatar());
                holder.itemView.getContext().startActivity(intent);
                // Only the icon on screen is reset here; the item's is_read value is untouched, so
                // the next bind of this position shows whatever that value says.
                holder.msgIv.setImageResource(R.drawable.ic_tb_item_msg);
            }
        });

        holder.locationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location screen receives only the nickname and user number, with no avatar.
                Intent intent = new Intent(holder.itemView.getContext(), TbLocationActivity.class);
                intent.putExtra(TbLocationActivity.Companion.getFRIEND_NAME(), mList.get(position).getNickname());
                intent.putExtra(TbLocationActivity.Companion.getFRIEND_UID(), mList.get(position).getUser_number());
                holder.itemView.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView nameTx;
        public final TextView idTx;
        public final ImageView msgIv;
        public final ImageView locationIv;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatarIv);
            nameTx = view.findViewById(R.id.nameTx);
            idTx = view.findViewById(R.id.idTx);
            msgIv = view.findViewById(R.id.msgIv);
            locationIv = view.findViewById(R.id.locationIv);
        }
    }
}
