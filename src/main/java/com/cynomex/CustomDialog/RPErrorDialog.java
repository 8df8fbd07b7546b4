/*
 * Shows an alert inside the base dialog frame, with configurable OK and Cancel buttons and a
 * message shown as plain text or parsed HTML. The header is always made visible with fixed text.
 * The constructors only store settings. onCreateView applies them once the base view exists: it
 * fills an alert layout placed inside the base content holder and returns the base view.
 */
package com.cynomex.CustomDialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynomex.R;

public class RPErrorDialog extends RPBaseDialog{
	private String message;
    private boolean isHTML;
	private View layoutView;
	private String headerLabel;
    private boolean showCancelBtn;
	
	public RPErrorDialog(){}
	
	public RPErrorDialog (Context context, String message){
    	super();
    	
    	this.mDialogType = -1;
    	this.message = message;
    }
    
    public RPErrorDialog(Context context, int dialogType, String message, boolean isHTML, String okBtnLabel, boolean showCancelBtn, String cancelLabel){
    	super();
    	
    	mContext = context;
    	this.mDialogType = dialogType;
    	this.okLabel = okBtnLabel;
    	this.isHTML = isHTML;
    	this.showCancelBtn = showCancelBtn;
    	this.cancelLabel = cancelLabel;
    	this.message = message;
    }
    
    public RPErrorDialog(Context context, int dialogType, String title, String message, boolean isHTML, String okBtnLabel, boolean showCancelBtn, String cancelLabel){
    	super();
    	
    	mContext = context;
    	this.mDialogType = dialogType;
    	this.okLabel = okBtnLabel;
    	this.isHTML = isHTML;
    	this.showCancelBtn = showCancelBtn;
    	this.cancelLabel = cancelLabel;
    	this.message = message;
    	this.headerLabel = title;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header, buttons and content holder used below are base-class fields, and the method
        // returns the base class's mView, so the base implementation runs first.
        super.onCreateView(inflater, container, savedInstanceState);

        headerText.setText("radioPup");
        headerLayout.setVisibility(View.VISIBLE);
        
        // With a non-null parent, inflate attaches the layout and returns that parent, so
        // layoutView is contentHolder and the text lookup below searches the attached alert
        // layout.
        layoutView = inflater.inflate(R.layout.dialog_alert_layout, contentHolder);

        // An empty label keeps the button's existing text.
        if(!okLabel.equals("")){
			okBtn.setText(okLabel);
    	} 
    	
    	if (!showCancelBtn) {
    		cancelBtn.setVisibility(View.GONE);
		} else if(!cancelLabel.equals("")){
			cancelBtn.setText(cancelLabel);
    	} 
		
		if (!isHTML) {
			((TextView)layoutView.findViewById(R.id.alertdialog_text)).setText(message);
		} else{
			((TextView)layoutView.findViewById(R.id.alertdialog_text)).setText(Html.fromHtml(message));
		}

        return mView;
    }
    
    
}
