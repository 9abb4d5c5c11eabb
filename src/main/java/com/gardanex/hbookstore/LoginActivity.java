/*
 * Drives the login screen. At creation it reads the stored credentials to choose between
 * auto-login, a remembered password and manual entry. Login and device-registration requests go
 * out as POSTs through a background download thread, each tagged with its XmlType. xmlHandler
 * reads that type from arg1, parses the reply with a matching SAX handler, saves the user through
 * the DataBaseAdapter, stores it in the application and opens the next screen. An update-check
 * reply can instead show a dialog that opens the returned address.
 */
package com.gardanex.hbookstore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BookBaseActivity {
	private EditText mUserNameEditText;
	private EditText mPasswordEditText;
	private CheckBox mRememberPwd;
	private CheckBox mAutoLogin;
	private ProgressDialog mProgressDialog;
	/**
	 * Upgrade address from the last successful update check. It is static, so every instance
	 * shares it, and the upgrade dialog's OK button reads it.
	 */
	private static String upgrade = null;
	private final int DIALOG_UPGRADE = 1;
	private Dialog mCurrDialog;
	/**
	 * Credentials typed on this screen, or the account returned by registration. This is what gets
	 * inserted when no user is stored yet.
	 */
	private UserInfo mInitUserInfo = null;
	/**
	 * Stored user record, or null when none is saved. It is re-read in onCreate, in onResume and
	 * on each login click.
	 */
	private UserInfo userInfo = null;
	private String mDeviceId;

	/**
	 * Reuses one dialog. The custom layout is set after show() because the dialog installs its own
	 * layout when first shown.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.custom_progressbar);
	}

	public void hideProgreeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mUserNameEditText = (EditText) findViewById(R.id.edit_username);
		mPasswordEditText = (EditText) findViewById(R.id.edit_password);
		mRememberPwd = (CheckBox) findViewById(R.id.check_password);
		mAutoLogin = (CheckBox) findViewById(R.id.check_auto);

		Button loginButton = (Button) findViewById(R.id.btn_login);
		Button enterButton = (Button) findViewById(R.id.btn_enter);
		Button registerButton = (Button) findViewById(R.id.btn_register);

		enterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						TitleBarActivity.class));
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserNameEditText.getText();
				String userName = mUserNameEditText.getText().toString();
				String password = mPasswordEditText.getText().toString();
				if (userName == null) {
					userName = "";
				}
				if (password == null) {
					password = "";
				}
				// The trimmed input is copied into mInitUserInfo with auto-login and
				// remember-password forced on. Only then does the code decide which record to
				// send.
				userName = userName.trim();
				password = password.trim();
				userInfo = mDataBaseAdapter.getUserInfo();
				mAutoLogin.setChecked(true);
				mRememberPwd.setChecked(true);
				mUserNameEditText.setEnabled(true);
				mPasswordEditText.setEnabled(true);
				mInitUserInfo.setUserName(userName);
				mInitUserInfo.setUserPassword(password);
				mInitUserInfo.setAutoLogin(true);
				mInitUserInfo.setRememberPassword(true);
				mInitUserInfo.setDeviceId(Utils.createDeviceId(LoginActivity.this));
				if (userInfo == null) {
					if (mInitUserInfo.isExist()) {
						login(mInitUserInfo);
					} else {
						Toast.makeText(LoginActivity.this, "请输入用户名和密码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A wrong name is refused without contacting the server. With a matching name,
					// the stored record is sent if the typed password equals its current password
					// or its old one.
					if (!userInfo.getUserName().equals(
							mInitUserInfo.getUserName())) {
						Toast.makeText(LoginActivity.this, "账户不存在",
								Toast.LENGTH_SHORT).show();
					} else if (userInfo.getUserPassword().equals(
							mInitUserInfo.getUserPassword())) {
						login(userInfo);
					} else if (mInitUserInfo.getUserPassword().equals(
							userInfo.getOldpwd())) {
						login(userInfo);
					} else {
						Toast.makeText(LoginActivity.this, "密码错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDeviceId = Utils.createDeviceId(LoginActivity.this);
				register(mDeviceId);
			}
		});

		// Built before anything is typed; the login click later overwrites its name and password.
		mInitUserInfo = new UserInfo();
		String userName = mUserNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		if (userName == null) {
			userName = "";
		}
		if (password == null) {
			password = "";
		}
		mInitUserInfo.setUserName(userName);
		mInitUserInfo.setUserPassword(password);
		mInitUserInfo.setAutoLogin(mAutoLogin.isChecked());
		mInitUserInfo.setRememberPassword(mRememberPwd.isChecked());
		mDataBaseAdapter = new DataBaseAdapter(this);
		userInfo = mDataBaseAdapter.getUserInfo();
		// With no stored user, both fields are editable. Auto-login fills and locks both fields
		// and logs in at once. Remember-password fills and locks only the password; otherwise both
		// fields stay editable.
		if (userInfo == null) {
			mAutoLogin.setChecked(true);
			mRememberPwd.setChecked(true);
			mUserNameEditText.setEnabled(true);
			mPasswordEditText.setEnabled(true);
		} else {
			if (userInfo.isAutoLogin()) {
				mAutoLogin.setChecked(true);
				mRememberPwd.setChecked(true);
				registerButton.setEnabled(false);
				mUserNameEditText.setText(userInfo.getUserName());
				mUserNameEditText.setEnabled(false);
				mPasswordEditText.setText(userInfo.getUserPassword());
				mPasswordEditText.setEnabled(false);
				login(userInfo);
			} else if (userInfo.isRememberPassword()) {
				mAutoLogin.setChecked(false);
				mRememberPwd.setChecked(true);
				mPasswordEditText.setText(userInfo.getUserPassword());
				mPasswordEditText.setEnabled(false);
			} else {
				mAutoLogin.setChecked(false);
				mRememberPwd.setChecked(false);
				mUserNameEditText.setEnabled(true);
				mPasswordEditText.setEnabled(true);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored user on each resume. If none is stored, both fields are unlocked and
		// both boxes checked again.
		mDataBaseAdapter = new DataBaseAdapter(this);
		userInfo = mDataBaseAdapter.getUserInfo();
		if(userInfo == null){
			mAutoLogin.setChecked(true);
			mRememberPwd.setChecked(true);
			mUserNameEditText.setEnabled(true);
			mPasswordEditText.setEnabled(true);
		}
	}
	/**
	 * The body is form-encoded, for example userName=a+b&password=...&deviceId=... for the name "a
	 * b". The password passes through Utils.encrypt before URL encoding.
	 */
	public String createLoginRequestXml(UserInfo userInfo) {
		String requestXml = "";
		try {
			requestXml = "userName="
					+ URLEncoder.encode(userInfo.getUserName(), "UTF-8")
					+ "&password="
					+ URLEncoder.encode(Utils.encrypt(userInfo.getUserPassword()), "UTF-8")
					+ "&deviceId="
					+ URLEncoder.encode(userInfo.getDeviceId(), "UTF-8");
			// opwd is sent only when the record has a non-empty old password.
			if (!(userInfo.getOldpwd() == null || "".equals(userInfo.getOldpwd()))){
				requestXml += "&opwd="+URLEncoder.encode(userInfo.getOldpwd(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8. requestXml is assigned only after the whole
			// concatenation, so any failure leaves it empty.
			e.printStackTrace();
		}
		return requestXml;
	}

	public String createRegisterRequestXml(String deviceId) {
		String requestXml = "";
		String mtype = android.os.Build.MODEL;
		try {
			// The password is the encrypted device id, so registration needs no user input, and
			// the device model is sent as deviceType.
			requestXml = "deviceId="
					+ URLEncoder.encode(deviceId, "UTF-8")
					+ "&password="
					+ URLEncoder.encode(Utils.encrypt(deviceId), "UTF-8")
					+ "&deviceType="
					+ URLEncoder.encode(mtype, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return requestXml;
	}
	/**
	 * The thread's DownloadListener posts the result to xmlHandler. The login and register
	 * branches hide the progress dialog again.
	 */
	public void startXmlDownload(DownloadParam downloadParam,Handler xmlHandler) {
		XmlDownloadThread thread = new XmlDownloadThread();
		thread.setDownloadListener(new DownloadListener(xmlHandler));
		thread.setDownloadParam(downloadParam);
		thread.start();
		showProgressDialog();
	}
	
	private void login(UserInfo userInfo) {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.userLogin);
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				XmlType.userLogin, 0, 0, 0, null));
		downloadParam.setRequestXml(createLoginRequestXml(userInfo));
		downloadParam.setRequestMethod("POST");
		startXmlDownload(downloadParam,xmlHandler);
	}

    private void autoUpdate(String version) {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.autoUpdate);
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
                XmlType.autoUpdate, 0, 0, 0, null));
        downloadParam.setRequestXml(createUpdateParam(version));
		downloadParam.setRequestMethod("POST");
		startXmlDownload(downloadParam,xmlHandler);
	}

    private String createUpdateParam(String version) {
        StringBuffer params = new StringBuffer();
        // The update-check body is JSON, with the version in ver and type fixed at "1".
        params.append("{\"uid\":\"YOUR_UPDATE_UID\",\"sid\":\"ebg\",\"ver\":\"" + version + "\", \"type\":\"1\"}");
        return params.toString();
    }

	private void register(String deviceId) {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.register);
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				XmlType.register, 0, 0, 0, null));
		downloadParam.setRequestXml(createRegisterRequestXml(deviceId));
		downloadParam.setRequestMethod("POST");
		startXmlDownload(downloadParam,xmlHandler);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity and can update views.
	 */
	private Handler xmlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the ordinal of the request's XmlType. Only DOWNLOAD_COMPLETE is acted
			// on.
			if(msg.arg1 == XmlType.autoUpdate.ordinal()){
				switch (msg.what) {
					case DownloadListener.DOWNLOAD_COMPLETE:
						if (msg.obj instanceof InputStream) {
							StringBuilder sb = new StringBuilder();
							try {
								BufferedReader br = new BufferedReader(
										new InputStreamReader((InputStream) msg.obj));
								while (br.ready()) {
									String readline = br.readLine();
									sb.append(readline);
								}
								br.close();
							} catch (IOException ie) {
								ie.printStackTrace();
								System.out.println("converts failed.");
							}
							String readline = sb.toString();
						    String readline1;
						    try {
						        // The reply is Base64 text. Input that fails to decode ends
						        // handling through the break out of the switch.
						        readline1 = new String(android.util.Base64.decode(readline, android.util.Base64.DEFAULT));
						    } catch (IllegalArgumentException e) {
						        break;
						    }
						    try {
						        JSONObject obj = new JSONObject(readline1);
						        // Code "0" with a non-empty result stores that result in upgrade
						        // and shows the upgrade dialog.
						        if(obj != null&&"0".equals(obj.getString("code"))){
						            upgrade = obj.getString("result");
						            boolean isFlag = upgrade != null;
						            isFlag &= !"".equals(upgrade);
						            if(isFlag){
						            	showDialog(DIALOG_UPGRADE);
						            }
						        }
						        
						    } catch (JSONException e) {
						        e.printStackTrace();
						    }
						}
						break;
					default:
						break;
				}
			}else if(msg.arg1 == XmlType.userLogin.ordinal()){
				switch (msg.what) {
				case DownloadListener.DOWNLOAD_COMPLETE:
					hideProgreeDialog();
					SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
					SaxHandler handler = factory
							.newDefaultHandler(XmlType.userLogin);

					if (msg.obj instanceof InputStream) {
						handler.parseXml((InputStream) msg.obj);
						// Any non-negative return code counts as a successful login, while
						// registration requires exactly 0.
						if (handler.getReturnCode() >= 0) {
							// On the first login with no stored record, the typed credentials are
							// saved and read back so the rest of this branch has a record.
							if (userInfo == null) {
								mDataBaseAdapter.insertUserInfo(mInitUserInfo);
								userInfo = mDataBaseAdapter.getUserInfo();
							}
							if (userInfo.getOldpwd() != null || !"".equals(userInfo.getOldpwd())){
								// The old password is blanked and written back alongside the
								// current password.
								userInfo.setOldpwd("");
								mDataBaseAdapter.updateUserPassword(userInfo.getUserName(),userInfo.getUserPassword(),userInfo.getOldpwd());
							} 
							// For login, getInfos returns the session id string.
							userInfo.setSessionId((String) handler.getInfos());
							mApplication.setUserInfo(userInfo);
							startActivity(new Intent(LoginActivity.this,
									TitleBarActivity.class));
							LoginActivity.this.finish();
						} else {
							Toast.makeText(LoginActivity.this, "登录失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
			}else if(msg.arg1 == XmlType.register.ordinal()){
				switch (msg.what) {
				case DownloadListener.DOWNLOAD_COMPLETE:
					hideProgreeDialog();
					SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
					SaxHandler handler = factory
							.newDefaultHandler(XmlType.register);

					if (msg.obj instanceof InputStream) {
						handler.parseXml((InputStream) msg.obj);
						if (handler.getReturnCode() == 0) {
							mInitUserInfo = (UserInfo) handler.getInfos();
							mInitUserInfo.setAutoLogin(true);
							mInitUserInfo.setRememberPassword(true);
							mInitUserInfo.setDeviceId(mDeviceId);
							if (userInfo == null) {
								// The issued password is also saved as the old password, so the
								// login click accepts it through the old-password check.
								mInitUserInfo.setOldpwd(mInitUserInfo.getUserPassword());
								mDataBaseAdapter.insertUserInfo(mInitUserInfo);
								userInfo = mDataBaseAdapter.getUserInfo();
							}
							userInfo.setSessionId(((UserInfo) handler
									.getInfos()).getSessionId());
							mApplication.setUserInfo(userInfo);
							Toast
									.makeText(LoginActivity.this, "注册成功",
											Toast.LENGTH_SHORT).show();
							// This activity is not finished here, so going back returns to the
							// login screen.
							startActivity(new Intent(LoginActivity.this,
									AccountActivity.class));
						} else {
							Toast.makeText(LoginActivity.this, "该设备已经注册，请直接登录",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
			}
			
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		// Reached through showDialog. Only DIALOG_UPGRADE builds a dialog; any other id returns
		// null.
		Dialog dlg;
		switch (id) {
		case DIALOG_UPGRADE:
			dlg = createDialog(R.layout.alert_upgrade,
					R.id.btn_upgrade_cancel);
			Button okButton = (Button) dlg.findViewById(R.id.btn_upgrade_Ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            Log.d("hwebook", upgrade);
		            Intent intent = new Intent();
		            intent.setAction("android.intent.action.VIEW");
		            Uri content_url = Uri.parse(upgrade);
		            intent.setData(content_url);
		            startActivity(intent);
				}
			});
			mCurrDialog = dlg;
			break;
		default:
			dlg = null;
			break;
		}
		return dlg;
	}
	/**
	 * Shows the dialog before setting its layout, as showProgressDialog does, then wires the
	 * cancel button to dismiss it. Callers look up their other buttons on the returned dialog.
	 */
	public Dialog createDialog(int ResourceId, int cancelId) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setView(getLayoutInflater().inflate(ResourceId, null));
		dlg.show();
		dlg.setContentView(ResourceId);
		Button cancleButton = (Button) dlg.findViewById(cancelId);
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		return dlg;
	}
}
