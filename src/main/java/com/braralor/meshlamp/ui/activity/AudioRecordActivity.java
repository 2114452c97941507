/*
 * Turns microphone input into lamp colors. The start button runs a background task that records 8
 * kHz mono 16-bit PCM and, every 120 ms, hands the samples just read to parse. parse keeps the
 * largest power-of-two prefix of those samples and takes every GAP-th one. It then runs the
 * in-place fft, averages the real parts of the result and has the shared converter map that
 * average to an HSV color, which DeviceCommander sends. The stop button and onDestroy clear
 * mIsRecord, which ends the task's loop, so the task stops and releases the recorder.
 */
package com.braralor.meshlamp.ui.activity;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tuya.smart.common.BitmapUtils.HsvColor;
import com.tuya.smart.common.Complex;
import com.tuya.smart.common.DbColorConverter;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;

import java.util.ArrayList;

public class AudioRecordActivity extends AppCompatActivity {
    /**
     * Set true by the background task as it starts and false by stopRecord; the recording loop
     * runs only while it is true.
     */
    private boolean mIsRecord;
    private int frequence = 8000;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int mBufferSize;
    /**
     * Holds only the buffer most recently given to parse, because each call clears it first.
     */
    private ArrayList<short[]> inBuf = new ArrayList<short[]>();
    private ArrayList<int[]> outBuf = new ArrayList<int[]>();
    short[] tmpBuf;
    // One converter for the screen, so each level is placed in the range of the levels before it.
    private DbColorConverter converter = new DbColorConverter();
    /**
     * Count of samples parse analyses for the current buffer, recomputed on every call.
     */
    int length = 256;
    int GAP = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);

        findViewById(R.id.start_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });
        findViewById(R.id.stop_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecord();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends a running recording, so its task stops and releases the recorder.
        stopRecord();
    }

    private void stopRecord() {
        mIsRecord = false;
    }

    private void startRecord() {
        new AudioRecordTask().execute();
    }

    class AudioRecordTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            mIsRecord = true;
            mBufferSize = AudioRecord.getMinBufferSize(frequence, channelConfig, audioEncoding);
            AudioRecord record = new AudioRecord(AudioSource.MIC, frequence, channelConfig, audioEncoding, mBufferSize);
            short[] buffer = new short[mBufferSize];
            record.startRecording();
            int bufferReadResult;

            // Decimation step for the FFT input, a power of two so the FFT gets a power-of-two
            // count. A 1024-sample buffer gives GAP 8, so every 8th sample is kept; 640 gives 4.
            // Buffers of 128 or fewer keep every sample.
            GAP = mBufferSize > 128 ? up2int(mBufferSize / 128) : 1;
            while (mIsRecord) {
                try {
                    // The 120 ms pause sets how often a color is sent; an interrupt is only
                    // logged, and the loop goes on.
                    Thread.currentThread().sleep(120);
                    bufferReadResult = record.read(buffer, 0, buffer.length);
                    // bufferReadResult is the count of samples read, and parse derives its
                    // analysis length from it.
                    parse(buffer, bufferReadResult);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            record.stop();
            record.release();
            return null;
        }
    }

    public void parse(short[] data, int res) {
        inBuf.clear();
        tmpBuf = new short[8192];
        synchronized (inBuf) {
            inBuf.add(data);
        }
        // Only the largest power of two not above the read count is used; for example, 1000
        // samples read gives length 512.
        length = up2int(res);
        System.arraycopy(data, 0, tmpBuf, 0, length);
        // Rounds up, so length 512 with GAP 4 gives 128 slots, one per kept sample; when length is
        // a power of two of at least GAP, this count is also a power of two.
        int[] outInt = new int[(length + GAP - 1) / GAP];
        Complex[] complexs = new Complex[outInt.length];
        for (int i = 0; i < length; i += GAP) {
            complexs[i / GAP] = new Complex(tmpBuf[i]);
        }
        fft(complexs, complexs.length);
        for (int i = 0; i < outInt.length; i++) {
            outInt[i] = complexs[i].getReal();
        }
        double db = 0.0;
        for (int x : outInt) {
            db += x;
        }
        // The mean real part over all FFT bins is the single value that picks the color.
        final double dbRet = db / outInt.length;
        HsvColor c = converter.toHsvColor(dbRet);
        // One color is sent per parsed buffer, with address 65535 and flag 226.
        DeviceCommander.sendColorWithFlag(65535, (byte) 226, c);
    }

    /**
     * Doubles ret until it passes iint, then halves it once, giving the largest power of two not
     * above iint: 1000 reaches 1024 and returns 512, and 512 also returns 512; zero or negative
     * input returns 0.
     */
    private static int up2int(int iint) {
        int ret = 1;
        while (ret <= iint) {
            ret = ret << 1;
        }
        return ret >> 1;
    }

    public static final float pi = 3.1415927F;

    /**
     * Radix-2 transform done in place over the first N entries of xin; the stage count is found by
     * halving N down to 1, so N is taken to be a power of two.
     */
    public static void fft(Complex[] xin, int N) {
        int f;
        int i;
        int j;
        int L;
        int m;
        int k;
        int B;
        int e2;
        int ip;
        float p;
        Complex w = new Complex();
        Complex t = new Complex();

        int nm;
        int N2 = N / 2;

        // Counts halvings to get m, the number of butterfly stages; for example, N 128 halves to 1
        // with m ending at 7.
        for (f = N, m = 1; (f = f / 2) != 1; m++) ;
        // Bit-reversal reorder: j carries the bit-reversed value of i, and swapping only when i <
        // j exchanges each pair once; indices 0 and N-1 map to themselves and are skipped.
        nm = N - 2;
        j = N2;
        for (i = 1; i <= nm; i++) {
            if (i < j) {
                t = xin[j];
                xin[j] = xin[i];
                xin[i] = t;
            }
            k = N2;

            // Adds one to j in reversed bit order by clearing set bits from the top down and then
            // setting the first clear bit.
            while (k <= j) {
                j = j - k;
                k = k / 2;
            }
            j = j + k;
        }

        // Stage L merges blocks of size e2 = 2^L from halves of size B; position j in each half
        // uses twiddle cos(2πj/e2) - i·sin(2πj/e2).
        for (L = 1; L <= m; L++) {
            e2 = (int) Math.pow(2, L);
            B = e2 / 2;
            for (j = 0; j < B; j++) {
                p = 2 * pi / e2;
                w.real = Math.cos(j * p);
                w.imag = -1 * Math.sin(j * p);
                for (i = j; i < N; i = i + e2) {
                    ip = i + B;
                    // Butterfly: t is computed before either element is overwritten, so the top
                    // becomes a + w·b and the bottom a - w·b.
                    t = xin[ip].multiply(w);
                    xin[ip] = xin[i].subtract(t);
                    xin[i] = xin[i].add(t);
                }
            }
        }
    }

}
