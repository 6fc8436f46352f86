/*
 * Defines four immutable message types and their builders for a search exchange.
 * GoogleSearchRequestProto carries an application id, a nested RecognitionResultSetProto, two
 * lists of RequestAttributeProto name/value pairs, several optional strings and a SafeSearchFilter
 * enum. GoogleSearchResponseProto carries a repeated Result group and a header list, and
 * RequestAttributeProto is the name/value pair both of them reuse. A message is produced either by
 * its PARSER, whose private stream constructor reads tagged fields, or by its Builder, whose
 * buildPartial copies the builder's fields and presence bits into a new instance. Each type tracks
 * field presence in a bitField0_ integer, and isInitialized, writeTo and getSerializedSize all
 * branch on those bits. String fields hold either a String or a ByteString and convert lazily
 * between the two when read.
 */
package com.google.protos.voicesearch;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protos.multimodal.RecognitionResultSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;

/**
 * Outer holder that only nests the message types; its private constructor means no instance of it
 * is ever created.
 */
public final class GoogleSearchRequest {
   private GoogleSearchRequest() {}
   /**
    * The body is empty, so calling this leaves the registry unchanged; it exists so callers can
    * register every holder the same way.
    */
   public static void registerAllExtensions(ExtensionRegistryLite registry) {}
   /**
    * Read-only view shared by the request message and its Builder, so code can read either a
    * finished message or one still being assembled through the same getters; each has method
    * reports a presence bit rather than comparing against a default value.
    */
   public interface GoogleSearchRequestProtoOrBuilder
         extends MessageLiteOrBuilder {
     
     
     boolean hasApplicationId();
     
     String getApplicationId();
     
     /**
      * Returns the same text as getApplicationId but as UTF-8 bytes; both implementations cache
      * whichever form they last produced in the same field.
      */
     ByteString
         getApplicationIdBytes();

     
     
     boolean hasRecognitionResultSet();
     
     RecognitionResultSet.RecognitionResultSetProto getRecognitionResultSet();

     
     
     /**
      * Repeated field 3; an absent field reads as an empty list, never null.
      */
     List<RequestAttributeProto> 
         getAttributesList();
     
     RequestAttributeProto getAttributes(int index);
     
     int getAttributesCount();

     
     
     boolean hasMasfCookie();
     
     String getMasfCookie();
     
     ByteString
         getMasfCookieBytes();

     
     
     boolean hasUtteranceId();
     
     String getUtteranceId();
     
     ByteString
         getUtteranceIdBytes();

     
     
     boolean hasLatLong();
     
     String getLatLong();
     
     ByteString
         getLatLongBytes();

     
     
     boolean hasSafeSearchFilter();
     
     /**
      * Field 7; reads as NONE_FILTER when unset, so hasSafeSearchFilter is the only way to tell an
      * explicit NONE_FILTER from an absent one.
      */
     GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter
         getSafeSearchFilter();

     
     
     boolean hasClientId();
     
     String getClientId();
     
     ByteString
         getClientIdBytes();

     
     
     /**
      * Repeated field 9, using the same pair type as the attributes list.
      */
     List<RequestAttributeProto> 
         getHttpHeaderList();
     
     RequestAttributeProto getHttpHeader(int index);
     
     int getHttpHeaderCount();
   }
   
   /**
    * Immutable request message. isInitialized requires applicationId and recognitionResultSet to
    * be present and every nested attribute and header to be complete; all other fields are
    * optional, and serialization writes only fields whose presence bit is set.
    */
   public static final class GoogleSearchRequestProto extends
       GeneratedMessageLite implements
       GoogleSearchRequestProtoOrBuilder {
     
     /**
      * Used by Builder.buildPartial, which assigns every field and the presence bits directly on
      * the new instance right after this call.
      */
     private GoogleSearchRequestProto(GeneratedMessageLite.Builder builder) {
       super(builder);
     }
     /**
      * Skips initFields, leaving every field null; only the static block uses it, and that block
      * calls initFields straight afterwards.
      */
     private GoogleSearchRequestProto(boolean noInit) {}

     /**
      * Shared empty instance assigned in the static block at the end of the class;
      * Builder.mergeFrom compares against it by reference to return early.
      */
     private static final GoogleSearchRequestProto defaultInstance;
     public static GoogleSearchRequestProto getDefaultInstance() {
       return defaultInstance;
     }

     public GoogleSearchRequestProto getDefaultInstanceForType() {
       return defaultInstance;
     }

     
     /**
      * Filter level with wire numbers 0, 1 and 2; the number, not the ordinal, is what gets
      * encoded.
      */
     public enum SafeSearchFilter
         implements Internal.EnumLite {
       
       NONE_FILTER(0, 0),
       
       MODERATE_FILTER(1, 1),
       
       STRICT_FILTER(2, 2),
       ;

       /**
        * Lookup used by the protobuf runtime to turn wire numbers into constants; it delegates to
        * valueOf, so numbers outside 0 to 2 yield null here too.
        */
       private static Internal.EnumLiteMap<SafeSearchFilter> internalValueMap =
           new Internal.EnumLiteMap<SafeSearchFilter>() {
             public SafeSearchFilter findValueByNumber(int number) {
               return SafeSearchFilter.valueOf(number);
             }
           };

       /**
        * Returns the number passed as the second constructor argument; writeTo and
        * getSerializedSize encode this value as a varint.
        */
       public final int getNumber() { return value; }

       /**
        * Maps a wire number back to a constant. Any number other than 0, 1 or 2 yields null, which
        * the parsing constructor treats as a reason to skip the field rather than as an error.
        */
       public static SafeSearchFilter valueOf(int value) {
         switch (value) {
           case 0: return NONE_FILTER;
           case 1: return MODERATE_FILTER;
           case 2: return STRICT_FILTER;
           default: return null;
         }
       }

       public static Internal.EnumLiteMap<SafeSearchFilter>
           internalGetValueMap() {
         return internalValueMap;
       }

      
      /**
       * Integer mirrors of the wire numbers, usable in switch statements where an enum constant
       * cannot appear.
       */
      public static final int NONE_FILTER_VALUE = 0;

      public static final int MODERATE_FILTER_VALUE = 1;

      public static final int STRICT_FILTER_VALUE = 2;

       private final int value;

       /**
        * The first argument is accepted but never stored; only value is kept, and for the three
        * constants here the two arguments are equal anyway.
        */
       private SafeSearchFilter(int index, int value) {
         this.value = value;
       }
     }

     /**
      * Back end for every static parseFrom overload. parsePartialFrom builds the message through
      * the private stream constructor without checking required fields; the inherited parseFrom
      * variants of AbstractParser apply that check to the result afterwards.
      */
     public static Parser<GoogleSearchRequestProto> PARSER =
         new AbstractParser<GoogleSearchRequestProto>() {
       public GoogleSearchRequestProto parsePartialFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
         return new GoogleSearchRequestProto(input, extensionRegistry);
       }
     };

     @Override
     public Parser<GoogleSearchRequestProto> getParserForType() { return PARSER; }

     /**
      * Presence bits of the built message: 0x01 applicationId, 0x02 recognitionResultSet, 0x04
      * masfCookie, 0x08 utteranceId, 0x10 latLong, 0x20 safeSearchFilter, 0x40 clientId. The two
      * lists have no bit; they count as present when non-empty.
      */
     private int bitField0_;
     public static final int APPLICATIONID_FIELD_NUMBER = 1;
     /**
      * Holds either a String or a ByteString. Parsing stores the raw ByteString, and the two
      * getters below swap in the other form on demand.
      */
     private Object applicationId_;
     
     public boolean hasApplicationId() {
       return ((bitField0_ & 0x00000001) == 0x00000001);
     }
     
