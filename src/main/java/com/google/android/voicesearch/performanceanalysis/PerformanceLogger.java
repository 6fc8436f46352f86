/*
 * Collects timed events for one recognition run and writes them as a text report to external
 * storage, and also renders speech protocol requests and responses as one-line strings. Adding
 * events, resetting and persisting are posted as messages to a Handler, so mEvents and mRootEvent
 * are replaced and read only on the constructing thread, in call order. Callers on other threads
 * get their TimeEvent back at once and can close it later. Listeners hear of each snippet event as
 * it is handled, and the report has a snippet summary followed by a full listing.
 */
package com.google.android.voicesearch.performanceanalysis;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protos.speech.service.ClientReportProto;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.wireless.voicesearch.VoiceSearch;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * This class provides functionality for logging performance statistics in the
 * speech recognition application.
 * 
 * 
 * When it comes to persisting the information into the file it tries to form a
 * summary based on the snippet events. Full log also dumped in the same file,
 * so that if we need additional information we can proceed with it.
 * 
 * 
 */
public class PerformanceLogger {
  /**
   * Called on the handler's thread with the description of each event marked for the snippet, in
   * the order the events were added.
   */
  public interface Listener {
    public void snippetEventAdded(String description);
  };

  public static final String ERROR_SHOWN = "Error Dialog was shown";
  public static final boolean LOGGING_ENABLED = false;

  public static final String LOG_FILE_PREFIX = "performance_report_";

  /**
   * One day in milliseconds. A weekday's file that was last changed longer ago than this is
   * discarded before the next write.
   */
  private static final long MILLIS_IN_DAY = 86400000;

  private static final int MSG_ADD_EVENT = 1;

  private static final int MSG_RESET = 2;

  private static final int MSG_PERSIST = 3;

  /**
   * Description of the root event that spans a whole run; getLogData appends to it when the run
   * was never stopped.
   */
  private static final String ROOT_DESCRIPTION = "Execution data:";

  public static final String SPEAK_NOW_SHOWN = "Speak Now dialog was shown";

  private static final String TAG = "PerformanceLogger";

  private static final String TAB = "   ";

  public static final String USER_STOPPED_SPEAKING = "User Stopped Speaking";

  public static final String RESULTS_SHOWN = "Results were shown to the user";

  /**
   * Changed only inside handleMessage, including the swap on reset, so additions and replacements
   * happen on one thread.
   */
  private ArrayList<TimeEvent> mEvents = new ArrayList<TimeEvent>();

  /**
   * registerListener adds to this list on the caller's thread, while handleMessage iterates it on
   * the handler's thread.
   */
  private ArrayList<Listener> mListeners = new ArrayList<Listener>();

  /**
   * Spans the current run. It is created at construction and on each reset, and closed by
   * stopRecording or, if that never happens, when the report is built.
   */
  private TimeEvent mRootEvent;

  private Handler mHandler;

  private Context mContext;

  public static final String FINISHED_AUTH_TOKEN_RETRIEVAL = "Retrieval of auth tokens finished";
  public static final String HTTP_SESSION_CREATED = "HTTP SessionCreated";
  public static final String RECOGNIZE_REQUEST_FINISHED = "Finished to create recognize request";
  public static final String RECOGNIZE_REQUEST_STARTED = "Started to create recognize request";
  public static final String APPLICATION_DATA_ADDED = "Application data added to the message";

  public static final String STARTED_AUTH_TOKEN_RETRIEVAL = "Retrieval of auth tokens started";
  public static final String TCP_SESSION_CREATED = "Tcp SessionCreated";

