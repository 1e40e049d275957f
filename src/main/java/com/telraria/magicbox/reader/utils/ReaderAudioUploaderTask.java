/*
 * Uploads a batch of recorded audio pages to the server and, once every upload has been answered,
 * tells the reader activity which follow-up call to make. uploadtoserver starts a polling timer,
 * builds one query-string URL per bean and hands each URL to the pool, where ReaderAudioUpload
 * queues a Volley multipart request and blocks until a listener answers. Answers that arrive while
 * online are parsed by parseServerResponse and stored through AudioAnnotationsDBHandler, in the
 * page or teacher table that caller chooses. The timer waits for the pool to terminate, which
 * needs the shutdown at the end of uploadtoserver, and it also ends the batch early when the
 * device goes offline.
 */
package com.telraria.magicbox.reader.utils;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.MultiPartRequest;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads each recording as a multipart POST from a pool of three threads, while a timer polls
 * every 2 s to decide when the whole batch has been answered.
 */
public class ReaderAudioUploaderTask {
    /**
     * One pool per instance: uploadtoserver shuts it down after submitting, so a second call on
     * the same instance would be rejected by submit, and the timer reads the pool's termination as
     * the end of the batch.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Set by uploadtoserver before any upload and read later from Volley listeners and the timer
     * thread; true makes both the offline path and completion close or clean up instead of
     * refreshing.
     */
    private boolean isBookCloseCall;
    private ReaderLaunchActivity mActivity;
    /**
     * Compared with the activity's PAGE_AUDIO_REC and TEACHER_AUDIO_REC to choose the extra URL
     * fields, the table a response is written to and the follow-up call at completion; it is also
     * passed to addToRequestQueue.
     */
    private String caller;

    public ReaderAudioUploaderTask(ReaderLaunchActivity mActivity, String caller) {
        this.mActivity = mActivity;
        this.caller = caller;
    }

