/*
 * Shows the song list and player controls of MusicPlayService and lets the user switch to a
 * microphone page. Creating the view binds to the service. Once connected, a listener is
 * registered whose callbacks all post refresh() to the main thread, and a background search of the
 * song library starts. refresh() copies the service's songs into mSongs for SongAdapter and
 * updates the title, play/pause label and loop-mode label. Buttons call the service directly.
 * onDestroyView detaches the listener, pauses playback and unbinds, in that order.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.SongData;
import com.tuya.smart.common.ThreadPoolHelper;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.MusicPlayService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Music page of MoreActivity: songs played by MusicPlayService, whose sound sets the colour of
 * the lamp in mDeviceAddress; the microphone tab hosts AudioVoiceFragment instead.
 */
public class NewMusicFragment extends BaseFragment {
    // Lamp that MusicPlayService sends the music colours to.
    public static int mDeviceAddress = 0xFFFF;
    /**
     * Null until onServiceConnected and again after a disconnect or onDestroyView, so every
     * handler checks it before calling the service.
     */
    private MusicPlayService mService;
    private ListView mSongList;
    private TextView mCurrentTitle, mPlayPause, mLoopMode, mTabPlayer, mTabMic;
    private View mPlayerPanel;
    private SongAdapter mSongAdapter = new SongAdapter();
    // The songs shown, copied on the UI thread, since the service's list grows on the search thread.
    private List<SongData> mSongs = new ArrayList<>();
    /**
     * Non-null exactly while the microphone child fragment is attached, which is how
     * showMicrophone knows whether to add or remove it.
     */
    private AudioVoiceFragment mVoiceFragment;

