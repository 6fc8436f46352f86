/*
 * Sends a batch of LiteRequest objects in one POST and hands each reply back to its request. The
 * body starts with a header request carrying the stored cookie, adds a cookie request when that
 * cookie is 0, then the caller's requests. The reply must start with version 2, then an optional
 * cookie frame, then one frame per caller request in the same order. Frames of type 0x8100 go to
 * setResponse, and all other requests are returned as unanswered.
 */
package com.google.android.voicesearch.masf;

import com.google.android.voicesearch.util.CookieStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MasfSender {
  private static final String TAG = "MasfSender";

  private static final boolean DBG = false;

  private static final String SERVER_ADDRESS = "https://www.google.com/m/appreq/vs";
  public static final String CONTENT_TYPE = "application/binary";

  private final CookieStore mCookieStore;

  public MasfSender(CookieStore cookieStore) {
    mCookieStore = cookieStore;
  }

  /**
   * Prepares a POST with a binary content type and both directions enabled; send writes the body
   * and disconnects.
   */
  public static HttpURLConnection createHttpUrlConnection(String urlString) throws IOException {
    URL url = new URL(urlString);
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setDoInput(true);
    conn.setDoOutput(true);
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Content-Type", CONTENT_TYPE);
    return conn;
  }

  /**
   * The cookie frame's data holds a skipped short, then a status, then on status 200 a skipped
   * string and int before the 8-byte cookie. Any other status or read error gives 0, which send
   * then passes to setCookie.
   */
  private long readCookieResponse(DataInputStream input) {
    try {
      Response response = new Response(input);
      DataInputStream cookieDataInput = new DataInputStream(new ByteArrayInputStream(response.data));
      cookieDataInput.readUnsignedShort();
      int status = cookieDataInput.readUnsignedShort();
      if (status != 200) return 0;
      cookieDataInput.readUTF();

      cookieDataInput.readInt();

      return cookieDataInput.readLong();
    } catch (IOException e) {
      return 0;
    }
  }

  public ArrayList<LiteRequest> send(ArrayList<LiteRequest> liteRequests, String clientVersion)
      throws IOException {
    HttpURLConnection conn = createHttpUrlConnection(SERVER_ADDRESS);
    return send(liteRequests, clientVersion, conn);
  }

  /**
   * Returns null for a null or empty list. The header takes id 0 and the cookie request id 1 if
   * sent; with a stored cookie, two requests get ids 1 and 2. Content-Length is summed from the
   * parts so it matches the body.
   */
  public ArrayList<LiteRequest> send(ArrayList<LiteRequest> liteRequests, String clientVersion,
      HttpURLConnection conn) throws IOException {
    if (liteRequests == null || liteRequests.size() == 0) {
      return null;
    }
    List<byte[]> dst = new ArrayList<byte[]>();
    int id = 0;
    LiteRequest headerRequest = LiteRequest.createHeaderRequest(clientVersion,
        mCookieStore.getCookie());
    headerRequest.generateRequest(dst, id++);
    boolean isGettingCookie = false;
    if (mCookieStore.getCookie() == 0) {
      // No session cookie yet: ask the server for one
      isGettingCookie = true;
      LiteRequest req = LiteRequest.createPlainRequest("g:c");
      req.generateRequest(dst, id++);
    }
    for (LiteRequest liteRequest : liteRequests) {
      liteRequest.generateRequest(dst, id++);
    }
    int contentLength = 0;
    for (int i = 0; i < dst.size(); i++) {
      contentLength += dst.get(i).length;
    }
    conn.setRequestProperty("Content-Length", Integer.toString(contentLength));
    try {
      DataOutputStream os = new DataOutputStream(conn.getOutputStream());
      for (int i = 0; i < dst.size(); i++) {
        os.write(dst.get(i));
      }

      conn.connect();
      int responseCode = conn.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
        throw new IOException("bad response code: " + responseCode);
      }
      String contentType = conn.getHeaderField("Content-Type");
      if (!CONTENT_TYPE.equals(contentType)) {
        throw new IOException("bad content type: " + contentType);
      }

      DataInputStream in = new DataInputStream(conn.getInputStream());

      int version = in.readUnsignedShort();
      if (version != 2) {
        throw new IOException("bad protocol version: " + version);
      }
      if (isGettingCookie) {
        long cookieResponse = readCookieResponse(in);
        mCookieStore.setCookie(cookieResponse);
      }
      // Works on a copy so the caller's list is unchanged. One frame is read per request, and a
      // short stream throws EOFException.
      ArrayList<LiteRequest> remainingRequests = new ArrayList<LiteRequest>(liteRequests);
      Iterator<LiteRequest> iter = remainingRequests.iterator();
      while (iter.hasNext()) {
        LiteRequest r = iter.next();
        Response resp = new Response(in);
        if (resp.type == 0x8100) {
          iter.remove();
          r.setResponse(resp.data);
        }
      }
      return remainingRequests;
    } finally {
      conn.disconnect();
    }
  }

  /**
   * Reads exactly length bytes in chunks of at most 8192, so a large claimed length grows the
   * buffer only as data arrives. A negative length throws; 0 gives an empty array.
   */
  private static byte[] readBytes(DataInputStream in, int length) throws IOException {
    if (length < 0) {
      throw new IOException("bad response length: " + length);
    }
    byte[] buf = new byte[Math.min(length, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
    int remaining = length;
    while (remaining > 0) {
      int n = in.read(buf, 0, Math.min(buf.length, remaining));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(buf, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * One reply frame: a 4-byte length, a 2-byte unsigned type, then that many data bytes, leaving
   * the stream at the next frame.
   */
  private class Response {
    final int length;
    final int type;
    final byte[] data;

    public Response(DataInputStream in) throws IOException {
      length = in.readInt();
      type = in.readUnsignedShort();
      data = readBytes(in, length);
    }
  }
}
