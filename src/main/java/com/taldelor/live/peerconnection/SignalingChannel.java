/*
 * Opens a long-lived HTTP GET to a per-client stream URL on a worker thread and parses it line by
 * line as server-sent events. Each event is posted to the main thread, where join, leave,
 * user-prefixed message and session-full events are routed to listeners and per-peer channels.
 * Outgoing messages to a peer are POSTed to a per-client URL plus the peer id on a dedicated
 * looper thread, so network writes stay off the main thread. The peer map is only touched from
 * main-thread runnables. When the stream ends or fails, every known peer is disconnected and the
 * channel disconnect listener fires on the main thread. release stops the sender looper, aborts
 * the stream and waits for the worker.
 */
package com.taldelor.live.peerconnection;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.taldelor.live.core.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * a SSE channel based implementation of the signaling mechanism.
 */
public class SignalingChannel {
    public static final String TAG = "SignalingChannel";

    public interface JoinListener {
        public void onPeerJoin(PeerChannel peer);
    }

    public interface DisconnectListener {
        public void onDisconnect();

    }

    public interface SessionFullListener {
        public void onSessionFull();

    }

    public interface MessageListener {
        public void onMessage(JSONObject message);
    }

    public interface PeerDisconnectListener {
        public void onPeerDisconnect(PeerChannel peer);
    }

    /**
     * Handle for one remote peer, created by a join event. It routes that peer's incoming data to
     * its message listener and sends outgoing JSON by POST. Once disconnected it ignores both
     * directions and only logs.
     */
    public class PeerChannel {
        private final String peerId;
        private MessageListener messageListener;
        private PeerDisconnectListener disconnectListener;
        private boolean disconnected = false;

        private PeerChannel(String peerId) {
            this.peerId = peerId;
        }

        /**
         * Serialises the message as UTF-8 bytes and posts the request to the send thread, so the
         * call returns at once. Messages to all peers go out in posting order on that single
         * thread. Failures are only logged.
         */
        public void send(final JSONObject message) {
            if (disconnected) {
                LogUtil.warn(TAG, "tried to send message to disconnected peer: " + peerId);
                return;
            }

            sendHandler.post(new Runnable() {
                @Override
                public void run() {
                    HttpPost httpPost = new HttpPost(postUrl + "/" + peerId);
                    try {
                        httpPost.setEntity(new ByteArrayEntity(message.toString().getBytes("UTF8")));
                        httpClient.execute(httpPost);
                    } catch (IOException e) {
                        LogUtil.error(TAG, "failed to send message to " + peerId + ": " + e.toString());
                    }

                }
            });
        }

        /**
         * Hands the raw event data, parsed as a JSON object, to the message listener. If no
         * listener is set, the data is dropped without being parsed. Malformed JSON is logged and
         * discarded.
         */
        private void receiveMessage(String data) {
            if (disconnected) {
                LogUtil.warn(TAG, "got message from disconnected peer: " + peerId);
                return;
            }

            if (messageListener != null) {
                try {
                    JSONObject message = new JSONObject(data);
                    messageListener.onMessage(message);

                } catch (JSONException e) {
                    LogUtil.warn(TAG, "failed to decode message: " + e);
                }
            }
        }

        /**
         * Marks the peer disconnected so later sends and receives are ignored, then notifies the
         * disconnect listener once and clears both listeners. Without a disconnect listener the
         * message listener stays set, but receiveMessage returns early anyway.
         */
        private void disconnect() {
            disconnected = true;

            if (disconnectListener != null) {
                disconnectListener.onPeerDisconnect(this);
                disconnectListener = null;
                messageListener = null;
            }

        }

        public void setMessageListener(MessageListener messageListener) {
            this.messageListener = messageListener;
        }

        public void setDisconnectListener(PeerDisconnectListener disconnectListener) {
            this.disconnectListener = disconnectListener;
        }

        public String getPeerId() {
            return peerId;
        }

        @Override
        public String toString() {
            return "User[" + peerId + "]";
        }
    }

