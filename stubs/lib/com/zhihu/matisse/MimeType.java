// Stand-in for Matisse 0.5.x (com.zhihu.matisse.MimeType), written from this app's calls.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg"),
    PNG("image/png");

    final String mimeTypeName;

    MimeType(String mimeTypeName) { this.mimeTypeName = mimeTypeName; }

    public static Set<MimeType> of(MimeType type, MimeType... rest) { return EnumSet.of(type, rest); }
}
