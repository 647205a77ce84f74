package com.torsavia.updateappmodule;

public interface DownLoadManagerListener {

    void onStartDown();//开始下载

    void onIsHasDown(Boolean isHas);//是否已经在下载列表中

    void onSuccess(String filePath); //下载成功

    void onFailed(Throwable throwable);//下载失败

    void onRunning(String progress);//下载中

    void onPaused();//下载暂停

    void onPending();//等待下载

    void onPrepare();//准备下载

    void cancelDown();//取消下载
}
