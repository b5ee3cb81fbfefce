/*
 * RecyclerView adapter for barcode history cards. Each card shows the format, time, scan or
 * generate action, the unescaped display contents, the result type and an icon for the format.
 * Display contents and type come from a ZXing ResultHandler, which is built fresh on every bind.
 * The context passed in must be an Activity that implements both ClickListener and RemoveListener.
 * Drag moves and swipe dismissals arrive through the ItemTouchAdapter callbacks, which change the
 * shared list in place and then tell the RecyclerView.
 */
package com.obmeren.qrcode.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.client.android.history.HistoryItem;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.helper.ItemTouchAdapter;
import com.obmeren.qrcode.util.ShareHelper;

import java.util.Collections;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    private static final String TAG = HistoryAdapter.class.getSimpleName();
    private Context context;
    /**
     * Kept by reference; onItemMove and onItemDismiss reorder and remove entries in this same
     * list, so the caller's list changes too.
     */
    private List<HistoryItem> items;
    private ClickListener clickListener;
    private RemoveListener removeListener;

    public HistoryAdapter(Context context, List<HistoryItem> items) {
        this.context = context;
        this.items = items;
        // The hosting context must implement both listener interfaces
        this.clickListener = (ClickListener) context;
        this.removeListener = (RemoveListener) context;
    }


    /**
     * CODE_39 uses the CODE_93 icon and EAN_13 uses the EAN_8 icon. When no branch matches the
     * format, the ImageView is left unchanged and keeps whatever image this holder last showed.
     */
    private void setBarcodeImage(HistoryViewHolder viewHolder, int position) {
        if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.AZTEC) {
            viewHolder.barcodeImage.setImageResource(R.drawable.aztec);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.CODABAR) {
            viewHolder.barcodeImage.setImageResource(R.drawable.codabar);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.CODE_128) {
            viewHolder.barcodeImage.setImageResource(R.drawable.code128);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.CODE_93
                || items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.CODE_39) {
            viewHolder.barcodeImage.setImageResource(R.drawable.code93);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.DATA_MATRIX) {
            viewHolder.barcodeImage.setImageResource(R.drawable.data_matrix_barcode);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.EAN_8
                || items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.EAN_13) {
            viewHolder.barcodeImage.setImageResource(R.drawable.ean8);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.ITF) {
            viewHolder.barcodeImage.setImageResource(R.drawable.itf6);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.MAXICODE) {
            viewHolder.barcodeImage.setImageResource(R.drawable.maxicode);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.PDF_417) {
            viewHolder.barcodeImage.setImageResource(R.drawable.pdf_417);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.QR_CODE) {
            viewHolder.barcodeImage.setImageResource(R.drawable.qrcodebarcode);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.RSS_14) {
            viewHolder.barcodeImage.setImageResource(R.drawable.rss14);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED) {
            viewHolder.barcodeImage.setImageResource(R.drawable.rss_expanded);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.UPC_A) {
            viewHolder.barcodeImage.setImageResource(R.drawable.upc_a);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.UPC_E) {
            viewHolder.barcodeImage.setImageResource(R.drawable.upc_e);
        } else if (items.get(position).getResult().getBarcodeFormat() == BarcodeFormat.UPC_EAN_EXTENSION) {
            viewHolder.barcodeImage.setImageResource(R.drawable.upc_ean_extenstion);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Inflates with the parent and attachToRoot false, so the parent's layout params apply while
     * RecyclerView does the attaching itself.
     */
    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_list_item_new, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((HistoryViewHolder) holder, position);
    }

    public void bindViewHolder(HistoryViewHolder holder, final int position) {
        // The context is cast to Activity here, so binding fails with a ClassCastException if the
        // adapter was built with a non-Activity context.
        ResultHandler r = ResultHandlerFactory.makeResultHandler((Activity) context, items.get(position).getResult());

        holder.formatText.setText(items.get(position).getResult().getBarcodeFormat().toString());
        holder.timeText.setText(ShareHelper.formatDate(items.get(position).getResult().getTimestamp()));
        // Selecting the TextView lets a marquee ellipsize setting in the layout scroll text that
        // is too long; without it a marquee stays still.
        holder.timeText.setSelected(true);

        // An entry with a null type counts as a scan; anything else counts as generated.
        holder.actionText.setText(items.get(position).getType() == null ? "Scan" : "Generate");
        holder.contentText.setText(ShareHelper.unescapeText(r.getDisplayContents().toString()));
        holder.contentText.setSelected(true);
        holder.typeText.setText(r.getType().toString());

        setBarcodeImage(holder, position);
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swapping neighbours one step at a time moves the item and shifts the rows in between by
        // one. For example, moving index 1 to 3 in A,B,C,D swaps (1,2) then (2,3) and gives
        // A,C,D,B.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // Reports a single move rather than refreshing everything, so RecyclerView can animate the
        // dragged row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // The listener is called before removal, while the item is still at this position;
        // onAllItemsRemoved fires only after the last item is gone and its removal has been
        // reported.
        removeListener.onItemRemoved(items.get(position));
        items.remove(position);
        notifyItemRemoved(position);
        if (items.size() == 0) {
            removeListener.onAllItemsRemoved();
        }
    }

    @Override
    public void onItemClear() {
        // Rebinds every visible row, so each card's content matches the list after earlier move
        // and remove notifications.
        notifyDataSetChanged();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView barcodeImage;
        private TextView formatText;
        private TextView typeText;
        private TextView timeText;
        private TextView actionText;
        private TextView contentText;
        private CardView card;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            barcodeImage = (ImageView) itemView.findViewById(R.id.hd_ivBarcode);
            formatText = (TextView) itemView.findViewById(R.id.hd_txtCodeFormatValue);
            typeText = (TextView) itemView.findViewById(R.id.hd_txtCodeTypeValue);
            timeText = (TextView) itemView.findViewById(R.id.hd_txtCodeTimeValue);
            actionText = (TextView) itemView.findViewById(R.id.hd_txtCodeActionValue);
            contentText = (TextView) itemView.findViewById(R.id.hd_txtCodeTextValue);
            card = (CardView) itemView.findViewById(R.id.hd_cvCodeItem);
            // The listener is set on the card, so the view passed to onItemClick is the CardView.
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the position at click time, which can differ from the bound
            // position after moves or removals, and can be RecyclerView.NO_POSITION (-1) while a
            // layout update is pending.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public interface ClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Implemented by the hosting context; onItemRemoved fires for each dismissed item, and
     * onAllItemsRemoved fires once the list becomes empty.
     */
    public interface RemoveListener {
        public void onItemRemoved(HistoryItem item);

        public void onAllItemsRemoved();
    }
}
