/*
 * Turns MP3 data into 16-bit little-endian signed PCM streams through the MP3 SPI reader and
 * converter, and measures or locates frames by walking them with a JLayer Bitstream. Most position
 * math shares one model: findFirstFrameAt gives the offset of the first sync, countFrameSizes
 * gives per-frame sizes, and each frame spans its recorded size plus MP3_HEADER_BYTES.
 * qucikSearchByte sums those spans into a byte offset, and toPCMAudioInputStream(File, ...) seeks
 * there, decodes, and drops the leftover samples of the frame. Durations, sample counts, frame
 * checks and time-to-byte ranges are built on the same walk. Many methods print errors and return
 * 0, null or false instead of throwing.
 */
package org.fensafen.xucker.mp3;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;
import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileFormat;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import org.apache.commons.collections.primitives.ArrayShortList;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.fensafen.xucker.commons.audio.WaveUtils;

/**
 * MP3ユーティリティクラス。<br/>
 * MP3ファイルをPCM形式のストリームに変換など
 */
public class MP3Utils {

    /** MP3の1フレーム当りのサンプルサイズ */
    public static final int SAMPLING_1152 = 1152;
    /**
     * Added to each size from calculate_framesize to step from one frame start to the next; every
     * frame walk in this class relies on that sum.
     */
    public static final int MP3_HEADER_BYTES = 4;
    /**
     * Public and static, so every method and any outside caller share this logger; most
     * diagnostics here go out at trace level.
     */
    public static Log log = LogFactory.getLog(MP3Utils.class);

    /**
     * ビットレートとミリ秒からバイト位置を計算します。<br/>
     * @param bps ビット毎秒の値
     * @param millisecond ミリ秒の値
     * @return long ミリ秒に相当するバイト位置
     */
    public static long calculateByteAt(int bps, long millisecond) {
        // Integer math, with bytes per second computed first: bps 128000 and 1500 ms give 16000 *
        // 1500 / 1000 = 24000.
        return (bps / 8) * millisecond / 1000;
    }

    /**
     * 指定されたサンプル位置からPCMに変換します。<br/>
     * フレーム単位で読み込み位置を探し、フレーム内の残りのサンプルは
     * PCMに変換した後に読み飛ばします。
     * @param inputMP3File MP3ファイル
     * @param mp3FrameSizes mp3のフレームサイズ配列
     * @param readStartSampleAt PCMをどのサンプル位置から読むか。
     * @return PCMのデータのストリーム
     * @throws UnsupportedAudioFileException
     * @throws IOException
     */
    public static AudioInputStream toPCMAudioInputStream(File inputMP3File,
            short[] mp3FrameSizes, long readStartSampleAt)
            throws UnsupportedAudioFileException, IOException {
        // Splits the sample position into a whole frame index and an offset inside it: 3000 gives
        // frame 2 and 696 leftover samples, which the PCM overload reads past after decoding.
        int frameAt = (int) (readStartSampleAt / SAMPLING_1152);
        long skipPCMSamples = readStartSampleAt % SAMPLING_1152;
        // The frame sizes must come from the same file, because offsets are summed from its first
        // sync and not checked against the bytes.
        long byteAt = qucikSearchByte(inputMP3File, frameAt, mp3FrameSizes);
        log.trace("file-size:" + inputMP3File.length() + ",skip=" + byteAt);
        FileInputStream inputStream = new FileInputStream(inputMP3File);
        // Seeking the raw file to the frame start lets the decoder begin there instead of decoding
        // every earlier frame.
        inputStream.skip(byteAt);
        return toPCMAudioInputStream(inputStream, skipPCMSamples);
    }

    /**
     * 最初のフレームからPCMを生成します。<br/>
     * @param in mp3ファイルのストリーム
     * @return PCM形式のストリーム
     * @throws UnsupportedAudioFileException
     * @throws IOException
     */
    public static AudioInputStream toPCMAudioInputStream(InputStream in)
            throws UnsupportedAudioFileException, IOException {
        return toPCMAudioInputStream(in, 0);
    }

