/*
 * Shows the signed-in user's account screen and runs account requests against the server: card
 * recharge, password change, binding an email or phone, and unbinding the device, plus buttons
 * that open related screens. Each request starts in a button or dialog listener, which checks the
 * input and that a user with a session id exists, fills a DownloadParam and passes it to
 * startXmlDownload. That method runs an XmlDownloadThread whose result comes back through
 * xmlHandler, which parses the reply by its XmlType and updates the views, the local database and
 * the open dialog. onResume requests the account info on each return, and showAccountInfoContent
 * stores the balance and link state that the unbind flow reads later. mCurrDialog, dbemail,
 * dbmobile, npwd and opwd carry state from a request to its reply.
 */
package com.gardanex.hbookstore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Activity for viewing and managing the user's account
 * 
 */
public class AccountActivity extends BookBaseActivity{
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; the activity keeps each
	 * dialog by id after it is first created and reuses it.
	 */
	private final int DIALOG_PAY_CARD = 1;
	private final int DIALOG_MODIFY_PWD = 2;
    private final int DIALOG_LINK_EMAIL = 3;
	private final int DIALOG_LINK_MOBIEL = 4;
	private final int DIALOG_UNBIND = 5;
	
	/**
	 * The dialog most recently created or prepared; the reply handler dismisses or clears it, so
	 * it has to be the dialog whose request is still running.
	 */
	private Dialog mCurrDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Email or phone sent in a pending bind request. Both are static, set just before the request
     * and read or reset when the bindInfo reply arrives, where a non-null value decides which
     * local field gets written.
     */
    private static String dbemail=null;
    private static String dbmobile=null;
    /**
     * Last parsed account balance, 0 when the server text could not be parsed; the unbind button
     * compares it with 0.
     */
    private static double balance = 0;
    /**
     * Link state set by showAccountInfoContent: 3 email and phone, 1 email only, 2 phone only, -3
     * neither. It stays 0 until account info has been shown once, and for 0 the unbind warning
     * sets no message.
     */
    private static int link = 0;
    
