/*
 * Checks the history screen against entries written straight into the HistoryManager store before
 * the screen is built. Three entries are stored with timestamps 1000, 3000 and 2000. Newest-first
 * order therefore puts the EAN-8 entry at position 0, "hello" at 1 and "tel:555" at 2. Tests cover
 * how rows display and open, swipe deletion, the confirm-before-clear menu item, the empty state
 * and the one-time hint.
 */
package com.obmeren.qrcode;

import static com.obmeren.qrcode.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.history.HistoryManager;
import com.obmeren.qrcode.activity.CodeDisplayActivity;
import com.obmeren.qrcode.activity.HistoryCodeActivity;
import com.obmeren.qrcode.adapter.HistoryAdapter;
import com.obmeren.qrcode.callback.SwipeCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Entries go in through a plain Activity context before the history screen is built, so they
     * are present when setup() returns. The third entry is stored without an image path.
     */
    private static HistoryCodeActivity open(boolean withEntries) {
        if (withEntries) {
            HistoryManager store = new HistoryManager(Robolectric.buildActivity(Activity.class).get());
            store.addHistoryItem(new Result("tel:555", null, null, BarcodeFormat.QR_CODE, 1000L), "1", "/a.png");
            store.addHistoryItem(new Result("12345670", null, null, BarcodeFormat.EAN_8, 3000L), "2", "/b.png");
            store.addHistoryItem(new Result("hello", null, null, BarcodeFormat.QR_CODE, 2000L), "2", null);
        }
        return Robolectric.buildActivity(HistoryCodeActivity.class).setup().get();
    }

    private static String text(RecyclerView list, int position, int id) {
        // Needs the row to be bound; findViewHolderForAdapterPosition returns null for a position
        // with no laid-out view, and the chained lookup would then throw.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static Menu menu(HistoryCodeActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void listsEntriesNewestFirstAndOpensOne() {
        HistoryCodeActivity activity = open(true);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hc_lvHistory);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 0 holds the entry with time 3000. Its EAN_8 format shows as type PRODUCT, and
        // its stored type "2" shows as Generate.
        assertEquals("EAN_8", text(list, 0, R.id.hd_txtCodeFormatValue));
        assertEquals("PRODUCT", text(list, 0, R.id.hd_txtCodeTypeValue));
        assertEquals("Generate", text(list, 0, R.id.hd_txtCodeActionValue));
        assertEquals("hello", text(list, 1, R.id.hd_txtCodeTextValue));
        // Stored type "1" shows as Scan, and the row text drops the tel: prefix, so "tel:555"
        // reads as "555".
        assertEquals("Scan", text(list, 2, R.id.hd_txtCodeActionValue));
        assertEquals("555", text(list, 2, R.id.hd_txtCodeTextValue));
        assertTrue(menu(activity).findItem(R.id.delete_history).isVisible());

        // Opening a row passes the full stored text "tel:555", its format, parsed type, original
        // time 1000 and image path to the display screen.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeDisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("QR_CODE", intent.getStringExtra("code_format"));
        assertEquals("TEL", intent.getStringExtra("type"));
        assertEquals(1000L, intent.getLongExtra("time", 0));
        assertEquals("tel:555", intent.getStringExtra("code_display_text"));
        assertEquals("/a.png", intent.getStringExtra("file_path"));
    }

    @Test
    public void swipingRemovesFromListAndStoreUntilEmpty() {
        HistoryCodeActivity activity = open(true);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.hc_lvHistory);
        SwipeCallback swipe = new SwipeCallback(activity, (HistoryAdapter) list.getAdapter());
        // Swiping position 0 removes the EAN-8 entry from both the adapter and the store, leaving
        // two; the not-found message stays hidden while any remain.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, new HistoryManager(activity).buildHistoryItems().size());
        assertEquals(View.GONE, activity.findViewById(R.id.hc_tvHistoryNotFound).getVisibility());

        idle();
        // After the first removal, position 1 is "tel:555", so removing it leaves only "hello".
        // END removes just as START did.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        assertEquals("hello", new HistoryManager(activity).buildHistoryItems().get(0).getResult().getText());
        idle();
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        // The last removal empties the store, shows the not-found message and hides the delete
        // item.
        assertTrue(new HistoryManager(activity).buildHistoryItems().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hc_tvHistoryNotFound).getVisibility());
        assertFalse(menu(activity).findItem(R.id.delete_history).isVisible());
    }

    @Test
    public void deleteMenuAsksThenClearsAll() {
        HistoryCodeActivity activity = open(true);
        menu(activity).performIdentifierAction(R.id.delete_history, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button dismisses without deleting, so all three entries remain.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, new HistoryManager(activity).buildHistoryItems().size());

        menu(activity).performIdentifierAction(R.id.delete_history, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new HistoryManager(activity).buildHistoryItems().isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.hc_lvHistory)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hc_tvHistoryNotFound).getVisibility());
        assertFalse(menu(activity).findItem(R.id.delete_history).isVisible());
    }

    @Test
    public void emptyHistoryShowsItsMessageAndNoDeleteItem() {
        HistoryCodeActivity activity = open(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hc_tvHistoryNotFound).getVisibility());
        assertFalse(menu(activity).findItem(R.id.delete_history).isVisible());
        // With no entries the swipe hint is not shown at all.
        assertEquals(View.GONE, activity.findViewById(R.id.hc_ivHistoryHint).getVisibility());
    }

    @Test
    public void hintShowsUntilTapped() {
        HistoryCodeActivity activity = open(true);
        View hint = activity.findViewById(R.id.hc_ivHistoryHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        assertEquals(View.GONE, hint.getVisibility());
        // A freshly built history screen starts with the hint hidden, so the tap is remembered
        // beyond the first instance.
        assertEquals(View.GONE, Robolectric.buildActivity(HistoryCodeActivity.class).setup().get()
                .findViewById(R.id.hc_ivHistoryHint).getVisibility());
    }
}
