/*
 * Samples the microphone, turns each block of samples into an FFT spectrum and drives a lamp color
 * from it. The fragment builds an AudioRecorder, attaches its listener, calls start() to schedule
 * the recording task and then resume() to begin capture; onDestroy pauses and then releases it.
 * Each pass of the recording task reads PCM, keeps a power-of-two number of samples, thins them by
 * stride, runs fft and passes the real parts to the listener. The listener averages the first
 * spectrum, takes its base-10 log, converts that to an HSV color and hands the send to an
 * executor.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.common.DbColorConverter;
import com.tuya.smart.common.Complex;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.MusicPlayService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioVoiceFragment extends BaseFragment {
    private static final String TAG = AudioVoiceFragment.class.getSimpleName();

    /**
     * Gates the listener: a spectrum becomes a color command only when allow() returns true, so
     * many delivered blocks send nothing.
     */
    BitmapUtils.Throttle gapCtl = new BitmapUtils.Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The recorder must exist and have its listener before start(), because the scheduled task
        // reads the listener field on each pass; start() runs before resume(), so paused is
        // already false when capture begins.
        recordMngr = new AudioRecorder();
        recordMngr.setListener(audioRecordDataListener);

        recordMngr.start();

        startRecord();
        return inflater.inflate(R.layout.fragment_audio_voice, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops capture, then cancels the recording task and releases the microphone.
        stopRecord();
        recordMngr.release();
    }

    private MusicPlayService.IAudioRecordDataListener audioRecordDataListener =
            new MusicPlayService.IAudioRecordDataListener() {
                // One converter for the listener's lifetime, reused for every block to map a
                // log-scale level to an HSV color.
                DbColorConverter converter = new DbColorConverter();

                @Override
                public void onRecordData(final ArrayList<int[]> buf) {
                    Log.i(TAG, "DB -> RGB: --- + c");
                    // Only the first spectrum in buf is used; any others in the same call are
                    // dropped. Example: values {4, 6} sum to 10, the mean is 5 and dbRet =
                    // log10(5) ≈ 0.699. A mean of zero gives negative infinity and a negative mean
                    // gives NaN, and either goes to the converter.
                    if (buf.size() > 0 && gapCtl.allow()) {
                        double db = 0;
                        for (int x : buf.get(0)) {
                            db += x;
                        }
                        final double dbRet = Math.log10(db / buf.get(0).length);
                        final BitmapUtils.HsvColor c = converter.toHsvColor(dbRet);
                        // The level and color are final locals so the runnable can capture them;
                        // the device send runs on the executor, not inside the listener callback.
                        ThreadPoolHelper.getDelayedExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "DB -> RGB: " + dbRet + " -> " + String.valueOf(c));
                                DeviceCommander.sendColorWithFlag(0xffff, (byte) 0xe2, c);
                            }
                        });
                    }
                }
            };

    /**
     * Owned by this fragment from onCreateView until onDestroy releases it.
     */
    private AudioRecorder recordMngr;

    /**
     * Goes through the recorder's busy lock, like stopRecord.
     */
    private void startRecord() {
        recordMngr.resume();
    }

    private void stopRecord() {
        recordMngr.pause();
    }

    /**
     * Captures mono 16-bit PCM at 8000 Hz, transforms each read block, and hands the result to the
     * listener.
     */
    public static class AudioRecorder {
        private AudioRecord recorder;
        private MusicPlayService.IAudioRecordDataListener listener;
        /**
         * Sample-thinning step for the FFT input; the constructor recomputes it from bufferSize.
         */
        private int stride = 4;
        private ArrayList<short[]> pcmBuffers = new ArrayList<>();
        /**
         * Collects spectra under its own lock; the task clones and clears it before calling the
         * listener, so each call gets only the blocks added since the previous call.
         */
        private ArrayList<int[]> spectrumBuffers = new ArrayList<>();
        /**
         * Recomputed on each block as the largest power of two not above the number of samples
         * read.
         */
        private int sampleCount = 256;
        /**
         * Platform minimum buffer size in bytes for 8000 Hz mono 16-bit input. The readBuf
         * initializer in recordTask reads this field, and field initializers run before the
         * constructor body.
         */
        private int bufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        /**
         * Spin lock shared by start, pause and resume so their flag and recorder changes do not
         * interleave; the recording task does not take it.
         */
        private AtomicBoolean busy = new AtomicBoolean(false);
        /**
         * started lets start() schedule the task only once; paused makes the task skip its work
         * without cancelling it.
         */
        private boolean started = false;
        private boolean paused = false;

        public void setListener(MusicPlayService.IAudioRecordDataListener lsnr) {
            listener = lsnr;
        }

        /**
         * The AudioRecord is created stopped, so no block is read until resume() calls
         * startRecording.
         */
        public AudioRecorder(int bufSize) {
            bufferSize = bufSize;
            bufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Keeps roughly 128 input points per block. For example, bufferSize 640 gives stride
            // 4 (a power of two, so the FFT gets a power-of-two count), and 128 or less gives 1.
            stride = bufferSize > 128 ? floorPowerOfTwo(bufferSize / 128) : 1;
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

        /**
         * Uses the platform minimum buffer size for the same format.
         */
        public AudioRecorder() {
            this(AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        }

        /**
         * Schedules recordTask only on the first call; later calls only clear paused. Capture
         * itself is started by resume(), not here.
         */
        public void start() {
            while (!busy.compareAndSet(false, true)) ;
            Log.i(TAG, "Start to init record!");
            if (!started) {
                started = true;
                ThreadPoolHelper.getDelayedExecutor().scheduleTask(recordTask, 80L, 0L);
            }

            paused = false;
            busy.set(false);
        }

        /**
         * Sets paused so the task stops reading, then calls stop() only while recording, so a
         * second pause makes no stop() call.
         */
        public void pause() {
            while (!busy.compareAndSet(false, true)) ;
            Log.i(TAG, "Start to pause record!");
            paused = true;
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
            }
            busy.set(false);
        }

        /**
         * Clears paused and calls startRecording only from the stopped state, so resuming twice
         * starts recording once.
         */
        public void resume() {
            while (!busy.compareAndSet(false, true)) ;
            Log.i(TAG, "Start to resume record!");
            paused = false;
            if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                recorder.startRecording();
            }
            busy.set(false);
        }

        /** Cancels the recording task and releases the recorder; it is not used afterwards. */
        public void release() {
            ThreadPoolHelper.getDelayedExecutor().cancelTask(recordTask);
            recorder.release();
        }

        /**
         * Each pass does nothing unless the recorder is started, not paused, the throttle allows
         * and the AudioRecord is recording; otherwise it reads, transforms and delivers one block.
         */
        private Runnable recordTask = new Runnable() {
            // The same array is reused on every pass and is also added to pcmBuffers each time.
            short[] readBuf = new short[bufferSize];
            short[] tmpBuf = new short[8192];
            BitmapUtils.Throttle throttle = new BitmapUtils.Throttle(80L);

            @Override
            public void run() {
                if (started && !paused && throttle.allow()) {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        // This overload blocks until up to bufferSize / 8 shorts arrive and
                        // returns the count or a negative error code.
                        int res = recorder.read(readBuf, 0, bufferSize / 8);
                        Log.i(TAG, "readed stamp: " + res);
                        synchronized (AudioRecorder.this.pcmBuffers) {
                            AudioRecorder.this.pcmBuffers.add(readBuf);
                        }
                        // Example: bufferSize 640 requests 80 shorts; res 80 gives sampleCount 64,
                        // and with stride 4 the FFT gets 16 points. A res of 0 or a negative error
                        // gives sampleCount 0 and empty arrays.
                        sampleCount = floorPowerOfTwo(res);
                        System.arraycopy(readBuf, 0, tmpBuf, 0, sampleCount);
                        Log.i(TAG, "cp to tmpBuf stamp");
                        // sampleCount and stride are both powers of two, so the rounded-up
                        // division gives sampleCount / stride, or 1 when stride is larger, e.g.
                        // (64 + 3) / 4 = 16.
                        Complex[] complexs = new Complex[(sampleCount + stride - 1) / stride];
                        int[] outInt = new int[(sampleCount + stride - 1) / stride];
                        Log.i(TAG, "alloc fft stamp");
                        for (int i = 0; i < sampleCount; i = i + stride) {
                            complexs[i / stride] = new Complex(tmpBuf[i]);
                        }
                        fft(complexs, complexs.length);
                        for (int i = 0; i < outInt.length; i++) {
                            // Only the real part of each bin is kept.
                            outInt[i] = complexs[i].getReal();
                            Log.i(TAG, "complexs[ i ].getIntValue()" + complexs[i].getReal());
                        }
                        // The new spectrum is added, and the list is copied and cleared under the
                        // lock, so the listener works on its own copy outside it.
                        ArrayList<int[]> buf = new ArrayList<>();
                        synchronized (AudioRecorder.this.spectrumBuffers) {
                            AudioRecorder.this.spectrumBuffers.add(outInt);
                            if (AudioRecorder.this.spectrumBuffers.size() == 0) {
                                return;
                            }
                            buf = (ArrayList<int[]>) AudioRecorder.this.spectrumBuffers.clone();
                            AudioRecorder.this.spectrumBuffers.clear();
                        }
                        // listener is read without synchronization, so it must be set before
                        // start() schedules the task.
                        if (listener != null) {
                            Log.d(TAG, "new record value:     " + buf.toString());
                            listener.onRecordData(buf);
                        }
                        Log.i(TAG, "end stamp");
                    }
                }
            }
        };

        /**
         * Doubles ret past value and steps back once, giving the largest power of two not above a
         * positive value: 80 gives 64, 64 gives 64, 1 gives 1, and 0 or a negative gives 0.
         */
        private static int floorPowerOfTwo(int value) {
            int ret = 1;
            while (ret <= value) {
                ret <<= 1;
            }
            return ret >> 1;
        }

        // In-place radix-2 FFT; n is expected to be a power of two, and 0 or 1 leaves data as it is
        public static void fft(Complex[] data, int n) {
            if (n < 2)
                return;
            Complex w = new Complex(); //旋转因子
            Complex c = new Complex();
            int i, j, k, m, mh;
            // Half of n; it is the top bit used when stepping the bit-reversed counter j.
            int nu = n / 2;
            int f = n;
            for (m = 1; (f = f / 2) != 1; m++) ; // m = log2(n)
            j = nu;
            // Bit-reversal reorder: j is i with its bits reversed, and swapping only when i < j
            // moves each pair once; for n = 8 this swaps 1 with 4 and 3 with 6.
            for (i = 1; i <= n - 2; i++) {
                if (i < j) {
                    c = data[j];
                    data[j] = data[i];
                    data[i] = c;
                }
                k = nu;
                // Adds one to j counting from the top bit: clears leading ones, then sets the
                // first zero bit.
                while (j >= k) {
                    j = j - k;
                    k = k / 2;
                }
                j = j + k;
            }
            // Stage level combines blocks of span = 2^level points from two halves of mh points
            // each; for n = 16 the spans are 2, 4, 8 and 16.
            for (int level = 1; level <= m; level++) {
                int span = (int) Math.pow(2, level);
                mh = span / 2;
                for (k = 0; k < mh; k++) {
                    float angle = (float) (2 * Math.PI / span);
                    // w = cos(k·2π/span) − i·sin(k·2π/span), with the angle rounded to float
                    // first.
                    w.real = Math.cos(k * angle);
                    w.imag = Math.sin(k * angle);
                    w.imag *= -1.0;
                    // Combines entry i with entry i + mh of each block using the same w.
                    for (i = k; i < n; i = i + span) {
                        j = i + mh;
                        c = data[j].multiply(w);
                        data[j] = data[i].add(c);
                        data[i] = data[i].subtract(c);
                    }
                }
            }
        }

    }
}
