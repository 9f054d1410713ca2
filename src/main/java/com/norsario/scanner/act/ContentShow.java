/*
 * Looks up a scanned code, which is shown with its title. The lookup first asks another installed
 * app, through a bound AIDL service, to open the book. If binding fails, the software panel
 * appears with the network state and a button that opens a web page. If the service cannot open
 * the book, the code is sent to the book query servlet. A valid result fills the book panel, with
 * the cover loaded on a worker thread. The parsed Resource and the raw JSON are kept in fields so
 * the second download button can hand the JSON to the service.
 */
package com.norsario.scanner.act;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cm.nate.ilesson.aidl.IDownloadCheckService;

import com.google.gson.Gson;
import com.norsario.scanner.R;
import com.norsario.scanner.model.Resource;
import com.norsario.scanner.net.BaseHttp;
import com.norsario.scanner.net.HTTPTool;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class ContentShow extends Activity {
	private TextView content,title;

	private View book;
	private ProgressBar progress;
	private View software;
	private TextView loadText;
	private String txt_title;
	private String code;
	private static final String url = "http://api.reader.example:8080/book-service/BookQueryServlet";
	/**
	 * Records whether bindService succeeded. onDestroy unbinds only then.
	 */
	private boolean service_binded = false;
	private IDownloadCheckService myService = null;
	/**
	 * The raw JSON of the lookup, passed unchanged to the service's startDownload.
	 */
	private String netConent;
	private Resource res;
	private TextView netState,netState2;
	private TextView downloadBtn,cancelBtn,downloadBtn2,cancelBtn2;
	private ImageView cover;
	private TextView bookName;
	private TextView bookSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_content);
		txt_title = getIntent().getStringExtra("title");
		// The trimmed code is the displayed text, the ISBN given to the service and the "code"
		// query parameter.
		code = getIntent().getStringExtra("content").trim();
		setupView();
		service_binded = bindService();
		if (!service_binded) {
			software.setVisibility(View.VISIBLE);
			setNetState(netState);
		}
	}
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myService = IDownloadCheckService.Stub.asInterface(service);
			boolean state = false;
			try {
				// A RemoteException leaves state false, so the code falls back to the network
				// lookup.
				state = myService.tryOpenByIsbn(code);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// True means the other app opened the book, so this screen closes.
			if (!state) 
				loadData();
			else{
				finish();
			}
		}
	};
	private void setupView() {
		findViewById(R.id.content_back).setOnClickListener(click);
		title = (TextView) findViewById(R.id.title);
		content = (TextView) findViewById(R.id.content);
		title.setText(txt_title);
		content.setText(code);
		progress = (ProgressBar) findViewById(R.id.load_progress);
		loadText = (TextView) findViewById(R.id.load_text);
		software = findViewById(R.id.software_container);
		book = findViewById(R.id.book_container);
		netState = (TextView) findViewById(R.id.net_state);
		netState2 = (TextView) findViewById(R.id.net_state2);
		downloadBtn = (TextView) findViewById(R.id.download_btn);
		cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		downloadBtn2 = (TextView) findViewById(R.id.download_btn2);
		cancelBtn2 = (TextView) findViewById(R.id.cancel_btn2);
		cover = (ImageView) findViewById(R.id.book_cover);
		bookName = (TextView) findViewById(R.id.book_name);
		bookSize = (TextView) findViewById(R.id.book_size);
		downloadBtn.setOnClickListener(click);
		downloadBtn2.setOnClickListener(click);
		cancelBtn.setOnClickListener(click);
		cancelBtn2.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download_btn:
				install();
				break;
			// Available only after a lookup. startDownload ignores a null or failed res.
			case R.id.download_btn2:
				startDownload(res,netConent);
				break;
			case R.id.content_back:
			case R.id.cancel_btn:
			case R.id.cancel_btn2:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Targets the service by package and action. BIND_AUTO_CREATE starts it if needed. Any
	 * exception while binding is reported as false.
	 */
	private boolean bindService() {
		boolean state = false;
		try {
			Intent intent = new Intent();
			intent.setPackage("cm.nate.ilesson");
			intent.setAction("cm.nate.ilesson.aidl.IDownloadCheckService");
			state = this.bindService(intent, serviceConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;

	}

	/**
	 * Replaces "%s" in the view's current text. For example, "Network: %s" on Wi-Fi becomes
	 * "Network: Wifi". The placeholder is gone after the first call, so each panel uses its own
	 * TextView.
	 */
	private void setNetState(TextView netState) {
		if (HTTPTool.isConnectInternet(this)) {
			boolean isWifi = HTTPTool.isWifiConnected(this);
			if (isWifi) {
				netState.setText(netState.getText().toString().replace("%s", "Wifi"));
			} else {
				netState.setText(netState.getText().toString().replace("%s", "2G/3G/4G"));
			}
		} else {
			netState.setText("当前无网络连接！");
		}
	}

	private void install() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// ACTION_VIEW with an http URI opens the page in a browser.
		Uri content_url = Uri.parse("http://www.reader.example/security.html");
		intent.setData(content_url);
		startActivity(intent);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("code", code);
		BaseHttp.client().get(url,params, handler);
	}
	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
		@Override
		public void onStart() {
			super.onStart();
		}
		@Override
		public void onFinish() {
			// Hides the spinner on both success and failure.
			progress.setVisibility(View.GONE);
			super.onFinish();
		}
		
		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers,
				String content) {
			if (statusCode == 200) {
				// An empty body or the body "1" counts as a failed lookup.
				if (content == null || "".equals(content) || "1".equals(content)) {
					progress.setVisibility(View.GONE);
					loadText.setText("加载不成功！");
					return;
				}
				netConent = content;
				Resource res = new Gson().fromJson(content, Resource.class);
				// A result with no download URL cannot be downloaded, so it is treated as a
				// failure.
				if (res == null || res.getDownload_url() == null || "".equals(res.getDownload_url())) {
					progress.setVisibility(View.GONE);
					loadText.setText("加载不成功！");
					return;
				}
				// The field is set only after validation, so a failed lookup leaves it null.
				ContentShow.this.res = res;
				loadSucess();
			} else {
				progress.setVisibility(View.GONE);
				loadText.setText("加载不成功！");
			}

			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			progress.setVisibility(View.GONE);
			loadText.setText("加载不成功！");
			super.onFailure(error);
		}
	};
	private Handler coverHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// The cover is made visible for both the bitmap and the fallback banner.
			cover.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 0:
				cover.setImageBitmap((Bitmap)msg.obj);
				break;
			case 1:
				cover.setImageResource(R.drawable.banner01);
				break;
			}
		};
	};
	private void loadSucess() {
		book.setVisibility(View.VISIBLE);
		setNetState(netState2);
		// The name is wrapped in Chinese book-title marks.
		bookName.setText("《" + res.getName() + "》");
		String size = "未知";
		// The size is the text before the first space of bak. For example, "12.5 MB" gives "12.5".
		// If bak is null or has no space, the default placeholder stays.
		if(res.getBak() != null && res.getBak().contains(" ")){
			size = res.getBak().substring(0, res.getBak().indexOf(" "));
		}
		bookSize.setText(size);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The cover is fetched off the main thread. Message 0 carries the bitmap, and
					// message 1 (decode failure or IOException) shows the fallback banner.
					// coverHandler is created on the main thread, so handleMessage() can touch views.
					Bitmap bitmap = BitmapFactory.decodeStream(HTTPTool.getStream("http://d.reader.example" + res.getImage_url(), null, 0));
					if(bitmap != null)
						coverHandler.obtainMessage(0, bitmap).sendToTarget();
					else
						coverHandler.sendEmptyMessage(1);
				} catch (IOException e) {
					coverHandler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 开始下载图书
	 */
	private void startDownload(Resource res,String data) {
		try {
			// errorCode 0 is required. Any exception from the remote call is printed and ignored.
			if (res != null && res.errorCode == 0) {
				myService.startDownload(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinding only after a successful bind matters, because unbinding an unregistered
		// connection throws IllegalArgumentException.
		if (service_binded)
			this.unbindService(serviceConnection);
		super.onDestroy();
	}

}
