/*
 * Lets an Activity get a picture from the gallery or the camera, with an optional square crop.
 * showOptionsDialog starts one of the two pickers through startActivityForResult, with the stored
 * context cast to Activity, so the context must be an Activity. That Activity must forward its own
 * onActivityResult here. Going by request code, this either starts the crop, which returns a
 * 320x320 bitmap in the extras, or downsamples the chosen image and saves it. The saved path goes
 * into imagePath, followed by a call to uploadImage.
 */
package main.kuaipipi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ImageGetHandler {


    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "quanjiakang.jpg";

    /**
     * These codes arrive through the host Activity's onActivityResult, so the host must not use 0,
     * 1 or 2 for its own requests.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    private ImageGetCallback callback;

    /**
     * When true, gallery and camera results go through the crop step before being saved.
     */
    private boolean isNeedCutImage = true;

    private Context context;

    /** The file that the last pick, capture or crop saved. */
    protected String imagePath;

    public ImageGetHandler(Context context,ImageGetCallback callback,boolean _isNeedCut){
        this.context = context;
        this.callback = callback;
        this.isNeedCutImage = _isNeedCut;
    }

    public void setNeedCut(boolean _isNeedCut){
        this.isNeedCutImage = _isNeedCut;
    }

    public void showOptionsDialog(){
        List<String> strings = new ArrayList<String>();
        strings.add("相册");
        strings.add("拍照");
        KuaipipiDialog.getInstance().getListDialogDefineHeight(context, strings, "选择照片来源",
                new KuaipipiDialog.MyDialogCallback() {
                    @Override
                    public void onItemClick(int position, Object object) {
                        // Positions follow the order of the strings list: 0 is the gallery and 1
                        // is the camera.
                        if (position == 0) {
                            getImageFromXiangce();
                        } else if (position == 1) {
                            getImageFromShexiangtou();
                        }
                    }
                }, null);
    }
    // 从相册获取头像-------------------------------------------------
    protected void getImageFromXiangce() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) context).startActivityForResult(intent,
                IMAGE_REQUEST_CODE);
    }

    // 从摄像头获取头像-------------------------------------------------------
    protected void getImageFromShexiangtou() {
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (KuaipipiUtil.hasSdcard()) {
            // EXTRA_OUTPUT is set only when storage is present; the camera then writes the full
            // image to imageDir plus IMAGE_FILE_NAME, the file onActivityResult reads back.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                    .fromFile(new File(KuaipipiConstants.imageDir,
                            IMAGE_FILE_NAME)));
        }
        ((Activity) context)
                .startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
    }

    // 裁剪图片，结果回到RESULT_REQUEST_CODE
    protected void zoomImage(Intent data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data.getData(), "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 with a 320x320 output gives a square image; return-data puts the bitmap into
        // the result extras under "data", where getImageToView looks for it.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        ((Activity) context).startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    protected void uploadImage() {
    }

    protected String save2SmallImage(Uri data){
        // A null Uri yields an empty path instead of a saved file.
        if(data==null){
            return "";
        }else{
            // The fixed name means each uncropped save overwrites the previous one.
            String imageName = "quanjiakan.jpg";
            String path = ImageUtils.uri2Path(data,context);
            Bitmap newbmp = getSmallBitmap(path);
            return ImageUtils.saveBitmapToStorage(imageName,newbmp);
        }
    }

    // 保存头像，裁剪图片的方法
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            // The millisecond time loses its first three digits, e.g. 1234567890123 becomes
            // "4567890123.jpg".
            String filename = (System.currentTimeMillis() + ".jpg").substring(3);
            imagePath = ImageUtils.saveBitmapToStorage(filename,photo);
            uploadImage();
        }
    }

    public Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image bounds, without allocating pixels, so the sample
        // size can be computed from them.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = ImageUtils.calculateInSampleSize(options, 480, 800);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled pick, capture or crop hands back nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == IMAGE_REQUEST_CODE) {// 相册
            if(isNeedCutImage){
                zoomImage(data);
            }else{
                // Without cropping, the gallery image is downsampled and saved straight away.
                imagePath = save2SmallImage(data.getData());
                uploadImage();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {// 相机
            if (KuaipipiUtil.hasSdcard()) {
                // Reads back the file the capture intent was told to write.
                File tempFile = new File(KuaipipiConstants.imageDir
                        + IMAGE_FILE_NAME);
                try {
                    // insertImage adds the file to MediaStore and returns a content Uri string; if
                    // the file is missing, FileNotFoundException is caught and printed and no
                    // image results.
                    Uri u = Uri.parse(MediaStore.Images.Media.insertImage(
                            context.getContentResolver(),
                            tempFile.getAbsolutePath(), null, null));
                    if(isNeedCutImage){
                        // Wrapped in an Intent because zoomImage takes its source from
                        // data.getData().
                        zoomImage(new Intent().setData(u));
                    }else{
                        imagePath = save2SmallImage(u);
                        uploadImage();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(context, "未找到存储卡，无法存储照片！",Toast.LENGTH_LONG)
                        .show();
            }

        } else if (requestCode == RESULT_REQUEST_CODE) {
            // The crop result carries the bitmap itself, which getImageToView saves under a
            // time-based name.
            getImageToView(data);
        }
    }


    public interface ImageGetCallback{
        public void action(String data,String headicon);
    }
}
