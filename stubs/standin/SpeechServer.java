/*
 * Stand-in for the remote speech recognition server that speechservice.ServerConnectorImpl posts
 * to (SERVER_URL, path /m/voice-search). The app reaches it by setting
 * http.proxyHost/http.proxyPort to 127.0.0.1:port. Each POST body holds length-delimited
 * SpeechService.RequestMessages; each is answered with a length-delimited ResponseMessage
 * (MediaData only when end_of_data is set). It keeps sessions, collects their audio (linear
 * 16-bit mono PCM), writes it as a 16 kHz WAV file and hands it to Debian's pocketsphinx
 * (pocketsphinx_continuous -infile F, model from pocketsphinx-en-us); the transcript is the
 * hypothesis. A few English phrase rules over the transcript give the understood actions
 * (VoiceSearch.MultiModalData), limited to the action types the RecognizeRequest supports:
 * "call X", "send text to X <message>", "send email to X <message>", "note to self <message>",
 * "navigate to X", "directions to X", "map of X", "go to X", "listen to X",
 * "set alarm for <time>". With an action context the whole text fills the selected slot; with no
 * slot selected the rules apply.
 */
package standin;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protos.speech.ClientParametersProto;
import com.google.protos.speech.service.SpeechService;
import com.google.protos.wireless.voicesearch.VoiceSearch;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes each POST to PATH, splits its body into delimited RequestMessages (parsed with the
 * SpeechService and VoiceSearch extensions registered) and joins the delimited answers; a body
 * that fails to parse as protobuf gets 400 from reply. A CreateSession must come first: it stores
 * a Session under a new id made of a counter and System.nanoTime, and every later request other
 * than a client report must carry that id, or it gets an ERROR response. A RecognizeRequest
 * records the language, supported action types and action context in the Session; MediaData chunks
 * pile up in its audio with no response until end_of_data. The final chunk runs recognize, which
 * empties the buffer, resamples to 16 kHz, runs pocketsphinx over a temporary WAV file and turns
 * the transcript into at most one action through the phrase rules and the alarm time parser. The
 * session map is guarded by locking on itself.
 */
public class SpeechServer {
    public static final String PATH = "/m/voice-search";
    private static final String CONTENT_TYPE = "application/octet-stream";
    private static final int RECOGNIZER_RATE = 16000;
    private static final String[] RECOGNIZER = {"pocketsphinx_continuous", "-infile"};
    private static final long RECOGNIZER_TIMEOUT_SECONDS = 120;
    private static final float CONFIDENCE = 0.9f;
    private static final boolean SHOW_HINT_ON_HELP = true;

    // VoiceAction type numbers.
    private static final int CALL = 1;
    private static final int NAVIGATE = 2;
    private static final int DIRECTIONS = 3;
    private static final int MAP_OF = 4;
    private static final int NOTE_TO_SELF = 6;
    private static final int SEND_EMAIL = 13;
    private static final int SEND_SMS = 14;
    private static final int SET_ALARM = 15;
    private static final int GO_TO = 17;
    private static final int LISTEN_TO = 18;

    private static final Pattern CALL_RULE = Pattern.compile("call (.+)");
    private static final Pattern SMS_RULE =
            Pattern.compile("(?:send (?:a )?text(?: message)? to|text) (\\S+)(?: (.+))?");
    private static final Pattern EMAIL_RULE =
            Pattern.compile("send (?:an? )?(?:e ?mail|mail) to (\\S+)(?: (.+))?");
    private static final Pattern NOTE_RULE = Pattern.compile("note to self(?: (.+))?");
    private static final Pattern NAVIGATE_RULE = Pattern.compile("navigate to (.+)");
    private static final Pattern DIRECTIONS_RULE = Pattern.compile("directions to (.+)");
    private static final Pattern MAP_RULE = Pattern.compile("map of (.+)");
    private static final Pattern GO_TO_RULE = Pattern.compile("go to (.+)");
    private static final Pattern LISTEN_RULE = Pattern.compile("listen to (.+)");
    private static final Pattern ALARM_RULE = Pattern.compile("set (?:an )?alarm (?:for|at) (.+)");
    private static final Pattern DIGIT_TIME = Pattern.compile("(\\d{1,2})(?::(\\d{2}))?");

