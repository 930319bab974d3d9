/*
 * Joins two 16-bit mono PCM sample buffers end to end, or mixes them sample by sample, and returns
 * raw bytes or writes a WAV file. Each operation is layered: the path overload reads sample data
 * with getByte, the byte overload validates the bytes and wraps them in AudioInputStreams using
 * AUDIO_PLAY_FMT, and the stream or mixData step does the work. Concatenation chains the two
 * streams with a SequenceInputStream, while mixing averages aligned samples in mixData. Errors are
 * printed and reported as false or null rather than thrown.
 */
package jp.galbevel.sotatalk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import jp.galbevel.RobotLib.CRobotUtil;
import jp.galbevel.util.StringUtils;

public class WavEdit {

    private static final String TAG = WavEdit.class.getSimpleName();

    /**
     * The format is 22050 Hz, 16-bit signed little-endian mono, but its declared frame size is 1
     * byte. Because of that, the frame lengths passed to AudioInputStream below are byte counts,
     * and every byte input is read as this format.
     */
    public static final AudioFormat AUDIO_PLAY_FMT
            = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 22050f, 16, 1, 1, 22050f, false);

    /**
     * wavファイル同士を結合する。
     *
     * @param path1 ファイル1
     * @param path2 ファイル2
     * @param outPath 出力先
     * @return true 成功
     */
    public static boolean combine(String path1, String path2, String outPath) {
        if(StringUtils.isNullOrEmpty(path1) || StringUtils.isNullOrEmpty(path2) || StringUtils.isNullOrEmpty(outPath)) {
            CRobotUtil.Err(TAG, "path is empty");
            return false;
        }
        try {
            // getByte returns null when opening the file fails; the byte overload then rejects it,
            // so an unreadable file ends as false.
            byte[] data1 = getByte(path1);
            byte[] data2 = getByte(path2);
            return WavEdit.combine(data1, data2, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * wavデータ同士を結合する。
     *
     * @param data1 データ1
     * @param data2 データ2
     * @param outPath 出力先
     * @return true 成功
     */
    public static boolean combine(byte[] data1, byte[] data2, String outPath) {
        if(data1 == null || data1.length <= 0 || data2 == null || data2.length <= 0 || StringUtils.isNullOrEmpty(outPath)) {
            CRobotUtil.Err(TAG, "data or path is empty");
            return false;
        }
        try {
            AudioInputStream clip1 = new AudioInputStream(new ByteArrayInputStream(data1), WavEdit.AUDIO_PLAY_FMT, data1.length);
            AudioInputStream clip2 = new AudioInputStream(new ByteArrayInputStream(data2), WavEdit.AUDIO_PLAY_FMT, data2.length);

            // The private stream overload closes both clips in its finally block, so they are not
            // closed here.
            return WavEdit.combine(clip1, clip2, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * wavデータ同士を結合する。
     *
     * @param data1 データ1
     * @param data2 データ2
     * @return 結合したwavデータ
     */
    public static byte[] combine(byte[] data1, byte[] data2) {
        if(data1 == null || data1.length <= 0 || data2 == null || data2.length <= 0) {
            CRobotUtil.Err(TAG, "data is empty");
            return null;
        }
        AudioInputStream clip1 = null;
        AudioInputStream clip2 = null;
        ByteArrayOutputStream bos = null;
        AudioInputStream combineAis = null;
        try {

            clip1 = new AudioInputStream(new ByteArrayInputStream(data1), WavEdit.AUDIO_PLAY_FMT, data1.length);
            clip2 = new AudioInputStream(new ByteArrayInputStream(data2), WavEdit.AUDIO_PLAY_FMT, data2.length);
            // The summed frame count sets the combined stream's length so that reads stop after
            // both clips; for example, 4000 and 6000 bytes give a 10000-byte result.
            long length = clip1.getFrameLength() + clip2.getFrameLength();

            combineAis = new AudioInputStream(new SequenceInputStream(clip1, clip2), WavEdit.AUDIO_PLAY_FMT, length);
            bos = new ByteArrayOutputStream();

            // Reading an AudioInputStream yields sample bytes only, so the returned array has no
            // WAV header and can be passed straight back into combine or mix.
            byte tmp[] = new byte[2048];
            int len = 0;
            while((len = combineAis.read(tmp)) != -1) {
                bos.write(tmp, 0, len);
                bos.flush();
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The streams are closed one after another in a single try, so an IOException from one
            // close skips the closes that follow it and is only printed.
            try {
                if(clip1 != null) {
                    clip1.close();
                }
                if(clip2 != null) {
                    clip2.close();
                }
                if(bos != null) {
                    bos.close();
                }
                if(combineAis != null) {
                    combineAis.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * wavClipデータ同士を結合して、wavファイルとして保存する。
     *
     * @param clip1 clip1
     * @param clip2 clip2
     * @param outPath 出力先
     * @return true 成功
     */
    private static boolean combine(AudioInputStream clip1, AudioInputStream clip2, String outPath) {
        AudioInputStream combineAis = null;
        if(clip1 == null || clip2 == null || StringUtils.isNullOrEmpty(outPath)) {
            CRobotUtil.Err(TAG, "clip or path is empty");
            return false;
        }
        try {
            // The summed frame count bounds the concatenated stream. AudioSystem.write then writes
            // a WAV header for AUDIO_PLAY_FMT, followed by clip1's samples and then clip2's.
            long length = clip1.getFrameLength() + clip2.getFrameLength();
            combineAis = new AudioInputStream(new SequenceInputStream(clip1, clip2), WavEdit.AUDIO_PLAY_FMT, length);
            AudioSystem.write(combineAis, AudioFileFormat.Type.WAVE, new File(outPath));

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(combineAis != null) {
                    combineAis.close();
                }
                if(clip1 != null) {
                    clip1.close();
                }
                if(clip2 != null) {
                    clip2.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * wavファイルを同時再生する。
     *
     * @param path1 ファイル1
     * @param path2 ファイル2
     * @param outPath 出力先
     * @return true 成功
     */
    public static boolean mix(String path1, String path2, String outPath) {
        if(StringUtils.isNullOrEmpty(path1) || StringUtils.isNullOrEmpty(path2) || StringUtils.isNullOrEmpty(outPath)) {
            CRobotUtil.Err(TAG, "path is empty");
            return false;
        }
        try {
            byte[] data1 = getByte(path1);
            byte[] data2 = getByte(path2);
            return mix(data1, data2, outPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * wavデータを同時再生する。
     *
     * @param data1 データ1
     * @param data2 データ2
     * @param outPath 出力先
     * @return true 成功
     */
    public static boolean mix(byte[] data1, byte[] data2, String outPath) {
        if(data1 == null || data1.length <= 0 || data2 == null || data2.length <= 0 || StringUtils.isNullOrEmpty(outPath)) {
            CRobotUtil.Err(TAG, "data or path is empty");
            return false;
        }
        AudioInputStream mixAis = null;
        try {
            // mixData returns null for empty input or for an out-of-range read, and that becomes
            // false here without a file being written.
            byte[] data = mixData(data1, data2);
            if(data == null) {
                return false;
            }
            mixAis = new AudioInputStream(new ByteArrayInputStream(data), AUDIO_PLAY_FMT, data.length);
            // The file's header describes AUDIO_PLAY_FMT, the same layout that mixData assumed
            // when it averaged the samples.
            AudioSystem.write(mixAis, AudioFileFormat.Type.WAVE, new File(outPath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(mixAis != null) {
                    mixAis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * wavデータを同時再生したデータを返す。
     *
     * @param data1 データ1
     * @param data2 データ2
     * @return 同時再生wavデータ
     */
    public static byte[] mix(byte[] data1, byte[] data2) {
        if(data1 == null || data1.length <= 0 || data2 == null || data2.length <= 0) {
            CRobotUtil.Err(TAG, "data is empty");
            return null;
        }
        AudioInputStream mixAis = null;
        ByteArrayOutputStream bos = null;
        try {
            byte[] data = mixData(data1, data2);
            if(data == null) {
                return null;
            }
            mixAis = new AudioInputStream(new ByteArrayInputStream(data), AUDIO_PLAY_FMT, data.length);
            bos = new ByteArrayOutputStream();

            // As in the byte-returning combine, the result is raw samples with no header.
            byte tmp[] = new byte[2048];
            int len = 0;
            while((len = mixAis.read(tmp)) != -1) {
                bos.write(tmp, 0, len);
                bos.flush();
            }

            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if(mixAis != null) {
                    mixAis.close();
                }
                if(bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * wavデータを同時再生したデータを返す。
     * 16bitリトルエンディアンのサンプルを平均し、短い方のデータの範囲外は長い方のデータをそのまま使う。
     *
     * @param data1 データ1
     * @param data2 データ2
     * @return 同時再生wavデータ
     */
    private static byte[] mixData(byte[] data1, byte[] data2) {
        if(data1 == null || data1.length <= 0 || data2 == null || data2.length <= 0) {
            CRobotUtil.Err(TAG, "data is empty");
            return null;
        }
        try {
            // The output is as long as the longer input, and the tail beyond the shorter one is
            // copied unchanged. For example, mixing 4 bytes with 8 bytes averages bytes 0 to 3 and
            // copies bytes 4 to 7 from the longer buffer.
            int outLength = (data1.length > data2.length) ? data1.length : data2.length;
            byte[] data = new byte[outLength];

            // Steps one 16-bit sample, or two bytes, at a time. An odd byte count makes the i + 1
            // access run past an array, and the catch below turns that into null.
            for(int i = 0;i < outLength;i = i + 2){
                if(data1.length > i && data2.length > i) {
                    // The low byte is masked to 0 to 255 while the high byte keeps its sign, which
                    // rebuilds the little-endian sample; for example, bytes 0xE8 and 0x03 give 3 ×
                    // 256 + 232 = 1000.
                    short n1 = (short)((data1[i + 1] << 8) + (data1[i] & 0xFF));
                    short n2 = (short)((data2[i + 1] << 8) + (data2[i] & 0xFF));
                    // The sum is computed as an int before halving, so it cannot wrap. For
                    // example, 30000 + 30000 becomes 30000, and 1000 with -2000 becomes -500.
                    short n = (short)((n1 + n2) * 0.5);

                    // The sample is written back low byte first to keep little-endian order.
                    data[i]   = (byte)n;
                    data[i+1] = (byte)(n >> 8);

                } else {
                    if(data1.length > i) {
                        data[i] = data1[i];
                        data[i+1] = data1[i + 1];
                    } else {
                        data[i] = data2[i];
                        data[i+1] = data2[i + 1];
                    }
                }
            }
            return data;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] getByte(String file) {
        byte[] data = null;
        AudioInputStream ais = null;
        try {
            // AudioSystem parses the file container, so the bytes read are sample data without the
            // header, in the file's own format rather than AUDIO_PLAY_FMT.
            ais = AudioSystem.getAudioInputStream(new File(file));
            // The buffer is sized from available() and filled by a single read. If opening the
            // file fails, data stays null, which the combine and mix overloads reject as empty
            // input.
            data = new byte[ais.available()];
            ais.read(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(ais != null) {
                    ais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
