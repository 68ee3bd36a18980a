/*
 * A grid adapter that shows a list of image URIs through Universal Image Loader. Each cell is
 * sized from the screen's pixel size, which the constructor reads. The list and the screen size
 * are static, so the most recently built adapter's values apply to every instance and every
 * ViewHolder. getView reuses recycled cells through ViewHolder and requests each image
 * asynchronously. The listener fades an image in only the first time its URI is displayed.
 */
package com.telmelix.funny_face.photoeditor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.telmelix.funny_face.photoeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Static and replaced by each constructor call, so every adapter instance reads the list
     * passed most recently.
     */
    public static ArrayList<String> list = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    public static int height, width;
    LinearLayout.LayoutParams params;
    DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    ImageLoader imageLoader = ImageLoader.getInstance();

    public GridViewAdapter (Context context, ArrayList<String> list) {
        GridViewAdapter.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;

        // A placeholder drawable is shown while loading and on failure, and images are cached in
        // memory and on disk. A corner radius of 0 means the rounded displayer draws square
        // corners.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.object)
                .showImageOnFail(R.drawable.object)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .build();


        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
        // The full screen size in pixels, stored statically for ViewHolder's cell sizing.
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        params = new LinearLayout.LayoutParams(width, height);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem (int position) {
        return list.get(position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView == null) {
            // A null convertView means nothing can be recycled, so a new cell is inflated and its
            // holder stored in the tag. Recycled cells get their holder back from the tag.
            convertView = layoutInflater.inflate(R.layout.grid_itemview, null);
            holder= new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The loader is initialised with the default configuration on each getView call, before
        // every displayImage request.
        ImageLoaderConfiguration config =  ImageLoaderConfiguration.createDefault(context);
        imageLoader.init(config);
        imageLoader.displayImage(list.get(position),holder.image,options,animateFirstListener);
        return convertView;
    }

    static class ViewHolder {
        ImageView image;

        ViewHolder(View view) {
            image = view.findViewById(R.id.grid_img);
            // Each image gets half the screen width and a third of its height; on a 1080×1920
            // screen that is 540×640 pixels.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width / 2, height / 3);
            image.setLayoutParams(relativeParams);
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so it is shared by every listener and read and written from the
         * loader's callbacks. A URI recorded here is never faded in again for as long as the
         * process lives.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was loaded, so no animation runs and the URI is not
            // recorded.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
