package com.welvitor.homecare.updataAPK;

public interface UpdateDownloadListener {
	
	/**
	 * 下载完成
	 * @param filePath 下载文件路径
	 */
	public void downloadComplete(String filePath);
	
	/**
	 * 下载失败
	 * @param failReason 失败原因
	 */
	public void downloadFailed(String failReason);
	
	/**
	 * 下载进度
	 * @param percent 下载百分比
	 */
	public void downloadPercent(int percent,long downloadSize,long sumSize);
	
}
