package com.pelvofen.daijinquan;

import static com.pelvofen.daijinquan.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
	/** A 640x480 NV21 preview frame showing the code, as the camera delivers it. */
	static byte[] frameShowing(String text) throws Exception {
		int width = 640, height = 480;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int cx = x - 120, cy = y - 40;
				boolean dark = cx >= 0 && cy >= 0 && cx < 400 && cy < 400 && code.get(cx, cy);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		return frame;
	}

	static Camera cameraOf(CaptureActivity capture) throws Exception {
		Field camera = CaptureActivity.class.getDeclaredField("camera");
		camera.setAccessible(true);
		return (Camera) camera.get(capture);
	}

	@Test
	public void scannedCodeReachesTheUserTabAndTheDetailPage() throws Exception {
		Robolectric.buildActivity(UserActivity.class).setup();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		Camera camera = cameraOf(capture);
		shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
		assertFalse(capture.isFinishing());

		shadowOf(camera).invokePreviewCallback(frameShowing("INVITE'42"));
		idle();
		assertTrue(capture.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		assertEquals("javascript:ScanCodeCallBack('INVITE\\u002742')", lastUrl(UserActivity.web));
		assertEquals("javascript:ScanCodeCallBack(\"INVITE'42\")", lastUrl(detail.detailWeb));
	}

	@Test
	public void scanAnswerWithoutResultToastsBadInviteCode() {
		Robolectric.buildActivity(UserActivity.class).setup();
		broadcast(new Intent("ErWeiMa"));
		assertEquals("邀请码不正确", ShadowToast.getTextOfLatestToast());
	}
}
