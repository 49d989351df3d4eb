/*
 * Checks what choosing buy does in the test environment. The dialog reports that billing is not
 * available, and closing it with the negative button leaves the ad banner as the last child of the
 * list holder.
 */
package de.alvotor.locationsaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Without a store the buy dialog says billing is not available and the banner stays. */
public class BuyTest extends AppTestBase {

    @Test
    public void saysBillingIsNotAvailableAndKeepsTheBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets startup work posted to the main looper run before the menu item is used.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.buy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.billing_not_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs what the negative button posted before the layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup holder = activity.findViewById(R.id.listholder);
        assertTrue(holder.getChildAt(holder.getChildCount() - 1) instanceof AdView);
    }
}
