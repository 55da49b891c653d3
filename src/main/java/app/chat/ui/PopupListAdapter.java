/*
 * Shows a list of strings, each beside a call icon; an entry equal to "Not available", ignoring
 * case, is shown indented with the icon hidden.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.ErrorContext;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;

import com.quavoza.chatbin.R;

import java.util.ArrayList;

public class PopupListAdapter extends BaseAdapter {

    public ArrayList<String> items;
    public Context context;
    /**
     * Compared with equalsIgnoreCase, so "NOT AVAILABLE" or "not available" also hides the icon.
     */
    public String notAvailableText = "Not available";
    public ErrorContext errorContext;
    public PopupListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        errorContext = new ErrorContext(context);
    }


    @Override
    public int getCount() {

        return this.items.size();
    }

    @Override
    public Object getItem(int position) {

        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so an icon hidden for one entry never carries over
        // to another row and needs no reset.
        convertView = infalInflater.inflate(R.layout.dialog_pop_up_list_item,  null,true);
        try {

            //setting the data
            TextView nameView = convertView.findViewById(R.id.ItemnameFrag);
            ImageView callIcon = convertView.findViewById(R.id.callIconFrag);

            String thumb = items.get(pos);
            nameView.setText(thumb);

            if(notAvailableText.equalsIgnoreCase(thumb)){
                callIcon.setVisibility(View.GONE);
                // Six leading spaces indent the text into the space the hidden icon would take.
                nameView.setText("      "+thumb);

            }
        }catch (Exception e){
            StringBuilder location = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int lineNo = stackTraceElements[2].getLineNumber();
            LogHelper.appendLocation(PopupListAdapter.class, location, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e,location,errorContext);
        }
        return convertView;

    }
}
