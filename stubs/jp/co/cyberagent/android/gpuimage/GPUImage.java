// Stand-in for GPUImage, a GPU renderer that can't run here (it needs OpenGL ES 2 and EGL): the
// filtered image is drawn on a Canvas through the filter's colour matrix. The colour filters
// (grayscale, sepia, RGB, invert, exposure, hue, monochrome) set theirs from their arguments;
// gamma and the filters that need a shader (box blur, vignette, sharpen, emboss, lookup, haze,
// sketch) keep the identity matrix and leave the pixels as they are.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
