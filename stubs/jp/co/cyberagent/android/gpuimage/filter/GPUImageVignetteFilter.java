// Stand-in for GPUImage's GPUImageVignetteFilter: needs a shader, so the pixels stay as they are here.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
    }
}