  public PerformanceLogger(Context context) {
    // The no-argument Handler binds to the Looper of the constructing thread. The logger must
    // therefore be built on a thread that has a Looper, and all message handling runs there.
    mHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_ADD_EVENT:
            TimeEvent event = (TimeEvent) msg.obj;
            mEvents.add(event);
            // Listeners are told only about snippet events, and only after the event is already in
            // the list.
            if (event.isInSnippet()) {
              for (Listener listener : mListeners) {
                listener.snippetEventAdded(event.getDescription());
              }
            }
            break;
          case MSG_RESET:
            // A fresh list and root event start the next run. Events handled before the reset stay
            // in the old list and are dropped along with it.
            mEvents = new ArrayList<TimeEvent>();
            mRootEvent = new TimeEvent(ROOT_DESCRIPTION, true);
            break;
          case MSG_PERSIST:
            persistDataInternal();
            break;
        }
      }
    };
    mContext = context;
    mRootEvent = new TimeEvent(ROOT_DESCRIPTION, true);
  }

  public static String debugEventToString(SpeechService.DebugEvent event) {
    // Wraps the recursive dump in a Server Info block that starts on its own line, with the top
    // event indented by one TAB.
    return "\n" + TAB + "Server Info:{" + debugEventToString(event, 1) + " }";
  }

  /**
   * Each nesting level adds one TAB. For example, an event at depth 1 with one subevent gives the
   * event line with one TAB, then a newline and the subevent with two. A missing start time or
   * duration is left out, and a missing text becomes a fixed placeholder.
   */
  private static String debugEventToString(SpeechService.DebugEvent event, int prefixSize) {
    String result = "";
    for (int i = 0; i < prefixSize; i++) {
      result = result + TAB;
    }
    if (event.hasStartTimeMs()) {
      result = result + TimeEvent.FORMATTER.format(new Date(event.getStartTimeMs())) + " ";
    }
    if (event.hasDurationMs()) {
      result = result + "(" + event.getDurationMs() + "ms) ";
    }
    result = result + (event.hasText() ? event.getText() : "no event description");
    for (SpeechService.DebugEvent subevent : event.getSubeventList()) {
      result = result + "\n" + debugEventToString(subevent, prefixSize + 1);
    }
    return result;
  }

  /**
   * Formats the event list as a printable string.
   */
  private String getLogData() {
    // An open root event is closed here with the current time and its description is marked, so
    // the report always has an end time. This changes mRootEvent itself, not just the printed
    // text.
    if (mRootEvent.getEndTime() == null) {
      mRootEvent.setDescription(mRootEvent.getDescription() + " stopRecording() was not "
          + "invoked explicitly");
      mRootEvent.setEndTimeToCurrentTime();
    }
    // Each summary line reads +gap/offset (duration) description. With the root started at 1000, a
    // snippet event from 1200 to 1500 gives +200ms/200ms (300ms). A later one starting at 1600
    // gives +100ms/600ms, and an event still open shows a duration of -1ms.
    long startTime = mRootEvent.getStartTime().getTime();
    long lastEventTimeMillis = startTime;
    String result = "\n[*******Summary:" + mRootEvent.toString() + "\n";
    for (TimeEvent e : mEvents) {
      if (e.isInSnippet()) {
        String description = e.getDescription();
        result = result + TAB + "+"
            + (e.getStartTime().getTime() - lastEventTimeMillis) + "ms/"
            + (e.getStartTime().getTime() - startTime) + "ms "
            + "(" + e.getDurationMillis() + "ms) "
            + description + "\n";
      }
      // The gap reference moves on for every event, snippet or not, so a gap is measured from the
      // end of whatever came just before, or from its start while it is still open.
      lastEventTimeMillis = (e.getEndTime() != null ? e.getEndTime() : e.getStartTime()).getTime();
    }
    // The summary closes with the root end time. The full report that follows lists every event,
    // snippet or not, through TimeEvent.toString.
    result = result + "***********] " + mRootEvent.getEndTimeString();

    result = result + "\n[ Full Report:" + mRootEvent.toString() + "\n";
    for (TimeEvent e : mEvents) {
      result = result + TAB + e.toString() + "\n";
    }
    result = result + " ]\n";
    return result;
  }

  private void persistDataInternal() {
    // An unmounted or read-only card is only logged; the write below is still attempted, and its
    // failure is caught further down.
    String state = Environment.getExternalStorageState();
    if (!Environment.MEDIA_MOUNTED.equals(state)) {
      Log.e(TAG, "External Storage is either unmounted or is read-only");
    }
    Date currentDate = new Date();
    SimpleDateFormat log_date_format = new SimpleDateFormat("EEE");
    // One file for each abbreviated weekday name in the default locale, such as
    // performance_report_Mon.txt, inside the app's external files directory.
    File f = new File(mContext.getExternalFilesDir(null), LOG_FILE_PREFIX
        + log_date_format.format(currentDate) + ".txt");
    // A file for the same weekday that is older than a day belongs to an earlier week
    if (f.exists() && currentDate.getTime() - f.lastModified() > MILLIS_IN_DAY) {
      Log.d(TAG, "Starting a new performance debug file:" + f.getAbsolutePath());
      f.delete();
    }
    try {
      RandomAccessFile raf = new RandomAccessFile(f, "rw");
      try {
        // The whole existing file is read into memory first. The new report can then be written at
        // the start and the older reports after it, which keeps the newest report first.
        byte[] content = new byte[(int) raf.length()];
        raf.readFully(content);

        raf.seek(0);
        raf.write(getLogData().getBytes());
        raf.write(content);
      } finally {
        raf.close();
      }
    } catch (IOException e) {
      // A failed write is logged and otherwise ignored, so the events stay in memory until the
      // next reset.
      Log.d(TAG, "could not persist the log data", e);
    }
  }

  /**
   * Returns a proper string representation of the request message; it is
   * obtained by adding string representation of message fields
   */
  public static String requestMessageToString(SpeechService.RequestMessage requestMessage) {
    // A null message gives null rather than a string.
    if (requestMessage == null) {
      return null;
    }
    String result = "RequestMessage: ";
    // Each extension is checked on its own, so a message that carries several gets all of them
    // described in turn. The header's session and request ids are appended in every case.
    if (requestMessage.hasExtension(SpeechService.CancelRequest.cancelRequest)) {
      result = result + "CancelRequest was sent";
    }

    if (requestMessage.hasExtension(SpeechService.ClientReportRequest.clientReportRequest)) {
      SpeechService.ClientReportRequest clientReportRequest =
          requestMessage.getExtension(SpeechService.ClientReportRequest.clientReportRequest);
      result = result + "ClientReportRequest was sent";
      result = result + ", client_id=" + clientReportRequest.getClientId();
      ClientReportProto.ClientReport clientReport = clientReportRequest.getClientReport();
      result = result + ", client_side_error:" + clientReport.getClientSideError();
      result =
          result
              + ", in_progress_result_latency_ms:" + clientReport.getInProgressResultLatencyMs();
      result = result + ", request_ack_latency_ms:" + clientReport.getRequestAckLatencyMs();
      result = result + ", total_latency_ms:" + clientReport.getTotalLatencyMs();
      result =
          result + ", client_perceived_request_status:" + clientReport.getClientPerceivedRequestStatus();
      result =
          result + ", user_perceived_latency_ms:" + clientReport.getUserPerceivedLatencyMs();
    }

    if (requestMessage.hasExtension(SpeechService.CreateSessionRequest.createSessionRequest)) {
      SpeechService.CreateSessionRequest createSessionRequest =
          requestMessage.getExtension(SpeechService.CreateSessionRequest.createSessionRequest);
      result = result + ", CreateSession was sent";
      result = result + ", client_id:" + createSessionRequest.getClientId();
      result =
          result
              + ", client_experiment_config_hash:"
              + createSessionRequest.getClientExperimentConfigHash();
      result = result + ", cookie:" + createSessionRequest.getCookie();
      result = result + ", locale:" + createSessionRequest.getLocale();
      result = result + ", protocol:" + createSessionRequest.getProtocol().name();
      result =
          result + ", input_audio.sample_rate:"
              + createSessionRequest.getInputAudioParameters().getSampleRate();
      result =
          result
              + ", speculative"
              + createSessionRequest.getSpeculative();
    }
    if (requestMessage.hasExtension(SpeechService.DestroySessionRequest.destroySessionRequest)) {
      result = result + "DestroySession was sent";
    }
    if (requestMessage.hasExtension(SpeechService.MediaData.mediaData)) {
      result = result + "MediaData was sent";
      SpeechService.MediaData mediaData = requestMessage.getExtension(SpeechService.MediaData.mediaData);
      result = result + ", size_of_media_data:" + mediaData.getData().size();
      result = result + ", is_end_of_data:" + mediaData.getEndOfData();
    }
    if (requestMessage.hasExtension(SpeechService.RecognizeRequest.recognizeRequest)) {
      SpeechService.RecognizeRequest recognizeRequest =
          requestMessage.getExtension(SpeechService.RecognizeRequest.recognizeRequest);
      result = result + ", RecognizeRequest was sent";
      result = result + ", client_application_id:" + recognizeRequest.getClientApplicationId();
      result = result + ", language:" + recognizeRequest.getLanguage();
      VoiceSearch.ActionRequest actionRequest =
          recognizeRequest.getInputData().getExtension(VoiceSearch.ActionRequest.actionRequest);
      result = result + ", supported_actions:" + actionRequest.getSupportedActionList();
      result = result + ", personalization_opt_in:" + recognizeRequest.getPersonalizationOptIn();
      String gaiaToken = recognizeRequest.getGaiaAuthenticationToken();
      // The token itself is never written to the log
      result = result + ", gaia_auth_token:"
          + (gaiaToken == null || gaiaToken.length() == 0 ? "" : "<hidden>");
    }
    result = result + ", session:" + requestMessage.getHeader().getSessionId();
    result = result + ", request_id:" + requestMessage.getHeader().getRequestId();
    return result;
  }

  /**
   * Returns a proper string representation of the response message; it is
   * obtained by adding string representation of message fields
   */
  public static String responseMessageToString(SpeechService.ResponseMessage message) {
    String result = "ResponseMessage: ";
    // Unlike requests, only the first matching extension in this chain is described.
    if (message.hasExtension(SpeechService.CreateSessionResponse.createSessionResponse)) {
      SpeechService.CreateSessionResponse createSessionResponse =
          message.getExtension(SpeechService.CreateSessionResponse.createSessionResponse);
      result = result + "CreateSessionResponse received";
      result = result + ", server_address:" + createSessionResponse.getServerAddress().getHost();
      result = result + ", stun_id" + createSessionResponse.getStunId();
    } else if (message.hasExtension(SpeechService.DestroySessionResponse.destroySessionResponse)) {
      result = result + ", DestroySessionResponse received";
    } else if (message.hasExtension(SpeechService.RecognizeResponse.recognizeResponse)) {
      SpeechService.RecognizeResponse recognizeResponse =
          message.getExtension(SpeechService.RecognizeResponse.recognizeResponse);
      result = result + "RecognizeResponse received";
      if (recognizeResponse.hasApplicationErrorCode()) {
        result = result + ", application_error_code:" + recognizeResponse.getApplicationErrorCode();
      }
      if (recognizeResponse.hasRecognitionResult()) {
        SpeechService.RecognitionResult recognitionResult = recognizeResponse.getRecognitionResult();
        if (recognitionResult.hasStatus()) {
          result = result + ", status: " + recognitionResult.getStatus().name();
        }
        // Each hypothesis sentence is followed by a comma, so two hypotheses print as
        // [first,second,].
        if (recognitionResult.getHypothesisList().size() > 0) {
          result = result + ", hypothesis:[";
          for (SpeechService.RecognitionHypothesis hypothesis : recognitionResult.getHypothesisList()) {
            result = result + hypothesis.getSentence() + ",";
          }
          result = result + "]";
        }
      }
      if (recognizeResponse.hasResponse()) {
        result =
            result
                + ", hasMultiModalData:"
                + recognizeResponse.getResponse().hasExtension(VoiceSearch.MultiModalData.multiModalData);
        result =
            result
                + ", hasContactsData:"
                + recognizeResponse.getResponse().hasExtension(VoiceSearch.ContactsData.contactsData);
      }
    } else if (message.hasExtension(SpeechService.RecognizeAck.recognizeAck)) {
      result = result + ", RecognizeAck received";
    }
    result = result + ", session:" + message.getHeader().getSessionId();
    result = result + " request_id:" + message.getHeader().getRequestId();
    result = result + ", application_id:" + message.getHeader().getApplicationId();
    // Status is always appended. Error detail and server debug events are appended only when
    // present.
    result = result + ", status:" + message.getStatus().name();
    if (message.hasErrorDetail()) {
      result = result + ", error_detail:" + message.getErrorDetail();
    }
    if (message.hasDebugEvent()) {
      result = result + debugEventToString(message.getDebugEvent());
    }
    return result;
  }

  /**
   * The event's start is the moment of this call, not the moment it is handled. It is returned
   * before being queued, so the caller can close it with setEndTimeToCurrentTime once the timed
   * work is done.
   */
  public TimeEvent addEvent(String event, boolean visibleInSnippet) {
    TimeEvent timeEvent = new TimeEvent(event, visibleInSnippet);
    Message.obtain(mHandler, MSG_ADD_EVENT, timeEvent).sendToTarget();
    return timeEvent;
  }

  /**
   * The end time is set before queuing, so the event has a near-zero duration and is already
   * closed when the report is built.
   */
  public void addInstantEvent(String event, boolean visibleInSnippet) {
    TimeEvent timeEvent = new TimeEvent(event, visibleInSnippet);
    timeEvent.setEndTimeToCurrentTime();
    Message.obtain(mHandler, MSG_ADD_EVENT, timeEvent).sendToTarget();
  }

  /**
   * The persist message is handled after every message queued before it from this thread, so
   * events added earlier appear in the report.
   */
  public void persistData() {
    Message.obtain(mHandler, MSG_PERSIST).sendToTarget();
  }

  public void registerListener(Listener listener) {
    mListeners.add(listener);
  }

  public void reset() {
    Message.obtain(mHandler, MSG_RESET).sendToTarget();
  }

  /**
   * Acts directly on the current root event on the calling thread instead of being queued through
   * the handler.
   */
  public void stopRecording() {
    mRootEvent.setEndTimeToCurrentTime();
  }
}
