/*
 * Decodes QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause, while the preview surface arrives on its own through the SurfaceHolder callbacks.
 * startPreview runs from whichever of onResume and surfaceCreated comes second, so camera and
 * hasSurface together tell when both are ready. One MultiFormatReader decodes every frame, and the
 * scanning flag decides whether a frame is read at all.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.norsario.scanner.R;
import com.norsario.scanner.handler.ScanSucess;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：相机预览的每一帧交给zxing解码，第一个结果交给ScanSucess，之后停止扫描，回到本界面时重新扫描。
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	/**
	 * Read once per onResume; onPreviewFrame uses it as each frame's width and height.
	 */
	private Camera.Size size;
	private SurfaceHolder holder;
	private boolean hasSurface;
	private boolean scanning;
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are tried, so other barcode formats in view give no result.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		scanning = true;
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		// Cleared first, so any frame still delivered returns at once.
		scanning = false;
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!scanning)
			return;
		String text;
		try {
			// The first width*height bytes of the frame are read as luminance over the whole
			// frame, with no crop and no mirroring.
			text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			// No code in this frame, so scanning goes on with the next one.
			return;
		} finally {
			// Runs on success and failure alike, so no state from decodeWithState carries over to
			// the next frame.
			reader.reset();
		}
		// Stops further decoding before the hand-off, so one scan gives one ScanSucess; onResume
		// turns scanning on again.
		scanning = false;
		camera.setPreviewCallback(null);
		new ScanSucess(this, text);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
