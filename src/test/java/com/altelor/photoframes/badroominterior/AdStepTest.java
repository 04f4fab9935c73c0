/*
 * Robolectric tests for the interstitial step shared by PhotoEditorActivity and
 * NameEditorActivity, run once per editor. Each run names that editor's navigation and show
 * methods, since the names differ between the two editors. The tests call those methods and the
 * load methods by reflection. They then read Global's adNetwork (1 AdMob, 2 Facebook, 3 StartApp),
 * Global.packageVerified and the activities the shadow saw started, swapping Global.adSettings to
 * turn networks off.
 */
package com.altelor.photoframes.badroominterior;

import static com.altelor.photoframes.badroominterior.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The interstitial step of both editors: network rotation and the held navigation. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AdStepTest {
    /**
     * Set for each run from one row of editors(): the editor class and the names of its launch and
     * show methods.
     */
    private final Class<? extends Activity> editorClass;
    private final String launch, show;

    public AdStepTest(Class<? extends Activity> editorClass, String launch, String show) {
        this.editorClass = editorClass;
        this.launch = launch;
        this.show = show;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> editors() {
        return Arrays.asList(new Object[]{PhotoEditorActivity.class, "launchIntent", "showInterstitial"},
                new Object[]{NameEditorActivity.class, "startNextActivity", "showInterstitialAd"});
    }

    @Before
    public void setUp() {
        // Every test starts from fresh Global state with storage granted; the permission test
        // denies storage again itself.
        TestSupport.freshStart();
        TestSupport.grantStorage();
    }

    /** The loaded settings with the switches of the given networks (1, 2, 3) turned off. */
    static AdSettings without(final int... networks) {
        // Boxed to Integer, because Arrays.asList on an int[] gives a one-element list holding the
        // array, and contains(1) would then be false.
        final List<Integer> off = Arrays.asList(Arrays.stream(networks).boxed().toArray(Integer[]::new));
        // The interstitial switches still come from the resources and only the three network
        // switches are overridden, so without() with no arguments turns all three networks on.
        return new AdSettings(TestSupport.app().getResources()) {
            @Override public boolean isAdmobEnabled() { return !off.contains(1); }
            @Override public boolean isFacebookEnabled() { return !off.contains(2); }
            @Override public boolean isStartAppEnabled() { return !off.contains(3); }
        };
    }

    /**
     * Looked up with getMethod, so the named method must be public and take no arguments.
     */
    void call(Activity editor, String method) throws Exception {
        editor.getClass().getMethod(method).invoke(editor);
        idle();
    }

    void launch(Activity editor, Intent intent, int requestCode, boolean finish) throws Exception {
        editor.getClass().getMethod(launch, Intent.class, int.class, boolean.class).invoke(editor, intent, requestCode, finish);
    }

    int networkAfter(Activity editor, String method, int from) throws Exception {
        Global.getInstance().adNetwork = from;
        call(editor, method);
        return Global.getInstance().adNetwork;
    }

    static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when online, or no active network at all when offline.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void showMovesToTheNextEnabledNetwork() throws Exception {
        Activity editor = EditorsTest.open(editorClass);
        // With everything on, the rotation is 1→2→3→1. With Facebook off, 1 goes to 3; with
        // StartApp off, 2 wraps to 1; with both off, 1 stays 1.
        assertEquals(2, networkAfter(editor, show, 1));
        assertEquals(3, networkAfter(editor, show, 2));
        assertEquals(1, networkAfter(editor, show, 3));
        Global.adSettings = without(2);
        assertEquals(3, networkAfter(editor, show, 1));
        Global.adSettings = without(3);
        assertEquals(1, networkAfter(editor, show, 2));
        Global.adSettings = without(2, 3);
        assertEquals(1, networkAfter(editor, show, 1));
    }

    @Test
    public void failedLoadsMoveToTheNextEnabledNetwork() throws Exception {
        Activity editor = EditorsTest.open(editorClass);
        // Offline, so every load fails. With all networks on, an AdMob failure gives 2 and a
        // Facebook failure gives 1. With the following network off, the failure moves to 3.
        online(false);
        assertEquals(2, networkAfter(editor, "loadAdMobInterstitial", 1));
        assertEquals(1, networkAfter(editor, "loadFacebookInterstitial", 2));
        Global.adSettings = without(2);
        assertEquals(3, networkAfter(editor, "loadAdMobInterstitial", 1));
        Global.adSettings = without(1);
        assertEquals(3, networkAfter(editor, "loadFacebookInterstitial", 2));

        // StartApp reports its failure later: back online by then, the next network's ad loads
        Global.adSettings = without();
        Global.getInstance().adNetwork = 3;
        editor.getClass().getMethod("loadStartAppAd").invoke(editor);
        online(true);
        idle();
        // Expected: 2 with every network on, and 1 once Facebook is off.
        assertEquals(2, Global.getInstance().adNetwork);
        Global.adSettings = without(2);
        online(false);
        Global.getInstance().adNetwork = 3;
        editor.getClass().getMethod("loadStartAppAd").invoke(editor);
        online(true);
        idle();
        assertEquals(1, Global.getInstance().adNetwork);
    }

    @Test
    public void anAdNotLoadedByShowTimeLetsNavigationGoOn() throws Exception {
        // An empty unit list leaves no ad to load, so the test waits until the editor finishes and
        // then checks that the held intent was started.
        Global.adUnits = new Global.AdUnitList();
        Activity editor = EditorsTest.open(editorClass);
        Intent next = new Intent(editor, ShareImageActivity.class);
        launch(editor, next, 0, true);
        TestSupport.waitFor(editor::isFinishing);
        assertEquals(next, shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void withEveryNetworkOffNavigationGoesOnAtOnce() throws Exception {
        Global.adSettings = new AdSettings();
        Activity editor = EditorsTest.open(editorClass);
        ShadowActivity shadow = shadowOf(editor);
        Intent next = new Intent(editor, ShareImageActivity.class);

        // With every network off, request code 5 goes through startActivityForResult and sets
        // packageVerified, and code 0 goes through startActivity. The finish flag alone decides
        // whether the editor finishes.
        launch(editor, next, 5, false);
        assertEquals(5, shadow.getNextStartedActivityForResult().requestCode);
        assertTrue(Global.packageVerified);
        launch(editor, next, 0, false);
        assertEquals(next, shadow.getNextStartedActivity());
        assertFalse(editor.isFinishing());
        launch(editor, next, 0, true);
        assertEquals(next, shadow.getNextStartedActivity());
        assertTrue(editor.isFinishing());

        Activity other = EditorsTest.open(editorClass);
        // Clears what opening the editor started, so the check below sees only the launch with a
        // null intent, which finishes without starting anything.
        shadowOf(other).clearNextStartedActivities();
        launch(other, null, 0, true);
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void withoutStoragePermissionNavigationSkipsTheAds() throws Exception {
        // With storage denied, the intent still starts at once, but packageVerified stays false
        // and adNetwork stays 1.
        shadowOf(TestSupport.app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity editor = EditorsTest.open(editorClass);
        Intent next = new Intent(editor, ShareImageActivity.class);
        launch(editor, next, 0, false);
        assertEquals(next, shadowOf(editor).getNextStartedActivity());
        assertFalse(Global.packageVerified);
        assertEquals(1, Global.getInstance().adNetwork);
    }
}
