/*
 * Robolectric tests of app start-up and home navigation. One checks that starting runs the
 * manifest's application class, which is also CastApp's app context, and that a six-digit cast
 * code is stored in the settings file. The other checks the three bottom tabs, the three Cast
 * pages and tab switching. It also checks that Back sends the user home without finishing the
 * activity.
 */
package com.solnero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.search.CodeFragment;
import app.search.ScanFragment;
import app.search.SearchFragment;

import com.bluberry.screengo.R;
import com.fenvinia.CastApp;
import com.fenvinia.settings.Setting;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solnero.app.ui.fragment.CastFragment;
import com.solnero.app.ui.fragment.FileFragment;
import com.solnero.app.ui.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import stubs.host.AndroidHost;
import stubs.host.Start;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsTheManifestsApplicationAndItsSettings() {
        MainActivity activity = (MainActivity) AndroidHost.start();

        assertSame(RuntimeEnvironment.getApplication(), App.instance);
        assertSame(App.instance, CastApp.getAppContext());
        // The cast code is made once and kept in the settings file.
        String code = Setting.getInstance().getCastCode();
        assertTrue(code.matches("\\d{6}"));
        // The settings live in the private preferences file blu_mirror_setting under the key
        // cast_code; the null default makes the assertion fail if the code was never written.
        assertEquals(code, activity.getSharedPreferences("blu_mirror_setting", Context.MODE_PRIVATE)
                .getString("cast_code", null));
    }

    @Test
    public void homeScreenShowsThreeTabsAndTheCastPages() {
        MainActivity activity = (MainActivity) AndroidHost.start();
        // Start.texts gathers the texts under the decor view, so tab labels and page titles are
        // checked together.
        List<String> texts = Start.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Cast", "Files", "Mine", "Search", "Scan", "Code")));

        CastFragment cast = (CastFragment) shown(activity);
        ViewPager2 pager = cast.getView().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // Only the Search page exists at first; the other two are created as the pager reaches
        // them, once runPending lets that work run.
        assertTrue(cast.getChildFragmentManager().getFragments().get(0) instanceof SearchFragment);
        pager.setCurrentItem(1, false);
        AndroidHost.runPending();
        pager.setCurrentItem(2, false);
        AndroidHost.runPending();
        List<Fragment> pages = cast.getChildFragmentManager().getFragments();
        assertTrue(pages.stream().anyMatch(f -> f instanceof ScanFragment));
        assertTrue(pages.stream().anyMatch(f -> f instanceof CodeFragment));

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // A long click is taken and does nothing.
        assertTrue(activity.findViewById(R.id.nav_mine).performLongClick());
        // Each selection changes the nav host's primary fragment, which is checked only after
        // pending work has run.
        nav.setSelectedItemId(R.id.nav_file_cast);
        AndroidHost.runPending();
        assertTrue(shown(activity) instanceof FileFragment);
        nav.setSelectedItemId(R.id.nav_mine);
        AndroidHost.runPending();
        assertTrue(shown(activity) instanceof MyFragment);
        nav.setSelectedItemId(R.id.nav_screen_cast);
        AndroidHost.runPending();
        assertTrue(shown(activity) instanceof CastFragment);

        // Back goes to the home screen and leaves the app running.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    /**
     * The nav host's primary navigation fragment is the current destination of the selected tab.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
