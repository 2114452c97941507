/*
 * Bound Android service that keeps a song list, plays it with one MediaPlayer and turns the audio
 * spectrum into lamp colours. Searches collect songs into searchList from the media store,
 * remembered folders and external storage, then merge them with musicList, drop duplicate paths
 * and sort the result into the new musicList. play(idx) sets currentIndex and prepares the file,
 * and the prepared callback starts playback and enables the Visualizer. Throttled FFT captures
 * become per-band dB values whose average becomes an HSV colour sent to the device, and each
 * finished song advances by the loop mode kept in AppContext.config.
 */
package com.braralor.meshlamp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DbColorConverter;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.common.MusicMetadataReader;
import com.tuya.smart.common.SongData;
import com.tuya.smart.common.TextTokenizer;
import com.tuya.smart.common.ThreadPoolHelper;
import com.braralor.meshlamp.ui.fragment.morefunction.NewMusicFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicPlayService extends Service {
    private static final String TAG = MusicPlayService.class.getSimpleName();

    /**
     * 搜索的音乐扩展名
     **/
    public final static String[] searchMusicExts = {".mp3", ".wma", ".ogg", ".acc"};

    /**
     * 当前播放索引
     */
    private int currentIndex = -1;

    /**
     * 音乐列表
     */
    private List<SongData> musicList = new LinkedList<>();

    /**
     * 搜索结果列表
     */
    private static boolean searchedExternalStorage = false;
    /**
     * Searches append here; SortAndUniqueList merges this list with musicList, publishes it as
     * musicList and puts a fresh empty list in its place.
     */
    private List<SongData> searchList = new LinkedList<>();

    /**
     * define binder
     */
    private ServiceBinder binder;

    /**
     * 定义音乐状态消息
     */
    public static class MusicPlayListener {
        //歌曲开始播放事件
        public void onSongStarted(SongData song) {
        }

        //歌曲自然播放结束事件
        public void onSongCompleted() {
        }

        //暂停播放事件
        public void onPaused() {
        }

        //恢复播放事件
        public void onResumed() {
        }

        //播放模式改变时间
        public void onPlayModeChanged(int oldMode, int newMode) {
        }

        //播放过程中功率数据
        public void onDbLevel(double db) {
        }

        //列表更新事件
        public void onPlayListUpdated() {
        }
    }

    /**
     * Starts as a no-op listener, and setMusicPlayListener turns null into a new no-op one, so
     * most call sites invoke it without a null check.
     */
    private MusicPlayListener musicPlayListener = new MusicPlayListener();

    /**
     * 上一个歌曲信息缓存
     */
    private SongData lastSongData = null;

    /**
     * 音乐FFT数据接收
     */
    public interface IMusicFFTListener {
        /**
         * points holds four floats per band, two (x, y) end points as built in computeFft; dbData
         * holds one dB value per band.
         */
        public void onFftData(float[] data, int[] dbData);
    }
    /**
     * Default receiver of FFT results: it averages the band levels, converts the average to an HSV
     * colour, sends it to NewMusicFragment.mDeviceAddress with the 0xe2 flag and reports the level
     * to the play listener.
     */
    private IMusicFFTListener musicFFTListener = new IMusicFFTListener() {
        private DbColorConverter converter = new DbColorConverter();
        // frameCount and lastTimeMs only feed the once-per-second frame-rate log; lastTimeMs
        // starts at 0, so the first frame logs at once.
        private int frameCount = 0;
        private long lastTimeMs = 0;
        @Override
        public void onFftData(float[] data, final int[] dbData) {
            Log.i(TAG, "Music Recorder new data:" + dbData);

            double db = 0;
            for (int d : dbData) {
                db += d;
            }

            // Example: band levels 20, 30 and 40 average to 30.0, which the converter then maps to
            // a colour.
            final double dbRet = db / dbData.length;
            final BitmapUtils.HsvColor color = converter.toHsvColor(dbRet);

            DeviceCommander.sendColorWithFlag(NewMusicFragment.mDeviceAddress, (byte) 0xe2, color);

            Log.i(TAG, "DB -> RGB: " + dbRet + " -> " + color);

            // The listener runs on a pool thread, so the capture callback returns without waiting
            // for it.
            ThreadPoolHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if(musicPlayListener != null) {
                        musicPlayListener.onDbLevel(dbRet);
                    }

                    Log.i(TAG, "DB -> RGB: " + dbRet + " -> " + color);
                }
            });

            frameCount++;
            long cur = System.currentTimeMillis();
            // After more than 1000 ms the count of frames seen in that time is logged and the
            // window restarts.
            if(cur - lastTimeMs > 1000) {
                Log.i("MUSIC", "count:" + frameCount + ", time:" + (cur - lastTimeMs));
                frameCount = 0;
                lastTimeMs = cur;
            }
        }
    };

    /**
     * media player
     */
    private MediaPlayer player;
    /**
     * Created in onCreate, where it registers itself for becoming-noisy broadcasts; onDestroy
     * unregisters it.
     */
    private MusicIntentReceiver autoStopWhenPluged;
    /**
     * equalizer and visualizer stay null if creating them in onCreate throws, and each use of them
     * checks for null, so playback goes on without colour output.
     */
    private Equalizer equalizer;
    private Visualizer visualizer;

    Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        // onFftDataCapture passes a capture on to computeFft only when throttle.allow() returns
        // true.
        BitmapUtils.Throttle throttle = new BitmapUtils.Throttle(80);

        // One buffer is reused across captures and grown to fft.length * 4 only when too small, so
        // a listener that keeps the array sees it overwritten by the next capture.
        private float[] points = null;

        /**
         * Compute per-band dB levels from the captured FFT (real/imaginary pairs) and pass them
         * to the FFT listener.
         */
        public void computeFft(byte[] fft) {
            // Band i reads bytes scale*i and scale*i + 1 as real and imaginary parts. Example: a
            // 1024-byte capture gives 102 bands and skip 1024 / 256 = 4, so only bands 0, 4, ...,
            // 100 are filled; the rest stay 0 in dbData and still count in the listener's average.
            int scale = 10;
            int skip = 1;

            if(fft.length > 256) {
                skip = fft.length / 256;
            }

            if(points == null || points.length < fft.length * 4) {
                points = new float[fft.length * 4];
            }

            final int mag_size = fft.length / scale;
            int[] dbData = new int[mag_size];

            for (int i = 0; i < mag_size; i += skip) {
                // x of both end points is 40 * i, so filled bands are drawn at x 0, 160, 320 and
                // so on when skip is 4.
                points[i * 4] = i * 4 * scale;
                points[i * 4 + 2] = i * 4 * scale;
                byte rfk = fft[scale * i];
                byte ifk = fft[scale * i + 1];
                // Power re² + im² is floored at 1 so log10 never sees 0. Example: re 3, im 4 gives
                // 25, 10 * log10(25) ≈ 13.98, stored as 13; the byte range caps power at 32768,
                // about 45 dB.
                int db = (int)(10 * Math.log10((float)Math.max(1, rfk * rfk + ifk * ifk)));
                dbData[i] = db;

                points[i * 4 + 1] = scale;
                // The lower end is fixed at y = scale and the upper one at scale - (2 * db - 10);
                // db 13 gives 10 - 16 = -6.
                points[i * 4 + 3] = scale - (db * 2 - 10);
            }

            if(musicFFTListener != null) {
                musicFFTListener.onFftData(points, dbData);
            }
        }

        // Waveform capture is requested in onCreate, but its data is ignored here; only FFT data
        // drives the lamp.
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                          int samplingRate) {
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                     int samplingRate) {
            if(throttle.allow()) {
                computeFft(bytes);
            }
        }
    };

    /**
     * The player must exist before the Equalizer and Visualizer because both attach to its audio
     * session id.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder();
        player = new MediaPlayer();
        // A partial wake lock keeps the CPU running while music plays with the screen off.
        player.setWakeMode(this.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // On natural end of a song the listener is told, the Visualizer is turned off and playNext
        // picks the next index by loop mode.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                musicPlayListener.onSongCompleted();
                if(visualizer != null) {
                    visualizer.setEnabled(false);
                }
                playNext();
            }
        });

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                // Clearing the previous song's flag first means this path leaves only the newly
                // prepared song marked playing.
                if (lastSongData != null) {
                    lastSongData.playing = false;
                }

                lastSongData = MusicPlayService.this.getMusicInfo(currentIndex);
                if (lastSongData != null) {
                    lastSongData.playing = true;
                }

                if (visualizer != null) {
                    visualizer.setEnabled(true);
                }

                mp.start();
                if (musicPlayListener != null) {
                    // currentIndex was set by play before prepare, so it names the song just
                    // prepared.
                    musicPlayListener.onSongStarted(musicList.get(currentIndex));
                }
            }
        });

        // Any failure creating the audio effects is swallowed and the fields stay null or half
        // set; the capture size is the largest allowed and the rate half the maximum, with
        // waveform and FFT both requested.
        try {
            equalizer = new Equalizer(0, player.getAudioSessionId());
            equalizer.setEnabled(true);
            visualizer = new Visualizer(player.getAudioSessionId());
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
        } catch (Throwable e) {
        }
        autoStopWhenPluged = new MusicIntentReceiver(this);
    }

    @Override
    public void onDestroy() {
        // Effects are released before the player whose session they use.
        autoStopWhenPluged.unregister();
        if(equalizer != null) {
            equalizer.release();
        }
        if(visualizer != null) {
            visualizer.release();
        }
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * define binder
     */
    public class ServiceBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    /***** end define binder ****/
    public void setMusicPlayListener(MusicPlayListener listener) {
        // A null listener is replaced by a new no-op one rather than stored.
        Log.i(TAG, "Change music play listener: " + musicPlayListener + " -> " + listener);
        if(listener != null) {
            musicPlayListener = listener;
        } else {
            musicPlayListener = new MusicPlayListener();
        }
    }

    /**
     * Replacing this removes the default device-colour output; a null listener makes computeFft
     * skip delivery.
     */
    public void setMusicFFTListener(IMusicFFTListener listener) {
        musicFFTListener = listener;
    }

    /**
     * Audio media record real time data.
     */
    public interface IAudioRecordDataListener {
        void onRecordData(ArrayList<int[]> data);
    }

    /**********************************
     * 音乐文件搜索代码
     **********************************
     * Media scanner class for connecting and scanning for new media files
     */
    class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * When the scanner connects, this walks scanPath, counts files handed to the scanner in
         * pendingScans and, once every reported scan has come back, runs search() and disconnects.
         */
        public String scanPath = "";
        public String mimeType = "";
        private AtomicInteger pendingScans = new AtomicInteger(0);

        private MediaScanClient() {
        }

        /**
         * Recurses into folders; each plain file is counted before scanFile so an early completion
         * cannot bring the count to zero while files are still being handed over.
         */
        private void scanDirectory(File path_) {
            if(path_.isDirectory()) {
                File[] files = path_.listFiles();
                if(files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        scanDirectory(files[i]);
                    }
                }
            } else {
                Log.d(TAG, "Checking file: " + path_ + ", " + pendingScans.get());
                pendingScans.incrementAndGet();
                scanner.scanFile(path_.getAbsolutePath(), mimeType);
            }
        }

        @Override
        public void onMediaScannerConnected() {
            Log.i(TAG, "Media scanner connected and ready for scan(" + mimeType + ") in path: " + scanPath);
            // The count restarts for every connection, and scanPath and mimeType are cleared after
            // the walk so the next scan must set them again.
            pendingScans.set(0);
            scanDirectory(new File(scanPath));
            scanPath = "";
            mimeType = "";
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            searchList.clear(); //clear searched results of system data provider & all previous scaned.

            Log.i(TAG, "scanded file: " + path + "(" + uri + "), " + pendingScans.get());
            // Only the last outstanding completion starts the media-store search, which refills
            // the list just cleared.
            if (pendingScans.decrementAndGet() == 0) {
                Log.i(TAG, "All file scan succ");

                search();
                scanner.disconnect();
            }
        }
    };
    public void clearUserScanDir(){

    }
    private MediaScanClient scanClient = new MediaScanClient();
    /**
     * scanClient is declared first because the connection takes it as its client when the fields
     * are initialised.
     */
    private MediaScannerConnection scanner = new MediaScannerConnection(this, scanClient);

    private final boolean usingScanner = false;

    /**
     * Returns how many songs this one file added, 0 or 1: only .mp3 names are read, and files with
     * no metadata or an empty artist are skipped. Example: "a.mp3" with artist "X" is added and
     * returns 1.
     */
    private final int searchFileImp(File file, String[] ext) {
        int ret = 0;
        String fileName = file.getAbsolutePath();

        for (int i = 0; i < ext.length; ++i) {
            if (fileName.endsWith(ext[i]) && ext[i].equals(".mp3")) {
                MusicMetadataReader.SongInfo info = MusicMetadataReader.readSongInfo(fileName);

                Log.d(TAG, "Find new music:  " + info);
                if (info != null) {
                    SongData data = new SongData();
                    data.path = fileName;
                    data.title = info.title;
                    data.album = info.album;
                    data.artist = info.artist;

                    if (data.artist == null || data.artist.isEmpty()) {
                        break;
                    }

                    searchList.add(data);

                    ret++;
                }
            }
        }

        return ret;
    }

    /**
     * ret counts matches directly inside this folder only; results of recursive calls are dropped,
     * so a folder is remembered in userScanDir only if it holds a matching file itself.
     */
    private final int searchImp(File file, String[] ext, boolean recursive) {
        int ret = 0;

        // A null file, null extensions or an empty extension array yields 0.
        if ((file != null) && (ext != null) && (ext.length != 0)) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        if (!files[i].isDirectory()) {
                            ret += searchFileImp(files[i], ext);
                        } else if (recursive) {
                            searchImp(files[i], ext, recursive);
                        }
                    }
                }

                if (ret > 0) {
                    Log.i(TAG, "Find a dir contains music and saved: " + file.getAbsolutePath());
                    AppContext.config.userScanDir.add(file.getAbsolutePath());
                }
            } else {
                ret = searchFileImp(file, ext);
            }
        }

        return ret;
    }

    /**
     * Set while either search method runs; a call made while it is set returns at once without
     * searching.
     */
    public AtomicBoolean isSearching = new AtomicBoolean(false);

    /**
     * Walks the path recursively, adding matches to searchList, then merges them into musicList.
     */
    public void search(String path, String[] ext) {
        if (isSearching.get()) {
            Log.i(TAG, "Find music from dir passed, service is already searching: " + path);
            return;
        }

        isSearching.set(true);

        try {
            File file = new File(path);
            searchImp(file, ext, true);

            Log.i(TAG, "Find music " + searchList.size() + " from dir: " + path);
            SortAndUniqueList();
        } finally {
            // The flag is reset even when the walk throws, so later searches are not blocked.
            isSearching.set(false);
        }
    }

    public void search(String path) {
        search(path, searchMusicExts);
    }

    /**
     * Collects songs from the external and internal media stores, then remembered folders (not
     * recursively), then once per process the whole external storage, and merges them into
     * musicList.
     */
    public void search() {
        if (isSearching.get()) {
            Log.i(TAG, "Find system data provider music passed, service is already searching!");
            return;
        }

        isSearching.set(true);

        try {
            // IS_MUSIC != 0 keeps only entries the media store marks as music.
            String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
            // Indices below follow this order: 1 artist, 2 title, 4 file path, 5 duration, 6
            // album.
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM};

            Cursor cursor_ext = null;
            Cursor cursor_int = null;
            try {
                cursor_ext = MusicPlayService.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
                cursor_int = MusicPlayService.this.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, projection, selection, null, null);

                for (Cursor cursor : new Cursor[]{cursor_ext, cursor_int}) {
                    while (cursor.moveToNext()) {
                        try {
                            // Durations are in milliseconds, so songs of 10 seconds or less are
                            // skipped; a missing or unparsable duration throws and the row is
                            // skipped too.
                            if (Long.parseLong(cursor.getString(5)) <= 10000) {
                                continue;
                            }

                        } catch (Throwable e) {
                            continue;
                        }

                        SongData data = new SongData();
                        data.path = cursor.getString(4);
                        data.title = cursor.getString(2);
                        data.artist = cursor.getString(1);
                        data.album = cursor.getString(6);

                        searchList.add(data);
                    }
                }
            } finally {
                // Both cursors are closed here even when a query or read throws.
                if (cursor_ext != null) {
                    cursor_ext.close();
                }
                if (cursor_int != null) {
                    cursor_int.close();
                }
            }

            Log.i(TAG, "Find music " + searchList.size() + " from system content provider!");

            boolean userScanedDir = false;
            for (String userDir : AppContext.config.userScanDir) {
                int cnt = searchImp(new File(userDir), searchMusicExts, false);
                if (cnt > 0) {
                    userScanedDir = true;
                }
                Log.i(TAG, "Searching music(" + cnt + ") in user defined dir: " + userDir);
            }

            // The full external-storage walk runs only if no remembered folder gave a song and it
            // has not run in this process; the static flag is set first, so a walk that finds
            // nothing is not repeated.
            if (!userScanedDir && !searchedExternalStorage) {
                searchedExternalStorage = true;

                String defDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                int cnt = searchImp(new File(defDir), searchMusicExts, true);
                Log.i(TAG, "Searching music(" + cnt + ") in user defined dir: " + defDir);
            }

            SortAndUniqueList();
        } finally {
            isSearching.set(false);
        }
    }

    /**
     * Merges searchList into musicList: existing songs are prepended, entries sorted by path,
     * duplicate paths dropped, the rest sorted by artist and title, and the result becomes
     * musicList.
     */
    private void SortAndUniqueList() {
        // Collections.sort is stable, so for equal paths the entry from musicList stays first and
        // the later search result is removed, keeping the old object and its playing flag.
        searchList.addAll(0, musicList);

        //Unique list by path
        Collections.sort(searchList, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByPath((SongData) o1, (SongData) o2);
            }

            public int compareByPath(SongData lhs, SongData rhs) {
                return lhs.path.compareTo(rhs.path);
            }
        });

        // Stepping i back after a removal re-checks the same position, so a run like a, a, a
        // collapses to one a.
        for (int i = 0; i < searchList.size() - 1; i++) {
            SongData son1 = searchList.get(i);
            SongData son2 = searchList.get(i + 1);
            if (son1.path.equals(son2.path)) {
                searchList.remove(i + 1);
                i--;
            }
        }

        //Sort by alph
        Collections.sort(searchList, new Comparator() {
            // Reused fallback tokens: when the tokenizer returns nothing, the whole
            // artist-plus-title text is compared as one token.
            TextTokenizer.TextToken leftToken = new TextTokenizer.TextToken();
            TextTokenizer.TextToken rightToken = new TextTokenizer.TextToken();
            public int compare(Object o1, Object o2) {
                return compareByName((SongData) o1, (SongData) o2);
            }

            public int compareByName(SongData lhs, SongData rhs) {
                // A null artist or title becomes the text "null" in this concatenation.
                String lfullName = lhs.artist + lhs.title;
                String rfullName = rhs.artist + rhs.title;
                ArrayList<TextTokenizer.TextToken> ltokens = TextTokenizer.getInstance().tokenize(lfullName);
                ArrayList<TextTokenizer.TextToken> rtokens = TextTokenizer.getInstance().tokenize(rfullName);

                int ret = 0;

                //TODO: 这里有问题，应该按名字和歌手名分别排序, 而不是简单一起排序
                if(ltokens.size() == 0) {
                    leftToken.text = lfullName;
                    ltokens.add(leftToken);
                }
                if(rtokens.size() == 0) {
                    rightToken.text = rfullName;
                    rtokens.add(rightToken);
                }

                int i = 0;
                int ltLen = ltokens.size();
                int rtLen = rtokens.size();
                int ctLen = ltLen < rtLen ? ltLen: rtLen;

                for (i = 0; i < ctLen; i++) {
                    String ls = ltokens.get(i).text;
                    String rs = rtokens.get(i).text;
                    int comp = ls.compareTo(rs);

                    if (0 != comp) {
                        ret = comp;
                        break;
                    }
                }

                // If all shared tokens match, ret = rtLen - ltLen: with 2 left and 3 right tokens
                // ret is 1, so the shorter name sorts after the longer one.
                if(i == ctLen) {
                    ret = rtLen - ltLen;
                }

                ltokens.clear();
                rtokens.clear();

                return ret;
            }
        });

        //Update current play list.
        musicList = searchList;
        // currentIndex is left as is and now indexes into the newly sorted list.
        musicPlayListener.onPlayListUpdated();

        //Clear old list.
        searchList = new LinkedList<SongData>();
    }

    /**
     * 获取音乐列表中音乐总数
     */
    public int getMusicCount() {
        return musicList.size();
    }

    /**
     * 获取歌曲信息
     */
    public SongData getMusicInfo(int index) {
        // Returns null for any index outside the list, including the initial -1.
        if (index >= 0 && index < musicList.size()) {
            return musicList.get(index);
        }
        return null;
    }

    /**
     * 自动切换新歌曲
     */
    private int getNextIdx() {
        // Mode 0 wraps forward (size 5, index 4 gives 0), mode 1 repeats the current index, mode 2
        // picks a non-negative random index; an empty list gives -1 and any other mode keeps the
        // current index.
        int idx = -1;
        if (musicList != null && musicList.size() > 0) {
            idx = currentIndex;
            switch (AppContext.config.musicLoopMode) {
                case 0:
                    idx = (currentIndex + 1) % musicList.size();
                    break;
                case 1:
                    idx = currentIndex;
                    break;
                case 2:
                    idx = ((int) (Math.random() * Integer.MAX_VALUE)) % musicList.size();
                    break;
                default:
                    break;
            }
        }

        return idx;
    }

    private int getPreIdx() {
        int idx = -1;
        if (musicList != null && musicList.size() > 0) {
            idx = currentIndex;
            switch (AppContext.config.musicLoopMode) {
                case 0:
                    if(musicList.size() == 1) {}
                    // Adding the size before the modulo keeps the result non-negative: index 0 of
                    // 5 gives (0 - 1 + 5) % 5 = 4.
                    idx = (currentIndex - 1 + musicList.size()) % musicList.size();
                    break;
                case 1:
                    idx = currentIndex;
                    break;
                case 2:
                    idx = ((int) (Math.random() * Integer.MAX_VALUE)) % musicList.size();
                    break;
                default:
                    break;
            }
        }

        return idx;
    }

    /**
     * 获取当前播放音乐
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /***************播放器控制事件******************/

    /**
     * 更新歌曲列表
     */
    public void addMusicList(List<SongData> list) {
        // Appends without removing duplicates or notifying the listener; the next
        // SortAndUniqueList merges and de-duplicates these entries.
        musicList.addAll(list);
    }

    /**
     * 切换播放模式
     */
    public void setMusicPlayMode(int playMode) {
        // Only modes 0 to 2 are accepted; any other value is ignored without a callback.
        if(playMode >= 0 && playMode < 3) {
            int oldMode = AppContext.config.musicLoopMode;
            AppContext.config.musicLoopMode = playMode;
            musicPlayListener.onPlayModeChanged(oldMode, playMode);
        }
    }

    /**
     * 获取当前播放模式
     */
    public int getMusicPlayMode() {
        return AppContext.config.musicLoopMode;
    }

    /**
     * 获取歌曲当前进度
     */
    public int progress() {
        // Positions and durations are MediaPlayer milliseconds; without a player these return 0.
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * 获取歌曲总长度
     */
    public int duration() {
        return player != null ? player.getDuration() : 0;
    }

    /**
     * 设置歌曲播放进度
     */
    public void setProgress(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    /**
     * 获取当前播放进度
     */
    public int getProgress() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * 初始化音乐播放、数据IO操作
     */
    private void initPalyerData() {
        // reset returns the player to idle, which setDataSource needs; playback starts in the
        // prepared listener set in onCreate, and any failure here is swallowed, leaving the player
        // unstarted.
        player.reset();
        try {
            Log.d(TAG, "new buffer music info(" + currentIndex + ")：  " + musicList.get(currentIndex));
            player.setDataSource(musicList.get(currentIndex).path);
            player.prepare();
        } catch (Throwable e) {
        }
    }


    /**
     * 定义自动插拔耳机事件监听
     */
    public static class MusicIntentReceiver extends BroadcastReceiver {
        /**
         * The no-argument constructor leaves this null, so such an instance neither registers,
         * pauses nor unregisters.
         */
        private MusicPlayService service = null;

        public MusicIntentReceiver() {
            super();
        }

        public MusicIntentReceiver(MusicPlayService svc) {
            service = svc;
            if (service != null) {
                IntentFilter autoDetectPlug = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                service.registerReceiver(this, autoDetectPlug);
            }
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Audio becoming noisy, such as headphones being unplugged, pauses playback.
            if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (service != null) {
                    service.playOrPause(false);
                }
            }
        }

        public void unregister() {
            if (service != null) {
                service.unregisterReceiver(this);
            }
        }
    }

    /********************* player controller *****************************/
    /**
     * 播放或暂停音乐
     *
     */
    public void playOrPause(boolean bPlay) {
        // Asking for the state the player is already in does nothing.
        if(player == null || isPlaying() == bPlay) {
            return;
        }

        if(!bPlay) {
            player.pause();
            if(visualizer != null) {
                visualizer.setEnabled(false);
            }
            musicPlayListener.onPaused();
        } else {
            // Resume only a song already under way; otherwise start over with playNext, which from
            // index -1 in order mode plays song 0, while repeat mode gets -1 and play ignores it.
            if(player.getCurrentPosition() > 0 && getCurrentIndex() >= 0) {
                player.start(); //直接播放
                if(visualizer != null) {
                    visualizer.setEnabled(true);
                }
                musicPlayListener.onResumed();
            } else {
                playNext();
            }
        }
    }

    /**
     * 判断歌曲是否在播放
     */
    public boolean isPlaying() {
        return player == null ? false :player.isPlaying();
    }

    /**
     * 播放指定歌曲
     */
    public void play(int idx) {
        // An out-of-range index, including -1 from an empty list, is ignored and the current song
        // keeps playing; a valid one stops the player before it is reset and prepared again.
        if (musicList != null &&
                (idx >= 0 && idx < musicList.size())) {
            currentIndex = idx;
            player.stop();
            initPalyerData();
        }
    }

    /**
     * 播放下一首歌曲
     */
    public void playNext() {
        play(getNextIdx());
    }

    /**
     * 播放上一首歌曲
     */
    public void playPrevious() {
        play(getPreIdx());
    }

    /********************** player controller end **************************/
}
