/*
 * Contract that a QR scanning screen fulfils: it exposes its Activity, its viewfinder view and its
 * decode handler, and it receives each decoded Result with its barcode Bitmap through
 * handleDecode.
 */
package com.cydalin.google.zxing.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;

import app.lib.qrcode.scan.core.decode.CaptureHandler;

import com.cydalin.google.zxing.qrcode.view.ViewfinderView;
import com.google.zxing.Result;

public abstract interface IQrCodeCapture {
	public abstract Activity getActivity();
	public abstract ViewfinderView getViewfinderView();
	public abstract CaptureHandler getHandler();
	public abstract void handleDecode(Result rawResult, Bitmap barcode);
}
