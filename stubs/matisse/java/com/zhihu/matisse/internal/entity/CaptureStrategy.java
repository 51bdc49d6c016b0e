// Stand-in for com.zhihu.matisse.internal.entity.CaptureStrategy of the Matisse picture picker
// (not served by any registry here): where a photo taken in the picker would be stored.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
