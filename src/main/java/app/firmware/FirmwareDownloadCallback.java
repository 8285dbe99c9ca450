/*
 * Handles the reply to a firmware version request made through OkHttp. If the reply's JSON has a
 * url field, a second asynchronous request downloads that url and hands it to FirmwareDownloader
 * with the output file and the reply's checksum. Otherwise the code logs that the firmware is
 * already up to date. Network failures, and any error while reading or parsing the reply, are
 * wrapped as IOException where needed and go to the progress listener's onError and the log.
 */
package app.firmware;

import com.lanlanix.device.listener.ProgressListener;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.io.*;

import okhttp3.*;

public class FirmwareDownloadCallback implements Callback {
    public final ProgressListener progressListener;
    public final File outputFile;
    public FirmwareDownloadCallback(ProgressListener progressListener, File outputFile) {
        this.progressListener = progressListener;
        this.outputFile = outputFile;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        progressListener.onError(e);
        Logger.instance.log("onFailure:" + e.getMessage());
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) {
        try {
            JSONObject json = new JSONObject(response.body().string());
            if (json.has("url")) {
                new OkHttpClient().newCall(new Request.Builder().url(json.getString("url")).build())
                        .enqueue(new FirmwareDownloader(outputFile, json.getString("checksum")));
            } else {
                Logger.instance.log("固件已是最新");
            }
        } catch (Exception e) {
            onFailure(call, new IOException(e));
        }
    }
}
