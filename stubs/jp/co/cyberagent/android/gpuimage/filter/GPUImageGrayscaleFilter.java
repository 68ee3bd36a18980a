// Stand-in for GPUImage's GPUImageGrayscaleFilter: a colour matrix with no saturation.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
        colorMatrix.setSaturation(0);
    }
}
