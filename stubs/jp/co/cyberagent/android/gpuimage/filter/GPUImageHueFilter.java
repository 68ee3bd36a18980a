// Stand-in for GPUImage's GPUImageHueFilter: rotates the hue by the given degrees (a luminance-keeping colour matrix).
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHueFilter extends GPUImageFilter {

    public GPUImageHueFilter(float hue) {
        float c = (float) Math.cos(Math.toRadians(hue));
        float s = (float) Math.sin(Math.toRadians(hue));
        colorMatrix.set(new float[]{
                0.213f + c * 0.787f - s * 0.213f, 0.715f - c * 0.715f - s * 0.715f, 0.072f - c * 0.072f + s * 0.928f, 0, 0,
                0.213f - c * 0.213f + s * 0.143f, 0.715f + c * 0.285f + s * 0.140f, 0.072f - c * 0.072f - s * 0.283f, 0, 0,
                0.213f - c * 0.213f - s * 0.787f, 0.715f - c * 0.715f + s * 0.715f, 0.072f + c * 0.928f + s * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
