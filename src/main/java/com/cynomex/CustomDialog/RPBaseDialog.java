/*
 * Provides a translucent, untitled dialog shell with a header, a content area and an OK/Cancel bar
 * that subclasses or callers fill in. onCreateView inflates the layout and caches its parts, so
 * the setters that touch views work only after it has run. Clicks go to onClick, which sends OK
 * with the stored type and data, or a cancel with the type, to an optional listener and then
 * dismisses the dialog.
 */
package com.cynomex.CustomDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynomex.R;
import com.cynomex.listeners.RPDialogListener;

public class RPBaseDialog extends DialogFragment implements View.OnClickListener {
	
	protected Context mContext;		
	protected View mView;		
	protected RPDialogListener rpDialogListener;		
	protected RelativeLayout headerLayout;		
	protected TextView headerText;
	protected FrameLayout contentHolder;		
	protected RelativeLayout bottomHolder;		
	protected Button okBtn, cancelBtn;		
	private RelativeLayout outerView;

	/**
	 * Passed back unchanged to the listener; it stays -1 unless setCXDialogType is called.
	 */
	protected int mDialogType = -1;		
	/**
	 * Handed as is to onRPDialogOk; this class never assigns it.
	 */
	protected Object mDialogData;		
	protected String okLabel="", cancelLabel="";		
	private int statusCode;		
	private int currentButtonStyle;
	
	public void onAttach (Activity activity){
		super.onAttach(activity);
	}
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
		    
	    // translucent style without a title
	    setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);   	    
	}
	
	@Override  
	public void onResume() {
		super.onResume();
	}
	
	@Override	
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		// Makes the dialog window resize when the soft keyboard opens, instead of the keyboard
		// covering the content.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);		
		super.onViewCreated(view, savedInstanceState);	
	}	
	
	@Override 	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {		
		// Inflated with the container as parent; the views found below are kept in fields for the
		// setters.
		this.mView = inflater.inflate(R.layout.basedialog_layout, container);				
		
		headerLayout = mView.findViewById(R.id.basedialog_header);		
		headerText = mView.findViewById(R.id.basedialog_headertext);		
		outerView = mView.findViewById(R.id.basedialog_outerview);		
		contentHolder = mView.findViewById(R.id.basedialog_contentholder);		
		bottomHolder = mView.findViewById(R.id.basedialog_bottombar);				
		
		okBtn = mView.findViewById(R.id.basedialog_ok);		
		okBtn.setOnClickListener(this);		
		cancelBtn = mView.findViewById(R.id.basedialog_cancel);		
		cancelBtn.setOnClickListener(this);				
		
		return mView;	
	}

	/**
	 * Throws if called before onCreateView, because cancelBtn is still null then. visibility takes
	 * View.VISIBLE, INVISIBLE or GONE.
	 */
	public void setCancelBtn(String s, int visibility) {
		cancelBtn.setText(s);
		cancelBtn.setVisibility(visibility);
	}

	public void setOkBtn(String s, int visibility) {
		okBtn.setText(s);
		okBtn.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the OK button counts as cancel, including the outer view once
		// setOutsideTouchCancelable has run.
		if(v.getId() == R.id.basedialog_ok) {
			if(rpDialogListener != null)
				rpDialogListener.onRPDialogOk(this.mDialogType, this.mDialogData);
			this.dismiss();
		} else {
			if(rpDialogListener != null)
				rpDialogListener.onRPDialogCancel(mDialogType);
			// Unlike OK, a cancel dismisses only while the dialog is visible.
			if(this.isVisible())
				this.dismiss();
		}
	}

	public void showResponseOptions(boolean yes) {		        
		// GONE takes the bar out of the layout, so the content can use its space.
		mView.findViewById(R.id.basedialog_bottombar).setVisibility(yes?	                View.VISIBLE : View.GONE);	
	}

	public void addContent(View content) {		
		((FrameLayout) mView.findViewById(R.id.basedialog_contentholder)).addView(content); 
	}	
	
	public void addContent(View content, ViewGroup.LayoutParams lp) {		
		((FrameLayout) mView.findViewById(R.id.basedialog_contentholder)).addView(content, lp); 
	}	
	
	public void setHeaderText(String value) {		
		headerText.setText(value);	
	}	

	public RPDialogListener getRPDialogListener() {		
		return rpDialogListener;	
	}	
	
	public void setRPDialogListener(RPDialogListener rpDialogListener) {		
		this.rpDialogListener = rpDialogListener;	
	}	
	
	public void setCXDialogType(int type) {		
		this.mDialogType = type;	
	}	
	
	public void setButtonStyleType(int buttonStyle) {		
		this.currentButtonStyle = buttonStyle;	
	}	
	
	/**
	 * Sends taps on the outer view to onClick, where they act as a cancel.
	 */
	public void setOutsideTouchCancelable() {	
		mView.findViewById(R.id.basedialog_outerview).setOnClickListener(this);
	}	
	
	/**
	 * Kept so callers can read it back with getAPIResultStatusCode.
	 */
	public void setAPIResultStatusCode(int code) {
		statusCode = code;
	}
	
	public int getAPIResultStatusCode() {
		return statusCode;
	}

}