    /**
     * Used only for outgoing POSTs on the send thread; the event stream uses a separate client
     * created inside the worker.
     */
    private final HttpClient httpClient = new DefaultHttpClient();
    private final String streamUrl;
    private final String postUrl;
    private final Handler mainHandler;
    private Handler sendHandler;
    private Thread sendThread;
    private Thread workerThread;
    /**
     * Assigned by the worker thread and read by the abort thread started in release, which
     * interrupts the blocking read.
     */
    private HttpGet eventStreamRequest;
    /**
     * Maps peer id to channel. Join events fill it and leave events empty it, both on the main
     * thread.
     */
    private Map<String, PeerChannel> peers = new HashMap<String, PeerChannel>();
    private boolean closed = false;

    private JoinListener joinListener;
    private DisconnectListener disconnectListener;
    private SessionFullListener sessionFullListener;

    /**
     * Set by release and checked before each line read, so the read loop stops once the current
     * line is handled.
     */
    private boolean aborted = false;

    /**
     * Builds a client id from the device model, the OS release and a random 40-bit number in base
     * 32 (up to eight digits), with spaces removed. For example, model "AB 1" with release "9"
     * gives "AB1_9_" plus those digits. Both URLs embed the channel id and this client id: stoc
     * for the incoming stream and ctos for posts. The sender thread is started before the stream
     * worker.
     */
    public SignalingChannel(String apiUrl, String channelId) {
        String clientId = new StringBuffer().append(Build.MODEL).append("_").append(Build.VERSION.RELEASE)
                .append("_").append(new BigInteger(40, new Random()).toString(32)).toString().replace(" ", "");
        LogUtil.info(TAG, "userId: " + clientId);

        this.streamUrl = apiUrl + "/stoc/" + channelId + "/" + clientId;
        this.postUrl = apiUrl + "/ctos/" + channelId + "/" + clientId;
        this.mainHandler = new Handler(Looper.getMainLooper());

        sendThread = new SendThread();
        sendThread.start();

        startWorkerThread();
    }

    /**
     * Repeated calls return early once closed is set. Quitting the sender looper first discards
     * any queued posts. Then aborted is set, the stream request is aborted from a separate thread,
     * and the worker is joined. The worker's finally block still posts the peer-disconnect
     * runnable to the main thread.
     */
    public void release() {
        if (closed) {
            return;
        }

        sendHandler.getLooper().quit();

        if (workerThread != null) {
            try {
                aborted = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (eventStreamRequest != null) {
                            eventStreamRequest.abort();
                        }
                    }
                }).start();

