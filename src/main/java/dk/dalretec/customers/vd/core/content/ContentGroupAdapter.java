/*
 * List adapter that joins several ContentSections into one flat list. Each call by position walks
 * the sections in order, adding up their counts until the position falls inside one, and then
 * hands that section a local index. Clicks and filter refreshes notify the registered observers so
 * the list view redraws. getCount also tells each section its start index in the flat list.
 */
package dk.dalretec.customers.vd.core.content;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.google.android.gms.maps.model.LatLngBounds;

import dk.dalretec.customers.vd.core.util.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

class ContentGroupAdapter implements ListAdapter {
    /**
     * setContentSections replaces this list outright and notifies no observers.
     */
    protected List<ContentSection> contentSections = new ArrayList<ContentSection>();
    /**
     * Observers added by the list view through registerDataSetObserver and told of changes by
     * notifyObservers.
     */
    List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    Context context;
    ContentFragment contentFragment;

    public ContentGroupAdapter(ContentFragment contentFragment) {
        this.context = contentFragment.getActivity();
        this.contentFragment = contentFragment;
    }

    public List<ContentSection> getContentSections() {
        return contentSections;
    }

    public void setContentSections(List<ContentSection> contentSections) {
        this.contentSections = contentSections;
    }

    /**
     * Maps the flat position to a section. With section counts 3 and 5, position 4 fails 0+3>4, so
     * cx becomes 3; then 3+5>4 holds, and the second section gets local index 1. A position past
     * the total matches no section and does nothing.
     */
    public void click(int position) {
        int cx = 0;
        for (ContentSection section : contentSections) {
            if ((cx + section.getCount()) > position) {
                section.click(position - cx);
                // Observers are told after the section has handled the click, so the list redraws
                // with whatever the section changed.
                notifyObservers();

                // Logs the selection with the section's header title as the label.
                Analytics.doAnalyticsEvent(contentFragment.getActivity(), Analytics.AnalyticsCategory.LIST, Analytics.AnalyticsAction.SELECT, "section:" + section.getHeadertitle());

                return;
            }

            cx += section.getCount();
        }
    }

    private void notifyObservers() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    @Override
    public int getCount() {
        int cx = 0;
        for (ContentSection section : contentSections) {
            // Each section also records its start index, so counts 3 and 5 give start indexes 0
            // and 3 and a total of 8.
            section.setListViewIndex(cx);
            cx += section.getCount();
        }

        return cx;
    }

    @Override
    public Object getItem(int index) {
        int cx = 0;
        for (ContentSection section : contentSections) {
            if ((cx + section.getCount()) > index) {
                return section.getItem(index - cx);
            }

            cx += section.getCount();
        }

        // Null when the index is past the total of all section counts.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int cx = 0;
        for (ContentSection section : contentSections) {
            if ((cx + section.getCount()) > position) {
                return section.getItemViewType(position - cx);
            }

            cx += section.getCount();
        }

        // 0 when the position lies past the last section.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int cx = 0;
        for (ContentSection section : contentSections) {
            if ((cx + section.getCount()) > position) {
                return section.getView(context, position - cx, convertView, parent, contentFragment);
            }

            cx += section.getCount();
        }

        // Null when the position lies past the last section.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Passes the visible map bounds to every section and then notifies the observers once, after
     * all sections are filtered.
     */
    public void refreshFilter(LatLngBounds box) {
        for (ContentSection section : contentSections) {
            section.refreshFilter(box);
        }

        notifyObservers();
    }
}
