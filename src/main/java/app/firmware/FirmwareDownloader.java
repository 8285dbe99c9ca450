/*
 * Streams a successful HTTP response body into the given file, then passes the file's absolute
 * path and the stored checksum to the native update call. Download, write and update errors are
 * routed to onFailure, which only logs the message.
 */
package app.firmware;

import com.lanlanix.device.bdp.BDPJni;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
 * OkHttp calls exactly one of the two callback methods for each enqueued call.
 */
public class FirmwareDownloader implements Callback {
    public final File outputFile;
    public final String checksum;
    public FirmwareDownloader(File outputFile, String checksum) {
        this.outputFile = outputFile;
        this.checksum = checksum;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        Logger.instance.log("onFailure:" + e.getMessage());
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) {
        // A non-successful status skips writing entirely, but the response is still closed at the
        // end.
        if (response.isSuccessful()) {
            InputStream in = null;
            DataOutputStream out = null;
            ResponseBody body = response.body();
            if (body != null) {
                in = body.byteStream();
                try {
                    out = new DataOutputStream(new FileOutputStream(outputFile));
                    int len = -1;
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks, and read returns -1 only at end of stream.
                    // Passing len means a short final chunk is written at its real size.
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        out.flush();
                    }
                    // Runs only after the whole body has been written, so the native side gets the
                    // complete file.
                    BDPJni.update(outputFile.getAbsolutePath(), checksum);
                    Logger.instance.log("下载成功");
                } catch (Exception e) {
                    // Any exception, including one thrown during the native update, is wrapped as
                    // an IOException and logged through onFailure.
                    onFailure(call, new IOException(e));
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Closes the response whether or not the body was read, which releases its connection.
        response.close();
    }

}
