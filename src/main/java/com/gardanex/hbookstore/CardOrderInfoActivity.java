/*
 * Lets the user top up an account with 20, 50 or 100 units through a mobile payment service. A
 * button tap calls addCardOrder, which fetches an order on an XmlDownloadThread. xmlHandler parses
 * that reply into an OrderInfo and passes it to pay. pay hands the signed order string to
 * MobileSecurePayer, and mHandler later reads resultStatus from the payment result, checks its
 * signature and opens AccountActivity on success. The state flag blocks repeated orders until the
 * flow ends or the activity resumes.
 */
package com.gardanex.hbookstore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URLDecoder;

/**
 * 充值信息界面
 */
public class CardOrderInfoActivity extends BookBaseActivity {
	/**
	 * Replaced by the parsed order each time an addCardOrder reply succeeds.
	 */
	private OrderInfo orderInfo = new OrderInfo();
	private ProgressDialog mProgress = null;
	/**
	 * Set to false when an order starts so further amount taps do nothing; reset in onResume, on
	 * an error reply, and when the payment service is not found.
	 */
	private boolean state = true;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// The case number matches the 1 that pay passes to MobileSecurePayer together with
				// this handler.
				case 1: {

					closeProgress();

					try {
						// 从支付结果中取出resultStatus
						String tradeStatus = "resultStatus={";
						// Takes the text between "resultStatus={" and "};memo="; for
						// "resultStatus={9000};memo=..." the start is 0 + 14 = 14, the end 18,
						// giving "9000". If a marker is missing, substring throws and the catch
						// below shows the raw result instead.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						// Any status other than the exact string 9000 shows the failure dialog and
						// stops before the signature is checked.
						if (!"9000".equals(tradeStatus)) {
							BaseHelper.showDialog(CardOrderInfoActivity.this,
									"提示", "充值失败...", R.drawable.infoicon);
							super.handleMessage(msg);
							return;
						}
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A return of 1 means the signature check failed; every other value is
						// treated as verified.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							BaseHelper.showDialog(
									CardOrderInfoActivity.this,
									"提示",
									getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
							break;
						}
						// 验签成功
						else {
							if (tradeStatus.equals("9000")) {
								BaseHelper.showDialog(
										CardOrderInfoActivity.this, "提示",
										"充值成功", R.drawable.infoicon);
								Intent intent = new Intent(
										CardOrderInfoActivity.this,
										AccountActivity.class);
								startActivity(intent);
							} else {
								BaseHelper.showDialog(
										CardOrderInfoActivity.this, "提示",
										"充值失败...", R.drawable.infoicon);
								CardOrderInfoActivity.this.finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(CardOrderInfoActivity.this, "提示",
								strRet, R.drawable.infoicon);
					}
				}

					break;
				}
				// Reached on every path except the early return above, which makes its own super
				// call.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();
		setContentView(R.layout.cardinfo);