    /**
     * Creates the progress dialog on first use and reuses it afterwards; the custom layout is set
     * after show() so it replaces the content the dialog installs when it is shown.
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
    
    /**
     * hide progress dialog
     */
    public void hideProgreeDialog() {
        // If the dialog was never shown there is nothing to dismiss.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
    /**
     * Builds and shows an alert dialog whose content is the given layout and makes the button with
     * cancelId dismiss it; callers then look up their other views on the returned dialog. The
     * layout must contain a Button with cancelId, otherwise findViewById returns null and
     * setOnClickListener throws.
     */
    public Dialog createDialog(int ResourceId,int cancelId){
    	final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setView(getLayoutInflater().inflate(ResourceId, null));
		// show() comes before setContentView so the layout replaces the alert content installed at
		// show time, and findViewById on the dialog then reaches the layout's views.
		dlg.show();
		dlg.setContentView(ResourceId);
		
    	//给取消按钮设点击监听  
        final Button cancleButton = (Button) dlg.findViewById(cancelId);
        cancleButton.setOnClickListener(new OnClickListener()  {
     
        @Override
        public void onClick(View v)  {
                dlg.dismiss();
        }
        });
        return dlg;
    }
    
	/**
	 * showDialog calls this once per id; later shows of the same id reuse the dialog and only pass
	 * through onPrepareDialog. Each case wires an OK listener that validates input and starts a
	 * request whose reply is handled in xmlHandler; unknown ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_PAY_CARD: {
			final Dialog dlg = createDialog(R.layout.alert_paycard,R.id.btn_card_cancel);

			// 给确定按钮加监听
			final Button okButton = (Button) dlg.findViewById(R.id.btn_card_Ok);
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView cardNoTextView = (TextView) dlg
							.findViewById(R.id.edit_cardno);
					String cardNo = cardNoTextView.getText().toString();
					// getText().toString() does not return null, so the length test is what
					// rejects an empty card number with a toast.
					if (cardNo != null && cardNo.length() != 0) {
						TextView cardPsdTextView = (TextView) dlg
								.findViewById(R.id.edit_carpwd);
						String cardPsd = cardPsdTextView.getText().toString();
						if (cardPsd != null && cardPsd.length() != 0) {
							// Two-level login check used by every request: no user shows the
							// registered-users-only toast and opens LoginActivity, and a user
							// without a session id shows the login-timeout toast and opens it too.
							if (mApplication.getUserInfo() != null) {
								if (mApplication.getUserInfo().getSessionId() != null) {
									DownloadParam downloadParam = new DownloadParam();
									downloadParam
											.setXmlType(XmlType.userRecharge);
									downloadParam
											.setDownloadUrl(Utils
													.getUserRechargeRequestInfo(mApplication
															.getUserInfo()
															.getSessionId(),
															cardNo, cardPsd));
									downloadParam.setRequestMethod("POST");
									startXmlDownload(downloadParam);
								} else {
									Toast.makeText(AccountActivity.this,
											"登录超时，需要重新登录", Toast.LENGTH_SHORT)
											.show();
									startActivity(new Intent(
											AccountActivity.this,
											LoginActivity.class));
								}
							} else {
								Toast.makeText(AccountActivity.this,
										"只有注册用户才能进行此操作", Toast.LENGTH_SHORT)
										.show();
								startActivity(new Intent(AccountActivity.this,
										LoginActivity.class));
							}
						} else {
							Toast.makeText(AccountActivity.this, "请输入密码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AccountActivity.this, "请输入卡号",
								Toast.LENGTH_SHORT).show();
					}
				}

			});
			return mCurrDialog = dlg;
		}
		case DIALOG_MODIFY_PWD: {
			// 给取消按钮设点击监听
			final Dialog dlg1 = createDialog(R.layout.alert_modifypwd,R.id.btn_pwd_cancel);
			// This clear runs only when the dialog is first built; later reuses are cleared by the
			// changePwd reply handling.
			clearPwd(dlg1);
			final Button okButton1 = (Button) dlg1.findViewById(R.id.btn_pwd_Ok);
			okButton1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView newpwdTextView = (TextView) dlg1
							.findViewById(R.id.edit_newpwd);
					String newpwd = newpwdTextView.getText().toString();
					if (newpwd != null && newpwd.length() != 0) {
						TextView rpwdTextView = (TextView) dlg1
								.findViewById(R.id.edit_newpwdagain);
						String rpwd = rpwdTextView.getText().toString();
						if (rpwd != null && rpwd.length() != 0) {
							// The entries must match exactly, so "abc1" and "abc1 " count as
							// different and only the mismatch toast is shown.
							if (newpwd.equals(rpwd)) {
								// npwd is kept so the changePwd reply can write the new password
								// locally on success.
								npwd=rpwd;
								if (mApplication.getUserInfo() != null) {
									if (mApplication.getUserInfo()
											.getSessionId() != null) {
										DownloadParam downloadParam = new DownloadParam();
										downloadParam
												.setXmlType(XmlType.changePwd);
										UserInfo userInfo = mDataBaseAdapter.getUserInfo();
										// opwd is the password stored locally; it is also the old
										// password sent to the server, and a failed reply writes
										// it back.
										opwd=userInfo.getUserPassword();
										downloadParam
												.setDownloadUrl(Utils
														.getChangePwdRequestInfo(
					                                            mApplication.getUserInfo().getSessionId(), userInfo.getUserPassword(), npwd));
										downloadParam.setRequestMethod("POST");
										startXmlDownload(downloadParam);
					                    // The local record is updated as soon as the download
					                    // thread starts, without waiting for the reply; the reply
					                    // handler calls updateUserPassword again with opwd on
					                    // failure or npwd on success, both with an empty third
					                    // argument.
					                    mDataBaseAdapter.updateUserPassword(mApplication.getUserInfo().getUserName(), npwd, opwd);
									} else {
										Toast.makeText(AccountActivity.this,
												"登录超时，需要重新登录",
												Toast.LENGTH_SHORT).show();
										startActivity(new Intent(
												AccountActivity.this,
												LoginActivity.class));
									}
								} else {
									Toast.makeText(AccountActivity.this,
											"只有注册用户才能进行此操作",
											Toast.LENGTH_SHORT).show();
									startActivity(new Intent(
											AccountActivity.this,
											LoginActivity.class));
								}
							} else {
								Toast.makeText(AccountActivity.this,
										"两次密码输入不一致，请重新输入",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(AccountActivity.this, "请输入重复密码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AccountActivity.this, "请输入新密码",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			mCurrDialog = dlg1;
			return dlg1;
		}
		case DIALOG_LINK_EMAIL: {
			final Dialog dlg2 = createDialog(R.layout.alert_linkemail,R.id.btn_email_cancel);

			// 给确定按钮加监听
			final Button okButton2 = (Button) dlg2.findViewById(R.id.btn_email_Ok);
			okButton2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView emailTextView = (TextView) dlg2.findViewById(R.id.edit_email);
					String email = emailTextView.getText().toString();
					if (email != null && email.length() != 0) {
						 // Format checking is left to Utils.checkEmail; the empty case was already
						 // handled above.
						 if(!Utils.checkEmail(email)) {
							Toast.makeText(AccountActivity.this, "请输入正确邮箱地址",
									Toast.LENGTH_SHORT).show();
						}else{
							if (mApplication.getUserInfo() != null) {
								if (mApplication.getUserInfo().getSessionId() != null) {
									// dbemail is set only after all checks pass, so a bindInfo
									// reply finds it non-null only when an email was actually
									// sent.
									dbemail=email;
									DownloadParam downloadParam = new DownloadParam();
									downloadParam
											.setXmlType(XmlType.bindInfo);
									downloadParam
											.setDownloadUrl(Utils
													.getBindEmailRequestInfo(mApplication
															.getUserInfo()
															.getSessionId(),
															email));
									downloadParam.setRequestMethod("POST");
									startXmlDownload(downloadParam);
								} else {
									Toast.makeText(AccountActivity.this,
											"登录超时，需要重新登录", Toast.LENGTH_SHORT)
											.show();
									startActivity(new Intent(
											AccountActivity.this,
											LoginActivity.class));
								}
							} else {
								Toast.makeText(AccountActivity.this,
										"只有注册用户才能进行此操作", Toast.LENGTH_SHORT)
										.show();
								startActivity(new Intent(AccountActivity.this,
										LoginActivity.class));
							}
						}
					} else {
						Toast.makeText(AccountActivity.this, "请输入邮箱地址",
								Toast.LENGTH_SHORT).show();
					}
				}

			});
			return mCurrDialog = dlg2;
		}
		case DIALOG_LINK_MOBIEL: {
			final Dialog dlg3 = createDialog(R.layout.alert_linkmobile,R.id.btn_mobile_cancel);

			final TextView mTextView = (TextView) dlg3.findViewById(R.id.edit_mobile);
			// Prefills the field with the device number when Utils returns one; because the dialog
			// is reused, this happens only on first creation.
			String tel = Utils.getTelNo(AccountActivity.this);
			if (tel != null) {
				mTextView.setText(tel);
			}
			// 给确定按钮加监听
			final Button okButton3 = (Button) dlg3.findViewById(R.id.btn_mobile_Ok);
			okButton3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView mobileTextView = (TextView) dlg3
							.findViewById(R.id.edit_mobile);
					String mobile = mobileTextView.getText().toString();
					if (mobile != null && mobile.length() != 0) {
						if(!Utils.checkPhone(mobile)) {
							Toast.makeText(AccountActivity.this, "请输入正确手机号码",
									Toast.LENGTH_SHORT).show();
						}else{
							if (mApplication.getUserInfo() != null) {
								if (mApplication.getUserInfo().getSessionId() != null) {
									// Same role as dbemail: marks that the pending bind request
									// carried a phone number.
									dbmobile=mobile;
									DownloadParam downloadParam = new DownloadParam();
									downloadParam
											.setXmlType(XmlType.bindInfo);
									downloadParam
											.setDownloadUrl(Utils
													.getBindPhoneRequestInfo(mApplication
															.getUserInfo()
															.getSessionId(),
															mobile));
									downloadParam.setRequestMethod("POST");
									startXmlDownload(downloadParam);
								} else {
									Toast.makeText(AccountActivity.this,
											"登录超时，需要重新登录", Toast.LENGTH_SHORT)
											.show();
									startActivity(new Intent(
											AccountActivity.this,
											LoginActivity.class));
								}
							} else {
								Toast.makeText(AccountActivity.this,
										"只有注册用户才能进行此操作", Toast.LENGTH_SHORT)
										.show();
								startActivity(new Intent(AccountActivity.this,
										LoginActivity.class));
							}
						}
					} else {
						Toast.makeText(AccountActivity.this, "请输入手机号码",
								Toast.LENGTH_SHORT).show();
					}
				}

			});
			return mCurrDialog = dlg3;
		}
       // Unbind confirmation; it is reached only from the positive buttons of the unbind warnings
       // built in onCreate.
       case DIALOG_UNBIND: {
			// 给取消按钮设点击监听
			final Dialog dlg4 = createDialog(R.layout.alert_unbind,R.id.btn_ubind_cancel);

			// 给确定按钮加监听
			final Button okButton4 = (Button) dlg4.findViewById(R.id.btn_ubind_Ok);
			okButton4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mApplication.getUserInfo() != null) {
						if (mApplication.getUserInfo().getSessionId() != null) {
							DownloadParam downloadParam = new DownloadParam();
							// Unlike the other dialogs this request uses GET and
							// getRequestInfoByXmlType with zeros for the three numeric arguments,
							// as viewUserInfo does.
							downloadParam.setXmlType(XmlType.unbind);
							downloadParam
									.setDownloadUrl(Utils
											.getRequestInfoByXmlType(
													XmlType.unbind,
													0,
													0,
													0,
													mApplication.getUserInfo()
															.getSessionId()));
							downloadParam.setRequestMethod("GET");
							startXmlDownload(downloadParam);
						} else {
							Toast.makeText(AccountActivity.this, "登录超时，需要重新登录",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(AccountActivity.this,
									LoginActivity.class));
						}
					} else {
						Toast.makeText(AccountActivity.this, "只有注册用户才能进行此操作",
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(AccountActivity.this,
								LoginActivity.class));
					}
				}
			});
			return mCurrDialog = dlg4;
		}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Runs on every showDialog, including reuses, so mCurrDialog follows the dialog now on screen
	 * even when onCreateDialog is skipped.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		mCurrDialog = dialog;
	}
	
	/**
	 * Empties both new-password fields; called on creation and after every changePwd reply so a
	 * reused dialog opens blank.
	 */
	private void clearPwd(Dialog dlg){
		TextView newpwdTextView = (TextView) dlg.findViewById(R.id.edit_newpwd);
		newpwdTextView.setText("");
		TextView newpwdTextView1 = (TextView) dlg.findViewById(R.id.edit_newpwdagain);
		newpwdTextView1.setText("");
	}

    /**
     * Old and new password for the running changePwd request, written by the password dialog and
     * read by the reply handler.
     */
    private String npwd = null;
	private String opwd = null;
	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the layout and wires every button: some open dialogs through showDialog, some
        // start other activities, and unlink and sync first run the same login check as the
        // requests.
        super.onCreate(savedInstanceState);
        // init main view
        setContentView(R.layout.account);

        // set pay card button
        Button mPayCardButton = (Button) findViewById(R.id.btn_paycard);
        // add click listener
        mPayCardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_PAY_CARD);
                
            }
            
        });
        
		Button mBuyCardButton = (Button) findViewById(R.id.btn_buycard);
		// 点击事件
		mBuyCardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the card shop page in whatever app handles ACTION_VIEW for the fixed
				// address.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://shop.example/cards.htm");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

        // set store button
        Button storeButton = (Button) findViewById(R.id.btn_account);
        // add click listener 
        storeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // store button was clicked
               startActivity(new Intent(AccountActivity.this, TitleBarActivity.class));
            }
            
        });

        // set return library button
        Button libraryButton = (Button) findViewById(R.id.btn_return_lib);
        // add click listener
        libraryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, LibraryActivity.class));
            }
            
        });

        // set modify password button
        Button modifyPwdButton = (Button) findViewById(R.id.btn_modifypwd);
        // add click listener
        modifyPwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDialog(DIALOG_MODIFY_PWD);
            }
            
        });

        // set link email button
        Button linkEmailButton = (Button) findViewById(R.id.btn_linkemail);
        // add click listener
        linkEmailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDialog(DIALOG_LINK_EMAIL);
            }
            
        });

        // set link mobile button
        Button linkMobileButton = (Button) findViewById(R.id.btn_linkmobile);
        // add click listener
        linkMobileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	showDialog(DIALOG_LINK_MOBIEL);
            }
            
        });

        // set order list button
        Button orderButton = (Button) findViewById(R.id.btn_order);
        // add click listener
        orderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	  startActivity(new Intent(AccountActivity.this,OrderListActivity.class));
            }
            
        });
        
        Button directButton = (Button) findViewById(R.id.btn_direct_paycard);
        // add click listener
        directButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	  startActivity(new Intent(AccountActivity.this,CardOrderInfoActivity.class));
            }
            
        });
        
        
		// Same view as mBuyCardButton; its text is re-parsed as HTML and underlined so it reads as
		// a link.
		Button buyButton = (Button) findViewById(R.id.btn_buycard);
		buyButton.setText(Html.fromHtml(buyButton.getText().toString()));
		buyButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Shows a warning before unbinding whose text and buttons depend on balance and link, both
        // set by the last showAccountInfoContent call.
        Button unlinkDeviceButton = (Button) findViewById(R.id.btn_unlinkdevice);
        // add click listener
        unlinkDeviceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			if (mApplication.getUserInfo() != null) {
				if (mApplication.getUserInfo().getSessionId() != null) {
					// With a positive balance, link -3 gets a warning whose OK only closes it,
					// while link 1, 2 or 3 gets an OK that opens the unbind dialog; so with money
					// left and nothing linked, unbind cannot be reached from here.
					if (balance > 0) {
						AlertDialog.Builder b = new AlertDialog.Builder(
								AccountActivity.this).setTitle("警告");
						if (link < 0) {
						    UserInfo temp = mDataBaseAdapter.getUserInfo();
							// The message is chosen by whether the locally stored user has a
							// non-empty old password.
							if(temp.getOldpwd()!=null && !"".equals(temp.getOldpwd())){
							    b.setMessage("账户存在余额，请记住密码并关联邮箱和手机！");
								}else{
							    b.setMessage("账户存在余额，请修改密码并关联邮箱和手机！");
								}
							b.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											return;
										}
									});
						}
						
						if (link > 0) {
							b.setMessage("账户存在余额，请记住账户和密码以便下次登录！");
							b.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											showDialog(DIALOG_UNBIND);
										}
									});
						}
						b.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								}).create();

						b.show();
					} else {
						// With zero balance OK always opens the unbind dialog; the message follows
						// link, for example 2 gives the missing-email text and 3 the plain
						// reminder, while 0 leaves only the title.
						AlertDialog.Builder b = new AlertDialog.Builder(
								AccountActivity.this).setTitle("警告");
						// The values below 3 that can remain after showAccountInfoContent are 1, 2
						// and -3, because -1 is always turned into 2 or -3.
						if (link < 3) {
							if (link == 1) {
								b.setMessage("未关联手机！请记住账户和密码以便下次登录！");
							}
							if (link == -3) {
								b.setMessage("未关联邮箱和手机！请记住账户和密码以便下次登录！");
							}
							if (link == 2) {
									b.setMessage("未关联邮箱！请记住账户和密码以便下次登录！");
							}
						} 
						if (link == 3) {
							b.setMessage("请记住账户和密码以便下次登录！");
						}
						b.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showDialog(DIALOG_UNBIND);
									}
								})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int which) {
												return;
											}
										}).create();

						b.show();
					}
				} else {
					Toast.makeText(AccountActivity.this, "登录超时，需要重新登录",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(AccountActivity.this,
							LoginActivity.class));
				}
			} else {
				Toast.makeText(AccountActivity.this, "只有注册用户才能进行此操作",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(AccountActivity.this,
						LoginActivity.class));
			}
            }
        });
        
        
        // Opens SyncActivity only after the same login check used by the requests.
        Button syncButton = (Button) findViewById(R.id.btn_sync);
        // add click listener
        syncButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			if (mApplication.getUserInfo() != null) {
				if (mApplication.getUserInfo().getSessionId() != null) {
					startActivity(new Intent(AccountActivity.this,
							SyncActivity.class));
				} else {
					Toast.makeText(AccountActivity.this, "登录超时，需要重新登录",
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(AccountActivity.this,
							LoginActivity.class));
				}
			} else {
				Toast.makeText(AccountActivity.this, "只有注册用户才能进行此操作",
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(AccountActivity.this,
						LoginActivity.class));
			}
		}
        });
    }

    /**
     * Asks the server for the account info, whose reply goes to showAccountInfoContent; called
     * from onResume and after recharge and bind replies, and it also re-underlines the buy-card
     * button.
     */
    private void viewUserInfo(){
		Button buyButton = (Button) findViewById(R.id.btn_buycard);
		buyButton.setText(Html.fromHtml(buyButton.getText().toString()));
		buyButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (mApplication.getUserInfo() != null) {
            if (mApplication.getUserInfo().getSessionId() != null) {
        		DownloadParam downloadParam = new DownloadParam();
        		downloadParam.setXmlType(XmlType.viewUserInfo);
        		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.viewUserInfo, 0, 0, 0,mApplication.getUserInfo().getSessionId())); 
                downloadParam.setRequestMethod("GET");
    	        startXmlDownload(downloadParam);
            }else{
            	Toast.makeText(AccountActivity.this, "登录超时，需要重新登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AccountActivity.this, LoginActivity.class));
            }
        }else{
        	Toast.makeText(AccountActivity.this, "只有注册用户才能进行此操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(AccountActivity.this, LoginActivity.class));
        }    	
    }
    
    /**
     * Refreshing on every resume keeps balance and link current by the time the unbind button is
     * pressed.
     */
    @Override
    protected void onResume() {
        super.onResume();
    	viewUserInfo();
    }
    
    /**
     * Each request runs on its own XmlDownloadThread; several requests can overlap, and replies
     * reach xmlHandler in the order they finish, not the order they were sent.
     */
    private void startXmlDownload(DownloadParam downloadParam) {
        XmlDownloadThread thread = new XmlDownloadThread();
        thread.setDownloadListener(new DownloadListener(xmlHandler));
        thread.setDownloadParam(downloadParam);
        thread.start();
    }
    
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can touch views and dialogs.
     */
    private Handler xmlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored.
            if (msg.what == DownloadListener.DOWNLOAD_COMPLETE) {
                
                // arg1 is used as an index into XmlType.values(), so it has to be the ordinal of
                // the type the request was started with.
                XmlType xmlType = XmlType.values()[msg.arg1];
                SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
                SaxHandler handler = factory.newDefaultHandler(xmlType);
                
                // A result that is not an InputStream is dropped without a toast, and the dialog
                // stays open.
                if (msg.obj instanceof InputStream) {
                    handler.parseXml((InputStream) msg.obj);
                    
                    // 返回码为负：请求失败
					if (handler.getReturnCode() < 0) {
						// A return code of -100 shows the server text, opens LoginActivity and
						// dismisses the dialog, then still goes through the type switch below.
						if(handler.getReturnCode()==-100){
			                Toast.makeText(AccountActivity.this, (String)handler.getInfos(), Toast.LENGTH_SHORT).show();
			                startActivity(new Intent(AccountActivity.this, LoginActivity.class));
			                if (mCurrDialog != null) {
			                    mCurrDialog.dismiss();
			                }
						}
						switch (xmlType) {
						// A failed recharge is handled like a success: the server text is shown,
						// the dialog closes and the account info is reloaded.
						case userRecharge:
							Toast.makeText(AccountActivity.this,(String) handler.getInfos(),Toast.LENGTH_SHORT).show();
							mCurrDialog.dismiss();
					        viewUserInfo();
							break;
						case changePwd:
							Toast.makeText(AccountActivity.this,(String) handler.getInfos(),Toast.LENGTH_SHORT).show();
			                if (mCurrDialog != null) {
								clearPwd(mCurrDialog);
								mCurrDialog.dismiss();
			                }	
							// Failure writes the old password back over the new one that was
							// stored when the request started.
							mDataBaseAdapter.updateUserPassword(mApplication.getUserInfo().getUserName(), opwd, "");
							break;
						// A failed bind clears both pending values so no local field is written
						// and leaves the dialog open; failed viewUserInfo and unbind replies have
						// no case here.
						case bindInfo:
							dbemail=null;
							dbmobile=null;
							break;
						}
					} else {

						switch (xmlType) {
						case viewUserInfo:
							// The parsed result is a UserInfo for viewUserInfo and a String for
							// the other types, so each cast depends on the type the parser was
							// made for.
							UserInfo accountInfo = (UserInfo) handler.getInfos();
							showAccountInfoContent(accountInfo);
							break;
						case userRecharge:
							Toast.makeText(AccountActivity.this,(String) handler.getInfos(),Toast.LENGTH_SHORT).show();
							mCurrDialog.dismiss();
					        viewUserInfo();
							break;
						case bindInfo:
							Toast.makeText(AccountActivity.this,"关联成功",Toast.LENGTH_SHORT).show();
							mCurrDialog.dismiss();
					        // Only the field that was sent is non-null; resetting it after the
					        // write keeps a later bind reply from writing it again.
					        if(dbemail!=null){
						        UserInfo temp = mDataBaseAdapter.getUserInfo();
					        	temp.setEmail(dbemail);
						        mDataBaseAdapter.updateEmail(temp);
					        	dbemail=null;
					        }
					        if(dbmobile!=null){
						        UserInfo temp = mDataBaseAdapter.getUserInfo();
					        	temp.setPhone(dbmobile);
						        mDataBaseAdapter.updatePhone(temp);
					        	dbmobile=null;
					        }
					         viewUserInfo();
							break;
						// On success the local user, all books, the in-memory user and the
						// download paths are removed before LoginActivity opens, so nothing of the
						// old account remains for the next login.
						case unbind:
							Toast.makeText(AccountActivity.this, (String)handler.getInfos(), Toast.LENGTH_SHORT).show();
			                mCurrDialog.dismiss();
			                mDataBaseAdapter.deleteUserInfo();
			                mDataBaseAdapter.deleteAllBooks();
			                mApplication.setUserInfo(null);
			                DownloadService.deleteRootPath();
			                DownloadService.deleteLastPath();
			                startActivity(new Intent(AccountActivity.this, LoginActivity.class));
			                break;
						case changePwd:
							Toast.makeText(AccountActivity.this,(String) handler.getInfos(),Toast.LENGTH_SHORT).show();
			                if (mCurrDialog != null) {
								clearPwd(mCurrDialog);
								mCurrDialog.dismiss();
			                }
							// Success stores the new password kept in npwd.
							mDataBaseAdapter.updateUserPassword(mApplication.getUserInfo().getUserName(), npwd, "");
							break;
						}
					}
                }
            }
        }
    };
    
    /**
     * Fills the account views from the server info, copies email and phone into the local record
     * where they differ, and derives link and balance. A null info changes nothing, so earlier
     * link and balance stay; the local user read from mDataBaseAdapter must not be null.
     */
    private void showAccountInfoContent(UserInfo accountInfo) {
        if (accountInfo != null) {
            UserInfo temp = mDataBaseAdapter.getUserInfo();
            TextView userNameTextView = (TextView) findViewById(R.id.text_username);
            userNameTextView.setText(accountInfo.getUserName());

            // link: 3 email and phone, 2 phone only, 1 email only, -3 neither
            TextView userEmailTextView = (TextView) findViewById(R.id.text_linkemail);
            if (accountInfo.getEmail() != null && accountInfo.getEmail().length() > 0) {
                userEmailTextView.setText(accountInfo.getEmail());
                // Worked example: email present and phone empty gives 1, which stays 1; no email
                // and a phone gives -1, which becomes 2.
                link = 1;
                // The local record is written only when the server email differs from it, avoiding
                // a database update on every refresh.
                if(!accountInfo.getEmail().equals(temp.getEmail())){
                	temp.setEmail(accountInfo.getEmail());
			        mDataBaseAdapter.updateEmail(temp);
                }
            }else{
                userEmailTextView.setText("还没有关联邮箱");
                link = -1;
            }

            TextView userMobileTextView = (TextView) findViewById(R.id.text_linkmobile);
            if (accountInfo.getPhone() != null && accountInfo.getPhone().length() > 0) {
                userMobileTextView.setText(accountInfo.getPhone());
                if(link==1){
                	link=3;
                }
                if(link==-1){
                	link=2;
                }
                if(!accountInfo.getPhone().equals(temp.getPhone())){
                	temp.setPhone(accountInfo.getPhone());
			        mDataBaseAdapter.updatePhone(temp);
                }
            }else{
                userMobileTextView.setText("还没有关联手机");
                // Without a phone, 1 stays 1 and only -1 moves to -3, so every path ends at 3, 2,
                // 1 or -3.
                if(link==1){
                	link=1;
                }
                if(link==-1){
                	link=-3;
                }
            }

            TextView userBalanceTextView = (TextView) findViewById(R.id.text_cash);
            userBalanceTextView.setText("帐户余额:"+ accountInfo.getBalance());
            try{
            	// For example "12.50" gives 12.5; an empty or null balance throws and is caught,
            	// so balance is 0 and the unbind warning takes the zero-balance branch.
            	balance=Double.parseDouble(accountInfo.getBalance());
            }catch(Exception e){
            	balance=0;
            }

            TextView catalogTextView = (TextView) findViewById(R.id.text_link_device);
            // The device text is shown exactly as the server returned it.
            catalogTextView.setText(accountInfo.getDevNum());
        }
    }


}
