/*
 * Binds a list of patrol events to card views in a RecyclerView. Each card shows a thumbnail
 * loaded through Glide from the media record matched by sync id, plus coordinates, time, title and
 * a blue or red upload status. Alarm and danger lists also get a type row, whose label comes from
 * the option map built in the api-taking constructor. Selection state is split between the
 * adapter-wide selectionMode flag and each event's checked flag, and every selection method
 * redraws the whole list. Card clicks and long clicks are forwarded to the listener, which must be
 * set before a card is tapped.
 */
package com.rallatra.patrol;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.OptionProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dranotix.android.patrol.R;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PatrolCardAdapter extends RecyclerView.Adapter<PatrolCardAdapter.CardViewHolder> {

    /**
     * The adapter keeps this list as given and writes checked flags straight onto its events, so
     * callers see selection changes in their own list.
     */
    public List<PatrolEvent> items;

    public Context context;

    public OnItemActionListener listener;

    public EntityStore<PatrolMedia> photoStore;

    /**
     * Fixed for the adapter, so every row takes the same branch when the type row is shown or
     * hidden.
     */
    public PatrolEvent.EventType type;

    /**
     * Maps an option value to its display label; it stays null when the shorter constructor is
     * used.
     */
    public Map<String, String> alarmLabels;

    public boolean selectionMode = false;

    public PatrolCardAdapter(
        Context context,
        List<PatrolEvent> items,
        EntityStore<PatrolMedia> photoStore,
        PatrolEvent.EventType type,
        ApiImplContext api
    ) {
        // Delegating first sets the four plain fields; only then is the label map filled.
        this(context, items, photoStore, type);
        // When two options share a value, the later one wins, because HashMap.put overwrites the
        // earlier label.
        Iterator<OptionProvider.Option> options = api
                .getApi(OptionProvider.class)
                .get("patrol.alarms.type", null);
        alarmLabels = new HashMap<>();
        while (options.hasNext()) {
            OptionProvider.Option option = options.next();
            alarmLabels.put(option.getValue(), option.getLabel());
        }
    }

    /**
     * Leaves alarmLabels and listener null, so type rows show the no-record text until labels
     * exist.
     */
    public PatrolCardAdapter(
            Context context,
            List<PatrolEvent> items,
            EntityStore<PatrolMedia> photoStore,
            PatrolEvent.EventType type
    ) {
        this.items = items;
        this.context = context;
        this.photoStore = photoStore;
        this.type = type;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false keeps the item's layout params while leaving
        // attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        // A null entry skips all content binding, so its recycled card keeps whatever the previous
        // bind set.
        final PatrolEvent event = items.get(position);
        if (event != null) {

            String path = "";
            List<UUID> photoSyncIds = null;

            // Later checks overwrite earlier ones, so a danger info's ids take precedence over POI
            // ids, and POI ids over alarm ids.
            if (event.getAlarmInfo() != null) {
                photoSyncIds = event.getAlarmInfo().getSyncIds();
            }

            if (event.getPoiInfo() != null) {
                photoSyncIds = event.getPoiInfo().getSyncIds();
            }

            if (event.getDangerInfo() != null) {
                photoSyncIds = event.getDangerInfo().getSyncIds();
            }

            // Only the first id the set's iterator yields is looked up.
            if (photoSyncIds != null && !photoSyncIds.isEmpty()) {
                PatrolMedia media = photoStore.findBy(
                        "syncId",
                        photoSyncIds.iterator().next()
                );
                if (media != null) {
                    URL url = media.getUrl();
                    if (url != null) {
                        path = toDisplayPath(url);
                    }
                }
            }

            // The same blank image serves as placeholder and error image, and disk caching is off
            // so a replaced local file is read fresh.
            RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(com.dranotix.android.gis.R.mipmap.ic_blank)
                .error(com.dranotix.android.gis.R.mipmap.ic_blank)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
            // Glide.with(context) ties the request to that context's lifecycle.
            Glide.with(context).load(path).apply(options).into(CardViewHolder.getPhoto(holder));

            if (event.getCoordinates() != null) {
                CardViewHolder.getPosition(holder).setText(event.getCoordinates());
            } else {
                CardViewHolder.getPosition(holder).setText(context.getText(R.string.no_record));
            }
            if (event.formatTime() != null) {
                CardViewHolder.getDate(holder).setText(event.formatTime());
            } else {
                CardViewHolder.getDate(holder).setText(context.getText(R.string.no_record));
            }

            if (event.getTitle() != null) {
                CardViewHolder.getCommon(holder).setText(event.getTitle());
            } else {
                CardViewHolder.getCommon(holder).setText(context.getText(R.string.no_record));
            }
            // Blue is used only when the label equals the localized Uploaded string exactly; a
            // null or any other label is shown in red.
            CardViewHolder.getStatus(holder).setText(event.getLabel());
            if (event.getLabel() != null && event.getLabel().equals(
                        context.
                                getResources().
                                getString(R.string.Uploaded)
                    )
            ) {
                CardViewHolder.getStatus(holder).setTextColor(context
                        .getResources()
                        .getColor(R.color.blue)
                );
            } else {
                CardViewHolder.getStatus(holder).setTextColor(context
                        .getResources()
                        .getColor(R.color.red)
                );
            }
            // POI lists hide the type row. Other types besides ALARM and DANGER leave its
            // visibility as the recycled view had it.
            if (type == PatrolEvent.EventType.POI) {
                CardViewHolder.getAlarmLayout(holder).setVisibility(View.GONE);
            } else {
                CharSequence alarmTypeText = null;
                if (type == PatrolEvent.EventType.ALARM) {
                    CardViewHolder.getAlarmLayout(holder).setVisibility(View.VISIBLE);
                    String alarmType = null;
                    if (event.getAlarmInfo() != null) {
                        alarmType = event.getAlarmInfo().getDangerType();
                        // Only a known label is shown; without labels nothing is shown
                        if (alarmLabels != null) {
                            alarmTypeText = alarmLabels.get(alarmType);
                        }
                    }
                    // Example: an alarm whose danger type is a key in alarmLabels shows that
                    // label; a missing key, a null alarm info or a null map shows no_record.
                    CardViewHolder.getAlarmType(holder).setText(alarmTypeText != null ?
                            alarmTypeText :context.getText(R.string.no_record)
                    );
                } else if (type == PatrolEvent.EventType.DANGER) {
                    CardViewHolder.getAlarmLayout(holder).setVisibility(View.VISIBLE);
                    if (event.getDangerInfo() != null && alarmLabels != null) {
                        alarmTypeText = alarmLabels.get(event.getDangerInfo().getDangerType());
                    }
                    // Only danger lists retitle the type row; alarm lists keep the title from the
                    // layout.
                    CardViewHolder.getAlarmTypeTitle(holder).setText(
                            context.getText(R.string.patrol_hidden_danger_type)
                    );
                    CardViewHolder.getAlarmType(holder).setText(alarmTypeText != null ?
                            alarmTypeText :context.getText(R.string.no_record)
                    );
                }
            }
        }
        // Visibility and checked state are set on every bind because the checkbox belongs to a
        // recycled view.
        if (this.selectionMode) {
            CardViewHolder.getCheck(holder).setVisibility(View.VISIBLE);
            if (event.isChecked()) {
                CardViewHolder.getCheck(holder).setChecked(true);
            } else {
                CardViewHolder.getCheck(holder).setChecked(false);
            }
        } else {
            CardViewHolder.getCheck(holder).setVisibility(View.GONE);
        }
        // Any change listener left on the recycled checkbox is removed after its state is set.
        // Events change their checked flag only through the adapter's selection methods.
        CardViewHolder.getCheck(holder).setOnCheckedChangeListener(null);

        CardViewHolder.getCard(holder).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it follows
                // moves since this card was bound.
                getListener(PatrolCardAdapter.this).onItemClick(holder.getLayoutPosition());
            }
        });

        CardViewHolder.getCard(holder).setOnLongClickListener (new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                getListener(PatrolCardAdapter.this).onItemLongClick(holder.getLayoutPosition());
                // Returning false leaves the long press unconsumed, so the view can still deliver
                // a normal click when the press ends.
                return false;
            }
        });
    }

    // Turns a media URL into a local file path, using the /sdcard/ alias for primary storage
    private String toDisplayPath(URL url) {
        String path = new File(url.getFile()).getAbsolutePath();
        if (path.contains("file:")) {
            path = path.replace("file:", "");
        }
        if (path.contains("/storage/emulated/0/")) {
            path = path.replace("/storage/emulated/0/", "/sdcard/");
        }
        return path;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }


    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * True enters selection mode with the item at index already checked. False leaves the mode and
     * unchecks every item through clearSelection, which also redraws; the index is then unused.
     */
    public void setSelectionModeAt(boolean selectionMode, int index) {
        if(selectionMode) {
            this.selectionMode = true;
            items.get(index).setChecked(true);
            this.notifyDataSetChanged();
        } else {
            this.selectionMode = false;
            clearSelection();

        }
    }

    /**
     * Checks every event, whether or not selection mode is on; the checkboxes are visible only in
     * selection mode.
     */
    public void selectAll() {
        for (PatrolEvent item : items) {
            item.setChecked(true);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unchecks all events but leaves selectionMode unchanged.
     */
    public void clearSelection() {
        for (PatrolEvent item : items) {
            item.setChecked(false);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setSelectionModeAt(false), this keeps each event's checked flag, so re-entering the
     * mode shows the old selection.
     */
    public void exitSelectionMode() {
        this.selectionMode = false;
        this.notifyDataSetChanged();
    }

    /**
     * Flips one event's flag, yet redraws the whole list rather than just the changed row.
     */
    public void toggleItem(int index) {
        items.get(index).setChecked(!this.items.get(index).isChecked());
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the card's child views once, when the holder is created, so binding only sets their
     * contents.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;

        public TextView position;

        public TextView date;

        public TextView common;

        public TextView status;

        public TextView alarmType;

        public TextView alarmTypeTitle;

        public LinearLayout alarmLayout;

        public CheckBox check;

        public CardView card;

        /**
         * The view ids must exist in item_card; any that are missing leave the matching field
         * null.
         */
        public CardViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.item_photo);
            position = (TextView) itemView.findViewById(R.id.item_position);
            status = (TextView) itemView.findViewById(R.id.item_status);
            date = (TextView) itemView.findViewById(R.id.item_date);
            check = (CheckBox) itemView.findViewById(R.id.item_check);
            card = (CardView) itemView.findViewById(R.id.item_card);
            alarmType = itemView.findViewById(R.id.item_alarm_type);
            alarmLayout = itemView.findViewById(R.id.layout_alarm);
            alarmTypeTitle = itemView.findViewById(R.id.item_alarm_type_t);
            common = itemView.findViewById(R.id.item_common);
        }

        /**
         * These static getters just return the holder's public fields and are the only way the
         * bind code reaches them.
         */
        public static ImageView getPhoto(CardViewHolder holder) {
            return holder.photo;
        }

        public static TextView getPosition(CardViewHolder holder) {
            return holder.position;
        }

        public static CardView getCard(CardViewHolder holder) {
            return holder.card;
        }

        public static TextView getDate(CardViewHolder holder) {
            return holder.date;
        }

        public static TextView getCommon(CardViewHolder holder) {
            return holder.common;
        }

        public static TextView getStatus(CardViewHolder holder) {
            return holder.status;
        }

        public  static LinearLayout getAlarmLayout(CardViewHolder holder) {
            return holder.alarmLayout;
        }

        public  static TextView getAlarmType(CardViewHolder holder) {
            return holder.alarmType;
        }

        public  static TextView getAlarmTypeTitle(CardViewHolder holder) {
            return holder.alarmTypeTitle;
        }

        public static CheckBox getCheck(CardViewHolder holder) {
            return holder.check;
        }
    }


    /**
     * Positions passed here are layout positions taken at the moment of the click.
     */
    public interface OnItemActionListener {

        void onItemClick(int position);

        void onItemLongClick(int position);

    }

    /**
     * The click handlers use this static accessor; it returns null until setListener has been
     * called.
     */
    public static OnItemActionListener getListener(PatrolCardAdapter patrolCardAdapter) {
        return patrolCardAdapter.listener;
    }
}
