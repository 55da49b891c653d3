/*
 * Lists country strings and narrows them as the user types. The filter always searches
 * allCountries, and publishResults replaces the displayed countries list and notifies the view, so
 * the full set is kept for later queries. Each row rewrites an entry of the form "name,code" as
 * "name(code)".
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.ErrorContext;

import app.logging.ExceptionLogger;
import app.logging.LogHelper;

import com.quavoza.chatbin.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter implements Filterable {

    /**
     * The full list; filtering reads it but never changes it.
     */
    public List<String> allCountries = null;
    /**
     * The displayed list; it starts as the same list object as allCountries and is replaced by
     * each filter result.
     */
    public List<String> countries = null;
    public Context context;
    public CountryFilter filter;
    public ErrorContext errorContext;
    public CountryAdapter(Context context, List<String> countries) {
        super();
        this.countries = countries;
        this.allCountries = countries;
        this.context = context;
        errorContext = new ErrorContext(context);
        filter = new CountryFilter();
    }


    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.list_item_country,  null,true);
        try {
            TextView countryView = convertView.findViewById(R.id.countryCode);
            String countryStr = countries.get(position).trim();
            // With a split limit of 2, only the first comma splits: "France, FR" becomes
            // "France(FR)", and "A,B,C" becomes "A(B,C)". Entries with no comma are shown trimmed.
            if(countryStr.contains(",")){
                //value will be in the format country,country code
                String [] values = countryStr.split(",",2);
                countryStr = values[0].trim()+"("+values[1].trim()+")";
            }

            countryView.setText(countryStr);
        }catch (Exception e){
            StringBuilder location = new StringBuilder();
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            int lineNo = stackTraceElements[2].getLineNumber();
            LogHelper.appendLocation(CountryAdapter.class, location, ":: Line no.", lineNo, "::");
            ExceptionLogger.logException(e,location,errorContext);
        }
        return convertView;
    }


    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    public class CountryFilter extends Filter{

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            List<String> currentCountries;
            // Starting from the full list each time means a shorter query widens the results again
            // instead of searching only the last result.
            currentCountries = allCountries;

            final int count = currentCountries.size();
            final ArrayList<String> newValues = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                final String value = currentCountries.get(i);
                final String valueText = value.toLowerCase();

                // Matches the query anywhere in the entry, not only at the start; for example "an"
                // matches both "France" and "Japan".
                if (valueText.contains(constraint.toString())) {
                    newValues.add(value);
                }
            }

            result.values = newValues;
            result.count = newValues.size();
            return result;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            countries = (ArrayList<String>) results.values;
            notifyDataSetChanged();
        }
    }
}
