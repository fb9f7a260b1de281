/*
 * Shows OtherTranslation entries in a RecyclerView, one plain text row each. Binding a row sets
 * its name and a click listener that passes the row's store id to AppHelper.openStorePage. The
 * list is kept as the caller's reference, so changes to it show only after the adapter is
 * notified.
 */
package core.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.common.models.OtherTranslation;
import core.common.utils.AppHelper;

import java.util.List;

/**
 * Rows of other translators; tapping one opens its store page.
 */
public class OtherTransAdapter extends RecyclerView.Adapter<OtherTransAdapter.ViewHolder> {
    private final List<OtherTranslation> translations;
    private final Context context;

    public OtherTransAdapter(List<OtherTranslation> translations, Context context) {
        this.translations = translations;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OtherTranslation item = translations.get(position);
        holder.name.setText(item.getName());
        // A new listener is set on every bind because recycled views are reused for other
        // positions. item is captured final, so a tap opens the entry bound last to that view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openStorePage(context, item.getStoreId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return translations.size();
    }
}
