/*
 * Shows a three-column grid of WebP stickers from the app's assets and reports the tapped one to
 * the hosting activity. The constructor works out the cell size from the screen width once.
 * onBindViewHolder loads asset "<position>.webp" from the hairstyles or symbol folder, as
 * stickerType selects. The click handler passes the same relative asset path to the activity
 * through the Click callback.
 */
package com.telmelix.funny_face.photoeditor.Utils;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telmelix.funny_face.photoeditor.R;

public class Stickeradapter extends RecyclerView.Adapter<Stickeradapter.MyViewHolder> {
    Activity context;
    public RequestOptions albumoption;
    int count;
    String foldername;
    /**
     * Set by casting the constructor's activity, so that activity must implement Click or
     * construction throws ClassCastException.
     */
    Click click;
    int stickerType;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        RelativeLayout relativeLayout;

        public MyViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.sticker_img);
            this.relativeLayout = view.findViewById(R.id.parentLyt);
        }
    }

    public interface Click {
        void tap(String stickerPath);
    }

    /**
     * Side of each square cell in pixels, used by both the cell layout params and the Glide size
     * override.
     */
    int cellWidth;
    public Stickeradapter(Activity activity, String folderName, int count, int stickerType) {
        this.context = activity;
        this.count = count;
        this.foldername = folderName;
        this.stickerType = stickerType;
        Log.d("xxxxxxxxxxxxxxxx", "" + folderName);
        this.click = (Click) activity;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // the density is truncated to a whole number before scaling the 64dp margin
        int gridWidth = displayMetrics.widthPixels - ((int) (64.0f * (int) this.context.getResources().getDisplayMetrics().density));
        // 952 / 3 gives 317 px cells, and integer division drops the remainder.
        cellWidth = gridWidth / 3;

        // Decoded images are not written to Glide's disk cache. They are scaled to fit inside one
        // cell and shown with no transition animation.
        this.albumoption = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().override(cellWidth, cellWidth).dontAnimate();
    }

    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stickeradapter, viewGroup, false));
    }

    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        Log.d("position", "" + position);

        // Setting the square size on every bind keeps all cells equal, whatever the image's own
        // dimensions.
        myViewHolder.relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellWidth));

        if (this.stickerType == Const.STICKER_TYPE_HAIR) {
            // Files are expected to be named by index, 0.webp up to (count - 1).webp, inside the
            // chosen folder.
            Glide.with(context).load(Uri.parse("file:///android_asset/hairstyles/" + this.foldername + "/" + position + ".webp"))
                    .apply(albumoption).into(myViewHolder.imageView);
        } else {
            Glide.with(context).load(Uri.parse("file:///android_asset/symbol/" + this.foldername + "/" + position + ".webp"))
                    .apply(albumoption).into(myViewHolder.imageView);
        }


        myViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Stickeradapter.this.stickerType == Const.STICKER_TYPE_HAIR) {
                    Stickeradapter.this.click.tap("hairstyles/" + Stickeradapter.this.foldername + "/" + position + ".webp");
                } else {
                    Stickeradapter.this.click.tap("symbol/" + Stickeradapter.this.foldername + "/" + position + ".webp");
                }
            }
        });
    }

    public int getItemCount() {
        // The item count comes from the caller and is not checked against the files actually
        // present.
        return this.count;
    }
}
