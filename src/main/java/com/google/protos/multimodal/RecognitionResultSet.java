/*
 * Defines two lite protocol buffer messages. One is a single recognition result with a required
 * string and int32, an optional int32 and an optional string. The other is a set holding a
 * repeated list of those results plus two optional int32 thresholds. Either message is immutable
 * once made, and is produced by its Builder or by its static PARSER, whose tag-reading constructor
 * fills the fields. Presence of each scalar field is kept as bits in bitField0_, which writeTo,
 * getSerializedSize and isInitialized all consult. The set validates, sizes and writes its nested
 * results by calling into the single-result message.
 */
package com.google.protos.multimodal;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder class that is never instantiated; it only groups the two message types and their read
 * interfaces.
 */
public final class RecognitionResultSet {

  private RecognitionResultSet() {}

  /**
   * No extensions are registered here, so the registry passed in is left unchanged.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * Read-only view shared by the message and its Builder, so callers can read fields from either
   * one without building first.
   */
  public interface RecognitionResultProtoOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * required string result = 1;
     */
    boolean hasResult();
    /**
     * required string result = 1;
     */
    String getResult();
    /**
     * required string result = 1;
     */
    ByteString
        getResultBytes();

    /**
     * required int32 confidence = 2;
     */
    boolean hasConfidence();
    /**
     * required int32 confidence = 2;
     */
    int getConfidence();

    /**
     * optional int32 nlconfidence = 3;
     */
    boolean hasNlconfidence();
    /**
     * optional int32 nlconfidence = 3;
     */
    int getNlconfidence();

