/*
 * Previews one media file passed by path and, depending on the "delOrSave" extra, offers nothing,
 * a copy into the public ChatBin/Status folder, or deletion of the file. onCreate starts a banner
 * ad, then reads "path", "time", "delOrSave" and "type" from the intent extras. Images are decoded
 * straight from the file; videos get a small thumbnail and a play button that hands a FileProvider
 * content URI to an external viewer. Each step runs inside try blocks whose failures go to
 * ExceptionLogger, so bad input leaves a screen without a preview rather than a crash. Banner
 * callbacks are forwarded unchanged to MoPubBannerEvents.
 */
package com.quavoza.chatbin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ErrorContext;

import app.ads.MoPubBannerEvents;
import app.ads.MoPubBannerListener;
import app.ads.NativeBannerAdLoader;
import app.logging.ExceptionLogger;
import app.logging.MediaFileManager;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;

import java.io.File;
import java.text.SimpleDateFormat;

public class ShowMediaActivity extends AppCompatActivity implements MoPubBannerListener{
    /**
     * Formats the epoch-millisecond "time" extra as day/month/year with 24-hour time.
     */
    public SimpleDateFormat timeFormat =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public RelativeLayout adContainer;
    public MoPubView adView;
    public NativeBannerAdLoader adManager;
    public ImageView mediaImage,downloadButton,deleteButton,playButton;
    public TextView mediaTime;
    public ErrorContext errorLogger;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media);
        mediaImage = findViewById(R.id.media_img);
        downloadButton = findViewById(R.id.download);
        deleteButton = findViewById(R.id.delete);
        mediaTime = findViewById(R.id.media_time);
        playButton = findViewById(R.id.play_btm);
        errorLogger = new ErrorContext(this);
        adContainer = findViewById(R.id.native_banner_ad_container_media);
        adView = findViewById(R.id.adview_media);
        adManager = new NativeBannerAdLoader(this,adContainer,adView);
        LinearLayout nativeAdLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.native_banner_ad_unit,adContainer, false);
        adManager.loadAd(nativeAdLayout);
        try{
            Bundle extras = getIntent().getExtras();
            // With no extras the screen shows only the ad and empty views.
            if (extras == null) return;
            String mediaUri = extras.getString("path");
            if(mediaUri!=null){
                long mediaTimeMs = extras.getLong("time");
                // getLong yields 0 when "time" is absent, so a missing or non-positive time leaves
                // the label untouched.
                if(mediaTimeMs > 0) {
                    mediaTime.setText(timeFormat.format(mediaTimeMs));
                }
            }
            // getInt yields 0 for a missing key, which falls into the view-only branch.
            int del_or_save = extras.getInt("delOrSave");
            // 0 or less = view only, 1 = save, 2 = delete
            if(del_or_save<=0){
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                String path = null;
                // A missing "path" extra leaves mediaUri null, so constructing the File throws
                // here and the outer catch logs it.
                File f=new File(mediaUri);
                if(f.exists()){
                    path=f.getAbsolutePath();
                    // This branch decodes the file as an image without checking "type"; decodeFile
                    // returns null for data it cannot decode, leaving the image view empty.
                    Bitmap preview_bitmap=BitmapFactory.decodeFile(path);
                    mediaImage.setImageBitmap(preview_bitmap);
                }
            }else {
                // Calling equals on the literal keeps a missing "type" extra from throwing;
                // anything other than "Video" is treated as an image.
                if ("Video".equals(extras.getString("type"))) {
                    playButton.setVisibility(ImageView.VISIBLE);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                final File file = new File(mediaUri);
                                // The authority must match a FileProvider declared in the manifest
                                // and the file must lie under its configured paths, otherwise
                                // getUriForFile throws and the catch below logs it.
                                Uri photoURI = FileProvider.getUriForFile(ShowMediaActivity.this, "com.quavoza.chatbin.provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The read grant lets the chosen viewer open the content URI,
                                // which belongs to this app's provider.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(photoURI, "video/*");
                                startActivity(intent);
                            }catch (Exception e){
                                int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
                                String tagClassName = this.getClass().getSimpleName();
                                ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
                            }
                        }
                    });
                    String path = null;
                    File f = new File(mediaUri);
                    if (f.exists()) {
                        path = f.getAbsolutePath();
                        // MICRO_KIND requests the smallest thumbnail size; the result is null if
                        // no frame can be extracted.
                        Bitmap preview_bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                        mediaImage.setImageBitmap(preview_bitmap);
                    }

                } else {
                    playButton.setVisibility(ImageView.GONE);
                    String path = null;
                    File f = new File(mediaUri);
                    if (f.exists()) {
                        path = f.getAbsolutePath();
                        Bitmap preview_bitmap = BitmapFactory.decodeFile(path);
                        mediaImage.setImageBitmap(preview_bitmap);
                    }
                }
            }

            // Values above 2 get a preview but neither button is wired here, so both keep the
            // visibility set in the layout.
            if(del_or_save==1){
                downloadButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // Splits at the first "Statuses/" into folder and file name. For
                            // "/storage/a/Statuses/b.jpg", parts[0] is "/storage/a/" and parts[1]
                            // is "b.jpg", giving source "/storage/a/Statuses/". A path without
                            // "Statuses/" yields one part, so parts[1] throws and the catch logs
                            // it.
                            String[] parts = mediaUri.split("Statuses/",2);
                            String source = parts[0].trim()+"Statuses/";
                            String destFileName = parts[1].trim();
                            // The destination is ChatBin/Status under the public external storage
                            // root; a slash is appended because copyFile receives folder and file
                            // name as separate arguments.
                            File dest = Environment.getExternalStoragePublicDirectory("ChatBin/Status");
                            String dest_path = dest+"/";
                            MediaFileManager.copyFile(source,destFileName,dest_path,ShowMediaActivity.this);
                            // The toast appears as soon as copyFile returns without throwing.
                            Toast.makeText(ShowMediaActivity.this,"Downloaded to /ChatBin/Status/",Toast.LENGTH_SHORT).show();
                        }catch(Exception e){
                            int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
                            String tagClassName = this.getClass().getSimpleName();
                            ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
                        }
                    }
                });
            } else if (del_or_save==2) {
                downloadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            final File file = new File(mediaUri);
                            // Only an existing regular file is removed; the result of delete is
                            // not checked, so the toast and finish follow either way.
                            if (file.exists() && !file.isDirectory()) {
                                file.delete();
                            }
                            Toast.makeText(ShowMediaActivity.this,"media will be deleted from /ChatBin/Status/",Toast.LENGTH_SHORT).show();
                            finish();
                        }catch (Exception e){
                            int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
                            String tagClassName = this.getClass().getSimpleName();
                            ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
                        }
                    }
                });
            }
        }catch(Exception e){
            int stacktraceLine = Thread.currentThread().getStackTrace()[2].getLineNumber();
            String tagClassName = this.getClass().getSimpleName();
            ExceptionLogger.logException(e,new StringBuilder().append(tagClassName).append(":: Line no.").append(stacktraceLine).append("::"),errorLogger);
        }
    }
    @Override
    public void onBannerLoaded(MoPubView banner) {

        MoPubBannerEvents.onBannerLoaded(this,banner);
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        MoPubBannerEvents.onBannerFailed(this,banner,errorCode);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        MoPubBannerEvents.onBannerClicked(this,banner);
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        MoPubBannerEvents.onBannerExpanded(this,banner);
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        MoPubBannerEvents.onBannerCollapsed(this,banner);
    }
}
