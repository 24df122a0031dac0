/*
 * Third verification step: the user photographs or picks an identity-card image and uploads it
 * together with the name and card number from AuthenticationTwoActivtiy. The chooser dialog starts
 * the camera or the gallery. onActivityResult records the chosen image's Uri in pathUri, then runs
 * a 3:2 crop whose bitmap is used only as a preview. On next, getRealFilePath turns pathUri into a
 * file path and authenticationHttp posts it. A 200 reply marks the stored status as pending, opens
 * the result screen and finishes this screen and both earlier steps.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.HeadChannelDialog;
import com.tellefen.xu.jumai.views.LoadingDialog;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.io.File;

import org.xutils.http.RequestParams;

public class AuthenticationThreeActivity extends BaseActivity {
	/**
	 * These request codes are told apart in onActivityResult. The crop is started with
	 * PHOTO_REQUEST_CUT for both a picked and a captured image.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private LoadingDialog loadingDialog;
	private Bitmap bitmap;
	/**
	 * The name from getPhotoFileName never changes, so each camera capture writes to the same file
	 * and replaces the previous photo.
	 */
	private java.io.File tempFile = new java.io.File(Environment.getExternalStorageDirectory() + "/JuMai/pictures", getPhotoFileName());
	private UserInfoDTO userInfoDTO;
	/**
	 * This is the image that will be uploaded. It stays null until a pick or capture succeeds, and
	 * next refuses to upload while it is null.
	 */
	private Uri pathUri;
	private TopBarTitle tbt;
	private TextView authentication_three_next_tv, authentication_three_up_tv;
	private ImageView authentication_three_title_iv;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_three);
		getUserInfo();
		init();
		addListent();
	}

	void init() {
		tbt = (TopBarTitle) findViewById(R.id.tbt);
		authentication_three_next_tv = (TextView) findViewById(R.id.authentication_three_next_tv);
		authentication_three_up_tv = (TextView) findViewById(R.id.authentication_three_up_tv);
		authentication_three_title_iv = (ImageView) findViewById(R.id.authentication_three_title_iv);
	}

	void addListent() {
		tbt.setLeft(true);
		tbt.setRight(false);
		tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
			@Override
			public void setLeftBack() {
				AuthenticationThreeActivity.this.finish();
			}

			@Override
			public void setRightBack() {

			}
		});
		setOnClick(authentication_three_up_tv);
		setOnClick(authentication_three_next_tv);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.authentication_three_up_tv:
				HeadChannelDialog headChannelDialog = new HeadChannelDialog(this, new HeadChannelDialog.HeadChannelListent() {
					@Override
					public void setCameraBack() {
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera is told to write into tempFile only when storage is mounted.
						// Otherwise the result is expected to carry a thumbnail bitmap in its
						// extras.
						if (Environment.getExternalStorageState().equals("mounted")) {
							intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
						}
						startActivityForResult(intent1, PHOTO_REQUEST_TAKEPHOTO);
					}

					@Override
					public void setAlbumBack() {
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, PHOTO_REQUEST_GALLERY);
					}
				});
				headChannelDialog.show();
				headChannelDialog.setTitleText("上传图片");
				break;
			case R.id.authentication_three_next_tv: {
				// The upload sends the source image behind pathUri, not the cropped preview
				// bitmap.
				if (null != pathUri) {
					String realPath = getRealFilePath(pathUri);
					if (realPath != null) {
						// The name and card number are read from the second step's static getters
						// at the moment of the click.
						authenticationHttp(AuthenticationTwoActivtiy.getName(), AuthenticationTwoActivtiy.getId(), realPath);
					} else {
						ShowToast.showToast(AuthenticationThreeActivity.this, "无法读取图片,请重新选择");
					}
				} else {
					ShowToast.showToast(AuthenticationThreeActivity.this, "请上传图片");
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 如果是直接从相册获取
			case PHOTO_REQUEST_GALLERY:
				// A cancelled pick returns null data and leaves pathUri as it was.
				if (data != null) {
					if (Environment.getExternalStorageState().equals("mounted")) {
						// 获取照片在手机中的路径信息
						pathUri = data.getData();
						// 使用工具进行图片剪切
						startPhotoZoom(data.getData(), PHOTO_REQUEST_CUT);
					} else if (TextTools.isNull(data) && TextTools.isNull(data.getExtras())) {
						Bitmap bmp = (Bitmap) data.getExtras().get("data");
						String insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "title", "description");
						pathUri = insertedUri != null ? Uri.parse(insertedUri) : null;
					}
				}
				break;
			// 如果是调用相机拍照时
			case PHOTO_REQUEST_TAKEPHOTO:
				// A camera result is handled only when the user confirmed the capture.
				if (resultCode == RESULT_OK) {
					if (Environment.getExternalStorageState().equals("mounted")) {
						// 获取照片在手机中的路径信息
						pathUri = Uri.fromFile(tempFile);
						// 并进行剪切
						startPhotoZoom(pathUri, PHOTO_REQUEST_CUT);
					} else {
						// Without storage, the thumbnail is inserted into the media store and the
						// gallery is reopened so the user can pick it. That pick then goes through
						// the gallery branch.
						if (TextTools.isNull(data) && TextTools.isNull(data.getExtras())) {
							Bitmap bmp = (Bitmap) data.getExtras().get("data");
							MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "title", "description");
							Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, PHOTO_REQUEST_GALLERY);
						}
					}
				}
				break;
			case PHOTO_REQUEST_CUT:
				if (data != null) {
					if (data.getExtras() != null) {
						// The cropped bitmap arrives in the data extra and only updates the
						// preview.
						bitmap = (Bitmap) data.getExtras().get("data");
						authentication_three_title_iv.setImageBitmap(bitmap);
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void authenticationHttp(String realName, String realCardId, String realCardPic) {
		if (NetWrokCheck.isCheck(AuthenticationThreeActivity.this)) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(AuthenticationThreeActivity.this);
			}
			loadingDialog.show();
			loadingDialog.setText("上传中,请稍候...");
			RequestParams params = new RequestParams("https://api.example/api5.php/User/get_victory.html");

			// The request is built only when every TextTools.isNull check on the stored user, its
			// uid and its pwd passes.
			if (TextTools.isNull(userInfoDTO) && TextTools.isNull(userInfoDTO.getUid()) && TextTools.isNull(userInfoDTO.getPwd())) {
				params.addBodyParameter("uid", userInfoDTO.getUid());
				params.addBodyParameter("pwd", userInfoDTO.getPwd());
				params.addBodyParameter("name", realName);
				params.addBodyParameter("cardId", realCardId);
				params.addBodyParameter("cardPic", new File(realCardPic));
				Xutils.Post(params, new Xutils.HttpCallBack() {
							@Override
							public void callSuccessBack(String result) {
								// Each outcome callback closes the dialog itself, because
								// callFinishBack is left empty.
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								if (!TextUtils.isEmpty(result)) {
									JsonOneObjectDTO<UserInfoDTO> jsonOneObjectDTO = JsonUtils.getUserInfo(result);
									if (TextTools.isNull(jsonOneObjectDTO) && TextTools.isNull(jsonOneObjectDTO.getCode()) && TextTools.isNull(jsonOneObjectDTO.getMsg())) {
										ShowToast.showToast(AuthenticationThreeActivity.this, jsonOneObjectDTO.getMsg());
										// The server message is shown for any code, but only 200
										// moves the flow forward.
										if (jsonOneObjectDTO.getCode() == 200) {
											// Saving victory 2 locally lets
											// AuthenticationResultActivity show the pending state
											// without another request.
											SaveTools.modfiyUserInfo(AuthenticationThreeActivity.this, "victory", 2);
											Intent intent = new Intent(AuthenticationThreeActivity.this, AuthenticationResultActivity.class);
											AuthenticationThreeActivity.this.startActivity(intent);
											finish();
											// The earlier steps are finished through their static
											// references, so the result screen sits above whatever
											// started the flow. A null reference is skipped.
											if (AuthenticationTwoActivtiy.getActivity() != null) {
												AuthenticationTwoActivtiy.getActivity().finish();
											}
											if (AuthenticationOneActivity.getActivity() != null) {
												AuthenticationOneActivity.getActivity().finish();
											}
										}
									} else {
										ShowToast.showToast(AuthenticationThreeActivity.this, "服务器返回数据有误");
									}
								} else {
									ShowToast.showToast(AuthenticationThreeActivity.this, "服务器返回数据为空");
								}
							}

							@Override
							public void callCancelBack() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								ShowToast.showToast(AuthenticationThreeActivity.this, "网络操作失败,请重试...");
							}

							@Override
							public void callErrorBack() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								ShowToast.showToast(AuthenticationThreeActivity.this, "网络操作失败,请重试...");
							}

							@Override
							public void callFinishBack() {

							}

						}
				);

			} else {
				ShowToast.showToast(AuthenticationThreeActivity.this, "something is null");
			}
		} else {
			ShowToast.showToast(AuthenticationThreeActivity.this, "网络连接失败,请检查网络");
		}

	}

	private void getUserInfo() {
		userInfoDTO = SaveTools.getUserInfo(AuthenticationThreeActivity.this);
	}

	/**
	 * 得到一个用于照片的命名
	 */
	private String getPhotoFileName() {
		return "authentication.png";
	}

	/**
	 * Starts the system crop activity on the given image. The result comes back to
	 * onActivityResult under the given request code, which is PHOTO_REQUEST_CUT at both call
	 * sites.
	 */
	private void startPhotoZoom(Uri uri, int type) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 200);
		// return-data asks for the cropped bitmap in the result extras instead of a saved file.
		// The PHOTO_REQUEST_CUT branch reads it from there.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, type);
	}

	/**
	 * Resolves a Uri to a file path. A missing or file scheme gives the Uri path directly, and a
	 * content Uri is looked up in the media store DATA column. Any other scheme, or a null Uri,
	 * gives null. For example, a file Uri ending in /JuMai/pictures/authentication.png yields that
	 * same path.
	 */
	public String getRealFilePath(Uri uri) {
		String data = null;
		if (null != uri) {
			String scheme = uri.getScheme();
			if (scheme == null) {
				data = uri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				data = uri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						// getColumnIndex returns -1 when the column is absent, which leaves the
						// result null.
						if (index > -1) {
							data = cursor.getString(index);
						}
					}
					cursor.close();
				}
			}
		}
		return data;
	}

}