    /**
     * optional string grammarContext = 4;
     */
    boolean hasGrammarContext();
    /**
     * optional string grammarContext = 4;
     */
    String getGrammarContext();
    /**
     * optional string grammarContext = 4;
     */
    ByteString
        getGrammarContextBytes();
  }

  /**
   * Protobuf type {@code RecognitionResultProto}
   */
  public static final class RecognitionResultProto extends
      GeneratedMessageLite implements
      RecognitionResultProtoOrBuilder {
    // Use RecognitionResultProto.newBuilder() to construct.
    private RecognitionResultProto(GeneratedMessageLite.Builder builder) {
      super(builder);
    }
    /**
     * Used only for the default instance; fields stay unset until the static block calls
     * initFields.
     */
    private RecognitionResultProto(boolean noInit) {}

    /**
     * All-defaults instance with no presence bits set; Builder.mergeFrom compares against it by
     * identity to skip a merge that would change nothing.
     */
    private static final RecognitionResultProto defaultInstance;
    public static RecognitionResultProto getDefaultInstance() {
      return defaultInstance;
    }

    public RecognitionResultProto getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Reads tags until tag 0 (end of input) or until parseUnknownField returns false. Each known
     * tag is (field number << 3) | wire type; result is field 1 with the length-delimited wire
     * type 2, so its tag is (1 << 3) | 2 = 10.
     */
    private RecognitionResultProto(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Start from defaults so fields absent from the input read as an empty string or 0.
      initFields();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          // Label order does not matter in a Java switch; default only takes tags not listed
          // below. A field that appears twice in the input is overwritten, so the last occurrence
          // wins.
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              // Unknown fields are skipped rather than rejected; a false return ends the loop just
              // as tag 0 does.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // The presence bit is set before reading, so hasResult reports true even when the
              // value on the wire is empty.
              bitField0_ |= 0x00000001;
              // Kept as raw bytes; UTF-8 decoding waits until getResult is called.
              result_ = input.readBytes();
              break;
            }
            // Field 2 with the varint wire type 0 gives (2 << 3) | 0 = 16; likewise field 3 gives
            // 24, and field 4, length-delimited, gives 34.
            case 16: {
              bitField0_ |= 0x00000002;
              confidence_ = input.readInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              nlconfidence_ = input.readInt32();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              grammarContext_ = input.readBytes();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaching the partly filled message lets Builder.mergeFrom keep the fields read before
        // the failure.
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        // Other I/O errors are wrapped so callers only ever see InvalidProtocolBufferException,
        // still carrying the partial message.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so a partial message is finished the same way as a
        // complete one.
        makeExtensionsImmutable();
      }
    }
    /**
     * Backs every static parseFrom overload. parsePartialFrom does not check required fields,
     * while the parseFrom methods AbstractParser supplies reject a message that fails
     * isInitialized.
     */
    public static Parser<RecognitionResultProto> PARSER =
        new AbstractParser<RecognitionResultProto>() {
      public RecognitionResultProto parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RecognitionResultProto(input, extensionRegistry);
      }
    };

    public Parser<RecognitionResultProto> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits: 0x1 result, 0x2 confidence, 0x4 nlconfidence, 0x8 grammarContext.
     */
    private int bitField0_;
    public static final int RESULT_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString; the two accessors below convert lazily and cache the
     * form they produce.
     */
    private Object result_;
    /**
     * required string result = 1;
     */
    public boolean hasResult() {
      // True for a field read from input or set on a builder, even when its value is the empty
      // string.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * required string result = 1;
     */
    public String getResult() {
      // Returns the cached String or decodes the bytes. The decoded String replaces the bytes only
      // when they are valid UTF-8, so invalid input keeps its original bytes for getResultBytes
      // and writeTo while this call returns text with replacement characters.
      Object ref = result_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          result_ = s;
        }
        return s;
      }
    }
    /**
     * required string result = 1;
     */
    public ByteString
        getResultBytes() {
      // Encodes a cached String once and stores the bytes, so getSerializedSize and writeTo reuse
      // them instead of encoding again.
      Object ref = result_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        result_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    public static final int CONFIDENCE_FIELD_NUMBER = 2;
    private int confidence_;
    /**
     * required int32 confidence = 2;
     */
    public boolean hasConfidence() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * required int32 confidence = 2;
     */
    public int getConfidence() {
      return confidence_;
    }

    public static final int NLCONFIDENCE_FIELD_NUMBER = 3;
    private int nlconfidence_;
    /**
     * optional int32 nlconfidence = 3;
     */
    public boolean hasNlconfidence() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * optional int32 nlconfidence = 3;
     */
    public int getNlconfidence() {
      // Returns 0 when the field is absent; use hasNlconfidence to tell absence from an explicit
      // 0.
      return nlconfidence_;
    }

    public static final int GRAMMARCONTEXT_FIELD_NUMBER = 4;
    private Object grammarContext_;
    /**
     * optional string grammarContext = 4;
     */
    public boolean hasGrammarContext() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * optional string grammarContext = 4;
     */
    public String getGrammarContext() {
      // Same lazy decode as getResult: valid UTF-8 is cached as a String, invalid bytes are kept
      // so they are written back unchanged.
      Object ref = grammarContext_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          grammarContext_ = s;
        }
        return s;
      }
    }
    /**
     * optional string grammarContext = 4;
     */
    public ByteString
        getGrammarContextBytes() {
      // Same as getResultBytes: a cached String is encoded once and the bytes replace it.
      Object ref = grammarContext_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        grammarContext_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    /**
     * Values returned when a field is absent; no presence bit is touched here, so every has* call
     * stays false.
     */
    private void initFields() {
      result_ = "";
      confidence_ = 0;
      nlconfidence_ = 0;
      grammarContext_ = "";
    }
    /**
     * Three states: -1 not yet computed, 0 a required field is missing, 1 complete. The answer can
     * be cached because the presence bits do not change after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // Only result and confidence are required; nlconfidence and grammarContext may be absent.
      if (!hasResult()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasConfidence()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // The return value is ignored; the call only fills memoizedSerializedSize before writing.
      getSerializedSize();
      // Only fields whose presence bit is set are written, so a field explicitly set to its
      // default still goes out while an unset one does not. Fields are written in ascending
      // field-number order.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getResultBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(2, confidence_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(3, nlconfidence_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getGrammarContextBytes());
      }
    }

    /**
     * -1 means not yet computed; a message with no fields present has size 0, which is cached like
     * any other size.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Worked example: result "abc" and confidence 5 give computeBytesSize(1, 3 bytes) = 1 tag +
      // 1 length + 3 = 5 and computeInt32Size(2, 5) = 1 + 1 = 2, a total of 7. A negative int32 is
      // sign-extended and costs 10 bytes plus its tag.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getResultBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt32Size(2, confidence_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeInt32Size(3, nlconfidence_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, getGrammarContextBytes());
      }
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Every parse overload delegates to PARSER; the non-delimited ones treat the whole input as
     * exactly one message.
     */
    public static RecognitionResultProto parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RecognitionResultProto parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RecognitionResultProto parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RecognitionResultProto parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RecognitionResultProto parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RecognitionResultProto parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then that many bytes, so several messages can follow one
     * another in one stream; returns null when the stream is already at its end.
     */
    public static RecognitionResultProto parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RecognitionResultProto parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static RecognitionResultProto parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RecognitionResultProto parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Only fields present in prototype are copied into the new builder.
     */
    public static Builder newBuilder(RecognitionResultProto prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Protobuf type {@code RecognitionResultProto}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          RecognitionResultProto, Builder>
          implements RecognitionResultProtoOrBuilder {
      // Construct using RecognitionResultProto.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      /**
       * Empty hook; this builder has no nested field builders to create.
       */
      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each field to its default and drops its presence bit, leaving the builder as it was
       * just after newBuilder().
       */
      public Builder clear() {
        super.clear();
        result_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        confidence_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        nlconfidence_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        grammarContext_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }

      /**
       * Snapshots through buildPartial, so cloning an incomplete builder does not throw; both
       * builders then hold the same String or ByteString values, which are immutable.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public RecognitionResultProto getDefaultInstanceForType() {
        return RecognitionResultProto.getDefaultInstance();
      }

      /**
       * Throws the unchecked UninitializedMessageException when result or confidence was never
       * set; buildPartial skips that check.
       */
      public RecognitionResultProto build() {
        RecognitionResultProto result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Values are copied whether or not they are present, but only the presence bits that are set
       * carry over, so an unset field reaches the message as its default and reads as absent.
       * After only setResult and setConfidence, for example, the bits are 0x3 and the message
       * reports just those two fields.
       */
      public RecognitionResultProto buildPartial() {
        RecognitionResultProto result = new RecognitionResultProto(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.result_ = result_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.confidence_ = confidence_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.nlconfidence_ = nlconfidence_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.grammarContext_ = grammarContext_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * Fields present in other overwrite this builder's values; absent ones leave current values
       * alone. String fields are copied as the stored object, String or ByteString, so no UTF-8
       * conversion happens during a merge.
       */
      public Builder mergeFrom(RecognitionResultProto other) {
        // The default instance has no fields present, so merging it would change nothing.
        if (other == RecognitionResultProto.getDefaultInstance()) return this;
        if (other.hasResult()) {
          bitField0_ |= 0x00000001;
          result_ = other.result_;
        }
        if (other.hasConfidence()) {
          setConfidence(other.getConfidence());
        }
        if (other.hasNlconfidence()) {
          setNlconfidence(other.getNlconfidence());
        }
        if (other.hasGrammarContext()) {
          bitField0_ |= 0x00000008;
          grammarContext_ = other.grammarContext_;
        }
        return this;
      }

      /**
       * Not cached, because the builder's fields can still change.
       */
      public final boolean isInitialized() {
        if (!hasResult()) {
          
          return false;
        }
        if (!hasConfidence()) {
          
          return false;
        }
        return true;
      }

      /**
       * On a parse failure the finally block merges the fields read so far into this builder
       * before the exception propagates. The builder therefore keeps the partial data instead of
       * rolling back.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        RecognitionResultProto parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (RecognitionResultProto) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Same bit layout as the message: 0x1 result, 0x2 confidence, 0x4 nlconfidence, 0x8
       * grammarContext.
       */
      private int bitField0_;

      /**
       * Starts as the empty String default; the setters may store a String or a ByteString.
       */
      private Object result_ = "";
      /**
       * required string result = 1;
       */
      public boolean hasResult() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * required string result = 1;
       */
      public String getResult() {
        // Unlike the message accessor, this caches the decoded String whether or not the bytes are
        // valid UTF-8, so a later getResultBytes encodes that String rather than returning the
        // original bytes.
        Object ref = result_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          result_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * required string result = 1;
       */
      public ByteString
          getResultBytes() {
        Object ref = result_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          result_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * required string result = 1;
       */
      public Builder setResult(
          String value) {
        // Null is rejected before any state changes; use clearResult to make the field absent.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        result_ = value;

        return this;
      }
      /**
       * required string result = 1;
       */
      public Builder setResultBytes(
          ByteString value) {
        // Bytes are stored as given, without a UTF-8 check; getResult decodes them later.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        result_ = value;

        return this;
      }
      /**
       * required string result = 1;
       */
      public Builder clearResult() {
        bitField0_ = (bitField0_ & ~0x00000001);
        // The default instance's result is the empty string, so this matches initFields.
        result_ = getDefaultInstance().getResult();
        return this;
      }

      private int confidence_ ;
      /**
       * required int32 confidence = 2;
       */
      public boolean hasConfidence() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * required int32 confidence = 2;
       */
      public int getConfidence() {
        return confidence_;
      }
      /**
       * required int32 confidence = 2;
       */
      public Builder setConfidence(int value) {
        // Any value, 0 included, marks confidence present and satisfies isInitialized's check for
        // it.
        bitField0_ |= 0x00000002;
        confidence_ = value;

        return this;
      }
      /**
       * required int32 confidence = 2;
       */
      public Builder clearConfidence() {
        // After this, build() fails until setConfidence is called again.
        bitField0_ = (bitField0_ & ~0x00000002);
        confidence_ = 0;
        return this;
      }

      private int nlconfidence_ ;
      /**
       * optional int32 nlconfidence = 3;
       */
      public boolean hasNlconfidence() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * optional int32 nlconfidence = 3;
       */
      public int getNlconfidence() {
        return nlconfidence_;
      }
      /**
       * optional int32 nlconfidence = 3;
       */
      public Builder setNlconfidence(int value) {
        bitField0_ |= 0x00000004;
        nlconfidence_ = value;

        return this;
      }
      /**
       * optional int32 nlconfidence = 3;
       */
      public Builder clearNlconfidence() {
        // nlconfidence is optional, so clearing it or never setting it does not affect build().
        bitField0_ = (bitField0_ & ~0x00000004);
        nlconfidence_ = 0;
        return this;
      }

      private Object grammarContext_ = "";
      /**
       * optional string grammarContext = 4;
       */
      public boolean hasGrammarContext() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * optional string grammarContext = 4;
       */
      public String getGrammarContext() {
        Object ref = grammarContext_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref)
              .toStringUtf8();
          grammarContext_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * optional string grammarContext = 4;
       */
      public ByteString
          getGrammarContextBytes() {
        Object ref = grammarContext_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          grammarContext_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * optional string grammarContext = 4;
       */
      public Builder setGrammarContext(
          String value) {
        // Null is rejected; use clearGrammarContext to make the field absent.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        grammarContext_ = value;

        return this;
      }
      /**
       * optional string grammarContext = 4;
       */
      public Builder setGrammarContextBytes(
          ByteString value) {
        // Stored without a UTF-8 check, as with setResultBytes.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        grammarContext_ = value;

        return this;
      }
      /**
       * optional string grammarContext = 4;
       */
      public Builder clearGrammarContext() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Restores the empty string default from the default instance and drops the presence bit.
        grammarContext_ = getDefaultInstance().getGrammarContext();
        return this;
      }
    }

    static {
      // Made once at class load with the no-init constructor, then given defaults, with all
      // presence bits zero.
      defaultInstance = new RecognitionResultProto(true);
      defaultInstance.initFields();
    }
  }

  /**
   * Read view shared by RecognitionResultSetProto and its Builder.
   */
  public interface RecognitionResultSetProtoOrBuilder extends
      MessageLiteOrBuilder {

    /**
     * repeated RecognitionResultProto results = 1;
     */
    
    List<RecognitionResultProto> 
        getResultsList();
    /**
     * repeated RecognitionResultProto results = 1;
     */
    RecognitionResultProto getResults(int index);
    /**
     * repeated RecognitionResultProto results = 1;
     */
    int getResultsCount();

    /**
     * optional int32 confidencehighthreshold = 2;
     */
    boolean hasConfidencehighthreshold();
    /**
     * optional int32 confidencehighthreshold = 2;
     */
    int getConfidencehighthreshold();

    /**
     * optional int32 confidencelowthreshold = 3;
     */
    boolean hasConfidencelowthreshold();
    /**
     * optional int32 confidencelowthreshold = 3;
     */
    int getConfidencelowthreshold();
  }

  /**
   * Protobuf type {@code RecognitionResultSetProto}
   */
  public static final class RecognitionResultSetProto extends
      GeneratedMessageLite implements
      RecognitionResultSetProtoOrBuilder {
    // Use RecognitionResultSetProto.newBuilder() to construct.
    private RecognitionResultSetProto(GeneratedMessageLite.Builder builder) {
      super(builder);
    }
    private RecognitionResultSetProto(boolean noInit) {}

    /**
     * Empty set with no thresholds present; also the identity shortcut in Builder.mergeFrom.
     */
    private static final RecognitionResultSetProto defaultInstance;
    public static RecognitionResultSetProto getDefaultInstance() {
      return defaultInstance;
    }

    public RecognitionResultSetProto getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Each occurrence of tag 10 appends one nested result, so the list keeps input order; tags 16
     * and 24 overwrite the thresholds, and the last value wins.
     */
    private RecognitionResultSetProto(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      // Local bit 0x1 is set once results_ has been replaced by a new ArrayList; it is kept apart
      // from bitField0_, which only holds the two threshold bits.
      int mutable_bitField0_ = 0;
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // The list is allocated on the first result, so a message with no results keeps the
              // empty list from initFields.
              if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                results_ = new ArrayList<RecognitionResultProto>();
                mutable_bitField0_ |= 0x00000001;
              }
              // readMessage reads the length prefix and parses one nested result within it; that
              // nested result's required fields are not checked here but by the outer
              // isInitialized.
              results_.add(input.readMessage(RecognitionResultProto.PARSER, extensionRegistry));
              break;
            }
            case 16: {
              // Thresholds use message bits 0x1 and 0x2, one step lower than the builder's 0x2 and
              // 0x4, because the message has no list-mutability bit.
              bitField0_ |= 0x00000001;
              confidencehighthreshold_ = input.readInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000002;
              confidencelowthreshold_ = input.readInt32();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(this);
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Wrapped on failure too, so neither a finished nor a partial message exposes a list that
        // can be changed; skipped when no result was read, since the empty list cannot be changed
        // anyway.
        if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
          results_ = Collections.unmodifiableList(results_);
        }
        makeExtensionsImmutable();
      }
    }
    /**
     * Backs every static parse overload below, as the single-result PARSER does.
     */
    public static Parser<RecognitionResultSetProto> PARSER =
        new AbstractParser<RecognitionResultSetProto>() {
      public RecognitionResultSetProto parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new RecognitionResultSetProto(input, extensionRegistry);
      }
    };

    public Parser<RecognitionResultSetProto> getParserForType() {
      return PARSER;
    }

    /**
     * Bits: 0x1 confidencehighthreshold, 0x2 confidencelowthreshold. The repeated field has no
     * presence bit; an empty list means no results.
     */
    private int bitField0_;
    public static final int RESULTS_FIELD_NUMBER = 1;
    /**
     * Never null: either the empty list or an unmodifiable list, so the getters below return it
     * directly without copying.
     */
    private List<RecognitionResultProto> results_;
    /**
     * repeated RecognitionResultProto results = 1;
     */
    public List<RecognitionResultProto> getResultsList() {
      return results_;
    }
    /**
     * repeated RecognitionResultProto results = 1;
     */
    public List<? extends RecognitionResultProtoOrBuilder>
        getResultsOrBuilderList() {
      return results_;
    }
    /**
     * repeated RecognitionResultProto results = 1;
     */
    public int getResultsCount() {
      return results_.size();
    }
    /**
     * repeated RecognitionResultProto results = 1;
     */
    public RecognitionResultProto getResults(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to count - 1.
      return results_.get(index);
    }
    /**
     * repeated RecognitionResultProto results = 1;
     */
    public RecognitionResultProtoOrBuilder getResultsOrBuilder(
        int index) {
      return results_.get(index);
    }

    public static final int CONFIDENCEHIGHTHRESHOLD_FIELD_NUMBER = 2;
    private int confidencehighthreshold_;
    /**
     * optional int32 confidencehighthreshold = 2;
     */
    public boolean hasConfidencehighthreshold() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * optional int32 confidencehighthreshold = 2;
     */
    public int getConfidencehighthreshold() {
      // Returns 0 when absent; hasConfidencehighthreshold tells absence from an explicit 0.
      return confidencehighthreshold_;
    }

    public static final int CONFIDENCELOWTHRESHOLD_FIELD_NUMBER = 3;
    private int confidencelowthreshold_;
    /**
     * optional int32 confidencelowthreshold = 3;
     */
    public boolean hasConfidencelowthreshold() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * optional int32 confidencelowthreshold = 3;
     */
    public int getConfidencelowthreshold() {
      return confidencelowthreshold_;
    }

    /**
     * An empty result list and zero thresholds, with no presence bits set.
     */
    private void initFields() {
      results_ = Collections.emptyList();
      confidencehighthreshold_ = 0;
      confidencelowthreshold_ = 0;
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // The set has no required fields of its own, so it is complete exactly when every nested
      // result has result and confidence; an empty list counts as complete.
      for (int i = 0; i < getResultsCount(); i++) {
        if (!getResults(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws IOException {
      // Computing the total first also caches each nested result's size, so writeMessage below
      // reads cached sizes for the length prefixes.
      getSerializedSize();
      // Results are written in list order, each as its own field-1 record.
      for (int i = 0; i < results_.size(); i++) {
        output.writeMessage(1, results_.get(i));
      }
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeInt32(2, confidencehighthreshold_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeInt32(3, confidencelowthreshold_);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Worked example: one nested result of 7 bytes gives computeMessageSize(1, it) = 1 tag + 1
      // length + 7 = 9; a confidencehighthreshold of 80 adds computeInt32Size(2, 80) = 2, a total
      // of 11.
      for (int i = 0; i < results_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(1, results_.get(i));
      }
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeInt32Size(2, confidencehighthreshold_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeInt32Size(3, confidencelowthreshold_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }

    public static RecognitionResultSetProto parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RecognitionResultSetProto parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RecognitionResultSetProto parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static RecognitionResultSetProto parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RecognitionResultSetProto parseFrom(InputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RecognitionResultSetProto parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static RecognitionResultSetProto parseDelimitedFrom(InputStream input)
        throws IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static RecognitionResultSetProto parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static RecognitionResultSetProto parseFrom(
        CodedInputStream input)
        throws IOException {
      return PARSER.parseFrom(input);
    }
    public static RecognitionResultSetProto parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Results in prototype become this builder's starting list, and present thresholds are copied.
     */
    public static Builder newBuilder(RecognitionResultSetProto prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Protobuf type {@code RecognitionResultSetProto}
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<
          RecognitionResultSetProto, Builder>
          implements RecognitionResultSetProtoOrBuilder {
      // Construct using RecognitionResultSetProto.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      /**
       * Empty hook; no nested field builders are created.
       */
      private void maybeForceBuilderInitialization() {
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Bit 0x1 is list ownership, not presence. Clearing it along with assigning the empty list
       * makes the next edit copy into a new ArrayList.
       */
      public Builder clear() {
        super.clear();
        results_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        confidencehighthreshold_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        confidencelowthreshold_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }

      /**
       * buildPartial freezes the current list, so afterwards the clone and this builder share that
       * unmodifiable list until one of them edits it and gets its own copy.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public RecognitionResultSetProto getDefaultInstanceForType() {
        return RecognitionResultSetProto.getDefaultInstance();
      }

      /**
       * Fails if any nested result lacks result or confidence.
       */
      public RecognitionResultSetProto build() {
        RecognitionResultSetProto result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Gives the message this builder's list itself instead of a copy.
       */
      public RecognitionResultSetProto buildPartial() {
        RecognitionResultSetProto result = new RecognitionResultSetProto(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        // Wrapping the list and clearing the ownership bit means a later edit on this builder
        // copies the list instead of changing the built message.
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          results_ = Collections.unmodifiableList(results_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.results_ = results_;
        // Builder bits 0x2 and 0x4 shift down to message bits 0x1 and 0x2. Builder bits 0x5 (own
        // list plus low threshold), for example, give the message bits 0x2.
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000001;
        }
        result.confidencehighthreshold_ = confidencehighthreshold_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.confidencelowthreshold_ = confidencelowthreshold_;
        result.bitField0_ = to_bitField0_;
        return result;
      }

      /**
       * Results from other are appended after the current ones. When this builder has none,
       * other's list is shared as it is and marked not owned, so it is copied only if edited
       * later.
       */
      public Builder mergeFrom(RecognitionResultSetProto other) {
        if (other == RecognitionResultSetProto.getDefaultInstance()) return this;
        if (!other.results_.isEmpty()) {
          if (results_.isEmpty()) {
            results_ = other.results_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            ensureResultsIsMutable();
            results_.addAll(other.results_);
          }

        }
        // Thresholds present in other overwrite this builder's values; absent ones are left alone.
        if (other.hasConfidencehighthreshold()) {
          setConfidencehighthreshold(other.getConfidencehighthreshold());
        }
        if (other.hasConfidencelowthreshold()) {
          setConfidencelowthreshold(other.getConfidencelowthreshold());
        }
        return this;
      }

      /**
       * Not cached, because the list can still change.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getResultsCount(); i++) {
          if (!getResults(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * As in the single-result builder, fields read before a parse failure are merged into this
       * builder before the exception propagates.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        RecognitionResultSetProto parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (RecognitionResultSetProto) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * 0x1 means results_ is this builder's own ArrayList; 0x2 and 0x4 are threshold presence.
       */
      private int bitField0_;

      /**
       * Starts as the empty list, which cannot be changed, and is replaced by an owned copy on the
       * first edit.
       */
      private List<RecognitionResultProto> results_ =
        Collections.emptyList();
      /**
       * Copy on write: when the list is not owned, which includes a list shared with a built
       * message or taken from another message, it is copied once into a new ArrayList. Later edits
       * go straight to that copy until the bit is cleared.
       */
      private void ensureResultsIsMutable() {
        if (!((bitField0_ & 0x00000001) == 0x00000001)) {
          results_ = new ArrayList<RecognitionResultProto>(results_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * repeated RecognitionResultProto results = 1;
       */
      public List<RecognitionResultProto> getResultsList() {
        // Read-only view; callers cannot change the builder's list through it.
        return Collections.unmodifiableList(results_);
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public int getResultsCount() {
        return results_.size();
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public RecognitionResultProto getResults(int index) {
        return results_.get(index);
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder setResults(
          int index, RecognitionResultProto value) {
        // Null is rejected before the list is copied or changed.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureResultsIsMutable();
        results_.set(index, value);

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder setResults(
          int index, RecognitionResultProto.Builder builderForValue) {
        // builderForValue.build() throws if that builder lacks result or confidence, and then no
        // element is replaced.
        ensureResultsIsMutable();
        results_.set(index, builderForValue.build());

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder addResults(RecognitionResultProto value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureResultsIsMutable();
        results_.add(value);

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder addResults(
          int index, RecognitionResultProto value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureResultsIsMutable();
        // index may equal the count, which appends; a larger index makes List.add throw
        // IndexOutOfBoundsException.
        results_.add(index, value);

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder addResults(
          RecognitionResultProto.Builder builderForValue) {
        ensureResultsIsMutable();
        results_.add(builderForValue.build());

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder addResults(
          int index, RecognitionResultProto.Builder builderForValue) {
        ensureResultsIsMutable();
        results_.add(index, builderForValue.build());

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder addAllResults(
          Iterable<? extends RecognitionResultProto> values) {
        ensureResultsIsMutable();
        // Appends each element in iteration order through the library helper.
        GeneratedMessageLite.Builder.addAll(values, results_);

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder clearResults() {
        // Drops the reference instead of emptying the list in place, because that list may be
        // shared with a built message.
        results_ = Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);

        return this;
      }
      /**
       * repeated RecognitionResultProto results = 1;
       */
      public Builder removeResults(int index) {
        ensureResultsIsMutable();
        // Later results shift down by one; an index outside 0 to count - 1 throws
        // IndexOutOfBoundsException.
        results_.remove(index);

        return this;
      }

      private int confidencehighthreshold_ ;
      /**
       * optional int32 confidencehighthreshold = 2;
       */
      public boolean hasConfidencehighthreshold() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * optional int32 confidencehighthreshold = 2;
       */
      public int getConfidencehighthreshold() {
        return confidencehighthreshold_;
      }
      /**
       * optional int32 confidencehighthreshold = 2;
       */
      public Builder setConfidencehighthreshold(int value) {
        // Sets builder bit 0x2, which buildPartial maps to message bit 0x1.
        bitField0_ |= 0x00000002;
        confidencehighthreshold_ = value;

        return this;
      }
      /**
       * optional int32 confidencehighthreshold = 2;
       */
      public Builder clearConfidencehighthreshold() {
        bitField0_ = (bitField0_ & ~0x00000002);
        confidencehighthreshold_ = 0;
        return this;
      }

      private int confidencelowthreshold_ ;
      /**
       * optional int32 confidencelowthreshold = 3;
       */
      public boolean hasConfidencelowthreshold() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * optional int32 confidencelowthreshold = 3;
       */
      public int getConfidencelowthreshold() {
        return confidencelowthreshold_;
      }
      /**
       * optional int32 confidencelowthreshold = 3;
       */
      public Builder setConfidencelowthreshold(int value) {
        // Sets builder bit 0x4, which buildPartial maps to message bit 0x2.
        bitField0_ |= 0x00000004;
        confidencelowthreshold_ = value;

        return this;
      }
      /**
       * optional int32 confidencelowthreshold = 3;
       */
      public Builder clearConfidencelowthreshold() {
        bitField0_ = (bitField0_ & ~0x00000004);
        confidencelowthreshold_ = 0;
        return this;
      }
    }

    static {
      // Made once at class load with an empty result list and no thresholds present.
      defaultInstance = new RecognitionResultSetProto(true);
      defaultInstance.initFields();
    }
  }
}
