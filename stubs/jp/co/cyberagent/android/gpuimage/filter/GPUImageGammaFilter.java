// Stand-in for GPUImage's GPUImageGammaFilter: gamma is no colour matrix, so the pixels stay as they are here.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageGammaFilter extends GPUImageFilter {

    public GPUImageGammaFilter(float gamma) {
    }
}
