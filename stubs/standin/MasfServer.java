/*
 * Stand-in for the MASF usage-log server that masf.MasfSender posts to (its SERVER_ADDRESS,
 * path /m/appreq/vs, over HTTPS). It is served behind SpeechServer's TlsProxy (SpeechServer.start
 * with a log file), which the app reaches by setting https.proxyHost/https.proxyPort to
 * 127.0.0.1:port. It reads the frames LiteRequest writes (the header, a "g:c" cookie request,
 * plain requests), answers protocol version 2, a new cookie for "g:c" and a 0x8100 response for
 * every other request, and appends each logged event, decoded, as one line to its log file:
 * "<message> <field>=<value> ...", fields in field-number order, strings quoted, e.g.
 * IdleScreenSearchInfo action=VOICE_SEARCH_START_BUTTON text="m"
 * Events of the "voiceime" client are VoiceImeEventInfo, all others IdleScreenSearchInfo.
 */
package standin;

import com.google.protobuf.MessageLite;
import com.google.protos.MobileappsExtensions;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.TreeMap;

public class MasfServer {
    public static final String PATH = "/m/appreq/vs";
    private static final String CONTENT_TYPE = "application/binary";
    private static final String COOKIE_URL = "g:c";

    private final File mLog;
    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Serves PATH on server (the HTTPS server of SpeechServer's TlsProxy), appending events to
     * log.
     */
    public MasfServer(HttpServer server, File log) {
        mLog = log;
        server.createContext(PATH, this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer;
        try {
            answer = "POST".equals(exchange.getRequestMethod()) ? answer(body) : null;
        } catch (IOException e) {
            answer = null;
        }
        SpeechServer.reply(exchange, CONTENT_TYPE, answer);
    }

    /** Parses one MASF body and returns the response body, or null when the header is wrong. */
    private byte[] answer(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        if (in.readUnsignedShort() != 2) {
            return null;
        }
        in.readByte();
        String client = in.readUTF();
        in.readLong(); // the client's cookie
        in.readUTF();
        boolean voiceIme = client.startsWith("voiceime,");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(2);
        StringBuilder lines = new StringBuilder();
        while (in.available() > 0) {
            int length = in.readInt();
            in.readByte();
            int type = in.readUnsignedShort();
            byte[] frame = in.readNBytes(length);
            if (type != 0x0100 || frame.length != length) {
                return null;
            }
            DataInputStream request = new DataInputStream(new ByteArrayInputStream(frame));
            int id = request.readUnsignedShort();
            String url = request.readUTF();
            request.readUnsignedShort();
            byte[] payload = request.readNBytes(request.readInt());

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(data);
            dataOut.writeShort(id);
            dataOut.writeShort(200);
            dataOut.writeUTF("");
            if (COOKIE_URL.equals(url)) {
                long cookie = 0;
                while (cookie == 0) {
                    cookie = mRandom.nextLong();
                }
                dataOut.writeInt(8);
                dataOut.writeLong(cookie);
            } else {
                lines.append(voiceIme
                        ? format(MobileappsExtensions.VoiceImeEventInfo.parseFrom(payload))
                        : format(MobileappsExtensions.IdleScreenSearchInfo.parseFrom(payload)))
                        .append('\n');
                dataOut.writeInt(0);
            }
            out.writeInt(data.size());
            out.writeShort(0x8100);
            data.writeTo(out);
        }
        synchronized (this) {
            try (FileOutputStream log = new FileOutputStream(mLog, true)) {
                log.write(lines.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /** The message's name and its set fields, found by the *_FIELD_NUMBER constants. */
    static String format(MessageLite message) {
        return message.getClass().getSimpleName() + fields(message);
    }

    private static String fields(MessageLite message) {
        Class<?> type = message.getClass();
        TreeMap<Integer, String> names = new TreeMap<Integer, String>();
        for (Field f : type.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getName().endsWith("_FIELD_NUMBER")) {
                try {
                    names.put(f.getInt(null), f.getName().replace("_FIELD_NUMBER", ""));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        StringBuilder text = new StringBuilder();
        for (String name : names.values()) {
            StringBuilder camel = new StringBuilder();
            for (String part : name.split("_")) {
                camel.append(part.charAt(0)).append(part.substring(1).toLowerCase());
            }
            try {
                if (!(Boolean) type.getMethod("has" + camel).invoke(message)) {
                    continue;
                }
                Object value = type.getMethod("get" + camel).invoke(message);
                text.append(' ').append(name.toLowerCase()).append('=');
                if (value instanceof String) {
                    text.append('"').append(((String) value).replace("\\", "\\\\")
                            .replace("\"", "\\\"").replace("\n", "\\n")).append('"');
                } else if (value instanceof MessageLite) {
                    text.append('{').append(fields((MessageLite) value).trim()).append('}');
                } else {
                    text.append(value);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }
}
