package com.example.mainlibrary.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.example.mainlibrary.utils.common.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera or the album, copies it into a file of the app's cache folder
 * and hands that file's path to doAfterGetBitPath (where a subclass uploads it). Its request
 * codes are 101 and 102, so subclasses can use small codes of their own.
 */
public abstract class UpLoadingBitmapFragment extends LoadingFragment {
    private static final int REQUEST_TAKE = 101;
    private static final int REQUEST_SELECT = 102;

    /** Where the camera writes its picture: a new MediaStore entry, since a file:// Uri may not leave the app. */
    private Uri mTakeUri;

    public UpLoadingBitmapFragment(boolean momentInit) {
        super(momentInit);
    }

    protected void intentPicturesTake() {
        mTakeUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTakeUri);
        startActivityForResult(intent, REQUEST_TAKE);
    }

    protected void intentPictureSelect() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE && mTakeUri != null) {
                // no picture taken: drop the empty entry made for it
                getActivity().getContentResolver().delete(mTakeUri, null, null);
            }
            return;
        }
        Uri uri;
        if (requestCode == REQUEST_TAKE) {
            uri = mTakeUri;
        } else if (requestCode == REQUEST_SELECT && data != null) {
            uri = data.getData();
        } else {
            return;
        }
        String path = saveToCache(uri);
        if (path == null) {
            ToastUtil.toast2_bottom(getActivity(), "读取图片失败");
        } else {
            doAfterGetBitPath(path);
        }
    }

    /** The path of the picture file, in the app's cache folder. */
    public abstract void doAfterGetBitPath(String absoluteImagePath);

    private String saveToCache(Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = new File(getActivity().getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
