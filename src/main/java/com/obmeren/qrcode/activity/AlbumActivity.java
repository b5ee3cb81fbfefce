/*
 * Shows the device's image albums as swipeable tabs, with one AlbumFragment page per album listing
 * that album's images. A toolbar action opens an image picker through the Crop library, and the
 * picked image's resolved file path goes back to the calling activity as the result data.
 * AlbumLoader fills the title list and the album map together. The pager adapter reads the title
 * list for page order and count, then looks each title up in the map, so the two must stay in
 * step.
 */
package com.obmeren.qrcode.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.obmeren.qrcode.R;
import com.astuetz.PagerSlidingTabStrip;
import com.obmeren.qrcode.fragment.AlbumFragment;
import com.obmeren.qrcode.model.AlbumEntry;
import com.obmeren.qrcode.util.AlbumLoader;
import com.obmeren.qrcode.util.BarcodeStorage;
import com.obmeren.qrcode.util.ShareHelper;
import com.obmeren.qrcode.util.StringUtils;
import com.soundcloud.android.crop.Crop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumActivity extends android.support.v7.app.AppCompatActivity {

	/**
	 * Request code for the picker launched from the toolbar; onActivityResult acts only on results
	 * that carry it.
	 */
	private static final int REQUEST_PICK_IMAGE = 9162;

	/**
	 * Keyed by the strings in albumTitles; the adapter expects every title to have an entry here.
	 */
	private Map< String, AlbumEntry > albums;
	/**
	 * Page order: page n shows the album whose title is albumTitles.get(n).
	 */
	private List< String > albumTitles = new ArrayList< String >();
	PagerSlidingTabStrip indicator;
	ViewPager pager;
	private static final String className = AlbumActivity.class
			.getName();

	private void initViews() {
		indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		Toolbar toolbar = (Toolbar) findViewById(R.id.title_layout);
		toolbar.setTitle("My Gallery");// given toolbar title
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setNavigationIcon(R.drawable.back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.inflateMenu(R.menu.album_menu); // add new menu
		MenuItem cropButton = toolbar.getMenu().findItem(
				R.id.album_gallery);
		// add menu item clicked listener
		cropButton
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The picker's answer comes back through onActivityResult under
						// REQUEST_PICK_IMAGE.
						Crop.pickImage(AlbumActivity.this,
								REQUEST_PICK_IMAGE);
						return true;
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		// Any other request code, or a cancelled pick, is ignored and this screen stays open.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode ==
				RESULT_OK) {
			Intent resultintent = new Intent();
			// The picked content URI is turned into a file path by ShareHelper and parsed back
			// into a Uri, so the caller reads a path string from the result data.
			resultintent.setData(Uri.parse(ShareHelper.
					getRealPathFromUri(data.getData
					(), this)));
			setResult(RESULT_OK, resultintent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		initViews();

		// Runs before the adapter is attached, because getCount and getItem read albumTitles and
		// albums.
		albums = AlbumLoader.loadAlbums(AlbumActivity.this, albumTitles, 0L);
		AlbumPagerAdapter adapter = new AlbumPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pages use a state adapter, so pages scrolled off screen may be destroyed and later rebuilt
	 * through getItem.
	 */
	class AlbumPagerAdapter extends FragmentStatePagerAdapter {
		public AlbumPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return AlbumFragment.newInstance(albums.get(
					albumTitles.get(position)).getImages());
		}

		@Override
		public int getCount() {
			return AlbumActivity.this.albumTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			AlbumEntry album = albums
					.get(albumTitles.get(position % albumTitles.size()));
			// The camera directory, matched case-insensitively, gets the fixed title "Film Album".
			// Other names longer than 13 characters are cut to 11 characters plus "...", so
			// "Summer Holiday" (14) becomes "Summer Holi...", while a 13-character name is shown
			// in full.
			return StringUtils.equalsIgnoreCaseNullSafe(BarcodeStorage.getInstance().getCameraDir(), album.getPath()) ? "Film Album"
					: album.getName().length() > 13 ? album.getName().substring(0, 11) + "..." : album
					.getName();
		}
	}
}
