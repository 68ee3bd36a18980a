// Stand-in for GPUImage's GPUImageLookupFilter: needs a shader, so the pixels stay as they are here.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

    public void setBitmap(Bitmap bitmap) {
    }
}
