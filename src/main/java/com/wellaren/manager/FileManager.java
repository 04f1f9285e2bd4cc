package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;

/** The app's download folder and the names of the files downloaded into it. */
public class FileManager {
	private final Context context;

	public FileManager(Context context) {
		this.context = context;
	}

	private File getDownloadFolder() {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}

	public void createDownloadFolder() {
		getDownloadFolder().mkdirs();
	}

	/** The given name, or else the name that the URL and the MIME type suggest. */
	public String getDownloadFileName(String name, String url, String mimeType) {
		return TextUtils.isEmpty(name) ? URLUtil.guessFileName(url, null, mimeType) : name;
	}

	public Uri getDownloadUri(String file) {
		return Uri.fromFile(new File(getDownloadFolder(), file));
	}
}
