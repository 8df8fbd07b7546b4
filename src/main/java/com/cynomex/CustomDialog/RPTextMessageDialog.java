/*
 * Shows a message inside the base dialog frame, with an optional header, configurable OK and
 * Cancel buttons, and the message as plain text or parsed HTML. The constructors only store
 * settings. onCreateView applies them after the base view is built: it fills an alert layout
 * placed inside the base content holder and returns the base view.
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

public class RPTextMessageDialog extends RPBaseDialog{
	private String message;
    private boolean isHTML;
	private View layoutView;
	private String headerLabel;
    private boolean showCancelBtn;
	
	public RPTextMessageDialog(){}
	
	public RPTextMessageDialog (Context context, String message){
    	super();
    	
    	this.mDialogType = 0;
    	this.message = message;
    }
    
    public RPTextMessageDialog(Context context, int dialogType, String message, boolean isHTML, String okBtnLabel, boolean showCancelBtn, String cancelLabel){
    	super();
    	
    	mContext = context;
    	this.mDialogType = dialogType;
    	this.okLabel = okBtnLabel;
    	this.isHTML = isHTML;
    	this.showCancelBtn = showCancelBtn;
    	this.cancelLabel = cancelLabel;
    	this.message = message;
    }
    
    public RPTextMessageDialog(Context context, int dialogType, String title, String message, boolean isHTML, String okBtnLabel, boolean showCancelBtn, String cancelLabel){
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
        super.onCreateView(inflater, container, savedInstanceState);

        // The header shows only for a non-null, non-empty title, so the constructors that take no
        // title leave it hidden.
        if (headerLabel != null && !headerLabel.equals("")) {
        	headerText.setText(headerLabel);
        	headerLayout.setVisibility(View.VISIBLE);
		}else{
			headerLayout.setVisibility(View.GONE);
		}
        
        // Inflating with a non-null parent attaches the layout and returns contentHolder itself,
        // so the text lookup below finds the view inside the attached layout.
        layoutView = inflater.inflate(R.layout.dialog_alert_layout, contentHolder);

        if(!okLabel.equals("")){
			okBtn.setText(okLabel);
    	} 
    	
    	// A hidden Cancel button ignores its label; a visible one keeps its existing text when
    	// cancelLabel is empty.
    	if (!showCancelBtn) {
    		cancelBtn.setVisibility(View.GONE);
		} else if(!cancelLabel.equals("")){
			cancelBtn.setText(cancelLabel);
    	} 
		
		// HTML mode passes the message through Html.fromHtml so markup becomes styled text;
		// otherwise any tags appear literally.
		if (!isHTML) {
			((TextView)layoutView.findViewById(R.id.alertdialog_text)).setText(message);
		} else{
			((TextView)layoutView.findViewById(R.id.alertdialog_text)).setText(Html.fromHtml(message));
		}

        return mView;
    }
}
