/*
 * Base for the main screen's content panes: the constructor inflates the pane layout and builds a
 * TitleActionBar whose push, back, select-all and add-to-list buttons call hooks that subclasses
 * override. The display mode given at construction decides what the add button does and whether
 * push may auto-push the first file. In onResume the pane registers itself as the push-permission
 * and moderator-change callback with the PushProcess and RemotePlayManager singletons, and
 * onPushAllow then runs doActionPush or stops rendering. The list adapter lives in a static field,
 * and deleteFile removes entries from it by path.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.SecondMainActivity;
import com.arcsoft.hitachi.activity.common.PushProcess;
import com.arcsoft.hitachi.activity.common.RecursiveFileObserver;
import com.arcsoft.hitachi.activity.content.adapter.AbsBaseAdapter;
import com.arcsoft.hitachi.activity.content.view.TitleActionBar;
import com.arcsoft.hitachi.activity.dialog.FolderNameDialog;
import com.arcsoft.hitachi.activity.entity.FolderInfo;
import com.arcsoft.hitachi.activity.logic.MainDataManager;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXMediaInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMainContent implements PushProcess.PushAllowCallBack,RemotePlayListener.DmrModeratorChangeCallBack {
	
	/** 当前界面显示列表中所有显示的item最大数目 */
	public static final int LIST_ITEM_MAX = 32;
	
	protected Context mContext;
	protected View mRootView;
	protected TitleActionBar mTitleActionBar;
	private MainDataManager mMainDataManager;	
	protected TitleActionBar.ClickListener mClickListener;
	/**
	 * Static, so setAdapter or clearAdapter on any instance replaces or drops the adapter that
	 * every other pane, deleteFile and the Handler use.
	 */
	private static AbsBaseAdapter<IXMediaInfo> mAdapter;
	/**
	 * Set once from the constructor's display argument. clickAddButton reads it: 1 opens
	 * FolderNameDialog, and 0, 2 and 3 launch local content. The value 6 makes push pass false.
	 */
	private int mDisplayMode = -1;

	public BaseMainContent(Context context,int layoutID,int display)
	{
		mContext = context;
		mRootView = LayoutInflater.from(context).inflate(layoutID, null);
		mDisplayMode = display;
		mTitleActionBar = new TitleActionBar(context);
		mClickListener = new TitleActionBar.ClickListener(){

			@Override
			public void onPushButtonClick(View v)
			{
				// An empty list skips both the delay and the push; the default listIsEmpty returns
				// false, so panes that don't override it always push.
				if(!listIsEmpty())
				{
					if(mTitleActionBar != null)
					{
						long deplayTime = 5000L;
						if(RemotePlayManager.getInstance().isRemotePlayEnabled())
							deplayTime = 3000L;
						mTitleActionBar.setPushEnableDelay(deplayTime); //按下PUSH键后延时才能再次点击push 
					}
					//APPS视图下不允许自动推送第一个文件
					PushProcess.getInstance().push(mDisplayMode != 6);
				}
			}
			@Override
			public void onMoreButtonClick(View v)
			{
			}
			@Override
			public void onBackButtonClick(View v)
			{
				doActionBack();
				((Activity)mContext).onBackPressed();				
			}

			@Override
			public void onSwitchButtonClick(View v)
			{
			}

			@Override
			public void onRemoteButtonClick(View v)
			{
			}
			
		};
		mTitleActionBar.setClickListener(mClickListener);
		// The tag holds the select-all state as a Boolean and must be set before any click,
		// because the listener casts it; selectAll is assigned here although its field is declared
		// below the constructor.
		selectAll = getTitleView().findViewById(R.id.title_select_all);
		selectAll.setTag(false);
		selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the state. When it is true, the listener calls
				// onSelectAll(false) and shows the reverse drawable; otherwise it calls
				// onSelectAll(true) with the select-all drawable. setSelectViewStatus uses the
				// same pairing.
				if((Boolean) v.getTag()) {
					onSelectAll(false);
					v.setBackgroundResource(R.drawable.title_select_all_reverse);
					v.setTag(false);
				}else {
					onSelectAll(true);
					v.setBackgroundResource(R.drawable.title_select_all);
					v.setTag(true);
				}
			}
		});

		getTitleView().findViewById(R.id.addtolist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddtolistClick();
			}
		});
	}
	
	private View selectAll ;

	//设置数据管理器
	public void setDataManager(MainDataManager dataManager) {
		mMainDataManager = dataManager;
	}
	
	//获取数据管理器
	public MainDataManager getMainDataManager() {
		return mMainDataManager;
	}
	
	//获取主界面Context对象
	public Context getContext()
	{ 
		return mContext;
	}
	
	//获取子界面顶部导航条视图
	public View getTitleView()
	{
		return mTitleActionBar!=null?mTitleActionBar.getView():null;
	}
	
	//设置子界面顶部导航条标题
	public void setTitle(String title)
	{
		if(mTitleActionBar!=null)
		{
			mTitleActionBar.setTitleName(title);
		}
	}
	
	//设置子界面顶部导航条ADD按钮是否显示
	public void setAddToListVisible(boolean bVisible)
	{
		if(mTitleActionBar!=null)
		{
			mTitleActionBar.getView().findViewById(R.id.addtolist).setVisibility(bVisible?View.VISIBLE:View.GONE);
		}
	}
	
	public void setMoreButtonGone(boolean bGone)
	{
		if(mTitleActionBar!=null)
		{
			mTitleActionBar.setMoreButtonGone(bGone);
		}
	}
	
	public void setProjectorcontrolButtonGone(boolean bGone)
	{
		if(mTitleActionBar!=null)
		{
			mTitleActionBar.setProjectorControlGone(bGone);
		}
	}
	
	public void setTitleButtonVisibility(int btnId,int visiblity)
	{
		if(mTitleActionBar!=null)
		{
			mTitleActionBar.setBtnVisibility(btnId, visiblity);
		}
	}
	
	public void setTitleButtonEnabled(int btnId,boolean enabled)
	{
		if(mTitleActionBar!=null)
		{
			mTitleActionBar.setBtnEnabled(btnId, enabled);
		}
	}
	
	//获取子界面主体内容
	public View getView()
	{
		return mRootView;
	}

	public int getDisplayMode(){
		return mDisplayMode;
	}
	
	//查找子界面主体内容中指定ID的视图
	public View findViewById(int id) {
		return mRootView!=null?mRootView.findViewById(id):null;
	}
	
	abstract public void clearContent();
	//主界面被销毁时function
	public abstract void dispose();
	
	//设置子界面主体内容是否隐藏
	public void hide(boolean bhide) {
		if(mRootView != null)
		{
			mRootView.setVisibility(bhide?View.GONE:View.VISIBLE);
		}
	}
	
	public boolean isFolderShow() {
		return false;
	}

	/**
	 * Returns true when back was consumed: in delete mode the press only leaves delete mode
	 * through clickDeleteButton; otherwise false lets the caller handle back.
	 */
	public boolean onBackDealed()
	{
		if(isDeleteMode)
		{
			clickDeleteButton();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		
	};
	
	public void showFileContent(ArrayList<IXMediaInfo> alInfo) {

	}
	
	public void showFolderContent(ArrayList<FolderInfo> alInfo) {
		
	}
	
	public String getCurrentFolderPath()
	{
		return "";
	}

	/**
	 * Toggled by clickDeleteButton and reset by clickAddButton, each time also handed to
	 * setDeleteMode, which does nothing here and which subclasses override to update their list.
	 */
	protected boolean isDeleteMode = false;
	/**
	 * Subclasses that override onResume must call super, or push-allow and moderator-change
	 * callbacks are not routed to this pane.
	 */
	public void onResume(){
		PushProcess.getInstance().setPushProcessContext(mContext);
		PushProcess.getInstance().setPushAllowCallBack(this);
		RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(this);
	}
	public void onPause(){}
	protected void doActionBack(){}
	protected void doActionPush(){}
	protected boolean listIsEmpty(){return false;}
	protected void setDeleteMode(boolean isDelete)
	{
	}
	
	public void onSaveInstanceState(Bundle outState)
	{

	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{

	}

	public void setAdapter(AbsBaseAdapter<IXMediaInfo> adapter){
		mAdapter = adapter;
	}

	public AbsBaseAdapter<IXMediaInfo> getAdapter(){
		return mAdapter;
	}

	/**
	 * Clears the adapter's data with clear(true) and drops the shared reference; afterwards
	 * getAdapter returns null and the Handler ignores deletion messages.
	 */
	public void clearAdapter(){
		if(mAdapter != null) {
			mAdapter.clear(true);
			mAdapter = null;
		}
	}

	private void launchLocalContent(){
		Intent intent=new Intent(mContext,SecondMainActivity.class);
		intent.putExtra("DISPLAY_MODE", mDisplayMode);
		mContext.startActivity(intent);
	}
	//add button click
	protected void onAddtolistClick(){
		((Activity)mContext).onBackPressed();
	}

	/**
	 * Returning false makes clickAddButton show the list-full toast instead of opening
	 * SecondMainActivity.
	 */
	protected boolean onAddContent(){
		return true;
	}

	protected void clickAddButton(){
		// Delete mode is left first, in both the flag and the hook, before acting on the display
		// mode. Mode 1 opens FolderNameDialog. Modes 0, 2 and 3 launch SecondMainActivity with
		// DISPLAY_MODE if onAddContent allows. Any other mode only leaves delete mode.
		setDeleteMode(isDeleteMode = false);
		if (mDisplayMode == 1) {
			FolderNameDialog folderNameDialog = new FolderNameDialog(getContext());
			folderNameDialog.show();
		}else if(mDisplayMode == 0
				|| mDisplayMode == 3
				|| mDisplayMode == 2){
			if(onAddContent()){
				launchLocalContent();
			}else{
				MainApp.makeToast(R.string.message_add_list_max);
			}
		}
	}

	protected void clickDeleteButton(){
		setDeleteMode(isDeleteMode = !isDeleteMode);
	}

	//on select all click
	protected void onSelectAll(boolean selectAll){}
	
	protected void deleteFile(String filePath, int playMode){
		// Removes only the first item whose path equals filePath, from the list and from the
		// adapter's selection, plus removeAlReadyItem when playMode is 0, then updates and
		// refreshes. Returning right after the removal keeps the iterator from advancing over the
		// changed list. mAdapter must be set and item paths non-null.
		List<IXMediaInfo> listInfo = mAdapter.getData();
		if(listInfo != null){
			Iterator<IXMediaInfo> it = listInfo.iterator();
			while (it.hasNext()){
				IXMediaInfo info = it.next();
				if(info.getPath().equals(filePath)){
					listInfo.remove(info);
					mAdapter.removeSelectedFile(filePath);
					if(playMode == 0){
						mAdapter.removeAlReadyItem(filePath);
					}
					mAdapter.updateData(listInfo);
					mAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	protected void setSelectViewStatus(boolean isSelectAll){
		// Keeps the tag in step with the drawable so the next click toggles from the state shown.
		selectAll.setBackgroundResource(isSelectAll?R.drawable.title_select_all:R.drawable.title_select_all_reverse);
		selectAll.setTag(isSelectAll);
	}

	@Override
	public void onPushAllow(boolean bAllow)
	{
		if(bAllow)
		{
			doActionPush();
		}
		else
		{
			// A refused push stops rendering through RemotePlayManager instead of calling
			// doActionPush.
			RemotePlayManager.getInstance().stopToRender(true);
		}
	}
	
	@Override
	public void onSetPushEnabled()
	{
		if(mTitleActionBar != null)
		{
			mTitleActionBar.setPushEnabled();
		}
	}

	/**
	 * Message MSG_FILE_DELETED with nonzero arg1 deletes the path in obj; arg1 becomes playMode, so
	 * removeAlReadyItem is not reached from here.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == RecursiveFileObserver.MSG_FILE_DELETED){
				if(msg.arg1 != 0) {
					if(mAdapter != null){
						String playPath = (String) msg.obj;
						BaseMainContent.this.deleteFile(playPath, msg.arg1);
					}
				}
			}
		}
	};

	@Override
	public void onModeRatorUserChanged(String dmrUUID, String dmcUUID)
	{
		// The push dialog is dismissed only in moderator mode MODERATORMODE_OTHER.
		if(ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_OTHER)
		{
			PushProcess.getInstance().dismissDlg();
		}
	}
}