    /**
     * The timer is started first and ticks 2 s later, but it cannot report completion before the
     * shutdown at the end, because until then the pool is not terminated. The loop blocks the
     * calling thread about 200 ms per bean, so ten beans hold it for roughly two seconds.
     */
    public void uploadtoserver(ArrayList<ContentAudioPageDataBean> fileLocalPathList, boolean isBookCloseCall) {
        this.isBookCloseCall = isBookCloseCall;
        startCheckAllUploadCompleteTimer();
        WebConstant web = MagicBoxApp.getAppInstance().getWebConstantInstance();
        for (int i = 0; i < fileLocalPathList.size(); i++) {
            // Every value is URL-encoded and sent as a query parameter, while the recording itself
            // goes in the multipart body.
            String URL_UPLOAD_AUDIO_FILE = web.URL_UPLOAD_AUDIO_FILE + URLEncoder.encode(fileLocalPathList.get(i).getProductID()) + "&object_id="
                    + URLEncoder.encode(fileLocalPathList.get(i).getObjectID()) + "&page_title=" + URLEncoder.encode(fileLocalPathList.get(i).getPageTitle()) + ""
                    + "&resource_type=" + URLEncoder.encode(fileLocalPathList.get(i).getResourceType()) + "&action=" + URLEncoder.encode(fileLocalPathList.get(i).getActionType())
                    + "&logicalPageNum=" + URLEncoder.encode(fileLocalPathList.get(i).getPageTitle())
                    + "&token=" + URLEncoder.encode(PersistenceManager.getLoginDetails("token"));
            // Teacher recordings also send status and hotspotId; a PENDING status is changed to
            // SUBMIT on the bean itself before it is sent, so the caller's list sees the change.
            if (caller.equals(mActivity.TEACHER_AUDIO_REC)) {
                if (fileLocalPathList.get(i).getStatus().equalsIgnoreCase("PENDING"))
                    fileLocalPathList.get(i).setStatus("SUBMIT");
                URL_UPLOAD_AUDIO_FILE = URL_UPLOAD_AUDIO_FILE + "&status=" + URLEncoder.encode(fileLocalPathList.get(i).getStatus()) + "&hotspotId=" + URLEncoder.encode(fileLocalPathList.get(i).getHotspotId());
            }

            // the login token is masked so it does not end up in the log
            System.out.println("FINAL AUDIO UPLOAD URL >>>>>>>>>>> " +caller + "  :::  "+ URL_UPLOAD_AUDIO_FILE.replaceAll("token=[^&]*", "token=***"));
            // The task queues a Volley request and waits for its answer, so a finished pool task
            // means an answered upload.
            executorService.submit(new AudioUploadExecutor(URL_UPLOAD_AUDIO_FILE, fileLocalPathList.get(i).getFileLocalPath(), fileLocalPathList.get(i)));
            try {
                // Spaces submissions 200 ms apart; an interrupt only prints the trace, and the
                // loop goes on with the next bean.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Without this shutdown the pool never terminates, so the timer would poll forever and
        // make no completion call; tasks already submitted still run to their end.
        executorService.shutdown();
    }

    /**
     * Runs one upload on a pool thread; because ReaderAudioUpload blocks until answered, each of
     * the three threads carries at most one request at a time.
     */
    class AudioUploadExecutor implements Runnable {

        private String url;
        private String filePath;
        private ContentAudioPageDataBean audioPageDataBean;

        public AudioUploadExecutor(String url, String filePath, ContentAudioPageDataBean file) {
            this.url = url;
            this.filePath = filePath;
            this.audioPageDataBean = file;
        }

        @Override
        public void run() {
            ReaderAudioUpload(url, filePath, audioPageDataBean);
        }
    }

    /**
     * Blocks its thread until Volley calls one of the two listeners, and each listener counts the
     * latch down once. The success listener does so in finally, so its early return when offline,
     * and any exception while parsing or storing, still release the thread.
     */
    public void ReaderAudioUpload(String finalURL, String mediaFilePath, final ContentAudioPageDataBean file) {
        final CountDownLatch answered = new CountDownLatch(1);
        MultiPartRequest multiPartRequest = new MultiPartRequest(Request.Method.POST, finalURL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
                AppLogs.e(resultResponse);
                try {
                    System.out.println("ReaderAudioUploaderTask ServerResponseString  ==========  " + resultResponse);
                    // Offline when the answer arrives: the response is not stored, and a
                    // close-book batch finishes the activity right away instead of waiting for the
                    // timer.
                    if (!AppUtil.isInternetAvailableOnDevice()) {
                        if (mActivity != null && isBookCloseCall) {
                            mActivity.finish();
                        }
                        return;
                    }
                    // parseServerResponse returns null only for a null string, which new String
                    // never gives here, so the bean is stored whenever this line is reached; a
                    // caller that matches neither constant stores nothing.
                    ContentAudioPageDataBean bean = parseServerResponse(resultResponse, file);
                    if (bean != null) {
                        if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
                            AudioAnnotationsDBHandler.getInstance(mActivity).insertPageAudioData(bean);
                        } else if (caller.equals(mActivity.TEACHER_AUDIO_REC)) {
                            AudioAnnotationsDBHandler.getInstance(mActivity).insertTeacherAudioData(bean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    answered.countDown();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                // Without a server body, only the error's exact class picks the message;
                // subclasses of these two fall back to Unknown error, since getClass is compared
                // with equals.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        // The status-code messages are set only after both status and message are
                        // read, so a body that is not JSON or lacks either key leaves Unknown
                        // error even for a 404. A 401 whose message is Token expired gives Token
                        // expired Please login again.
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");
                        Log.e("Error Status", status);
                        Log.e("Error Message", message);
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The message is only logged; a failed upload leaves the bean unchanged.
                Log.i("Error", errorMessage);
                error.printStackTrace();
                answered.countDown();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // No text fields are sent, since every descriptive value travels in the URL's
                // query string.
                return new HashMap<>();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("file", new DataPart(fileName(mediaFilePath), getDataBytes(mediaFilePath), getMimeType(mediaFilePath)));
                return params;
            }
        };

        // A 20 s timeout and Volley's default retry count; with a multiplier of 1.0, Volley grows
        // the timeout by its own size on a retry, so a retry waits 40 s.
        multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        NetworkHandler.getInstance(mActivity).addToRequestQueue(multiPartRequest, caller);
        try {
            // This wait ties pool progress to server answers; an interrupt ends it early, and the
            // task then counts as done without an answer.
            answered.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public byte[] getDataBytes(String mediaFilePath) {
        File mediaFile = new File(mediaFilePath);
        // A missing or unreadable file fails the request, which the error listener reports.
        byte[] inputData = new byte[(int) mediaFile.length()];
        BufferedInputStream inputStream;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(mediaFile));
            inputStream.read(inputData, 0, inputData.length);
            inputStream.close();
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return inputData;
    }

    /**
     * Takes the extension from the path's file name and maps it through Android's table, so
     * /sdcard/rec/page1.mp3 gives mp3 and then audio/mpeg; a name with no extension, or an unknown
     * one, gives null.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public String fileName(String mediaFilePath) {
        // The last path segment, so /data/rec/page1.mp3 gives page1.mp3, which is the file name
        // sent in the part.
        return new File(mediaFilePath).getName();
    }

    /**
     * Returns the bean it was given unless result is null. The two sentinel strings and any JSON
     * that fails to parse leave the bean as it was. A body like
     * {"object":{"code":200,"checksum":"c1"}} sets checksum c1 and marks the bean dirty, and any
     * other code changes nothing. An object value that is not a JSON object makes the cast throw,
     * which the success listener catches, so nothing is stored.
     */
    public ContentAudioPageDataBean parseServerResponse(String result, ContentAudioPageDataBean file) {
        if (result == null) {
            return null;
        }

        if (!result.equals("CONNECTIVITY_ERROR") && !result.startsWith("NOT_OK")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject object = (JSONObject) jsonObject.get("object");
                int statusCode = object.optInt("code");
                if(statusCode == 200) {
                    file.setFileChecksum(object.optString("checksum"));
                    file.setIsDirty("true");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Runs on the Timer's own background thread, not the main thread, so the activity calls below
     * come from that thread. Every 2 s it checks connectivity first and then pool termination; the
     * timer is cancelled only when mActivity is non-null, so with a null activity it keeps
     * ticking.
     */
    public void startCheckAllUploadCompleteTimer() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Being offline ends the batch without waiting for the pool: a close-book batch
                // finishes the activity, a page batch refreshes the download URLs and a teacher
                // batch just stops polling. Uploads still in flight keep running.
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    if (mActivity != null) {
                        timer.cancel();
                        if (isBookCloseCall) {
                            mActivity.finish();
                        } else {
                            if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
                                mActivity.fetchAllAudioDownloadURL();
                            }
                        }
                    }

                    return;
                }

                // A fixed pool from Executors is a ThreadPoolExecutor, so this check passes; the
                // completed count is printed for the log only.
                if (executorService instanceof ThreadPoolExecutor) {
                    System.out.println("count ===== " + ((ThreadPoolExecutor) executorService).getCompletedTaskCount());
                    // The pool terminates once it is shut down after the last submit and every
                    // upload has been answered. An empty list terminates it at once, so completion
                    // fires on the first tick.
                    if (executorService.isTerminated()) {
                        if (mActivity != null) {
                            // Close-book batches run the delete call for their own table;
                            // otherwise only page batches refresh the download URLs, and a teacher
                            // batch just stops the timer.
                            if (isBookCloseCall) {
                                if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
                                    mActivity.updateDeleteServerCall();
                                } else if (caller.equals(mActivity.TEACHER_AUDIO_REC)){
                                    mActivity.updateDeleteTeacherRecServerCall();
                                }
                            } else {
                                if (caller.equals(mActivity.PAGE_AUDIO_REC)) {
                                    mActivity.fetchAllAudioDownloadURL();
                                }
                            }
                            timer.cancel();
                        }

                    }
                }
            }
        }, 2000, 2000);
    }
}
