/*
 * Deletes files and directory trees on a background thread, then calls an optional listener on the
 * UI thread. It also maps http/https URLs to cached file paths under the app's external pictures
 * directory.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class AsyncFileDelete extends AsyncTask<List<File>,Integer,Object> {
	private OnDeleteFinishListner listener;
	private static String outputPath;

	@Override
	protected Object doInBackground(List<File>... args) {
		for(File f:args[0]){
			deleteFile(f);
		}
		return null;
	}

	public static void deleteFile(File file) {
		if (file.exists()) {
		    File[] files = file.listFiles();
		    if (files == null || files.length == 0) {
		        //文件或目录为空直接删除
		    	File renamedFile = new File(file.getAbsolutePath()+System.currentTimeMillis());
		    	file.renameTo(renamedFile);
		    	renamedFile.delete();
		    }
		    else {
			    //删除自己之前对子目录下的文件或目录递归
			    for (int i = 0; i < files.length; i++) {
			        deleteFile(files[i]);
			    }
			    //删除自己（有删不掉的子项时留下）
			    String[] left = file.list();
			    // The emptied directory is removed by calling deleteFile again, which now finds no
			    // children and takes the rename-and-delete branch; if any child remains, the
			    // directory is kept.
			    if (left == null || left.length == 0)
			        deleteFile(file);
			}
		}
	}
	
	/**如果传进来的url为网络地址则返回拼接好的本地地址(不管是否存在),否则返回null*/
	public static String getHttpFilePath(String path){
		// The local name depends only on the URL's MD5, so a URL always maps to the same file;
		// getOutPutMediaFile must already have been called with a Context, because here it
		// receives null.
		if(path.startsWith("http://") || path.startsWith("https://"))
			return getOutPutMediaFile(null)+File.separator+"DOWN_"+MD5Utils.getMD5(path)+".jpg";
		return null;
	}
	
    public static String getOutPutMediaFile(Context context){
		// The path is kept in a static field, so only the first call needs a non-null Context.
		if(outputPath == null ){
			outputPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		}
        return outputPath;
    }
	
	@Override
	protected void onPostExecute(Object result) {
		if(listener!=null){
			listener.onFinish();
		}
	}
	
	public void setListner(OnDeleteFinishListner l){
		this.listener=l;
	}
	public interface OnDeleteFinishListner{
		void onFinish();
	}
}
