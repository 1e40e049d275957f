/*
 * Sends a multipart/form-data body that is assembled in memory for each getBody call. Each entry
 * of getParams becomes a text part and each entry of getByteData a file part, and a closing
 * boundary follows. Subclasses supply both maps; by default they are null, and then the body is
 * only the closing boundary. The reply is not parsed: the raw NetworkResponse goes to the
 * listener.
 */
package com.telraria.magicbox.common.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data POST: the text fields of getParams() and the files of getByteData(). The
 * reply is handed over as it came.
 */
public class MultiPartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    /**
     * One boundary per request, taken from the clock. The same field is declared in
     * getBodyContentType and written between the parts, so the two always agree.
     */
    private final String boundary = "magicbox-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultiPartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to send, by form field name. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null here means no file parts are written.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // For the field "title" with the value "x", this writes "--B", CRLF,
                    // "Content-Disposition: form-data; name=\"title\"", CRLF, then a blank line
                    // and "x", CRLF, where B is the boundary. The blank line separates the part's
                    // headers from its value.
                    write(body, "--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END
                            + param.getValue() + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> part : data.entrySet()) {
                    DataPart file = part.getValue();
                    // The Content-Type line is written only when the part has a type, and a blank
                    // line always ends the headers.
                    write(body, "--" + boundary + LINE_END + "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
                            + file.fileName + "\"" + LINE_END + (file.type == null ? "" : "Content-Type: " + file.type + LINE_END) + LINE_END);
                    // The file's bytes are written raw, without text encoding, followed by CRLF
                    // before the next delimiter.
                    body.write(file.content);
                    write(body, LINE_END);
                }
            }
            // The trailing "--" marks the last delimiter of the body.
            write(body, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The reply is passed through as it came, with its cache headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** A file part: its name, its bytes and its MIME type. */
    public static class DataPart {
        /**
         * These fields are private but readable by the enclosing request, which writes them into
         * the body.
         */
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
