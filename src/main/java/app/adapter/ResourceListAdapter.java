/*
 * Supplies rows for an Android list view from three parallel collections: string resource ids for
 * titles, image resource ids for icons, and optional subtitle text. Each row view is inflated once
 * and then reused through a holder kept in its tag.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetia.cs.ncd.R;

import java.util.ArrayList;

public class ResourceListAdapter extends BaseAdapter {

    public final int[] titleIds;
    public final int[] iconIds;
    public final ArrayList<String> subtitles;

    public ResourceListAdapter(int[] titleIds, int[] iconIds, ArrayList<String> subtitles) {
        this.titleIds = titleIds;
        this.iconIds = iconIds;
        this.subtitles = subtitles;
    }

    @Override
    public int getCount() {
        // Only the title array sets the row count, so iconIds must hold at least as many entries.
        return titleIds.length;
    }

    @Override
    public Object getItem(int i) {
        return titleIds[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_borderless_list, null);
            holder.icon = view.findViewById(R.id.item_icon);
            holder.title = view.findViewById(R.id.item_title);
            holder.subtitle = view.findViewById(R.id.item_subtitle);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setImageResource(iconIds[i]);
        holder.title.setText(viewGroup.getContext().getResources().getString(titleIds[i]));
        // A null or empty list leaves every subtitle blank. A non-empty list must hold at least
        // getCount() entries, or get(i) throws.
        holder.subtitle.setText(subtitles != null && subtitles.size() > 0 ? subtitles.get(i) : "");
        return view;
    }

    /**
     * Caches the three child views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
    }
}
