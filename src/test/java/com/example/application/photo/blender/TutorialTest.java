package com.example.application.photo.blender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends AppTestBase {

    private static TutorialActivity open() {
        TutorialActivity screen = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        idle(); // interstitials load
        return screen;
    }

    // Four pages, and the indicator follows the pager
    @Test
    public void fourPagesAndIndicatorFollows() {
        TutorialActivity screen = open();
        ViewPager pager = screen.findViewById(R.id.tut_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false); // no smooth scroll: Robolectric draws no frames to finish one
        assertEquals(2, (int) ReflectionHelpers.getField(screen.findViewById(R.id.tut_indicator), "mCurrentPage"));
    }

    // Close goes through showAd(Back): the 1st request closes at once, the 2nd shows the ad and closes after it
    @Test
    public void closeShowsBackAdOnSecondRequest() {
        TutorialActivity first = open();
        first.findViewById(R.id.close).performClick();
        assertTrue(first.isFinishing());

        TutorialActivity second = open();
        second.findViewById(R.id.close).performClick();
        assertFalse(second.isFinishing());
        idle();
        assertTrue(second.isFinishing());
    }

    // System back closes without an ad request, so a later close is still the 1st request
    @Test
    public void backClosesWithoutAdRequest() {
        TutorialActivity first = open();
        first.onBackPressed();
        assertTrue(first.isFinishing());

        TutorialActivity second = open();
        second.findViewById(R.id.close).performClick();
        assertTrue(second.isFinishing());
    }
}
