// Stand-in for GPUImage's GPUImageRGBFilter: scales red, green and blue.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageRGBFilter extends GPUImageFilter {

    public GPUImageRGBFilter(float red, float green, float blue) {
        colorMatrix.setScale(red, green, blue, 1);
    }
}