                LogUtil.info(TAG, "before join");
                workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                LogUtil.info(TAG, "after join");
                workerThread = null;
            }
        }

        closed = true;
    }

    /**
     * Prepares a looper, publishes its handler in sendHandler and loops until release quits it;
     * every PeerChannel.send request runs here.
     */
    private class SendThread extends Thread {

        @Override
        public void run() {
            Looper.prepare();

            sendHandler = new Handler();

            LogUtil.info(TAG, "SendThread: start");
            Looper.loop();

            LogUtil.info(TAG, "SendThread: exit");
        }
    }

    /**
     * The worker reads the event stream with its own client until it ends, fails or is aborted.
     * Whatever the outcome, the finally block closes the input stream and posts a runnable to the
     * main thread. That runnable disconnects every known peer, without removing them from the map,
     * and then fires the channel disconnect listener.
     */
    private void startWorkerThread() {
        closed = false;

        workerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                LogUtil.info(TAG, "worker thread started");

                HttpClient streamHttpClient = new DefaultHttpClient();
                eventStreamRequest = new HttpGet(streamUrl);

                InputStream inputStream = null;
                try {
                    HttpEntity entity = streamHttpClient.execute(eventStreamRequest).getEntity();

                    if (entity != null) {
                        inputStream = entity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                        readEventStream(reader);
                    }

                } catch (IOException e) {
                    LogUtil.error(TAG, "SSE: " + e);
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (PeerChannel channel : peers.values()) {
                                channel.disconnect();
                            }

                            // server disconnected
                            if (disconnectListener != null) {
                                disconnectListener.onDisconnect();
                            }

                        }
                    });

                }

                LogUtil.info(TAG, "worker thread exited");
            }
        });

        workerThread.start();
    }

    /**
     * Expects each event as an "event:<name>" line followed directly by a "data:<payload>" line.
     * Lines of length 0 or 1 are skipped, so blank separators are ignored. Only the first colon
     * splits, so "data:{"a":1}" yields {"a":1}. Any space after the colon stays part of the value.
     */
    private void readEventStream(BufferedReader reader) throws IOException {
        while (!aborted) {
            String line = reader.readLine();

            if (line == null) {
                break;
            }

            LogUtil.debug(TAG, "readEventStream() line: " + line);
            // process event

            // 1. read eventname
            if (line.length() > 1) {
                String[] eventHeads = line.split(":", 2);
                // When a header line is not "event:", the rest of that block up to the next blank
                // line is skipped. The method then returns, which ends stream reading and sends
                // the worker into its disconnect path.
                if (eventHeads.length != 2 || !eventHeads[0].equals("event")) {
                    LogUtil.warn(TAG, "SSE: invalid event: " + line + " => " + Arrays.toString(eventHeads));

                    // sync to next event
                    while (true) {
                        line = reader.readLine();
                        if (line == null || line.isEmpty()) {
                            break;
                        } else {
                            LogUtil.warn(TAG, "SSE: skipped after malformed event: " + line);
                        }
                    }

                    return;
                }

                final String eventName = eventHeads[1];

                // 2. read event data
                line = reader.readLine();

                if (line != null) {

                    String[] dataSplit = line.split(":", 2);
                    // A data line with a different key is logged but still dispatched if it
                    // contains a colon. A line without any colon is dropped, and the loop treats
                    // the following line as a possible event header.
                    if (dataSplit.length != 2 || !dataSplit[0].equals("data")) {
                        LogUtil.warn(TAG, "SSE: invalid data: " + line + " => " + Arrays.toString(dataSplit));
                    }
                    if (dataSplit.length != 2) {
                        continue;
                    }

                    final String data = dataSplit[1];
                    // Dispatching on the main thread keeps peer map and listener access on one
                    // thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchEvent(eventName, data);
                        }
                    });
                }

            }

        }
    }

    /**
     * Routes by event name. "user-<id>" delivers data to that existing peer, so "user-abc" looks
     * up peer "abc" after the five-character prefix is stripped; unknown ids are ignored. "join"
     * creates a peer whose id is the data, "leave" removes and disconnects it, and "sessionfull"
     * notifies its listener.
     */
    private void dispatchEvent(String eventName, String data) {
        LogUtil.info(TAG, String.format("event %s, data %s", eventName, data));
        // dispatch event
        if (eventName.startsWith("user-")) {

            String userId = eventName.substring(5);
            PeerChannel userChannel = peers.get(userId);
            if (userChannel != null) {
                userChannel.receiveMessage(data);
            }

        } else if (eventName.equals("join")) {
            // A repeated join for the same id replaces the map entry with a new channel; the
            // previous channel is not disconnected.
            PeerChannel userChannel = new PeerChannel(data);
            peers.put(data, userChannel);

            if (joinListener != null) {
                joinListener.onPeerJoin(userChannel);
            }
        } else if (eventName.equals("leave")) {
            PeerChannel userChannel = peers.remove(data);
            if (userChannel != null) {
                userChannel.disconnect();
            }
        } else if (eventName.equals("sessionfull")) {
            if (sessionFullListener != null) {
                sessionFullListener.onSessionFull();
            }
        } else {
            LogUtil.warn(TAG, "unhandled event: " + eventName);
        }
    }

    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void setSessionFullListener(SessionFullListener sessionFullListener) {
        this.sessionFullListener = sessionFullListener;
    }
}
