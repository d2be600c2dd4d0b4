/*
 * Lets the user take three photos with the system camera, each written to a fixed file under the
 * app's external files directory, then shrinks each photo and uploads all three together.
 * onBtnClick starts a capture with a request code. onActivityResult decodes that file at half
 * size, recompresses it in place and marks the slot as done. uploadIamges posts the files once all
 * three slots are set. The three File references are static, so they outlive a recreated activity,
 * getStatus redraws the done state from them, and finish resets them to null.
 */
package com.daldetec.loan.v2.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.Apis;
import com.daldetec.loan.R;
import com.daldetec.loan.common.WithdrawalsNavManager;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class UploadIDCardActivity extends BaseActivity {

	/**
	 * Non-null means that photo was captured and recompressed. The fields are shared by every
	 * instance and are cleared only in finish.
	 */
	private static File picture_positive,picture_rear,picture_mix;
	/**
	 * Equals Activity.RESULT_CANCELED (0), so a cancelled capture is ignored in onActivityResult.
	 */
	public final static int NONE = 0;
	/**
	 * Request codes 41, 42 and 43 tell onActivityResult which slot the returned photo fills.
	 */
	public final static int PHOTOHRAPH_POSITIVE = 41;// 正面
	public final static int PHOTOHRAPH_REAR = PHOTOHRAPH_POSITIVE +1;// 反面
	public final static int PHOTOHRAPH_MIX = PHOTOHRAPH_POSITIVE +2;//带人的身份证
	
	private ImageView positiveImg;
	private TextView positiveText;
	private ImageView rearImg;
	private TextView rearText;
	private ImageView mixImg;
	private TextView mixText;
	
	private File cacheDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ppd_v2_activity_upload_idcard);
		
		positiveText = (TextView) findViewById(R.id.idcard_positive_text);
		rearText = (TextView) findViewById(R.id.idcard_rear_text);
		mixText = (TextView) findViewById(R.id.idcard_mix_text);
		positiveImg = (ImageView) findViewById(R.id.posttive_img);
		rearImg = (ImageView) findViewById(R.id.rear_img);
		mixImg = (ImageView) findViewById(R.id.mix_img);
		
		// The camera writes here and onActivityResult reads from the same paths, so both must use
		// this directory.
		cacheDir = getExternalFilesDir(null);
		
		initTitileBar();
		getStatus();
	}
	
	/**
	 * Marks the slots already captured by an earlier instance; slots that are still null keep the
	 * layout's default look.
	 */
	private void getStatus() {
		if (picture_positive != null) {
			positiveText.setTextColor(getResources().getColor(R.color.ppd_black));
			positiveImg.setImageResource(R.drawable.ppd_positive_down);
		}
		
		if (picture_rear != null) {
			rearText.setTextColor(getResources().getColor(R.color.ppd_black));
			rearImg.setImageResource(R.drawable.ppd_rear_down);
		}
		
		if (picture_mix != null) {
			mixText.setTextColor(getResources().getColor(R.color.ppd_black));
			mixImg.setImageResource(R.drawable.ppd_mix_down);
		}
	}

	@Override
	protected String getTag() {
		return "上传身份证";
	}
	
	
	public void onBtnClick (View view) {
		
		int id = view.getId();
		
		if (id == R.id.upload_idcard_positive) {
			Intent positive = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera save the full image to this file instead of returning
			// a thumbnail in the result Intent. A retake overwrites the same name.
			File file1 = new File(cacheDir,"photoBytes1.jpg");
			positive.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
			startActivityForResult(positive, PHOTOHRAPH_POSITIVE);
			
		} else if (id == R.id.upload_idcard_rear) {
			Intent rear = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file2 = new File(cacheDir,"photoBytes2.jpg");
			rear.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
			startActivityForResult(rear, PHOTOHRAPH_REAR);
			
		} else if (id == R.id.upload_idcard_mix) {
			Intent mix = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file3 = new File(cacheDir,"photoBytes3.jpg");
			mix.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file3));
			startActivityForResult(mix, PHOTOHRAPH_MIX);

		} else if (id == R.id.submit_btn) {
					uploadIamges();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that is not cancelled is handled. The data Intent is not read, since the
		// photo is taken from the file.
		if (resultCode == NONE)
			return;

		if (requestCode == PHOTOHRAPH_POSITIVE) {
			// The slot is set before the file is rewritten. Decoding with a sample size of 2
			// halves width and height, so 4000x3000 becomes 2000x1500, and that smaller bitmap is
			// written back over the camera file as JPEG.
			picture_positive = new File(cacheDir+"/photoBytes1.jpg");
			Bitmap sm = BitmapFactory.decodeFile(cacheDir+"/photoBytes1.jpg", getBitmapOption(2));
			compressBmpToFile(sm, picture_positive);
			positiveText.setTextColor(getResources().getColor(R.color.ppd_black));
			positiveImg.setImageResource(R.drawable.ppd_positive_down);
		}

		if (requestCode == PHOTOHRAPH_REAR) {
			picture_rear  = new File(cacheDir+"/photoBytes2.jpg");
			Bitmap sm = BitmapFactory.decodeFile(cacheDir+"/photoBytes2.jpg", getBitmapOption(2));
			compressBmpToFile(sm, picture_rear);
			rearText.setTextColor(getResources().getColor(R.color.ppd_black));
			rearImg.setImageResource(R.drawable.ppd_rear_down);
		}
		
		if (requestCode == PHOTOHRAPH_MIX) {
			picture_mix  = new File(cacheDir+"/photoBytes3.jpg");
			Bitmap sm = BitmapFactory.decodeFile(cacheDir+"/photoBytes3.jpg", getBitmapOption(2));
			compressBmpToFile(sm, picture_mix);
			mixText.setTextColor(getResources().getColor(R.color.ppd_black));
			mixImg.setImageResource(R.drawable.ppd_mix_down);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void uploadIamges() {
		// All three slots must be set; if any one is missing, the same message is shown and
		// nothing is sent.
		if (picture_positive == null) {
			appManager.showTaost("照片拍摄未完成，请拍摄完3张再上传");
			return;
		}
		
		if (picture_rear == null) {
			appManager.showTaost("照片拍摄未完成，请拍摄完3张再上传");
			return;
		}
		
		if (picture_mix == null) {
			appManager.showTaost("照片拍摄未完成，请拍摄完3张再上传");
			return;
		}
		
		// The part names match the file names given to the camera, photoBytes1 to photoBytes3. No
		// text fields are sent.
		HashMap<String, File> file = new HashMap<String, File>();
		file.put("photoBytes1", picture_positive);
		file.put("photoBytes2", picture_rear);
		file.put("photoBytes3", picture_mix);
		
		try {
			httpUtil.httpPostFile(this, Apis.getApi().UPLOAD_NUMBER_PHOTOS, new HashMap<String, String>(), file, new SystemProcessListenter() {
				
				@Override
				public void divisionSystemProcess(int status, String result) {
					// Status 1 only starts the check. Success also needs the third dash-separated
					// part of code to equal 1; then WithdrawalsNavManager handles navigation and
					// finish clears the slots. An empty code shows nothing.
					if (status == 1) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.getString("code");
							if (!TextUtils.isEmpty(code)) {
								int codeResult = codeSplit(code);
								if(codeResult == 1){
									WithdrawalsNavManager.getInstance().checkActivity(UploadIDCardActivity.this);
									finish();
									appManager.showTaost(object.getString("message"));
								}else{
									appManager.showTaost(object.getString("message"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();	
						}
					}
				}
			},new SystemErrorListenter() {
				
				@Override
				public void error(VolleyError error) {
					appManager.showTaost(error.getMessage());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Returns the third dash-separated part of the code as a number, or -1
	public int codeSplit(String code){
		int state = -1;
		String[] codes = null;
			try {
				// For example, "A-B-1" gives 1, "A-1" has two parts and gives -1, and "A-B-x"
				// throws NumberFormatException, which is swallowed, so the result is also -1.
				codes = code.trim().split("-");
				if(codes.length == 3){
					state = Integer.valueOf(codes[2]);
				}
			} catch (Exception e) {
			}
		
		return state;
	}
	
	
	private void loadData(){
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		httpUtil.httpPost(this, Apis.getApi().UPLOAD_NUMBER_PHOTOS, map, new SystemProcessListenter() {
			
			public void divisionSystemProcess(int status, String result) {
				try {
					JSONObject object = new JSONObject(result);	
					if (status == 1) {
						object.getJSONObject("content");
					}
				} catch (JSONException e) {
					e.printStackTrace();	
				}
			}
		});
	}
	
	private BitmapFactory.Options getBitmapOption(int inSampleSize) {
		// Requests a garbage collection before the full-size camera image is decoded.
		java.lang.System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = inSampleSize;
		return options;
	}
	
	@Override
	public void finish() {
		// Clearing the static slots here means a later instance starts with no photo marked as
		// captured.
		picture_positive = null;
		picture_mix = null;
		picture_rear = null;
		super.finish();
	}
	
	/**
	 * Starts at JPEG quality 80 and drops by 10 while the output is over 200 KB. The size test
	 * uses integer KB, so 200.9 KB counts as 200 and passes. The last quality tried is 10, whose
	 * output is written even when it is still over 200 KB.
	 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 把压缩后的数据存放到baos中
		int options = 80;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// 判断如果图片大于200K,进行压缩
		while (baos.toByteArray().length / 1024 > 200 && options > 10) {
				baos.reset();// 重置baos即清空baos
				options -= 10;// 每次都减少10
				if (options < 10) {
					break;
				}
				// 这里压缩options%，把压缩后的数据存放到baos中
				bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
	
		FileOutputStream fos;
		try {
				// Overwrites the target, which in this class is the camera's own output file, so
				// the full-size photo is replaced. A write failure only prints the trace and
				// leaves the slot set.
				fos = new FileOutputStream(file);
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	
}
