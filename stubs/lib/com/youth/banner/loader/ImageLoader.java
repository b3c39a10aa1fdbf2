// Stand-in for Banner 1.4.x (com.youth.banner.loader.ImageLoader), written from this app's calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
