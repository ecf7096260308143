/*
 * Supplies the cast screen's ViewPager2 with three pages, built once in the constructor in this
 * order: search, scan, code.
 */
package app.search;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.solnero.app.ui.fragment.CastFragment;

import java.util.ArrayList;

public final class CastPagerAdapter extends FragmentStateAdapter {
    public final ArrayList pages;

    public CastPagerAdapter(CastFragment fragment) {
        super(fragment);
        pages = new ArrayList();
        pages.add(new SearchFragment());
        pages.add(new ScanFragment());
        pages.add(new CodeFragment());
    }

    public final Fragment createFragment(int position) {
        // Returns the stored instance for the position; a position outside 0 to 2 makes
        // ArrayList.get throw IndexOutOfBoundsException.
        return (Fragment) pages.get(position);
    }

    public final int getItemCount() {
        return pages.size();
    }
}
