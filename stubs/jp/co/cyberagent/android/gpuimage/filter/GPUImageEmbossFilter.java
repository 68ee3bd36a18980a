// Stand-in for GPUImage's GPUImageEmbossFilter: needs a shader, so the pixels stay as they are here.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageEmbossFilter extends GPUImageFilter {
}
