/*
 * Feeds an Android list view the same way ResourceListAdapter does, but inflates a different row
 * layout. Each row shows an image resource, a title read from a string resource id, and optional
 * subtitle text. Recycled rows reuse the holder stored in their tag.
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

public class SecondaryResourceListAdapter extends BaseAdapter {

    public final int[] titleIds;
    public final int[] iconIds;
    public final ArrayList<String> subtitles;

    public SecondaryResourceListAdapter(int[] titleIds, int[] iconIds, ArrayList<String> subtitles) {
        this.titleIds = titleIds;
        this.iconIds = iconIds;
        this.subtitles = subtitles;
    }

    @Override
    public int getCount() {
        // The row count comes from titleIds only; iconIds needs at least that many entries.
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
        SecondaryViewHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its children
        // are looked up once and kept in the tag.
        if (view == null) {
            holder = new SecondaryViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_secondary_borderless_list, null);
            holder.icon = view.findViewById(R.id.item_icon);
            holder.title = view.findViewById(R.id.item_title);
            holder.subtitle = view.findViewById(R.id.item_subtitle);
            view.setTag(holder);
        } else {
            holder = (SecondaryViewHolder) view.getTag();
        }
        holder.icon.setImageResource(iconIds[i]);
        holder.title.setText(viewGroup.getContext().getResources().getString(titleIds[i]));
        // A null or empty subtitle list shows blank text on every row.
        holder.subtitle.setText(subtitles != null && subtitles.size() > 0 ? subtitles.get(i) : "");
        return view;
    }

    public class SecondaryViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
    }
}
