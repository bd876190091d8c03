/*
 * Shows a list of fixed MyCard prices, each labelled with the host app's "dollar" string, under a
 * title and left icon taken from the intent. Resources are looked up by name through MResource,
 * and the user id, product and facextra extras are passed on to SecondPageAdapter, which builds
 * the rows.
 */
package com.telvinex.inappbilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The price list: one button per MyCard price, in the order of SecondPageAdapter's labels.
 */
public class MainActivity extends Activity {
	/**
	 * Static, so they hold the last values set by onCreate.
	 */
	static String title;
	static int resid;
	/**
	 * The list's rows follow this order, one per price.
	 */
	private static final int[] PRICES = {50, 150, 300, 350, 400, 450, 500, 1000, 1150, 1500, 2000};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(MResource.getIdByName(this, "layout", "second_page"));
		Intent intent = getIntent();
		// With no "title" extra the window is titled "Billing".
		title = intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "Billing";
		// With no "resid" extra the left icon is the platform's star drawable.
		resid = intent.getIntExtra("resid", android.R.drawable.btn_star);
		setTitle(title);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, resid);

		String dollar = getString(MResource.getIdByName(this, "string", "dollar"));
		ArrayList<String> prices = new ArrayList<String>();
		for (int price : PRICES) {
			// Each label is the number followed by the "dollar" string, for example 50 then that
			// string.
			prices.add(price + dollar);
		}
		ListView lv = (ListView) findViewById(MResource.getIdByName(this, "id", "lv"));
		// The adapter receives the extras as an array in the order user id, product, facextra.
		lv.setAdapter(new SecondPageAdapter(this, prices, new String[] {intent.getStringExtra("userid"), intent.getStringExtra("product"), intent.getStringExtra("facextra")}));
	}
}