    private static final List<String> ONES = Arrays.asList("zero", "one", "two", "three", "four",
            "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen",
            "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen");
    private static final List<String> TENS =
            Arrays.asList("", "", "twenty", "thirty", "forty", "fifty");

    private final HttpServer mServer;
    private final TlsProxy mTls;
    private final ExtensionRegistryLite mRegistry = ExtensionRegistryLite.newInstance();
    private final Map<String, Session> mSessions = new HashMap<String, Session>();
    private final AtomicInteger mNextSession = new AtomicInteger(1);
    private final long mExperimentHash;

    /** One recognition session: its audio format, collected audio and recognize parameters. */
    private static class Session {
        int sampleRate = RECOGNIZER_RATE;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        String language;
        final List<Integer> supportedActions = new ArrayList<Integer>();
        Integer contextType;
        String contextSlot;
    }

    private SpeechServer(int port, File masfLog) throws IOException {
        SpeechService.registerAllExtensions(mRegistry);
        VoiceSearch.registerAllExtensions(mRegistry);
        // Stands for the server's experiment configuration: changes whenever that does.
        String config = String.join(" ", RECOGNIZER) + " " + RECOGNIZER_RATE
                + " show_hint_on_help=" + SHOW_HINT_ON_HELP;
        mExperimentHash = (config.hashCode() & 0xffffffffL) | 1L;
        // The server's default executor handles one exchange at a time, keeping chunk order.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(PATH, this::handle);
        mTls = new TlsProxy();
        if (masfLog != null) {
            new MasfServer(mTls.getServer(), masfLog);
        }
    }

