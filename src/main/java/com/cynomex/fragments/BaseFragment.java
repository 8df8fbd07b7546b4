/*
 * Base fragment that later fragments extend for shared setup and default hooks. onCreate caches
 * the RadioPup application object and one reusable toast, so showToast works only after onCreate.
 * onActivityCreated creates the AQuery helper. The back, key, filter, animation and instantiate
 * hooks do nothing and return false where they return a value, until a subclass overrides them.
 */
package com.cynomex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.cynomex.RadioPup;

public class BaseFragment extends Fragment {

	protected View mView;
	protected RadioPup appObj;
	protected String LOG_TAG;
	protected AQuery aq;
	protected Context fragmentContext;
	/**
	 * One Toast instance is reused, so each showToast call changes and reshows it instead of
	 * creating another.
	 */
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host's Application to be RadioPup, otherwise it throws
		// ClassCastException.
		appObj = (RadioPup) getActivity().getApplication();
		mToast = Toast.makeText(getActivity(), "", 500);
		// Appends the concrete subclass's simple name, so logs show which fragment wrote them.
		LOG_TAG = LOG_TAG + getClass().getSimpleName().toString() + " : ";
	}
	
	public void showToast(String text) {
	    mToast.setText(text);
	    mToast.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		aq=new AQuery(getActivity());
	}
	
	/**
	 * Removes every child of mView's current parent, siblings included, so the cached view can be
	 * added to a new container.
	 */
	public void freeFromLastParent() {
		if(mView != null) {
			ViewGroup parent = (ViewGroup)mView.getParent();
			if(parent != null) {
				parent.removeAllViews();
			}
		}
	}	

	public Context getFragmentContext() {
		return fragmentContext;
	}

	public void setFragmentContext(Context fragmentContext) {
		this.fragmentContext = fragmentContext;
	}
	
	public void resetToReload() {
		mView = null;
	}
	
	public void instantiate() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public boolean onBackPressed() {		
		return false;
	}
	
	public void filterList(String searchText) {		

	}
	
	public void resetFilter() {
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public boolean shouldAnimate() {
		return false;
	}
}
