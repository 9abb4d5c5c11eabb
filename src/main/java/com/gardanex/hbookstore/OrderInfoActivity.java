/*
 * Shows one order passed in the launching intent's extras and lets the user pay it from the
 * account balance or through the secure mobile payment plugin, then queues the book for download.
 * Replies come back in two handlers: mHandler receives the plugin's payment result string, and
 * xmlHandler receives parsed XML for balance payment, book info and the download address. A state
 * of 200 marks the order paid; after payment, getBookInfo, download and the download service
 * binder run in that order, each step started from the previous reply.
 */
package com.gardanex.hbookstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URLDecoder;

public class OrderInfoActivity extends BookBaseActivity{

	/**
	 * Filled by the viewBookInfo reply and completed by the downloadOrder reply before it is
	 * handed to the download service.
	 */
	private BookInfo mBookInfo;
	private int mBookId; // 图书ID
	/**
	 * Holds the order from the intent extras; its state is set to 200 in place once a payment
	 * succeeds, which changes what the action buttons do.
	 */
	private OrderInfo orderInfo = new OrderInfo();
	/**
	 * At most one progress dialog is kept; closeProgress is called before each new one so an
	 * earlier dialog is not left open.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * Null until onServiceConnected runs, since binding completes asynchronously after onCreate.
	 */
	private DownloadService.DownloadBinder binder;

