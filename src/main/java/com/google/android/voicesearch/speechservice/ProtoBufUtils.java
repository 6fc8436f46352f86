/*
 * Turns a recognition's parameters and audio into RequestMessage values, each carrying one request
 * as a protobuf extension of an otherwise empty RequestMessage. RecognitionControllerImpl calls
 * them in protocol order: create session, then a recognize request wrapping the InputData from
 * makeInputData, then media chunks with endOfData set only on the last. It ends with destroy
 * session, or with cancel and destroy on failure, and finally the client report. Every method is
 * static and keeps no state, so each call builds a fresh message from its arguments alone.
 */
package com.google.android.voicesearch.speechservice;

import com.google.protobuf.ByteString;
import com.google.protos.speech.service.ClientReportProto.ClientReport;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.speech.service.SpeechService.RequestMessage;
import com.google.protos.wireless.voicesearch.VoiceSearch;

/**
 * Builds the request messages of the speech protocol. Only the client report names its session
 * here; ServerConnectorImpl gives the others their session and request ids when it sends them.
 */
public class ProtoBufUtils {

    /**
     * @param speculative whether the session is opened ahead of a recognition that may not come
     */
    public static RequestMessage makeCreateSessionRequest(RecognitionParameters params,
            boolean speculative) {
        // The sample rate and encoding are read from params, so the controller copies the
        // microphone's format into params before calling this. The protocol is always HTTP
        // whatever params hold.
        SpeechService.CreateSessionRequest.Builder session =
                SpeechService.CreateSessionRequest.newBuilder()
                        .setClientId(params.getClientId())
                        .setClientExperimentConfigHash(params.getExperimentHash())
                        .setLocale(params.getLocale())
                        .setProtocol(SpeechService.CreateSessionRequest.Protocol.HTTP)
                        .setInputAudioParameters(SpeechService.AudioParameters.newBuilder()
                                .setSampleRate(params.getAudioSampleRate())
                                .setEncoding(params.getAudioEncoding()))
                        .setSpeculative(speculative);
        return RequestMessage.newBuilder()
                .setExtension(SpeechService.CreateSessionRequest.createSessionRequest,
                        session.build())
                .build();
    }

    /** The application data of a recognition: the actions it may return and its context. */
    public static SpeechService.InputData makeInputData(RecognitionParameters params) {
        VoiceSearch.ActionRequest.Builder actions = VoiceSearch.ActionRequest.newBuilder();
        // A language with no supported actions gives an empty array here, so the list is simply
        // left empty.
        for (int type : params.getSupportedActions()) {
            actions.addSupportedAction(type);
        }
        // Type and slot go out only when the intent carried a context type extra; a slot given
        // without a type is dropped.
        if (params.hasActionContext()) {
            actions.setActionContextType(params.getActionContextType());
            // Protobuf builder setters throw on null, so the optional slot is set only when
            // present.
            if (params.getActionContextSlot() != null) {
                actions.setActionContextSlot(params.getActionContextSlot());
            }
        }
        return SpeechService.InputData.newBuilder()
                .setExtension(VoiceSearch.ActionRequest.actionRequest, actions.build())
                .build();
    }

    public static RequestMessage makeRecognizeRequest(RecognitionParameters params,
            SpeechService.InputData inputData) {
        SpeechService.RecognizeRequest.Builder recognize = SpeechService.RecognizeRequest
                .newBuilder()
                .setClientApplicationId(params.getClientApplicationId())
                .setInputData(inputData)
                .setPersonalizationOptIn(params.getPersonalizationOptIn());
        // Language and token are optional and are skipped when null, since the setters throw on
        // null. The token stays null unless loadPersonalization fetched one.
        if (params.getLanguage() != null) {
            recognize.setLanguage(params.getLanguage());
        }
        if (params.getAuthToken() != null) {
            recognize.setGaiaAuthenticationToken(params.getAuthToken());
        }
        return RequestMessage.newBuilder()
                .setExtension(SpeechService.RecognizeRequest.recognizeRequest, recognize.build())
                .build();
    }

    /**
     * The whole array is copied into the message, so the caller may reuse it. An empty array with
     * endOfData true still marks the end of the audio.
     */
    public static RequestMessage makeMediaData(byte[] audio, boolean endOfData) {
        return RequestMessage.newBuilder()
                .setExtension(SpeechService.MediaData.mediaData, SpeechService.MediaData
                        .newBuilder()
                        .setData(ByteString.copyFrom(audio))
                        .setEndOfData(endOfData)
                        .build())
                .build();
    }

    /**
     * Cancel and destroy carry no fields; the default instance only selects which extension the
     * message holds.
     */
    public static RequestMessage makeCancelRequest() {
        return RequestMessage.newBuilder()
                .setExtension(SpeechService.CancelRequest.cancelRequest,
                        SpeechService.CancelRequest.getDefaultInstance())
                .build();
    }

    public static RequestMessage makeDestroySessionRequest() {
        return RequestMessage.newBuilder()
                .setExtension(SpeechService.DestroySessionRequest.destroySessionRequest,
                        SpeechService.DestroySessionRequest.getDefaultInstance())
                .build();
    }

    /**
     * @param sessionId the session the report is about
     */
    public static RequestMessage makeClientReportRequest(RecognitionParameters params,
            String sessionId, ClientReport report) {
        RequestMessage.Builder message = RequestMessage.newBuilder()
                .setExtension(SpeechService.ClientReportRequest.clientReportRequest,
                        SpeechService.ClientReportRequest.newBuilder()
                                .setClientId(params.getClientId())
                                .setClientReport(report)
                                .build());
        // A null session id leaves the header out but the report is still built.
        if (sessionId != null) {
            message.setHeader(SpeechService.RequestHeader.newBuilder().setSessionId(sessionId));
        }
        return message.build();
    }
}