    /**
     * Starts a server on 127.0.0.1:port (0: any free port) and an HTTPS proxy; with masfLog the
     * MASF usage-log stand-in is served behind that proxy, appending its events to that file.
     */
    public static SpeechServer start(int port, File masfLog) throws IOException {
        SpeechServer server = new SpeechServer(port, masfLog);
        server.mServer.start();
        server.mTls.start();
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The HTTPS proxy, behind which the MASF stand-in is served. */
    public TlsProxy getTls() {
        return mTls;
    }

    public void stop() {
        mServer.stop(0);
        mTls.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        try {
            answer = "POST".equals(exchange.getRequestMethod()) ? answer(body) : null;
        } catch (InvalidProtocolBufferException e) {
            answer = null;
        }
        reply(exchange, CONTENT_TYPE, answer);
    }

    /** Sends the answer with the content type, or 400 Bad Request when there is none. */
    static void reply(HttpExchange exchange, String contentType, byte[] answer)
            throws IOException {
        if (answer == null) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Answers every request message of one POST body, in order. */
    private byte[] answer(byte[] body) throws IOException {
        InputStream in = new ByteArrayInputStream(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SpeechService.RequestMessage request;
        while ((request = SpeechService.RequestMessage.parseDelimitedFrom(in, mRegistry)) != null) {
            SpeechService.ResponseMessage response = answer(request);
            if (response != null) {
                response.writeDelimitedTo(out);
            }
        }
        return out.toByteArray();
    }

    private SpeechService.ResponseMessage answer(SpeechService.RequestMessage request) {
        String sessionId = request.getHeader().getSessionId();
        SpeechService.ResponseMessage.Builder response = SpeechService.ResponseMessage.newBuilder()
                .setHeader(SpeechService.ResponseHeader.newBuilder()
                        .setSessionId(sessionId)
                        .setRequestId(request.getHeader().getRequestId()));

        if (request.hasExtension(SpeechService.CreateSessionRequest.createSessionRequest)) {
            return createSession(request.getExtension(
                    SpeechService.CreateSessionRequest.createSessionRequest), response);
        }
        if (request.hasExtension(SpeechService.ClientReportRequest.clientReportRequest)) {
            return response.build();
        }
        Session session;
        synchronized (mSessions) {
            session = mSessions.get(sessionId);
        }
        if (session == null) {
            return error(response, "unknown session: " + sessionId);
        }
        if (request.hasExtension(SpeechService.RecognizeRequest.recognizeRequest)) {
            SpeechService.RecognizeRequest recognize =
                    request.getExtension(SpeechService.RecognizeRequest.recognizeRequest);
            VoiceSearch.ActionRequest actions = recognize.getInputData()
                    .getExtension(VoiceSearch.ActionRequest.actionRequest);
            session.language = recognize.getLanguage();
            session.supportedActions.clear();
            session.supportedActions.addAll(actions.getSupportedActionList());
            session.contextType = actions.hasActionContextType()
                    ? Integer.valueOf(actions.getActionContextType()) : null;
            session.contextSlot = actions.getActionContextSlot();
            return response.setExtension(SpeechService.RecognizeAck.recognizeAck,
                    SpeechService.RecognizeAck.getDefaultInstance()).build();
        }
        if (request.hasExtension(SpeechService.MediaData.mediaData)) {
            SpeechService.MediaData media = request.getExtension(SpeechService.MediaData.mediaData);
            byte[] data = media.getData().toByteArray();
            session.audio.write(data, 0, data.length);
            if (!media.getEndOfData()) {
                return null;
            }
            return recognize(session, response);
        }
        if (request.hasExtension(SpeechService.CancelRequest.cancelRequest)) {
            session.audio.reset();
            return response.build();
        }
        if (request.hasExtension(SpeechService.DestroySessionRequest.destroySessionRequest)) {
            synchronized (mSessions) {
                mSessions.remove(sessionId);
            }
            return response.setExtension(
                    SpeechService.DestroySessionResponse.destroySessionResponse,
                    SpeechService.DestroySessionResponse.getDefaultInstance()).build();
        }
        return error(response, "unknown request");
    }

    private SpeechService.ResponseMessage createSession(SpeechService.CreateSessionRequest create,
            SpeechService.ResponseMessage.Builder response) {
        SpeechService.AudioParameters audio = create.getInputAudioParameters();
        if (audio.getEncoding() != 0) {
            return error(response, "unsupported audio encoding: " + audio.getEncoding());
        }
        Session session = new Session();
        if (audio.getSampleRate() > 0) {
            session.sampleRate = audio.getSampleRate();
        }
        String id = "s" + mNextSession.getAndIncrement() + "-" + Long.toHexString(System.nanoTime());
        synchronized (mSessions) {
            mSessions.put(id, session);
        }
        response.setHeader(response.getHeader().toBuilder().setSessionId(id));
        return response.setExtension(SpeechService.CreateSessionResponse.createSessionResponse,
                SpeechService.CreateSessionResponse.newBuilder()
                        .setClientParameters(ClientParametersProto.ClientParameters.newBuilder()
                                .setShowHintOnHelp(SHOW_HINT_ON_HELP)
                                .setExperimentConfigHash(mExperimentHash))
                        .build()).build();
    }

    private static SpeechService.ResponseMessage error(
            SpeechService.ResponseMessage.Builder response, String detail) {
        return response.setStatus(SpeechService.ResponseMessage.Status.ERROR)
                .setErrorDetail(detail).build();
    }

    /** Recognizes the session's audio so far and answers with the hypothesis and actions. */
    private SpeechService.ResponseMessage recognize(Session session,
            SpeechService.ResponseMessage.Builder response) {
        byte[] pcm = session.audio.toByteArray();
        session.audio.reset();
        String text;
        try {
            text = transcribe(resample(pcm, session.sampleRate));
        } catch (IOException e) {
            return error(response, "recognizer failed: " + e.getMessage());
        }

        SpeechService.RecognitionResult.Builder result = SpeechService.RecognitionResult.newBuilder();
        VoiceSearch.MultiModalData.Builder understood = VoiceSearch.MultiModalData.newBuilder();
        if (text.isEmpty()) {
            result.setStatus(SpeechService.RecognitionResult.Status.NO_MATCH);
        } else {
            result.setStatus(SpeechService.RecognitionResult.Status.COMPLETE)
                    .addHypothesis(SpeechService.RecognitionHypothesis.newBuilder()
                            .setSentence(text).setConfidence(CONFIDENCE));
            if (session.contextType != null && !session.contextSlot.isEmpty()) {
                understood.addAction(VoiceSearch.Action.newBuilder()
                        .setType(session.contextType)
                        .addSlot(slot(session.contextSlot, text)));
            } else {
                VoiceSearch.Action action = understand(text);
                if (action != null && session.supportedActions.contains(action.getType())) {
                    understood.addAction(action);
                }
            }
        }
        return response.setExtension(SpeechService.RecognizeResponse.recognizeResponse,
                SpeechService.RecognizeResponse.newBuilder()
                        .setRecognitionResult(result)
                        .setResponse(SpeechService.Response.newBuilder().setExtension(
                                VoiceSearch.MultiModalData.multiModalData, understood.build()))
                        .build()).build();
    }

    /** Converts 16-bit little-endian mono PCM from rate to 16 kHz by linear interpolation. */
    static byte[] resample(byte[] pcm, int rate) {
        if (rate == RECOGNIZER_RATE) {
            return pcm;
        }
        ByteBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int count = pcm.length / 2;
        int outCount = (int) ((long) count * RECOGNIZER_RATE / rate);
        ByteBuffer out = ByteBuffer.allocate(outCount * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outCount; i++) {
            double position = (double) i * rate / RECOGNIZER_RATE;
            int index = (int) position;
            double fraction = position - index;
            int a = in.getShort(index * 2);
            int b = index + 1 < count ? in.getShort((index + 1) * 2) : a;
            out.putShort((short) Math.round(a + (b - a) * fraction));
        }
        return out.array();
    }

    /** Runs pocketsphinx over 16 kHz PCM; returns the transcript in lower case ("" if none). */
    private static String transcribe(byte[] pcm) throws IOException {
        int length = pcm.length & ~1;
        if (length == 0) {
            return "";
        }
        File wav = File.createTempFile("speech-standin", ".wav");
        try {
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + length)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1)
                    .putInt(RECOGNIZER_RATE).putInt(RECOGNIZER_RATE * 2)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(length);
            try (OutputStream out = Files.newOutputStream(wav.toPath())) {
                out.write(header.array());
                out.write(pcm, 0, length);
            }
            List<String> command = new ArrayList<String>(Arrays.asList(RECOGNIZER));
            command.add(wav.getPath());
            Process process = new ProcessBuilder(command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (!process.waitFor(RECOGNIZER_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("pocketsphinx timed out");
            }
            if (process.exitValue() != 0) {
                throw new IOException("pocketsphinx exited with " + process.exitValue());
            }
            return output.trim().replaceAll("\\s+", " ").toLowerCase();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            wav.delete();
        }
    }

    /** The action the phrase rules find in text, or null. */
    static VoiceSearch.Action understand(String text) {
        Matcher m;
        if ((m = CALL_RULE.matcher(text)).matches()) {
            return action(CALL, m.group(1)).build();
        }
        if ((m = SMS_RULE.matcher(text)).matches()) {
            return message(action(SEND_SMS, null).addSlot(slot("to", m.group(1))), m.group(2));
        }
        if ((m = EMAIL_RULE.matcher(text)).matches()) {
            return message(action(SEND_EMAIL, null).addSlot(slot("to", m.group(1))), m.group(2));
        }
        if ((m = NOTE_RULE.matcher(text)).matches()) {
            return message(action(NOTE_TO_SELF, null), m.group(1));
        }
        if ((m = NAVIGATE_RULE.matcher(text)).matches()) {
            return action(NAVIGATE, m.group(1)).build();
        }
        if ((m = DIRECTIONS_RULE.matcher(text)).matches()) {
            return action(DIRECTIONS, m.group(1)).build();
        }
        if ((m = MAP_RULE.matcher(text)).matches()) {
            return action(MAP_OF, m.group(1)).build();
        }
        if ((m = GO_TO_RULE.matcher(text)).matches()) {
            String site = m.group(1).replace(" ", "");
            return action(GO_TO, m.group(1))
                    .addSlot(slot("url", "http://www." + site + ".com"))
                    .addSlot(slot("display_url", "www." + site + ".com")).build();
        }
        if ((m = LISTEN_RULE.matcher(text)).matches()) {
            return action(LISTEN_TO, m.group(1)).build();
        }
        if ((m = ALARM_RULE.matcher(text)).matches()) {
            return alarm(m.group(1));
        }
        return null;
    }

    private static VoiceSearch.Action.Builder action(int type, String query) {
        VoiceSearch.Action.Builder action = VoiceSearch.Action.newBuilder().setType(type);
        return query == null ? action : action.setQuery(query);
    }

    private static VoiceSearch.Action message(VoiceSearch.Action.Builder action, String message) {
        return (message == null ? action : action.addSlot(slot("message", message))).build();
    }

    private static VoiceSearch.ActionSlot.Builder slot(String name, String value) {
        return VoiceSearch.ActionSlot.newBuilder().setName(name).setValue(value);
    }

    /**
     * A set alarm action for a spoken time: "seven thirty", "six forty five", "seven oh five",
     * "eight o'clock", "eight pm", "seven thirty am", "7:30"; words after the time are the label.
     * Without a time it has no hour or minutes slots.
     */
    static VoiceSearch.Action alarm(String spoken) {
        VoiceSearch.Action.Builder action = action(SET_ALARM, null);
        String[] words = spoken.replace("o'clock", "oclock").replace("o clock", "oclock")
                .replaceAll("\\b([ap])\\.? ?m\\b\\.?", "$1m").split(" ");
        int[] at = {0};
        int hour;
        int minutes;
        Matcher clock = DIGIT_TIME.matcher(words[0]);
        if (clock.matches() && clock.group(2) != null) {
            hour = Integer.parseInt(clock.group(1));
            minutes = Integer.parseInt(clock.group(2));
            at[0]++;
        } else {
            hour = number(words, at);
            minutes = minutes(words, at);
        }
        if (hour < 0 || hour > 23 || minutes > 59) {
            return action.build();
        }
        if (at[0] < words.length && (words[at[0]].equals("am") || words[at[0]].equals("pm"))) {
            if (words[at[0]].equals("pm") && hour < 12) {
                hour += 12;
            } else if (words[at[0]].equals("am") && hour == 12) {
                hour = 0;
            }
            at[0]++;
        }
        action.addSlot(slot("hour", Integer.toString(hour)))
                .addSlot(slot("minutes", Integer.toString(minutes)));
        String label = String.join(" ", Arrays.copyOfRange(words, at[0], words.length)).trim();
        if (!label.isEmpty()) {
            action.addSlot(slot("label", label));
        }
        return action.build();
    }

    /** Reads the minutes after an hour at at[0], advancing it: "oclock", "oh five", a number; else 0. */
    private static int minutes(String[] words, int[] at) {
        if (at[0] < words.length && words[at[0]].equals("oclock")) {
            at[0]++;
            return 0;
        }
        int start = at[0];
        if (at[0] < words.length && words[at[0]].equals("oh")) {
            at[0]++;
            int minutes = number(words, at);
            if (minutes >= 1 && minutes <= 9) {
                return minutes;
            }
        } else {
            int minutes = number(words, at);
            if (minutes >= 0) {
                return minutes;
            }
        }
        at[0] = start;
        return 0;
    }

    /** Reads a number (words up to fifty nine, or plain digits) at at[0], advancing it; -1 if none. */
    private static int number(String[] words, int[] at) {
        if (at[0] >= words.length) {
            return -1;
        }
        String word = words[at[0]];
        if (word.matches("\\d{1,2}")) {
            at[0]++;
            return Integer.parseInt(word);
        }
        if (ONES.contains(word)) {
            at[0]++;
            return ONES.indexOf(word);
        }
        int tens = TENS.indexOf(word);
        if (tens < 2) {
            return -1;
        }
        at[0]++;
        if (at[0] < words.length) {
            int ones = ONES.indexOf(words[at[0]]);
            if (ones >= 1 && ones <= 9) {
                at[0]++;
                return tens * 10 + ones;
            }
        }
        return tens * 10;
    }

    /** Usage: SpeechServer [port [masf-log-file]] (default: any free port, no MASF stand-in). */
    public static void main(String[] args) throws IOException {
        SpeechServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? new File(args[1]) : null);
        System.out.println("Speech stand-in on 127.0.0.1:" + server.getPort() + PATH);
        System.out.println("HTTPS proxy on 127.0.0.1:" + server.getTls().getPort());
    }
}
