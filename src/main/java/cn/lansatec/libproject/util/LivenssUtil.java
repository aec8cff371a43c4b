/*
 * Runs a liveness check through a Bulider-configured LiveStartActivity, saves the captured faces
 * to external storage, and turns the activity's result into a reply string. start builds the
 * Bulider with an action list and a callback. When all actions pass, the callback writes the best,
 * next and clipped face images and their info text into a new timestamped directory, then records
 * that directory in both publicFilePath fields. getResult later reads Bulider.bestFaceData and
 * Bulider.publicFilePath, so its urlImage points at the bestface.jpg from the latest successful
 * callback.
 */
package cn.lansatec.libproject.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.lansatec.libproject.Bulider;
import cn.lansatec.libproject.LiveStartActivity;
import cn.lansatec.libproject.callback.FrontLiveCallback;

import com.dramevex.pipe.utils.CryptoUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenssUtil extends OcrUtils {
    /**
     * Directory of the latest saved run. start hands its current value to the Bulider before the
     * run, so the first launch passes null and later ones pass the previous run's directory, and
     * getFaceInfo then replaces it.
     */
    public static String publicFilePath;//保存路径

    /**
     * Tuning values passed to setLives (liveCount, liveLevel) and to setLiveTime on each start;
     * since they are mutable statics, changes apply from the next start call.
     */
    public static int liveLevel = 2;
    public static int liveTime = 8;
    public static int liveCount = 3;
    /**
     * Directory stamps are twelve digits, two each for year, month, day, hour, minute and second,
     * so two successful runs within one second write into the same directory.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

    /**
     * 开启活体检测界面
     *
     * @param context
     * @param requestCode
     */
    public static void start(final Context context, final int requestCode) {
        // 活体动作类型
        ArrayList<Integer> liveList = new ArrayList<Integer>();
        // Action codes handed to setLives in this order, together with liveCount, the two flags
        // and liveLevel.
        liveList.add(1005);
        liveList.add(1000);
        liveList.add(1001);
        liveList.add(1004);
        final Bulider bulider = new Bulider();
        bulider.setLicence("YOUR_LICENCE")
                .setFrontLiveFace(new FrontLiveCallback() {
                    @Override
                    public void onFrontLivessFinished(byte[] bestFaceData, String bestFaceInfo, byte[] nextFaceData, String nextFaceInfo,
                                                      byte[] clipedBestface, boolean isSuccess) {

                        // If any face image or info string is missing, code 6 is reported and
                        // nothing is written to disk, whatever isSuccess says.
                        if (bestFaceData == null || bestFaceInfo == null || TextUtils.isEmpty(bestFaceInfo) || (nextFaceData == null)
                                || (nextFaceInfo == null) || TextUtils.isEmpty(nextFaceInfo)) {
                            bulider.setFaceResult(context, 6, 0.0, "", "");
                            return;
                        }

                        // The success code 5 is set before getFaceInfo writes the files, and a run
                        // whose actions did not all pass reports 6 and saves nothing.
                        if (isSuccess) {// 活体结果success true 表示所有动作通过，false 表示动作没有全部通过
                            bulider.setFaceResult(context, 5, 0.0, "", "");
                            getFaceInfo(context, bestFaceData, bestFaceInfo, nextFaceData, nextFaceInfo, clipedBestface);
                        } else {
                            bulider.setFaceResult(context, 6, 0.0, "", "");
                        }
                    }
                })
                .isFrontHack(true).isServerLive(false)
                .isResultPage(true)
                .setPublicFilePath(publicFilePath)
                .setLives(liveList, liveCount, true, false, liveLevel)
                //设置活体检测超时时间
                .setLiveTime(liveTime);
        // context must be an Activity because of this cast, and the request code comes back with
        // the result that getResult parses.
        bulider.startActivityForResult((Activity) context, LiveStartActivity.class, requestCode);
    }

    /**
     * Writes up to three JPEGs (bestface, nextface, clipedbestface) and two info text files into a
     * fresh directory, then asks the media scanner to index the JPEGs that exist and broadcasts
     * the directory itself.
     */
    private static void getFaceInfo(Context context, byte[] bestFaceData, String bestFaceInfo, byte[] nextFaceData,
                                    String nextFaceInfo, byte[] clipedBestface) {

        String name = "";

        // The path takes the form external storage root, then lansatec, then the timestamp
        // followed by _live.
        StringBuilder sb = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator).append("lansatec").append(File.separator).append(sdf.format(new Date())).append("_live");
        publicFilePath = sb.toString();
        FileUtil.mkDir(publicFilePath);
        // Mirrored into Bulider so that getResult can build the bestface.jpg path later.
        Bulider.publicFilePath = publicFilePath;
        ArrayList<String> imgToScanList = new ArrayList<>();
        // Empty arrays are skipped, and each info file is written only inside its image's branch,
        // so info text arriving without image data is not saved.
        if (bestFaceData != null && bestFaceData.length > 0) {
            name = "bestface";
            name = name + ".jpg";
            FileUtil.writeByteArrayToFile(bestFaceData, publicFilePath + File.separator + name);
            File file = new File(publicFilePath + File.separator + name);
            // Only files confirmed on disk join the scan list, and the .txt files are never added
            // to it.
            if (file.exists()) {
                imgToScanList.add(publicFilePath + File.separator + name);
            }
            if (!TextUtils.isEmpty(bestFaceInfo)) {
                name = "bestface";
                name = name + "Info.txt";
                FileUtil.writeByteArrayToFile(bestFaceInfo.getBytes(), publicFilePath + File.separator + name);
            }
        }
        if (nextFaceData != null && nextFaceData.length > 0) {
            name = "nextface";
            name = name + ".jpg";
            FileUtil.writeByteArrayToFile(nextFaceData, publicFilePath + File.separator + name);
            File file = new File(publicFilePath + File.separator + name);
            if (file.exists()) {
                imgToScanList.add(publicFilePath + File.separator + name);
            }
            if (!TextUtils.isEmpty(nextFaceInfo)) {
                name = "nextface";
                name = name + "Info.txt";
                FileUtil.writeByteArrayToFile(nextFaceInfo.getBytes(), publicFilePath + File.separator + name);
            }
        }

        if (clipedBestface != null && clipedBestface.length > 0) {
            name = "clipedbestface";
            name = name + ".jpg";
            FileUtil.writeByteArrayToFile(clipedBestface, publicFilePath + File.separator + name);
            File file = new File(publicFilePath + File.separator + name);
            if (file.exists()) {
                imgToScanList.add(publicFilePath + File.separator + name);
            }
        }
        // scanFile runs only when at least one JPEG was found, with the collected paths copied
        // into an array as absolute paths.
        if (!imgToScanList.isEmpty()) {
            String[] imgToScanFiles = new String[imgToScanList.size()];
            for (int i = 0; i < imgToScanList.size(); i++) {
                File imgFile = new File(imgToScanList.get(i));
                String localImgPath = imgFile.getAbsolutePath();
                imgToScanFiles[i] = localImgPath;
            }
            MediaScannerConnection.scanFile(context, imgToScanFiles, null, null);
        }

        // The directory is also broadcast as a scan request, separate from the per-file scan
        // above.
        File file = new File(publicFilePath);
        Uri fileUri = Uri.fromFile(file);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                fileUri));
    }

    /**
     * 参数数据回调
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param intent
     * @return
     */
    public static String getResult(Context context, int requestCode, int resultCode, Intent intent) {
        // A missing intent, missing extras or an absent fail extra all give null, which is treated
        // like fail == true, so only an explicit false reaches the success branch.
        Boolean is_fail = (intent == null || intent.getExtras() == null) ? null : (Boolean) intent.getExtras().get("fail");
        if (is_fail == null || is_fail) {
            return backFailure("活体检测已失败");
        } else {
            JSONArray jsonArray = new JSONArray();
            JSONObject faceJson = new JSONObject();
            try {
                // The best face from Bulider.bestFaceData is scaled to 360 by 500 and re-encoded
                // as JPEG at quality 100, and both the Base64 image and the digest come from those
                // same bytes.
                Bitmap mBitmap = ImgUtil.zoomBitmap(ImgUtil.bytesToBimap(Bulider.bestFaceData), 360, 500);
                byte[] face = ImgUtil.bitmapToByte(mBitmap, Bitmap.CompressFormat.JPEG, 100);
                faceJson.put("image", Base64Utils.encode(face));
                faceJson.put("imageSign", CryptoUtils.getInstance().EncodeDigest(face));
                // Joins Bulider.publicFilePath with the file name getFaceInfo writes, without
                // checking that the file exists.
                faceJson.put("urlImage", Bulider.publicFilePath + File.separator + "bestface" + ".jpg");
            } catch (JSONException e) {
                // Any failure while building the face entry returns the same message as a failed
                // check.
                e.printStackTrace();
                return backFailure("活体检测已失败");
            } catch (Exception e) {
                e.printStackTrace();
                return backFailure("活体检测已失败");
            }
            // The reply wraps a single face object in a JSON array.
            jsonArray.put(faceJson);
            return backSucceed(jsonArray);
        }
    }
}
