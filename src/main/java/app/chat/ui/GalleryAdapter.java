/*
 * Shows media items as square thumbnails sized from the screen. Based on the item's category, each
 * cell either loads the image directly or shows a type icon on a play button. onCreateViewHolder
 * inflates a cell, GalleryViewHolder caches its views, and onBindViewHolder sizes and fills it.
 * RecyclerItemClickListener is a separate touch listener that reports taps and long presses on
 * child views, with their adapter positions, through OnItemClickListener.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.ErrorContext;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import app.model.MediaItem;

import com.bumptech.glide.Glide;
import com.quavoza.chatbin.R;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter {

    public ArrayList<MediaItem> items;
    public Context context;
    public ErrorContext errorContext;
    public GalleryAdapter(Context context, ArrayList<MediaItem> items) {
        this.items = items;
        this.context = context;
        errorContext = new ErrorContext(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_cell_layout, parent, false);
        return new GalleryViewHolder(v);
    }



    //this method is binding the data on the list
    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GalleryViewHolder myHolder = (GalleryViewHolder) holder;
        try {
            // The context must be an Activity to read the display metrics; otherwise the cast
            // throws, the catch logs it, and the cell stays unbound.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // On a 1920x1080 screen the cell is 1920 / 7 = 274 pixels square, with a 1080 / 30 =
            // 36 pixel right margin.
            int height = displayMetrics.heightPixels  / 7;
            int marginRight = displayMetrics.widthPixels / 30;

            //getting the cells height
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
            params.setMargins(0, 0, marginRight, 0);
            myHolder.cellLayout.setLayoutParams(params);

            myHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestOptions requestOptions = new RequestOptions();
            // Center crop followed by corner rounding with a 500-pixel radius; both load paths
            // below use these options.
            requestOptions = requestOptions.transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(500)));
            Drawable d = null;
            String categoryType = items.get(position).category;
            // For Images and Stickers, the path is loaded directly with all disk caching, at half
            // the target size through sizeMultiplier, with the launcher icon as placeholder, and
            // the play button is hidden.
            if ("Images".equals(categoryType) || "Stickers".equals(categoryType)) {
                myHolder.playButton.setVisibility(View.GONE);
                Glide.with(context)
                        .load(items.get(position).path)
                        .placeholder(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .sizeMultiplier(0.5f)
                        .apply(requestOptions)
                        .into(myHolder.thumbnail);
            } else {
                // The video icon is the default, so a category matched by none of the checks below
                // still gets the video icon.
                d = context.getResources().getDrawable(R.drawable.ic_type_video);
                // "dummy" items only set the empty-folder icon on the play button; no thumbnail is
                // loaded and the play button's visibility is left unchanged.
                if ("dummy".equals(categoryType)) {
                    d = context.getResources().getDrawable(R.drawable.empty_folder);
                } else {
                    myHolder.playButton.setVisibility(View.VISIBLE);
                    if ("Video".equals(categoryType) || "Animated Gifs".equals(categoryType))
                        d = context.getResources().getDrawable(R.drawable.ic_type_video);
                    else if ("Audio".equals(categoryType))
                        d = context.getResources().getDrawable(R.drawable.ic_type_audio);
                    else if ("Voice Notes".equals(categoryType))
                        d = context.getResources().getDrawable(R.drawable.ic_type_voice);
                    else if ("Documents".equals(categoryType))
                        d = context.getResources().getDrawable(R.drawable.ic_type_doc);

                    // Other categories load the thumbnail from a file Uri built from the item
                    // path, using the same half size and options.
                    Uri uri = Uri.fromFile(new File(items.get(position).path));
                    Glide.with(context).load(uri).sizeMultiplier(0.5f).apply(requestOptions).into(myHolder.thumbnail);
                }
                myHolder.playButton.setImageDrawable(d);
            }
        }catch (Exception e){
            StringBuilder location = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int lineNo = stackTraceElements[2].getLineNumber();
            LogHelper.appendLocation(GalleryAdapter.class, location, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e,location,errorContext);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail, playButton;

        public RelativeLayout cellLayout;

        public GalleryViewHolder(View v) {
            super(v);

            playButton = v.findViewById(R.id.VideoPreviewPlayButton2);
            thumbnail = v.findViewById(R.id.img);
            cellLayout = v.findViewById(R.id.cell_main);

        }
    }

    // here the public interface is defined, this interface will expose everything to the user side.
    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }

    /**
     * Touch listener to add to a RecyclerView. It feeds taps to a GestureDetector and reports taps
     * and long presses on the child view under the touch.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener listener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event of a single tap, which onInterceptTouchEvent uses as the click signal.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses arrive through this detector callback, not through
                    // onInterceptTouchEvent's check.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null){
                        // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) while a
                        // layout is pending; the listener receives that value unchanged.
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuit evaluation, the detector only sees events that land on a
            // child while a listener is set.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)){
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Always returns false, so the RecyclerView never takes over the touch stream and
            // scrolling and child views keep working.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