		// 设置书城点击事件
		Button storeButton = (Button) findViewById(R.id.btn_account_order);
		storeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent(CardOrderInfoActivity.this,
						TitleBarActivity.class);
				startActivity(intent);
			}
		});

		// 设置我的书库点击事件
		Button libraryButton = (Button) findViewById(R.id.btn_return_lib_order);
		libraryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardOrderInfoActivity.this,
						LibraryActivity.class);
				startActivity(intent);
			}
		});

		// 设置充20元点击事件
		Button paycardButton = (Button) findViewById(R.id.btn_card_20);
		paycardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state) {
					state = false;
					addCardOrder(20);
				}
			}
		});

		// 设置充50元点击事件
		Button payonlineButton = (Button) findViewById(R.id.btn_card_50);
		payonlineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state) {
					state = false;
					addCardOrder(50);
				}
			}
		});

		// 设置充值100元点击事件
		Button downloadButton = (Button) findViewById(R.id.btn_card_100);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (state) {
					state = false;
					addCardOrder(100);
				}

			}
		});

		// 设置取消点击事件
		Button cancelButton = (Button) findViewById(R.id.btn_card_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				CardOrderInfoActivity.this.finish();
			}
		});

	}

	/**
	 * Dismisses any open progress dialog, then requests an order for the chosen amount with the
	 * current session id; the amount is sent as its decimal string.
	 */
	private void addCardOrder(Integer value) {
		closeProgress();
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setRequestMethod(Constants.REQUEST_GET);
		downloadParam.setXmlType(XmlType.addCardOrder);
		downloadParam.setDownloadUrl(Utils.getCardOrder(mApplication
				.getUserInfo().getSessionId(), String.valueOf(value)));
		startXmlDownload(downloadParam);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the amount buttons whenever the screen comes back, for example after
		// returning from the payment screens.
		state = true;
	}

	// the merchant sign the trade
	String sign(String signType, String content) {
		return Rsa.sign(content, "");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 * @return
	 */
	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * get the characet which we use to encode. 获取字符编码
	 * 
	 * @return
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	}

	/**
	 * 支付
	 */
	private void pay(OrderInfo orderInfo) {
		// If the service is missing, state is released so the user can try again; nothing else
		// happens in that case.
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (!isMobile_spExist) {
			state = true;
		}
		if (isMobile_spExist) {
			if (!checkInfo()) {
				BaseHelper
						.showDialog(
								this,
								"提示",
								"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
								R.drawable.infoicon);
			} else {
				try {
					// The order text arrives URL-encoded and is decoded as UTF-8 before the quoted
					// sign and the sign type are appended.
					String str = URLDecoder.decode(orderInfo.getInfo(),
							"UTF-8");
					// start the pay.
					String info = str + "&sign=" + "\"" + orderInfo.getSign()
							+ "\"" + "&" + getSignType();
					Log.v("orderInfo:", info);
					MobileSecurePayer msp = new MobileSecurePayer();
					boolean bRet = msp.pay(info, mHandler, 1, this);
					// The progress dialog is shown only when the payment call was accepted, and it
					// is closed again when mHandler receives the result.
					if (bRet) {
						// show the progress bar to indicate that we have
						// started paying.
						closeProgress();
						mProgress = BaseHelper.showProgress(this, null,
								"正在支付", false, true);

					}
				} catch (Exception e) {

					// Any exception while building or sending the payment, including a decoding
					// failure, ends in this short toast.
					Toast.makeText(CardOrderInfoActivity.this,
							R.string.remote_call_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * 检查partner和seller是否已配置
	 * 
	 * @return
	 */
	private boolean checkInfo() {
		String partner = "YOUR_PARTNER_ID";
		String seller = "YOUR_SELLER_ID";
		if ((partner == null || partner.length() <= 0)
				|| (seller == null || seller.length() <= 0))
			return false;

		return true;
	}

	/**
	 * the AlixDemo's onCancelListener().
	 */
	static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		/**
		 * When given this activity, a cancel goes through onKeyDown with the back key and finishes
		 * it.
		 */
		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * close the progress bar
	 */
	void closeProgress() {
		try {
			// Nulling the field after dismiss makes repeated calls harmless, which matters because
			// it runs from several paths and from onDestroy.
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen; other keys return false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			closeProgress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler xmlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// XML download finished
			if (msg.what == DownloadListener.DOWNLOAD_COMPLETE) {
				// arg1 is the ordinal of the request's XmlType, so the same handler can parse
				// whichever type was requested.
				XmlType xmlType = XmlType.values()[msg.arg1];
				SaxHandlerFactory sfactory = SaxHandlerFactory.getInstance();
				SaxHandler handler = sfactory.newDefaultHandler(xmlType);
				if (msg.obj instanceof InputStream) {
					handler.parseXml((InputStream) msg.obj);
					// A negative return code shows the server's message and re-enables the
					// buttons; -100 additionally opens the login screen.
					if (handler.getReturnCode() < 0) {
						state = true;
						Toast.makeText(CardOrderInfoActivity.this,
								(String) handler.getInfos(), Toast.LENGTH_SHORT)
								.show();
						if (handler.getReturnCode() == -100) {
							startActivity(new Intent(
									CardOrderInfoActivity.this,
									LoginActivity.class));
						}
					} else {
						// Only addCardOrder replies are acted on; other types parse without
						// effect.
						switch (xmlType) {
						case addCardOrder:
							orderInfo = (OrderInfo) handler.getInfos();
							pay(orderInfo);
							break;
						}
					}
				}
			}

		}

	};
	private void startXmlDownload(DownloadParam downloadParam) {
		XmlDownloadThread xmlDownloadThread = new XmlDownloadThread();
		// The thread runs off the UI thread and reports back through xmlHandler, so the parsing
		// and pay run on the UI thread.
		xmlDownloadThread.setDownloadListener(new DownloadListener(xmlHandler));
		xmlDownloadThread.setDownloadParam(downloadParam);
		xmlDownloadThread.start();
	}

}
