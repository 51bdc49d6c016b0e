// Stand-in for com.zhihu.matisse.engine.impl.GlideEngine of the Matisse picture picker (not
// served by any registry here). The system's picker draws its own thumbnails, so it loads nothing.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {

    public GlideEngine() {
    }
}
