/*
 * Full-screen viewer for a bitmap held by BitmapCacheService, chosen by the "imageCacheName"
 * extra; the close button finishes the screen.
 */
package com.altefen.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.altefen.R;
import com.altefen.services.BitmapCacheService;
import com.altefen.tools.Utils;

public class ImageViewerActivity extends AppCompatActivity {

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        imageView = findViewById(R.id.imageView);

        Button btnClose = findViewById(R.id.btn_cancel);

        btnClose.setOnClickListener(v -> finish());
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            String imageCacheName = bundle.getString("imageCacheName");
            // With no extras, an empty name or no cached bitmap for that name, the view is left
            // blank instead of failing.
            if (!Utils.isNullOrEmpty(imageCacheName))
            {
                Bitmap cacheFile = BitmapCacheService.getInstance().getCacheFile(imageCacheName);
                if (cacheFile != null) {
                    imageView.setImageBitmap(cacheFile);
                }
            }
        }
    }
}
