/*
 * Fluent wrapper around an HttpURLConnection opened through OkHttp's OkUrlFactory. Callers set the
 * method, headers and authorization, may add multipart file parts or write a raw body, and then
 * read the status or body. Output is opened lazily and must be finished before the response is
 * read; code() does this through closeOutput(), which first writes any pending multipart body and
 * its headers. Because opening output connects, every header and the progress listener must be set
 * before the first write.
 */
package com.fentazo.auctions.svc;

import android.text.TextUtils;
import android.util.Base64;

import com.fentazo.auctions.util.RESTServerPrefs;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class RawHttpRequest {
    private static final int BUFFER_SIZE = 8192;
    private HttpURLConnection mURLConnection;
    private Multipart.Builder mMultipart;
    private OutputStream mOutputStream;
    private UploadProgressListener mOutputStreamListener;

    public RawHttpRequest(OkHttpClient client, String url) throws MalformedURLException {
        // Sets 60-second connect and read timeouts, and every request gets the user agent from
        // RESTServerPrefs.
        mURLConnection = new OkUrlFactory(client).open(new URL(url));
        mURLConnection.setConnectTimeout(60000);
        mURLConnection.setReadTimeout(60000);
        header("User-agent", RESTServerPrefs.getInstance().getUserAgentString());
    }

    public RawHttpRequest get() throws ProtocolException {
        mURLConnection.setRequestMethod("GET");
        return this;
    }

    public RawHttpRequest post() throws ProtocolException {
        mURLConnection.setRequestMethod("POST");
        return this;
    }

    public RawHttpRequest delete() throws ProtocolException {
        mURLConnection.setRequestMethod("DELETE");
        return this;
    }

    public RawHttpRequest header(String key, String val) {
        mURLConnection.setRequestProperty(key, val);
        return this;
    }

    public RawHttpRequest accepts(String mediatype) {
        mURLConnection.setRequestProperty("Accept", mediatype);
        return this;
    }

    public RawHttpRequest acceptsJson() {
        return accepts("application/json");
    }

    public RawHttpRequest authorization(String value) {
        return header("Authorization", value);
    }

    public RawHttpRequest basicAuth(String username, String password) {
        String toBase64 = username + ":" + password;
        // NO_WRAP keeps the Base64 text on one line, so no newline ends up inside the header
        // value.
        return authorization("Basic " + Base64.encodeToString(toBase64.getBytes(), Base64.NO_WRAP));
    }

    public RawHttpRequest bearerToken(String token) {
        return authorization("Bearer " + token);
    }

    /**
     * For example, ("text/plain", "utf-8") sends "text/plain;charset=utf-8", and a null or empty
     * charset leaves just the type.
     */
    public RawHttpRequest contentType(String contentType, String charset) {
        String header = contentType;
        if (!TextUtils.isEmpty(charset)) {
            header += ";charset=" + charset;
        }
        return header("Content-Type", header);
    }

    /**
     * The first call creates a form-data multipart builder. Each call adds one file part whose
     * disposition names the field and the file's own name. Nothing is written until closeOutput.
     */
    public RawHttpRequest part(String fieldName, File data, String mediatype) {
        if (mMultipart == null) {
            mMultipart = new Multipart.Builder();
            mMultipart.type(Multipart.Type.FORM);
        }

        Part.Builder partBuilder = new Part.Builder();
        partBuilder.contentType(mediatype);
        String disposition = "form-data; name=\"" + fieldName + "\"; filename=\"" + data.getName() + "\"";
        partBuilder.contentDisposition(disposition);
        partBuilder.body(data);
        partBuilder.contentEncoding("binary");
        Part part = partBuilder.build();
        mMultipart.addPart(part);

        return this;
    }

    /**
     * Throws once output is open, because the listener is only handed to the stream when
     * openOutput creates it.
     */
    public RawHttpRequest setUploadProgressListener(UploadProgressListener listener) {
        if (mOutputStream != null) {
            throw new IllegalStateException("You must specify a listener before opening the outputs stream");
        }

        mOutputStreamListener = listener;
        return this;
    }

    /**
     * Does nothing if the stream is already open. setDoOutput must come before getOutputStream,
     * which connects the request, and after that HttpURLConnection rejects header changes.
     */
    public RawHttpRequest openOutput() throws IOException {
        if (mOutputStream != null) {
            return this;
        }

        mURLConnection.setDoOutput(true);

        if (mOutputStreamListener != null) {
            mOutputStream = new ProgressOutputStream(mURLConnection.getOutputStream(), mOutputStreamListener);
        }
        else {
            mOutputStream = new ProgressOutputStream(mURLConnection.getOutputStream());
        }
        return this;
    }

    public RawHttpRequest send(String str) throws IOException {
        openOutput();

        // The bytes use the platform default charset.
        mOutputStream.write(str.getBytes());
        return this;
    }

    public RawHttpRequest closeOutput() throws IOException {
        // The multipart headers are copied onto the connection before openOutput, since headers
        // can no longer be added once the output stream exists. mMultipart is then cleared so a
        // second call does not write the body again.
        if (mMultipart != null) {
            Multipart multipart = mMultipart.build();
            final Map<String, String> headers = multipart.getHeaders();
            for (String key : headers.keySet()) {
                header(key, headers.get(key));
            }

            openOutput();
            multipart.writeBodyTo(mOutputStream);
            mOutputStream.write("\r\n".getBytes());
            mMultipart = null;
        }

        // Nothing was written, as with a plain GET, so there is no stream to close.
        if (mOutputStream == null) {
            return this;
        }

        mOutputStream.close();
        mOutputStream = null;
        return this;
    }

    /**
     * Finishes any pending body first, so the whole request is sent before the status is read.
     */
    public int code() throws IOException {
        closeOutput();
        return mURLConnection.getResponseCode();
    }

    public InputStream stream() throws IOException {
        // A status of 400 or above returns the error stream, because getInputStream throws for
        // those codes.
        if (code() < 400) {
            return mURLConnection.getInputStream();
        }
        else {
            return mURLConnection.getErrorStream();
        }
    }

    public interface UploadProgressListener {

    }

    /**
     * Buffers writes in 8192-byte chunks and adds each count passed to the three-argument write to
     * bytesWritten.
     */
    static final class ProgressOutputStream extends BufferedOutputStream {
        private UploadProgressListener listener;

        private long bytesWritten = 0;

        public ProgressOutputStream(OutputStream os) {
            super(os, BUFFER_SIZE);
        }

        public ProgressOutputStream(OutputStream os, UploadProgressListener listener) {
            super(os, BUFFER_SIZE);
            this.listener = listener;
        }

        @Override
        public final void write(byte[] buffer) throws IOException {
            super.write(buffer);
        }

        @Override
        public final synchronized void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            bytesWritten += count;
        }
    }

}
