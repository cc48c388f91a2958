/*
 * Binds an image attribute in an overview list. The picture comes from the resolved value,
 * otherwise from a server path built from the attribute's default text, otherwise the image is
 * cleared. Listeners are set again on each bind so that they capture the attribute currently
 * shown. Taps on the surface, add and delete go to an ImageViewHolderClickCallback, and the swipe
 * panel is closed on add and delete.
 */
package com.velvotia.serveturelibrary.dynamic.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.model.Attribute;
import com.velvotia.serveturelibrary.model.requester.resolvedAttributes.ResolvedAttribute;
import com.velvotia.serveturelibrary.requester.overview.viewholders.OverviewViewHolder;
import com.velvotia.serveturelibrary.server.Server;
import com.velvotia.serveturelibrary.util.LanguageManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ImageViewHolder extends OverviewViewHolder {
    public interface ImageViewHolderClickCallback {
        public void surfaceClicked(Attribute attribute);
        public void addClicked(Attribute attribute);
        public void deleteClicked(Attribute attribute);
    }

    private ImageView mIvImage;
    private ImageView mIvRemoveImage;
    private TextView mTvAdd;
    private TextView mTvDelete;
    private SwipeLayout mSwipeLayout;
    private ImageViewHolderClickCallback mCallback;
    private Context mContext;

    public ImageViewHolder(View itemView, Context context, ImageViewHolderClickCallback callback) {
        super(itemView);
        mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout_parent);
        mIvImage = (ImageView) itemView.findViewById(R.id.iv_image);
        mIvRemoveImage = (ImageView) itemView.findViewById(R.id.iv_remove_image);
        mTvAdd = (TextView) itemView.findViewById(R.id.tv_add);
        mTvDelete = (TextView) itemView.findViewById(R.id.tv_delete);
        mSwipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        mContext = context;
        mCallback = callback;
        // The action labels are set once here from localized strings; bindView only changes the
        // image and the listeners.
        mTvAdd.setText(LanguageManager.getInstance().getString(R.string.add_action));
        mTvDelete.setText(LanguageManager.getInstance().getString(R.string.delete_action));
    }

    @Override
    public void bindView(final Attribute attribute, ResolvedAttribute resolvedAttribute) {
        super.bindView(attribute, resolvedAttribute);
        // Only the first resolved display value is used, so that array must hold at least one
        // entry.
        if(resolvedAttribute != null){
            Picasso.get().load(resolvedAttribute.getResolvedDisplayValues()[0]).fit().centerCrop().into(mIvImage);
        }else if(attribute.getDefaultText() != null) {
            String serverPath = Server.RESOURCE_BASE + attribute.getDefaultText();
            Picasso.get().load(serverPath).centerCrop().fit()
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(mIvImage);
        }else {
            // A recycled holder may still have a load pending from an earlier bind. Cancelling it
            // stops that image from appearing after the image has been cleared.
            Picasso.get().cancelRequest(mIvImage);
            mIvImage.setImageResource(0);
        }

        mSwipeLayout.getSurfaceView().setOnClickListener(v -> mCallback.surfaceClicked(attribute));
        mTvAdd.setOnClickListener(v -> {
            mCallback.addClicked(attribute);
            mSwipeLayout.close();
        });
        // Delete closes the panel before calling back, while add calls back first.
        mTvDelete.setOnClickListener(v -> {
            mSwipeLayout.close();
            mCallback.deleteClicked(attribute);
        });
    }
}
