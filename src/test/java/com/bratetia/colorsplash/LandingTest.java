package com.bratetia.colorsplash;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    @Test
    public void probe() {
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ViewPager2 pager = a.findViewById(R.id.viewPager);
        RecyclerView rv = (RecyclerView) pager.getChildAt(0);
        System.out.println("PROBE pages " + rv.getChildCount() + " w=" + pager.getWidth());
        PackageManager pm = a.getPackageManager();
        ComponentName c = new ComponentName("com.solutioncat.docscanner", "com.solutioncat.docscanner.Main");
        shadowOf(pm).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        try { shadowOf(pm).addIntentFilterForActivity(c, f); } catch (Exception e) { throw new RuntimeException(e); }
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        System.out.println("PROBE started " + shadowOf(a).getNextStartedActivity() + " toast " + ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.drawerButton).performClick();
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("PROBE open " + d.isDrawerOpen(GravityCompat.START) + " nav w " + a.findViewById(R.id.navigationView).getLayoutParams().width);
        a.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("PROBE open after back " + d.isDrawerOpen(GravityCompat.START) + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
