package com.cynomex.listeners;

/**
 * Answer of an RPBaseDialog: OK with the dialog's data, or cancel.
 */
public interface RPDialogListener {
	void onRPDialogOk(int dialogType, Object dialogData);
	void onRPDialogCancel(int dialogType);
}