    /**
     * The same instance is passed to bindService and unbindService, which is what lets the unbind
     * match the bind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The listener is set before the first refresh, so changes after this point are
            // reported rather than missed.
            mService = ((MusicPlayService.ServiceBinder) binder).getService();
            mService.setMusicPlayListener(mPlayListener);
            // Shows whatever the service already holds before the new search adds to it.
            refresh();
            // The library is searched off the UI thread; the list refreshes on onPlayListUpdated.
            ThreadPoolHelper.getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Re-checked inside the task because onDestroyView may have cleared mService
                    // before the executor ran it.
                    if (mService != null) {
                        // Both searches, the no-argument one and then one rooted at the external
                        // storage directory, run one after the other on this background thread.
                        mService.search();
                        mService.search(Environment.getExternalStorageDirectory().getPath());
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Callbacks can arrive off the UI thread while the search thread grows the play list, so each
     * one only posts a refresh instead of touching views.
     */
    private MusicPlayService.MusicPlayListener mPlayListener = new MusicPlayService.MusicPlayListener() {
        @Override
        public void onSongStarted(SongData song) {
            postRefresh();
        }

        @Override
        public void onPaused() {
            postRefresh();
        }

        @Override
        public void onResumed() {
            postRefresh();
        }

        @Override
        public void onPlayModeChanged(int oldMode, int newMode) {
            postRefresh();
        }

        @Override
        public void onPlayListUpdated() {
            postRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_music, container, false);
        // Read from the hosting activity's intent, falling back to 0xFFFF when the extra is
        // absent; the field is static, so the last created view's value is kept.
        mDeviceAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        mSongList = (ListView) view.findViewById(R.id.music_list);
        mCurrentTitle = (TextView) view.findViewById(R.id.music_current_title);
        mPlayPause = (TextView) view.findViewById(R.id.music_play_pause);
        mLoopMode = (TextView) view.findViewById(R.id.music_loop_mode);
        mTabPlayer = (TextView) view.findViewById(R.id.music_tab_player);
        mTabMic = (TextView) view.findViewById(R.id.music_tab_mic);
        mPlayerPanel = view.findViewById(R.id.music_player_panel);
        mSongList.setAdapter(mSongAdapter);
        mSongList.setEmptyView(view.findViewById(R.id.music_empty));
        mSongList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mService != null) {
                    // The row position is used as the service's song index, which holds because
                    // refresh copies the songs in service order.
                    mService.play(position);
                }
            }
        });
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    // Passes the opposite of the current state, so one button both pauses and
                    // resumes; refresh updates the label at once.
                    mService.playOrPause(!mService.isPlaying());
                    refresh();
                }
            }
        });
        view.findViewById(R.id.music_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.playPrevious();
                }
            }
        });
        view.findViewById(R.id.music_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    mService.playNext();
                }
            }
        });
        // Modes 0 list loop, 1 single loop, 2 random, as MusicPlayService picks the next song.
        mLoopMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mService != null) {
                    // Cycles through the three modes; for example, mode 2 gives (2 + 1) % 3 = 0.
                    mService.setMusicPlayMode((mService.getMusicPlayMode() + 1) % 3);
                    refresh();
                }
            }
        });
        mTabPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMicrophone(false);
            }
        });
        mTabMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMicrophone(true);
            }
        });
        // The service is created if it is not running, but onServiceConnected arrives later, so
        // the controls do nothing until then.
        getActivity().bindService(new Intent(getActivity(), MusicPlayService.class), mConnection, Context.BIND_AUTO_CREATE);
        return view;
    }

    /** The microphone page records only while it is shown, and the player pauses meanwhile. */
    private void showMicrophone(boolean show) {
        mPlayerPanel.setVisibility(show ? View.GONE : View.VISIBLE);
        mTabMic.setSelected(show);
        mTabPlayer.setSelected(!show);
        // Guarded by mVoiceFragment, so a second tap on the same tab neither adds nor removes the
        // child again.
        if (show && mVoiceFragment == null) {
            if (mService != null && mService.isPlaying()) {
                // Only a playing song is paused, so the call never flips an already paused player
                // into playing.
                mService.playOrPause(false);
            }
            mVoiceFragment = new AudioVoiceFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.music_mic_container, mVoiceFragment).commit();
        } else if (!show && mVoiceFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mVoiceFragment).commit();
            mVoiceFragment = null;
        }
    }

    private void postRefresh() {
        // The posted refresh may run after the view is gone; by then mService is null and refresh
        // returns early.
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void refresh() {
        // getActivity() is null once the fragment is detached, and getString and getResources
        // below need it.
        if (mService == null || getActivity() == null) {
            return;
        }
        // A new list is filled first and then swapped in, so the adapter never sees a half-built
        // list.
        List<SongData> songs = new ArrayList<>();
        for (int i = 0; i < mService.getMusicCount(); i++) {
            songs.add(mService.getMusicInfo(i));
        }
        mSongs = songs;
        mSongAdapter.notifyDataSetChanged();
        int index = mService.getCurrentIndex();
        // An index outside 0..count-1 (for example before anything has played) shows an empty
        // title instead of failing.
        SongData song = index >= 0 && index < mService.getMusicCount() ? mService.getMusicInfo(index) : null;
        mCurrentTitle.setText(song == null ? "" : song.title);
        mPlayPause.setText(getString(mService.isPlaying() ? R.string.music_pause : R.string.music_play));
        // The % 3 keeps the lookup within the three mode names; for example, a mode of 4 would
        // show entry 1.
        mLoopMode.setText(getResources().getStringArray(R.array.music_loop_modes)[mService.getMusicPlayMode() % 3]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mService != null) {
            // Cleared first so no further refreshes are posted for a view that is being destroyed.
            mService.setMusicPlayListener(null);
            mService.playOrPause(false);
        }
        getActivity().unbindService(mConnection);
        // Nulled after unbinding so already queued refreshes and the search task see no service.
        mService = null;
    }

    /**
     * Reads mSongs, which only refresh reassigns, on the UI thread.
     */
    class SongAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSongs.size();
        }

        @Override
        public Object getItem(int position) {
            return mSongs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is; a new row is inflated only when the list has
                // none to offer.
                convertView = View.inflate(getActivity(), R.layout.music_song_item, null);
            }
            SongData song = mSongs.get(position);
            ((TextView) convertView.findViewById(R.id.music_song_title)).setText(song.title);
            ((TextView) convertView.findViewById(R.id.music_song_artist)).setText(song.artist);
            return convertView;
        }
    }
}
