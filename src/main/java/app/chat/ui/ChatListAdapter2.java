/*
 * Fills a chat list in which every fourth row is an ad slot, and maps each list position back to
 * an index in chatNames. For a chat row, getView shows the sender name, the last message from the
 * database cut to 35 characters, and an avatar decoded from the avatars map or drawn as a letter
 * tile. When the package is monitored, it also shows an unread badge and binds a click handler.
 * Chat rows and ad rows share one inflated layout and differ only in which section is visible. A
 * click opens the chat screen, marks the sender read, and clears the badge through updateBadge;
 * once the package's unread count is zero, it posts a local broadcast.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ErrorContext;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ads.NativeAdLoader;
import app.changelog.ChatDatabase;
import app.changelog.ChatPrefs;
import app.changelog.CircleBitmapConverter;
import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import app.notify.NotificationHelper;
import app.ui.tiles.LetterTile;

import com.facebook.ads.NativeAdLayout;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.OtherChatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatListAdapter2 extends BaseAdapter {


    /**
     * Sender names in display order; list positions are mapped onto this list by skipping the ad
     * slots.
     */
    public ArrayList<String> chatNames;
    /**
     * Raw encoded image bytes keyed by sender name; a null map is replaced by an empty one the
     * first time a chat row is bound.
     */
    public HashMap<String, byte[]> avatars;
    public Context context;
    public ChatDatabase messageDb;
    public CircleBitmapConverter circleTransform;
    public ChatPrefs prefs;
    /**
     * Package used for the monitored check and the unread queries; a row click overwrites it with
     * the current app from prefs, so binds after that use the new value.
     */
    public String packageName;
    /**
     * Replaced by a new loader every time an ad row is bound, so it only refers to the latest ad
     * row.
     */
    public NativeAdLoader nativeAdManager;
    public ErrorContext errorContext;
    public NotificationHelper notificationHelper;

    public ChatListAdapter2(Context context, ArrayList<String> chatNames, HashMap<String, byte[]> avatars, String packageName) {
        this.context = context;
        this.chatNames = chatNames;//all chatNames
        this.avatars = avatars;
        this.prefs = new ChatPrefs(context);
        this.messageDb  = new ChatDatabase(context);
        errorContext = new ErrorContext(context);
        notificationHelper = new NotificationHelper(context);
        this.packageName = packageName;
    }

    @Override
    public int getCount() {
        // One ad slot per three chats, using integer division: 6 chats give 6 + 2 = 8 rows, 5
        // chats give 5 + 1 = 6 rows, and fewer than 3 chats add no ad rows.
        int originalListSize = chatNames.size();
        int adsToInsert = originalListSize / 3;
        return originalListSize + adsToInsert;
    }

    @Override
    public Object getItem(int position) {
        // Ad rows have no item; for chat rows, position / 4 is the number of ad slots before this
        // position, so position 5 maps to 5 - 1 = 4 and position 8 maps to 8 - 2 = 6.
        return getItemViewType(position) == 1 ? null : chatNames.get(position - position / 4);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        ChatViewHolder viewHolder;
        // A holder is built and stored in the tag only for new views; recycled views bring theirs
        // back through getTag. Because both row types use the same layout, any recycled view can
        // serve either type.
        if(convertView == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item,  null,true);

            viewHolder = new ChatViewHolder();
            //setting the data
            viewHolder.mainLayout = convertView.findViewById(R.id.main_main);
            viewHolder.lastMessageView = convertView.findViewById(R.id.last_chat);
            viewHolder.nameView = convertView.findViewById(R.id.Itemname);
            viewHolder.avatarView = convertView.findViewById(R.id.largeIcon);
            viewHolder.badgeView = convertView.findViewById(R.id.count);

            viewHolder.nativeAdContainer = convertView.findViewById(R.id.native_banner_ad_container_main);
            viewHolder.adView = convertView.findViewById(R.id.adview_chat);
            viewHolder.adSection = convertView.findViewById(R.id.nativeLayout);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatViewHolder) convertView.getTag();
        }
        try {
            int viewType = getItemViewType(pos);
            if (viewType == 0) {
                // Visibility is set on every bind because a recycled view may still show the other
                // section.
                viewHolder.mainLayout.setVisibility(View.VISIBLE);
                viewHolder.adSection.setVisibility(View.GONE);

                //actual position
                int p = pos - (pos / 4);
                String name = chatNames.get(p);

                viewHolder.nameView.setText(name);

                // A new database object is created per bind and stored in the shared field, which
                // the click handlers also read.
                messageDb  = new ChatDatabase(context);
                String chatStr =  messageDb.getLastOtherChatText(name, prefs.getCurrentApp());
                // A 50-character message becomes its first 35 characters plus "...", 38 characters
                // in all; messages of 35 characters or fewer are shown unchanged.
                if(chatStr.length() > 35)
                    chatStr =  chatStr.substring(0,35)+"...";

                viewHolder.lastMessageView.setText(chatStr);

                circleTransform =new CircleBitmapConverter();


                if(avatars == null)
                    avatars = new HashMap<>();

                if(name != null) {
                    byte[] avatar = avatars.get(name);
                    if (avatar != null) {
                        // The stored bytes are decoded to a bitmap and passed through the circle
                        // converter before display.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
                        viewHolder.avatarView.setImageBitmap(circleTransform.crop(bitmap));
                    } else {
                        LetterTile.ShapeBuilder letterTile = LetterTile.builder();
                        // Uses the first character of the name as the tile text; an empty name
                        // throws here, and the catch block below logs it.
                        String thumbText = name.substring(0, 1);
                        int dark = context.getResources().getColor(R.color.colorPrimary);
                        LetterTile tile = letterTile.create(thumbText, dark);
                        viewHolder.avatarView.setImageDrawable(tile);
                    }
                }
                // The unread badge and the click handler are only bound when isMonitored returns
                // true for packageName.
                if(messageDb.isMonitored(packageName)){
                    // The count goes through updateBadge, which also sets the message text color,
                    // so a zero count hides any badge left from a recycled row.
                    int count  = messageDb.getUnreadCountForSender(name,packageName);
                    updateBadge(count,viewHolder);

                    bindRowClick(name,viewHolder);
                }


            } else {
                // Ad row: a loader is bound to this row's containers, and the ad layout is
                // inflated against the container without attaching it, then handed to the loader.
                viewHolder.mainLayout.setVisibility(View.GONE);
                viewHolder.adSection.setVisibility(View.VISIBLE);
                //show ad
                nativeAdManager = new NativeAdLoader(context, viewHolder.nativeAdContainer,
                        viewHolder.adView);
                viewHolder.inflatedAdLayout = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(R.layout.native_ad_layout, viewHolder.nativeAdContainer, false);

                nativeAdManager.loadAd(viewHolder.inflatedAdLayout);

            }
        } catch (Exception e) {
            // A binding failure is logged and the view is returned as it stands, so the row may
            // appear partly bound. Index 2 of the stack trace skips the getStackTrace and getView
            // frames, so lineNo comes from the frame that called getView.
            StringBuilder location = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int lineNo = stackTraceElements[2].getLineNumber();
            LogHelper.appendLocation(ChatListAdapter2.class, location, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e,location,errorContext);
        }
        return convertView;
    }


    /**
     * Caches the views of both sections so recycled rows skip findViewById; inflatedAdLayout keeps
     * the ad layout from the last ad bind.
     */
    public class ChatViewHolder {
        public TextView nameView, lastMessageView;
        public ImageView avatarView;
        public ImageView badgeView;
        public RelativeLayout mainLayout,adSection, inflatedAdLayout;
        public MoPubView adView;
        public NativeAdLayout nativeAdContainer;

    }

    @Override
    public int getItemViewType(int position)
    {

        //    Return a different constant for different views
        position+=1;

        // Shifting by one makes every fourth row an ad: positions 3, 7 and 11 return 1, and all
        // others return 0. getCount, getItem and getView all depend on this same spacing.
        if (position % 4 == 0) {
            return 1;
        } else {
            return 0;
        }
    }
    

    /**
     * The listener captures this row's sender and holder, so it must be rebound on each bind of a
     * recycled view.
     */
    private void bindRowClick(final String senderName, final ChatViewHolder viewHolder){
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // packageName is refreshed from prefs at click time, so the extra and the
                // read-marking use the current app rather than the one seen at bind.
                packageName = prefs.getCurrentApp();
                Intent intent = new Intent(context, OtherChatActivity.class);
                intent.putExtra("senderName",senderName);
                intent.putExtra("pack", packageName);
                // The sender is marked read and the badge reset before the chat activity starts,
                // so the row looks read without waiting for a rebind.
                messageDb.markSenderRead(senderName,packageName);
                updateBadge(0, viewHolder);
                context.startActivity(intent);
                notificationHelper.cancelNotification();

                // Posting to the main looper delays the check until this click handling returns.
                // If no unread messages remain for the package, an "unread" broadcast carrying the
                // package and show=false is sent.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(messageDb.getUnreadCount(packageName)==0){
                            try {
                                Intent intent = new Intent("unread");
                                intent.putExtra("pack", packageName);
                                intent.putExtra("show", false);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            } catch (Exception e) {
                                StringBuilder location = new StringBuilder();
                                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                                int lineNo = stackTraceElements[2].getLineNumber();
                                LogHelper.appendLocation(context, location, ":: Line no.", lineNo, "::");
                                ExceptionLogger.logException(e, location, errorContext);
                            }
                        }
                    }
                });
            }
        });
    }
    /**
     * Positive counts show a letter tile with the count's digits and color the last message; zero
     * or negative counts dim the text to gray and hide the badge.
     */
    public final void updateBadge(int count, ChatViewHolder viewHolder) {
        if (count > 0) {
            viewHolder.lastMessageView.setTextColor(context.getResources().getColor(R.color.icon));
            viewHolder.badgeView.setVisibility(View.VISIBLE);
            LetterTile.ShapeBuilder letterTile = LetterTile.builder();
            String thumbText = String.valueOf(count);
            int dark = context.getResources().getColor(R.color.colorPrimary);
            LetterTile tile = letterTile.create(thumbText, dark);
            viewHolder.badgeView.setImageDrawable(tile);
        } else {
            viewHolder.lastMessageView.setTextColor(context.getResources().getColor(R.color.DimGray));
            viewHolder.badgeView.setVisibility(View.GONE);
        }
    }


}
