package com.daldetec.loan.framgment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daldetec.loan.Apis;
import com.daldetec.loan.R;
import com.daldetec.loan.listenter.OnNextStepListener;
import com.daldetec.loan.listenter.SystemErrorListenter;
import com.daldetec.loan.listenter.SystemProcessListenter;
import com.daldetec.loan.ui.PersonalInfoActivity;
import com.daldetec.loan.v2.ui.UploadIDCardActivity;
import com.daldetec.loan.v3.fragment.dialog.UploadIdCardHandHintDialog;
import com.daldetec.maf.common.http.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Step 2 of PersonalInfoActivity: the ID card's front and back and a photo holding it (after
 * UploadIdCardHandHintDialog), taken with the camera and uploaded as UploadIDCardActivity does;
 * photos already passed or in check (extra is_portrait_pass_or_check) need no upload. Then the
 * other-info step.
 */
public class PortraitFragment extends BaseFragment implements View.OnClickListener {

    /**
     * ROWS, STATUS, statusTexts and photos share one index: 0 is the front, 1 the back, 2 the
     * photo holding the card.
     */
    private static final int[] ROWS = {R.id.ll_personal_info_portrait_upload_identity_card_front,
            R.id.ll_personal_info_portrait_upload_identity_card_back, R.id.ll_personal_info_portrait_upload_identity_card_hand};
    private static final int[] STATUS = {R.id.tv_personal_info_portrait_upload_identity_card_front_status,
            R.id.tv_personal_info_portrait_upload_identity_card_back_status,
            R.id.tv_personal_info_portrait_upload_identity_card_hand_status};
    /** Request code of the first photo; the others follow. */
    private static final int PHOTOGRAPH = 41;

    private final File[] photos = new File[3];
    private final TextView[] statusTexts = new TextView[3];
    /**
     * This is true when the photos are already accepted, either from the extra or after a
     * successful upload. next then skips the upload.
     */
    private boolean passed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ppd_fragment_personal_info_portrait, container, false);
        // The extra is read from the hosting screen's intent. Without it the value is false, so
        // the photos are needed.
        passed = getActivity().getIntent().getBooleanExtra(PersonalInfoActivity.EXTRA_IS_PORTRAIT_PASS_OR_CHECK, false);
        for (int i = 0; i < ROWS.length; i++) {
            view.findViewById(ROWS[i]).setOnClickListener(this);
            statusTexts[i] = (TextView) view.findViewById(STATUS[i]);
            // When passed, all three rows show as already uploaded.
            statusTexts[i].setText(passed ? R.string.ppd_string_personal_info_portrait_text_already_upload
                    : R.string.ppd_string_personal_info_portrait_text_please_upload);
        }
        view.findViewById(R.id.btn_personal_info_portrait_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // The photo holding the card goes through the hint dialog first. The camera starts only
        // from its positive button.
        if (v.getId() == ROWS[2]) {
            UploadIdCardHandHintDialog.showDialog(getFragmentManager()).setOnPositiveBtnClickListener(
                    new UploadIdCardHandHintDialog.OnPositiveBtnClickListener() {
                        @Override
                        public void onClick(DialogFragment dialog) {
                            dialog.dismiss();
                            takePhoto(2);
                        }
                    });
        } else {
            // Any other row is the front or the back.
            takePhoto(v.getId() == ROWS[0] ? 0 : 1);
        }
    }

    private File file(int index) {
        // Each index has one fixed file, so a retake overwrites it. Its base name is the field
        // name used in the upload.
        return new File(getActivity().getExternalFilesDir(null), "photoBytes" + (index + 1) + ".jpg");
    }

    private void takePhoto(int index) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the image to this file. The returned data intent is not read.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file(index)));
        // The request code is 41 plus the index: the back photo uses 42.
        startActivityForResult(intent, PHOTOGRAPH + index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: 43 gives index 2, the photo holding the card. Codes outside 41 to 43 are
        // ignored.
        int index = requestCode - PHOTOGRAPH;
        if (resultCode != Activity.RESULT_OK || index < 0 || index > 2) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The image is decoded at half its width and height, a quarter of the pixels: 4000x3000
        // becomes 2000x1500.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(file(index).getPath(), options);
        // The decode fails when the file cannot be read. photos[index] keeps any earlier value.
        if (bitmap == null) {
            appManager.showTaost("照片读取失败，请重新拍摄");
            return;
        }
        // The compressed image goes to the same file that the upload sends.
        UploadIDCardActivity.compressBmpToFile(bitmap, file(index));
        // A photo is recorded only after a successful decode. next needs all three.
        photos[index] = file(index);
        statusTexts[index].setText(R.string.ppd_string_personal_info_portrait_text_already_upload);
    }

    private void next() {
        // Photos already passed skip the upload and go straight to the other-info step.
        if (passed) {
            ((OnNextStepListener) getActivity()).onNextStep(OnNextStepListener.TAB_STEP_OTHER);
            return;
        }
        HashMap<String, File> files = new HashMap<String, File>();
        for (int i = 0; i < photos.length; i++) {
            // Stops at the first missing photo. Nothing is sent until all three exist.
            if (photos[i] == null) {
                appManager.showTaost("照片拍摄未完成，请拍摄完3张再上传");
                return;
            }
            // The fields are photoBytes1 to photoBytes3, matching the file names.
            files.put("photoBytes" + (i + 1), photos[i]);
        }
        HttpUtil.getInstance().httpPostFile(getActivity(), Apis.getApi().UPLOAD_NUMBER_PHOTOS, new HashMap<String, String>(),
                files, new SystemProcessListenter() {
                    @Override
                    public void divisionSystemProcess(int status, String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            appManager.showTaost(json.getString("message"));
                            // Moves on only when the request status is 1, the split code is 1 and
                            // the fragment is still attached. The message shows in every case.
                            if (status == 1 && HttpUtil.getInstance().codeSplit(json.getString("code")) == 1 && getActivity() != null) {
                                // Setting this means a later tap on next moves on without
                                // uploading again.
                                passed = true;
                                ((OnNextStepListener) getActivity()).onNextStep(OnNextStepListener.TAB_STEP_OTHER);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new SystemErrorListenter() {
                    @Override
                    public void error(VolleyError error) {
                        appManager.showTaost(error.getMessage());
                    }
                });
    }
}
