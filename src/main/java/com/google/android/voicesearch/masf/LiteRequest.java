/*
 * Builds one request of a small binary protocol and lets a thread wait for its reply. A factory
 * picks one of three layouts. generateRequest writes that layout as a list of byte-array parts,
 * and toByteArray joins them. Whoever parses the reply calls setResponse, which wakes threads
 * blocked in waitForResponse. Every public accessor locks the object itself, so both sides see the
 * same state.
 */
package com.google.android.voicesearch.masf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LiteRequest {

  public static final int TYPE_PLAIN = 2;
  public static final int TYPE_HEADER = 1;
  public static final int TYPE_HTTP = 3;
  public static int TYPE_UNKNOWN = 0;

  private long mCookie;
  private String mClientVersion;
  private String mServiceUrl;
  private int mType;
  private byte[] mPayload;
  private Object response;

  /**
   * Only plain and HTTP requests carry a service URL; any other type, or a null URL, throws
   * IllegalArgumentException here.
   */
  private LiteRequest(int type, String url) {
    if (type != TYPE_PLAIN && type != TYPE_HTTP) {
      throw new IllegalArgumentException("type must be either TYPE_PLAIN or TYPE_HTTP");
    }
    if (url == null) {
      throw new IllegalArgumentException();
    }
    mType = type;
    mServiceUrl = url;
  }

  private LiteRequest(int type, String clientVersion, long cookie) {
    if (type != TYPE_HEADER) {
      throw new IllegalArgumentException();
    }
    mType = type;
    mClientVersion = clientVersion;
    mCookie = cookie;
  }

  public static LiteRequest createHeaderRequest(String clientVersion, long cookie) {
    return new LiteRequest(TYPE_HEADER, clientVersion, cookie);
  }

  public static LiteRequest createPlainRequest(String url) {
    return new LiteRequest(TYPE_PLAIN, url);
  }

  public static LiteRequest createHttpRequest(String url) {
    return new LiteRequest(TYPE_HTTP, url);
  }

  private static void debug(String msg) {
  }

  /**
   * Writes one part: short 0x0002, a zero byte, the client version as modified UTF-8 with a 2-byte
   * length, the 8-byte cookie and an empty string. A 5-byte version gives 2+1+7+8+2 = 20 bytes.
   * The id passed to generateRequest is not written.
   */
  private void generateHeaderRequest(List<byte[]> dst) throws IOException {
    debug("Request.generateHeaderRequest()");
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    dos.writeShort(0x0002);
    dos.writeByte(0x00);
    dos.writeUTF(mClientVersion);
    dos.writeLong(mCookie);
    dos.writeUTF("");
    dos.flush();
    dst.add(bos.toByteArray());
  }

  /**
   * Builds the headers block, then the URL block, then the frame header in one reused stream,
   * resetting between them, so each length field is known before the block that states it. With a
   * 10-byte payload the headers block is 5+1+4 = 10 bytes, and the URL block records 20. Parts are
   * added in the order frame, URL, headers, payload.
   */
  private void generateHttpRequest(List<byte[]> dst, int id) throws IOException {
    debug("Request.generatePlainRequest()");
    int payloadSize = 0;
    if (mPayload != null) {
      payloadSize = mPayload.length;
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    dos.writeUTF("GET");
    dos.writeByte(0);
    dos.writeInt(payloadSize);
    dos.flush();
    byte[] headers = bos.toByteArray();
    bos.reset();
    dos.writeShort(id);
    dos.writeUTF(mServiceUrl);
    dos.writeShort(1);
    dos.writeInt(payloadSize + headers.length);
    dos.flush();
    byte[] url = bos.toByteArray();
    bos.reset();

    // Frame header: total length of the parts that follow
    dos.writeInt(payloadSize + headers.length + url.length);
    dos.writeByte(0);
    dos.writeShort(0x0100);
    dos.flush();

    dst.add(bos.toByteArray());
    dst.add(url);
    dst.add(headers);
    if (mPayload != null) {
      dst.add(mPayload);
    }
  }

  /**
   * Same framing as the HTTP form without a headers block. URL "abc" and a 10-byte payload give a
   * 2+5+2+4 = 13-byte URL block and a frame length of 23. With the 7-byte frame header the request
   * is 30 bytes.
   */
  private void generatePlainRequest(List<byte[]> dst, int id) throws IOException {
    debug("Request.generatePlainRequest()");
    int payloadSize = 0;
    if (mPayload != null) {
      payloadSize = mPayload.length;
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    dos.writeShort(id);
    dos.writeUTF(mServiceUrl);
    dos.writeShort(1);
    dos.writeInt(payloadSize);
    dos.flush();
    byte[] url = bos.toByteArray();
    bos.reset();

    // Frame header: total length of the parts that follow
    dos.writeInt(payloadSize + url.length);
    dos.writeByte(0);
    dos.writeShort(0x0100);
    dos.flush();

    dst.add(bos.toByteArray());
    dst.add(url);
    if (mPayload != null) {
      dst.add(mPayload);
    }
  }

  /**
   * Appends parts instead of returning them, so a sender can put several requests into one body in
   * order.
   */
  public void generateRequest(List<byte[]> dst, int id) throws IOException {
    synchronized (this) {
      debug("Request.generateRequest()");
      if (mType == TYPE_HEADER) {
        generateHeaderRequest(dst);
      } else if (mType == TYPE_PLAIN) {
        generatePlainRequest(dst, id);
      } else if (mType == TYPE_HTTP) {
        generateHttpRequest(dst, id);
      } else {
        throw new IllegalArgumentException("unknown request type [" + mType + "]");
      }
    }
  }

  public byte[] getPayload() {
    synchronized (this) {
      return mPayload;
    }
  }

  public Object getResponse() {
    synchronized (this) {
      return response;
    }
  }

  public String getUrl() {
    synchronized (this) {
      return mServiceUrl;
    }
  }

  /**
   * Returns this so it can follow a factory call; header requests throw. A null payload is allowed
   * and counts as 0 bytes in the length fields.
   */
  public LiteRequest setPayload(byte[] payload) {
    synchronized (this) {
      if (mType != TYPE_PLAIN && mType != TYPE_HTTP) {
        throw new IllegalArgumentException("type must be either TYPE_PLAIN or TYPE_HTTP");
      }
      this.mPayload = payload;
    }
    return this;
  }

  /**
   * notifyAll wakes every waiter, but a null response keeps them waiting, because their loop ends
   * only on a non-null value.
   */
  public void setResponse(Object response) {
    synchronized (this) {
      this.response = response;
      this.notifyAll();
    }
  }

  public byte[] toByteArray(int id) throws IOException {
    synchronized (this) {
      List<byte[]> dst = new ArrayList<byte[]>();
      generateRequest(dst, id);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      for (int i = 0; i < dst.size(); i++) {
        bos.write(dst.get(i));
      }
      return bos.toByteArray();
    }
  }

  /**
   * The loop re-checks after each wake, so a spurious wake-up does not end the wait. After an
   * interrupt the response can still be null.
   */
  public void waitForResponse() {
    synchronized (this) {
      while (response == null) {
        try {
          this.wait();
        } catch (InterruptedException e) {
          // Cancelled: the thread stops waiting and keeps its interrupt.
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
}
