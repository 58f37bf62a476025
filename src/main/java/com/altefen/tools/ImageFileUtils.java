package com.altefen.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /**
     * Writes the bitmap as a PNG into shared storage. A null mime type, directory or base URI
     * means "image/png", Pictures and the external images collection.
     */
    public static void saveImageToStorage(Context context, Bitmap bitmap, String fileName, String mimeType, String directory, Uri baseUri) throws IOException {
        try (OutputStream outputStream = Utils.getFileOutputStream(context, fileName,
                mimeType != null ? mimeType : "image/png",
                directory != null ? directory : Environment.DIRECTORY_PICTURES,
                baseUri != null ? baseUri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
    }
}