	/**
	 * Called when the activity is first created. This io where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the activity's
	 * previous state, if that state was captured.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this,DownloadService.class);
		// Starting the service as well as binding it keeps it running after unbindService in
		// onDestroy, until it is stopped.
		startService(intent);
		bindService(intent,conn,Service.BIND_AUTO_CREATE);
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
				OrderInfoActivity.this);
		mspHelper.detectMobile_sp();

		setContentView(R.layout.orderinfo);

		Bundle bundle = this.getIntent().getExtras();
		setOrderInfo(bundle);

		// 跳到书城
		Button btnAccount = (Button) findViewById(R.id.btn_account_order);
		btnAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderInfoActivity.this,
						TitleBarActivity.class);
				OrderInfoActivity.this.startActivity(intent);
			}
		});
		
		// 跳到图书馆
		Button btnLib = (Button) findViewById(R.id.btn_return_lib_order);
		btnLib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OrderInfoActivity.this,
						LibraryActivity.class);
				OrderInfoActivity.this.startActivity(intent);
			}
		});

		Button btnPayCard = (Button) findViewById(R.id.btn_paycard_order);
		btnPayCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断订单状态
				if (orderInfo.getState().intValue() == 200) {
					// 提示已支付
					showBuyDialog();
				} else {
					// Both amounts are strings from the extras; parseDouble throws if either is
					// null or not numeric. For balance "5.00" and price "8.00", 5.0 < 8.0 shows
					// the low-balance dialog instead of the confirmation.
					double balance = Double.parseDouble(orderInfo.getBalance());
					double price = Double.parseDouble(orderInfo.getPrice());
					if (balance < price) {
						// 提示余额不足
						showBalanceDialog();
					} else {
						// Only the 购买 button calls paycard; 取消 just closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								OrderInfoActivity.this)
								.setTitle("支付提示")
								.setMessage(
										"余额" + orderInfo.getBalance() + "元,支付"
												+ orderInfo.getPrice() + "元！");
						builder.setPositiveButton("购买",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// 一卡通支付
										paycard(orderInfo);
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).create();
						builder.show();

					}
				}
			}
		});

		Button btnPayOnline = (Button) findViewById(R.id.btn_pay_online);
		btnPayOnline.setOnClickListener(new View.OnClickListener() {
			// Online payment goes through the plugin unless the order is already in state 200, in
			// which case the already-bought dialog offers the download instead.
			public void onClick(View v) {
				// 判断订单状态
				if (orderInfo.getState().intValue() == 200) {
					// 提示已支付
					showBuyDialog();
				} else {
					pay(orderInfo);
				}
			}
		});

		Button btnDownload = (Button) findViewById(R.id.btn_download_online);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			// Download is allowed only in state 200; otherwise a reminder dialog is shown.
			public void onClick(View v) {
				// 判断订单状态
				if (orderInfo.getState().intValue() == 200) {
					getBookInfo();
				} else {
					// 提示未支付
					showDownloadDialog();
				}

			}
		});

		TextView textSn = (TextView) findViewById(R.id.text_order);
		TextView textPrice = (TextView) findViewById(R.id.text_price);
		TextView textName = (TextView) findViewById(R.id.text_name);
		TextView textState = (TextView) findViewById(R.id.text_state);
		textSn.setText(this.orderInfo.getSn());
		textPrice.setText(this.orderInfo.getPrice());
		textName.setText(this.orderInfo.getName());
		// Only state 100 reads as unpaid; any other value, including 0 from a missing extra, is
		// shown as paid, while the buttons test for exactly 200.
		textState.setText(this.orderInfo.getState().intValue() == 100 ? "未支付"
				: "已支付");
	}

	private void showBalanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OrderInfoActivity.this).setTitle("余额提示").setMessage("余额不足，请充值！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OrderInfoActivity.this).setTitle("支付提示").setMessage(
				"订单未支付，请支付后再下载！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();
	}

	private void showBuyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OrderInfoActivity.this).setTitle("购买提示").setMessage("已购买，无需再次支付");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Starts the same getBookInfo, download, queue chain that a successful payment
				// starts.
				getBookInfo();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Missing keys give null for the strings and 0 for the numeric fields; a null bundle makes the
	 * first call throw.
	 */
	private void setOrderInfo(Bundle bundle) {
		orderInfo.setId(bundle.getLong("id"));
		orderInfo.setName(bundle.getString("name"));
		orderInfo.setPrice(bundle.getString("price"));
		orderInfo.setBalance(bundle.getString("balance"));
		orderInfo.setSign(bundle.getString("sign"));
		orderInfo.setInfo(bundle.getString("info"));
		orderInfo.setSn(bundle.getString("sn"));
		orderInfo.setState(bundle.getInt("state"));
		orderInfo.setBookId(bundle.getInt("bookId"));
		// mBookId mirrors the book id for the request builders in getBookInfo and download.
		mBookId = bundle.getInt("bookId");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Message code handed to the payer and matched in mHandler to recognise the payment result.
	 */
	private static final int RQF_PAY = 1;

	/*
	 * Mobile Security Payment Plugin sign your data
	 */
	String sign(String signType, String content) {
		String sign = Rsa.sign(content, "");
		return sign;
	}

	/*
	 * 获取签名方式
	 */
	String getSignType() {
		// Produces the sign_type="RSA" fragment that pay appends after the signature.
		return "sign_type=" + "\"RSA\"";
	}

	/*
	 * 获取字符集
	 */
	String getCharset() {
		return "charset=" + "\"utf-8\"";
	}

	/**
	 * the handler use for the Alipay proccess when finished.
	 * 
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case RQF_PAY: {
					closeProgress();
					try {
						String tradeStatus = "resultStatus={";
						// 判断resultStatus 为“9000”则代表支付成功
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						ResultChecker resultChecker = new ResultChecker(strRet);
						// A checkSign value of 1 means the signature did not verify; any other
						// value goes on to the status test.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(
									OrderInfoActivity.this,
									"提示",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						} else {
							// On 9000 the order is marked paid locally and getBookInfo starts the
							// download chain; any other status shows a dialog whose button closes
							// this screen.
							if (tradeStatus.equals("9000")) {
								TextView textState = (TextView) findViewById(R.id.text_state);
								textState.setText("已支付");
								orderInfo.setState(200);
								BaseHelper.showDialog(OrderInfoActivity.this,
										"提示", "支付成功，正在下载书籍！",
										R.drawable.infoicon);
								// 下载书籍
								getBookInfo();
							} else {
								new AlertDialog.Builder(OrderInfoActivity.this)
										.setTitle("提示").setMessage("支付失败...")
										.setIcon(R.drawable.infoicon)
										.setCancelable(false)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(OrderInfoActivity.this, "提示", strRet,
								R.drawable.infoicon);
					}

				}

					break;
				default:
					break;
				}

				// super.handleMessage runs for every message after the switch; exceptions here are
				// only printed.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 支付宝操作
	 * 
	 * @param orderInfo
	 */
	private void pay(OrderInfo orderInfo) {
		// check to see if the MobileSecurePay is already installed.
		// 检测安全支付服务是否安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
				OrderInfoActivity.this);
		// Stops here when detectMobile_sp reports the plugin missing; it is also called once in
		// onCreate.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist)
			return;

		// 检测wappay的合作者ID
		if (!checkInfo()) {
			BaseHelper
					.showDialog(
							OrderInfoActivity.this,
							"提示",
							"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
							R.drawable.infoicon);
			return;
		}

		try {
			String info = orderInfo.getInfo();
			// The order info arrives URL-encoded; decode throws on malformed escapes, which the
			// catch reports as a remote call failure. For info a%3D1 and sign XYZ the string
			// passed to the payer is a=1&sign="XYZ"&sign_type="RSA".
			String content = URLDecoder.decode(info, "UTF-8");
			String fix = "&sign=";

			String add = new StringBuilder().append(content).append(fix)
					.append("\"").append(orderInfo.getSign()).append("\"")
					.append("&").append(getSignType()).toString();
			Log.v("orderInfo:", add);
			String strOrderInfo2 = add;

			String strOrderInfo = strOrderInfo2;
			/**
			 * 立即支付接口
			 */
			MobileSecurePayer msp = new MobileSecurePayer();
			// When msp.pay returns true a progress dialog is shown; mHandler closes it when the
			// RQF_PAY result arrives.
			boolean bRet = msp.pay(strOrderInfo, mHandler, RQF_PAY,
					OrderInfoActivity.this);

			if (bRet) {
				// displays the progress bar.
				closeProgress();
				mProgress = BaseHelper.showProgress(OrderInfoActivity.this,
						null, "正在支付", false, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(OrderInfoActivity.this, R.string.remote_call_failed,
					Toast.LENGTH_SHORT).show();
		}

	}

	private boolean checkInfo() {
		String partner = "PARTNER_ID_PLACEHOLDER";
		String seller = "SELLER_ID_PLACEHOLDER";
		if ((partner == null || partner.length() <= 0)
				|| (seller == null || seller.length() <= 0)) {

			return false;
		}
		return true;
	}

	// 一卡通支付
	private void paycard(OrderInfo orderInfo) {
		// 支付
		closeProgress();
		// The balance payment is a GET of the payForBalance request built from the session id and
		// order sn; its reply reaches xmlHandler's payForBalance branch, which closes this dialog.
		mProgress = BaseHelper.showProgress(OrderInfoActivity.this, null,
				"正在支付", false, true);
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setRequestMethod("GET");
		downloadParam.setXmlType(XmlType.payForBalance);
		String url = Utils.getPaycard(mApplication.getUserInfo().getSessionId(), orderInfo.getSn());
		downloadParam.setDownloadUrl(url);
		startXmlDownload(downloadParam);
	}

	private Handler xmlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DownloadListener.DOWNLOAD_COMPLETE:
				// arg1 is read as the XmlType ordinal, and an out-of-range value throws
				// ArrayIndexOutOfBoundsException; the factory then picks the parser for that type.
				XmlType xmlType = XmlType.values()[msg.arg1];
				SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
				SaxHandler handler = factory.newDefaultHandler(xmlType);

				// Only an InputStream payload is parsed; other payloads and other message codes
				// are ignored.
				if (msg.obj instanceof InputStream) {
					InputStream inputStream = (InputStream) msg.obj;
					handler.parseXml(inputStream);
					// A negative return code is an error whose text is shown; -100 also opens the
					// login screen, and the type-specific branch is skipped.
					if (handler.getReturnCode() < 0) {
						closeProgress();
						Toast.makeText(OrderInfoActivity.this,
								(String) handler.getInfos(), Toast.LENGTH_SHORT)
								.show();
						if (handler.getReturnCode() == -100) {
							Intent intent = new Intent(OrderInfoActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					} else {
						switch (xmlType) {
						case viewBookInfo:
							// mBookInfo is stored here before download() is called, and the
							// downloadOrder branch below relies on it being set.
							mBookInfo = (BookInfo) handler.getInfos();
							download();
							break;
						case payForBalance:
							// Only return code 0 marks the order paid and starts getBookInfo; a
							// positive code just closes the progress dialog.
							if (handler.getReturnCode() == 0) {
								orderInfo.setState(200);
								TextView textState = (TextView) findViewById(R.id.text_state);
								textState.setText("已支付");
								getBookInfo();
								closeProgress();
							} else {
								closeProgress();
							}
							break;
						case downloadOrder: // 下载接口
							// The downloadOrder reply's info is the download path; part 100 is set
							// before queuing, and nothing is queued while the service is not yet
							// bound.
							mBookInfo.setDownloadPath((String) handler.getInfos());
							mBookInfo.setBookPart(100);
							
							if(binder!=null){
								binder.addDownload(mBookInfo);
								}

							Toast.makeText(OrderInfoActivity.this, "图书已添加到下载列表中",
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}

					}
				}
				break;

			}
		}
	};

	

	/**
	 * Requests book details without a session id; its reply leads to download(), which adds the
	 * session id to the downloadOrder request.
	 */
	private void getBookInfo() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.viewBookInfo);
		String url = Utils.getRequestInfoByXmlType(XmlType.viewBookInfo, mBookId, 0,0,null);
		downloadParam.setDownloadUrl(url);
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam);
	}

	// 下载图书
	private void download() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.downloadOrder);
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				XmlType.downloadOrder, mBookId, 0,0, mApplication
						.getUserInfo().getSessionId()));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam);
	}
	
	private ServiceConnection conn=new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder lets xmlHandler add books to the service's download list.
		binder = (DownloadService.DownloadBinder) service;
		}
	};

	/*
	 * close the progress bar
	 */
	void closeProgress() {
		// mProgress is reset to null after dismiss so repeated calls do nothing; exceptions from
		// dismiss are only printed.
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a dialog cancel into a back-key press on the given activity; for this activity
	 * onKeyDown then finishes it.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;
		
		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK,null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; other keys return false without reaching the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Releases the connection made in onCreate before the activity is torn down; the started
		// service itself keeps running.
		unbindService(conn);
		super.onDestroy();
		try {
			closeProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startXmlDownload(DownloadParam downloadParam) {

		// Each request runs on its own thread and reports through xmlHandler, so replies to
		// separate requests can arrive in any order.
		XmlDownloadThread downloadThread = new XmlDownloadThread();
		downloadThread.setDownloadListener(new DownloadListener(xmlHandler));
		downloadThread.setDownloadParam(downloadParam);
		downloadThread.start();
	}
}
