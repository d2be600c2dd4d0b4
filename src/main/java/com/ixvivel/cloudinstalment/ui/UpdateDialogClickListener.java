/*
 * Handles the update prompt's buttons. On OK with external storage mounted, it starts
 * UpdateService with the download URL, the cache directory as save path, the APK name and the
 * size. Without mounted storage it shows a long toast instead. Other buttons do nothing here.
 */
package com.ixvivel.cloudinstalment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvedor.util.StorageUtil;
import com.cyvedor.util.ToastUtil;
import com.ixvivel.cloudinstalment.R;
import com.ixvivel.cloudinstalment.model.VersionInfo;
import com.ixvivel.cloudinstalment.service.UpdateService;

final class UpdateDialogClickListener implements View.OnClickListener {
  final MainTabUpdateReceiver owner;
  private final VersionInfo updateInfo;

  UpdateDialogClickListener(MainTabUpdateReceiver owner, VersionInfo updateInfo) {
    this.owner = owner;
    this.updateInfo = updateInfo;
  }

  @Override
  public final void onClick(View v) {
    if (v.getId() == R.id.dialog_prompt_btn_ok) {
      if (StorageUtil.isExternalStorageMounted()) {
        // UpdateService receives these values only through these four extra keys. A key renamed
        // here must be renamed where the service reads it.
        Bundle dataBundle = new Bundle();
        dataBundle.putString("requestUrl", this.updateInfo.getDownloadUrl());
        dataBundle.putString("savePath", this.owner.outer.app.cacheDir);
        dataBundle.putString("saveName", this.updateInfo.getApkName());
        dataBundle.putInt("apkSize", this.updateInfo.getSize());
        Intent updateIntent = new Intent(this.owner.outer.getApplicationContext(), UpdateService.class);
        updateIntent.putExtras(dataBundle);
        this.owner.outer.startService(updateIntent);
      } else {
        ToastUtil.showLong(this.owner.outer.getApplicationContext(), "升级失败，内存卡不可用");
      }
    }
  }
}