    /**
     * MP3ファイルのオーディオフォーマットを取得する。
     * @param in MP3フォーマットのストリーム
     * @return フォーマット、エラーの時はnull
     */
    public static AudioFormat getAudioFormat(InputStream in) {
        MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();
        try {
            // Only the format is needed, so the stream is closed at once; any failure leads to
            // null, which callers must check.
            AudioInputStream t = mpegAudioFileReader.getAudioInputStream(in);
            AudioFormat fmt = t.getFormat();
            t.close();
            return fmt;
        }
        catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MP3ファイルの再生時間を測定します。
     * @param file
     * @return 再生時間(ms)
     * @throws UnsupportedAudioFileException
     * @throws IOException
     */
    public static long getAudioDurationTime(File file)
            throws UnsupportedAudioFileException, IOException {
        long result = 0;

        AudioFormat fmt = getAudioFormat(new FileInputStream(file));
        if (fmt == null) {
            // A null format means the reader could not parse the file, so it is reported as an
            // unsupported file.
            throw new UnsupportedAudioFileException(file.getAbsolutePath());
        }
        float frequence = fmt.getSampleRate();

        short[] frames = countFrameSizes(file);
        // Every counted frame is taken to hold 1152 samples; 100 frames give 115200 samples,
        // converted to milliseconds at the file's sample rate.
        result = WaveUtils.sampleToMillisecond(
                frames.length * SAMPLING_1152, frequence);
        return result;
    }

    /**
     * MP3ファイルの再生時間を素早く測定します。（VBRには対応していません）
     * @param file
     * @return 再生時間(ms)
     * @throws UnsupportedAudioFileException
     * @throws IOException
     */
    public static long getAudioDurationTimeQuickly(File file)
            throws UnsupportedAudioFileException, IOException {
        long result = 0;

        Bitstream bs = null;
        bs = new Bitstream(new FileInputStream(file));
        Header header = null;
        // Offset of the first frame header, subtracted from the file length so that leading
        // non-frame bytes are not counted as audio.
        int skip = bs.header_pos();
        long framelength = 0;

        boolean mpeg2 = false;
        float frequence = 0;
        try {
            header = bs.readFrame();
            // Remembered so the result can be halved later, because the per-frame sample count
            // below assumes 1152.
            if (header.version_string().equals("MPEG-2 LSF")) {
                mpeg2 = true;
            }
            // Only the first header is needed, so the frame is pushed back and the stream closed
            // right away.
            bs.unreadFrame();
            bs.close();
            int framesize = header.calculate_framesize();
            frequence = header.frequency();
            // Assumes every frame matches the first: length 1000000, skip 0 and framesize 413 give
            // 1000000 / 417 = 2398 frames.
            framelength = (file.length() - skip) / (framesize + MP3_HEADER_BYTES);
        }
        catch (BitstreamException e) {
            e.printStackTrace();
        }
        try {
            bs.close();
        }
        catch (BitstreamException e) {
            e.printStackTrace();
        }

        // Stays 0 when the first header could not be read, so the method returns 0 instead of
        // throwing.
        if (framelength > 0) {
            result = WaveUtils.sampleToMillisecond(framelength
                    * SAMPLING_1152, frequence);
        }
        if (mpeg2) {
            // MPEG-2 LSF frames hold half as many samples, so the time computed with 1152 is
            // halved: 2398 frames give 2398 * 576 samples.
            result = result / 2;
        }
        return result;
    }

    /**
     * 指定されたサンプル数を読み飛ばしてPCMに変換します。<br/>
     * @param in MP3ファイルのストリーム
     * @param skip 読み飛ばすサンプル数
     * @return PCMのデータのストリーム
     * @throws UnsupportedAudioFileException
     * @throws IOException
     */
    public static AudioInputStream toPCMAudioInputStream(InputStream in,
            long skip) throws UnsupportedAudioFileException, IOException {

        MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();
        log.trace(mpegAudioFileReader);
        AudioInputStream in2 = mpegAudioFileReader.getAudioInputStream(in);
        AudioFormat basefmt = in2.getFormat();
        log.trace(basefmt);
        // The file format is fetched only to log its MPEG properties at trace level; it does not
        // affect the returned stream.
        AudioFileFormat baseFileFormat = mpegAudioFileReader
                .getAudioFileFormat(in2);
        long skipbyte = 0;
        double fps = 0;
        int bps = 0;
        double frequency = 0;
        if (baseFileFormat instanceof MpegAudioFileFormat) {
            MpegAudioFileFormat format = ((MpegAudioFileFormat) baseFileFormat);
            Map props = format.properties();
            Object[] obj = props.keySet().toArray();
            for (int i = 0; i < obj.length; i++) {
                log.trace(obj[i] + "=" + props.get(obj[i]).toString());
            }
        }
        // Target is 16-bit signed PCM, little-endian because bigEndian is false, with a frame of
        // channels * 2 bytes and one frame per sample.
        AudioFormat decformat = new AudioFormat(
                AudioFormat.Encoding.PCM_SIGNED, basefmt.getSampleRate(), 16,
                basefmt.getChannels(), basefmt.getChannels() * 2,
                basefmt.getSampleRate(), false);
        MpegFormatConversionProvider mpegConverter = new MpegFormatConversionProvider();
        AudioInputStream audioInputStream = mpegConverter.getAudioInputStream(
                decformat, in2);
        // A sample here means one PCM frame across all channels, so stereo with skip 696 reads 696
        // * 2 * 2 = 2784 bytes.
        long skipping = skip * basefmt.getChannels() * 2;
        log.trace("pcm-skipping:" + skipping);
        // Bytes are read one at a time so that exactly skipping bytes are consumed; the stream
        // handed back starts at the requested sample.
        for (int i = 0; i < skipping; i++) {
            int v = audioInputStream.read();
            log.trace(v + "");
        }
        return audioInputStream;
    }

    /**
     * 指定されたフレーム番号のバイト位置を探します。
     * MP3ファイルの中に含まれるフレームの位置を検出します。
     * @param file mp3ファイル
     * @param frameindex フレーム番号(0から)
     * @return フレームのバイト位置
     * @throws FileNotFoundException
     */
    public static long quickFoundFrameAt(File file, int frameindex)
            throws FileNotFoundException {
        // Walks the whole file once to collect sizes, so repeated lookups are cheaper through
        // qucikSearchByte with a cached array.
        short[] frameSizes = countFrameSizes(file);
        return qucikSearchByte(file, frameindex, frameSizes);
    }

    /**
     * 指定されたフレーム番号のバイト位置を探します。
     * @param file mp3ファイル
     * @param frameindex フレーム番号(0から)
     * @param frames フレームサイズの配列
     * @return long フレームのバイト位置、配列の範囲を超えたときは最後の位置
     */
    public static long qucikSearchByte(File file, int frameindex,
            short[] frames) {
        // Offsets start at the first sync found in the raw bytes, not at zero, so leading tag data
        // is stepped over.
        long result = findFirstFrameAt(file);
        // With sizes 413 and 413 and the first frame at 417, frame 2 is at 417 + 417 + 417 = 1251;
        // an index past the array ends at the end of the last frame.
        for (int i = 0; i < frameindex; i++) {
            if (i >= frames.length) {
                log.warn("index over");
                break;
            }
            result = result + frames[i] + MP3_HEADER_BYTES;
        }
        return result;
    }

    /**
     * 1フレーム分のサンプルサイズを求める。
     * @param file
     * @return int
     */
    public static int countFirstFrame(File file) {
        int result = 0;
        try {
            // Decodes only the first frame to learn how many samples one frame yields instead of
            // assuming 1152.
            Bitstream bs = new Bitstream(new FileInputStream(file));
            Header header = null;
            int skip = bs.header_pos();
            log.trace("skip:" + skip);
            float currentTime = 0;
            long currentByte = 0;
            boolean searchStart = true;
            double bandWidth1152Hz = 1.152E06;
            try {
                header = bs.readFrame();
                bs.unreadFrame();
                bs.close();
                int framesize = header.calculate_framesize();

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                FileInputStream finput = new FileInputStream(file);
                // The raw bytes of one full frame, framesize plus MP3_HEADER_BYTES, are copied
                // from the header position into memory.
                finput.skip(skip);
                byte[] data = new byte[framesize + MP3_HEADER_BYTES];
                int rb = finput.read(data);
                if (rb < data.length) {
                    log.fatal("wrong read byte:" + rb);
                }
                bout.write(data);
                finput.close();
                bout.close();
                ByteArrayInputStream binput = new ByteArrayInputStream(bout
                        .toByteArray());

                // Decoding that single-frame buffer returns its samples per channel, which is the
                // value returned.
                result = countSampleSize(binput);
            }
            catch (BitstreamException e2) {
                e2.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * MP3のフレーム数を返す
     * @param file
     * @return フレーム数
     */
    public static int countFrame(File file) {
        Bitstream bs = null;
        try {
            bs = new Bitstream(new FileInputStream(file));
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        Header header = null;
        int frame = 0;
        while (true) {
            try {
                // A read error ends the count like end of stream, so a damaged file returns the
                // frames counted so far.
                header = bs.readFrame();
            }
            catch (BitstreamException e) {
                e.printStackTrace();
                break;
            }
            if (header == null) {
                break;
            }
            // Closing the frame releases it so the next readFrame moves to the following frame.
            bs.closeFrame();
            frame++;
        }
        closeQuietly(bs);
        return frame;
    }

    /**
     * サンプル数を求める
     * @param in MP3のストリーム
     * @return サンプル数
     */
    public static int countSampleSize(InputStream in) {
        int result = 0;

        AudioInputStream audioInputStream = null;
        // Counts samples by fully decoding the stream to PCM and measuring the byte total, which
        // is exact but decodes all the audio.
        MpegAudioFileReader mpegAudioFileReader = new MpegAudioFileReader();
        try {
            AudioInputStream in2 = mpegAudioFileReader
                    .getAudioInputStream(in);
            AudioFormat basefmt = in2.getFormat();

            AudioFileFormat baseFileFormat = mpegAudioFileReader
                    .getAudioFileFormat(in2);

            AudioFormat decformat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED, basefmt.getSampleRate(),
                    16, basefmt.getChannels(), basefmt.getChannels() * 2,
                    basefmt.getSampleRate(), false);

            MpegFormatConversionProvider mpegConverter = new MpegFormatConversionProvider();
            audioInputStream = mpegConverter.getAudioInputStream(decformat,
                    in2);
            AudioFormat format = audioInputStream.getFormat();

            long readed = 0l;
            try {
                // Counting needs no output line: the decoded bytes are only read.
                int readbytes = 0;
                int buffer = 1024;
                byte[] bytedata = new byte[buffer];
                // read returns -1 only at end of stream; a zero-byte read adds nothing and the
                // loop goes on.
                while (readbytes != -1) {
                    readbytes = audioInputStream.read(bytedata, 0,
                            bytedata.length);
                    if (readbytes > 0) {
                        readed = readed + readbytes;
                    }
                }

            }
            catch (IOException e) {
                e.printStackTrace();
            }
            log.trace("readed:" + readed + "frequency:"
                    + format.getFrameRate() + "channel:" + format.getChannels()
                    + "bit:" + format.getSampleSizeInBits());
            // Bytes divided by channels, then by bytes per sample: 4608 bytes of 16-bit stereo
            // give 4608 / 2 / 2 = 1152 samples.
            result = (int) ((readed / format.getChannels()) / (format
                    .getSampleSizeInBits() / 8));

        }
        catch (UnsupportedAudioFileException e1) {
            e1.printStackTrace();
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * MP3ファイルからフレームサイズの配列を返します。
     * MP3ファイルの先頭のバイトから順番にフレームサイズを読み出します。
     * @param file MP3ファイル
     * @return フレームサイズのリスト
     * @throws FileNotFoundException
     */
    public static short[] countFrameSizes(File file)
            throws FileNotFoundException {
        ArrayShortList list = new ArrayShortList();
        Bitstream bs = null;
        bs = new Bitstream(new FileInputStream(file));
        int skip = bs.header_pos();
        Header header = null;
        try {
            // This first read and unread only logs the size of the first frame; the same frame is
            // read again by the loop below.
            header = bs.readFrame();
            log.trace("framesize:" + header.calculate_framesize());
            bs.unreadFrame();
        }
        catch (BitstreamException e2) {
            e2.printStackTrace();
        }
        long currentsamples = 0;
        long frame = 0;
        while (true) {
            try {
                header = bs.readFrame();
                // readFrame returns null at end of stream, or a read error ends the loop.
                if (header == null) {
                    break;
                }
                // Each entry is the size from calculate_framesize, without MP3_HEADER_BYTES, so
                // readers of this array add it back.
                list.add((short) header.calculate_framesize());
                bs.closeFrame();
                frame++;
            }
            catch (BitstreamException e) {
                e.printStackTrace();
                break;
            }
        }
        log.trace("fames:" + frame);
        try {
            bs.close();
        }
        catch (BitstreamException e) {
            e.printStackTrace();
        }
        return list.toArray();
    }

    /**
     * 指定されたバイト位置からファイルを切り出してコピーする。<br/>
     * 指定サイズを書き込んだ後は、最大4000バイトまで補正モードで書き込みます。<br/>
     * @param org 入力MP3
     * @param copy 出力MP3
     * @param start 開始バイト
     * @param end 書き込むバイト数
     * @throws IOException
     */
    public static void copy(File org, File copy, long start, long end)
            throws IOException {

        log.trace("start:" + start + " size:" + end);
        // Only logged; the copy still runs and writes nothing when the start lies past the end.
        if (org.length() <= start) {
            log.warn("skip all:" + org.getAbsolutePath());
        }
        BufferedInputStream binput = null;
        MP3FixOutputStream mp3out = null;
        try {
            binput = new BufferedInputStream(
                    new FileInputStream(org));
            binput.skip(start);
            BufferedOutputStream bout = new BufferedOutputStream(
                    new FileOutputStream(copy));
            // Every byte goes through MP3FixOutputStream, which is switched into fix mode once the
            // requested size is reached.
            mp3out = new MP3FixOutputStream(bout);
            int b = 0;
            long read = 0;
            int margin = 4000;
            int m = 0;
            while ((b = binput.read()) != -1) {
                mp3out.write(b);
                read++;
                // Byte number end switches fix mode on and is counted as 1; the loop stops after
                // byte end + 4000, so at most end + 4000 bytes are written.
                if (read >= end) {
                    mp3out.setFixMode(true);
                    m++;
                    if (m > margin) {
                        break;
                    }
                }
            }
            log.trace("write:" + read + ",after:" + mp3out.getAfterWrite());
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Nested finally blocks let the output close even if closing the input throws.
            try {
                if (binput != null) {
                    binput.close();
                }
            }
            finally {
                if (mp3out != null) {
                    mp3out.close();
                }
            }
        }
    }

    /**
     * ファイルがすべてのフレームより構成されているか判断します。
     * MP3ファイルの先頭バイトからの各フレームのデータをチェックします。
     * すべての正常なMP3フレームのみから構成されているときはtrueを返します。
     * @param file MP3ファイル
     * @return フレームがすべて正常のときにはtrue
     * @throws IOException
     */
    public static boolean isCleanMP3(File file) throws IOException {
        short[] framesizes = countFrameSizes(file);
        return isCleanMP3(file, framesizes);
    }

    /**
     * ファイルがすべてのフレームより構成されているか判断します。
     * MP3ファイルの先頭バイトからの各フレームのデータをチェックします。
     * すべての正常なMP3フレームのみから構成されているときはtrueを返します。
     * @param file MP3ファイル
     * @param framesizes フレームサイズの配列
     * @return フレームがすべて正常のときにはtrue
     * @throws IOException
     */
    public static boolean isCleanMP3(File file, short[] framesizes)
            throws IOException {
        boolean result = true;

        long header = findFirstFrameAt(file);

        FileInputStream finput = new FileInputStream(file);
        try {
            finput.skip(header);
            for (int i = 0; i < framesizes.length; i++) {
                // A frame start must be 0xFF followed by a byte of at least 0xE0, the 11 set sync
                // bits; any other pair returns false.
                int b1 = finput.read();
                int b2 = finput.read();
                if (b1 != 255 || b2 < 224) {
                    return false;
                }
                // Two bytes are already read, so skipping size + 4 - 2 lands on the next frame
                // start.
                finput.skip(framesizes[i] + MP3_HEADER_BYTES - 2);
            }
        }
        finally {
            finput.close();
        }
        return result;
    }

    /**
     * MP3のAudioFrameの開始位置
     * @param file MP3ファイル
     * @return 開始位置、見つからないときは0
     */
    public static long findFirstFrameAt(File file) {
        long result = 0;
        try {
            Bitstream bt = new Bitstream(new FileInputStream(file));
            // The JLayer header position gives where scanning starts; the byte scan below then
            // finds the first sync at or after it.
            int header = bt.header_pos();
            bt.close();

            FileInputStream finput = new FileInputStream(file);
            // Assumes skip passes over the whole header offset; the result is computed as if it
            // did.
            finput.skip(header);
            log.trace("header:" + header);
            boolean F = false;
            long readed = 0;
            int b = 0;
            // 0xFFの直後に0xE0以上のバイトが来る位置をフレームの同期とみなす
            while ((b = finput.read()) != -1) {
                readed++;
                if (!F) {
                    if (b == 255) {
                        F = true;
                    }
                    continue;
                }
                if (b >= 224) {
                    // readed counts bytes after the header offset, and the 0xFF sits two bytes
                    // back: header 10 with bytes 00 FF FB gives 3 - 2 + 10 = 11.
                    result = readed - 2 + header;
                    break;
                }
                // A 0xFF followed by a low byte is not a sync; the flag resets and scanning
                // continues after that byte.
                F = false;
            }
            finput.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (BitstreamException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 時間から位置を検索する。
     * @param file
     * @param startmillisecond 打ち抜き開始時間(ms)
     * @param endmillisecond 打ち抜き終了時間(ms)
     * @return new long[]{開始位置,終了位置}
     */
    public static long[] searchByteByTime(File file, long startmillisecond,
            long endmillisecond) {
        long[] result = new long[2];
        try {
            Bitstream bs = new Bitstream(new FileInputStream(file));
            Header header = null;
            int skip = bs.header_pos();
            log.trace("skip:" + skip);
            float currentTime = 0;
            long currentByte = 0;
            boolean searchStart = true;
            double bandWidth1152Hz = 1.152E06;
            try {
                header = bs.readFrame();
                bs.unreadFrame();
            }
            catch (BitstreamException e2) {
                e2.printStackTrace();
            }
            // Without any readable frame, both positions stay 0.
            if (header == null) {
                closeQuietly(bs);
                return result;
            }

            long currentsamples = 0;
            // Times become sample counts at the first frame's rate: 44100 Hz and 1000 ms give
            // 44100 samples.
            long startsamples = header.frequency() * startmillisecond / 1000;
            long endsamples = header.frequency() * endmillisecond / 1000;
            while (true) {
                try {
                    header = bs.readFrame();
                    if (header == null) {
                        break;
                    }
                    if (searchStart) {
                        // Checked before the current frame's samples are added, so the start is
                        // the first frame whose starting sample is at or past the target; at
                        // 44100, 39 MPEG-1 frames give 44928, so frame index 39 is chosen.
                        if (currentsamples >= startsamples) {
                            result[0] = currentByte + skip;
                            searchStart = false;
                        }
                    }
                    else {
                        // Uses strictly greater, and result[1] stays 0 when the stream ends before
                        // passing endsamples.
                        if (currentsamples > endsamples) {
                            result[1] = currentByte + skip;
                            break;
                        }
                    }
                    // MPEG-1 frames hold 1152 samples, MPEG-2 and 2.5 LSF frames hold 576.
                    currentsamples = currentsamples
                            + (header.version() == Header.MPEG1 ? SAMPLING_1152 : SAMPLING_1152 / 2);
                    // Offsets count from the first header, so skip is added when a position is
                    // stored.
                    currentByte = currentByte + MP3_HEADER_BYTES
                            + header.calculate_framesize();
                    bs.closeFrame();
                }
                catch (BitstreamException e) {
                    e.printStackTrace();
                    break;
                }
            }
            closeQuietly(bs);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Swallows the close error after printing it, so callers can close in cleanup paths without
     * handling BitstreamException.
     */
    private static void closeQuietly(Bitstream bs) {
        try {
            bs.close();
        }
        catch (BitstreamException e) {
            e.printStackTrace();
        }
    }
}
