/*
 * Hosts the three-tab home screen (projector, contents, settings) in a ViewPager, with a title bar
 * and a TitleIndicator that follows scrolling and page selection. onCreate starts the
 * RemotePlayManager engine and holds a partial wake lock. onDestroy releases the lock, stops
 * rendering and the engine, and clears PushProcess. Tabs are TabInfo records in mTabs; MyAdapter
 * shares that list by reference, builds each fragment by reflection and caches it on its TabInfo.
 * Profile-edit and QR-scan results become nShowMode, which reaches the projector fragment on the
 * next onResume and is then reset; a QR result is also passed on at once.
 */
package com.arcsoft.hitachi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.activity.common.PushProcess;
import com.arcsoft.hitachi.activity.content.view.TitleActionBar;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.nfc.NfcManager;
import com.arcsoft.hitachi.fragment.HomeFileFragment;
import com.arcsoft.hitachi.fragment.ProjectorFragment;
import com.arcsoft.hitachi.fragment.SetupFragment;
import com.arcsoft.hitachi.indicator.TitleIndicator;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;
import com.google.zxing.client.android.tunnel.QRCodeInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener{
	/**
	 * Intent extra holding the starting tab position; initViews falls back to 0 when it is absent.
	 */
	public static final String EXTRA_TAB = "tab";
	protected TitleIndicator mIndicator;
	protected ViewPager mPager;

	/**
	 * Partial wake lock that keeps the CPU running for as long as this activity lives. It is
	 * acquired in onCreate and released in onDestroy.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	/**
	 * mCurrentTab follows onPageSelected. mLastTab is copied from it each time the pager settles
	 * to idle, and is -1 until initViews runs.
	 */
	protected int mCurrentTab = 0;
	protected int mLastTab = -1;

	/**
	 * SHOW_NORMAL means nothing pending. SHOW_DISCOVER or SHOW_PROFILE is set in onActivityResult
	 * and used once in onResume; SHOW_PROFILE selects the saved-profile path.
	 */
	private int nShowMode = ConfigInit.SHOW_NORMAL;

	public static final String EXTRA_QUIT = "extra.quit";

	protected List<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected MyAdapter myAdapter = null;

	/**
	 * Request code matched in onActivityResult to read the "qr_info" and "wifi_change" extras.
	 */
	public static final int REQUEST_QRCODE = 256;
	private TitleActionBar mTitleActionBar;

	public TitleIndicator getIndicator() {
		return mIndicator;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);

		// Paired with stopEngine in onDestroy.
		RemotePlayManager.getInstance().startEngine();

		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"My Lock");
		// Acquire failures are only logged, so the activity still starts without the lock.
		try {
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setupTitle();
		// Tab ids 0, 1 and 2 equal their list positions, so navigate(0) and getItem(0) both reach
		// the projector tab.
		mTabs.add(new TabInfo(0, getString(R.string.tab_projector), 0,
				R.drawable.home_tab_projector, ProjectorFragment.class));
		mTabs.add(new TabInfo(1, getString(R.string.tab_contents), 0,
				R.drawable.home_tab_contents, HomeFileFragment.class));
		mTabs.add(new TabInfo(2, getString(R.string.tab_settings), 0,
				R.drawable.home_tab_settings, SetupFragment.class));
		// Must run after the tabs are added, because the adapter count and the offscreen limit are
		// both taken from mTabs.
		initViews();
		// Placed after initViews because mPager is only assigned there.
		mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
		mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);
	}

	/**
	 * Builds a TitleActionBar and adds its view to title_container at full width. The draw button
	 * is gone, the push button hidden, the QR button shown, and the back indicator hidden.
	 */
	private void setupTitle() {
		ViewGroup titleContainer = (ViewGroup) this
				.findViewById(R.id.title_container);
		mTitleActionBar = new TitleActionBar(this);
		mTitleActionBar.setDrawButtonGone();
		mTitleActionBar.setPushButtonVisible(false);
		mTitleActionBar.setBtnVisibility(R.id.title_qrcode, View.VISIBLE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleContainer.addView(mTitleActionBar.getView(), params);
		
		mTitleActionBar.setTitleName(getString(R.string.home_title));
		mTitleActionBar.getView().findViewById(R.id.title_back_indicator).setVisibility(View.GONE);
	}

	private void initViews() {
		mCurrentTab = 0;

		// An EXTRA_TAB of 2 opens the settings tab; with no intent or no extra the projector tab
		// at 0 is kept.
		Intent intent = getIntent();
		if (intent != null)
			mCurrentTab = intent.getIntExtra(EXTRA_TAB, mCurrentTab);
			
		FragmentManager fm = getSupportFragmentManager();
		myAdapter = new MyAdapter(this, fm, mTabs);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(myAdapter);
		mPager.setOnPageChangeListener(this);
		// An offscreen limit equal to the tab count (3) keeps every page alive, so no tab fragment
		// is torn down while swiping.
		mPager.setOffscreenPageLimit(mTabs.size());

		mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
		// The indicator is initialised with the same tab as the pager, so the two start in step
		// even if setCurrentItem fires no page-change callback.
		mIndicator.init(mCurrentTab, mTabs, mPager);

		mPager.setCurrentItem(mCurrentTab);
		
		mLastTab = mCurrentTab;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Puts a fixed entry into the saved state before the superclass writes its own, so the
		// bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Appends to the list the adapter shares. Because getItemPosition returns POSITION_NONE,
	 * notifyDataSetChanged makes the pager rebuild every page. This needs myAdapter, which exists
	 * only after initViews.
	 */
	public void addTabInfo(TabInfo maintab) {
		mTabs.add(maintab);
		myAdapter.notifyDataSetChanged();
	}

	public void addTabInfos(ArrayList<TabInfo> tabs) {
		mTabs.addAll(tabs);
		myAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NfcManager.getInstance().enableForegroundDispatch(this);
		// A mode recorded by onActivityResult is applied once here. It is reset to SHOW_NORMAL
		// whether or not the current tab holds a ProjectorFragment, and transactFragments gets
		// true only for SHOW_PROFILE.
		if(nShowMode != ConfigInit.SHOW_NORMAL)
		{
		    // getItem returns the fragment already cached on the TabInfo when there is one.
		    Fragment fragment = myAdapter.getItem(mCurrentTab);
		    if(fragment instanceof ProjectorFragment){
		    	((ProjectorFragment)fragment).transactFragments(nShowMode == ConfigInit.SHOW_PROFILE);
		    } 
		    nShowMode = ConfigInit.SHOW_NORMAL;
		}

	}

	@Override
	protected void onDestroy() {
		// Release failures are only logged so the rest of the teardown still runs.
		try {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Exit by clicking Exit button of Setting Page, then stop to render
		// Otherwise, still running without releasing memory
		if (RemotePlayManager.getInstance().isRemotePlayEnabled()) {
			RemotePlayManager.getInstance().stopToRender(true);
			RemotePlayManager.getInstance().setRemotePlayEnabled(false);
		}
		RemotePlayManager.getInstance().stopEngine();

		PushProcess.getInstance().clear();

		// The list is cleared before the adapter is notified. The adapter still holds the same
		// list object after mTabs is nulled, so getCount returns 0 and the pager drops its pages
		// before the adapter is detached.
		mTabs.clear();
		mTabs = null;
		myAdapter.notifyDataSetChanged();
		myAdapter = null;
		mPager.setAdapter(null);
		mPager = null;
		mIndicator = null;
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with enableForegroundDispatch in onResume.
		NfcManager.getInstance().disableForegroundDispatch(this);

	}
	

	@Override
	public void onPageScrollStateChanged(int state) {
		// mLastTab only catches up with mCurrentTab once a swipe or programmatic scroll has fully
		// settled.
		if (state == ViewPager.SCROLL_STATE_IDLE) {

			mLastTab = mCurrentTab;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		TitleIndicator indicator = mIndicator;

		// Turns page index plus pixel offset into an absolute scroll x. Width 1080, margin 20,
		// page 1 and offset 300 give (1080+20)*1+300 = 1400.
		indicator.onScrolled((mPager.getWidth() + mPager.getPageMargin())
				* arg0 + arg2);
	}

	@Override
	public void onPageSelected(int arg0) {
		// The indicator is switched before mCurrentTab is updated to the new position.
		mIndicator.onSwitched(arg0);

		mCurrentTab = arg0;

	}

	/**
	 * @param fragmentId
	 * @return the tab with the given id, or null
	 */
	protected TabInfo getFragmentById(int fragmentId) {

		// Linear search by tab id. It returns null when no tab matches, or when mTabs has been
		// nulled by onDestroy.
		if (mTabs != null) {

			int size = mTabs.size();

			for (int i = 0; i < size; i++) {

				TabInfo tab = mTabs.get(i);
				if (tab.getId() == fragmentId) {
					return tab;
				}
			}

			return null;
		}

		return null;
	}

	/**
	 * switch to fragment with fragmentId
	 * 
	 * @param fragmentId
	 */
	public void navigate(int fragmentId) {

		// Scans every tab and selects the position of a tab whose id matches; if ids repeat, the
		// last match wins. With ids equal to positions, navigate(1) selects page 1.
		int size = mTabs.size();

		for (int i = 0; i < size; i++) {

			if (mTabs.get(i).getId() == fragmentId) {
				mPager.setCurrentItem(i);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A result of REQUEST_PROFILE_EDIT only records the mode; onResume applies it to the projector fragment.
		if (requestCode == ProfileActivity.REQUEST_PROFILE_EDIT) {
            // RESULT_OK asks onResume for the saved-profile path; any other result leaves nothing
            // pending.
            if (resultCode == RESULT_OK) {
            	nShowMode = ConfigInit.SHOW_PROFILE;
            }else{
            	nShowMode = ConfigInit.SHOW_NORMAL;
            }
		}else if (requestCode == REQUEST_QRCODE){
			// With no result intent it returns before super.onActivityResult is reached.
			if(data == null)
				return;
			Bundle bundle = data.getExtras(); 
			if(bundle != null){
				QRCodeInfo info = (QRCodeInfo) bundle.getSerializable("qr_info");
				boolean bWifiChange = bundle.getBoolean("wifi_change");		
				if (info != null) {
					// Switches to the projector tab first, then pauses this thread for 300 ms
					// before using the fragment.
					if(mCurrentTab != 0){
						navigate(0);				
						SystemClock.sleep(300);
					}
					
					// SHOW_PROFILE when a profile for this name and IP already exists,
					// SHOW_DISCOVER otherwise. The same value is passed to the fragment and
					// applied again in onResume.
					nShowMode = ProfileManager.getInstance().hasProfile(info.name, info.ip) ? ConfigInit.SHOW_PROFILE
							: ConfigInit.SHOW_DISCOVER;
					
					// Position 0 is the projector tab. It receives the mode, IP, name and
					// Wi-Fi-change flag directly, and nShowMode stays set for onResume.
					Fragment fragment = myAdapter.getItem(0);
					if(fragment instanceof ProjectorFragment){
						((ProjectorFragment)fragment).connectDmrForQRCode(nShowMode, info.ip, info.name, bWifiChange);
					}
				}
			}
		}

		// FragmentActivity also forwards results to fragments that started the request.
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	/**
	 * Describes one tab: id, name, icon and background resource ids, and the fragment class plus
	 * the fragment made from it. Only id, name, background, icon and notifyChange are written to a
	 * Parcel, in that order. fragment, fragmentClass and hasTips are not parcelled, so a TabInfo
	 * read back from a Parcel cannot create a fragment.
	 */
	public static class TabInfo implements android.os.Parcelable {
		// tab name
		private String name = null;
		// resource id of tab icon
		private int icon;
		// resource id of tab background
		private int background;

		private int id;

		/**
		 * Stays true unless the four-argument constructor with hasTips is used.
		 */
		public boolean hasTips = true;

		public Fragment fragment = null;

		public boolean notifyChange = false;
		
		public Class fragmentClass = null;

		/**
		 * @param id
		 * @param name
		 * @param background
		 * @param icon
		 * @param fragmentClass
		 */
		public TabInfo(int id, String name, int background, int icon,
				Class fragmentClass) {

			this.name = name;
			this.id = id;
			this.background = background;
			this.icon = icon;
			this.fragmentClass = fragmentClass;
		}

		/**
		 * @param in
		 */
		public TabInfo(Parcel in) {
			
			// Read order must match writeToParcel exactly: id, name, background, icon, then
			// notifyChange as 1 or 0.
			id = in.readInt();
			name = in.readString();
			background = in.readInt();
			icon = in.readInt();
			notifyChange = in.readInt() == 1 ? true : false;
		}

		/**
		 * @param id
		 * @param name
		 * @param fragmentClass
		 */
		public TabInfo(int id, String name, Class fragmentClass) {
			// Background and icon default to 0.
			this(id, name, 0, 0, fragmentClass);
		}

		/**
		 * @param id
		 * @param name
		 * @param hasTips
		 * @param fragmentClass
		 */
		public TabInfo(int id, String name, boolean hasTips, Class fragmentClass) {
			this(id, name, 0, 0, fragmentClass);
			this.hasTips = hasTips;
		}

		/**
		 * get fragment id
		 * 
		 * @return
		 */
		public int getId() {
			return id;
		}

		/**
		 * set fragment id
		 * 
		 * @param id
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * get tab name
		 * 
		 * @return
		 */
		public String getName() {
			return name;
		}

		/**
		 * set tab name
		 * 
		 * @param name
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * set tab background
		 * 
		 * @param background
		 */
		public void setBackground(int background) {
			this.background = background;
		}

		/**
		 * get tab background
		 * 
		 * @return
		 */
		public int getBackground() {
			return background;
		}

		/**
		 * set tab icon
		 * 
		 * @param icon
		 */
		public void setIcon(int icon) {
			this.icon = icon;
		}

		/**
		 * get tab icon
		 * 
		 * @return
		 */
		public int getIcon() {
			return icon;
		}

		/**
		 * Lazily builds fragmentClass through its public no-argument constructor and caches the
		 * result. On any reflection failure it logs and returns null, and the next call tries
		 * again. instantiateItem may later replace the cached instance with the one the pager
		 * actually shows.
		 */
		public Fragment createFragment() {
			
			if(fragment == null){
				
				try{
					
					Constructor constructor = fragmentClass.getConstructor();
					fragment = (Fragment)constructor.newInstance();
					
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
			return fragment;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			dest.writeInt(id);
			dest.writeString(name);
			dest.writeInt(background);
			dest.writeInt(icon);
			// The boolean is stored as an int, 1 or 0, because it is written with writeInt.
			dest.writeInt(notifyChange == true ? 1 : 0);
		}

		/**
		 * Builds each TabInfo through the Parcel constructor.
		 */
		public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<HomeActivity.TabInfo>() {

			@Override
			public TabInfo createFromParcel(Parcel source) {

				return new TabInfo(source);
			}

			@Override
			public TabInfo[] newArray(int size) {
				return new TabInfo[size];
			}
		};
		
	}

	/**
	 * FragmentPagerAdapter over the activity's tab list, which it shares rather than copies. It is
	 * an inner class, so each instance belongs to a HomeActivity.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		List<TabInfo> tabs = null;
		Context context = null;

		/**
		 * @param context
		 * @param fm
		 * @param tabpages
		 */
		public MyAdapter(Context context, FragmentManager fm,
				List<TabInfo> tabpages) {
			super(fm);
			tabs = tabpages;
			this.context = context;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page count as changed on notifyDataSetChanged, so the
			// pager asks for all positions again.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Gives 0 for a null or empty list.
			if (tabs != null && tabs.size() > 0) {
				return tabs.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			TabInfo fragment = tabs.get((int) position);
			
			// The superclass may hand back a fragment the FragmentManager already holds, for
			// example after a restore, instead of calling getItem. Storing it keeps
			// TabInfo.fragment equal to the page on screen.
			Object returnFragment = super.instantiateItem(container, position); 
			fragment.fragment = (Fragment) returnFragment;

			return returnFragment;
		}

		@Override
		public Fragment getItem(int position) {

			// Returns null for a null list, an out-of-range position or a null entry; otherwise it
			// returns the tab's cached or newly created fragment.
			if (tabs == null) {
				return null;
			}

			if (position < tabs.size()) {

				TabInfo fragment = (TabInfo) tabs.get((int) position);
				if (fragment == null) {
					return null;
				} else {
					return fragment.createFragment();
				}
			}
			return null;
		}
	}

}
