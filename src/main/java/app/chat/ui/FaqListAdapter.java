/*
 * Backs an expandable FAQ list: groups are header strings, and children are the answer strings
 * stored in the children map under each header's text. Group and child views are inflated only
 * when no convertView is given; after that, only their text is set. Binding failures are logged
 * and the view is returned as it is.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.ErrorContext;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;

import com.quavoza.chatbin.R;

import java.util.HashMap;
import java.util.List;

public class FaqListAdapter extends BaseExpandableListAdapter {
    public List<String> headers;
    /**
     * Keyed by header text; every header needs an entry here, or getChildrenCount and getChild
     * throw.
     */
    public HashMap<String, List<String>> children;
    public Context context;
    public ErrorContext errorContext;
    public FaqListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children)
    {
        this.context = context;
        this.headers = headers;
        this.children = children;
        errorContext = new ErrorContext(context);

    }
    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the header text first and then the map, so two identical header texts share one
        // child list.
        return this.children.get(this.headers.get(groupPosition)).size();
    }
    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return this.children.get(this.headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the position within a group, so children in different groups share
        // ids; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        try {
            // The title is read before any inflation, so a bad position fails before a view is
            // created.
            String headerTitle = this.headers.get(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.faq_item , null);
            }

            TextView lblListHeader = convertView
                    .findViewById(R.id.faqListHeader);
            lblListHeader.setText(headerTitle);
        } catch (Exception e) {
            StringBuilder location = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int lineNo = stackTraceElements[2].getLineNumber();
            LogHelper.appendLocation(FaqListAdapter.class, location, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e,location,errorContext);
        }
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        try {
            // getChild is called inside the try, so a header with no child list is logged here
            // instead of being thrown to the list view.
            final String childText = (String) getChild(groupPosition, childPosition);

            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.faq_answer, null);
            }

            TextView txtListChild = convertView
                    .findViewById(R.id.faqListItem);

            txtListChild.setText(childText);
        } catch (Exception e) {
            StringBuilder location = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int lineNo = stackTraceElements[2].getLineNumber();
            LogHelper.appendLocation(FaqListAdapter.class, location, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e,location,errorContext);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every answer is selectable, so child click listeners on the list receive taps.
        return true;
    }
}
