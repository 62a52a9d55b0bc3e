/*
 * Plays and converts audio through functions in a native library that is loaded when the class is
 * first used. Playback calls (open, play, pause, resume, seek, volume, close) delegate directly to
 * native functions, and speedLevel is held in Java and passed in on play and resume. The private
 * handlers onPCMData, onEndofStream, onComplete and onConversionComplete forward what they receive
 * to the OnAudioPlayerInterface callback, and each does nothing when no callback is set. For
 * conversion, the three-argument startConversion stores pcmOutputPath and asks native code to
 * decode the file, then onConversionComplete encodes that PCM into AAC inside MP4 with encodeMp4
 * and reports the new path. The one-argument startConversion encodes an existing PCM file directly
 * at 44100 Hz.
 */
package com.taldelor.live.audioplayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.publisher.OnAudioPlayerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EasyAudioPlayer {

    static {
        // If the library cannot be found, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("TaldelorLiveAudioPlayer");
    }

    /**
     * MediaCodec dequeue calls take this value in microseconds, so each wait in encodeMp4 lasts at
     * most 5 ms.
     */
    public static final int CODEC_TIMEOUT_IN_MS = 5000;

    private OnAudioPlayerInterface playerCallback;

    /**
     * Set by the three-argument startConversion and read by onConversionComplete, so the
     * conversion has to be started before its completion handler can find the PCM file.
     */
    private String pcmOutputPath;
    /**
     * A change reaches native code only on the next play or resume call.
     */
    private int speedLevel;

    public EasyAudioPlayer() {
        speedLevel = 0;
    }

    // set callback
    public void setPlayerCallback(OnAudioPlayerInterface callback) {
        playerCallback = callback;
    }

    // open audio file
    public boolean open(String mp3FilePath, int destSampleRate) {
        return nativeOpen(mp3FilePath, destSampleRate);
    }

    public boolean startConversion(String mp3FilePath, int sampleRate, int channelCount) {
        // For example, "/a/song.mp3" gives "/a/song.mp3.pcm". A failure is reported through the
        // callback with an empty path, while success is reported later by onConversionComplete.
        pcmOutputPath = mp3FilePath + ".pcm";
        boolean success = nativeConversion(mp3FilePath, pcmOutputPath, sampleRate, channelCount);
        if (!success && null != playerCallback) {
            playerCallback.onConversionComplete("", "audio conversion failed");
        }
        return success;
    }

    // start to play audio stream
    public boolean play(){

        // onStart fires before nativePlay runs, whatever nativePlay returns.
        if(null != playerCallback)
            playerCallback.onStart();

        return  nativePlay(speedLevel);
    }

    // set speed level model
    public void setSpeedLevel(int speed) {
        speedLevel = speed;
    }

    // get speed level
    public int getSpeedLevel() {
        return speedLevel;
    }

    // encodes a mono PCM file to AAC in an MP4 container, then deletes the PCM file
    public boolean encodeMp4(String pcmPath, String aacPath, int sampleRate) {

        // The encoder is fixed to mono at 64 kbit/s AAC-LC, and the input is treated as 16-bit
        // samples when timestamps are computed.
        MediaCodec mediaCodec = null;
        int bitRate = 64000;
        int channelCount = 1;
        int totalBytesRead = 0;
        double presentationTimeUs = 0;
        int audioTrackIdx = 0;
        boolean bEncodeDone = false;

        FileInputStream fis = null;
        MediaMuxer mediaMuxer = null;

        try {

            File file = new File(pcmPath);
            // A missing PCM file returns false without notifying the callback.
            if (!file.exists()) {
                return false;
            }

            fis = new FileInputStream(file);
            File outputFile = new File(aacPath);
            // An existing output file is deleted first, so the muxer starts from an empty file.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            mediaMuxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat inputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            inputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            inputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaCodec.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();

            ByteBuffer[] inputByteBuffer = mediaCodec.getInputBuffers();
            ByteBuffer[] outputByteBuffer = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The read below fills at most the smaller of the codec buffer's limit and this
            // array's sampleRate bytes (44100 at 44.1 kHz).
            byte[] byteBuffer = new byte[sampleRate];
            int inputIndex = -1;
            int outputIndex = -1;

            do
            {
                // Resetting to 0 lets the feeding loop run on each outer pass until bEncodeDone is
                // set.
                inputIndex = 0;
                // feed input until the codec has no free buffer or the file is read
                while(-1 != inputIndex && !bEncodeDone)
                {
                    // -1 (INFO_TRY_AGAIN_LATER) means no input buffer came free within the
                    // timeout, and it ends this feeding pass so output can drain.
                    inputIndex = mediaCodec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);
                    if( inputIndex >= 0 ){
                        ByteBuffer buffer = inputByteBuffer[inputIndex];
                        buffer.clear();

                        int byteSize = fis.read(byteBuffer, 0, Math.min(buffer.limit(), byteBuffer.length));
                        // At end of file an empty buffer flagged END_OF_STREAM is queued, which
                        // makes the encoder flush and eventually emit an EOS output buffer.
                        if( -1 == byteSize ){
                            mediaCodec.queueInputBuffer(inputIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            bEncodeDone = true;
                        }else{
                            totalBytesRead += byteSize;
                            buffer.put(byteBuffer, 0, byteSize);

                            mediaCodec.queueInputBuffer(inputIndex, 0, byteSize, (long) presentationTimeUs, 0);

                            // The timestamp for the next buffer comes from the samples read so far
                            // at 2 bytes each, so the first buffer is stamped 0. For example,
                            // after 88200 bytes at 44100 Hz: 44100 samples gives 1000000 us.
                            presentationTimeUs = (1000000L * (totalBytesRead / 2) / sampleRate);
                        }

                    }// end if
                }// end while

                // drain encoded output into the muxer
                outputIndex = 0;
                // Draining continues until a dequeue times out with -1, and the other negative
                // codes loop again.
                while (-1 != outputIndex)
                {
                    outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, CODEC_TIMEOUT_IN_MS);

                    if (outputIndex >= 0) {
                        ByteBuffer buffer = outputByteBuffer[outputIndex];
                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);

                        // Non-empty codec-config buffers are released without being written,
                        // because the muxer gets that data from the format passed to addTrack.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && bufferInfo.size != 0) {
                            mediaCodec.releaseOutputBuffer(outputIndex, false);
                        }else{

                            // Writing requires the muxer to have been started in the
                            // format-changed branch, which MediaCodec reports before the first
                            // encoded buffer.
                            mediaMuxer.writeSampleData(audioTrackIdx, outputByteBuffer[outputIndex], bufferInfo);
                            mediaCodec.releaseOutputBuffer(outputIndex, false);

                        }
                    }
                    else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    {
                        MediaFormat newFormat = mediaCodec.getOutputFormat();
                        Log.v("EasyAudioPlayer", "Output format changed - " + newFormat);
                        // The track is added and the muxer started here, once, because the final
                        // output format is only known after the encoder reports it.
                        audioTrackIdx = mediaMuxer.addTrack(newFormat);
                        mediaMuxer.start();
                    }
                    else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                    {
                        Log.e("EasyAudioPlayer", "Output buffers changed during encode!");
                    }
                    else if (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
                    {
                        Log.e("EasyAudioPlayer", "Unknown return code from dequeueOutputBuffer - " + outputIndex);
                    }
                }

            } while (bufferInfo.flags != MediaCodec.BUFFER_FLAG_END_OF_STREAM);

            fis.close();
            // Stopping the muxer finalises the MP4 file, and only then is the source PCM deleted.
            mediaMuxer.stop();
            mediaMuxer.release();

            if (file.exists()) {
                file.delete();
            }

        } catch (FileNotFoundException e) {

            // Each failure path reports an empty path with the exception message and returns
            // false, and the PCM file is kept.
            if (null != playerCallback) {
                playerCallback.onConversionComplete("", e.getMessage());
            }
            return false;

        } catch (IOException e) {

            if (null != playerCallback) {
                playerCallback.onConversionComplete("", e.getMessage());
            }
            return false;

        } catch (NullPointerException e) {

            if (null != playerCallback) {
                playerCallback.onConversionComplete("", e.getMessage());
            }
            return false;

        } finally {
            // The finally block releases the codec on every path, including early returns and
            // exceptions.
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    // 设置循环播放
    public void setLoop(boolean loop) {
        nativeSetLoop(loop);
    }

    // 暂停
    public void pause() {
        nativePause();
    }

    // 恢复
    public void resume() {
        nativeResume(speedLevel);
    }

    // get current played position
    public int getCurrentPosition() {
        return nativeGetCurrentPosition();
    }

    // get audio duration
    public int getDuration() {
        return nativeGetDuration();
    }

    // set audio volume, range:(0-1.0)
    public void setVolume(float factor) {
        // The range is inclusive, so 0 and 1.0 are accepted, while a value such as 1.2 is logged
        // and ignored with the volume unchanged.
        if (factor <= 1.0F && factor >= 0) {
            nativeSetVolume(factor);
        }
        else {
            LogUtil.warn("EasyAudioPlayer", "invalid volumn value: " + factor);
        }
    }

    // seek to target position
    public void seekTo(long millsecond) {
        nativeSeekTo(millsecond);
    }

    // get volume
    public float getVolume() {
        return nativeGetVolume();
    }

    public void close() {
        if (null != playerCallback) {
            // onStop is sent before the native player is closed.
            playerCallback.onStop();
        }
        nativeClose();
    }

    // media streaming callback
    private void onPCMData(byte[] buffer, int size, int offsetus) {

        if (null != playerCallback) {
            playerCallback.onPlayerPCM(buffer, size, offsetus);
        }
    }

    // play EOS
    private void onEndofStream() {

        if(null != playerCallback)
            playerCallback.onEndofStream();
    }

    // play complete
    private void onComplete() {
        if (null != playerCallback)
            playerCallback.onComplete();
    }

    public boolean startConversion(String pcmFilePath) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Date currentTime = new Date();
        String formated = formatter.format(currentTime);
        // Each ".pcm" in the path is replaced by a "yyyyMMdd_HHmmss" timestamp plus ".mp4", so
        // "/a/rec.pcm" becomes "/a/rec", then the timestamp, then ".mp4". Success is reported
        // here, and failures are reported inside encodeMp4.
        String aacPath = pcmFilePath.replace(".pcm", formated + ".mp4");
        boolean success = encodeMp4(pcmFilePath, aacPath, 44100);
        if(success && null != playerCallback)
            playerCallback.onConversionComplete(aacPath, "");

        return success;
    }

    private void onConversionComplete(int sampleRate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Date currentTime = new Date();
        String formated = formatter.format(currentTime);
        // The output path is built the same way as in the one-argument startConversion, but from
        // pcmOutputPath and with the sample rate given to this handler.
        String aacPath = pcmOutputPath.replace(".pcm", formated + ".mp4");
        boolean success = encodeMp4(pcmOutputPath, aacPath, sampleRate);
        if(success && null != playerCallback)
            playerCallback.onConversionComplete(aacPath, "");
    }

    // native function
    private native boolean nativeOpen(String mp3FilePath, int destSampleRate);
    private native boolean nativeConversion(String inPath, String outPath, int nDestSampleRate, int nChannelNumber);
    private native boolean nativePlay(int speedLevel);
    private native void nativeSetLoop(boolean loop);
    private native void nativePause();
    private native void nativeResume(int speedLevel);
    private native int nativeGetCurrentPosition();
    private native int nativeGetDuration();
    private native void nativeSetVolume(float factor);
    private native void nativeSeekTo(long millsecond);
    private native float nativeGetVolume();
    private native void nativeClose();

}
