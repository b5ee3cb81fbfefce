/*
 * Lists the stored scan history from HistoryManager in a RecyclerView through HistoryAdapter.
 * Tapping a row opens CodeDisplayActivity with that item's data as extras. Rows can be swiped away
 * through SwipeCallback, and the adapter reports removals back through the RemoveListener methods.
 * A toolbar action deletes all history after confirmation. The empty-state text and the delete
 * action's visibility follow whether any history remains.
 */
package com.obmeren.qrcode.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.obmeren.qrcode.R;
import com.obmeren.qrcode.adapter.HistoryAdapter;
import com.obmeren.qrcode.callback.SwipeCallback;

import java.util.List;

public class HistoryCodeActivity extends android.support.v7.app.AppCompatActivity implements HistoryAdapter.RemoveListener, HistoryAdapter.ClickListener {

    private HistoryManager historyManager;
    private HistoryAdapter adapter;
    /**
     * The list handed to the adapter; positions received in onItemClick index into it.
     */
    private List<HistoryItem> historyItems;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SharedPreferences prefs;
    private Toolbar toolbar;

    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure delete all history?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the persistent store first, then the in-memory list, then tells the
                // adapter.
                historyManager.clearHistory();
                historyItems.clear();
                // The adapter is null when history was already empty at startup.
                if (adapter != null) {
                    adapter.onItemClear();
                }
                ((TextView) findViewById(R.id.hc_tvHistoryNotFound)).setVisibility(View.VISIBLE);
                // Once cleared, the empty-state text shows and the delete action is hidden.
                updateMenuVisibility();
            }
        });
        builder.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void showHintIfNeeded() {
        // The default of true shows the swipe hint until it is tapped once.
        if (prefs.getBoolean("ShowHintForHistory", true)) {
            ImageView hintView = (ImageView) findViewById(R.id.hc_ivHistoryHint);
            hintView.setVisibility(View.VISIBLE);
            hintView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ImageView) v).setVisibility(View.GONE);
                    // Storing the flag keeps the hint from returning on later visits.
                    prefs.edit().putBoolean("ShowHintForHistory", false).commit();
                }
            });
        } else {
            ((ImageView) findViewById(R.id.hc_ivHistoryHint)).setVisibility(View.GONE);

        }
    }


    @Override
    public void onItemClick(View view, int position) {
        Intent i = new Intent(this, CodeDisplayActivity.class);
        // The format is passed as the enum name, so CodeDisplayActivity can turn it back with
        // valueOf.
        i.putExtra("code_format", historyItems.get(position).getResult().getBarcodeFormat().toString());
        i.putExtra("type", ResultHandlerFactory.makeResultHandler(this, historyItems.get(position).getResult()).getType().toString());
        // The timestamp doubles as the item's key: CodeDisplayActivity uses it to record a
        // regenerated image path, and onItemRemoved uses it to delete.
        i.putExtra("time", historyItems.get(position).getResult().getTimestamp());
        i.putExtra("code_display_text", historyItems.get(position).getResult().getText());
        // May be null or empty, in which case the display screen regenerates the image.
        i.putExtra("file_path", historyItems.get(position).getImagePath());
        startActivity(i);
    }

    @Override
    public void onItemRemoved(HistoryItem item) {
        // Deletes the stored entry keyed by its scan timestamp.
        historyManager.deleteHistoryItem(item.getResult().getTimestamp());
    }

    @Override
    public void onAllItemsRemoved() {
        // Called when the last row is gone; it mirrors the clear-all path's UI updates.
        historyItems.clear();
        ((TextView) findViewById(R.id.hc_tvHistoryNotFound)).setVisibility(View.VISIBLE);

        updateMenuVisibility();

    }

    /**
     * Only ever hides the delete action; it is shown again only when onCreate finds history.
     */
    public void updateMenuVisibility() {


        MenuItem menuItem=toolbar.getMenu().findItem(R.id.delete_history);
        menuItem.setVisible(false);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_code);

        prefs = PreferenceManager.getDefaultSharedPreferences(HistoryCodeActivity.this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("History");//given toolbar title
        toolbar.inflateMenu(R.menu.menu_delete_history);//add new menu
        final MenuItem deleteButton = toolbar.getMenu().findItem(R
                .id.delete_history);
        deleteButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The confirmation dialog appears only when there are rows to delete.
                if (adapter != null && adapter.getItemCount() > 0) {
                    showClearHistoryDialog();
                }
                return true;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.hc_lvHistory);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.generateDefaultLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutManager(layoutManager);
        historyManager = new HistoryManager(this);
        // History is loaded once, when the activity is created.
        historyItems = historyManager.buildHistoryItems();

        if (historyItems.size() > 0) {
            adapter = new HistoryAdapter(this, historyItems);
            recyclerView.setAdapter(adapter);
            // The swipe hint is offered only when there is something to swipe.
            showHintIfNeeded();

            deleteButton.setVisible(true);
        } else {

            ((TextView) findViewById(R.id.hc_tvHistoryNotFound)).setVisibility(View.VISIBLE);
            deleteButton.setVisible(false);
        }

        // Swipe gestures on rows go through SwipeCallback, which is given the adapter to act on.
        SwipeCallback getSwipeCallback = new SwipeCallback(this, adapter);
        new ItemTouchHelper(getSwipeCallback).attachToRecyclerView(recyclerView);


    }
}
