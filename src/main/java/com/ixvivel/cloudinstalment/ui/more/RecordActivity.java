/*
 * Records a short video with a shoot button that has three states: 0 idle, 1 recording, 2 recorded
 * and ready to replay or use. Views are looked up and wired in onResume, so handleAction must not
 * run before the first resume. Recording end, replay completion, use and cancel all pass through
 * RecordHandler messages 0 to 3. These either call back into handleAction or finish the activity,
 * returning the file path under "filepath" on success. The video directory is the application's
 * cacheDir plus "video/".
 */
package com.ixvivel.cloudinstalment.ui.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cyvedor.util.ToastUtil;
import com.cyvedor.view.MovieRecorderView;
import com.stat.agent.Analytics;
import com.ixvivel.cloudinstalment.CloudApplication;
import com.ixvivel.cloudinstalment.R;

public class RecordActivity extends Activity implements View.OnClickListener {

	MovieRecorderView movieView;
	ImageView shootButton;
	ImageView changeButton;
	
	private TextView cancelText;
	private TextView okText;
	private TextView showMsgText;
	
	Chronometer timer;

	private String videoDir;

	/**
	 * Shoot-button state: 0 idle, 1 recording, 2 recorded; it starts at 0.
	 */
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_layout);
		CloudApplication app = (CloudApplication) getApplication();
		videoDir = app.cacheDir + "video/";
	}
	
	/**
	 * Built at field initialisation so it exists before any listener sends to it; the listener
	 * classes reach it through this field.
	 */
	@SuppressLint("HandlerLeak") Handler handler = new RecordHandler(this);

	@Override
	public void onClick(View view) {
		int id = view.getId();
		handleAction(id);
	}
	
	protected final void handleAction(int id) {

			if (id == R.id.activity_record_shoot) {
				// Starting a recording resets the chronometer and disables the camera switch. It
				// passes a RecordFinishListener, so a recording the recorder ends on its own comes
				// back as message 0 and re-enters this method in state 1.
				if (state == 0) {
					state = 1;
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();
					cancelText.setText("取 消");
					okText.setVisibility(View.GONE);
					shootButton.setImageResource(R.drawable.ic_record_stop);
					changeButton.setEnabled(false);
					movieView.record(new RecordFinishListener(this));
				} else if (state == 1) {
					timer.stop();
					movieView.stop();
					changeButton.setEnabled(true);
					// Short recordings are thrown away: the file is deleted and state returns to
					// 0. For example, a count of 1 resets, while a count of 2 moves to state 2.
					if (movieView.getTimeCount() < 2) {
						state = 0;
						shootButton.setImageResource(R.drawable.ic_record_start);
						if (movieView.getmVecordFile() != null) {
							movieView.getmVecordFile().delete();
						}
						ToastUtil.showShort(this, "视频录制时间太短");
					} else {
						state = 2;
						shootButton.setImageResource(R.drawable.ic_record_replay);
						cancelText.setText("重 拍");
						okText.setText("使用视频");
						okText.setVisibility(View.VISIBLE);
					}
				} else if (state == 2) {
					// In state 2 a tap replays the file and hides the shoot button;
					// ReplayCompletionListener later sends message 3 to show it again and stop the
					// timer.
					shootButton.setVisibility(View.INVISIBLE);
					movieView.playVideo(movieView.getVideoFilePath());
					timer.setBase(SystemClock.elapsedRealtime());
					timer.start();
				}
			} else if (id == R.id.activity_record_change) {
				movieView.setCamoraChange();
			} else if (id == R.id.activity_record_cancel) {
				// In state 0 or 1, cancel leaves through message 2, which deletes any file and
				// returns RESULT_CANCELED; in state 2 it means retake.
				if (state == 0 || state == 1) {
					handler.sendEmptyMessage(2);
				} else {
					// State must be 0 before the recursive call so the call takes the
					// start-recording branch.
					state = 0;
					movieView.stopVideo();
					shootButton.setVisibility(View.VISIBLE);
					// retake: start a new recording right away
					handleAction(R.id.activity_record_shoot);
				}
			} else if (id == R.id.activity_record_ok) {
				// Use-video goes through message 1, which stops recorder and player and returns
				// the path.
				handler.sendEmptyMessage(1);
			}

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
		JPushInterface.onResume(this);

		// Views and listeners are looked up again on every resume, so the fields always point at
		// the current layout.
		movieView = (MovieRecorderView) findViewById(R.id.activity_record_movie_view);
		shootButton = (ImageView) findViewById(R.id.activity_record_shoot);
		changeButton = (ImageView) findViewById(R.id.activity_record_change);
		cancelText = (TextView) findViewById(R.id.activity_record_cancel);
		okText = (TextView) findViewById(R.id.activity_record_ok);
		showMsgText = (TextView) findViewById(R.id.activity_record_show_msg);
		timer = (Chronometer) findViewById(R.id.activity_record_chronometer);

		cancelText.setOnClickListener(this);
		okText.setOnClickListener(this);
		shootButton.setOnClickListener(this);
		changeButton.setOnClickListener(this);

		showMsgText.setText(getIntent().getStringExtra("show_msg"));
		if (movieView.canCamoroaChange()) {
			changeButton.setVisibility(View.VISIBLE);
		} else {
			changeButton.setVisibility(View.GONE);
		}
		// The output directory is set on each resume, before any recording can start.
		movieView.setFilePath(videoDir);
		movieView.setVideoReplayCompletion(new ReplayCompletionListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
		JPushInterface.onPause(this);
		
		// Pausing mid-recording stops the recorder and resets the button image, but state stays 1,
		// so the next shoot tap takes the stop branch.
		if (state == 1) {
			movieView.stop();
			changeButton.setEnabled(true);
			shootButton.setImageResource(R.drawable.ic_record_start);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving instance state forces state 0 and stops the recorder, so after returning, the
		// next shoot tap starts a fresh recording.
		state = 0;
		movieView.stop();
	}
}
