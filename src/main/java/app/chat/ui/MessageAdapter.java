/*
 * Shows chat messages as rows of text with a shortened time, keeping its own messages list next to
 * ArrayAdapter's storage. add puts each message into both, while getCount and getItem read only
 * messages, so items inserted through other ArrayAdapter methods such as insert are not shown.
 * getView binds the text and time, aligns the row left, and uses classifyMessage to give media
 * messages a toast on click.
 */
package app.chat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ErrorContext;

import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.chat.model.ChatMessage;
import app.logging.LogHelper;
import app.logging.ExceptionLogger;

public class MessageAdapter extends ArrayAdapter {
    /**
     * Crash reporter for writing exceptions
     */
    public ErrorContext errorReporter;

    /**
     * Holds the time view of the row bound most recently, reassigned on each getView, so the inner
     * catch clears that row's time; containerLayout is handled the same way.
     */
    public TextView timeView;

    public List<ChatMessage> messages = new ArrayList<ChatMessage>();
    public LinearLayout containerLayout;

    /**
     * textViewResourceId only goes to ArrayAdapter; getView inflates its own row layout.
     */
    public MessageAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.errorReporter = new ErrorContext(context);
    }

    public void add(ChatMessage object) {
        messages.add(object);
        super.add(object);
    }

    @Override
    public void add(Object object) {
        // Sends ArrayAdapter's untyped add through the typed one so both lists stay in step; an
        // object that is not a ChatMessage throws ClassCastException.
        add((ChatMessage) object);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public Object getItem(int index) {
        return this.messages.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        try {
            // Only the inflated layout is recycled; the views are looked up again on every bind.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.single_message, parent, false);
            }
            containerLayout = row.findViewById(R.id.singleMessageContainer);
            ChatMessage coment = messages.get(position);
            TextView chatText = row.findViewById(R.id.singleMessage);
            chatText.setText(coment.text);
            timeView = row.findViewById(R.id.singleMessageTime);
            try {
                // This keeps the part after the first space and drops its last three characters,
                // e.g. "... 10:30:45" gives "10:30:45" and then "    10:30". A null timestamp, or
                // one left under three characters, throws into the catch below, which clears the
                // time and skips the gravity and the click listener.
                String date = coment.timestamp;
                String exactTime = null;
                if (date.contains(" ")) exactTime = date.split(" ", 2)[1].trim();
                else exactTime = date;
                String[] timeArr = null;
                if (":".equals(exactTime)) {
                    timeArr = exactTime.split(":", 2);
                    exactTime = timeArr[1].trim();
                }
                exactTime = "    " + exactTime.substring(0, (exactTime.length() - 3));
                timeView.setText(exactTime);
                // Every message that reaches this point is aligned left, whoever sent it.
                containerLayout.setGravity(Gravity.LEFT);
                String msgType = classifyMessage(coment.text);
                // Media messages get a toast pointing to the gallery tab; plain text rows drop any
                // listener a recycled row still holds.
                if (!"Text".equalsIgnoreCase(msgType)) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getContext(), "You might find it in gallery tab", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    row.setOnClickListener(null);
                    row.setClickable(false);
                }
            } catch (Exception e) {
                // A failure here only blanks the time and prints to standard output; the outer
                // catch and its log are never reached.
                timeView.setText("");
                Calendar cal = Calendar.getInstance();
                System.out.println("issue => " + e.toString() + " Current time => " + cal.getTime());
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            Class thisClass = MessageAdapter.class;
            StringBuilder stringBuilder = new StringBuilder();
            LogHelper.appendLocation(
                    thisClass,
                    stringBuilder,
                    ":: Line no.",
                    lineNumber,
                    "::");
            ExceptionLogger.logException(e, stringBuilder, errorReporter);
        }
        return row;
    }


    /**
     * Returns a category name by checking the text for fixed media marker strings in the order
     * listed, so the first match wins; null or unmatched text gives "Text". getView only uses
     * whether the result is "Text".
     */
    public final String classifyMessage(String msg) {
        String retval = "Text";
        try {
            if (msg != null) {
                if (msg.contains("\uD83D\uDCF7 Photo")) {
                    retval = "WhatsApp Images";
                } else if (msg.contains("\uD83C\uDFA5 Video (")) {
                    retval = "WhatsApp Video";
                } else if (msg.contains("\uD83C\uDFB5 Audio (")) {
                    retval = "WhatsApp Audio";
                } else if (msg.contains("\uD83D\uDC7E GIF")) {
                    retval = "WhatsApp Animated Gifs";
                } else if (msg.contains("\uD83C\uDFA4 Voice message (")) {
                    retval = "WhatsApp Voice Notes";
                }
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            Class thisClass = MessageAdapter.class;
            StringBuilder stringBuilder = new StringBuilder();
            LogHelper.appendLocation(
                    thisClass,
                    stringBuilder,
                    ":: Line no.",
                    lineNumber,
                    "::");
            ExceptionLogger.logException(e, stringBuilder, errorReporter);
        }
        return retval;
    }
}
