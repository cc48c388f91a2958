/*
 * Shows one image field as a titled row that can be swiped to reveal add and delete buttons,
 * loading its picture with Picasso from a server path or a local URI. The superclass constructor
 * calls createView, which looks up the child views, before this constructor sets up the swipe
 * edge, title, image and click handlers. Clicks are forwarded to an ImageClickCallback. Deleting
 * clears the field's URI and hides the image, while updateImage reloads it after a caller has set
 * a new URI. adjustLayout centres the title vertically whenever no image is shown.
 */
package com.velvotia.serveturelibrary.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;
import com.velvotia.serveturelibrary.R;
import com.velvotia.serveturelibrary.dynamic.model.ActivityResultExpecting;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.DynamicField;
import com.velvotia.serveturelibrary.dynamic.model.dynamicFields.ImageDynamicField;
import com.velvotia.serveturelibrary.server.Server;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class DynamicImageWidget extends DynamicWidgetView<ImageDynamicField> implements ActivityResultExpecting {
    /**
     * The view fields are assigned in createView, which runs inside the superclass constructor.
     * They must stay without initializers, since an initializer would run afterwards and reset
     * them to null.
     */
    private TextView mTvTitle;
    private SwipeLayout swipeLayout;
    private ImageView mIvImage;
    private RelativeLayout surfaceView;
    private Button btnAdd, btnDelete;
    private ImageView ivShowSwipe;
    /**
     * This initializer runs after the superclass constructor, and the constructor then replaces
     * the 1 with the field's own custom id.
     */
    private int customId = 1;
    private ImageClickCallback callback;

    public ImageClickCallback getCallback() {
        return callback;
    }

    /**
     * onImageClick receives the server path or null, and onDeleteClicked runs after the widget has
     * already cleared its image.
     */
    public interface ImageClickCallback {
        void onImageClick(String url, DynamicImageWidget imageWidget);

        void onAddClicked(DynamicImageWidget imageWidget);

        void onDeleteClicked(DynamicImageWidget imageWidget);
    }


    public DynamicImageWidget(Context context, final ImageDynamicField dynamicField, boolean editable,
                             final ImageClickCallback callback, int layout) {
        super(context, dynamicField, editable, layout);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        this.callback = callback;
        customId = dynamicField.getCustomId();
        // The reveal panel is looked up on this widget, which already holds the root added by the
        // superclass, and slides in from the right edge.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, findViewById(R.id.bottom_wrapper));
        mTvTitle.setText(dynamicField.getDisplayName());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.DKGRAY);
        String serverPath = null;
        // An external URL takes priority over a local URI. The server image is loaded without
        // reading Picasso's memory cache or the disk cache, so a replaced server file shows its
        // current content.
        if(dynamicField.getExternalURL() != null){
            adjustLayout(true);
            serverPath = Server.RESOURCE_BASE + dynamicField.getExternalURL();
            Picasso.get().load(serverPath).centerCrop().fit()
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(mIvImage);
        }else if(dynamicField.getUri() != null){
            adjustLayout(true);
            Picasso.get().load(dynamicField.getUri()).centerCrop().fit().into(mIvImage);
        }else{
            adjustLayout(false);
        }
        // This value is captured once. The click handler reports this server path, or null when
        // the image came from a URI or is absent, even after updateImage or deleteImageData change
        // what is shown.
        final String finalServerPath = serverPath;
        surfaceView.setOnClickListener(v -> callback.onImageClick(finalServerPath, this));
        btnAdd.setOnClickListener(v -> {
            callback.onAddClicked(this);
            swipeLayout.close();
        });

        // The field is cleared before onDeleteClicked runs, so the callback already sees a null
        // URI and a hidden image.
        btnDelete.setOnClickListener(v -> {
            deleteImageData();
            callback.onDeleteClicked(this);
            swipeLayout.close();
        });

        // Swiping is already disabled in createView for read-only widgets; this also hides the
        // icon that hints at it.
        if(!isEditable()){
            ivShowSwipe.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createView(int layout) {
        View root = inflate(getContext(), layout, null);
        swipeLayout = (SwipeLayout) root.findViewById(R.id.ly_container);
        // isEditable already works here because the superclass stores the flag before it calls
        // createView.
        swipeLayout.setSwipeEnabled(isEditable());
        surfaceView = (RelativeLayout) root.findViewById(R.id.sl_surface_view);
        mTvTitle = (TextView) root.findViewById(R.id.tv_title);
        mIvImage = (ImageView) root.findViewById(R.id.iv_image);
        btnDelete = (Button) root.findViewById(R.id.btn_delete_image);
        btnAdd = (Button) root.findViewById(R.id.btn_add_image);
        ivShowSwipe = (ImageView) root.findViewById(R.id.iv_show_swipeable);
        ivShowSwipe.setColorFilter(ContextCompat.getColor(getContext(), R.color.request_details_text_color));
        return root;
    }

    public int getCustomId() {
        return customId;
    }

    /**
     * Only the local URI is cleared and the external URL is left on the field. setImageResource(0)
     * removes the shown drawable.
     */
    public void deleteImageData(){
        getDynamicField().setUri(null);
        mIvImage.invalidate();
        mIvImage.setImageResource(0);
        adjustLayout(false);
    }

    @Override
    public ImageDynamicField getDynamicField() {
        return super.getDynamicField();
    }

    /**
     * The caller must put the new URI on the field first. Unlike the server case, this load uses
     * Picasso's default caching.
     */
    public void updateImage(){
        Uri imagePath = getDynamicField().getUri();
        adjustLayout(true);
        mIvImage.invalidate();
        Picasso.get().load(imagePath).centerCrop().fit().into(mIvImage);
    }

    public void setDynamicField(ImageDynamicField imageDynamicField){
        super.setDynamicField(imageDynamicField);
    }

    /**
     * The title's layout params are edited in place. The title is centred vertically when there is
     * no image, and that rule is removed when an image is shown.
     */
    private void adjustLayout(boolean hasImage){
        if(hasImage){
            mIvImage.setVisibility(View.VISIBLE);
        }else{
            mIvImage.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mIvImage.getLayoutParams();
        RelativeLayout.LayoutParams showSwipeParams = (RelativeLayout.LayoutParams) ivShowSwipe.getLayoutParams();
        if(hasImage){
            titleParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        }else {
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, DynamicField.ShowChildrenCallback callback) {

    }
}
