package com.fenvero.edgemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenvero.edgemanagement.fragment.DeviceAgreementFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pages of MainActivity (jobs 1-9), with the real service behind them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void firstLaunchShowsAgreementWithNavigationHidden() throws Exception {
		AppHost host = new AppHost();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.run(100);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_container) instanceof DeviceAgreementFragment);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_status).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_middle_right).getVisibility());
	}
}
