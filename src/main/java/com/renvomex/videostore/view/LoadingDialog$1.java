package com.renvomex.videostore.view;

/**
 * Runnable that dismisses the given LoadingDialog; does nothing if that dialog is already closed.
 */
class LoadingDialog$1
	implements Runnable
{
	final LoadingDialog loadingDialog;

	LoadingDialog$1(LoadingDialog loadingdialog)
	{
		loadingDialog = loadingdialog;
	}

	@Override
	public void run()
	{
		loadingDialog.dismiss();
	}
}
