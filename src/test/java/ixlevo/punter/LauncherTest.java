package ixlevo.punter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LauncherTest extends AppTest {

    @Test
    public void launcherStartsWithLoginDialogWhenNoTokenIsStored() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("ixlevo.punter");
        assertNotNull(ICA.getInstance().getPackageManager().resolveActivity(launch, 0));
        Robolectric.buildActivity(ICActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.login_btn));
    }
}
