/*
 * Joins several MP4 files into one with mp4parser. mergeVideo reads each input in list order,
 * collects their video and audio tracks, and appends each kind into one track. It writes the
 * result to the output path, then getThumbnail reads that file back for its duration and a JPEG
 * frame. The thumbnailPath and duration fields filled by getThumbnail are what notifyMergeComplete
 * passes to the callback. getDuration separately sums the video track lengths of the inputs, in
 * milliseconds.
 */
package com.taldelor.live.publisher;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.taldelor.live.core.utils.LogUtil;
import com.taldelor.live.publisher.util.NamedThreadFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLMergeVideo {
    private static final String TAG = "GLMergeVideo";

    //输入文件
    private List<String> inputPaths;

    //输出文件
    private String outputPath;

    /**
     * Created on the first mergeVideo call and never shut down here.
     */
    private ExecutorService executor = null;

    private OnVideoMergeInterface callback;

    /**
     * Set by getThumbnail to the output path with a .jpg ending, even when the image could not be
     * saved.
     */
    private String thumbnailPath;

    /**
     * Milliseconds, parsed from the file's metadata in getThumbnail; it keeps the last value until
     * the next merge succeeds that far.
     */
    private long duration = 0;

    /**
     * 设置合并完成回调
     */
    public void setMergeVideoCallback(OnVideoMergeInterface callback) {
        this.callback = callback;
    }

    /**
     * 合并完成回调
     */
    private void notifyMergeComplete(String outputPath) {
        LogUtil.debug(TAG, "onMergeComplete");
        if (callback != null) {
            callback.onVideoMergeComplete(outputPath, thumbnailPath, duration);
        }
    }

    /**
     * 合并失败回调
     */
    private void notifyMergeError(String msg) {
        LogUtil.error(TAG, "onMergeError: " + msg);
        if (callback != null) {
            callback.onVideoMergeError();
        }
    }

    /**
     * 设置视频源
     *
     * @param inputPaths 需要合并的视频源，顺序要对
     * @param outputPath 合并后的视频文件
     */
    public void setMergeVideoUrl(List<String> inputPaths, String outputPath) {
        this.inputPaths = inputPaths;
        this.outputPath = outputPath;
    }

    /**
     * 获取媒体信息
     *
     * @param filePath 媒体文件
     */
    public static MediaMetadataRetriever getMetadata
    (final String filePath) {
        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // MediaMetadataRetriever.setDataSource throws IllegalArgumentException for a path it
        // cannot open, and no retriever is returned then.
        metadataRetriever.setDataSource(filePath);
        return metadataRetriever;
    }

    /**
     * 保存图片
     *
     * @param bmp  图片数据
     * @param file 文件对象
     */
    public static boolean saveBitmap(final Bitmap bmp, final File file) {
        boolean saved = false;
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 100; saved becomes true once compress returns without an exception, whatever
            // its boolean result.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            saved = true;
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return saved;
    }

    public void getThumbnail(String filePath) {
        MediaMetadataRetriever retriever = getMetadata(filePath);

        // METADATA_KEY_DURATION is a millisecond string. A missing value makes parseLong throw
        // NumberFormatException, which ends the method before the retriever is released.
        duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // A trailing ".mp4" is replaced, so "/v/out.mp4" gives "/v/out.jpg"; any other path gets
        // ".jpg" appended, so the thumbnail never overwrites the video.
        thumbnailPath = (filePath.endsWith(".mp4") ? filePath.substring(0, filePath.length() - 4) : filePath) + ".jpg";
        File file = new File(thumbnailPath);
        Bitmap shot = retriever.getFrameAtTime();
        if (shot != null) {
            // The boolean result is ignored, so a failed save still leaves thumbnailPath pointing
            // at the expected file.
            saveBitmap(shot, file);
            shot.recycle();
        }
        retriever.release();
    }

    public int getDuration() {
        int duration = 0;
        try {
            List<Movie> inputMovies = new ArrayList<>();
            for (int i = 0; i < inputPaths.size(); i++) {
                inputMovies.add(MovieCreator.build(new File(inputPaths.get(i)).getAbsolutePath()));
            }

            for (Movie m : inputMovies) {
                List<Track> tracks = m.getTracks();
                for (Track t : tracks) {
                    // Only video tracks are counted; audio and other handlers add nothing.
                    if (t.getHandler().equals("vide")) {
                        // Track units are converted to milliseconds, so a duration of 180000 with
                        // a timescale of 90000 gives 2.0 s, which becomes 2000. Each track is
                        // truncated to int before it is summed.
                        duration += (int) ((double) t.getDuration() / (double) t.getTrackMetaData().getTimescale() * 1000.0);
                    }
                }
            }
        } catch (IOException e) {
            // Reports the failure through the error callback and still returns the sum reached
            // before the failing file.
            notifyMergeError(e.getMessage());
        }

        return duration;
    }

    /**
     * 合并视频调用
     */
    public void mergeVideo() {
        // The executor is created once and reused, so merges run one at a time in call order.
        // Callbacks fire on that thread, not on the main thread. Each task keeps a copy of the paths
        // set before this call, so a later setMergeVideoUrl does not change a queued merge.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("DoMerge"));
        }
        final List<String> inputPaths = this.inputPaths == null ? null : new ArrayList<>(this.inputPaths);
        final String outputPath = this.outputPath;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.debug(TAG, "start video merge: " + inputPaths);
                    List<Movie> inputMovies = new ArrayList<>();
                    // A null path list throws here; the catch below turns that into an error
                    // callback.
                    for (int i = 0; i < inputPaths.size(); i++) {
                        inputMovies.add(MovieCreator.build(new File(inputPaths.get(i)).getAbsolutePath()));
                    }
                    List<Track> videoTracks = new LinkedList<>();
                    List<Track> audioTracks = new LinkedList<>();
                    for (Movie m : inputMovies) {
                        List<Track> tracks = m.getTracks();
                        for (Track t : tracks) {
                            // A track is sorted by its handler type; tracks that are neither
                            // "soun" nor "vide" are left out of the result.
                            if (t.getHandler().equals("soun")) {
                                audioTracks.add(t);
                            }
                            if (t.getHandler().equals("vide")) {
                                videoTracks.add(t);
                            }
                        }

                    }
                    Movie result = new Movie();
                    if (videoTracks.size() > 0) {
                        // AppendTrack plays the tracks back to back in input order. A kind with no
                        // tracks is left out, so audio-only inputs give an audio-only file.
                        result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                    }
                    if (audioTracks.size() > 0) {
                        result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                    }
                    Container out = new DefaultMp4Builder().build(result);
                    FileChannel fc = new RandomAccessFile(String.format(outputPath), "rw").getChannel();
                    out.writeContainer(fc);
                    fc.close();

                    // Runs only after the channel is closed, so the metadata retriever reads the
                    // finished file.
                    getThumbnail(outputPath);

                    notifyMergeComplete(outputPath);
                } catch (Exception e) {
                    // Any failure, from parsing to thumbnail creation, ends here, and the complete
                    // callback is then never called for this merge.
                    notifyMergeError(e.toString());
                }
            }
        });
    }
}
