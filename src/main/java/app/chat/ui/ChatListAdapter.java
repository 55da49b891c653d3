/*
 * Backs the chat list, putting an ad row after every three chat rows, so list positions and chat
 * indexes differ. getCount, getItemViewType, getItem and getView share one mapping: positions 3,
 * 7, 11 and so on are ads, and any other position p shows chat p - p/4. For a chat row, getView
 * reads the last message and the unread state from ChatDatabase, draws the avatar from avatarCache
 * or as a letter tile, and wires avatar clicks to the listener and row clicks to opening
 * ChatScreen. Every row layout holds both the chat views and an ad slot, and the view type only
 * decides which of the two is visible.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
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

import com.facebook.ads.NativeAdLayout;
import com.mopub.mobileads.MoPubView;
import com.quavoza.chatbin.R;
import com.quavoza.chatbin.activity.ChatScreen;

import java.util.ArrayList;
import java.util.HashMap;

import app.ads.NativeAdLoader;
import app.changelog.ChatDatabase;
import app.changelog.CircleBitmapConverter;
import app.chat.model.ChatItem;
import app.chat.ui2.ChatTabFragment;
import app.logging.ExceptionLogger;
import app.logging.LogHelper;
import app.notify.NotificationHelper;
import app.ui.tiles.LetterTile;

/**
 * Adapter to draw chat list, with an ad in every fourth row
 */
public class ChatListAdapter extends BaseAdapter {
    public Context context;
    /**
     * Crash reporter for writing exceptions
     */
    public ErrorContext errorReporter;
    /**
     * Chats in display order; the adapter never changes the list's length and only changes an
     * item's unreadCount when its row is clicked.
     */
    public ArrayList<ChatItem> chats;
    /**
     * The constructor does not set this; until a caller assigns it, avatar clicks do nothing, and
     * once they fire it is cast to ChatTabFragment.
     */
    public ChatClickListener listener;
    public CircleBitmapConverter circleCropper;
    /**
     * A new ChatDatabase replaces this on every chat-row bind, and click listeners read the field
     * when they run, so they use whichever instance was created last.
     */
    public ChatDatabase chatStore;
    /**
     * Keyed by the full chat name; a null map is replaced by an empty one on the first bind, after
     * which every chat gets a letter tile.
     */
    public HashMap<String, byte[]> avatarCache;
    public NotificationHelper notificationHelper;
    /**
     * Overwritten each time a new row view is inflated, so it only refers to the loader of the
     * latest row.
     */
    public NativeAdLoader adLoader;

    /**
     * Constructor for ChatListAdapter
     *
     * @param context     context
     * @param chats       list of chats
     * @param avatarCache hash map contains pair of key:senderName and value:avatar
     */
    public ChatListAdapter(Context context, ArrayList<ChatItem> chats, HashMap<String, byte[]> avatarCache) {
        this.context = context;
        this.chats = chats;
        this.avatarCache = avatarCache;
        this.errorReporter = new ErrorContext(context);
        this.notificationHelper = new NotificationHelper(context);
    }

    @Override
    public int getCount() {
        int count = chats.size();
        // One ad per three chats: 7 chats give 7 + 7/3 = 9 rows, with ads at positions 3 and 7; 2
        // chats give 2 rows and no ad.
        count = count + chats.size() / 3;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Ad rows have no item and return null; for a chat row the ads before it are subtracted,
        // e.g. position 5 gives chat 5 - 1 = 4.
        return getItemViewType(position) == 1 ? null : chats.get(position - position / 4);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        //every fourth row is an ad
        position = position + 1;
        // Adding 1 first puts the ads at 3, 7, 11 rather than 0, 4, 8, so the list opens with
        // three chats; 1 marks an ad row and 0 a chat row.
        return position % 4 == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ChatViewHolder holder;

        // Inflation and ad loading happen only for new views; a recycled view keeps the ad loaded
        // into it, whatever kind of position it is bound to next.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.list_item, null, true);
            holder = new ChatViewHolder();
            holder.mainLayout = view.findViewById(R.id.main_main);
            holder.lastMessageView = view.findViewById(R.id.last_chat);
            holder.titleView = view.findViewById(R.id.Itemname);
            holder.avatarView = view.findViewById(R.id.largeIcon);
            holder.countView = view.findViewById(R.id.count);
            holder.adContainer = view.findViewById(R.id.native_banner_ad_container_main);
            holder.adView = view.findViewById(R.id.adview_chat);
            holder.adLayout = view.findViewById(R.id.nativeLayout);


            // Each inflated row gets a loader built on its own ad container and banner view, and
            // the native ad layout is inflated against that container and handed to the loader.
            adLoader = new NativeAdLoader(context,
                    holder.adContainer, holder.adView);

            LayoutInflater adInflator = LayoutInflater.from(context);
            holder.nativeAdView = (RelativeLayout) adInflator.inflate(R.layout.native_ad_layout, holder.adContainer, false);
            adLoader.loadAd(holder.nativeAdView);
            view.setTag(holder);

        } else {
            holder = (ChatViewHolder) view.getTag();
        }