     /**
      * Decodes lazily: a ByteString left by parsing is decoded as UTF-8, and only if the bytes are
      * valid UTF-8 does the String replace it, so later calls skip decoding. Invalid bytes keep
      * the ByteString in place, so getApplicationIdBytes still returns the exact bytes that were
      * read.
      */
     public String getApplicationId() {
       Object ref = applicationId_;
       if (ref instanceof String) {
         return (String) ref;
       } else {
         ByteString bs = (ByteString) ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
           applicationId_ = s;
         }
         return s;
       }
     }
     
     /**
      * Reverse conversion: a String is encoded once and the ByteString is cached, so the size pass
      * and the write pass of serialization do not encode the text twice.
      */
     public ByteString
         getApplicationIdBytes() {
       Object ref = applicationId_;
       if (ref instanceof String) {
         ByteString b = 
             ByteString.copyFromUtf8((String) ref);
         applicationId_ = b;
         return b;
       } else {
         return (ByteString) ref;
       }
     }

     public static final int RECOGNITIONRESULTSET_FIELD_NUMBER = 2;
     /**
      * initFields sets this to RecognitionResultSetProto's default instance, so the getter returns
      * a usable object even when hasRecognitionResultSet is false.
      */
     private RecognitionResultSet.RecognitionResultSetProto recognitionResultSet_;
     
     public boolean hasRecognitionResultSet() {
       return ((bitField0_ & 0x00000002) == 0x00000002);
     }
     
     public RecognitionResultSet.RecognitionResultSetProto getRecognitionResultSet() {
       return recognitionResultSet_;
     }

     public static final int ATTRIBUTES_FIELD_NUMBER = 3;
     /**
      * Either the shared empty list from initFields or, after parsing, an unmodifiable wrapper
      * around the parsed entries, so callers of the list getters cannot change a built message.
      */
     private List<RequestAttributeProto> attributes_;
     
     public List<RequestAttributeProto> getAttributesList() {
       return attributes_;
     }
     
     /**
      * Returns the very same list as getAttributesList, typed as the read-only view interface.
      */
     public List<? extends RequestAttributeProtoOrBuilder> 
         getAttributesOrBuilderList() {
       return attributes_;
     }
     
     public int getAttributesCount() {
       return attributes_.size();
     }
     
     /**
      * Throws IndexOutOfBoundsException for an index outside 0 to getAttributesCount() minus one,
      * as List.get does.
      */
     public RequestAttributeProto getAttributes(int index) {
       return attributes_.get(index);
     }
     
     public RequestAttributeProtoOrBuilder getAttributesOrBuilder(
         int index) {
       return attributes_.get(index);
     }

     // optional string masf_cookie = 4;
     public static final int MASF_COOKIE_FIELD_NUMBER = 4;
     private Object masfCookie_;
     
     public boolean hasMasfCookie() {
       return ((bitField0_ & 0x00000004) == 0x00000004);
     }
     
     /**
      * Same lazy decode as getApplicationId, applied to field 4 and presence bit 0x04.
      */
     public String getMasfCookie() {
       Object ref = masfCookie_;
       if (ref instanceof String) {
         return (String) ref;
       } else {
         ByteString bs = (ByteString) ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
           masfCookie_ = s;
         }
         return s;
       }
     }
     
     /**
      * Same cached encode as getApplicationIdBytes; writeTo uses this form for field 4.
      */
     public ByteString
         getMasfCookieBytes() {
       Object ref = masfCookie_;
       if (ref instanceof String) {
         ByteString b = 
             ByteString.copyFromUtf8((String) ref);
         masfCookie_ = b;
         return b;
       } else {
         return (ByteString) ref;
       }
     }

     // optional string utterance_id = 5;
     public static final int UTTERANCE_ID_FIELD_NUMBER = 5;
     private Object utteranceId_;
     
     public boolean hasUtteranceId() {
       return ((bitField0_ & 0x00000008) == 0x00000008);
     }
     
     /**
      * Same lazy decode as getApplicationId, applied to field 5 and presence bit 0x08.
      */
     public String getUtteranceId() {
       Object ref = utteranceId_;
       if (ref instanceof String) {
         return (String) ref;
       } else {
         ByteString bs = (ByteString) ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
           utteranceId_ = s;
         }
         return s;
       }
     }
     
     /**
      * Same cached encode as getApplicationIdBytes, for field 5.
      */
     public ByteString
         getUtteranceIdBytes() {
       Object ref = utteranceId_;
       if (ref instanceof String) {
         ByteString b = 
             ByteString.copyFromUtf8((String) ref);
         utteranceId_ = b;
         return b;
       } else {
         return (ByteString) ref;
       }
     }

     // optional string lat_long = 6;
     public static final int LAT_LONG_FIELD_NUMBER = 6;
     private Object latLong_;
     
     public boolean hasLatLong() {
       return ((bitField0_ & 0x00000010) == 0x00000010);
     }
     
     /**
      * Same lazy decode as getApplicationId, applied to field 6 and presence bit 0x10.
      */
     public String getLatLong() {
       Object ref = latLong_;
       if (ref instanceof String) {
         return (String) ref;
       } else {
         ByteString bs = (ByteString) ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
           latLong_ = s;
         }
         return s;
       }
     }
     
     /**
      * Same cached encode as getApplicationIdBytes, for field 6.
      */
     public ByteString
         getLatLongBytes() {
       Object ref = latLong_;
       if (ref instanceof String) {
         ByteString b = 
             ByteString.copyFromUtf8((String) ref);
         latLong_ = b;
         return b;
       } else {
         return (ByteString) ref;
       }
     }

     public static final int SAFE_SEARCH_FILTER_FIELD_NUMBER = 7;
     /**
      * Defaults to NONE_FILTER through initFields; a parsed number outside 0 to 2 leaves this
      * default in place with bit 0x20 clear.
      */
     private GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter safeSearchFilter_;
     
     public boolean hasSafeSearchFilter() {
       return ((bitField0_ & 0x00000020) == 0x00000020);
     }
     
     public GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter getSafeSearchFilter() {
       return safeSearchFilter_;
     }

     // optional string client_id = 8;
     public static final int CLIENT_ID_FIELD_NUMBER = 8;
     private Object clientId_;
     
     public boolean hasClientId() {
       return ((bitField0_ & 0x00000040) == 0x00000040);
     }
     
     /**
      * Same lazy decode as getApplicationId, applied to field 8 and presence bit 0x40.
      */
     public String getClientId() {
       Object ref = clientId_;
       if (ref instanceof String) {
         return (String) ref;
       } else {
         ByteString bs = (ByteString) ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
           clientId_ = s;
         }
         return s;
       }
     }
     
     /**
      * Same cached encode as getApplicationIdBytes, for field 8.
      */
     public ByteString
         getClientIdBytes() {
       Object ref = clientId_;
       if (ref instanceof String) {
         ByteString b = 
             ByteString.copyFromUtf8((String) ref);
         clientId_ = b;
         return b;
       } else {
         return (ByteString) ref;
       }
     }

     public static final int HTTP_HEADER_FIELD_NUMBER = 9;
     /**
      * Field 9 uses RequestAttributeProto, so every header must have both a name and a value for
      * isInitialized to pass.
      */
     private List<RequestAttributeProto> httpHeader_;
     
     public List<RequestAttributeProto> getHttpHeaderList() {
       return httpHeader_;
     }
     
     public List<? extends RequestAttributeProtoOrBuilder> 
         getHttpHeaderOrBuilderList() {
       return httpHeader_;
     }
     
     public int getHttpHeaderCount() {
       return httpHeader_.size();
     }
     
     public RequestAttributeProto getHttpHeader(int index) {
       return httpHeader_.get(index);
     }
     
     public RequestAttributeProtoOrBuilder getHttpHeaderOrBuilder(
         int index) {
       return httpHeader_.get(index);
     }

     /**
      * Resets every field to its empty default. It runs before parsing and on the default
      * instance, so an absent field reads as an empty string, the nested default message,
      * NONE_FILTER or an empty list rather than null.
      */
     private void initFields() {
       applicationId_ = "";
       recognitionResultSet_ = RecognitionResultSet.RecognitionResultSetProto.getDefaultInstance();
       attributes_ = java.util.Collections.emptyList();
       masfCookie_ = "";
       utteranceId_ = "";
       latLong_ = "";
       safeSearchFilter_ = GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter.NONE_FILTER;
       clientId_ = "";
       httpHeader_ = java.util.Collections.emptyList();
     }
     /**
      * Tri-state cache: -1 means not yet computed, 0 false, 1 true. Caching is sound because a
      * built message's fields are not reassigned after construction.
      */
     private byte memoizedIsInitialized = -1;
     /**
      * Checks the required fields first, then the nested message, then every list element.
      * Example: applicationId and recognitionResultSet set but one attribute lacking its value
      * fails in the attributes loop, caches 0 and returns false; later calls return false at once
      * from the cache.
      */
     public final boolean isInitialized() {
       byte isInitialized = memoizedIsInitialized;
       if (isInitialized != -1) return isInitialized == 1;

       if (!hasApplicationId()) {
         memoizedIsInitialized = 0;
         return false;
       }
       if (!hasRecognitionResultSet()) {
         memoizedIsInitialized = 0;
         return false;
       }
       // A present nested message must itself pass its own required-field check; presence alone is
       // not enough.
       if (!getRecognitionResultSet().isInitialized()) {
         memoizedIsInitialized = 0;
         return false;
       }
       // Each element is checked through RequestAttributeProto.isInitialized, which needs both
       // name and value; an empty list passes trivially.
       for (int i = 0; i < getAttributesCount(); i++) {
         if (!getAttributes(i).isInitialized()) {
           memoizedIsInitialized = 0;
           return false;
         }
       }
       for (int i = 0; i < getHttpHeaderCount(); i++) {
         if (!getHttpHeader(i).isInitialized()) {
           memoizedIsInitialized = 0;
           return false;
         }
       }
       memoizedIsInitialized = 1;
       return true;
     }

     /**
      * Writes fields in ascending field-number order, and only those whose presence bit is set, so
      * an unset string is omitted rather than written as an empty string. Each list element is
      * written as its own field occurrence.
      */
     public void writeTo(CodedOutputStream output)
                         throws IOException {
       // Computes and memoizes the total size before writing, which also makes each nested message
       // cache its own size ahead of its length prefix being written.
       getSerializedSize();
       if (((bitField0_ & 0x00000001) == 0x00000001)) {
         output.writeBytes(1, getApplicationIdBytes());
       }
       if (((bitField0_ & 0x00000002) == 0x00000002)) {
         output.writeMessage(2, recognitionResultSet_);
       }
       for (int i = 0; i < attributes_.size(); i++) {
         output.writeMessage(3, attributes_.get(i));
       }
       if (((bitField0_ & 0x00000004) == 0x00000004)) {
         output.writeBytes(4, getMasfCookieBytes());
       }
       if (((bitField0_ & 0x00000008) == 0x00000008)) {
         output.writeBytes(5, getUtteranceIdBytes());
       }
       if (((bitField0_ & 0x00000010) == 0x00000010)) {
         output.writeBytes(6, getLatLongBytes());
       }
       if (((bitField0_ & 0x00000020) == 0x00000020)) {
         // getNumber, not the ordinal, goes onto the wire; the value is encoded as a varint under
         // tag 56.
         output.writeEnum(7, safeSearchFilter_.getNumber());
       }
       if (((bitField0_ & 0x00000040) == 0x00000040)) {
         output.writeBytes(8, getClientIdBytes());
       }
       for (int i = 0; i < httpHeader_.size(); i++) {
         output.writeMessage(9, httpHeader_.get(i));
       }
     }

     /**
      * -1 marks the size as not yet computed; an empty message caches 0, which stays distinct from
      * the marker.
      */
     private int memoizedSerializedSize = -1;
     /**
      * Sums the encoded size of each present field: tag, length prefix and payload for strings and
      * messages, tag and varint for the enum. Example: only applicationId "ab" set gives 1 tag
      * byte, 1 length byte and 2 payload bytes, so 4. Its presence tests mirror writeTo, so the
      * two must change together.
      */
     public int getSerializedSize() {
       int size = memoizedSerializedSize;
       if (size != -1) return size;

       size = 0;
       if (((bitField0_ & 0x00000001) == 0x00000001)) {
         size += CodedOutputStream
           .computeBytesSize(1, getApplicationIdBytes());
       }
       if (((bitField0_ & 0x00000002) == 0x00000002)) {
         size += CodedOutputStream
           .computeMessageSize(2, recognitionResultSet_);
       }
       for (int i = 0; i < attributes_.size(); i++) {
         size += CodedOutputStream
           .computeMessageSize(3, attributes_.get(i));
       }
       if (((bitField0_ & 0x00000004) == 0x00000004)) {
         size += CodedOutputStream
           .computeBytesSize(4, getMasfCookieBytes());
       }
       if (((bitField0_ & 0x00000008) == 0x00000008)) {
         size += CodedOutputStream
           .computeBytesSize(5, getUtteranceIdBytes());
       }
       if (((bitField0_ & 0x00000010) == 0x00000010)) {
         size += CodedOutputStream
           .computeBytesSize(6, getLatLongBytes());
       }
       if (((bitField0_ & 0x00000020) == 0x00000020)) {
         size += CodedOutputStream
           .computeEnumSize(7, safeSearchFilter_.getNumber());
       }
       if (((bitField0_ & 0x00000040) == 0x00000040)) {
         size += CodedOutputStream
           .computeBytesSize(8, getClientIdBytes());
       }
       for (int i = 0; i < httpHeader_.size(); i++) {
         size += CodedOutputStream
           .computeMessageSize(9, httpHeader_.get(i));
       }
       memoizedSerializedSize = size;
       return size;
     }

     /**
      * Java serialization hook; it hands back the replacement object produced by the
      * GeneratedMessageLite superclass instead of this instance.
      */
     protected Object writeReplace()
         throws ObjectStreamException {
       return super.writeReplace();
     }

     /**
      * Stream constructor behind PARSER. It reads tags until tag 0 marks the end of input or
      * parseUnknownField reports that the message ends, storing known fields and handing any other
      * tag to parseUnknownField.
      */
     private GoogleSearchRequestProto(
         CodedInputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       initFields();
       // Local flags recording which lists were swapped for a fresh ArrayList during this parse:
       // 0x04 for attributes and 0x100 for httpHeader. Only flagged lists are wrapped as
       // unmodifiable in the finally block.
       int mutable_bitField0_ = 0;
       try {
         boolean done = false;
         while (!done) {
           // A tag is the field number times 8 plus the wire type, so 10 is field 1
           // length-delimited and 56 is field 7 varint.
           int tag = input.readTag();
           switch (tag) {
             case 0:
               done = true;
               break;
             // Unrecognised tags are passed to parseUnknownField; a false result stops the loop,
             // which is how the message's end is detected when it is not simply the end of input.
             default: {
               if (!parseUnknownField(input, extensionRegistry, tag)) {
                 done = true;
               }
               break;
             }
             case 10: {
               bitField0_ |= 0x00000001;
               // Keeps the raw bytes and defers UTF-8 decoding to getApplicationId; a second
               // occurrence of tag 10 overwrites the first value and sets the same bit again.
               applicationId_ = input.readBytes();
               break;
             }
             // A repeated occurrence of field 2 is merged into the earlier value rather than
             // replacing it: the existing message becomes a builder, the new one is merged over
             // it, and buildPartial produces the combination without a required-field check.
             case 18: {
               RecognitionResultSet.RecognitionResultSetProto.Builder subBuilder = null;
               if (((bitField0_ & 0x00000002) == 0x00000002)) {
                 subBuilder = recognitionResultSet_.toBuilder();
               }
               recognitionResultSet_ = input.readMessage(RecognitionResultSet.RecognitionResultSetProto.PARSER, extensionRegistry);
               if (subBuilder != null) {
                 subBuilder.mergeFrom(recognitionResultSet_);
                 recognitionResultSet_ = subBuilder.buildPartial();
               }
               bitField0_ |= 0x00000002;
               break;
             }
             case 26: {
               // The first attribute swaps the shared empty list for a private ArrayList and sets
               // the local flag, so later attributes are appended to that same list.
               if (!((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
                 attributes_ = new ArrayList<RequestAttributeProto>();
                 mutable_bitField0_ |= 0x00000004;
               }
               attributes_.add(input.readMessage(RequestAttributeProto.PARSER, extensionRegistry));
               break;
             }
             case 34: {
               bitField0_ |= 0x00000004;
               masfCookie_ = input.readBytes();
               break;
             }
             case 42: {
               bitField0_ |= 0x00000008;
               utteranceId_ = input.readBytes();
               break;
             }
             case 50: {
               bitField0_ |= 0x00000010;
               latLong_ = input.readBytes();
               break;
             }
             case 56: {
               // A number with no matching constant is dropped here: the break leaves
               // safeSearchFilter_ at its default and bit 0x20 clear, so the value is neither kept
               // nor written out again.
               int rawValue = input.readEnum();
               GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter value = GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter.valueOf(rawValue);
               if (value == null) {
                 break;
               }
               bitField0_ |= 0x00000020;
               safeSearchFilter_ = value;
               break;
             }
             case 66: {
               bitField0_ |= 0x00000040;
               clientId_ = input.readBytes();
               break;
             }
             // Tag 74 is field 9 length-delimited; handled like attributes, with its own local
             // flag 0x100.
             case 74: {
               if (!((mutable_bitField0_ & 0x00000100) == 0x00000100)) {
                 httpHeader_ = new ArrayList<RequestAttributeProto>();
                 mutable_bitField0_ |= 0x00000100;
               }
               httpHeader_.add(input.readMessage(RequestAttributeProto.PARSER, extensionRegistry));
               break;
             }
           }
         }
       } catch (InvalidProtocolBufferException e) {
         // Attaches the partly built message to the exception, so a caller such as
         // Builder.mergeFrom can keep the fields read before the failure.
         throw e.setUnfinishedMessage(this);
       } catch (IOException e) {
         // Any other I/O failure is rethrown as InvalidProtocolBufferException carrying the same
         // partial message, so callers deal with a single exception type.
         throw new InvalidProtocolBufferException(
             e.getMessage()).setUnfinishedMessage(this);
       } finally {
         // This block runs on success and failure alike, so even a partial message exposed through
         // the exception carries read-only lists.
         if (((mutable_bitField0_ & 0x00000004) == 0x00000004)) {
           attributes_ = java.util.Collections.unmodifiableList(attributes_);
         }
         if (((mutable_bitField0_ & 0x00000100) == 0x00000100)) {
           httpHeader_ = java.util.Collections.unmodifiableList(httpHeader_);
         }
         // Inherited step that freezes any extension data the parse may have collected.
         makeExtensionsImmutable();
       }
     }

     /**
      * Every static parse overload delegates to PARSER, and the non-delimited and non-partial
      * forms reject input that leaves applicationId or recognitionResultSet unset.
      */
     public static GoogleSearchRequestProto parseFrom(
         ByteString data)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data);
     }
     public static GoogleSearchRequestProto parseFrom(
         ByteString data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data, extensionRegistry);
     }
     public static GoogleSearchRequestProto parseFrom(byte[] data)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data);
     }
     public static GoogleSearchRequestProto parseFrom(
         byte[] data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data, extensionRegistry);
     }
     public static GoogleSearchRequestProto parseFrom(InputStream input)
         throws IOException {
       return PARSER.parseFrom(input);
     }
     public static GoogleSearchRequestProto parseFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseFrom(input, extensionRegistry);
     }
     /**
      * Reads a varint length prefix first, then exactly that many bytes as one message, so several
      * messages can follow each other on one stream.
      */
     public static GoogleSearchRequestProto parseDelimitedFrom(InputStream input)
         throws IOException {
       return PARSER.parseDelimitedFrom(input);
     }
     public static GoogleSearchRequestProto parseDelimitedFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseDelimitedFrom(input, extensionRegistry);
     }
     public static GoogleSearchRequestProto parseFrom(
         CodedInputStream input)
         throws IOException {
       return PARSER.parseFrom(input);
     }
     public static GoogleSearchRequestProto parseFrom(
         CodedInputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseFrom(input, extensionRegistry);
     }

     /**
      * Each call returns a fresh, empty builder.
      */
     public static Builder newBuilder() { return Builder.create(); }
     public Builder newBuilderForType() { return newBuilder(); }
     /**
      * Starts from an empty builder and merges the prototype's set fields, so fields unset in the
      * prototype stay unset in the builder.
      */
     public static Builder newBuilder(GoogleSearchRequest.GoogleSearchRequestProto prototype) {
       return newBuilder().mergeFrom(prototype);
     }
     /**
      * Copies this message into a new builder; the message itself is not changed.
      */
     public Builder toBuilder() { return newBuilder(this); }

     
     /**
      * Mutable counterpart of the request message. Its bit layout differs from the message's: 0x04
      * marks that the builder owns a mutable attributes list, which shifts masfCookie to 0x08,
      * utteranceId to 0x10, latLong to 0x20, safeSearchFilter to 0x40 and clientId to 0x80, and
      * 0x100 marks ownership of the httpHeader list.
      */
     public static final class Builder extends
         GeneratedMessageLite.Builder<
           GoogleSearchRequest.GoogleSearchRequestProto, Builder>
         implements GoogleSearchRequest.GoogleSearchRequestProtoOrBuilder {
       
       // Construct using GoogleSearchRequest.GoogleSearchRequestProto.newBuilder()
       private Builder() {
         maybeForceBuilderInitialization();
       }

       
       /**
        * Empty: the builder keeps no nested builders that would need creating up front.
        */
       private void maybeForceBuilderInitialization() {
       }
       private static Builder create() {
         return new Builder();
       }

       /**
        * Puts every field back to its default and clears its bit, including both list-ownership
        * bits, so the next list write allocates a fresh list instead of touching one a built
        * message may share.
        */
       public Builder clear() {
         super.clear();
         applicationId_ = "";
         bitField0_ = (bitField0_ & ~0x00000001);
         recognitionResultSet_ = RecognitionResultSet.RecognitionResultSetProto.getDefaultInstance();
         bitField0_ = (bitField0_ & ~0x00000002);
         attributes_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000004);
         masfCookie_ = "";
         bitField0_ = (bitField0_ & ~0x00000008);
         utteranceId_ = "";
         bitField0_ = (bitField0_ & ~0x00000010);
         latLong_ = "";
         bitField0_ = (bitField0_ & ~0x00000020);
         safeSearchFilter_ = GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter.NONE_FILTER;
         bitField0_ = (bitField0_ & ~0x00000040);
         clientId_ = "";
         bitField0_ = (bitField0_ & ~0x00000080);
         httpHeader_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000100);
         return this;
       }

       /**
        * Copies through buildPartial, which freezes the lists and clears this builder's ownership
        * bits, so neither this builder nor the clone edits a list the other can see; each copies
        * before its next write.
        */
       public Builder clone() {
         return create().mergeFrom(buildPartial());
       }

       public GoogleSearchRequest.GoogleSearchRequestProto getDefaultInstanceForType() {
         return GoogleSearchRequest.GoogleSearchRequestProto.getDefaultInstance();
       }

       /**
        * The checked path: builds with buildPartial, then throws from
        * newUninitializedMessageException when applicationId or recognitionResultSet is missing or
        * a nested part fails its own check.
        */
       public GoogleSearchRequest.GoogleSearchRequestProto build() {
         GoogleSearchRequest.GoogleSearchRequestProto result = buildPartial();
         if (!result.isInitialized()) {
           throw newUninitializedMessageException(result);
         }
         return result;
       }

       /**
        * Builds without checking required fields, translating the builder's bit layout into the
        * message's and handing the lists over to the new message.
        */
       public GoogleSearchRequest.GoogleSearchRequestProto buildPartial() {
         GoogleSearchRequest.GoogleSearchRequestProto result = new GoogleSearchRequest.GoogleSearchRequestProto(this);
         // from_bitField0_ is a snapshot of the builder's bits and to_bitField0_ collects the
         // message's bits. Example: builder bits 0x01, 0x08 and 0x80 (applicationId, masfCookie,
         // clientId) become message bits 0x01, 0x04 and 0x40.
         int from_bitField0_ = bitField0_;
         int to_bitField0_ = 0;
         if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
           to_bitField0_ |= 0x00000001;
         }
         // Values are copied whether or not their bit is set, so a cleared field carries its
         // default value into the result with its bit off.
         result.applicationId_ = applicationId_;
         if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
           to_bitField0_ |= 0x00000002;
         }
         result.recognitionResultSet_ = recognitionResultSet_;
         // Wraps the list read-only and gives up ownership: the result shares this list object,
         // and clearing 0x04 makes the builder copy the list before its next edit, so the built
         // message never sees later changes.
         if (((bitField0_ & 0x00000004) == 0x00000004)) {
           attributes_ = java.util.Collections.unmodifiableList(attributes_);
           bitField0_ = (bitField0_ & ~0x00000004);
         }
         result.attributes_ = attributes_;
         if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
           to_bitField0_ |= 0x00000004;
         }
         result.masfCookie_ = masfCookie_;
         if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
           to_bitField0_ |= 0x00000008;
         }
         result.utteranceId_ = utteranceId_;
         if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
           to_bitField0_ |= 0x00000010;
         }
         result.latLong_ = latLong_;
         if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
           to_bitField0_ |= 0x00000020;
         }
         result.safeSearchFilter_ = safeSearchFilter_;
         if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
           to_bitField0_ |= 0x00000040;
         }
         result.clientId_ = clientId_;
         // Same hand-over as for attributes, using the 0x100 ownership bit.
         if (((bitField0_ & 0x00000100) == 0x00000100)) {
           httpHeader_ = java.util.Collections.unmodifiableList(httpHeader_);
           bitField0_ = (bitField0_ & ~0x00000100);
         }
         result.httpHeader_ = httpHeader_;
         result.bitField0_ = to_bitField0_;
         return result;
       }

       /**
        * Copies every set field of other over this builder: strings and the enum overwrite,
        * recognitionResultSet is merged field by field, and list entries are appended. Merging the
        * shared default instance returns at once, because it has nothing set.
        */
       public Builder mergeFrom(GoogleSearchRequest.GoogleSearchRequestProto other) {
         if (other == GoogleSearchRequest.GoogleSearchRequestProto.getDefaultInstance()) return this;
         if (other.hasApplicationId()) {
           bitField0_ |= 0x00000001;
           // Copies the stored object as it is, String or ByteString, so no decoding happens
           // during a merge.
           applicationId_ = other.applicationId_;
         }
         if (other.hasRecognitionResultSet()) {
           // Goes through mergeRecognitionResultSet, so a nested message already present is
           // combined with other's rather than replaced.
           mergeRecognitionResultSet(other.getRecognitionResultSet());
         }
         // An empty list in other contributes nothing. If this builder's list is empty it adopts
         // other's read-only list without copying and clears 0x04, so a later add copies first;
         // otherwise it takes ownership and appends. Example: this holds [a] and other holds [b,
         // c], which gives [a, b, c].
         if (!other.attributes_.isEmpty()) {
           if (attributes_.isEmpty()) {
             attributes_ = other.attributes_;
             bitField0_ = (bitField0_ & ~0x00000004);
           } else {
             ensureAttributesIsMutable();
             attributes_.addAll(other.attributes_);
           }
         }
         if (other.hasMasfCookie()) {
           bitField0_ |= 0x00000008;
           masfCookie_ = other.masfCookie_;
         }
         if (other.hasUtteranceId()) {
           bitField0_ |= 0x00000010;
           utteranceId_ = other.utteranceId_;
         }
         if (other.hasLatLong()) {
           bitField0_ |= 0x00000020;
           latLong_ = other.latLong_;
         }
         if (other.hasSafeSearchFilter()) {
           // Goes through the setter, which sets builder bit 0x40 and rejects null.
           setSafeSearchFilter(other.getSafeSearchFilter());
         }
         if (other.hasClientId()) {
           bitField0_ |= 0x00000080;
           clientId_ = other.clientId_;
         }
         if (!other.httpHeader_.isEmpty()) {
           if (httpHeader_.isEmpty()) {
             httpHeader_ = other.httpHeader_;
             bitField0_ = (bitField0_ & ~0x00000100);
           } else {
             ensureHttpHeaderIsMutable();
             httpHeader_.addAll(other.httpHeader_);
           }
         }
         return this;
       }

       /**
        * Same rules as the message's isInitialized but recomputed on every call, since a builder's
        * fields keep changing.
        */
       public final boolean isInitialized() {
         if (!hasApplicationId()) {
           return false;
         }
         if (!hasRecognitionResultSet()) {
           return false;
         }
         if (!getRecognitionResultSet().isInitialized()) {
           return false;
         }
         for (int i = 0; i < getAttributesCount(); i++) {
           if (!getAttributes(i).isInitialized()) {
             return false;
           }
         }
         for (int i = 0; i < getHttpHeaderCount(); i++) {
           if (!getHttpHeader(i).isInitialized()) {
             return false;
           }
         }
         return true;
       }

       public Builder mergeFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
         GoogleSearchRequest.GoogleSearchRequestProto parsedMessage = null;
         try {
           parsedMessage = GoogleSearchRequest.GoogleSearchRequestProto.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
           // On a parse failure the partial message is taken from the exception; the finally block
           // merges it before the exception propagates, so fields read up to the error still land
           // in this builder.
           parsedMessage = (GoogleSearchRequest.GoogleSearchRequestProto) e.getUnfinishedMessage();
           throw e;
         } finally {
           if (parsedMessage != null) {
             mergeFrom(parsedMessage);
           }
         }
         return this;
       }
       /**
        * Builder presence and list-ownership bits, in the layout described on the class.
        */
       private int bitField0_;

       /**
        * Starts as an empty string, so an unset field reads as "" rather than null.
        */
       private Object applicationId_ = "";
       
       public boolean hasApplicationId() {
         return ((bitField0_ & 0x00000001) == 0x00000001);
       }
       
       /**
        * Unlike the message getter, this caches the decoded String whether or not the bytes were
        * valid UTF-8, and a later getApplicationIdBytes encodes that String afresh.
        */
       public String getApplicationId() {
         Object ref = applicationId_;
         if (!(ref instanceof String)) {
           String s = ((ByteString) ref).toStringUtf8();
           applicationId_ = s;
           return s;
         } else {
           return (String) ref;
         }
       }
       
       public ByteString
           getApplicationIdBytes() {
         Object ref = applicationId_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           applicationId_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }
       
       /**
        * A null value throws NullPointerException before any state changes; otherwise it stores
        * the String and sets bit 0x01.
        */
       public Builder setApplicationId(
           String value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000001;
         applicationId_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x01 and takes the default instance's value, which initFields set to an empty
        * string.
        */
       public Builder clearApplicationId() {
         bitField0_ = (bitField0_ & ~0x00000001);
         applicationId_ = getDefaultInstance().getApplicationId();
         
         return this;
       }
       
       /**
        * Stores the bytes without checking that they are valid UTF-8; getApplicationId decodes
        * them later.
        */
       public Builder setApplicationIdBytes(
           ByteString value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000001;
         applicationId_ = value;
         
         return this;
       }

       /**
        * Starts at the nested type's default instance, so the getter never returns null.
        */
       private RecognitionResultSet.RecognitionResultSetProto recognitionResultSet_ = RecognitionResultSet.RecognitionResultSetProto.getDefaultInstance();
       
       public boolean hasRecognitionResultSet() {
         return ((bitField0_ & 0x00000002) == 0x00000002);
       }
       
       public RecognitionResultSet.RecognitionResultSetProto getRecognitionResultSet() {
         return recognitionResultSet_;
       }
       
       /**
        * Replaces any earlier value outright; compare mergeRecognitionResultSet, which combines
        * the two.
        */
       public Builder setRecognitionResultSet(RecognitionResultSet.RecognitionResultSetProto value) {
         if (value == null) {
     throw new NullPointerException();
   }
   recognitionResultSet_ = value;
         
         bitField0_ |= 0x00000002;
         return this;
       }
       
       /**
        * build() runs before either the field or the bit is assigned, so if that call throws, this
        * builder is left as it was.
        */
       public Builder setRecognitionResultSet(
           RecognitionResultSet.RecognitionResultSetProto.Builder builderForValue) {
         recognitionResultSet_ = builderForValue.build();
         
         bitField0_ |= 0x00000002;
         return this;
       }
       
       /**
        * If the field is set and not the default instance, value's set fields are merged over the
        * current message through a fresh builder; otherwise value simply becomes the field. Bit
        * 0x02 ends up set in both cases.
        */
       public Builder mergeRecognitionResultSet(RecognitionResultSet.RecognitionResultSetProto value) {
         if (((bitField0_ & 0x00000002) == 0x00000002) &&
             recognitionResultSet_ != RecognitionResultSet.RecognitionResultSetProto.getDefaultInstance()) {
           recognitionResultSet_ =
             RecognitionResultSet.RecognitionResultSetProto.newBuilder(recognitionResultSet_).mergeFrom(value).buildPartial();
         } else {
           recognitionResultSet_ = value;
         }
         
         bitField0_ |= 0x00000002;
         return this;
       }
       
       /**
        * Puts back the default instance and clears bit 0x02.
        */
       public Builder clearRecognitionResultSet() {
         recognitionResultSet_ = RecognitionResultSet.RecognitionResultSetProto.getDefaultInstance();
         
         bitField0_ = (bitField0_ & ~0x00000002);
         return this;
       }

       /**
        * Starts as the shared immutable empty list; bit 0x04 records whether this builder owns a
        * private mutable copy.
        */
       private List<RequestAttributeProto> attributes_ = java.util.Collections.emptyList();
       /**
        * Copy-on-write guard that every list mutator calls first: the first edit after
        * construction, a clear, a merge adoption or buildPartial copies the current entries into a
        * new ArrayList and sets 0x04, and later edits reuse that copy.
        */
       private void ensureAttributesIsMutable() {
         if (!((bitField0_ & 0x00000004) == 0x00000004)) {
           attributes_ = new ArrayList<RequestAttributeProto>(attributes_);
           bitField0_ |= 0x00000004;
          }
       }
       
       /**
        * Returns a read-only view of the list held at the time of the call; after a later
        * copy-on-write, an earlier view still points at the old list.
        */
       public List<RequestAttributeProto> getAttributesList() {
         return java.util.Collections.unmodifiableList(attributes_);
       }
       
       public int getAttributesCount() {
         return attributes_.size();
       }
       
       public RequestAttributeProto getAttributes(int index) {
         return attributes_.get(index);
       }
       
       /**
        * Replaces the element at index; a null value throws NullPointerException, and an index
        * outside the list throws IndexOutOfBoundsException from List.set.
        */
       public Builder setAttributes(
           int index, RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureAttributesIsMutable();
         attributes_.set(index, value);
         
         
         return this;
       }
       /**
        * Calls RequestAttributeProto.Builder.build, which throws if name or value is unset; the
        * list may already be copied by then but its contents are unchanged.
        */
       public Builder setAttributes(
           int index, RequestAttributeProto.Builder builderForValue) {
         ensureAttributesIsMutable();
         attributes_.set(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Appends to the end; null is rejected before the list is copied or changed.
        */
       public Builder addAttributes(RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureAttributesIsMutable();
         attributes_.add(value);
         
         
         return this;
       }
       /**
        * Inserts at index and shifts later entries right; valid indexes run from 0 to the current
        * size.
        */
       public Builder addAttributes(
           int index, RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureAttributesIsMutable();
         attributes_.add(index, value);
         
         
         return this;
       }
       /**
        * Builds the element first through the checked build, so an incomplete pair never enters
        * the list.
        */
       public Builder addAttributes(
           RequestAttributeProto.Builder builderForValue) {
         ensureAttributesIsMutable();
         attributes_.add(builderForValue.build());
         
         
         return this;
       }
       public Builder addAttributes(
           int index, RequestAttributeProto.Builder builderForValue) {
         ensureAttributesIsMutable();
         attributes_.add(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Takes ownership of the list, then appends the elements of values in iteration order
        * through the runtime's addAll helper.
        */
       public Builder addAllAttributes(
           Iterable<? extends RequestAttributeProto> values) {
         ensureAttributesIsMutable();
         GeneratedMessageLite.Builder.addAll(
             values, attributes_);
         
         
         return this;
       }
       /**
        * Returns to the shared empty list and drops ownership, so the next add allocates a fresh
        * list.
        */
       public Builder clearAttributes() {
         attributes_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000004);
         
         
         return this;
       }
       /**
        * Copies first if the list is shared, then removes the entry at index, shifting later
        * entries left.
        */
       public Builder removeAttributes(int index) {
         ensureAttributesIsMutable();
         attributes_.remove(index);
         
         
         return this;
       }

       // optional string masf_cookie = 4;
       private Object masfCookie_ = "";
       
       /**
        * Builder bit 0x08 here; buildPartial maps it to message bit 0x04.
        */
       public boolean hasMasfCookie() {
         return ((bitField0_ & 0x00000008) == 0x00000008);
       }
       
       /**
        * Decodes and caches like getApplicationId in this builder, regardless of UTF-8 validity.
        */
       public String getMasfCookie() {
         Object ref = masfCookie_;
         if (!(ref instanceof String)) {
           String s = ((ByteString) ref).toStringUtf8();
           masfCookie_ = s;
           return s;
         } else {
           return (String) ref;
         }
       }
       
       public ByteString
           getMasfCookieBytes() {
         Object ref = masfCookie_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           masfCookie_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }
       
       /**
        * Rejects null, then stores the String and sets builder bit 0x08.
        */
       public Builder setMasfCookie(
           String value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000008;
         masfCookie_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x08 and restores the default instance's empty string.
        */
       public Builder clearMasfCookie() {
         bitField0_ = (bitField0_ & ~0x00000008);
         masfCookie_ = getDefaultInstance().getMasfCookie();
         
         return this;
       }
       
       /**
        * Stores the bytes without a UTF-8 check and sets bit 0x08.
        */
       public Builder setMasfCookieBytes(
           ByteString value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000008;
         masfCookie_ = value;
         
         return this;
       }

       // optional string utterance_id = 5;
       private Object utteranceId_ = "";
       
       /**
        * Builder bit 0x10, mapped to message bit 0x08 in buildPartial.
        */
       public boolean hasUtteranceId() {
         return ((bitField0_ & 0x00000010) == 0x00000010);
       }
       
       public String getUtteranceId() {
         Object ref = utteranceId_;
         if (!(ref instanceof String)) {
           String s = ((ByteString) ref).toStringUtf8();
           utteranceId_ = s;
           return s;
         } else {
           return (String) ref;
         }
       }
       
       public ByteString
           getUtteranceIdBytes() {
         Object ref = utteranceId_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           utteranceId_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }
       
       /**
        * Rejects null, then stores the String and sets builder bit 0x10.
        */
       public Builder setUtteranceId(
           String value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000010;
         utteranceId_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x10 and restores the default instance's empty string.
        */
       public Builder clearUtteranceId() {
         bitField0_ = (bitField0_ & ~0x00000010);
         utteranceId_ = getDefaultInstance().getUtteranceId();
         
         return this;
       }
       
       /**
        * Stores the bytes without a UTF-8 check and sets bit 0x10.
        */
       public Builder setUtteranceIdBytes(
           ByteString value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000010;
         utteranceId_ = value;
         
         return this;
       }

       // optional string lat_long = 6;
       private Object latLong_ = "";
       
       /**
        * Builder bit 0x20, mapped to message bit 0x10 in buildPartial.
        */
       public boolean hasLatLong() {
         return ((bitField0_ & 0x00000020) == 0x00000020);
       }
       
       public String getLatLong() {
         Object ref = latLong_;
         if (!(ref instanceof String)) {
           String s = ((ByteString) ref).toStringUtf8();
           latLong_ = s;
           return s;
         } else {
           return (String) ref;
         }
       }
       
       public ByteString
           getLatLongBytes() {
         Object ref = latLong_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           latLong_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }
       
       /**
        * Rejects null, then stores the String and sets builder bit 0x20.
        */
       public Builder setLatLong(
           String value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000020;
         latLong_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x20 and restores the default instance's empty string.
        */
       public Builder clearLatLong() {
         bitField0_ = (bitField0_ & ~0x00000020);
         latLong_ = getDefaultInstance().getLatLong();
         
         return this;
       }
       
       /**
        * Stores the bytes without a UTF-8 check and sets bit 0x20.
        */
       public Builder setLatLongBytes(
           ByteString value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000020;
         latLong_ = value;
         
         return this;
       }

       /**
        * Starts at NONE_FILTER, matching the message default, so reading an unset filter gives the
        * same constant in builder and message.
        */
       private GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter safeSearchFilter_ = GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter.NONE_FILTER;
       
       /**
        * Builder bit 0x40, mapped to message bit 0x20 in buildPartial.
        */
       public boolean hasSafeSearchFilter() {
         return ((bitField0_ & 0x00000040) == 0x00000040);
       }
       
       public GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter getSafeSearchFilter() {
         return safeSearchFilter_;
       }
       
       /**
        * Null is rejected, so the builder never holds a null filter and writeTo can call getNumber
        * without a check.
        */
       public Builder setSafeSearchFilter(GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000040;
         safeSearchFilter_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x40 and restores NONE_FILTER, so a cleared filter is left out of the
        * encoding.
        */
       public Builder clearSafeSearchFilter() {
         bitField0_ = (bitField0_ & ~0x00000040);
         safeSearchFilter_ = GoogleSearchRequest.GoogleSearchRequestProto.SafeSearchFilter.NONE_FILTER;
         
         return this;
       }

       // optional string client_id = 8;
       private Object clientId_ = "";
       
       /**
        * Builder bit 0x80, mapped to message bit 0x40 in buildPartial.
        */
       public boolean hasClientId() {
         return ((bitField0_ & 0x00000080) == 0x00000080);
       }
       
       public String getClientId() {
         Object ref = clientId_;
         if (!(ref instanceof String)) {
           String s = ((ByteString) ref).toStringUtf8();
           clientId_ = s;
           return s;
         } else {
           return (String) ref;
         }
       }
       
       public ByteString
           getClientIdBytes() {
         Object ref = clientId_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           clientId_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }
       
       /**
        * Rejects null, then stores the String and sets builder bit 0x80.
        */
       public Builder setClientId(
           String value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000080;
         clientId_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x80 and restores the default instance's empty string.
        */
       public Builder clearClientId() {
         bitField0_ = (bitField0_ & ~0x00000080);
         clientId_ = getDefaultInstance().getClientId();
         
         return this;
       }
       
       /**
        * Stores the bytes without a UTF-8 check and sets bit 0x80.
        */
       public Builder setClientIdBytes(
           ByteString value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000080;
         clientId_ = value;
         
         return this;
       }

       /**
        * Header list, with ownership tracked by bit 0x100 in the same copy-on-write manner as
        * attributes.
        */
       private List<RequestAttributeProto> httpHeader_ = java.util.Collections.emptyList();
       /**
        * Copy-on-write guard for the header list; it copies the current entries into a new
        * ArrayList and sets 0x100 only when the builder does not yet own one.
        */
       private void ensureHttpHeaderIsMutable() {
         if (!((bitField0_ & 0x00000100) == 0x00000100)) {
           httpHeader_ = new ArrayList<RequestAttributeProto>(httpHeader_);
           bitField0_ |= 0x00000100;
          }
       }
       
       /**
        * Read-only view of the header list held at the time of the call.
        */
       public List<RequestAttributeProto> getHttpHeaderList() {
         return java.util.Collections.unmodifiableList(httpHeader_);
       }
       
       public int getHttpHeaderCount() {
         return httpHeader_.size();
       }
       
       public RequestAttributeProto getHttpHeader(int index) {
         return httpHeader_.get(index);
       }
       
       /**
        * Replaces the header at index; null throws before any copy is made.
        */
       public Builder setHttpHeader(
           int index, RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureHttpHeaderIsMutable();
         httpHeader_.set(index, value);
         
         
         return this;
       }
       /**
        * The checked build on the element's builder throws if name or value is unset.
        */
       public Builder setHttpHeader(
           int index, RequestAttributeProto.Builder builderForValue) {
         ensureHttpHeaderIsMutable();
         httpHeader_.set(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Appends a header; null is rejected first.
        */
       public Builder addHttpHeader(RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureHttpHeaderIsMutable();
         httpHeader_.add(value);
         
         
         return this;
       }
       /**
        * Inserts at index, shifting later headers right.
        */
       public Builder addHttpHeader(
           int index, RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureHttpHeaderIsMutable();
         httpHeader_.add(index, value);
         
         
         return this;
       }
       /**
        * Builds the element through the checked build before appending.
        */
       public Builder addHttpHeader(
           RequestAttributeProto.Builder builderForValue) {
         ensureHttpHeaderIsMutable();
         httpHeader_.add(builderForValue.build());
         
         
         return this;
       }
       public Builder addHttpHeader(
           int index, RequestAttributeProto.Builder builderForValue) {
         ensureHttpHeaderIsMutable();
         httpHeader_.add(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Takes ownership, then appends every header from values in iteration order.
        */
       public Builder addAllHttpHeader(
           Iterable<? extends RequestAttributeProto> values) {
         ensureHttpHeaderIsMutable();
         GeneratedMessageLite.Builder.addAll(
             values, httpHeader_);
         
         
         return this;
       }
       /**
        * Returns to the shared empty list and drops ownership bit 0x100.
        */
       public Builder clearHttpHeader() {
         httpHeader_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000100);
         
         
         return this;
       }
       /**
        * Copies first if shared, then removes the header at index.
        */
       public Builder removeHttpHeader(int index) {
         ensureHttpHeaderIsMutable();
         httpHeader_.remove(index);
         
         
         return this;
       }
     }

     static {
       // Builds the shared default instance once when the class loads: the no-init constructor,
       // then initFields. Its bits are all zero, so isInitialized reports false for it because
       // applicationId is required.
       defaultInstance = new GoogleSearchRequestProto(true);
       defaultInstance.initFields();
     }
   }

   /**
    * Read-only view shared by the response message and its Builder; both lists read as empty when
    * absent.
    */
   public interface GoogleSearchResponseProtoOrBuilder
         extends MessageLiteOrBuilder {
     
     
     List<GoogleSearchResponseProto.Result> 
         getResultList();
     
     GoogleSearchResponseProto.Result getResult(int index);
     
     int getResultCount();

     
     
     List<RequestAttributeProto> 
         getHttpHeaderList();
     
     RequestAttributeProto getHttpHeader(int index);
     
     int getHttpHeaderCount();
   }
   
   /**
    * Immutable response message holding a repeated Result group as field 1 and headers as field 5.
    * It has no required fields of its own, so it is initialized exactly when every Result has a
    * query and every header has a name and a value.
    */
   public static final class GoogleSearchResponseProto extends
       GeneratedMessageLite implements
       GoogleSearchResponseProtoOrBuilder {
     
     private GoogleSearchResponseProto(GeneratedMessageLite.Builder builder) {
       super(builder);
     }
     private GoogleSearchResponseProto(boolean noInit) {}

     private static final GoogleSearchResponseProto defaultInstance;
     public static GoogleSearchResponseProto getDefaultInstance() {
       return defaultInstance;
     }

     public GoogleSearchResponseProto getDefaultInstanceForType() {
       return defaultInstance;
     }

     /**
      * Read-only view shared by Result and its Builder.
      */
     public interface ResultOrBuilder
         extends MessageLiteOrBuilder {

       boolean hasQuery();

       String getQuery();

       ByteString
           getQueryBytes();

       boolean hasPageHtml();

       String getPageHtml();

       ByteString
           getPageHtmlBytes();

       boolean hasUrl();

       String getUrl();

       ByteString
           getUrlBytes();
     }

     /**
      * One entry of the response, encoded as a group rather than as a length-prefixed message.
      * query is required; pageHtml and url are optional.
      */
     public static final class Result extends
         GeneratedMessageLite implements
         ResultOrBuilder {
       
       private Result(GeneratedMessageLite.Builder builder) {
         super(builder);
       }
       private Result(boolean noInit) {}

       private static final Result defaultInstance;
       public static Result getDefaultInstance() {
         return defaultInstance;
       }

       public Result getDefaultInstanceForType() {
         return defaultInstance;
       }

       public static Parser<Result> PARSER =
           new AbstractParser<Result>() {
         public Result parsePartialFrom(
             CodedInputStream input,
             ExtensionRegistryLite extensionRegistry)
             throws InvalidProtocolBufferException {
           return new Result(input, extensionRegistry);
         }
       };

       @Override
       public Parser<Result> getParserForType() { return PARSER; }

       /**
        * Presence bits: 0x01 query, 0x02 pageHtml, 0x04 url. Field numbers start at 2 because
        * number 1 belongs to the group itself in the enclosing message.
        */
       private int bitField0_;
       public static final int QUERY_FIELD_NUMBER = 2;
       private Object query_;
       
       public boolean hasQuery() {
         return ((bitField0_ & 0x00000001) == 0x00000001);
       }
       
       /**
        * Lazy UTF-8 decode; the String replaces the stored bytes only when they are valid UTF-8,
        * as in the request message.
        */
       public String getQuery() {
         Object ref = query_;
         if (ref instanceof String) {
           return (String) ref;
         } else {
           ByteString bs = (ByteString) ref;
           String s = bs.toStringUtf8();
           if (bs.isValidUtf8()) {
             query_ = s;
           }
           return s;
         }
       }
       
       /**
        * Encodes a String once and caches the bytes for the size and write passes.
        */
       public ByteString
           getQueryBytes() {
         Object ref = query_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           query_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }

       // optional string page_html = 3;
       public static final int PAGE_HTML_FIELD_NUMBER = 3;
       private Object pageHtml_;
       
       public boolean hasPageHtml() {
         return ((bitField0_ & 0x00000002) == 0x00000002);
       }
       
       /**
        * Same lazy decode as getQuery, for field 3 and bit 0x02.
        */
       public String getPageHtml() {
         Object ref = pageHtml_;
         if (ref instanceof String) {
           return (String) ref;
         } else {
           ByteString bs = (ByteString) ref;
           String s = bs.toStringUtf8();
           if (bs.isValidUtf8()) {
             pageHtml_ = s;
           }
           return s;
         }
       }
       
       /**
        * Same cached encode as getQueryBytes, for field 3.
        */
       public ByteString
           getPageHtmlBytes() {
         Object ref = pageHtml_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           pageHtml_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }

       // optional string url = 4;
       public static final int URL_FIELD_NUMBER = 4;
       private Object url_;
       
       public boolean hasUrl() {
         return ((bitField0_ & 0x00000004) == 0x00000004);
       }
       
       /**
        * Same lazy decode as getQuery, for field 4 and bit 0x04.
        */
       public String getUrl() {
         Object ref = url_;
         if (ref instanceof String) {
           return (String) ref;
         } else {
           ByteString bs = (ByteString) ref;
           String s = bs.toStringUtf8();
           if (bs.isValidUtf8()) {
             url_ = s;
           }
           return s;
         }
       }
       
       /**
        * Same cached encode as getQueryBytes, for field 4.
        */
       public ByteString
           getUrlBytes() {
         Object ref = url_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           url_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }

       /**
        * All three strings start empty, so unset fields read as empty strings rather than null.
        */
       private void initFields() {
         query_ = "";
         pageHtml_ = "";
         url_ = "";
       }
       private byte memoizedIsInitialized = -1;
       /**
        * Cached like the request message's check; only the query bit matters. Example: a Result
        * with only url set returns false and caches 0.
        */
       public final boolean isInitialized() {
         byte isInitialized = memoizedIsInitialized;
         if (isInitialized != -1) return isInitialized == 1;

         if (!hasQuery()) {
           memoizedIsInitialized = 0;
           return false;
         }
         memoizedIsInitialized = 1;
         return true;
       }

       /**
        * Writes only fields whose bits are set, in field order 2, 3, 4; the group's start and end
        * tags are written by the enclosing message, not here.
        */
       public void writeTo(CodedOutputStream output)
                           throws IOException {
         getSerializedSize();
         if (((bitField0_ & 0x00000001) == 0x00000001)) {
           output.writeBytes(2, getQueryBytes());
         }
         if (((bitField0_ & 0x00000002) == 0x00000002)) {
           output.writeBytes(3, getPageHtmlBytes());
         }
         if (((bitField0_ & 0x00000004) == 0x00000004)) {
           output.writeBytes(4, getUrlBytes());
         }
       }

       private int memoizedSerializedSize = -1;
       /**
        * Sums tag, length prefix and payload for each set string; a Result holding nothing has
        * size 0.
        */
       public int getSerializedSize() {
         int size = memoizedSerializedSize;
         if (size != -1) return size;

         size = 0;
         if (((bitField0_ & 0x00000001) == 0x00000001)) {
           size += CodedOutputStream
             .computeBytesSize(2, getQueryBytes());
         }
         if (((bitField0_ & 0x00000002) == 0x00000002)) {
           size += CodedOutputStream
             .computeBytesSize(3, getPageHtmlBytes());
         }
         if (((bitField0_ & 0x00000004) == 0x00000004)) {
           size += CodedOutputStream
             .computeBytesSize(4, getUrlBytes());
         }
         memoizedSerializedSize = size;
         return size;
       }

       protected Object writeReplace()
           throws ObjectStreamException {
         return super.writeReplace();
       }

       /**
        * Stream constructor behind Result.PARSER. Tags 18, 26 and 34 are fields 2, 3 and 4 with
        * the length-delimited wire type. When Result is read as a group, the group's closing tag
        * reaches the default branch, where parseUnknownField returns false and ends the loop.
        */
       private Result(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
         initFields();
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
               case 18: {
                 bitField0_ |= 0x00000001;
                 // A repeated occurrence overwrites the earlier value; decoding is deferred to
                 // getQuery.
                 query_ = input.readBytes();
                 break;
               }
               case 26: {
                 bitField0_ |= 0x00000002;
                 pageHtml_ = input.readBytes();
                 break;
               }
               case 34: {
                 bitField0_ |= 0x00000004;
                 url_ = input.readBytes();
                 break;
               }
             }
           }
         } catch (InvalidProtocolBufferException e) {
           // Attaches the partial Result so a caller can recover what was read before the failure.
           throw e.setUnfinishedMessage(this);
         } catch (IOException e) {
           throw new InvalidProtocolBufferException(
               e.getMessage()).setUnfinishedMessage(this);
         } finally {
           // No lists to freeze here; only the inherited extension step runs.
           makeExtensionsImmutable();
         }
       }

       /**
        * These parse a Result as a standalone message, not as a group; the non-partial forms
        * reject input without a query.
        */
       public static Result parseFrom(
           ByteString data)
           throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
       }
       public static Result parseFrom(
           ByteString data,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
       }
       public static Result parseFrom(byte[] data)
           throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data);
       }
       public static Result parseFrom(
           byte[] data,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
         return PARSER.parseFrom(data, extensionRegistry);
       }
       public static Result parseFrom(InputStream input)
           throws IOException {
         return PARSER.parseFrom(input);
       }
       public static Result parseFrom(
           InputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
         return PARSER.parseFrom(input, extensionRegistry);
       }
       public static Result parseDelimitedFrom(InputStream input)
           throws IOException {
         return PARSER.parseDelimitedFrom(input);
       }
       public static Result parseDelimitedFrom(
           InputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
         return PARSER.parseDelimitedFrom(input, extensionRegistry);
       }
       public static Result parseFrom(
           CodedInputStream input)
           throws IOException {
         return PARSER.parseFrom(input);
       }
       public static Result parseFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
         return PARSER.parseFrom(input, extensionRegistry);
       }

       public static Builder newBuilder() { return Builder.create(); }
       public Builder newBuilderForType() { return newBuilder(); }
       /**
        * Starts empty and merges the prototype's set fields.
        */
       public static Builder newBuilder(GoogleSearchResponseProto.Result prototype) {
         return newBuilder().mergeFrom(prototype);
       }
       public Builder toBuilder() { return newBuilder(this); }

       
       /**
        * Mutable Result builder. With no lists, its presence bits match the message's one for one:
        * 0x01 query, 0x02 pageHtml, 0x04 url.
        */
       public static final class Builder extends
           GeneratedMessageLite.Builder<
             GoogleSearchResponseProto.Result, Builder>
           implements GoogleSearchResponseProto.ResultOrBuilder {
         
         // Construct using GoogleSearchResponseProto.Result.newBuilder()
         private Builder() {
           maybeForceBuilderInitialization();
         }

         
         private void maybeForceBuilderInitialization() {
         }
         private static Builder create() {
           return new Builder();
         }

         /**
          * Resets all three strings to empty and clears their bits.
          */
         public Builder clear() {
           super.clear();
           query_ = "";
           bitField0_ = (bitField0_ & ~0x00000001);
           pageHtml_ = "";
           bitField0_ = (bitField0_ & ~0x00000002);
           url_ = "";
           bitField0_ = (bitField0_ & ~0x00000004);
           return this;
         }

         /**
          * Copies through buildPartial, so an unset query does not make cloning throw.
          */
         public Builder clone() {
           return create().mergeFrom(buildPartial());
         }

         public GoogleSearchResponseProto.Result getDefaultInstanceForType() {
           return GoogleSearchResponseProto.Result.getDefaultInstance();
         }

         /**
          * Throws from newUninitializedMessageException when query is unset; that is the only
          * required field.
          */
         public GoogleSearchResponseProto.Result build() {
           GoogleSearchResponseProto.Result result = buildPartial();
           if (!result.isInitialized()) {
             throw newUninitializedMessageException(result);
           }
           return result;
         }

         /**
          * Copies each value and its bit directly; the bit positions are the same in builder and
          * message.
          */
         public GoogleSearchResponseProto.Result buildPartial() {
           GoogleSearchResponseProto.Result result = new GoogleSearchResponseProto.Result(this);
           int from_bitField0_ = bitField0_;
           int to_bitField0_ = 0;
           if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
             to_bitField0_ |= 0x00000001;
           }
           result.query_ = query_;
           if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
             to_bitField0_ |= 0x00000002;
           }
           result.pageHtml_ = pageHtml_;
           if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
             to_bitField0_ |= 0x00000004;
           }
           result.url_ = url_;
           result.bitField0_ = to_bitField0_;
           return result;
         }

         /**
          * Set fields of other overwrite this builder's; unset ones leave it untouched. Merging
          * the default instance returns at once.
          */
         public Builder mergeFrom(GoogleSearchResponseProto.Result other) {
           if (other == GoogleSearchResponseProto.Result.getDefaultInstance()) return this;
           if (other.hasQuery()) {
             bitField0_ |= 0x00000001;
             query_ = other.query_;
           }
           if (other.hasPageHtml()) {
             bitField0_ |= 0x00000002;
             pageHtml_ = other.pageHtml_;
           }
           if (other.hasUrl()) {
             bitField0_ |= 0x00000004;
             url_ = other.url_;
           }
           return this;
         }

         /**
          * Recomputed on each call; true only while the query bit is set.
          */
         public final boolean isInitialized() {
           if (!hasQuery()) {
             return false;
           }
           return true;
         }

         /**
          * Parses one whole Result and merges it in; on failure the partial Result is merged
          * before the exception propagates.
          */
         public Builder mergeFrom(
             CodedInputStream input,
             ExtensionRegistryLite extensionRegistry)
             throws IOException {
           GoogleSearchResponseProto.Result parsedMessage = null;
           try {
             parsedMessage = GoogleSearchResponseProto.Result.PARSER.parsePartialFrom(input, extensionRegistry);
           } catch (InvalidProtocolBufferException e) {
             parsedMessage = (GoogleSearchResponseProto.Result) e.getUnfinishedMessage();
             throw e;
           } finally {
             if (parsedMessage != null) {
               mergeFrom(parsedMessage);
             }
           }
           return this;
         }
         private int bitField0_;

         private Object query_ = "";
         
         public boolean hasQuery() {
           return ((bitField0_ & 0x00000001) == 0x00000001);
         }
         
         /**
          * Caches the decoded String regardless of UTF-8 validity, unlike the message getter.
          */
         public String getQuery() {
           Object ref = query_;
           if (!(ref instanceof String)) {
             String s = ((ByteString) ref).toStringUtf8();
             query_ = s;
             return s;
           } else {
             return (String) ref;
           }
         }
         
         public ByteString
             getQueryBytes() {
           Object ref = query_;
           if (ref instanceof String) {
             ByteString b = 
                 ByteString.copyFromUtf8((String) ref);
             query_ = b;
             return b;
           } else {
             return (ByteString) ref;
           }
         }
         
         /**
          * Rejects null, then stores the String and sets bit 0x01, which is what build requires.
          */
         public Builder setQuery(
             String value) {
           if (value == null) {
       throw new NullPointerException();
     }
     bitField0_ |= 0x00000001;
           query_ = value;
           
           return this;
         }
         
         /**
          * Clears bit 0x01, after which build throws until a query is set again.
          */
         public Builder clearQuery() {
           bitField0_ = (bitField0_ & ~0x00000001);
           query_ = getDefaultInstance().getQuery();
           
           return this;
         }
         
         /**
          * Stores the bytes without a UTF-8 check and sets bit 0x01.
          */
         public Builder setQueryBytes(
             ByteString value) {
           if (value == null) {
       throw new NullPointerException();
     }
     bitField0_ |= 0x00000001;
           query_ = value;
           
           return this;
         }

         // optional string page_html = 3;
         private Object pageHtml_ = "";
         
         public boolean hasPageHtml() {
           return ((bitField0_ & 0x00000002) == 0x00000002);
         }
         
         public String getPageHtml() {
           Object ref = pageHtml_;
           if (!(ref instanceof String)) {
             String s = ((ByteString) ref).toStringUtf8();
             pageHtml_ = s;
             return s;
           } else {
             return (String) ref;
           }
         }
         
         public ByteString
             getPageHtmlBytes() {
           Object ref = pageHtml_;
           if (ref instanceof String) {
             ByteString b = 
                 ByteString.copyFromUtf8((String) ref);
             pageHtml_ = b;
             return b;
           } else {
             return (ByteString) ref;
           }
         }
         
         /**
          * Rejects null, then stores the String and sets bit 0x02.
          */
         public Builder setPageHtml(
             String value) {
           if (value == null) {
       throw new NullPointerException();
     }
     bitField0_ |= 0x00000002;
           pageHtml_ = value;
           
           return this;
         }
         
         /**
          * Clears bit 0x02 and restores the empty default.
          */
         public Builder clearPageHtml() {
           bitField0_ = (bitField0_ & ~0x00000002);
           pageHtml_ = getDefaultInstance().getPageHtml();
           
           return this;
         }
         
         /**
          * Stores the bytes without a UTF-8 check and sets bit 0x02.
          */
         public Builder setPageHtmlBytes(
             ByteString value) {
           if (value == null) {
       throw new NullPointerException();
     }
     bitField0_ |= 0x00000002;
           pageHtml_ = value;
           
           return this;
         }

         // optional string url = 4;
         private Object url_ = "";
         
         public boolean hasUrl() {
           return ((bitField0_ & 0x00000004) == 0x00000004);
         }
         
         public String getUrl() {
           Object ref = url_;
           if (!(ref instanceof String)) {
             String s = ((ByteString) ref).toStringUtf8();
             url_ = s;
             return s;
           } else {
             return (String) ref;
           }
         }
         
         public ByteString
             getUrlBytes() {
           Object ref = url_;
           if (ref instanceof String) {
             ByteString b = 
                 ByteString.copyFromUtf8((String) ref);
             url_ = b;
             return b;
           } else {
             return (ByteString) ref;
           }
         }
         
         /**
          * Rejects null, then stores the String and sets bit 0x04.
          */
         public Builder setUrl(
             String value) {
           if (value == null) {
       throw new NullPointerException();
     }
     bitField0_ |= 0x00000004;
           url_ = value;
           
           return this;
         }
         
         /**
          * Clears bit 0x04 and restores the empty default.
          */
         public Builder clearUrl() {
           bitField0_ = (bitField0_ & ~0x00000004);
           url_ = getDefaultInstance().getUrl();
           
           return this;
         }
         
         /**
          * Stores the bytes without a UTF-8 check and sets bit 0x04.
          */
         public Builder setUrlBytes(
             ByteString value) {
           if (value == null) {
       throw new NullPointerException();
     }
     bitField0_ |= 0x00000004;
           url_ = value;
           
           return this;
         }
       }

       static {
         // Creates the shared default Result when the class loads; with no query it is not
         // initialized, and mergeFrom skips it by identity.
         defaultInstance = new Result(true);
         defaultInstance.initFields();
       }
     }

     /**
      * Back end for the response's static parse overloads, building through the private stream
      * constructor without checking nested required fields.
      */
     public static Parser<GoogleSearchResponseProto> PARSER =
         new AbstractParser<GoogleSearchResponseProto>() {
       public GoogleSearchResponseProto parsePartialFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
         return new GoogleSearchResponseProto(input, extensionRegistry);
       }
     };

     @Override
     public Parser<GoogleSearchResponseProto> getParserForType() { return PARSER; }

     // repeated group Result = 1 { ... };
     public static final int RESULT_FIELD_NUMBER = 1;
     /**
      * Either the shared empty list or an unmodifiable wrapper after parsing; each element was
      * read as a group.
      */
     private List<Result> result_;
     
     public List<Result> getResultList() {
       return result_;
     }
     
     public List<? extends ResultOrBuilder> 
         getResultOrBuilderList() {
       return result_;
     }
     
     /**
      * Number of Result groups read or built; zero when the field is absent.
      */
     public int getResultCount() {
       return result_.size();
     }
     
     public Result getResult(int index) {
       return result_.get(index);
     }
     
     public ResultOrBuilder getResultOrBuilder(
         int index) {
       return result_.get(index);
     }

     /**
      * Field 5 here, unlike field 9 in the request, though it holds the same pair type.
      */
     public static final int HTTP_HEADER_FIELD_NUMBER = 5;
     private List<RequestAttributeProto> httpHeader_;
     
     public List<RequestAttributeProto> getHttpHeaderList() {
       return httpHeader_;
     }
     
     public List<? extends RequestAttributeProtoOrBuilder> 
         getHttpHeaderOrBuilderList() {
       return httpHeader_;
     }
     
     public int getHttpHeaderCount() {
       return httpHeader_.size();
     }
     
     public RequestAttributeProto getHttpHeader(int index) {
       return httpHeader_.get(index);
     }
     
     public RequestAttributeProtoOrBuilder getHttpHeaderOrBuilder(
         int index) {
       return httpHeader_.get(index);
     }

     /**
      * Both lists start as the shared immutable empty list.
      */
     private void initFields() {
       result_ = java.util.Collections.emptyList();
       httpHeader_ = java.util.Collections.emptyList();
     }
     private byte memoizedIsInitialized = -1;
     /**
      * Cached like the other messages; an empty response passes, and any Result lacking a query or
      * any incomplete header fails it.
      */
     public final boolean isInitialized() {
       byte isInitialized = memoizedIsInitialized;
       if (isInitialized != -1) return isInitialized == 1;

       for (int i = 0; i < getResultCount(); i++) {
         if (!getResult(i).isInitialized()) {
           memoizedIsInitialized = 0;
           return false;
         }
       }
       for (int i = 0; i < getHttpHeaderCount(); i++) {
         if (!getHttpHeader(i).isInitialized()) {
           memoizedIsInitialized = 0;
           return false;
         }
       }
       memoizedIsInitialized = 1;
       return true;
     }

     /**
      * Results come first as groups under field 1, then headers as length-prefixed messages under
      * field 5; entries within each list keep their order.
      */
     public void writeTo(CodedOutputStream output)
                         throws IOException {
       getSerializedSize();
       for (int i = 0; i < result_.size(); i++) {
         // writeGroup frames each Result with start tag 11 (field 1, wire type 3) and end tag 12
         // (field 1, wire type 4) instead of a length prefix.
         output.writeGroup(1, result_.get(i));
       }
       for (int i = 0; i < httpHeader_.size(); i++) {
         output.writeMessage(5, httpHeader_.get(i));
       }
     }

     private int memoizedSerializedSize = -1;
     /**
      * computeGroupSize counts both group tags plus the Result's body. Example: a Result holding
      * only query "a" has a 3-byte body, so it adds 1 + 3 + 1 = 5 bytes.
      */
     public int getSerializedSize() {
       int size = memoizedSerializedSize;
       if (size != -1) return size;

       size = 0;
       for (int i = 0; i < result_.size(); i++) {
         size += CodedOutputStream
           .computeGroupSize(1, result_.get(i));
       }
       for (int i = 0; i < httpHeader_.size(); i++) {
         size += CodedOutputStream
           .computeMessageSize(5, httpHeader_.get(i));
       }
       memoizedSerializedSize = size;
       return size;
     }

     protected Object writeReplace()
         throws ObjectStreamException {
       return super.writeReplace();
     }

     /**
      * Stream constructor behind PARSER. Tag 11 opens a Result group and tag 42 is a header; local
      * flags 0x01 and 0x02 mark which list was replaced with a fresh ArrayList during this parse.
      */
     private GoogleSearchResponseProto(
         CodedInputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       initFields();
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
             case 11: {
               if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                 result_ = new ArrayList<Result>();
                 mutable_bitField0_ |= 0x00000001;
               }
               // readGroup parses a Result up to the end tag that matches field 1 and appends it;
               // the first Result swaps the shared empty list for a private one.
               result_.add(input.readGroup(1, Result.PARSER, extensionRegistry));
               break;
             }
             case 42: {
               if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                 httpHeader_ = new ArrayList<RequestAttributeProto>();
                 mutable_bitField0_ |= 0x00000002;
               }
               // Tag 42 is field 5 length-delimited; the first header gets a private list, and
               // later headers are appended to it.
               httpHeader_.add(input.readMessage(RequestAttributeProto.PARSER, extensionRegistry));
               break;
             }
           }
         }
       } catch (InvalidProtocolBufferException e) {
         // Attaches the partly built response so the fields read before the failure can be
         // recovered.
         throw e.setUnfinishedMessage(this);
       } catch (IOException e) {
         throw new InvalidProtocolBufferException(
             e.getMessage()).setUnfinishedMessage(this);
       } finally {
         // Runs on success and failure alike, wrapping only the lists this parse allocated as
         // unmodifiable.
         if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
           result_ = java.util.Collections.unmodifiableList(result_);
         }
         if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
           httpHeader_ = java.util.Collections.unmodifiableList(httpHeader_);
         }
         makeExtensionsImmutable();
       }
     }

     /**
      * All overloads delegate to PARSER; the non-partial forms fail when any Result or header
      * lacks a required field.
      */
     public static GoogleSearchResponseProto parseFrom(
         ByteString data)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data);
     }
     public static GoogleSearchResponseProto parseFrom(
         ByteString data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data, extensionRegistry);
     }
     public static GoogleSearchResponseProto parseFrom(byte[] data)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data);
     }
     public static GoogleSearchResponseProto parseFrom(
         byte[] data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data, extensionRegistry);
     }
     public static GoogleSearchResponseProto parseFrom(InputStream input)
         throws IOException {
       return PARSER.parseFrom(input);
     }
     public static GoogleSearchResponseProto parseFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseFrom(input, extensionRegistry);
     }
     public static GoogleSearchResponseProto parseDelimitedFrom(InputStream input)
         throws IOException {
       return PARSER.parseDelimitedFrom(input);
     }
     public static GoogleSearchResponseProto parseDelimitedFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseDelimitedFrom(input, extensionRegistry);
     }
     public static GoogleSearchResponseProto parseFrom(
         CodedInputStream input)
         throws IOException {
       return PARSER.parseFrom(input);
     }
     public static GoogleSearchResponseProto parseFrom(
         CodedInputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseFrom(input, extensionRegistry);
     }

     public static Builder newBuilder() { return Builder.create(); }
     public Builder newBuilderForType() { return newBuilder(); }
     /**
      * Starts empty and appends the prototype's lists.
      */
     public static Builder newBuilder(GoogleSearchResponseProto prototype) {
       return newBuilder().mergeFrom(prototype);
     }
     public Builder toBuilder() { return newBuilder(this); }

     
     /**
      * Mutable response builder. It has no presence bits: 0x01 and 0x02 only record ownership of
      * mutable result and header lists.
      */
     public static final class Builder extends
         GeneratedMessageLite.Builder<
           GoogleSearchResponseProto, Builder>
         implements GoogleSearchResponseProtoOrBuilder {
       
       // Construct using GoogleSearchResponseProto.newBuilder()
       private Builder() {
         maybeForceBuilderInitialization();
       }

       
       private void maybeForceBuilderInitialization() {
       }
       private static Builder create() {
         return new Builder();
       }

       /**
        * Returns both lists to the shared empty list and drops ownership of each.
        */
       public Builder clear() {
         super.clear();
         result_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000001);
         httpHeader_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000002);
         return this;
       }

       /**
        * Copies through buildPartial, which freezes both lists, so original and clone copy before
        * their next edit.
        */
       public Builder clone() {
         return create().mergeFrom(buildPartial());
       }

       public GoogleSearchResponseProto getDefaultInstanceForType() {
         return GoogleSearchResponseProto.getDefaultInstance();
       }

       /**
        * Throws from newUninitializedMessageException if any Result lacks a query or any header
        * lacks a name or value.
        */
       public GoogleSearchResponseProto build() {
         GoogleSearchResponseProto result = buildPartial();
         if (!result.isInitialized()) {
           throw newUninitializedMessageException(result);
         }
         return result;
       }

       /**
        * Hands both lists to the new message: each owned list is wrapped read-only and ownership
        * is dropped, so later builder edits copy first and leave the built message unchanged.
        */
       public GoogleSearchResponseProto buildPartial() {
         GoogleSearchResponseProto result = new GoogleSearchResponseProto(this);
         int from_bitField0_ = bitField0_;
         if (((bitField0_ & 0x00000001) == 0x00000001)) {
           result_ = java.util.Collections.unmodifiableList(result_);
           bitField0_ = (bitField0_ & ~0x00000001);
         }
         result.result_ = result_;
         if (((bitField0_ & 0x00000002) == 0x00000002)) {
           httpHeader_ = java.util.Collections.unmodifiableList(httpHeader_);
           bitField0_ = (bitField0_ & ~0x00000002);
         }
         result.httpHeader_ = httpHeader_;
         return result;
       }

       /**
        * Appends other's results and headers. An empty list on this side adopts other's read-only
        * list without copying; otherwise entries are copied in after taking ownership.
        */
       public Builder mergeFrom(GoogleSearchResponseProto other) {
         if (other == GoogleSearchResponseProto.getDefaultInstance()) return this;
         if (!other.result_.isEmpty()) {
           if (result_.isEmpty()) {
             result_ = other.result_;
             bitField0_ = (bitField0_ & ~0x00000001);
           } else {
             ensureResultIsMutable();
             result_.addAll(other.result_);
           }
         }
         if (!other.httpHeader_.isEmpty()) {
           if (httpHeader_.isEmpty()) {
             httpHeader_ = other.httpHeader_;
             bitField0_ = (bitField0_ & ~0x00000002);
           } else {
             ensureHttpHeaderIsMutable();
             httpHeader_.addAll(other.httpHeader_);
           }
         }
         return this;
       }

       /**
        * Recomputed on each call, checking every Result and header in order.
        */
       public final boolean isInitialized() {
         for (int i = 0; i < getResultCount(); i++) {
           if (!getResult(i).isInitialized()) {
             return false;
           }
         }
         for (int i = 0; i < getHttpHeaderCount(); i++) {
           if (!getHttpHeader(i).isInitialized()) {
             return false;
           }
         }
         return true;
       }

       /**
        * Parses one whole response and merges it in, appending to the existing lists; on failure
        * the partial message is merged before the exception propagates.
        */
       public Builder mergeFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
         GoogleSearchResponseProto parsedMessage = null;
         try {
           parsedMessage = GoogleSearchResponseProto.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
           parsedMessage = (GoogleSearchResponseProto) e.getUnfinishedMessage();
           throw e;
         } finally {
           if (parsedMessage != null) {
             mergeFrom(parsedMessage);
           }
         }
         return this;
       }
       private int bitField0_;

       // repeated group Result = 1 { ... };
       private List<Result> result_ = java.util.Collections.emptyList();
       /**
        * Copy-on-write guard for results: copies the entries into a new ArrayList and sets 0x01
        * only when the builder does not yet own the list.
        */
       private void ensureResultIsMutable() {
         if (!((bitField0_ & 0x00000001) == 0x00000001)) {
           result_ = new ArrayList<Result>(result_);
           bitField0_ |= 0x00000001;
          }
       }
       
       /**
        * Read-only view of the list held at the time of the call.
        */
       public List<Result> getResultList() {
         return java.util.Collections.unmodifiableList(result_);
       }
       
       public int getResultCount() {
         return result_.size();
       }
       
       public Result getResult(int index) {
         return result_.get(index);
       }
       
       /**
        * Replaces the Result at index; null is rejected before any copy.
        */
       public Builder setResult(
           int index, Result value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureResultIsMutable();
         result_.set(index, value);
         
         
         return this;
       }
       /**
        * Calls Result.Builder.build, which throws when query is unset, so an incomplete Result
        * never enters the list.
        */
       public Builder setResult(
           int index, Result.Builder builderForValue) {
         ensureResultIsMutable();
         result_.set(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Appends a Result; null is rejected first.
        */
       public Builder addResult(Result value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureResultIsMutable();
         result_.add(value);
         
         
         return this;
       }
       /**
        * Inserts at index, shifting later results right.
        */
       public Builder addResult(
           int index, Result value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureResultIsMutable();
         result_.add(index, value);
         
         
         return this;
       }
       /**
        * Builds the element through the checked build before appending.
        */
       public Builder addResult(
           Result.Builder builderForValue) {
         ensureResultIsMutable();
         result_.add(builderForValue.build());
         
         
         return this;
       }
       /**
        * Builds the element, then inserts it at index.
        */
       public Builder addResult(
           int index, Result.Builder builderForValue) {
         ensureResultIsMutable();
         result_.add(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Takes ownership, then appends every Result from values in iteration order.
        */
       public Builder addAllResult(
           Iterable<? extends Result> values) {
         ensureResultIsMutable();
         GeneratedMessageLite.Builder.addAll(
             values, result_);
         
         
         return this;
       }
       /**
        * Returns to the shared empty list and drops ownership bit 0x01.
        */
       public Builder clearResult() {
         result_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000001);
         
         
         return this;
       }
       /**
        * Copies first if shared, then removes the Result at index.
        */
       public Builder removeResult(int index) {
         ensureResultIsMutable();
         result_.remove(index);
         
         
         return this;
       }

       /**
        * Header list, with ownership tracked by bit 0x02.
        */
       private List<RequestAttributeProto> httpHeader_ = java.util.Collections.emptyList();
       /**
        * Copy-on-write guard for headers, mirroring ensureResultIsMutable with bit 0x02.
        */
       private void ensureHttpHeaderIsMutable() {
         if (!((bitField0_ & 0x00000002) == 0x00000002)) {
           httpHeader_ = new ArrayList<RequestAttributeProto>(httpHeader_);
           bitField0_ |= 0x00000002;
          }
       }
       
       /**
        * Read-only view of the header list held at the time of the call.
        */
       public List<RequestAttributeProto> getHttpHeaderList() {
         return java.util.Collections.unmodifiableList(httpHeader_);
       }
       
       public int getHttpHeaderCount() {
         return httpHeader_.size();
       }
       
       public RequestAttributeProto getHttpHeader(int index) {
         return httpHeader_.get(index);
       }
       
       /**
        * Replaces the header at index; null is rejected before any copy.
        */
       public Builder setHttpHeader(
           int index, RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureHttpHeaderIsMutable();
         httpHeader_.set(index, value);
         
         
         return this;
       }
       /**
        * The element's checked build throws when name or value is unset.
        */
       public Builder setHttpHeader(
           int index, RequestAttributeProto.Builder builderForValue) {
         ensureHttpHeaderIsMutable();
         httpHeader_.set(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Appends a header; null is rejected first.
        */
       public Builder addHttpHeader(RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureHttpHeaderIsMutable();
         httpHeader_.add(value);
         
         
         return this;
       }
       /**
        * Inserts at index, shifting later headers right.
        */
       public Builder addHttpHeader(
           int index, RequestAttributeProto value) {
         if (value == null) {
           throw new NullPointerException();
         }
         ensureHttpHeaderIsMutable();
         httpHeader_.add(index, value);
         
         
         return this;
       }
       /**
        * Builds the element through the checked build before appending.
        */
       public Builder addHttpHeader(
           RequestAttributeProto.Builder builderForValue) {
         ensureHttpHeaderIsMutable();
         httpHeader_.add(builderForValue.build());
         
         
         return this;
       }
       /**
        * Builds the element, then inserts it at index.
        */
       public Builder addHttpHeader(
           int index, RequestAttributeProto.Builder builderForValue) {
         ensureHttpHeaderIsMutable();
         httpHeader_.add(index, builderForValue.build());
         
         
         return this;
       }
       /**
        * Takes ownership, then appends every header from values in iteration order.
        */
       public Builder addAllHttpHeader(
           Iterable<? extends RequestAttributeProto> values) {
         ensureHttpHeaderIsMutable();
         GeneratedMessageLite.Builder.addAll(
             values, httpHeader_);
         
         
         return this;
       }
       /**
        * Returns to the shared empty list and drops ownership bit 0x02.
        */
       public Builder clearHttpHeader() {
         httpHeader_ = java.util.Collections.emptyList();
         bitField0_ = (bitField0_ & ~0x00000002);
         
         
         return this;
       }
       /**
        * Copies first if shared, then removes the header at index.
        */
       public Builder removeHttpHeader(int index) {
         ensureHttpHeaderIsMutable();
         httpHeader_.remove(index);
         
         
         return this;
       }
     }

     static {
       // Creates the shared default response when the class loads; with both lists empty it passes
       // isInitialized, and mergeFrom skips it by identity.
       defaultInstance = new GoogleSearchResponseProto(true);
       defaultInstance.initFields();
     }
   }

   /**
    * Read-only view shared by the name/value pair and its Builder.
    */
   public interface RequestAttributeProtoOrBuilder
         extends MessageLiteOrBuilder {
     
     
     boolean hasName();
     
     String getName();
     
     ByteString
         getNameBytes();

     
     
     boolean hasValue();
     
     String getValue();
     
     ByteString
         getValueBytes();
   }
   
   /**
    * Name/value pair used for request attributes and for request and response headers. Both fields
    * are required, so isInitialized, and therefore build and the non-partial parsers, fail unless
    * both are set.
    */
   public static final class RequestAttributeProto extends
       GeneratedMessageLite implements
       RequestAttributeProtoOrBuilder {
     
     private RequestAttributeProto(GeneratedMessageLite.Builder builder) {
       super(builder);
     }
     private RequestAttributeProto(boolean noInit) {}

     private static final RequestAttributeProto defaultInstance;
     public static RequestAttributeProto getDefaultInstance() {
       return defaultInstance;
     }

     public RequestAttributeProto getDefaultInstanceForType() {
       return defaultInstance;
     }

     public static Parser<RequestAttributeProto> PARSER =
         new AbstractParser<RequestAttributeProto>() {
       public RequestAttributeProto parsePartialFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws InvalidProtocolBufferException {
         return new RequestAttributeProto(input, extensionRegistry);
       }
     };

     @Override
     public Parser<RequestAttributeProto> getParserForType() { return PARSER; }

     /**
      * Presence bits: 0x01 name, 0x02 value.
      */
     private int bitField0_;
     // required string name = 1;
     public static final int NAME_FIELD_NUMBER = 1;
     private Object name_;
     
     public boolean hasName() {
       return ((bitField0_ & 0x00000001) == 0x00000001);
     }
     
     /**
      * Lazy UTF-8 decode; the String replaces the stored bytes only when they are valid UTF-8.
      */
     public String getName() {
       Object ref = name_;
       if (ref instanceof String) {
         return (String) ref;
       } else {
         ByteString bs = (ByteString) ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
           name_ = s;
         }
         return s;
       }
     }
     
     /**
      * Encodes a String once and caches the bytes for the size and write passes.
      */
     public ByteString
         getNameBytes() {
       Object ref = name_;
       if (ref instanceof String) {
         ByteString b = 
             ByteString.copyFromUtf8((String) ref);
         name_ = b;
         return b;
       } else {
         return (ByteString) ref;
       }
     }

     // required string value = 2;
     public static final int VALUE_FIELD_NUMBER = 2;
     private Object value_;
     
     public boolean hasValue() {
       return ((bitField0_ & 0x00000002) == 0x00000002);
     }
     
     /**
      * Same lazy decode as getName, for field 2 and bit 0x02.
      */
     public String getValue() {
       Object ref = value_;
       if (ref instanceof String) {
         return (String) ref;
       } else {
         ByteString bs = (ByteString) ref;
         String s = bs.toStringUtf8();
         if (bs.isValidUtf8()) {
           value_ = s;
         }
         return s;
       }
     }
     
     /**
      * Same cached encode as getNameBytes, for field 2.
      */
     public ByteString
         getValueBytes() {
       Object ref = value_;
       if (ref instanceof String) {
         ByteString b = 
             ByteString.copyFromUtf8((String) ref);
         value_ = b;
         return b;
       } else {
         return (ByteString) ref;
       }
     }

     /**
      * Both strings start empty, so an unset field reads as "" rather than null.
      */
     private void initFields() {
       name_ = "";
       value_ = "";
     }
     private byte memoizedIsInitialized = -1;
     /**
      * Cached tri-state check requiring both bits. Example: name set and value missing fails at
      * the second test, caches 0 and returns false.
      */
     public final boolean isInitialized() {
       byte isInitialized = memoizedIsInitialized;
       if (isInitialized != -1) return isInitialized == 1;

       if (!hasName()) {
         memoizedIsInitialized = 0;
         return false;
       }
       if (!hasValue()) {
         memoizedIsInitialized = 0;
         return false;
       }
       memoizedIsInitialized = 1;
       return true;
     }

     /**
      * Writes name as field 1 and value as field 2, each only when its bit is set.
      */
     public void writeTo(CodedOutputStream output)
                         throws IOException {
       getSerializedSize();
       if (((bitField0_ & 0x00000001) == 0x00000001)) {
         output.writeBytes(1, getNameBytes());
       }
       if (((bitField0_ & 0x00000002) == 0x00000002)) {
         output.writeBytes(2, getValueBytes());
       }
     }

     private int memoizedSerializedSize = -1;
     /**
      * Sums tag, length prefix and payload for each set field. Example: name "Host" and value "x"
      * give 1 + 1 + 4 plus 1 + 1 + 1, so 9 bytes.
      */
     public int getSerializedSize() {
       int size = memoizedSerializedSize;
       if (size != -1) return size;

       size = 0;
       if (((bitField0_ & 0x00000001) == 0x00000001)) {
         size += CodedOutputStream
           .computeBytesSize(1, getNameBytes());
       }
       if (((bitField0_ & 0x00000002) == 0x00000002)) {
         size += CodedOutputStream
           .computeBytesSize(2, getValueBytes());
       }
       memoizedSerializedSize = size;
       return size;
     }

     protected Object writeReplace()
         throws ObjectStreamException {
       return super.writeReplace();
     }

     /**
      * Stream constructor behind PARSER. Tag 10 is field 1 and tag 18 is field 2, both
      * length-delimited; a repeated occurrence overwrites the earlier value, and other tags go to
      * parseUnknownField.
      */
     private RequestAttributeProto(
         CodedInputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       initFields();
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
               bitField0_ |= 0x00000001;
               name_ = input.readBytes();
               break;
             }
             case 18: {
               bitField0_ |= 0x00000002;
               value_ = input.readBytes();
               break;
             }
           }
         }
       } catch (InvalidProtocolBufferException e) {
         // Attaches the partial pair so the fields read before the failure can be recovered.
         throw e.setUnfinishedMessage(this);
       } catch (IOException e) {
         throw new InvalidProtocolBufferException(
             e.getMessage()).setUnfinishedMessage(this);
       } finally {
         makeExtensionsImmutable();
       }
     }

     /**
      * All overloads delegate to PARSER; the non-partial forms fail unless both name and value
      * were read.
      */
     public static RequestAttributeProto parseFrom(
         ByteString data)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data);
     }
     public static RequestAttributeProto parseFrom(
         ByteString data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data, extensionRegistry);
     }
     public static RequestAttributeProto parseFrom(byte[] data)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data);
     }
     public static RequestAttributeProto parseFrom(
         byte[] data,
         ExtensionRegistryLite extensionRegistry)
         throws InvalidProtocolBufferException {
       return PARSER.parseFrom(data, extensionRegistry);
     }
     public static RequestAttributeProto parseFrom(InputStream input)
         throws IOException {
       return PARSER.parseFrom(input);
     }
     public static RequestAttributeProto parseFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseFrom(input, extensionRegistry);
     }
     public static RequestAttributeProto parseDelimitedFrom(InputStream input)
         throws IOException {
       return PARSER.parseDelimitedFrom(input);
     }
     public static RequestAttributeProto parseDelimitedFrom(
         InputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseDelimitedFrom(input, extensionRegistry);
     }
     public static RequestAttributeProto parseFrom(
         CodedInputStream input)
         throws IOException {
       return PARSER.parseFrom(input);
     }
     public static RequestAttributeProto parseFrom(
         CodedInputStream input,
         ExtensionRegistryLite extensionRegistry)
         throws IOException {
       return PARSER.parseFrom(input, extensionRegistry);
     }

     public static Builder newBuilder() { return Builder.create(); }
     public Builder newBuilderForType() { return newBuilder(); }
     /**
      * Starts empty and copies the prototype's set fields.
      */
     public static Builder newBuilder(RequestAttributeProto prototype) {
       return newBuilder().mergeFrom(prototype);
     }
     public Builder toBuilder() { return newBuilder(this); }

     
     /**
      * Mutable pair builder; its bits match the message's one for one, 0x01 name and 0x02 value.
      */
     public static final class Builder extends
         GeneratedMessageLite.Builder<
           RequestAttributeProto, Builder>
         implements RequestAttributeProtoOrBuilder {
       
       // Construct using RequestAttributeProto.newBuilder()
       private Builder() {
         maybeForceBuilderInitialization();
       }

       
       private void maybeForceBuilderInitialization() {
       }
       private static Builder create() {
         return new Builder();
       }

       /**
        * Resets both strings to empty and clears both bits, so build throws until both are set
        * again.
        */
       public Builder clear() {
         super.clear();
         name_ = "";
         bitField0_ = (bitField0_ & ~0x00000001);
         value_ = "";
         bitField0_ = (bitField0_ & ~0x00000002);
         return this;
       }

       /**
        * Copies through buildPartial, so an incomplete pair can still be cloned.
        */
       public Builder clone() {
         return create().mergeFrom(buildPartial());
       }

       public RequestAttributeProto getDefaultInstanceForType() {
         return RequestAttributeProto.getDefaultInstance();
       }

       /**
        * Throws from newUninitializedMessageException unless both name and value are set; the add
        * and set methods that take a builder rely on this check.
        */
       public RequestAttributeProto build() {
         RequestAttributeProto result = buildPartial();
         if (!result.isInitialized()) {
           throw newUninitializedMessageException(result);
         }
         return result;
       }

       /**
        * Copies each value and its bit directly, since the builder and the message use the same
        * bit positions.
        */
       public RequestAttributeProto buildPartial() {
         RequestAttributeProto result = new RequestAttributeProto(this);
         int from_bitField0_ = bitField0_;
         int to_bitField0_ = 0;
         if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
           to_bitField0_ |= 0x00000001;
         }
         result.name_ = name_;
         if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
           to_bitField0_ |= 0x00000002;
         }
         result.value_ = value_;
         result.bitField0_ = to_bitField0_;
         return result;
       }

       /**
        * Set fields of other overwrite this builder's; merging the default instance returns at
        * once.
        */
       public Builder mergeFrom(RequestAttributeProto other) {
         if (other == RequestAttributeProto.getDefaultInstance()) return this;
         if (other.hasName()) {
           bitField0_ |= 0x00000001;
           name_ = other.name_;
         }
         if (other.hasValue()) {
           bitField0_ |= 0x00000002;
           value_ = other.value_;
         }
         return this;
       }

       /**
        * Recomputed on each call; true only while both bits are set.
        */
       public final boolean isInitialized() {
         if (!hasName()) {
           return false;
         }
         if (!hasValue()) {
           return false;
         }
         return true;
       }

       /**
        * Parses one whole pair and merges it in; on failure the partial pair is merged before the
        * exception propagates.
        */
       public Builder mergeFrom(
           CodedInputStream input,
           ExtensionRegistryLite extensionRegistry)
           throws IOException {
         RequestAttributeProto parsedMessage = null;
         try {
           parsedMessage = RequestAttributeProto.PARSER.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
           parsedMessage = (RequestAttributeProto) e.getUnfinishedMessage();
           throw e;
         } finally {
           if (parsedMessage != null) {
             mergeFrom(parsedMessage);
           }
         }
         return this;
       }
       private int bitField0_;

       // required string name = 1;
       private Object name_ = "";
       
       public boolean hasName() {
         return ((bitField0_ & 0x00000001) == 0x00000001);
       }
       
       /**
        * Caches the decoded String regardless of UTF-8 validity, unlike the message getter.
        */
       public String getName() {
         Object ref = name_;
         if (!(ref instanceof String)) {
           String s = ((ByteString) ref).toStringUtf8();
           name_ = s;
           return s;
         } else {
           return (String) ref;
         }
       }
       
       public ByteString
           getNameBytes() {
         Object ref = name_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           name_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }
       
       /**
        * Rejects null, then stores the String and sets bit 0x01.
        */
       public Builder setName(
           String value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000001;
         name_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x01 and restores the empty default.
        */
       public Builder clearName() {
         bitField0_ = (bitField0_ & ~0x00000001);
         name_ = getDefaultInstance().getName();
         
         return this;
       }
       
       /**
        * Stores the bytes without a UTF-8 check and sets bit 0x01.
        */
       public Builder setNameBytes(
           ByteString value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000001;
         name_ = value;
         
         return this;
       }

       // required string value = 2;
       private Object value_ = "";
       
       public boolean hasValue() {
         return ((bitField0_ & 0x00000002) == 0x00000002);
       }
       
       /**
        * Same decode-and-cache as getName in this builder, for value.
        */
       public String getValue() {
         Object ref = value_;
         if (!(ref instanceof String)) {
           String s = ((ByteString) ref).toStringUtf8();
           value_ = s;
           return s;
         } else {
           return (String) ref;
         }
       }
       
       public ByteString
           getValueBytes() {
         Object ref = value_;
         if (ref instanceof String) {
           ByteString b = 
               ByteString.copyFromUtf8((String) ref);
           value_ = b;
           return b;
         } else {
           return (ByteString) ref;
         }
       }
       
       /**
        * The parameter shares its name with the field; the field is reached through value_, so
        * this stores the argument and sets bit 0x02.
        */
       public Builder setValue(
           String value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000002;
         value_ = value;
         
         return this;
       }
       
       /**
        * Clears bit 0x02 and restores the empty default.
        */
       public Builder clearValue() {
         bitField0_ = (bitField0_ & ~0x00000002);
         value_ = getDefaultInstance().getValue();
         
         return this;
       }
       
       /**
        * Stores the bytes without a UTF-8 check and sets bit 0x02.
        */
       public Builder setValueBytes(
           ByteString value) {
         if (value == null) {
     throw new NullPointerException();
   }
   bitField0_ |= 0x00000002;
         value_ = value;
         
         return this;
       }
     }

     static {
       // Creates the shared default pair when the class loads; with neither field set it fails
       // isInitialized, and mergeFrom recognises it by identity and does nothing.
       defaultInstance = new RequestAttributeProto(true);
       defaultInstance.initFields();
     }
   }
}
