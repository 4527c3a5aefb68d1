// The start against the stand-ins: starts StandInServer (the backend and S3 stand-ins, one port), points the app
// at it through its own settings, sets the signed-in user's values as the sign-in (not part of this program)
// would, and launches the app's start, HomeActivity, in Robolectric; then runs its Sync control and prints the
// screen and the message of the app's subscription dialog: the stand-in's accounts are unpaid, so the app's
// subscription check stops the sync. Tests start the stand-ins and point the app at them the same way.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.activities.HomeActivity;
import com.obdetro.maintainpadcontractor.utils.AppPrefrences;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartHome {
    public static StandInServer server;

    /**
     * Starts the stand-ins afresh (port: system property standin.port, else a free one), points the app's
     * Urlfile/url setting and the S3 handler at them, and signs in with the given token.
     */
    public static void start(String authToken) {
        if (server != null) server.stop();
        server = StandInServer.start(Integer.getInteger("standin.port", 0));
        System.setProperty("s3.port", String.valueOf(server.port()));
        RuntimeEnvironment.getApplication().getSharedPreferences("Urlfile", Context.MODE_PRIVATE).edit()
                .putString("url", "http://127.0.0.1:" + server.port()).commit();
        AppPrefrences.authToken = authToken;
        AppPrefrences.userId = "7";
        AppPrefrences.firstName = "Sam";
        AppPrefrences.lastName = "Admin";
        AppPrefrences.admin = "1";
        AppPrefrences.siteId = "1";
        AppPrefrences.accessKey = "stand-in-access-key";
        AppPrefrences.secretKey = "stand-in-secret-key";
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void launch() {
        start("token-sam");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView out = home.findViewById(R.id.txtKeysOut), history = home.findViewById(R.id.txtKeyHistory);
        waitFor(() -> out.getText().length() > 0 && history.getText().length() > 0);
        System.out.println("HomeActivity: " + out.getText() + " | " + history.getText() + "; tapping Sync");
        home.findViewById(R.id.btnSync).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        System.out.println("HomeActivity's subscription dialog: " + message.getText());
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartHome.class).wasSuccessful() ? 0 : 1);
    }
}
