package com.velvotia.serveturelibrary.util;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.velvotia.serveturelibrary.R;

/**
 * Shows the server image under "image_url" full screen; a tap closes it.
 */
public class ImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        ImageView imageView = findViewById(R.id.image_activity_image);
        // Fetched fresh, like the thumbnail in DynamicImageWidget, since the image can change
        // under the same path.
        Picasso.get().load(getIntent().getStringExtra("image_url"))
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .fit()
                .centerInside()
                .into(imageView);
        imageView.setOnClickListener(v -> finish());
    }
}
