// Stand-in for Matisse 0.5.x (com.zhihu.matisse.internal.entity.CaptureStrategy), written from this app's calls.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
