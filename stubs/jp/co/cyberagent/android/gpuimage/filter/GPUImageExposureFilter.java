// Stand-in for GPUImage's GPUImageExposureFilter: scales the colours by 2 to the power of the exposure.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageExposureFilter extends GPUImageFilter {

    public GPUImageExposureFilter(float exposure) {
        float scale = (float) Math.pow(2, exposure);
        colorMatrix.setScale(scale, scale, scale, 1);
    }
}
