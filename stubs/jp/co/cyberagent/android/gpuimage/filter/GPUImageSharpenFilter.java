// Stand-in for GPUImage's GPUImageSharpenFilter: needs a shader, so the pixels stay as they are here.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSharpenFilter extends GPUImageFilter {

    public void setSharpness(float sharpness) {
    }
}
