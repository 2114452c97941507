/*
 * Reads song title, artist, album and genre for an audio file path into a SongInfo. readSongInfo
 * always takes the MediaMetadataRetriever branch, through one retriever shared by all callers, and
 * returns null when the path is too short or any step throws. Id3v1Tag decodes the fixed 128-byte
 * block that readId3v1 takes from the file's end. Id3v2Parser reads the start of an .mp3 into a
 * static buffer shared by all parsers, walks its 10-byte-headed frames and keeps those whose ids
 * match a slot table. Parsed frames keep pointing into that buffer, so toSongInfo must run before
 * another parse refills it.
 */
package com.tuya.smart.common;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicMetadataReader {

    private static final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * One instance for the whole class; each readSongInfo call resets its data source to the
     * requested path before extracting keys.
     */
    private static final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private static final String logTag = MusicMetadataReader.class.getSimpleName();

    /**
     * Returns null for a null path or one of 4 characters or fewer, and also when anything below
     * throws, for example when setDataSource cannot open the file.
     */
    public static SongInfo readSongInfo(String path) {
        SongInfo sif = null;
        if(path != null && path.length() > 4) {
            // Last four characters, lower-cased in the default locale, so "/music/a.MP3" gives
            // ".mp3".
            String suffix = path.substring(path.length() - 4).toLowerCase(Locale.getDefault());
            try {
                sif = new SongInfo();
                sif.path = path;
                Log.i(logTag, "suffix: " + suffix);
                boolean checkId3v1 = true;
                // 解析方式固定为 4：使用 MediaMetadataRetriever
                switch (4) {
                    case 0:
                        return sif;
                    case 1:
                        if(!suffix.endsWith("")) {
                            if(suffix.endsWith("") || suffix.endsWith(".ogg") || !suffix.endsWith(".flac")) {
                            }
                            break;
                        }
                        return sif;
                    case 2:
                        break;
                    case 3:
                        checkId3v1 = false;
                        break;
                    case 4:
                        retriever.setDataSource(sif.path);
                        // extractMetadata returns null for a key the file does not carry, so these
                        // fields can end up null instead of the empty-string defaults.
                        sif.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                        sif.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        sif.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        sif.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                        return sif;
                    default:
                        return null;
                }

                if(checkId3v1 && suffix.endsWith("")) {
                    Id3v1Tag t = readId3v1(path);
                    if(t != null && t.valid) {
                        sif.album = t.album;
                        sif.artist = t.artist;
                        sif.title = t.title;
                    }
                    return sif;
                }

                Id3v2Parser p = new Id3v2Parser(path);
                return p.toSongInfo();
            } catch (Throwable e) {
                Log.w(logTag, "Parse music info failed: " + path);
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the tag built from the last 128 bytes, or null when the file cannot be opened or
     * read.
     */
    public static Id3v1Tag readId3v1(String filePath) {
        File file = new File(filePath);
        RandomAccessFile ran;
        try {
            ran = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[128];
            // A file shorter than 128 bytes makes this offset negative, so seek throws an
            // IOException and the method returns null.
            ran.seek(ran.length() - 128L);
            ran.read(buffer);
            ran.close();
            return new Id3v1Tag(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class Id3v2Parser {

        /**
         * Holds the 10-byte ID3v2 tag header: 3-byte id, version, revision, flags and a 4-byte
         * size.
         */
        public static class Id3v2Header {

            public byte[] idBytes = new byte[3];
            public byte majorVersion;
            public byte revision;
            public byte flags;
            public byte[] sizeBytes = new byte[4];
            public String id = "";
            public long size = 0L;

            public Id3v2Header(byte[] arr, int pos) {
                // An array shorter than 10 leaves id empty and size 0, so isValid returns false.
                if(arr != null && arr.length >= 10) {
                    int cursor = pos;

                    for(int i = 0; i < this.idBytes.length; ++i) {
                        this.idBytes[i] = arr[cursor++];
                    }

                    this.id = new String(this.idBytes);
                    this.majorVersion = arr[cursor++];
                    this.revision = arr[cursor++];
                    this.flags = arr[cursor++];

                    // Each size byte adds 7 bits with its top bit ignored, so bytes 00 00 02 01
                    // give (2 << 7) | 1 = 257.
                    for(int i = 0; i < this.sizeBytes.length; ++i) {
                        this.sizeBytes[i] = arr[cursor++];
                        this.size <<= 7;
                        this.size |= (long)(this.sizeBytes[i] & 127);
                    }

                }
            }

            public boolean isValid() {
                return "ID3".equals(this.id);
            }
        }

        /**
         * One frame header at pos (4-byte id, 4-byte big-endian size, 2 flag bytes), followed by
         * the frame body; load can re-point the same object at a later frame.
         */
        public static class Id3v2Frame {

            public static final String[] ENCODINGS = new String[]{"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};
            private byte[] data;
            private int pos = 0;
            /**
             * Index into ENCODINGS, 1 unless the frame's first body byte picks another.
             */
            private int encodingIndex = 1;
            public byte[] idBytes = new byte[4];
            public byte[] sizeBytes = new byte[4];
            public byte[] flags = new byte[2];
            public String id = "";
            public long size = 0L;

            public Id3v2Frame(byte[] arr, int pos) {
                this.load(arr, pos);
            }

            public void load(byte[] arr, int pos) {
                this.data = arr;
                this.pos = pos;
                if(this.data != null && this.data.length >= 10) {
                    int cursor = this.pos;

                    for(int i = 0; i < this.idBytes.length; ++i) {
                        this.idBytes[i] = this.data[cursor++];
                    }

                    this.id = new String(this.idBytes);
                    this.size = 0L;

                    // Unlike the tag size, all 8 bits of each byte count, so 00 00 01 00 is 256.
                    for(int i = 0; i < this.sizeBytes.length; ++i) {
                        this.sizeBytes[i] = this.data[cursor++];
                        this.size <<= 8;
                        this.size |= (long)(this.sizeBytes[i] & 255);
                    }

                    this.flags[0] = this.data[cursor++];
                    this.flags[1] = this.data[cursor++];
                    this.encodingIndex = 1;
                    // The first body byte names the text encoding; values outside 0..3, or an
                    // array that ends at the header, keep UTF-16.
                    if(this.data.length >= this.pos + 10 + 1 && this.data[this.pos + 10] >= 0 && this.data[this.pos + 10] < ENCODINGS.length) {
                        this.encodingIndex = this.data[this.pos + 10];
                    }

                }
            }

            public String getEncodingName() {
                return ENCODINGS[this.encodingIndex];
            }

            public String getText() {
                String str = "";
                // Text is the body after the encoding byte, size - 1 bytes long; a body of 1 byte
                // or less, or one running past the array, gives an empty string.
                if(this.data != null && this.data.length >= this.pos + 10 + this.size && this.size > 1L) {
                    try {
                        // Example: a frame at pos 10 with size 5 decodes 4 bytes from offset 21.
                        str = new String(this.data, this.pos + 10 + 1, (int)(this.size - 1L), this.getEncodingName());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                return str;
            }

            public boolean matchesId(String id) {
                return this.id.equals(id);
            }

            /**
             * Header plus body, which is the distance to the next frame, so size 20 gives 30.
             */
            public long getTotalSize() {
                return this.size + 10L;
            }
        }

        /**
         * 128 KiB shared by every parser and rewritten by each parse; only frames inside it are
         * seen.
         */
        private static final byte[] buffer = new byte[131072];
        /**
         * Slot i holds the last frame whose id equals frameIds[i]; slots stay null when no frame
         * matches.
         */
        public final Id3v2Frame[] frames = new Id3v2Frame[8];
        public static final String[] frameIds = new String[8];
        public Id3v2Header header;
        static {
            frameIds[0] = "TOPE";
            frameIds[1] = null;
            frameIds[2] = "";
            frameIds[3] = "TIME";
            frameIds[4] = "TYER";
            frameIds[5] = null;
            frameIds[6] = null;
            frameIds[7] = null;
        }

        public Id3v2Parser(String path) {
            this.parse(path);
        }

        /**
         * Only paths ending in .mp3 are read; for other paths, or when opening or reading throws,
         * header stays null.
         */
        public void parse(String filePath) {
            if(filePath != null && filePath.length() >= 4 && filePath.substring(filePath.length() - 4).toLowerCase(Locale.getDefault()).equals(".mp3")) {
                RandomAccessFile ran = null;

                try {
                    ran = new RandomAccessFile(filePath, "r");
                    ran.seek(0L);
                    ran.read(buffer);
                    this.header = new Id3v2Header(buffer, 0);
                    // Frames start right after the 10-byte tag header.
                    this.parseFrames(buffer, 10);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if(ran != null) {
                        try {
                            ran.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }
        }

        /**
         * Walks frames from pos and stops when the next frame header would not fit in arr or the
         * next offset reaches header.size; nothing is read unless the tag id is ID3.
         */
        private void parseFrames(byte[] arr, int pos) {
            if(this.header.isValid()) {
                Id3v2Frame frame = new Id3v2Frame(arr, pos);
                int count = 0;

                while(count < this.frames.length) {
                    int index;
                    for(index = 0; index < this.frames.length; ++index) {
                        // A frame matching no slot leaves index equal to frames.length.
                        if(frame.matchesId(frameIds[index])) {
                            this.frames[index] = frame;
                            break;
                        }
                    }

                    // Example: a frame at 10 with size 20 puts the next one at 40.
                    int newPos = pos + (int)frame.getTotalSize();
                    // header.size leaves out the 10-byte tag header, so the frames end at header.size + 10.
                    if(newPos + 10 >= arr.length || newPos >= this.header.size) {
                        break;
                    }

                    pos = newPos;
                    // An unmatched frame object is reused for the next position, while a stored
                    // one gets a fresh object so its slot keeps its data.
                    if(index == this.frames.length) {
                        frame.load(arr, newPos);
                    } else {
                        frame = new Id3v2Frame(arr, newPos);
                    }
                }

            }
        }

        /**
         * Copies trimmed text from slots 0, 2 and 5 into artist, title and genre, and returns null
         * when the tag is not ID3; it needs a header, so parse must have read an .mp3.
         */
        public SongInfo toSongInfo() {
            if(this.header.isValid()) {
                SongInfo sif = new SongInfo();
                if(this.frames[0] != null) {
                    sif.artist = this.frames[0].getText().trim();
                }

                if(this.frames[2] != null) {
                    sif.title = this.frames[2].getText().trim();
                }

                if(this.frames[5] != null) {
                    sif.genre = this.frames[5].getText().trim();
                }
                return sif;
            }

            return null;
        }
    }

    /**
     * Decodes the 128-byte ID3v1 block: TAG, then 30-byte title, artist and album, a 4-byte year,
     * a 28-byte comment and three single bytes.
     */
    public static class Id3v1Tag {

        /**
         * Chosen once from the default locale when the class loads; ISO-8859-1 outside the listed
         * locales.
         */
        private static String charset = "";
        private final String tagId = "TAG";
        private String title = "";
        private String artist = "";
        private String album = "";
        private String year = "";
        private String comment = "";
        private byte reserved;
        private byte track;
        private byte genre;
        private boolean valid = false;

        static {
            if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE))
                charset = "";
            else if (Locale.getDefault().equals(Locale.CHINESE) || Locale.getDefault().equals(Locale.CHINA))
                charset = "";
            else
                charset = "ISO-8859-1";

            Log.i(logTag, "Current locale: " + Locale.getDefault() + ", IDv1.1 charset: " + charset);
        }

        public Id3v1Tag() {
        }

        public Id3v1Tag(byte[] data) {
            // Any other length throws, so callers must pass exactly the trailing 128 bytes.
            if(data.length != 128) {
                throw new RuntimeException("Song data length invalid:" + data.length);
            } else {
                String spec = new String(data, 0, 3);
                // The TAG match ignores case; anything else leaves valid false and all text fields
                // empty.
                if(spec.equalsIgnoreCase("TAG")) {
                    this.valid = true;

                    try {
                        // Offsets follow the fixed layout: title 3..32, artist 33..62, album
                        // 63..92, year 93..96, comment 97..124.
                        this.title = (new String(data, 3, 30, charset)).trim();
                        this.artist = (new String(data, 33, 30, charset)).trim();
                        this.album = (new String(data, 63, 30, charset)).trim();
                        this.year = (new String(data, 93, 4, charset)).trim();
                        this.comment = (new String(data, 97, 28, charset)).trim();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // The last three bytes are copied raw, without decoding.
                    this.reserved = data[125];
                    this.track = data[126];
                    this.genre = data[127];
                } else {
                    this.valid = false;
                }

            }
        }

        @Override
        public String toString() {
            return "ID3v1Parser [TAG=TAG, title=" + this.title + ", artist=" + this.artist + ", album=" + this.album + ", year=" + this.year + ", comment=" + this.comment + ", reserved=" + this.reserved + ", track=" + this.track + ", genre=" + this.genre + ", valid=" + this.valid + "]";
        }
    }

    /**
     * readSongInfo sets path and, from metadata, title, artist, album and genre; duration is left
     * at 0.
     */
    public static class SongInfo {

        public String title = "";
        public String path = "";
        public String artist = "";
        public String album = "";
        public String genre = "";
        public long duration = 0L;

        public SongInfo() {
        }

        @Override
        public String toString() {
            return "JatSongInfo [ title =" + this.title + ", artist=" + this.artist + ", album=" + this.album + " ]";
        }
    }
}
