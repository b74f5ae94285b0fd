/*
 * Holds strings for a list or dropdown view but turns off filtering: the returned filter reports a
 * count of 3 while publishResults does nothing, so typed text never changes the list. getCount
 * caps what is shown at three entries, e.g. five items show three and two items show two.
 */
package dk.dalretec.customers.vd.core;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * Adapter with no autocomplete features.
 */
public class ArrayAdapterNoFilter extends ArrayAdapter<String> {

    public ArrayAdapterNoFilter(final Context context, final int textViewResourceId) {
        super(context, textViewResourceId);
    }

    private final NoFilter NO_FILTER = new NoFilter();

    @Override
    public android.widget.Filter getFilter() {
        return NO_FILTER;
    }

    private static class NoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(final CharSequence prefix) {
            final FilterResults fR = new FilterResults();
            fR.count = 3;
            return fR;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
        }
    }

    @Override
    public int getCount() {
        // Maximum of 3
        return Math.min(3, super.getCount());
    }


}
