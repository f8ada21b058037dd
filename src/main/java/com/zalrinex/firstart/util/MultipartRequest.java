/*
 * Builds a Volley POST whose body getBody assembles in memory: text parts from the params map,
 * then one part per file in the order added, then the closing delimiter. The constructors funnel
 * into the three-argument one, which registers the main files; the two extended ones append a
 * single extra file or a list under a second part name. The reply body is decoded as UTF-8 and
 * handed to the listener.
 */
package com.zalrinex.firstart.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单文件上传 (multipart/form-data, POST): 每个参数一个 UTF-8 文本段, 每个文件一个文件段,
 * 同名的文件段可以重复; 返回的正文按 UTF-8 交给 Listener
 */
public class MultipartRequest extends Request<String> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Made from the clock at construction; the content type and every delimiter in the body read
     * this one field, so they always match.
     */
    private final String mBoundary = "FirstArt" + System.currentTimeMillis();
    private final Response.Listener<String> mListener;
    private final Map<String, String> mParams;
    /**
     * Parallel to mFiles: index i names the part for file i, and addFile keeps both lists aligned,
     * which lets one part name repeat.
     */
    private final List<String> mPartNames = new ArrayList<String>();
    private final List<File> mFiles = new ArrayList<File>();

    /**
     * 作品 (filePartName) 之外再加一张单图 (singlePartName); singleFile 为 null 时不发
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener,
            Response.Listener<String> listener, String singlePartName, File singleFile,
            String filePartName, List<File> files, Map<String, String> params) {
        // Delegating first puts the main files before the extra image.
        this(url, errorListener, listener, filePartName, files, params);
        if (singleFile != null) {
            addFile(singlePartName, singleFile);
        }
    }

    /**
     * 作品 (filePartName) 之外再加一组图片 (singlePartName)
     */
    public MultipartRequest(String url, Response.ErrorListener errorListener,
            Response.Listener<String> listener, String singlePartName, List<File> singleFiles,
            String filePartName, List<File> files, Map<String, String> params) {
        this(url, errorListener, listener, filePartName, files, params);
        // singleFiles must be non-null, because the loop iterates it directly.
        for (File f : singleFiles) {
            addFile(singlePartName, f);
        }
    }

    public MultipartRequest(String url, Response.ErrorListener errorListener,
            Response.Listener<String> listener, String filePartName, List<File> files,
            Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // Kept by reference and iterated in getBody, so it must be non-null by then.
        mParams = params;
        for (File f : files) {
            addFile(filePartName, f);
        }
    }

    private void addFile(String partName, File file) {
        mPartNames.add(partName);
        mFiles.add(file);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                write(bos, "--" + mBoundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + entry.getValue() + "\r\n");
            }
            for (int i = 0; i < mFiles.size(); i++) {
                File file = mFiles.get(i);
                // Each file part is labelled image/jpeg whatever its contents, and uses the file's
                // own name.
                write(bos, "--" + mBoundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + mPartNames.get(i)
                        + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n");
                InputStream in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                // Copies the file in 8 KB chunks; the whole body, files included, stays in memory.
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                in.close();
                write(bos, "\r\n");
            }
            // The trailing -- marks the final delimiter.
            write(bos, "--" + mBoundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) {
        byte[] bytes = s.getBytes(UTF_8);
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley parses the cache headers from the response; charset headers are not consulted.
        return Response.success(new String(response.data, UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