        // Binding sits in a try so that one failing chat is logged instead of crashing the list,
        // and the view is still returned.
        try {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                holder.mainLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
                // Example: position 6 becomes chat 6 - 1 = 5, because one ad row came before it.
                position = position - (position / 4);//skip the ad rows shown before this one

                final ChatItem item = chats.get(position);
                final String name = item.name;

                // A chat with a null name keeps whatever title, preview, avatar and listeners the
                // recycled view last had.
                if (name != null) {
                    String displayName = name;
                    // Titles longer than 28 characters are cut to 28 plus an ellipsis; displayName
                    // also supplies the initial for the letter tile below.
                    if (name.length() > 28) {
                        displayName = name.substring(0, 28) + "...";
                    }
                    holder.titleView.setText(displayName);

                    chatStore = new ChatDatabase(context);
                    String lastChatMessage = chatStore.getLastChatText(name);
                    // Previews longer than 35 characters are cut to 35 plus an ellipsis.
                    if (lastChatMessage.length() > 35) {
                        lastChatMessage = lastChatMessage.substring(0, 35) + "...";
                    }
                    holder.lastMessageView.setText(lastChatMessage);

                    circleCropper = new CircleBitmapConverter();
                    byte[] avatar = null;
                    if (avatarCache == null) avatarCache = new HashMap<>();
                    avatar = avatarCache.get(name);
                    if (avatar != null) {
                        // The cached bytes are decoded and cropped to a circle on every bind; no
                        // decoded bitmap is kept.
                        Bitmap bmp = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
                        bmp = circleCropper.crop(bmp);
                        holder.avatarView.setImageBitmap(bmp);
                    } else {
                        // With no cached avatar, a tile showing the first character of the
                        // displayed name is drawn in the primary colour; an empty name makes
                        // substring throw, which the outer catch logs.
                        holder.avatarView.setImageDrawable(LetterTile.builder().create(displayName.substring(0, 1), context.getResources().getColor(R.color.colorPrimary)));
                    }

                    holder.avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // The listener has to be a ChatTabFragment, because this cast runs
                                // before the inner try.
                                ChatTabFragment fragment = (ChatTabFragment) listener;
                                final String senderName = name;

                                try {

                                    // Runtime permissions only exist from API 23 on, so only there
                                    // is the sender name stored on the fragment and permissions
                                    // requested; earlier versions open the phone picker directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                        fragment.pendingSenderName = senderName;
                                        fragment.requestChatPermissions(senderName);

                                    } else {
                                        fragment.showPhonePicker(senderName);
                                    }


                                } catch (Exception e) {
                                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                                    Class thisClass = fragment.getClass();
                                    StringBuilder stringBuilder = new StringBuilder();
                                    stringBuilder = stringBuilder.append(thisClass.getSimpleName()).append(":: Line no.").append(lineNumber).append("::");
                                    ExceptionLogger.logException(e, stringBuilder, fragment.logger);

                                }
                            }
                        }


                    });

                    // The badge and the open-chat listener are set only while this package id is
                    // monitored; otherwise a recycled row keeps the badge and listener it had
                    // before.
                    if (chatStore.isMonitored("com.whatsapp")) {
                        bindBadge(item, holder);
                        final ChatViewHolder capturedHolder = holder;
                        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A click opens ChatScreen with the sender name and group flag,
                                // then marks that sender read and zeroes the item's count so the
                                // badge clears at once, without a list refresh.
                                Intent i = new Intent(context, ChatScreen.class);
                                i.putExtra("senderName", name);
                                i.putExtra("groupFlag", chatStore.isGroupSender(name));

                                chatStore.markSenderRead(name, "com.whatsapp");
                                item.unreadCount = 0;
                                bindBadge(item, capturedHolder);
                                context.startActivity(i);
                                notificationHelper.cancelNotification();
                                // Because this is posted to the main looper, the unread total is
                                // checked after the click handler returns, and the local "unread"
                                // broadcast with show false is sent only when the whole package
                                // has no unread messages left.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (chatStore.getUnreadCount("com.whatsapp") == 0) {
                                            try {
                                                Intent ia = new Intent("unread");
                                                ia.putExtra("pack", "com.whatsapp");
                                                ia.putExtra("show", false);
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(ia);
                                            } catch (Exception e) {
                                                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                                                StringBuilder stringBuilder = new StringBuilder();
                                                LogHelper.appendLocation(
                                                        context,
                                                        stringBuilder,
                                                        ":: Line no.",
                                                        lineNumber,
                                                        "::");
                                                ExceptionLogger.logException(e, stringBuilder, errorReporter);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            } else {
                holder.mainLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            Class thisClass = ChatListAdapter.class;
            StringBuilder stringBuilder = new StringBuilder();
            LogHelper.appendLocation(
                    thisClass,
                    stringBuilder,
                    ":: Line no.",
                    lineNumber,
                    "::");
            ExceptionLogger.logException(e, stringBuilder, errorReporter);
        }
        return view;
    }

    /**
     * A count above zero shows as a letter tile and gives the preview text the icon colour; zero
     * or a negative count hides the badge and greys the preview. It runs on bind and again after a
     * click resets the count.
     */
    public final void bindBadge(ChatItem chatItem, ChatViewHolder holder) {
        int count = chatItem.unreadCount;
        if (count > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            holder.lastMessageView.setTextColor(context.getResources().getColor(R.color.icon));
            holder.countView.setImageDrawable(LetterTile.builder().create(String.valueOf(count), context.getResources().getColor(R.color.colorPrimary)));
        } else {
            holder.lastMessageView.setTextColor(context.getResources().getColor(R.color.DimGray));
            holder.countView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives clicks on a chat's avatar
     */
    public interface ChatClickListener {
    }

    /*
    ViewHolder for chat item
     */
    public class ChatViewHolder {
        /**
         * Every row carries both chat and ad views; mainLayout and adLayout are toggled so that
         * only one of them is visible.
         */
        public RelativeLayout mainLayout;
        public TextView lastMessageView, titleView;
        public ImageView avatarView;
        public RelativeLayout adLayout;
        public RelativeLayout nativeAdView;
        public MoPubView adView;
        public NativeAdLayout adContainer;
        public ImageView countView;
    }
}
