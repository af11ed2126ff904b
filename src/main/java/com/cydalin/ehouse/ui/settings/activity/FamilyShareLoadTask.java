/*
 * Encodes the family id as a 480-pixel QR bitmap and saves it as a PNG at the path
 * AvatarUtils.get2CodeDir gives for the family. It then posts the bitmap and the file path to the
 * activity's handler. The share button reads qrPath, so sharing stays refused until that post
 * runs, and also when saving failed.
 */
package com.cydalin.ehouse.ui.settings.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cydalin.business.family.bean.FamilyInfo;
import com.cydalin.business.user.utils.AvatarUtils;
import com.cydalin.common.util.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the QR code of the family (its id, which the family QR scan reads back as the home id),
 * writes it where the app keeps family QR codes (AvatarUtils.get2CodeDir) for sharing and shows
 * it on the share screen.
 */
class FamilyShareLoadTask implements Runnable {
	private static final String TAG = "FamilyShareLoadTask";
	static final int QR_SIZE = 480;

	final FamilyShareActivity activity;
	final FamilyInfo familyInfo;
	final String familyId;

	FamilyShareLoadTask(FamilyShareActivity activity, FamilyInfo familyInfo, String familyId) {
		this.activity = activity;
		this.familyInfo = familyInfo;
		this.familyId = familyId;
	}

	/**
	 * Copies the zxing matrix into ARGB pixels row by row. Module (x, y) lands at index y * size +
	 * x, so for 480 the array holds 230400 colors: black for set modules, white elsewhere.
	 */
	static Bitmap createQrBitmap(String content, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
		return bitmap;
	}

	@Override
	public void run() {
		final Bitmap bitmap;
		try {
			bitmap = createQrBitmap(familyId, QR_SIZE);
		} catch (WriterException e) {
			LogUtils.e(TAG, "qr code of family " + familyId + " failed:" + e);
			return;
		}
		// Stays null if writing fails; the bitmap is still shown, but sharing is refused.
		String path = null;
		File file = new File(AvatarUtils.get2CodeDir(familyInfo.id));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			path = file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.e(TAG, "saving qr code failed:" + e);
		}
		final String qrPath = path;
		// The activity's fields are written only inside the posted runnable, on the handler's
		// thread.
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.qrPath = qrPath;
				activity.qrView.setImageBitmap(bitmap);
			}
		});
	}
}
