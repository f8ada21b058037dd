/*
 * Hosts the main screen, where a bottom radio group picks one of four sections. Each pick replaces
 * the content container with a fresh fragment for that section, and the artist section loads on
 * launch. The screen also starts an update check when it is created and reports resume and pause
 * to the analytics agent. The back key sends the task to the background instead of finishing the
 * activity.
 */
package com.zalrinex.firstart.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.fragment.ArtistFragment;
import com.zalrinex.firstart.fragment.AuctionFragment;
import com.zalrinex.firstart.fragment.ExhibitionFragment;
import com.zalrinex.firstart.fragment.GalleryFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity {
	
	private RadioGroup rgBottomType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		
		initWidget();
		//初始化加载艺术家页
		loadArtistFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initWidget() {
		rgBottomType = (RadioGroup) this.findViewById(R.id.rg_type);
		rgBottomType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Runs only when the checked button changes, so tapping the section already
				// selected loads nothing new.
				switch (checkedId) {
				case R.id.rb_artist:
					loadArtistFragment();
					break;
				case R.id.rb_auction:
					loadAuctionFragment();
					break;
				case R.id.rb_exhibition:
					loadExhibitionFragment();
					break;
				case R.id.rb_gallery:
					loadGalleryFragment();
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * 加载艺术家页
	 */
	private void loadArtistFragment() {
		// A new fragment is built on every load, so the earlier section's state is dropped; the
		// four load methods differ only in the fragment class.
		Fragment frgmnt = new ArtistFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager
				.beginTransaction();
		fragTransaction.replace(R.id.fl_container, frgmnt);
		// Each switch is pushed onto the back stack, but onKeyDown consumes the back key, so that
		// key does not pop these entries.
		fragTransaction.addToBackStack(null);
		fragTransaction.commit();
	}
	
	/**
	 * 加载展览页
	 */
	private void loadExhibitionFragment() {
		Fragment frgmnt = new ExhibitionFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager
				.beginTransaction();
		fragTransaction.replace(R.id.fl_container, frgmnt);
		fragTransaction.addToBackStack(null);
		fragTransaction.commit();
	}
	
	/**
	 * 加载画廊页
	 */
	private void loadGalleryFragment() {
		Fragment frgmnt = new GalleryFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager
				.beginTransaction();
		fragTransaction.replace(R.id.fl_container, frgmnt);
		fragTransaction.addToBackStack(null);
		fragTransaction.commit();
	}
	
	/**
	 * 加载拍卖页
	 */
	private void loadAuctionFragment() {
		Fragment frgmnt = new AuctionFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager
				.beginTransaction();
		fragTransaction.replace(R.id.fl_container, frgmnt);
		fragTransaction.addToBackStack(null);
		fragTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true without calling super moves the whole task behind other apps, so the
			// activity and its fragments stay alive instead of finishing or popping the stack.
			moveTaskToBack(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
