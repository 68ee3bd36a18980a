// Stand-in for GPUImage's GPUImageFilter: holds the colour matrix that GPUImage draws through
// (identity here, so a filter that sets none leaves the pixels as they are).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    protected final ColorMatrix colorMatrix = new ColorMatrix();

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
